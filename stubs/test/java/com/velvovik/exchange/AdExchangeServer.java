// Stand-in for the OpenRTB ad exchange the SDK's bidders call: an HTTP server on 127.0.0.1 that bids on each request.
package com.velvovik.exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Answers a bid request (POST /bid) with one bid for its first impression: the price is the
 * impression's floor times 1.5 (at least 0.5), in USD. A floor above the exchange's ceiling gets
 * 204 (no fill); a body without impressions gets 400. Win, billing and loss notices (GET /win,
 * /bill, /loss) are recorded.
 */
public class AdExchangeServer {

    private final HttpServer server;
    private final double ceiling;

    /** Every request path and query received, in order: "/bid", "/win?price=1.5" ... */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** The bid requests received, as JSON. */
    public final List<JSONObject> bidRequests = new CopyOnWriteArrayList<>();

    public AdExchangeServer(double ceiling) throws IOException {
        this.ceiling = ceiling;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The bid endpoint, for a unit's "endpoint" setting. */
    public String endpoint() {
        return baseUrl() + "/bid";
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        try {
            if ("/bid".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                bid(exchange);
            } else {
                send(exchange, 200, null);
            }
        } catch (Exception e) {
            send(exchange, 400, e.toString());
        }
    }

    private void bid(HttpExchange exchange) throws Exception {
        byte[] body = readAll(exchange.getRequestBody());
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        bidRequests.add(request);
        JSONArray imps = request.optJSONArray("imp");
        if (imps == null || imps.length() == 0) {
            send(exchange, 400, "{\"error\":\"No impression\"}");
            return;
        }
        JSONObject imp = imps.getJSONObject(0);
        // The floor is taken as it stands: the imp's bidfloorcur and the request's cur are never
        // read, and the response below always says USD.
        double floor = imp.optDouble("bidfloor", 0.0);
        if (floor > ceiling) {
            send(exchange, 204, null);
            return;
        }
        double price = Math.round(Math.max(floor * 1.5, 0.5) * 100) / 100.0;
        JSONObject banner = imp.optJSONObject("banner");
        int width = banner != null ? banner.optInt("w", 320) : 320;
        int height = banner != null ? banner.optInt("h", 50) : 480;
        String impId = imp.optString("id");
        String base = baseUrl();
        JSONObject bid = new JSONObject()
                .put("id", "bid-" + bidRequests.size())
                .put("impid", impId)
                .put("price", price)
                .put("crid", "crid-" + imp.optString("tagid", "unit"))
                .put("w", width)
                .put("h", height)
                .put("adm", "<html><body>Ad " + imp.optString("tagid") + " " + width + "x" + height + "</body></html>")
                .put("nurl", base + "/win?price=${AUCTION_PRICE}")
                .put("burl", base + "/bill?price=${AUCTION_PRICE}")
                .put("lurl", base + "/loss?reason=${AUCTION_LOSS}&price=${AUCTION_PRICE}");
        JSONObject response = new JSONObject()
                .put("id", request.optString("id"))
                .put("cur", "USD")
                .put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid))));
        send(exchange, 200, response.toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        if (text == null) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
