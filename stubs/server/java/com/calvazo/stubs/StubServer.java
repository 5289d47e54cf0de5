// Stand-in for the app's REST server, which can't be had here: in memory, seeded from
// stubs/seed.json, answering the paths that the app calls under CalvaZoApplication.BaseURL.
// The tests and the start run it in their own JVM on 127.0.0.1 at a free port.
package com.calvazo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    private static final Path DIR = Paths.get("stubs");

    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> centers = new ArrayList<>();
    public final List<JSONObject> reports = new ArrayList<>();
    public final List<JSONObject> crashReports = new ArrayList<>();
    private final HttpServer server;

    public StubServer() throws IOException, JSONException {
        JSONObject seed = new JSONObject(Files.readString(DIR.resolve("seed.json")));
        for (int i = 0; i < seed.getJSONArray("users").length(); i++)
            users.add(seed.getJSONArray("users").getJSONObject(i));
        for (int i = 0; i < seed.getJSONArray("centers").length(); i++)
            centers.add(seed.getJSONArray("centers").getJSONObject(i));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] response;
        int status = 200;
        if (path.startsWith("/images/")) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            response = Files.readAllBytes(DIR.resolve(Paths.get(path).getFileName()));
        } else {
            Object answer;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer = answer(path, query(exchange.getRequestURI().getRawQuery()),
                        body.isEmpty() ? new JSONObject() : new JSONObject(body));
            } catch (JSONException e) {
                answer = null;
            }
            if (answer == null)
                status = 404;
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            response = (answer == null ? "{\"is_successful\":false}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
            }
        return params;
    }

    /** The answer to one request, or null for a path or id that isn't there. */
    private Object answer(String path, Map<String, String> query, JSONObject body) throws JSONException {
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/public/flat/filter")) {
            JSONArray list = new JSONArray();
            String offerType = query.getOrDefault("offer_type", "-1");
            for (JSONObject center : centers)
                if ((offerType.equals("-1") || offerType.equals(center.getString("offer_type")))
                        && center.getString("title").contains(query.getOrDefault("title", "")))
                    list.put(copy(center, "id", "title", "price", "offer_type", "district", "image")
                            .put("location", center.opt("location") == null ? JSONObject.NULL : center.get("location")));
            return list;
        } else if (path.startsWith("/public/get_flat_detail_ws/")) {
            JSONObject center = find(centers, "id", id);
            if (center == null)
                return null;
            JSONObject owner = find(users, "id", center.getString("user_id"));
            JSONObject detail = copy(center, "id", "title", "offer_type", "district", "description", "price",
                    "ad_date", "user_id").put("firstname", owner.get("firstname")).put("lastname", owner.get("lastname"))
                    .put("phone", owner.get("phone")).put("images", new JSONArray());
            if (!center.optString("location").isEmpty())
                detail.put("location", center.get("location"));
            if (!center.optString("image").isEmpty())
                detail.getJSONArray("images").put(url() + "/images/" + center.getString("image"));
            return detail;
        } else if (path.startsWith("/public/flat/delete/")) {
            return centers.remove(find(centers, "id", id)) ? success() : null;
        } else if (path.equals("/public/flat/add")) {
            int newId = nextId(centers);
            JSONObject center = new JSONObject().put("id", newId).put("district", "").put("price", 0)
                    .put("ad_date", LocalDate.now().toString()).put("image", "").put("user_id", body.getInt("user_id"));
            centers.add(edit(center, body));
            return success().put("id", newId);
        } else if (path.startsWith("/public/flat/edit/")) {
            JSONObject center = find(centers, "id", id);
            return center == null ? null : success().put("id", edit(center, body).getInt("id"));
        } else if (path.equals("/public/reports/add_report")) {
            reports.add(body);
            return success();
        } else if (path.equals("/public/reports/add_crash_report")) {
            crashReports.add(body);
            return success();
        } else if (path.equals("/public/user/loginuser")) {
            JSONObject user = find(users, "username", body.getString("username"));
            return user != null && body.getString("password").equals(user.opt("password")) ? loggedIn(user)
                    : new JSONObject().put("is_successful", false);
        } else if (path.equals("/public/user/google_signin")) {
            String email = body.getString("username");
            JSONObject user = find(users, "username", email);
            if (user == null)
                users.add(user = new JSONObject().put("id", nextId(users)).put("username", email).put("firstname", email.split("@")[0])
                        .put("lastname", "").put("phone", ""));
            return loggedIn(user);
        } else if (path.equals("/public/user/register")) {
            if (find(users, "username", body.getString("username")) != null)
                return new JSONObject().put("is_successful", false);
            JSONObject user = copy(body, "username", "password", "firstname", "lastname", "phone");
            users.add(user.put("id", nextId(users)));
            return loggedIn(user);
        } else if (path.equals("/public/user/change_password")) {
            JSONObject user = find(users, "id", body.getString("user_id"));
            boolean matches = user != null && body.getString("old_password").equals(user.opt("password"));
            if (matches)
                user.put("password", body.getString("new_password"));
            return new JSONObject().put("is_successful", matches);
        }
        return null;
    }

    private static JSONObject edit(JSONObject center, JSONObject body) throws JSONException {
        return center.put("title", body.getString("title")).put("description", body.getString("description"))
                .put("offer_type", body.getInt("offer_type")).put("location", body.getString("location"));
    }

    private static int nextId(List<JSONObject> rows) throws JSONException {
        int newId = 1;
        for (JSONObject row : rows)
            newId = Math.max(newId, row.getInt("id") + 1);
        return newId;
    }

    private static JSONObject loggedIn(JSONObject user) throws JSONException {
        return success().put("result", new JSONArray().put(copy(user, "id", "username", "firstname", "lastname")));
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("is_successful", true);
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) throws JSONException {
        for (JSONObject row : rows)
            if (row.getString(key).equals(value))
                return row;
        return null;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys)
            to.put(key, from.get(key));
        return to;
    }
}
