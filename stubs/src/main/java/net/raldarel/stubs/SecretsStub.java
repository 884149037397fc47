/*
 * Loads secrets.json once into a name-sorted map, which put and putBinary change while the server
 * runs. handle serves ListSecrets in pages by list index and GetSecretValue by name or by prefixed
 * ARN.
 */
package net.raldarel.stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Stands in for AWS Secrets Manager: an HTTPS server on localhost that answers the JSON 1.1 calls
 * secretsmanager.ListSecrets and secretsmanager.GetSecretValue (header X-Amz-Target) with the
 * secrets of secrets.json, each secret's JSON object given back as its SecretString.
 */
public class SecretsStub {
    private static final String CONTENT_TYPE = "application/x-amz-json-1.1";
    /**
     * These ARNs lack the hyphen and six random characters that AWS appends to each secret name.
     */
    private static final String ARN_PREFIX = "arn:aws:secretsmanager:us-east-1:000000000000:secret:";

    private final Map<String, String> secrets = new TreeMap<>();
    private final Set<String> binary = new HashSet<>();
    private HttpsServer server;

    public SecretsStub() throws Exception {
        JSONObject data = new JSONObject(Stubs.read("secrets.json"));
        for (Iterator<?> names = data.keys(); names.hasNext();) {
            String name = (String) names.next();
            secrets.put(name, data.getJSONObject(name).toString());
        }
    }

    public void start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(Stubs.sslContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the SecretString of a secret, as a rotation would. */
    public synchronized void put(String name, String secretString) {
        secrets.put(name, secretString);
    }

    /** Adds a secret stored as binary (given in base64), served as its SecretBinary. */
    public synchronized void putBinary(String name, String base64) {
        secrets.put(name, base64);
        binary.add(name);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            // No request signature is checked, so every caller gets an answer, while AWS rejects
            // requests without a valid SigV4 signature.
            String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
            JSONObject request = new JSONObject(Stubs.body(exchange));
            JSONObject answer = new JSONObject();
            if (target.equals("secretsmanager.ListSecrets")) {
                List<String> names = new ArrayList<>(secrets.keySet());
                int from = request.has("NextToken") ? Integer.parseInt(request.getString("NextToken")) : 0;
                int to = Math.min(names.size(), from + request.optInt("MaxResults", 100));
                JSONArray list = new JSONArray();
                for (String name : names.subList(from, to)) {
                    list.put(new JSONObject().put("ARN", ARN_PREFIX + name).put("Name", name));
                }
                answer.put("SecretList", list);
                if (to < names.size()) {
                    answer.put("NextToken", String.valueOf(to));
                }
            } else if (target.equals("secretsmanager.GetSecretValue")) {
                String name = request.getString("SecretId").replace(ARN_PREFIX, "");
                if (!secrets.containsKey(name)) {
                    error(exchange, "ResourceNotFoundException", "Secrets Manager can't find the specified secret.");
                    return;
                }
                answer.put("ARN", ARN_PREFIX + name).put("Name", name).put(binary.contains(name) ? "SecretBinary" : "SecretString", secrets.get(name))
                        .put("VersionId", Integer.toHexString(secrets.get(name).hashCode()));
            } else {
                error(exchange, "InvalidActionException", "Unknown operation " + target);
                return;
            }
            Stubs.sendJson(exchange, 200, CONTENT_TYPE, answer);
        } catch (Exception e) {
            error(exchange, "InvalidRequestException", String.valueOf(e.getMessage()));
        }
    }

    private static void error(HttpExchange exchange, String type, String message) throws IOException {
        try {
            Stubs.sendJson(exchange, 400, CONTENT_TYPE, new JSONObject().put("__type", type).put("message", message));
        } catch (org.codehaus.jettison.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
