// Stands in for the servers the app calls: the town's APIs (service.municipal.example cities,
// moked.example streets/subjects/reports, uploads.example photo uploads, the two profile logins on
// helpdesk.example and service.example, portal.city.example events), the bit.ly v3 shortener, the
// Google reverse geocoder and Nominatim. One small HTTP server on 127.0.0.1; every answer is
// computed from the request and town-data.json beside this file. TownRouting sends the app's
// unchanged https URLs here.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server stand-in. {@link #start()} starts it (once) and routes the app's hosts to it.
 * A request arrives as /HOST/PATH?QUERY (see TownRouting).
 */
public final class TownServer {

    /** A place further than this from the asked coordinates is not "nearby": no geocoding result. */
    public static final double MAX_DISTANCE_METERS = 2000;
    /** The call number of the first stored report; each next report gets the next number. */
    public static final int FIRST_CALL_NUMBER = 5001;

    private static TownServer running;

    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> reports = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, String> shortLinks = new LinkedHashMap<>();

    /**
     * Starts the server on a free port of 127.0.0.1 (or returns the one already running in this
     * class loader) and points the app's hosts at it.
     */
    public static synchronized TownServer start() {
        if (running == null) {
            try {
                running = new TownServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        TownRouting.install(running.port());
        return running;
    }

    /** The server started by {@link #start()}, or null. */
    public static synchronized TownServer running() {
        return running;
    }

    private TownServer() throws IOException {
        data = loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "TownServer");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it; a daemon
        // dispatcher doesn't keep the JVM alive after the tests or the start command end.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        synchronized (TownServer.class) {
            if (running == this) running = null;
        }
        server.stop(0);
    }

    /** The reports stored so far, each with its "call_number". */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The bytes stored by upload.php under FOLDER/YYYY/MM/FILE_NAME, or null. */
    public synchronized byte[] uploaded(String path) {
        return uploads.get(path);
    }

    /** The stored upload whose file name is fileName, whatever its folder, or null. */
    public synchronized byte[] uploadedFile(String fileName) {
        for (Map.Entry<String, byte[]> e : uploads.entrySet())
            if (e.getKey().endsWith("/" + fileName)) return e.getValue();
        return null;
    }

