package net.raldarel.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;

import org.codehaus.jettison.json.JSONObject;

/**
 * Shared parts of the stand-ins in this package (not a stand-in itself): their data files, the
 * HTTPS key of localhost and the plain HTTP plumbing.
 */
final class Stubs {
    private static final String KEYSTORE_PASSWORD = "stubpass";

    private Stubs() {
    }

    /** Reads a data file of this folder (stubs/src/main/resources/stubs) as text. */
    static String read(String name) throws IOException {
        try (InputStream in = Stubs.class.getResourceAsStream("/stubs/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A field of a sandbox secret in secrets.json: the keys the stand-in services share with it. */
    static String sandboxSecret(String name, String field) throws Exception {
        return new JSONObject(read("secrets.json")).getJSONObject("sandbox/" + name).getString(field);
    }

    /** A TLS context with the self-signed certificate for localhost in localhost.p12. */
    static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Stubs.class.getResourceAsStream("/stubs/localhost.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /** The fields of a query string or form body, in the order they were sent. */
    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static void sendJson(HttpExchange exchange, int status, String contentType, JSONObject json) throws IOException {
        send(exchange, status, contentType, json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
