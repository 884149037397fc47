/*
 * Serves the three Maps endpoints from the fixed place list under one key check. Geocode also
 * resolves each origin and destination for the distance matrix, so both endpoints agree on which
 * place an address names. start must run before stop.
 */
package net.raldarel.stubs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Stands in for the Google Maps web service (base address http://localhost:PORT in place of
 * https://maps.googleapis.com): /maps/api/geocode/json finds addresses among the places of
 * places.json, /maps/api/distancematrix/json gives great-circle distances between geocoded places
 * with a driving time at 80 km/h, and /maps/api/staticmap draws a PNG of the asked size with its
 * marker. Every call needs the maps key of the sandbox secrets.
 */
public class MapsStub {
    private static final double EARTH_RADIUS_M = 6371000;
    private static final double METRES_PER_MILE = 1609.344;
    private static final double SPEED_M_PER_S = 80 / 3.6;

    private final JSONArray places;
    private final String key;
    private HttpServer server;

    public MapsStub() throws Exception {
        places = new JSONArray(Stubs.read("places.json"));
        key = Stubs.sandboxSecret("api/google", "maps");
    }

    /** Starts on a free port and returns the base address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/maps/api/", this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = Stubs.form(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            if (!key.equals(query.get("key"))) {
                Stubs.sendJson(exchange, 200, "application/json", new JSONObject().put("error_message", "The provided API key is invalid.")
                        .put("status", "REQUEST_DENIED"));
            } else if (path.equals("/maps/api/geocode/json")) {
                List<JSONObject> found = geocode(query.get("address"));
                JSONArray results = new JSONArray();
                for (JSONObject place : found) {
                    results.put(result(place));
                }
                Stubs.sendJson(exchange, 200, "application/json", new JSONObject().put("results", results)
                        .put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK"));
            } else if (path.equals("/maps/api/distancematrix/json")) {
                Stubs.sendJson(exchange, 200, "application/json", distanceMatrix(query));
            } else if (path.equals("/maps/api/staticmap")) {
                Stubs.send(exchange, 200, "image/png", staticMap(query));
            } else {
                Stubs.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Stubs.send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Set<String> words(String text) {
        return new HashSet<>(Arrays.asList(text.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim().split(" ")));
    }

    /** The places whose address or component names hold every word of the address. */
    private List<JSONObject> geocode(String address) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        Set<String> asked = words(String.valueOf(address));
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            Set<String> known = words(place.getString("formatted_address"));
            JSONArray components = place.getJSONArray("address_components");
            for (int c = 0; c < components.length(); c++) {
                known.addAll(words(components.getJSONObject(c).getString("long_name")));
            }
            // Every asked word must appear among the place's words, so one misspelt or extra word
            // gives no result where Google would still suggest a place. An empty address gives
            // ZERO_RESULTS here, where Google answers INVALID_REQUEST.
            if (!asked.contains("") && known.containsAll(asked)) {
                found.add(place);
            }
        }
        return found;
    }

    private static JSONObject result(JSONObject place) throws Exception {
        double lat = place.getDouble("lat"), lng = place.getDouble("lng");
        // The viewport (always plus or minus 0.0013 degrees), location_type and types are the same
        // for every place, and place_id comes from the address hash; Google varies all of these by
        // result.
        JSONObject viewport = new JSONObject().put("northeast", point(lat + 0.0013, lng + 0.0013))
                .put("southwest", point(lat - 0.0013, lng - 0.0013));
        return new JSONObject().put("address_components", place.getJSONArray("address_components"))
                .put("formatted_address", place.getString("formatted_address"))
                .put("geometry", new JSONObject().put("location", point(lat, lng)).put("location_type", "ROOFTOP").put("viewport", viewport))
                .put("place_id", "stub" + Integer.toHexString(place.getString("formatted_address").hashCode()))
                .put("types", new JSONArray().put("street_address"));
    }

    private static JSONObject point(double lat, double lng) throws Exception {
        return new JSONObject().put("lat", lat).put("lng", lng);
    }

    private JSONObject distanceMatrix(Map<String, String> query) throws Exception {
        String[] origins = query.get("origins").split("\\|"), destinations = query.get("destinations").split("\\|");
        boolean metric = !"imperial".equals(query.get("units"));
        JSONArray rows = new JSONArray(), originAddresses = new JSONArray(), destinationAddresses = new JSONArray();
        for (String destination : destinations) {
            List<JSONObject> to = geocode(destination);
            destinationAddresses.put(to.isEmpty() ? destination : to.get(0).getString("formatted_address"));
        }
        for (String origin : origins) {
            List<JSONObject> from = geocode(origin);
            originAddresses.put(from.isEmpty() ? origin : from.get(0).getString("formatted_address"));
            JSONArray elements = new JSONArray();
            for (String destination : destinations) {
                List<JSONObject> to = geocode(destination);
                if (from.isEmpty() || to.isEmpty()) {
                    elements.put(new JSONObject().put("status", "NOT_FOUND"));
                    continue;
                }
                // Distance is the straight great-circle line and time assumes a steady 80 km/h,
                // while Google measures both along roads.
                long metres = Math.round(greatCircle(from.get(0), to.get(0)));
                long seconds = Math.round(metres / SPEED_M_PER_S);
                String distanceText = metric ? String.format("%.1f km", metres / 1000.0) : String.format("%.1f mi", metres / METRES_PER_MILE);
                String durationText = (seconds >= 3600 ? seconds / 3600 + " hours " : "") + Math.round((seconds % 3600) / 60.0) + " mins";
                elements.put(new JSONObject().put("distance", new JSONObject().put("text", distanceText).put("value", metres))
                        .put("duration", new JSONObject().put("text", durationText).put("value", seconds)).put("status", "OK"));
            }
            rows.put(new JSONObject().put("elements", elements));
        }
        return new JSONObject().put("destination_addresses", destinationAddresses).put("origin_addresses", originAddresses)
                .put("rows", rows).put("status", "OK");
    }

    private static double greatCircle(JSONObject from, JSONObject to) throws Exception {
        double lat1 = Math.toRadians(from.getDouble("lat")), lat2 = Math.toRadians(to.getDouble("lat"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(to.getDouble("lng") - from.getDouble("lng"));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }

    /** A plain map of the asked size ("WxH") with the marker drawn as a pin at its centre. */
    private static byte[] staticMap(Map<String, String> query) throws Exception {
        String[] size = query.get("size").split("x");
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor("satellite".equals(query.get("maptype")) || "hybrid".equals(query.get("maptype")) ? new Color(60, 90, 50) : new Color(235, 232, 225));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(200, 200, 200));
        g.setStroke(new BasicStroke(3));
        g.drawLine(0, height / 3, width, height / 3);
        g.drawLine(width / 3, 0, width / 3, height);
        // The pin always sits at the image centre whatever location the markers value gives, on a
        // flat colour with two grey lines instead of map tiles.
        if (query.containsKey("markers")) {
            g.setColor(Color.RED);
            g.fillOval(width / 2 - 6, height / 2 - 20, 12, 12);
            g.fillPolygon(new int[] {width / 2 - 5, width / 2 + 5, width / 2}, new int[] {height / 2 - 11, height / 2 - 11, height / 2}, 3);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
