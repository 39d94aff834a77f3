/*
 * Stand-in for the lab's servers (login gateway, patient portal, public site and lab-test
 * service), which cannot be reached here. One JDK HTTP server on 127.0.0.1 answers every endpoint
 * the app calls, over a copy of the data folder stubs/data: it checks credentials, filters and
 * pages records, stores profile changes and uploaded photos, and writes each record's PDF.
 */
package com.telrenor.hiprecision.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves every path from one handler: image and PDF paths get file bytes, and all others go to
 * reply, whose JSON maps carry an errors list and a data field. Profile, username, password and
 * photo changes edit only the in-memory users array, which is never written back to users.json, so
 * they last as long as this instance.
 */
public class StandInServer {
    /**
     * Records are paged four per reply; for example, nine matches give totalPages (9 + 3) / 4 = 3,
     * and page 3 holds only the ninth record.
     */
    static final int RECORDS_PER_PAGE = 4;
    static final int SERVICES_PER_PAGE = 10;
    static final String USER_NOT_FOUND = "User not found";

    private final Gson gson = new Gson();
    private final Path data;
    private final JsonArray users;
    private final JsonObject records;
    private final HttpServer server;
    private int uploads;

    /**
     * Copies the data folder to a temporary one, so that changes and uploads stay out of the
     * repository, and starts serving on a free port.
     */
    public StandInServer(Path dataFolder) throws IOException {
        data = Files.createTempDirectory("standin");
        Files.createDirectories(data.resolve("images"));
        try (var files = Files.walk(dataFolder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Files.copy(file, data.resolve(dataFolder.relativize(file).toString()));
            }
        }
        users = JsonParser.parseString(read("users.json")).getAsJsonArray();
        records = JsonParser.parseString(read("records.json")).getAsJsonObject();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    /**
     * Being synchronized, it handles one request at a time, so users, records and the upload
     * counter are never changed concurrently; form fields from the body are read after the query,
     * so a duplicate name takes the body's value.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }

        try {
            if (path.contains("/images/")) {
                // Some screens put another host in front of an image URL that is already whole,
                // so the image is found by the last part of the path.
                send(exchange, "image/png", Files.readAllBytes(file(path.substring(path.lastIndexOf("/images/")))));
            } else if (path.startsWith("/pdf/")) {
                JsonObject record = record(path.substring(5).replace(".pdf", ""));
                if (record == null) {
                    send(exchange, 404, "text/plain", "no such record".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, "application/pdf", Pdf.of(record));
                }
            } else {
                Object reply = reply(path, params, contentType, body);
                if (reply == null) {
                    send(exchange, 404, "text/plain", ("unknown " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object reply(String path, Map<String, String> p, String contentType, byte[] body) throws IOException {
        switch (path) {
            case "/patientlogin.do": {
                Map<String, Object> server = new HashMap<>();
                if (user(p.get("username"), p.get("password")) == null) {
                    server.put("error", "Invalid username or password");
                } else {
                    // The login reply points the app back at this same server, so the follow-up
                    // verify call also lands here.
                    server.put("baseUrl", baseUrl());
                    server.put("loginURL", baseUrl() + "/mobile-verify.do");
                }
                return server;
            }
            case "/mobile-verify.do":
                return userReply(user(p.get("username"), p.get("password")));
            case "/mobile-updateProfile.do": {
                JsonObject user = user(p.get("username"), p.get("password"));
                if (user != null && user.get("pid").getAsString().equals(p.get("pid"))) {
                    for (String field : new String[]{"address", "email", "mobileNo", "fax"}) {
                        if (p.containsKey(field)) {
                            user.addProperty(field, p.get(field));
                        }
                    }
                    if (p.containsKey("telNo")) {
                        user.addProperty("contactNo", p.get("telNo"));
                    }
                    return userReply(user);
                }
                return userReply(null);
            }
            case "/mobile-changeUsername.do":
            case "/mobile-changePassword.do": {
                JsonObject user = user(p.get("username"), p.get("password"));
                if (user == null) {
                    return errors(USER_NOT_FOUND);
                }
                boolean isUsername = path.contains("Username");
                String value = p.get(isUsername ? "newUsername" : "newPassword");
                if (value == null || value.isEmpty() || !value.equals(p.get(isUsername ? "verifyUsername" : "verifyPassword"))) {
                    return errors("The new values do not match");
                }
                if (isUsername && user(value) != null) {
                    return errors("Username already taken");
                }
                user.addProperty(isUsername ? "username" : "password", value);
                return messages(isUsername ? "Username changed" : "Password changed");
            }
            case "/mobile-getLatestResults.do":
                return latestResults(p);
            case "/mobile-getPDFUrl.do": {
                JsonObject record = patientRecord(p.get("pid"), p.get("labno"));
                if (record == null) {
                    // data is the PDF's path here, a string, so an error reply leaves it out
                    Map<String, Object> reply = errors("No result found");
                    reply.remove("data");
                    return reply;
                }
                Map<String, Object> reply = errors();
                reply.put("data", "\\pdf\\" + record.get("labNo").getAsString() + ".pdf");
                return reply;
            }
            case "/mobile-getResultData.do": {
                JsonObject record = patientRecord(p.get("pid"), p.get("labno"));
                if (record == null) {
                    return errors("No result found");
                }
                Map<String, Object> reply = errors();
                reply.put("data", results(record));
                return reply;
            }
            case "/mobile-uploadPatientImage.do":
                return upload(contentType, body);
            case "/api-getHPDCategories.do":
                return JsonParser.parseString(read("branches.json"));
            case "/api-getHPDDoctorsDirectory.do":
                return JsonParser.parseString(read("doctors.json"));
            case "/api-getHPDSLabTestPreparation.do":
                return services(p.get("searchKeyword"), page(p.get("pageNumber")));
            case "/api-getMultiPage.do":
                return "news".equals(p.get("pageName")) ? JsonParser.parseString(read("news.json")) : errors("Page not found");
            case "/api-getSinglePage.do": {
                JsonElement page = JsonParser.parseString(read("pages.json")).getAsJsonObject().get(String.valueOf(p.get("pageName")));
                if (page == null) {
                    return errors("Page not found");
                }
                Map<String, Object> reply = errors();
                reply.put("data", List.of(page));
                return reply;
            }
            default:
                return null;
        }
    }

    private Map<String, Object> latestResults(Map<String, String> p) {
        JsonObject user = user(p.get("username"), p.get("password"));
        if (user == null || !user.get("pid").getAsString().equals(p.get("pid"))) {
            return errors(USER_NOT_FOUND);
        }
        Date from = day(p.get("dateFrom"));
        Date to = day(p.get("dateTo"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : records.getAsJsonArray(p.get("pid"))) {
            Date date = transactionDate(element.getAsJsonObject());
            // from is inclusive and to is exclusive, both at midnight, so records at any time on
            // the dateTo day itself are left out.
            if ((from == null || !date.before(from)) && (to == null || date.before(to))) {
                found.add(element.getAsJsonObject());
            }
        }
        found.sort(Comparator.comparing(StandInServer::transactionDate).reversed());

        int page = page(p.get("pageNumber"));
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * RECORDS_PER_PAGE; i < Math.min(found.size(), page * RECORDS_PER_PAGE); i++) {
            Map<String, Object> record = new HashMap<>();
            record.put("labNo", found.get(i).get("labNo").getAsString());
            record.put("transactionDate", found.get(i).get("transactionDate").getAsString());
            record.put("results", results(found.get(i)));
            data.add(record);
        }
        Map<String, Object> reply = errors();
        reply.put("data", data);
        reply.put("totalPages", Math.max(1, (found.size() + RECORDS_PER_PAGE - 1) / RECORDS_PER_PAGE));
        return reply;
    }

    private Map<String, Object> services(String keyword, int page) throws IOException {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement service : JsonParser.parseString(read("services.json")).getAsJsonArray()) {
            String name = service.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.US);
            if (keyword == null || name.contains(keyword.toLowerCase(Locale.US))) {
                found.add(service);
            }
        }
        int start = (page - 1) * SERVICES_PER_PAGE;
        if (start >= found.size()) {
            return errors("No lab test found");
        }
        Map<String, Object> reply = errors();
        reply.put("data", found.subList(start, Math.min(found.size(), start + SERVICES_PER_PAGE)));
        return reply;
    }

    /**
     * Stores the multipart field testFile in images/ and answers with its path, backslashes as
     * the portal writes them.
     */
    private Map<String, Object> upload(String contentType, byte[] body) throws IOException {
        Map<String, byte[]> parts = Multipart.parse(contentType, body);
        String pid = parts.containsKey("pid") ? new String(parts.get("pid"), StandardCharsets.UTF_8) : null;
        JsonObject user = null;
        for (JsonElement candidate : users) {
            if (candidate.getAsJsonObject().get("pid").getAsString().equals(pid)) {
                user = candidate.getAsJsonObject();
            }
        }
        if (!parts.containsKey("testFile")) {
            return errors("No file uploaded");
        }
        if (user == null) {
            return errors(USER_NOT_FOUND);
        }
        // The counter is shared by all users and starts at 1 for each server instance, so names
        // never repeat within a run.
        String name = "upload_" + pid + "_" + (++uploads) + ".jpg";
        Files.write(data.resolve("images").resolve(name), parts.get("testFile"));
        user.addProperty("imageUrl", "images\\" + name);
        Map<String, Object> media = new HashMap<>();
        media.put("result", "success");
        media.put("imageUrl", "images\\" + name);
        Map<String, Object> reply = errors();
        reply.put("data", List.of(media));
        return reply;
    }

    private Map<String, Object> userReply(JsonObject user) {
        if (user == null) {
            return errors(USER_NOT_FOUND);
        }
        // The deep copy lets the password be dropped from the reply without removing it from the
        // stored user.
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        Map<String, Object> reply = errors();
        reply.put("data", List.of(copy));
        return reply;
    }

    private static List<Map<String, String>> results(JsonObject record) {
        String[] keys = {"testGroup", "testName", "testCode", "result", "resultUnit", "conventionalResult",
                "conventionalUnit", "resultRange", "conventionalRange", "hiloFlag"};
        List<Map<String, String>> results = new ArrayList<>();
        for (JsonElement row : record.getAsJsonArray("results")) {
            Map<String, String> result = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                result.put(keys[i], row.getAsJsonArray().get(i).getAsString());
            }
            // every stored test is a top-level item
            result.put("itemType", "U");
            result.put("itemParent", "000000");
            results.add(result);
        }
        return results;
    }

