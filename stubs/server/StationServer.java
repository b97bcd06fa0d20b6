// Stand-in for the station's servers (config, stations, feeds, playout, live ICY stream, push registration, crash report, analytics queue), run on 127.0.0.1.
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the files under a root directory at their relative paths, plus the dynamic endpoints:
 * /feeds/&lt;id&gt;/playout.xml, /feeds/&lt;id&gt;/schedule.xml (the file re-dated to this week),
 * /stream/&lt;id&gt; (ICY), /stream/&lt;id&gt;.pls and .m3u, POST /push/register, POST /crash,
 * the SQS queue under /sqs/ and GET /_received/&lt;kind&gt;. Prints one line per request.
 */
public class StationServer {

    /** Metadata interval of the ICY stream, in audio bytes. */
    static final int METAINT = 8000;
    /** Stream pace: 128 kbit/s, the bitrate of the silent MP3 frames below. */
    static final int BYTES_PER_SECOND = 16000;
    /** Sent at once when a stream starts, so that a player fills its buffer quickly. */
    static final int BURST = BYTES_PER_SECOND;

    private static final Pattern STREAM = Pattern.compile("/stream/([^/.]+)(\\.pls|\\.m3u)?");
    private static final Pattern FEED = Pattern.compile("/feeds/([^/]+)/(playout|schedule)\\.xml");

    private final HttpServer http;
    private final ExecutorService executor;
    private final File root;
    private final int port;
    private final long songMillis;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final SqsQueue sqs;
    private volatile boolean running = true;

    private StationServer(int port, File root, long songMillis) throws IOException {
        this.root = root;
        this.songMillis = songMillis;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        this.port = http.getAddress().getPort();
        sqs = new SqsQueue(this, "http://127.0.0.1:" + this.port + "/sqs/");
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "station-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1:port (0 picks a free port; see port()). The files come from
     * the system property station.files (default stubs/server/files), the song length from
     * station.songSeconds (default 20).
     */
    public static StationServer start(int port) throws IOException {
        File root = new File(System.getProperty("station.files", "stubs/server/files"));
        long songMillis = Long.parseLong(System.getProperty("station.songSeconds", "20")) * 1000L;
        StationServer server = new StationServer(port, root, songMillis);
        server.http.start();
        System.out.println("StationServer on http://127.0.0.1:" + server.port + "/ serving " + root.getAbsolutePath());
        return server;
    }

    /** Starts on the port of the system property station.port (default 8765). */
    public static StationServer start() throws IOException {
        return start(Integer.getInteger("station.port", 8765));
    }

    public static void main(String[] args) throws IOException {
        start();
        // The HTTP dispatcher thread keeps the JVM running.
    }

    public int port() {
        return port;
    }

    public void stop() {
        running = false;
        http.stop(0);
        executor.shutdownNow();
    }

    /** Bodies received so far of a kind: "push", "crash" or "sqs", oldest first. */
    public List<String> received(String kind) {
        List<String> list = received.get(kind);
        if (list == null) return new ArrayList<>();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    void record(String kind, String body) {
        received.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
            Matcher m;
            if ("POST".equals(method) && (path.startsWith("/sqs") || (target != null && target.startsWith("AmazonSQS.")))) {
                sqs.handle(ex, target, readBody(ex));
            } else if (path.equals("/push/register")) {
                if (!requirePost(ex)) return;
                String body = readBody(ex);
                String query = ex.getRequestURI().getRawQuery();
                record("push", path + (query != null ? "?" + query : "") + "\n" + body);
                text(ex, 200, "text/plain", "OK");
            } else if (path.equals("/crash")) {
                if (!requirePost(ex)) return;
                record("crash", readBody(ex));
                text(ex, 200, "text/plain", "OK");
            } else if (path.startsWith("/_received/")) {
                StringBuilder sb = new StringBuilder();
                for (String body : received(path.substring("/_received/".length()))) {
                    sb.append(Json.quote(body)).append('\n');
                }
                text(ex, 200, "application/x-ndjson", sb.toString());
            } else if ((m = STREAM.matcher(path)).matches()) {
                stream(ex, m.group(1), m.group(2));
            } else if ((m = FEED.matcher(path)).matches() && Rotation.stationName(m.group(1)) != null) {
                if (m.group(2).equals("playout")) {
                    String xml = Rotation.playoutXml(m.group(1), System.currentTimeMillis(), songMillis);
                    ex.getResponseHeaders().set("Cache-Control", "no-cache");
                    ex.getResponseHeaders().set("Last-Modified", httpDate(Rotation.songStart(System.currentTimeMillis(), songMillis)));
                    text(ex, 200, "text/xml; charset=utf-8", xml);
                } else {
                    File file = file(path);
                    if (file == null) {
                        text(ex, 404, "text/plain", "Not found");
                        return;
                    }
                    String xml = Rotation.redateSchedule(m.group(1), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    ex.getResponseHeaders().set("Last-Modified", httpDate(System.currentTimeMillis()));
                    text(ex, 200, "text/xml; charset=utf-8", xml);
                }
            } else {
                staticFile(ex, path);
            }
        } catch (IOException e) {
            // The client went away.
        } finally {
            ex.close();
        }
    }

    private boolean requirePost(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) return true;
        text(ex, 405, "text/plain", "POST only");
        return false;
    }

    void text(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        log(ex, status);
        if (!head) ex.getResponseBody().write(bytes);
    }

    private static void log(HttpExchange ex, int status) {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status);
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    /** The file under root for a request path, or null when there is none. */
    private File file(String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) return null;
        return file;
    }

