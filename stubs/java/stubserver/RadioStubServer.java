// Stand-in for the app's radio API server (which can't be had): serves api/*, images and test streams on 127.0.0.1 from stubserver/stations.tsv.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves the same sample data on every port given to {@link #start(int...)}: the fourteen api/* endpoints (POST, JSON
 * body), placeholder PNGs under /img/, MP3 streams with ICY metadata under /stream/, .pls playlists under /pls/ and
 * HLS playlists and segments under /hls/. Links in the replies use the first port.
 */
public class RadioStubServer {
    private static final String HOST = "127.0.0.1";
    private static final int[] DEFAULT_PORTS = {18081, 18082};
    private static final int PAGE_SIZE = 5;
    private static final int STATES_PAGE_SIZE = 20;
    // The home country row takes its drawables from Constants.getCountryFlagDrawables(), which has 10 entries.
    private static final int HOME_COUNTRIES = 10;
    private static final int LIST_LIMIT = 10;
    private static final int METAINT = 8192;
    // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, joint stereo: 417 bytes, 1152 samples.
    private static final byte[] MP3_FRAME = mp3Frame();
    private static final double FRAMES_PER_SECOND = 44100.0 / 1152;
    private static final int BURST_FRAMES = 120;
    private static final int TITLE_SECONDS = 5;
    private static final int HLS_SEGMENTS = 30;
    private static final int HLS_SEGMENT_SECONDS = 2;
    private static final int HLS_SEGMENT_FRAMES = 77;

