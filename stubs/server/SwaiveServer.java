/*
 * Stand-ins for the app's two web services, which can't be had here, as one small JDK-only
 * program. SwaiveServer is the cloud service: it keeps accounts, members, temperatures and photos
 * in memory and answers the app's requests from them, in the JSON the app's parsers read.
 * SwaiveServer.SickWeather is the SickWeather service (below).
 *
 *   java stubs/server/SwaiveServer.java [port [KEYSTORE PASSWORD [sickweather-port]]]
 *
 * The cloud listens on port (default 8089; base URL http://localhost:PORT/swaive); with a keystore
 * SickWeather serves https on sickweather-port (default 443). Tests start both in-process.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SwaiveServer {

    public static final String BASE_PATH = "/swaive";

    static class User {
        int id;
        String name, email, password, phone, defaultProfileId = "0";
        int tempUnit;
    }

    static class Profile {
        int id, userId;
        String name, dob, image = "sample.jpg", updated;
        final List<Temperature> temps = new ArrayList<>();
    }

    static class Temperature {
        int id;
        String date, temperature, image;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Profile> profiles = new LinkedHashMap<>();
    final Map<String, byte[]> images = new LinkedHashMap<>();
    private int nextUserId = 1, nextProfileId = 1, nextTempId = 1;
    private HttpServer http;

    public static void main(String[] args) throws Exception {
        SwaiveServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Cloud stand-in at " + server.baseUrl());
        if (args.length > 2) {
            SickWeather.start(args.length > 3 ? Integer.parseInt(args[3]) : 443, args[1], args[2]);
            System.out.println("SickWeather stand-in on port " + (args.length > 3 ? args[3] : "443"));
        }
    }

    public static SwaiveServer start(int port) throws IOException {
        SwaiveServer server = new SwaiveServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext(BASE_PATH + "/", server::handle);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            if (path.startsWith("/images/")) {
                byte[] image;
                synchronized (this) {
                    image = images.get(path.substring("/images/".length()));
                }
                // Served as plain bytes: the app reads them with URL.getContent(), which gives a
                // stream for this type on Android and on the JVM alike.
                send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image, "application/octet-stream");
                return;
            }
            Map<String, Object> params = params(exchange);
            String reply;
            synchronized (this) {
                reply = answer(path, params);
            }
            send(exchange, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0], "text/plain");
        }
    }

    /** The JSON reply to a cloud request, or null for an unknown path. */
    String answer(String path, Map<String, Object> p) {
        switch (path) {
            case "/signup": {
                if (userByEmail(text(p, "email")) != null) {
                    return failed("Email already registered");
                }
                User user = new User();
                user.id = nextUserId++;
                user.name = text(p, "name");
                user.email = text(p, "email");
                user.password = text(p, "password");
                user.phone = text(p, "phoneno");
                users.put(user.id, user);
                return "{\"status\":\"SUCCESS\",\"msg\":\"Account created\",\"result\":[{\"id\":" + user.id + ",\"name\":" + q(user.name)
                        + ",\"email\":" + q(user.email) + ",\"phone_no\":" + q(user.phone) + "}]}";
            }
            case "/login": {
                User user = userByEmail(text(p, "email"));
                if (user == null || !user.password.equals(text(p, "password"))) {
                    return failed("Invalid email or password");
                }
                return "{\"status\":\"SUCCESS\",\"msg\":\"Logged in\",\"result\":[{\"id\":" + user.id + ",\"name\":" + q(user.name)
                        + ",\"email\":" + q(user.email) + ",\"phone_no\":" + q(user.phone) + ",\"temp_unit\":" + user.tempUnit
                        + ",\"default_profile_id\":" + q(user.defaultProfileId) + "}]}";
            }
            case "/forgotPassword": {
                User user = userByEmail(text(p, "email"));
                return user == null ? failed("Email not registered")
                        : "{\"status\":\"SUCCESS\",\"msg\":\"Password reset instructions were sent to " + esc(user.email) + "\"}";
            }
            case "/changeMyPassword": {
                User user = users.get(number(p, "userid"));
                if (user == null || !user.password.equals(text(p, "old_password"))) {
                    return failed("Old password is wrong");
                }
                user.password = text(p, "new_password");
                return "{\"status\":\"SUCCESS\",\"msg\":\"Password changed\"}";
            }
            case "/updatePhoneNo": {
                User user = users.get(number(p, "id"));
                if (user == null) {
                    return failed("Unknown user");
                }
                user.phone = text(p, "phone_no");
                return "{\"status\":\"SUCCESS\",\"msg\":\"Phone number updated\",\"result\":{\"phone_no\":" + q(user.phone) + "}}";
            }
            case "/updateDefaultProfileID": {
                User user = users.get(number(p, "id"));
                if (user == null) {
                    return failed("Unknown user");
                }
                user.defaultProfileId = text(p, "default_profile_id");
                return "{\"status\":\"SUCCESS\",\"msg\":\"Default member updated\"}";
            }
            case "/cloudProfile": {
                StringBuilder result = new StringBuilder();
                for (Profile profile : profiles.values()) {
                    if (profile.userId != number(p, "userid")) {
                        continue;
                    }
                    StringBuilder temps = new StringBuilder();
                    for (Temperature t : profile.temps) {
                        temps.append(temps.length() > 0 ? "," : "").append("{\"id\":").append(t.id).append(",\"date\":").append(q(t.date))
                                .append(",\"temperature\":").append(q(t.temperature)).append(",\"temp_image\":").append(q(t.image)).append("}");
                    }
                    result.append(result.length() > 0 ? "," : "").append(profileJson(profile, ",\"temp\":[" + temps + "]"));
                }
                return "{\"status\":\"SUCCESS\",\"msg\":\"Profiles\",\"result\":[" + result + "]}";
            }
            case "/addProfile": {
                if (!users.containsKey(number(p, "userid"))) {
                    return failed("Unknown user");
                }
                Profile profile = new Profile();
                profile.id = nextProfileId++;
                profile.userId = number(p, "userid");
                updateProfile(profile, p);
                profiles.put(profile.id, profile);
                return "{\"status\":\"SUCCESS\",\"msg\":\"Profile added\",\"result\":[" + profileJson(profile, "") + "],\"temperatures\":"
                        + addTemperatures(profile, text(p, "temp")) + "}";
            }
            case "/updateProfile": {
                Profile profile = profiles.get(number(p, "id"));
                if (profile == null || profile.userId != number(p, "userid")) {
                    return failed("Unknown profile");
                }
                updateProfile(profile, p);
                return "{\"status\":\"SUCCESS\",\"msg\":\"Profile updated\"}";
            }
            case "/deleteProfile": {
                Profile profile = profiles.get(number(p, "profile_id"));
                if (profile == null || profile.userId != number(p, "userid")) {
                    return failed("Unknown profile");
                }
                profiles.remove(profile.id);
                return "{\"status\":\"SUCCESS\",\"msg\":\"Profile deleted\"}";
            }
            case "/deleteTemperature": {
                for (Profile profile : profiles.values()) {
                    if (profile.userId == number(p, "userid") && profile.temps.removeIf(t -> t.id == number(p, "temperature_id"))) {
                        return "{\"status\":\"SUCCESS\",\"msg\":\"Temperature deleted\"}";
                    }
                }
                return failed("Unknown temperature");
            }
            case "/updateSharedProfileTemp": {
                Profile profile = profiles.get(number(p, "profile_id"));
                if (profile == null || profile.userId != number(p, "userid")) {
                    return failed("Unknown profile");
                }
                if (p.get("updated_date") != null) {
                    profile.updated = text(p, "updated_date");
                }
                return "{\"status\":\"SUCCESS\",\"msg\":\"Temperatures saved\",\"temperatures\":" + addTemperatures(profile, text(p, "temperature")) + "}";
            }
            default:
                return null;
        }
    }

    private void updateProfile(Profile profile, Map<String, Object> p) {
        profile.name = text(p, "name");
        profile.dob = text(p, "dob");
        if (p.get("updated_date") != null) {
            profile.updated = text(p, "updated_date");
        }
        if (p.get("profile_image") instanceof byte[]) {
            profile.image = profile.id + ".jpg";
            images.put(profile.image, (byte[]) p.get("profile_image"));
        }
    }

    private String profileJson(Profile profile, String extra) {
        return "{\"id\":" + profile.id + ",\"name\":" + q(profile.name) + ",\"dob\":" + q(profile.dob) + ",\"profile_image\":" + q(profile.image)
                + ",\"updated_date\":" + q(profile.updated) + extra + "}";
    }

    /** Stores the temperatures of the app's JSON array text and returns them with their new ids. */
    private String addTemperatures(Profile profile, String json) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> item : objects(json)) {
            Temperature t = new Temperature();
            t.id = nextTempId++;
            t.date = item.get("date");
            t.temperature = item.get("temperature");
            t.image = item.getOrDefault("temp_image", "noimg");
            profile.temps.add(t);
            out.append(out.length() > 0 ? "," : "").append("{\"id\":").append(t.id).append(",\"profile_id\":").append(profile.id)
                    .append(",\"time_taken\":").append(q(t.date)).append(",\"temperature\":").append(q(t.temperature))
                    .append(",\"temp_image\":").append(q(t.image)).append(",\"random_id\":").append(q(item.get("random_id"))).append("}");
        }
        return "[" + out + "]";
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email == null ? "" : email)) {
                return user;
            }
        }
        return null;
    }

    private static final Pattern OBJECT = Pattern.compile("\\{([^{}]*)\\}");
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\d.]+))");

    /** The flat objects of a JSON array of string or number fields. */
    static List<Map<String, String>> objects(String json) {
        List<Map<String, String>> list = new ArrayList<>();
        Matcher object = OBJECT.matcher(json == null ? "" : json);
        while (object.find()) {
            Map<String, String> fields = new LinkedHashMap<>();
            Matcher pair = PAIR.matcher(object.group(1));
            while (pair.find()) {
                fields.put(pair.group(1), pair.group(2) != null ? pair.group(2).replaceAll("\\\\(.)", "$1") : pair.group(3));
            }
            list.add(fields);
        }
        return list;
    }

    static String failed(String msg) {
        return "{\"status\":\"FAILED\",\"msg\":" + q(msg) + "}";
    }

    static String q(String value) {
        return value == null ? "null" : "\"" + esc(value) + "\"";
    }

    static String esc(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    static String text(Map<String, Object> p, String key) {
        Object value = p.get(key);
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : (String) value;
    }

    static int number(Map<String, Object> p, String key) {
        try {
            return Integer.parseInt(text(p, key).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Query string, form body or multipart body: text values as String, files as byte[]. */
    static Map<String, Object> params(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new LinkedHashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    static void decodeForm(String form, Map<String, Object> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Map<String, Object> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            params.put(name.group(1), headers.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Stand-in for the SickWeather web service, which can't be had here: an https server with its
     * own illness list. It takes illness reports and works out the SickScore and the top illnesses
     * around a place from the reports it holds. The app calls it at its fixed host: a run points
     * that host at this machine with -Djdk.net.hosts.file=stubs/server/hosts and trusts the
     * keystore's certificate with -Djavax.net.ssl.trustStore (see README).
     */
    public static class SickWeather {

        public static final String PATH = "/ws/v1.1/";
        /** Reports farther away than this do not count for a place. */
        static final double RADIUS_KM = 50;
        /** Score points each report nearby adds, up to 100. */
        static final double POINTS_PER_REPORT = 10;

        static final String[][] ILLNESSES = {
                {"1", "Cold", "A common cold: runny nose, sneezing, sore throat."},
                {"2", "Flu", "Influenza: fever, aches and tiredness."},
                {"3", "Fever", "A raised body temperature."},
                {"4", "Cough", "A dry or chesty cough."},
                {"5", "Sore Throat", "A painful or scratchy throat."},
                {"6", "Stomach Virus", "Vomiting and diarrhoea."},
                {"7", "Allergies", "Sneezing and itchy eyes from pollen or dust."},
                {"8", "Strep Throat", "A bacterial throat infection."}};

        static class Report {
            final double lat, lon;
            final int illness;

            Report(double lat, double lon, int illness) {
                this.lat = lat;
                this.lon = lon;
                this.illness = illness;
            }
        }

        final List<Report> reports = new ArrayList<>();
        private HttpsServer https;

        public static SickWeather start(int port, String keystore, String password) throws Exception {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keystore)) {
                keys.load(in, password.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);

            SickWeather server = new SickWeather();
            server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.https.createContext(PATH, server::handle);
            server.https.start();
            return server;
        }

        public void stop() {
            https.stop(0);
        }

        private void handle(HttpExchange exchange) throws IOException {
            String reply;
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath().substring(PATH.length()), params(exchange));
            }
            send(exchange, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8), "application/json");
        }

        String answer(String path, Map<String, Object> p) {
            switch (path) {
                case "getIllnesses.php": {
                    StringBuilder list = new StringBuilder();
                    for (String[] illness : ILLNESSES) {
                        list.append(list.length() > 0 ? "," : "").append("{\"id\":\"").append(illness[0]).append("\",\"name\":")
                                .append(q(illness[1])).append(",\"description\":").append(q(illness[2])).append("}");
                    }
                    return "[" + list + "]";
                }
                case "submitReport.php": {
                    int illness = number(p, "id");
                    if (illness < 1 || illness > ILLNESSES.length) {
                        return failed("Unknown illness");
                    }
                    reports.add(new Report(coordinate(p, "lat"), coordinate(p, "lon"), illness));
                    return "{\"status\":\"SUCCESS\",\"msg\":\"Thank you, your report was submitted\"}";
                }
                // The score counts only reports posted to this process since it started, at 10
                // points for each report within 50 km, capped at 100; for example, 3 nearby
                // reports give "30.0" and 12 give "100.0".
                case "getSickScoreInRadius.php": {
                    double lat = coordinate(p, "lat"), lon = coordinate(p, "lon");
                    Map<Integer, Integer> counts = new LinkedHashMap<>();
                    int nearby = 0;
                    for (Report report : reports) {
                        if (distanceKm(lat, lon, report.lat, report.lon) <= RADIUS_KM) {
                            nearby++;
                            counts.merge(report.illness, 1, Integer::sum);
                        }
                    }
                    List<Integer> top = new ArrayList<>(counts.keySet());
                    top.sort((a, b) -> counts.get(b) - counts.get(a));
                    double score = Math.min(100, nearby * POINTS_PER_REPORT);
                    return "{\"sickscore\":\"" + score + "\",\"top_illnesses\":" + top + "}";
                }
                default:
                    return null;
            }
        }

        private static double coordinate(Map<String, Object> p, String key) {
            try {
                return Double.parseDouble(text(p, key));
            } catch (RuntimeException e) {
                return Double.NaN;
            }
        }

        /** Great-circle distance. */
        static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
            double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
    }
}
