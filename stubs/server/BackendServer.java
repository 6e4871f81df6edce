/*
 * Stand-in for the model agency app's PHP backend, which can't be had. It follows the protocol the
 * app's screens speak (see the callers in src/main/java): POSTed form or multipart fields whose
 * values are Base64 text, answered with one XML <row> of Base64 <partN> elements (start.php answers
 * the Base64 of a JSON object). All data lives in named tables of String[] rows, seeded from a plain
 * data file (stubs/server/data.txt) and changed by the requests. Only the JDK is used.
 *
 * Run from the repository root: java stubs/server/BackendServer.java [port] [dataFile]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Map<String, List<String[]>> tables = new LinkedHashMap<>();
    private final HttpServer http;
    private final Path uploads;

    /** An uploaded file part of a multipart body. */
    private record Upload(String field, String name, byte[] data) {}

    /** Thrown by a handler to answer FAIL with its message. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) { super(message); }
    }

    private BackendServer(int port, Path dataFile) throws IOException {
        load(dataFile);
        uploads = Files.createTempDirectory("agency-uploads");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free port), seeded from dataFile. */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BackendServer server = new BackendServer(port, dataFile);
        server.http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        try (var files = Files.walk(uploads)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /** A copy of the table's current rows (empty for an unknown table). */
    public synchronized List<String[]> rows(String table) {
        List<String[]> copy = new ArrayList<>();
        for (String[] r : tables.getOrDefault(table, List.of())) copy.add(r.clone());
        return copy;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.txt");
        BackendServer server = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Agency backend stand-in listening on " + server.url() + " (data " + data + ")");
    }

    // ---- data ----

    private void load(Path file) throws IOException {
        List<String[]> current = null;
        for (String line : Files.readAllLines(file, UTF_8)) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            if (t.startsWith("[") && t.endsWith("]") && !t.contains("|")) {
                current = table(t.substring(1, t.length() - 1).trim());
            } else if (current != null) {
                String[] fields = t.split("\\|", -1);
                for (int i = 0; i < fields.length; i++) fields[i] = fields[i].trim();
                current.add(fields);
            }
        }
    }

    private List<String[]> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private String setting(String key) {
        for (String[] r : table("settings")) if (r[0].equals(key)) return r.length > 1 ? r[1] : "";
        return "";
    }

    private String[] find(String table, String id) {
        for (String[] r : table(table)) if (r[0].equals(id)) return r;
        return null;
    }

    private String nextId(String table) {
        int max = 0;
        for (String[] r : table(table)) {
            try { max = Math.max(max, Integer.parseInt(r[0])); } catch (NumberFormatException ignored) { }
        }
        return String.valueOf(max + 1);
    }

    /** A day stored either as yyyy-MM-dd or as an offset in days from today ("-1", "0", "+3"). */
    private static LocalDate day(String s) {
        return s.length() == 10 ? LocalDate.parse(s) : LocalDate.now().plusDays(Integer.parseInt(s.replace("+", "")));
    }

    private static String now() { return LocalDateTime.now().withNano(0).toString().replace('T', ' '); }

    /** Relative names in the data (images/x.png, videos/x.mp4) become full URLs on this server. */
    private String link(String name) {
        if (name.isEmpty() || name.contains("://")) return name;
        return url() + "/" + (name.startsWith("/") ? name.substring(1) : name);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<>();
        List<Upload> files = new ArrayList<>();
        int status = 200;
        String type = "text/xml; charset=UTF-8";
        byte[] body;
        try {
            if (path.startsWith("/images/")) {
                body = png(path.substring("/images/".length()));
                type = "image/png";
            } else {
                readFields(ex, p, files);
                String answer = answer(path.substring(1), p, files);
                if (path.equals("/start.php")) type = "text/plain; charset=UTF-8";
                body = answer == null ? null : answer.getBytes(UTF_8);
            }
            if (body == null) {
                status = 404;
                type = "text/plain; charset=UTF-8";
                body = "Not found".getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=UTF-8";
            body = String.valueOf(e).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        System.out.println(LocalTime.now().withNano(0) + " " + ex.getRequestMethod() + " " + path + " -> " + status
                + (p.isEmpty() ? "" : " fields " + p.keySet()) + (files.isEmpty() ? "" : " files " + files.size()));
    }

    private static void readFields(HttpExchange ex, Map<String, String> p, List<Upload> files) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) urlEncoded(query, p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (contentType.toLowerCase().startsWith("multipart/form-data") && m.find()) multipart(body, m.group(1), p, files);
        else urlEncoded(new String(body, UTF_8), p);
    }

    private static void urlEncoded(String text, Map<String, String> p) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            p.put(key, unBase64(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8)));
        }
    }

    /** A small multipart/form-data parser: text parts become fields, parts with a filename uploads. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, List<Upload> files) {
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            if (name != null && fileName != null) files.add(new Upload(name, fileName, content));
            else if (name != null) p.put(name, unBase64(new String(content, UTF_8)));
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String unBase64(String value) {
        try {
            return new String(Base64.getMimeDecoder().decode(value.trim().replace(' ', '+')), UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String base64(String text) { return Base64.getEncoder().encodeToString(text.getBytes(UTF_8)); }

    /** The XML answer: one row whose partN (N from 1) is the Base64 of parts[N-1]. */
    private static String xml(String... parts) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><row>");
        for (int i = 0; i < parts.length; i++) {
            sb.append("<part").append(i + 1).append('>').append(base64(parts[i])).append("</part").append(i + 1).append('>');
        }
        return sb.append("</row></rows>").toString();
    }

    private static String json(String... parts) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < parts.length; i++) {
            sb.append(i == 0 ? "" : ",").append("\"part").append(i + 1).append("\":\"");
            for (char c : parts[i].toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
        return base64(sb.append('}').toString());
    }

    private static String record(String... fields) { return String.join("[#]", fields); }

    private static String need(Map<String, String> p, String key, String what) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail("Please fill in the " + what + ".");
        return v.trim();
    }

    private static int number(String value, String what) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail("The " + what + " is not valid.");
        }
    }

    private static LocalDate date(Map<String, String> p) {
        int month = number(need(p, "param2", "month"), "month"), year = number(need(p, "param3", "year"), "year");
        int dayOfMonth = number(need(p, "param4", "day"), "day");
        try {
            return LocalDate.of(year, month, dayOfMonth);
        } catch (DateTimeException e) {
            throw new Fail("The date is not valid.");
        }
    }

    private static byte[] png(String file) throws IOException {
        if (!file.matches("[A-Za-z0-9_-]+\\.png")) return null;
        float hue = Math.floorMod(file.hashCode(), 360) / 360f;
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        var g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.8f));
        g.fillRect(0, 0, 240, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void save(Upload f, String table, String ownerId) {
        Path target = uploads.resolve(table + "-" + ownerId + "-" + f.field() + "-" + f.name().replaceAll("[^A-Za-z0-9._-]", "_"));
        try {
            Files.write(target, f.data());
        } catch (IOException e) {
            throw new Fail("The file could not be stored.");
        }
        table(table).add(new String[]{ownerId, f.field(), f.name(), String.valueOf(f.data().length), target.toString()});
    }

    // ---- the paths ----

    private String answer(String path, Map<String, String> p, List<Upload> files) {
        try {
            switch (path) {
                case "start.php": return start(p);
                case "account_panel/login.php": return login(p);
                case "init_src.php": return initSrc(p);
                case "init_scr.php": return xml(tiles(need(p, "param1", "user"), p.getOrDefault("param11", "")));
                case "promotions/check_scanned_qrcode.php": return qrCode(p);
                case "get_city_list.php": return xml(list("cities", r -> record(r[0], r[1], link(r[2]), link(r[3]))));
                case "get_about.php": return about(p);
                case "get_address_details.php": return address();
                case "get_models.php": return models(p);
                case "get_model_details.php": return modelDetails(p);
                case "get_country.php": return xml(list("countries", r -> record(r[0], r[1], r[2], link(r[3]))));
                case "send_bocome_models.php": return becomeModel(p, files);
                case "get_agenda_list.php": return agendaList(p);
                case "get_agenda_selected_date_list.php": return xml(notes(need(p, "param1", "user"), date(p), false));
                case "insert_agenda_note.php": return insertNote(p);
                case "edit_agenda_note.php": return editNote(p);
                case "send_agenda_remove.php": return removeNote(p);
                case "get_chat_messages.php": return chatMessages(p);
                case "send_chat_message.php": return sendChat(p);
                case "checkin/get_checkin_branch_data_list.php": return nearestBranch(p);
                case "checkin/send_checkin_request.php": return checkIn(p);
                case "feedback/get_feedback.php": return feedbackForm(p);
                case "feedback/send_feedback.php": return sendFeedback(p, files);
                case "friendship_services/get_find_friends_list.php": return people(p);
                case "friendship_services/send_friend_request.php": return friendRequest(p);
                case "get_notifications.php": return notifications(p);
                default: return null;
            }
        } catch (Fail f) {
            return path.equals("start.php") ? json("FAIL", f.getMessage(), "", "", "") : xml("FAIL", f.getMessage());
        }
    }

    private String list(String table, Function<String[], String> toRecord) {
        return table(table).stream().map(toRecord).collect(Collectors.joining("[##]"));
    }

    private String start(Map<String, String> p) {
        String version = need(p, "param1", "version");
        boolean old = compareVersions(version, setting("min_version")) < 0;
        String message = String.join("[-]", setting("version_title"), setting("version_text"),
                setting("version_url"), setting("version_action"));
        String popup = setting("popup_title").isEmpty() ? "" : record(setting("popup_title"), setting("popup_text"));
        return json(old ? "VERSION" : "GO", message, popup, setting("signup"), list("regions", r -> record(r[0], r[1], url())));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // users: id|name|surname|email|password|mobile|image|city
    private String login(Map<String, String> p) {
        String email = need(p, "param1", "e-mail"), password = need(p, "param2", "password");
        for (String[] u : table("users")) {
            if (u[3].equalsIgnoreCase(email) && u[4].equals(password)) {
                return xml("OK", record(u[0], u[1], u[2], u[3], u[5], link(u[6]), u[7]), "");
            }
        }
        return xml("FAIL", "The e-mail or the password is wrong.", "");
    }

    private String initSrc(Map<String, String> p) {
        String[] parts = new String[25];
        Arrays.fill(parts, "");
        parts[0] = tiles(need(p, "param1", "user"), "");
        parts[3] = list("banners", r -> record(r[0], r[1], r[2], link(r[3]), r[4]));
        parts[19] = record(setting("social_facebook"), setting("social_twitter"), setting("social_instagram"));
        parts[22] = setting("contact_email");
        parts[24] = setting("share_text");
        return xml(parts);
    }

    // tiles: id|title|image|prep|type|url|sort; notifications: id|user|type|title|day|time|detail|banner|video
    private String tiles(String user, String cityId) {
        String[] city = find("cities", cityId);
        long badge = table("notifications").stream().filter(n -> n[1].equals(user)).count();
        return table("tiles").stream().sorted(Comparator.comparingInt(t -> Integer.parseInt(t[6])))
                .map(t -> record(t[0], t[3].equals("SEQUEFORSELECTCITY") && city != null ? city[1] : t[1], link(t[2]), t[3],
                        t[3].equals("SEQUEFORBECOMEAMODELS") ? String.valueOf(badge) : "0", t[4], t[5], t[6]))
                .collect(Collectors.joining("[##]"));
    }

    // qrcodes: code|kind (MESSAGE or VIDEO)|message or video
    private String qrCode(Map<String, String> p) {
        String[] code = find("qrcodes", need(p, "param2", "code"));
        if (code == null) return xml("FAIL", "This QR code is not valid.");
        return code[1].equals("VIDEO") ? xml("VIDEO", link(code[2])) : xml("OK", code[2]);
    }

    // about: id|type|image|text
    private String about(Map<String, String> p) {
        String type = need(p, "param4", "type");
        return xml(table("about").stream().filter(r -> r[1].equals(type))
                .map(r -> record(r[0], link(r[2]), r[3])).collect(Collectors.joining("[##]")));
    }

    private String address() {
        return xml(setting("contact_email"), setting("contact_phone"), setting("contact_address"), setting("contact_dial"),
                record(setting("contact_lat"), setting("contact_lon")), record(setting("contact_name"), setting("contact_snippet")));
    }

    // models: id|type|name|profession|image|length|bust|waist|hips|shoe|hair|eye
    private String models(Map<String, String> p) {
        String type = need(p, "param4", "type");
        return xml(table("models").stream().filter(m -> m[1].equals(type))
                .map(m -> record(m[0], m[2], m[3], link(m[4]))).collect(Collectors.joining("[##]")));
    }

    // photos: id|model|image|status|date
    private String modelDetails(Map<String, String> p) {
        String[] m = find("models", need(p, "param2", "model"));
        if (m == null) return xml("");
        return xml(table("photos").stream().filter(ph -> ph[1].equals(m[0]))
                .map(ph -> record(m[5], m[2], m[6], m[7], m[8], m[9], m[10], m[11], ph[0], m[0], link(ph[2]), ph[3], ph[4]))
                .collect(Collectors.joining("[##]")));
    }

    // applications: id|name|surname|email|birthday|country|height|files|date; application_files: application|field|file|bytes|path
    private String becomeModel(Map<String, String> p, List<Upload> files) {
        String name = need(p, "param2", "name"), surname = need(p, "param3", "surname"), email = need(p, "param4", "e-mail");
        String birthday = need(p, "param5", "birthday"), country = need(p, "param9", "country"), height = need(p, "param10", "height");
        need(p, "param6", "photo count");
        List<Upload> photos = files.stream().filter(f -> f.field().matches("file\\d+")).collect(Collectors.toList());
        if (photos.size() < 3) throw new Fail("Please add at least 3 photos.");
        String id = nextId("applications");
        table("applications").add(new String[]{id, name, surname, email, birthday, country, height, String.valueOf(photos.size()), now()});
        for (Upload f : photos) save(f, "application_files", id);
        return xml("OK", "Thank you " + name + ", your application has been received. We will contact you soon.");
    }

    // notes: id|user|day|text
    private String agendaList(Map<String, String> p) {
        String user = need(p, "param1", "user");
        int month = number(need(p, "param2", "month"), "month"), year = number(need(p, "param3", "year"), "year");
        if (month < 1 || month > 12) throw new Fail("The month is not valid.");
        LocalDate first = LocalDate.of(year, month, 1);
        List<String> days = new ArrayList<>();
        for (LocalDate d = first; d.getMonthValue() == month; d = d.plusDays(1)) {
            boolean marked = !notes(user, d, false).isEmpty();
            days.add(record(String.valueOf(d.getDayOfMonth()), LocalDate.now().toString(), marked ? "1" : "0",
                    String.valueOf(d.getDayOfWeek().getValue()), d.toString()));
        }
        return xml(String.join("[##]", days), notes(user, first, true));
    }

    /** The user's notes of that day (or of its whole month), as id[#]text records in date order. */
    private String notes(String user, LocalDate date, boolean wholeMonth) {
        return table("notes").stream().filter(n -> n[1].equals(user))
                .filter(n -> wholeMonth ? day(n[2]).withDayOfMonth(1).equals(date.withDayOfMonth(1)) : day(n[2]).equals(date))
                .sorted(Comparator.comparing((String[] n) -> day(n[2])).thenComparingInt(n -> Integer.parseInt(n[0])))
                .map(n -> record(n[0], n[3])).collect(Collectors.joining("[##]"));
    }

    private String insertNote(Map<String, String> p) {
        String user = need(p, "param1", "user");
        LocalDate date = date(p);
        String text = need(p, "param5", "note");
        if (find("users", user) == null) throw new Fail("Please sign in to add a note.");
        table("notes").add(new String[]{nextId("notes"), user, date.toString(), text});
        return xml("OK", "Your note has been saved.");
    }

    private String[] ownNote(String user, String id) {
        String[] note = find("notes", id);
        if (note == null || !note[1].equals(user)) throw new Fail("This note could not be found.");
        return note;
    }

    private String editNote(Map<String, String> p) {
        String user = need(p, "param1", "user");
        LocalDate date = date(p);
        String text = need(p, "param5", "note");
        String[] note = ownNote(user, need(p, "param8", "note id"));
        note[2] = date.toString();
        note[3] = text;
        return xml("OK", "Your note has been updated.");
    }

    private String removeNote(Map<String, String> p) {
        table("notes").remove(ownNote(need(p, "param1", "user"), need(p, "param2", "note id")));
        return xml("OK", "Your note has been deleted.");
    }

    // messages: id|from|to|day|time|text
    private String chatMessages(Map<String, String> p) {
        String me = need(p, "param1", "user"), other = need(p, "param2", "person");
        String messages = table("messages").stream()
                .filter(m -> m[1].equals(me) && m[2].equals(other) || m[1].equals(other) && m[2].equals(me))
                .sorted(Comparator.comparing((String[] m) -> day(m[3]) + " " + m[4]).thenComparingInt(m -> Integer.parseInt(m[0])))
                .map(m -> record(m[1].equals(me) ? "1" : "2", day(m[3]) + " " + m[4], base64(base64(m[5])), m[0]))
                .collect(Collectors.joining("[##]"));
        String[] person = find("users", other);
        return xml(messages, person == null ? "" : person[1] + " " + person[2] + " - online");
    }

    private String sendChat(Map<String, String> p) {
        String from = need(p, "param1", "sender"), to = need(p, "param2", "receiver");
        String text = unBase64(need(p, "param3", "message"));
        if (text.trim().isEmpty()) throw new Fail("Please write a message.");
        if (find("users", from) == null || find("users", to) == null) throw new Fail("This person could not be found.");
        table("messages").add(new String[]{nextId("messages"), from, to, LocalDate.now().toString(), LocalTime.now().format(TIME), text});
        return xml("OK", "Your message has been sent.");
    }

    // branches: id|city|name|lat|lon|radius in metres
    private String nearestBranch(Map<String, String> p) {
        double lat, lon;
        try {
            lat = Double.parseDouble(need(p, "param2", "latitude"));
            lon = Double.parseDouble(need(p, "param3", "longitude"));
        } catch (NumberFormatException e) {
            throw new Fail("Your location is not valid.");
        }
        String city = p.getOrDefault("param4", "");
        boolean knownCity = find("cities", city) != null;
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] b : table("branches")) {
            if (knownCity && !b[1].equals(city)) continue;
            double d = distance(lat, lon, Double.parseDouble(b[3]), Double.parseDouble(b[4]));
            if (d <= Double.parseDouble(b[5]) && d < bestDistance) {
                best = b;
                bestDistance = d;
            }
        }
        if (best == null) return xml("", "There is no branch near you. Please check in when you are at one of our offices.");
        return xml(record(best[0], best[2]), "");
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // checkins: id|user|branch|branch name|date
    private String checkIn(Map<String, String> p) {
        String user = need(p, "param1", "user");
        String[] branch = find("branches", need(p, "param2", "branch"));
        need(p, "param3", "branch name");
        if (branch == null) throw new Fail("This branch could not be found.");
        table("checkins").add(new String[]{nextId("checkins"), user, branch[0], branch[2], now()});
        return xml("OK", "You have checked in at " + branch[2] + ".");
    }

    // feedback: id|user|ratings|message|name|email|mobile|photo|date; feedback_questions: id|text
    private String feedbackForm(Map<String, String> p) {
        String user = need(p, "param1", "user");
        boolean answered = table("feedback").stream().anyMatch(f -> f[1].equals(user));
        if (answered) return xml(setting("feedback_title"), "", "", "");
        return xml(setting("feedback_title"), list("feedback_questions", q -> q[1]).replace("[##]", "[#]"),
                "x-" + setting("feedback_stars"), "x-" + setting("feedback_labels"));
    }

    private String sendFeedback(Map<String, String> p, List<Upload> files) {
        String ratings = need(p, "param2", "ratings"), user = need(p, "param11", "user");
        Upload photo = files.stream().filter(f -> f.field().equals("file")).findFirst().orElse(null);
        boolean withPhoto = need(p, "param10", "photo flag").equals("SETIMG");
        if (withPhoto && photo == null) throw new Fail("The photo is missing.");
        String id = nextId("feedback");
        table("feedback").add(new String[]{id, user, ratings, p.getOrDefault("param3", ""), p.getOrDefault("param4", ""),
                p.getOrDefault("param5", ""), p.getOrDefault("param6", ""), withPhoto ? photo.name() : "", now()});
        if (withPhoto) save(photo, "feedback_files", id);
        return xml("OK", "Thank you for your feedback.");
    }

    private String people(Map<String, String> p) {
        String user = need(p, "param1", "user");
        return xml(table("users").stream().filter(u -> !u[0].equals(user))
                .map(u -> record(u[0], u[1] + " " + u[2], u[7], link(u[6]))).collect(Collectors.joining("[##]")));
    }

    // friend_requests: id|from|to|date
    private String friendRequest(Map<String, String> p) {
        String from = need(p, "param1", "user"), to = need(p, "param2", "person");
        String[] person = find("users", to);
        if (person == null || to.equals(from)) throw new Fail("This person could not be found.");
        String name = person[1] + " " + person[2];
        if (table("friend_requests").stream().anyMatch(r -> r[1].equals(from) && r[2].equals(to))) {
            throw new Fail("You have already sent a friend request to " + name + ".");
        }
        table("friend_requests").add(new String[]{nextId("friend_requests"), from, to, now()});
        return xml("OK", "Your friend request has been sent to " + name + ".");
    }

    private String notifications(Map<String, String> p) {
        String user = need(p, "param1", "user");
        return xml(table("notifications").stream().filter(n -> n[1].equals(user))
                .sorted(Comparator.comparing((String[] n) -> day(n[4]) + " " + n[5]).reversed())
                .map(n -> record(n[0], n[2], n[3], day(n[4]) + " " + n[5], n[6], link(n[7]), link(n[8])))
                .collect(Collectors.joining("[##]")));
    }
}