    private JsonObject user(String username, String password) {
        JsonObject user = user(username);
        return user != null && user.get("password").getAsString().equals(password) ? user : null;
    }

    private JsonObject user(String username) {
        for (JsonElement user : users) {
            if (user.getAsJsonObject().get("username").getAsString().equals(username)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject patientRecord(String pid, String labNo) {
        JsonObject record = record(labNo);
        return record != null && records.has(String.valueOf(pid))
                && records.getAsJsonArray(String.valueOf(pid)).contains(record) ? record : null;
    }

    private JsonObject record(String labNo) {
        for (Map.Entry<String, JsonElement> patient : records.entrySet()) {
            for (JsonElement record : patient.getValue().getAsJsonArray()) {
                if (record.getAsJsonObject().get("labNo").getAsString().equals(labNo)) {
                    return record.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private Path file(String path) throws IOException {
        // A path with .. segments that leaves the data folder after normalizing is refused, and
        // the handler turns that into a 500.
        Path file = data.resolve(path.substring(1)).normalize();
        if (!file.startsWith(data)) {
            throw new IOException("outside the data folder: " + path);
        }
        return file;
    }

    private static Date transactionDate(JsonObject record) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy hh:mmaa", Locale.US).parse(record.get("transactionDate").getAsString());
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Date day(String value) {
        try {
            return value == null || value.isEmpty() ? null : new SimpleDateFormat("MM-dd-yyyy", Locale.US).parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("date not MM-dd-yyyy: " + value);
        }
    }

    private static int page(String value) {
        // A value below 1 becomes page 1, and a non-numeric value throws, which the handler
        // answers with a 500.
        return value == null || value.isEmpty() ? 1 : Math.max(1, Integer.parseInt(value));
    }

    /**
     * Called with no messages, it gives an empty errors list, the form every successful reply
     * starts from.
     */
    private static Map<String, Object> errors(String... messages) {
        Map<String, Object> reply = new HashMap<>();
        List<Map<String, String>> errors = new ArrayList<>();
        for (String message : messages) {
            errors.add(Map.of("message", message));
        }
        reply.put("errors", errors);
        reply.put("data", new ArrayList<>());
        return reply;
    }

    private static Map<String, Object> messages(String message) {
        Map<String, Object> reply = errors();
        reply.put("data", List.of(Map.of("message", message)));
        return reply;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            params.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