    private static JSONObject loadData() throws IOException {
        try (InputStream in = TownServer.class.getResourceAsStream("town-data.json")) {
            if (in == null) throw new IOException("stubs/town-data.json is not on the classpath");
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("stubs/town-data.json: " + e.getMessage(), e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String rawPath = ex.getRequestURI().getRawPath();
        int slash = rawPath.indexOf('/', 1);
        String host = slash < 0 ? rawPath.substring(1) : rawPath.substring(1, slash);
        String path = slash < 0 ? "/" : rawPath.substring(slash);
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();

        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object answer = answer(host, path, ex.getRequestMethod(), query,
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (answer == null) {
                code = 404;
                out = new JSONObject().put("error", "no such endpoint: " + host + path).toString()
                        .getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                type = "application/octet-stream";
                out = (byte[]) answer;
            } else {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(String host, String path, String method, Map<String, String> q,
                          String contentType, byte[] body) throws JSONException {
        switch (host + path) {
            case "service.municipal.example/api/get_cities.php":
                return new JSONObject().put("cities", pick(data.getJSONArray("cities"), "id", "name"));
            case "moked.example/api/get_streets.php":
                return streets(q.get("cityId"));
            case "moked.example/api/get_subjects.php":
                return subjects(q.get("id"));
            case "moked.example/api/get_subjects_sub.php":
                return subjectsSub(q.get("id"));
            case "moked.example/api/external_call.php":
                return report(body);
            case "uploads.example/upload.php":
                return upload(q.get("folder_name"), q.get("file_name"), contentType, body);
            case "helpdesk.example/api/profile.php":
            case "service.example/api/profile.php":
                return profile(q.get("cellphone"), q.get("secret"));
            case "portal.city.example/app/get.events.php":
                return event(q.get("id"));
            case "api.bit.ly/v3/shorten":
                return shorten(q.get("longUrl"));
            case "maps.googleapis.com/maps/api/geocode/json":
                return geocode(q.get("latlng"));
            default:
                break;
        }
        if (host.equals("nominatim.openstreetmap.org") && (path.equals("/") || path.equals("/search")))
            return nominatim(q.get("q"));
        if (host.equals("uploads.example") && method.equals("GET"))
            return uploaded(path.substring(1));
        return null;
    }

    // ---- the town's APIs ----

    /** Streets of city N; N = 0 (or none) gives every street; an unknown or malformed N gives none. */
    private JSONObject streets(String cityId) throws JSONException {
        int city = toInt(cityId == null ? "0" : cityId);
        JSONArray streets = data.getJSONArray("streets");
        JSONArray out = new JSONArray();
        for (int i = 0; i < streets.length() && city >= 0; i++) {
            JSONObject s = streets.getJSONObject(i);
            if (city == 0 || s.getInt("city_id") == city)
                out.put(new JSONObject().put("id", s.get("id")).put("name", s.get("name")));
        }
        return new JSONObject().put("streets", out);
    }

    /** Children of subject id; without an id (or id 0) the top level. */
    private JSONObject subjects(String id) throws JSONException {
        int parent = toInt(id == null || id.isEmpty() ? "0" : id);
        JSONArray subjects = data.getJSONArray("subjects");
        JSONArray out = new JSONArray();
        for (int i = 0; i < subjects.length(); i++) {
            JSONObject s = subjects.getJSONObject(i);
            if (parent >= 0 && s.getInt("parent") == parent)
                out.put(new JSONObject().put("id", s.get("id")).put("name", s.get("name")));
        }
        return new JSONObject().put("subjects", out);
    }

    /** The second level: children of the top-level subjects (of subject id only, when one is given). */
    private JSONObject subjectsSub(String id) throws JSONException {
        int only = toInt(id == null || id.isEmpty() ? "0" : id);
        JSONArray subjects = data.getJSONArray("subjects");
        JSONArray out = new JSONArray();
        for (int i = 0; i < subjects.length(); i++) {
            JSONObject s = subjects.getJSONObject(i);
            int parent = s.getInt("parent");
            JSONObject p = subject(Integer.toString(parent));
            if (p != null && p.getInt("parent") == 0 && (only == 0 || only == parent))
                out.put(new JSONObject().put("id", s.get("id")).put("name", s.get("name")).put("parent", parent));
        }
        return new JSONObject().put("subjects", out);
    }

    /** Stores a report and gives it a new call number; without secret, a known subject or a description: status 0. */
    private synchronized JSONObject report(byte[] body) throws JSONException {
        JSONObject report;
        try {
            report = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject().put("status", 0).put("error", "the body is not a JSON object");
        }
        if (report.optString("secret").trim().isEmpty())
            return new JSONObject().put("status", 0).put("error", "missing secret");
        String subjectId = report.optString("event_subject_id").trim();
        if (subjectId.isEmpty() || subjectId.equals("0") || subject(subjectId) == null)
            return new JSONObject().put("status", 0).put("error", "missing or unknown subject");
        if (report.optString("event_description").trim().isEmpty())
            return new JSONObject().put("status", 0).put("error", "missing description");
        String callNumber = Integer.toString(FIRST_CALL_NUMBER + reports.size());
        report.put("call_number", callNumber);
        reports.add(report);
        return new JSONObject().put("status", 1).put("call_number", callNumber);
    }

    /** Stores the multipart file under FOLDER/YYYY/MM/FILE_NAME (Asia/Jerusalem clock, as the app's links). */
    private synchronized JSONObject upload(String folder, String fileName, String contentType, byte[] body)
            throws JSONException {
        byte[] file = multipartFile(contentType, body);
        if (folder == null || folder.isEmpty() || fileName == null || fileName.isEmpty()
                || folder.contains("..") || fileName.contains("/") || fileName.contains("..") || file == null)
            return new JSONObject().put("status", 0);
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Jerusalem"));
        String key = String.format("%s/%d/%02d/%s", folder, now.getYear(), now.getMonthValue(), fileName);
        uploads.put(key, file);
        return new JSONObject().put("status", 1).put("url", "https://uploads.example/" + key);
    }

    /** cellphone alone: status 1 when known; with secret: status 1 and the user when the code matches. */
    private JSONObject profile(String cellphone, String secret) throws JSONException {
        JSONObject user = null;
        String digits = cellphone == null ? "" : cellphone.replaceAll("\\D", "");
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length() && !digits.isEmpty(); i++)
            if (users.getJSONObject(i).getString("cellphone").replaceAll("\\D", "").equals(digits))
                user = users.getJSONObject(i);
        if (user == null) return new JSONObject().put("status", 0);
        if (secret == null) return new JSONObject().put("status", 1);
        if (!user.getString("code").equals(secret.trim())) return new JSONObject().put("status", 0);
        return new JSONObject().put("status", 1).put("user", new JSONObject()
                .put("hash", user.getString("hash"))
                .put("first_name", user.getString("first_name"))
                .put("last_name", user.getString("last_name")));
    }

    /** {"item":{e_date,e_time,e_locationName,e_name}} of event id; no item when unknown. */
    private JSONObject event(String id) throws JSONException {
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (!e.getString("id").equals(id)) continue;
            JSONObject item = new JSONObject();
            for (String k : new String[] {"e_date", "e_time", "e_locationName", "e_name"}) item.put(k, e.getString(k));
            return new JSONObject().put("item", item);
        }
        return new JSONObject();
    }

    // ---- bit.ly ----

    /** The same long url always gets the same short link. */
    private synchronized JSONObject shorten(String longUrl) throws JSONException {
        // Credentials such as login, apiKey or access_token are never read here, unlike bit.ly v3,
        // which refuses a call without a valid login. The hash also differs from bit.ly's: a
        // per-server counter in base 36 after "tm" gives the first new long URL tm1, the tenth tma
        // and the thirty-sixth tm10. A URL asked again gets its old hash, so new_hash is 0 on
        // repeats.
        if (longUrl == null || longUrl.isEmpty())
            return new JSONObject().put("status_code", 500).put("status_txt", "MISSING_ARG_URI").put("data", new JSONArray());
        boolean isNew = !shortLinks.containsKey(longUrl);
        if (isNew)
            shortLinks.put(longUrl, "tm" + Integer.toString(shortLinks.size() + 1, 36));
        String hash = shortLinks.get(longUrl);
        // The data object has no global_hash field, unlike bit.ly v3's shorten answer, which
        // carries one next to hash and long_url.
        return new JSONObject().put("status_code", 200).put("status_txt", "OK").put("data", new JSONObject()
                .put("url", "https://bit.ly/" + hash)
                .put("hash", hash)
                .put("long_url", longUrl)
                .put("new_hash", isNew ? 1 : 0));
    }

    // ---- geocoders ----

    private JSONObject geocode(String latlng) throws JSONException {
        // Any key parameter is ignored, unlike Google's geocoder, which answers REQUEST_DENIED
        // without a valid key. Results come only from the places in town-data.json that lie within
        // MAX_DISTANCE_METERS, and there is at most one. Google usually returns several results
        // for one point, from the street address up to the country, each with place_id and types,
        // which are absent here.
        double[] at = latLng(latlng);
        if (at == null) return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
        JSONObject p = nearestPlace(at);
        if (p == null) return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
        JSONArray components = new JSONArray();
        // Google's components for a point also name the district, region and country. Here only
        // street_number (when the place has a house number), route and locality are given.
        if (!p.optString("house_number").isEmpty())
            components.put(component(p.getString("house_number"), "street_number"));
        components.put(component(p.getString("road"), "route"));
        components.put(component(p.getString("city"), "locality", "political"));
        // Google ends formatted_address with the country. Here it is only the road, the house
        // number and the city. Road Main, house 5 and city Town give "Main 5, Town", and without a
        // house number the trim leaves "Main, Town".
        JSONObject result = new JSONObject()
                .put("address_components", components)
                .put("formatted_address", (p.getString("road") + " " + p.optString("house_number")).trim() + ", " + p.getString("city"))
                .put("geometry", new JSONObject().put("location",
                        new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"))));
        return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
    }

    /**
     * Like geocode, this returns at most the one nearest place within MAX_DISTANCE_METERS, or an
     * empty array. Nominatim's display_name and address also carry the county, state, postcode and
     * country, which are missing here, and its search can list several matches.
     */
    private JSONArray nominatim(String q) throws JSONException {
        double[] at = latLng(q);
        JSONObject p = at == null ? null : nearestPlace(at);
        if (p == null) return new JSONArray();
        JSONObject address = new JSONObject();
        if (!p.optString("house_number").isEmpty()) address.put("house_number", p.getString("house_number"));
        address.put("road", p.getString("road")).put("city", p.getString("city"));
        return new JSONArray().put(new JSONObject()
                .put("lat", Double.toString(p.getDouble("lat")))
                .put("lon", Double.toString(p.getDouble("lng")))
                .put("display_name", p.optString("house_number") + ", " + p.getString("road") + ", " + p.getString("city"))
                .put("address", address));
    }

    private static JSONObject component(String name, String... types) throws JSONException {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray(Arrays.asList(types)));
    }

    /** The place nearest to at, or null when none lies within MAX_DISTANCE_METERS. */
    private JSONObject nearestPlace(double[] at) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        JSONObject best = null;
        double bestDistance = MAX_DISTANCE_METERS;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double d = distanceMeters(at[0], at[1], p.getDouble("lat"), p.getDouble("lng"));
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "lat,lng" as two numbers, or null. */
    private static double[] latLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
            return new double[] {lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- helpers ----

    private JSONObject subject(String id) throws JSONException {
        JSONArray subjects = data.getJSONArray("subjects");
        for (int i = 0; i < subjects.length(); i++)
            if (subjects.getJSONObject(i).getString("id").equals(id)) return subjects.getJSONObject(i);
        return null;
    }

    /** Copies the given keys of each object. */
    private static JSONArray pick(JSONArray from, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < from.length(); i++) {
            JSONObject o = new JSONObject();
            for (String k : keys) o.put(k, from.getJSONObject(i).get(k));
            out.put(o);
        }
        return out;
    }

    /** A non-negative int, or -1 when s is not one. */
    private static int toInt(String s) {
        try {
            int n = Integer.parseInt(s.trim());
            return n < 0 ? -1 : n;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The content of the first part with a filename in a multipart/form-data body, or null. */
    static byte[] multipartFile(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) return null;
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so string indexes are byte indexes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            pos += delimiter.length();
            if (text.startsWith("--", pos)) return null;
            int headersEnd = text.indexOf("\r\n\r\n", pos);
            if (headersEnd < 0) return null;
            String headers = text.substring(pos, headersEnd).toLowerCase();
            int start = headersEnd + 4;
            int end = text.indexOf("\r\n" + delimiter, start);
            if (end < 0) return null;
            if (headers.contains("filename")) return Arrays.copyOfRange(body, start, end);
            pos = end + 2;
        }
        return null;
    }
}
