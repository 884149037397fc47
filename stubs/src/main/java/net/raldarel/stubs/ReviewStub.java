/*
 * Keeps customers in memory for the stub's lifetime. /api/customer/create adds one with id 10000
 * plus its position in the list (the first is 10001), answer() attaches a feedback to it, and
 * /api/feedbacks/get lists answered customers by the day they were created. handle and answer take
 * the same lock, so a test can answer between requests.
 */
package net.raldarel.stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jettison.json.JSONObject;

/**
 * Stands in for the GatherUp customer-review service (base address http://localhost:PORT in place
 * of https://app.gatherup.com): POST /api/customer/create and /api/feedbacks/get. Each request
 * must carry the sandbox clientId and a hash: sha256 hex of the sandbox privateKey followed by
 * every other field's name and value in the order sent. A created customer gets a new customerId;
 * a customer's answer (given with answer()) becomes a feedback, listed by /api/feedbacks/get when
 * the customer was created within the asked from..to dates (yyyy-MM-dd).
 */
public class ReviewStub {
    private final String clientId;
    private final String privateKey;
    private final List<Customer> customers = new ArrayList<>();
    private int feedbacks;
    private HttpServer server;

    private static class Customer {
        final String id;
        final LocalDate created = LocalDate.now();
        String feedbackId;
        String recommend;

        Customer(String id) {
            this.id = id;
        }
    }

    public ReviewStub() throws Exception {
        clientId = Stubs.sandboxSecret("gatherup", "clientId");
        privateKey = Stubs.sandboxSecret("gatherup", "privateKey");
    }

    /** Starts on a free port and returns the base address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The customer answers the feedback request; returns the new feedbackId. */
    public synchronized String answer(String customerId, String recommend) {
        for (Customer customer : customers) {
            if (customer.id.equals(customerId)) {
                customer.feedbackId = "fb" + (++feedbacks);
                customer.recommend = recommend;
                return customer.feedbackId;
            }
        }
        throw new IllegalArgumentException("No customer " + customerId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> fields = Stubs.form(Stubs.body(exchange));
            String path = exchange.getRequestURI().getPath();
            JSONObject answer = new JSONObject();
            if (!"POST".equals(exchange.getRequestMethod()) || !clientId.equals(fields.get("clientId"))) {
                answer.put("errorCode", 101).put("errorMessage", "Unknown client");
            } else if (!hash(fields).equals(fields.get("hash"))) {
                answer.put("errorCode", 102).put("errorMessage", "Invalid hash");
            } else if (path.equals("/api/customer/create")) {
                String email = fields.get("customerEmail");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    answer.put("errorCode", 201).put("errorMessage", "Invalid customerEmail");
                } else {
                    Customer customer = new Customer(String.valueOf(10000 + customers.size() + 1));
                    customers.add(customer);
                    answer.put("errorCode", 0).put("errorMessage", "").put("customerId", customer.id);
                }
            } else if (path.equals("/api/feedbacks/get") && !(fields.get("from") + fields.get("to")).matches("(\\d{4}-\\d\\d-\\d\\d){2}")) {
                answer.put("errorCode", 202).put("errorMessage", "from and to must be yyyy-MM-dd dates");
            } else if (path.equals("/api/feedbacks/get")) {
                LocalDate from = LocalDate.parse(fields.get("from")), to = LocalDate.parse(fields.get("to"));
                int count = 0;
                for (Customer customer : customers) {
                    if (customer.feedbackId != null && !customer.created.isBefore(from) && !customer.created.isAfter(to)) {
                        count++;
                        answer.put("feedbackId" + count, customer.feedbackId).put("recommend" + count, customer.recommend);
                    }
                }
                answer.put("errorCode", 0).put("errorMessage", "").put("count", count);
            } else {
                answer.put("errorCode", 404).put("errorMessage", "Unknown method " + path);
            }
            Stubs.sendJson(exchange, 200, "application/json", answer);
        } catch (Exception e) {
            Stubs.send(exchange, 200, "application/json", ("{\"errorCode\":400,\"errorMessage\":\"" + e.getClass().getSimpleName() + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    private String hash(Map<String, String> fields) throws Exception {
        StringBuilder text = new StringBuilder(privateKey);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!field.getKey().equals("hash")) {
                text.append(field.getKey()).append(field.getValue());
            }
        }
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        return HexFormat.of().formatHex(sha256.digest(text.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