    // --- static files ----------------------------------------------------------------------------

    private void staticFile(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            text(ex, 405, "text/plain", "GET only");
            return;
        }
        File file = file(path);
        if (file == null) {
            text(ex, 404, "text/plain", "Not found");
            return;
        }
        long length = file.length();
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", contentType(file.getName()));
        h.set("Last-Modified", httpDate(file.lastModified()));
        h.set("Accept-Ranges", "bytes");
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from >= length || from > to) {
                h.set("Content-Range", "bytes */" + length);
                text(ex, 416, "text/plain", "Range not satisfiable");
                return;
            }
            status = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        long count = to - from + 1;
        boolean head = method.equals("HEAD");
        ex.sendResponseHeaders(status, head || count == 0 ? -1 : count);
        log(ex, status);
        if (head) return;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            OutputStream out = ex.getResponseBody();
            byte[] buf = new byte[16384];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "xml": return "text/xml; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "html": case "htm": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "ogg": return "audio/ogg";
            case "mp4": return "video/mp4";
            case "pls": return "audio/x-scpls";
            case "m3u": return "audio/x-mpegurl";
            default: return "application/octet-stream";
        }
    }

    // --- live stream -----------------------------------------------------------------------------

    /** One silent MPEG-1 Layer III frame: 128 kbit/s, 48 kHz, mono, 384 bytes (header, then zeros). */
    private static final byte[] SILENT_FRAME = new byte[384];
    static {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x94;
        SILENT_FRAME[3] = (byte) 0xC4;
    }

    private void stream(HttpExchange ex, String id, String playlist) throws IOException {
        String name = Rotation.stationName(id);
        if (name == null) {
            text(ex, 404, "text/plain", "No such stream");
            return;
        }
        String url = "http://127.0.0.1:" + port + "/stream/" + id;
        if (".pls".equals(playlist)) {
            text(ex, 200, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + url + "\nTitle1=" + name
                    + "\nLength1=-1\nVersion=2\n");
            return;
        }
        if (".m3u".equals(playlist)) {
            text(ex, 200, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1," + name + "\n" + url + "\n");
            return;
        }
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "audio/mpeg");
        h.set("Cache-Control", "no-cache");
        h.set("icy-name", name);
        h.set("icy-br", "128");
        if (icy) h.set("icy-metaint", String.valueOf(METAINT));
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // No length: the body runs until the client disconnects (chunked for HTTP/1.1 clients).
        ex.sendResponseHeaders(200, head ? -1 : 0);
        log(ex, 200);
        if (head) return;

        OutputStream out = ex.getResponseBody();
        long start = System.nanoTime();
        long sent = 0;
        int framePos = 0;
        int untilMeta = METAINT;
        String lastTitle = null;
        byte[] chunk = new byte[4000];
        while (running) {
            long allowed = BURST + (System.nanoTime() - start) * BYTES_PER_SECOND / 1_000_000_000L;
            if (sent >= allowed) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            int n = (int) Math.min(allowed - sent, chunk.length);
            if (icy) n = Math.min(n, untilMeta);
            for (int i = 0; i < n; i++) {
                chunk[i] = SILENT_FRAME[framePos];
                framePos = (framePos + 1) % SILENT_FRAME.length;
            }
            out.write(chunk, 0, n);
            sent += n;
            untilMeta -= n;
            if (icy && untilMeta == 0) {
                Rotation.Song song = Rotation.songAt(id, System.currentTimeMillis(), songMillis);
                String title = song.artist + " - " + song.name;
                out.write(metadataBlock(title.equals(lastTitle) ? null : title));
                lastTitle = title;
                untilMeta = METAINT;
            }
            out.flush();
        }
    }

    /** The ICY metadata block: a length byte (in 16-byte units), then StreamTitle padded with zeros. */
    static byte[] metadataBlock(String title) {
        if (title == null) return new byte[1];
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min(255, (text.length + 15) / 16);
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, blocks * 16));
        return block;
    }
}
