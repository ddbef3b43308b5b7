// Stands in for the download sites' servers (TikTok parse API, Twitter API, Pinterest pin info,
// Dailymotion player metadata, Vimeo player config, and their media hosts) for the tests and the
// start command: one HTTP server on 127.0.0.1 over a folder of media files. Every answer is
// computed from the request and the files in that folder, in the shapes the downloaders read
// (TikTokDownloader, TwitterApiTask, PinterestDownloader, DailymotionApiTask, SearchActivityDataaa).
// Which files a link names:
//   TikTok .../video/<name>            -> <name>.mp4 (title <name>)
//   Twitter status <id>                -> every <id>.mp4/.jpg/.png and <id>_*.mp4/.jpg/.png, by name
//   Pinterest pin <id>                 -> <id>.mp4 (video pin) or else <id>.jpg (image pin)
//   Dailymotion / Vimeo video <id>     -> <id>.mp4 (poster/thumb <id>.jpg when present)
// Files are served at /media/<file> (and /236x/<file>, /originals/<file> for pin images).
// stubs/samples/web holds such a folder: 1001.mp4 (a video), 1002.jpg (an image).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welbevex.videosaver.hdvideodownloader.constants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the real services, every answer depends only on the files in the folder and the id in the
 * path or query. Query options such as quality or format change no answer. State lives in static
 * fields set by start, so start must run before any request is handled.
 */