    private final List<String[]> countries = new ArrayList<>();   // cc, name, level_of_state
    private final List<String[]> states = new ArrayList<>();      // id, cc, name
    private final List<String[]> languages = new ArrayList<>();   // id, code, name, country_code
    private final List<String> festiveGenres = new ArrayList<>();
    private final List<Station> stations = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RadioStubServer");
        t.setDaemon(true);
        return t;
    });
    private int linkPort;

    private static class Station {
        String id, name, genre, cc, state, region, language, kind;
        boolean featured;
        String[] titles;
    }

    public static RadioStubServer start(int... ports) {
        if (ports.length == 0) ports = DEFAULT_PORTS;
        RadioStubServer server = new RadioStubServer();
        try {
            server.load();
            for (int port : ports) {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
                http.createContext("/", server::handle);
                http.setExecutor(server.executor);
                http.start();
                if (server.servers.isEmpty()) server.linkPort = http.getAddress().getPort();
                server.servers.add(http);
            }
        } catch (IOException e) {
            server.stop();
            throw new UncheckedIOException(e);
        }
        return server;
    }

    public void stop() {
        for (HttpServer http : servers) http.stop(0);
        servers.clear();
        executor.shutdownNow();
    }

    /** Ports as arguments (18081 18082 by default); the HTTP servers' threads keep the JVM running. */
    public static void main(String[] args) {
        int[] ports = args.length == 0 ? DEFAULT_PORTS : Arrays.stream(args).mapToInt(Integer::parseInt).toArray();
        start(ports);
        System.out.println("RadioStubServer on " + HOST + " ports " + Arrays.toString(ports));
    }

    private void load() throws IOException {
        InputStream data = RadioStubServer.class.getResourceAsStream("stations.tsv");
        if (data == null) throw new IOException("stubserver/stations.tsv is not on the class path");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\t", -1);
                String[] rest = Arrays.copyOfRange(f, 1, f.length);
                switch (f[0]) {
                    case "country": countries.add(rest); break;
                    case "state": states.add(rest); break;
                    case "language": languages.add(rest); break;
                    case "festive": festiveGenres.add(f[1].toLowerCase(Locale.ROOT)); break;
                    case "station":
                        Station s = new Station();
                        s.id = f[1]; s.name = f[2]; s.genre = f[3]; s.cc = f[4]; s.state = f[5]; s.region = f[6];
                        s.language = f[7]; s.kind = f[8]; s.featured = "1".equals(f[9]); s.titles = f[10].split("\\|");
                        stations.add(s);
                        break;
                    default: throw new IOException("bad line in stations.tsv: " + line);
                }
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/stream/")) {
                stream(ex, station(path.substring(8)));
            } else if (path.startsWith("/pls/") && path.endsWith(".pls")) {
                pls(ex, station(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/hls/")) {
                hls(ex, path.substring(5));
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private void api(HttpExchange ex, String name) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        int code = 200;
        String reply;
        try {
            JSONObject answer = reply(name, text.isEmpty() ? new JSONObject() : new JSONObject(text));
            if (answer == null) {
                code = 404;
                answer = envelope(false, "Unknown endpoint api/" + name);
            }
            reply = answer.toString();
        } catch (JSONException e) {
            code = 400;
            reply = "{\"success\":0,\"message\":\"Bad request\"}";
        }
        send(ex, code, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- API replies ----

    private JSONObject reply(String name, JSONObject body) throws JSONException {
        String cc = body.optString("cc");
        switch (name) {
            case "home_list": return homeList(cc);
            case "countries": return countryList();
            case "country_stations":
                return paged(filter(s -> s.cc.equalsIgnoreCase(body.optString("c_code"))), page(body), false);
            case "states": return statesList(cc, page(body));
            case "states_station":
                return paged(filter(s -> s.cc.equalsIgnoreCase(cc) && s.state.equalsIgnoreCase(body.optString("state"))),
                        page(body), true);
            case "languages_list": return languageList(cc);
            case "language_stations":
                return paged(filter(s -> s.language.equalsIgnoreCase(body.optString("lc"))), page(body), false);
            case "recommended": return recommended(cc, body.optString("lc"));
            case "festive_stations":
                return list(countryFirst(filter(s -> genres(s).stream().anyMatch(festiveGenres::contains)), cc));
            case "genre_stations": {
                String genre = body.optString("search").trim().toLowerCase(Locale.ROOT);
                return list(countryFirst(filter(s -> !genre.isEmpty()
                        && s.genre.toLowerCase(Locale.ROOT).contains(genre)), cc));
            }
            case "search": return list(countryFirst(search(body.optString("search")), cc));
            case "station_info": return stationInfo(body.optString("station_id"));
            case "genres_list": return genreList(cc);
            case "trending_searches": return trending(cc);
            default: return null;
        }
    }

    private static JSONObject envelope(boolean success, String message) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("success", success ? 1 : 0);
        o.put("message", message);
        return o;
    }

    /** success 1 with a data array, or success 0 with data "" when there is nothing. */
    private JSONObject list(List<Station> found) throws JSONException {
        JSONObject o = envelope(!found.isEmpty(), found.isEmpty() ? "No stations found" : "ok");
        o.put("data", found.isEmpty() ? "" : stationArray(found, false));
        return o;
    }

    /** Like list(), plus curentpage (echoed) and totalpages; a page past the end gives success 1 and data []. */
    private JSONObject paged(List<Station> found, int page, boolean stateFields) throws JSONException {
        int from = Math.min(found.size(), (page - 1) * PAGE_SIZE);
        JSONObject o = envelope(!found.isEmpty(), found.isEmpty() ? "No stations found" : "ok");
        o.put("curentpage", page);
        o.put("totalpages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        o.put("data", found.isEmpty() ? ""
                : stationArray(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)), stateFields));
        return o;
    }

    private static int page(JSONObject body) {
        try {
            return Math.max(1, Integer.parseInt(body.optString("curentpage", "1").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private JSONArray stationArray(List<Station> list, boolean stateFields) throws JSONException {
        JSONArray a = new JSONArray();
        for (Station s : list) {
            JSONObject o = stationJson(s, "st_id");
            if (stateFields) {
                o.put("paid_station", "0");
                o.put("subscribe_type", "");
            }
            a.put(o);
        }
        return a;
    }

    private JSONObject stationJson(Station s, String idKey) throws JSONException {
        JSONObject o = new JSONObject();
        o.put(idKey, s.id);
        o.put("name", s.name);
        o.put("image", base() + "/img/st" + s.id + ".png");
        o.put("genre", s.genre);
        o.put("region", s.region);
        o.put("st_link", link(s));
        o.put("country_name", countryName(s.cc));
        return o;
    }

    private String base() {
        return "http://" + HOST + ":" + linkPort;
    }

    private String link(Station s) {
        switch (s.kind) {
            case "pls": return base() + "/pls/" + s.id + ".pls";
            case "hls": return base() + "/hls/" + s.id + ".m3u8";
            case "rtmp": return "rtmp://" + HOST + ":" + linkPort + "/live/" + s.id;
            default: return base() + "/stream/" + s.id;
        }
    }

    private JSONObject homeList(String cc) throws JSONException {
        JSONObject o = envelope(true, "ok");
        JSONArray stateData = new JSONArray();
        for (String[] st : states) if (st[1].equalsIgnoreCase(cc)) stateData.put(stateJson(st));
        o.put("state_data", stateData);
        JSONArray country = new JSONArray();
        for (String[] c : countries.subList(0, Math.min(HOME_COUNTRIES, countries.size()))) {
            country.put(countryJson(c).put("level_of_state", c[2]));
        }
        o.put("country", country);
        o.put("data", stationArray(countryFirst(filter(s -> s.featured), cc), false));
        return o;
    }

    private JSONObject countryList() throws JSONException {
        JSONArray data = new JSONArray();
        for (String[] c : countries) data.put(countryJson(c));
        return envelope(true, "ok").put("data", data);
    }

    private JSONObject countryJson(String[] c) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("cc", c[0]);
        o.put("image", base() + "/img/flag_" + c[0].toLowerCase(Locale.ROOT) + ".png");
        o.put("total_radio_stations", String.valueOf(filter(s -> s.cc.equals(c[0])).size()));
        o.put("c_name", c[1]);
        return o;
    }

    private static JSONObject stateJson(String[] st) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", st[0]);
        o.put("state_name", st[2]);
        o.put("cc_code", st[1]);
        return o;
    }

    private JSONObject statesList(String cc, int page) throws JSONException {
        List<String[]> found = new ArrayList<>();
        for (String[] st : states) if (st[1].equalsIgnoreCase(cc)) found.add(st);
        JSONObject o = envelope(!found.isEmpty(), found.isEmpty() ? "No states found" : "ok");
        o.put("curentpage", page);
        o.put("totalpages", (found.size() + STATES_PAGE_SIZE - 1) / STATES_PAGE_SIZE);
        int from = Math.min(found.size(), (page - 1) * STATES_PAGE_SIZE);
        JSONArray data = new JSONArray();
        for (String[] st : found.subList(from, Math.min(found.size(), from + STATES_PAGE_SIZE))) data.put(stateJson(st));
        o.put("data", found.isEmpty() ? "" : data);
        return o;
    }

    private JSONObject languageList(String cc) throws JSONException {
        List<String[]> found = new ArrayList<>();
        for (String[] l : languages) if (!filter(s -> s.language.equals(l[1])).isEmpty()) found.add(l);
        found.sort(Comparator.comparing(l -> !l[3].equalsIgnoreCase(cc)));
        JSONArray data = new JSONArray();
        for (String[] l : found) {
            JSONObject o = new JSONObject();
            o.put("id", l[0]);
            o.put("iso_lc_code3", l[1]);
            o.put("lc_full_name", l[2]);
            o.put("country_code", l[3]);
            data.put(o);
        }
        return envelope(true, "ok").put("data", data);
    }

    /** Stations of the device country and/or language (both first), else the featured ones. */
    private JSONObject recommended(String cc, String lc) throws JSONException {
        List<Station> found = filter(s -> s.cc.equalsIgnoreCase(cc) || s.language.equalsIgnoreCase(lc));
        found.sort(Comparator.comparing(s -> -((s.cc.equalsIgnoreCase(cc) ? 2 : 0) + (s.language.equalsIgnoreCase(lc) ? 1 : 0))));
        if (found.isEmpty()) found = filter(s -> s.featured);
        return list(found.subList(0, Math.min(LIST_LIMIT, found.size())));
    }

    /** Every word of the query must occur in the name, genre, region, country or language. */
    private List<Station> search(String query) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        if (words[0].isEmpty()) return new ArrayList<>();
        return filter(s -> {
            String text = String.join(" ", s.name, s.genre, s.region, countryName(s.cc), s.cc, languageName(s.language),
                    s.language).toLowerCase(Locale.ROOT);
            return Arrays.stream(words).allMatch(text::contains);
        });
    }

    private JSONObject stationInfo(String id) throws JSONException {
        Station s = station(id);
        if (s == null) return envelope(false, "Station not found").put("data", "");
        return envelope(true, "ok").put("data", stationJson(s, "id"));
    }

    /** Genres with their station counts, in order of first appearance; genres of the device country first. */
    private Map<String, int[]> genreCounts(String cc) {
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (Station s : stations) {
            for (String g : s.genre.split(",")) {
                int[] c = counts.computeIfAbsent(g.trim(), k -> new int[]{counts.size() + 1, 0, 0});
                c[1]++;
                if (s.cc.equalsIgnoreCase(cc)) c[2]++;
            }
        }
        return counts;
    }

    private JSONObject genreList(String cc) throws JSONException {
        List<Map.Entry<String, int[]>> genres = new ArrayList<>(genreCounts(cc).entrySet());
        genres.sort(Comparator.comparing(e -> e.getValue()[2] == 0));
        JSONArray data = new JSONArray();
        for (Map.Entry<String, int[]> e : genres) {
            data.put(new JSONObject().put("id", String.valueOf(e.getValue()[0])).put("name", e.getKey()));
        }
        return envelope(true, "ok").put("data", data);
    }

    /** The most common genres, counting the device country's stations first. */
    private JSONObject trending(String cc) throws JSONException {
        List<Map.Entry<String, int[]>> genres = new ArrayList<>(genreCounts(cc).entrySet());
        genres.sort(Comparator.comparing((Map.Entry<String, int[]> e) -> -e.getValue()[2])
                .thenComparing(e -> -e.getValue()[1]));
        JSONArray data = new JSONArray();
        for (Map.Entry<String, int[]> e : genres.subList(0, Math.min(LIST_LIMIT, genres.size()))) {
            data.put(new JSONObject().put("name", e.getKey()));
        }
        return envelope(true, "ok").put("data", data);
    }

    // ---- data helpers ----

    private List<Station> filter(Predicate<Station> p) {
        List<Station> found = new ArrayList<>();
        for (Station s : stations) if (p.test(s)) found.add(s);
        return found;
    }

    private static List<Station> countryFirst(List<Station> list, String cc) {
        list.sort(Comparator.comparing(s -> !s.cc.equalsIgnoreCase(cc)));
        return list;
    }

    private static List<String> genres(Station s) {
        List<String> g = new ArrayList<>();
        for (String part : s.genre.split(",")) g.add(part.trim().toLowerCase(Locale.ROOT));
        return g;
    }

    private Station station(String id) {
        for (Station s : stations) if (s.id.equals(id)) return s;
        return null;
    }

    private String countryName(String cc) {
        for (String[] c : countries) if (c[0].equals(cc)) return c[1];
        return cc;
    }

    private String languageName(String code) {
        for (String[] l : languages) if (l[1].equals(code)) return l[2];
        return code;
    }

    // ---- streams ----

    private static byte[] mp3Frame() {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        return frame;
    }

    /** Endless MP3 paced in real time after a burst; ICY metadata every 8192 bytes if the client asks for it. */
    private void stream(HttpExchange ex, Station s) throws IOException {
        if (s == null) {
            notFound(ex);
            return;
        }
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("Connection", "close");
        if (icy) ex.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        long start = System.nanoTime();
        long frames = 0;
        int sinceMeta = 0;
        String lastTitle = null;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                long due = BURST_FRAMES + (long) ((System.nanoTime() - start) / 1e9 * FRAMES_PER_SECOND);
                if (frames >= due) {
                    Thread.sleep(20);
                    continue;
                }
                for (; frames < due; frames++) {
                    int off = 0;
                    while (off < MP3_FRAME.length) {
                        int n = icy ? Math.min(MP3_FRAME.length - off, METAINT - sinceMeta) : MP3_FRAME.length - off;
                        out.write(MP3_FRAME, off, n);
                        off += n;
                        sinceMeta += n;
                        if (icy && sinceMeta == METAINT) {
                            String title = s.titles[(int) (frames / FRAMES_PER_SECOND / TITLE_SECONDS) % s.titles.length];
                            out.write(metadata(title.equals(lastTitle) ? null : title));
                            lastTitle = title;
                            sinceMeta = 0;
                        }
                    }
                }
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client went away or the server is stopping
        }
    }

    private static byte[] metadata(String title) {
        if (title == null) return new byte[1];
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min(255, (text.length + 15) / 16);
        byte[] meta = new byte[1 + blocks * 16];
        meta[0] = (byte) blocks;
        System.arraycopy(text, 0, meta, 1, Math.min(text.length, blocks * 16));
        return meta;
    }

    private void pls(HttpExchange ex, Station s) throws IOException {
        if (s == null) {
            notFound(ex);
            return;
        }
        String pls = "[playlist]\nFile1=" + base() + "/stream/" + s.id + "\nTitle1=" + s.name
                + "\nLength1=-1\nNumberOfEntries=1\nVersion=2\n";
        send(ex, 200, "audio/x-scpls", pls.getBytes(StandardCharsets.UTF_8));
    }

    /** /hls/<id>.m3u8: VOD media playlist; /hls/<id>/<n>.mp3: ID3 PRIV timestamp tag + MP3 frames. */
    private void hls(HttpExchange ex, String rest) throws IOException {
        if (rest.endsWith(".m3u8")) {
            Station s = station(rest.substring(0, rest.length() - 5));
            if (s == null) {
                notFound(ex);
                return;
            }
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                    .append(HLS_SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < HLS_SEGMENTS; i++) {
                m3u8.append("#EXTINF:").append(HLS_SEGMENT_SECONDS).append(".000,\n").append(s.id).append('/').append(i)
                        .append(".mp3\n");
            }
            m3u8.append("#EXT-X-ENDLIST\n");
            send(ex, 200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] parts = rest.split("/");
        int segment = -1;
        if (parts.length == 2 && parts[1].matches("\\d{1,6}\\.mp3")) {
            segment = Integer.parseInt(parts[1].substring(0, parts[1].length() - 4));
        }
        if (station(parts[0]) == null || segment < 0 || segment >= HLS_SEGMENTS) {
            notFound(ex);
            return;
        }
        ByteArrayOutputStream seg = new ByteArrayOutputStream();
        seg.write(new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 63, 'P', 'R', 'I', 'V', 0, 0, 0, 53, 0, 0});
        seg.write("com.apple.streaming.transportStreamTimestamp".getBytes(StandardCharsets.US_ASCII));
        seg.write(0);
        long pts = (long) segment * HLS_SEGMENT_SECONDS * 90000;
        for (int i = 7; i >= 0; i--) seg.write((int) (pts >>> (8 * i)));
        for (int i = 0; i < HLS_SEGMENT_FRAMES; i++) seg.write(MP3_FRAME);
        send(ex, 200, "audio/mpeg", seg.toByteArray());
    }

    // ---- images ----

    /** A 64x64 PNG of one solid colour derived from the name (mid-dark, so white text stays readable). */
    private static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(40 + ((h >> 16) & 0x7f));
                raw.write(40 + ((h >> 8) & 0x7f));
                raw.write(40 + (h & 0x7f));
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        png.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8),
                (byte) data.length});
        png.write(t);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        png.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