public class DownloadServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static File dir;
    private static String base;
    private static final Set<String> guestTokens = ConcurrentHashMap.newKeySet();
    /** Path and query of every request received, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Starts the server over mediaDir, points the constants API fields at it, returns its base URL. */
    public static String start(File mediaDir) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dir = mediaDir;
        requests.clear();
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", DownloadServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        constants.tiktok_api = base;
        constants.twitter_api = base;
        constants.pinterest_api = base;
        constants.dailymotion_api = base;
        constants.vimeo_api = base;
        return base;
    }

    public static void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void handle(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().toString());
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        String last = parts.length > 0 ? parts[parts.length - 1] : "";
        String method = ex.getRequestMethod();
        // Any Range header is ignored: the whole file always goes out with status 200, where media
        // hosts serve the asked part with 206. Query parameters such as ?q= or ?f= play no part,
        // so every quality or format link gives the same bytes.
        if (path.startsWith("/media/") || path.startsWith("/236x/") || path.startsWith("/originals/")) {
            File file = new File(dir, last);
            if (!file.isFile()) {
                send(ex, 404, error("No such file: " + last));
                return;
            }
            ex.getResponseHeaders().set("Content-Type", Files.probeContentType(file.toPath()) != null ? Files.probeContentType(file.toPath()) : "application/octet-stream");
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                ex.sendResponseHeaders(200, -1);
            } else {
                ex.sendResponseHeaders(200, file.length());
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            ex.close();
        } else if (path.equals("/api/parse")) {
            tiktok(ex);
        } else if (path.equals("/1.1/guest/activate.json") && method.equals("POST")) {
            // Any text after "Bearer " is accepted, where the real endpoint refuses a bearer token
            // it does not know.
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                send(ex, 401, error("Authorization: Bearer required"));
                return;
            }
            String token = String.valueOf(1000000000000000000L + (new Random().nextLong() & 0xffffffffffffL));
            // Tokens are never removed, not by start and not by stop, so unlike real guest tokens
            // they never expire.
            guestTokens.add(token);
            send(ex, 200, map("guest_token", token));
        } else if (path.equals("/graphql/5GOHgZe-8U2j5sVHQzEm9A/TweetResultByRestId")) {
            tweet(ex);
        } else if (path.equals("/v3/pidgets/pins/info/") || path.equals("/v3/pidgets/pins/info")) {
            pin(ex, query(ex).get("pin_ids"));
        } else if (path.startsWith("/player/metadata/video/")) {
            dailymotion(ex, last);
        } else if (path.startsWith("/video/") && path.endsWith("/config")) {
            vimeo(ex, parts[2]);
        } else {
            send(ex, 404, error("Not found: " + path));
        }
    }

    /** GET /api/parse?url=<link>: the link is appended raw, so everything after "url=" is the link. */
    private static void tiktok(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        String link = raw == null || !raw.startsWith("url=") ? "" : URLDecoder.decode(raw.substring(4), "UTF-8");
        link = link.split("\\?")[0].replaceAll("/+$", "");
        String name = link.substring(link.lastIndexOf('/') + 1);
        if (name.isEmpty() || !new File(dir, name + ".mp4").isFile()) {
            send(ex, 404, error("Unable to extract video data: " + link));
            return;
        }
        String url = media(name + ".mp4");
        List<Object> formats = new ArrayList<>();
        formats.add(map("format_note", "Download video, watermarked (API)", "url", url + "?f=download"));
        formats.add(map("format_note", "Direct video (API)", "url", url + "?f=direct"));
        formats.add(map("format_note", "Playback video (API)", "url", url + "?f=play"));
        send(ex, 200, map("title", name, "formats", formats));
    }

    /** TweetResultByRestId for the tweetId in variables; needs a guest token this server issued. */
    private static void tweet(HttpExchange ex) throws IOException {
        if (!guestTokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("X-Guest-Token")))) {
            send(ex, 403, map("errors", Arrays.asList(map("code", 239, "message", "Bad guest token."))));
            return;
        }
        String variables = query(ex).get("variables");
        String id = variables == null ? "" : JsonParser.parseString(variables).getAsJsonObject().get("tweetId").getAsString();
        List<Object> media = new ArrayList<>();
        String[] names = dir.list();
        Arrays.sort(names);
        for (String name : names) {
            String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            if (!id.isEmpty() && (stem.equals(id) || stem.startsWith(id + "_"))) {
                if (name.endsWith(".mp4")) {
                    // The application/x-mpegURL variant names a .m3u8 file, which /media/ answers
                    // with 404 unless the folder holds one, so only the mp4 variant can be
                    // fetched.
                    media.add(map("type", "video", "video_info", map("variants", Arrays.asList(
                            map("content_type", "video/mp4", "url", media(name)),
                            map("content_type", "application/x-mpegURL", "url", media(stem + ".m3u8"))))));
                } else if (name.endsWith(".jpg") || name.endsWith(".png")) {
                    media.add(map("type", "photo", "media_url_https", media(name)));
                }
            }
        }
        if (media.isEmpty()) {
            // What the API answers for a tweet it cannot show: an empty tweetResult.
            send(ex, 200, map("data", map("tweetResult", new HashMap<>())));
            return;
        }
        Map<String, Object> legacy = map("full_text", "Tweet " + id + " with " + media.size() + " media",
                "entities", map("media", media));
        send(ex, 200, map("data", map("tweetResult", map("result", map("legacy", legacy)))));
    }

    /** Pin info: a video pin for <id>.mp4, else an image pin for <id>.jpg, else 404. */
    private static void pin(HttpExchange ex, String id) throws IOException {
        boolean video = id != null && new File(dir, id + ".mp4").isFile();
        if (id == null || !video && !new File(dir, id + ".jpg").isFile()) {
            send(ex, 404, map("status", "failure", "message", "Pin not found", "data", new ArrayList<>()));
            return;
        }
        Map<String, Object> pin = map("images", map("237x", map("url", base + "/236x/" + id + ".jpg")));
        pin.put("videos", video ? map("video_list", map("V_720P", map("url", media(id + ".mp4")))) : null);
        send(ex, 200, map("data", Arrays.asList(pin)));
    }

    /** Dailymotion player metadata: every quality's second entry is the mp4 of <id>. */
    private static void dailymotion(HttpExchange ex, String id) throws IOException {
        if (!new File(dir, id + ".mp4").isFile()) {
            send(ex, 404, map("error", map("code", 404, "title", "Video not found")));
            return;
        }
        Map<String, Object> qualities = new LinkedHashMap<>();
        qualities.put("auto", Arrays.asList(map("type", "application/x-mpegURL", "url", media(id + ".m3u8"))));
        // Each quality points to the same mp4 and m3u8 of the id, and the q parameter only makes
        // the URLs differ, where the real player metadata gives a distinct rendition per quality.
        for (String q : new String[]{"144", "240", "380", "480", "720", "1080"}) {
            qualities.put(q, Arrays.asList(map("type", "application/x-mpegURL", "url", media(id + ".m3u8") + "?q=" + q),
                    map("type", "video/mp4", "url", media(id + ".mp4") + "?q=" + q)));
        }
        send(ex, 200, map("title", id, "poster_url", poster(id), "qualities", qualities));
    }

    /** Vimeo player config: two progressive files, both the mp4 of <id>. */
    private static void vimeo(HttpExchange ex, String id) throws IOException {
        if (!new File(dir, id + ".mp4").isFile()) {
            send(ex, 404, map("message", "Sorry, this video does not exist."));
            return;
        }
        // Both qualities are the one mp4 of the id, told apart only by a query parameter that
        // /media/ ignores.
        List<Object> progressive = Arrays.asList(
                map("quality", "720p", "url", media(id + ".mp4") + "?q=720p"),
                map("quality", "360p", "url", media(id + ".mp4") + "?q=360p"));
        send(ex, 200, map("video", map("title", id, "thumbs", map("640", poster(id))),
                "request", map("files", map("progressive", progressive))));
    }

    private static String poster(String id) {
        return new File(dir, id + ".jpg").isFile() ? media(id + ".jpg") : "";
    }

    private static String media(String name) {
        try {
            return base + "/media/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static Map<String, Object> error(String message) {
        return map("error", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
