// Stand-in for the game server, statistics server and ad service, used by tests and the start
// command; it is not the real service. One in-memory HTTP server for every host name in
// stubs/hosts; requests are routed by path only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;

public final class StandInServer {
    private static volatile long clockOffset;
    private static HttpServer server;
    private static Game game;

    private StandInServer() {}

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port, false);
        System.err.println("stand-in server listening on port " + port);
    }

    /** Starts the server on port 80 in this JVM (daemon threads) unless something listens there. */
    public static synchronized void ensureStarted() {
        if (server != null) return;
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return; // somebody already serves port 80
        } catch (IOException nothingThere) {
            // start our own
        }
        try {
            start(80, true);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server on port 80", e);
        }
    }

    /**
     * Sets the server's "now" for the live programmes to the given seconds after its start (tests
     * use it to reach each phase without waiting); the clock runs on from there.
     */
    public static synchronized void setLiveClock(long secondsAfterStart) {
        ensureStarted();
        clockOffset = game.startEpoch + secondsAfterStart - System.currentTimeMillis() / 1000;
    }

    /**
     * While down, every request is answered 503, as an unreachable server would fail, and counted
     * per path (tests use it for the app's failure paths).
     */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    public static int refused(String path) {
        return REFUSED.getOrDefault(path, 0);
    }

    private static volatile boolean down;
    private static final Map<String, Integer> REFUSED = new java.util.concurrent.ConcurrentHashMap<>();

    static long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private static synchronized void start(int port, boolean daemon) throws IOException {
        if (server != null) return;
        if (game == null) game = new Game();
        HttpServer s = HttpServer.create(new InetSocketAddress(port), 64);
        AtomicInteger n = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 16, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
                    Thread t = new Thread(r, "standin-" + n.incrementAndGet());
                    t.setDaemon(daemon);
                    return t;
                });
        s.setExecutor(pool);
        s.createContext("/", StandInServer::handle);
        // The dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(s::start, "standin-start");
        starter.setDaemon(daemon);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }

    // ---- HTTP plumbing ------------------------------------------------------------------------

    private static void handle(HttpExchange ex) {
        String method = ex.getRequestMethod();
        Reply r;
        try {
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(method)) {
                params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String key = ex.getRequestHeaders().getFirst("consumer_key");
            // While down, the connection is still accepted and a JSON 503 reply is sent, whereas a
            // server that cannot be reached gives the client a connection error and no HTTP status
            // at all.
            if (down) {
                REFUSED.merge(ex.getRequestURI().getPath(), 1, Integer::sum);
                r = json(503, Game.fail("down"));
            } else {
                r = route(method, ex.getRequestURI().getPath(), params, key);
            }
        } catch (Exception e) {
            System.err.println("stand-in: error " + e);
            r = json(500, Game.fail("server error: " + e));
        }
        System.err.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " stand-in " + method + " "
                + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " key="
                + ex.getRequestHeaders().getFirst("consumer_key") + " -> " + r.status + " (" + r.body.length + " bytes)");
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            out.write(r.body);
        } catch (IOException clientGone) {
            // nothing more to do
        } finally {
            ex.close();
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(JSONObject o) {
        return json(200, o);
    }

    private static Reply json(int status, JSONObject o) {
        return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply png(byte[] b) {
        return b == null ? notFound() : new Reply(200, "image/png", b);
    }

    private static Reply apk(byte[] b) {
        return new Reply(200, "application/vnd.android.package-archive", b);
    }

    private static Reply html(String s) {
        return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return json(404, Game.fail("not found"));
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] base64(String v) {
        if (v == null) return null;
        try {
            return Base64.getMimeDecoder().decode(v);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int limit(Map<String, String> p, int dflt) {
        int n = Game.parseIntOr(p.getOrDefault("limit", ""), dflt);
        return n > 0 ? n : dflt;
    }

    private static int idIn(String path, String prefix, String suffix) {
        if (!path.startsWith(prefix) || !path.endsWith(suffix)) return Integer.MIN_VALUE;
        return Game.parseIntOr(path.substring(prefix.length(), path.length() - suffix.length()), Integer.MIN_VALUE);
    }

    // ---- routes -------------------------------------------------------------------------------

    private static Reply route(String method, String path, Map<String, String> p, String key) {
        Game g = game;
        synchronized (g) {
            switch (path) {
                case "/user/register": return json(g.register(key));
                case "/user/profile": return json(g.profile(key));
                case "/user/bind": return json(g.bind(key, p));
                case "/system/configuration": return json(g.configuration());
                case "/system/version": return json(g.version(p.get("channel"), p.get("version")));
                case "/puzzle/bank": return json(g.bank(key, limit(p, 6)));
                case "/puzzle/upload": return json(g.upload(key, p.get("subject"), base64(p.get("image"))));
                case "/puzzle/support": return json(g.vote(key, p.get("id"), true));
                case "/puzzle/report": return json(g.vote(key, p.get("id"), false));
                case "/grade/local": return json(g.gradeLocal(key, p.get("integral")));
                case "/grade/net": return json(g.gradeNet(key, p.get("id"), p.get("answer")));
                case "/subject/list": return json(g.subjectList(limit(p, 4)));
                case "/live/program": return json(g.liveProgram());
                case "/live/puzzle": return json(g.livePuzzle(p.get("program_id"), p.get("puzzle_id")));
                case "/live/answer": return json(g.liveAnswer(key, p.get("puzzle_id"), p.get("answer")));
                case "/live/next": return json(g.liveNext(p.get("program_id")));
                case "/advert/list": return json(g.advertList());
                case "/pd":
                    if (!"POST".equalsIgnoreCase(method)) return json(g.statisticsSummary());
                    return g.statistics(p.get("content")) ? json(Game.obj("success", true))
                            : json(400, Game.fail("content missing or not decodable"));
                case "/web/promotion": case "/web/ranking": case "/web/history": case "/web/live":
                    return html(g.page(path.substring(5), p.get("id")));
                case "/images/startup.png": return png(Media.png("startup", 480, 800));
                case "/images/head.png": return png(Media.png("head", 96, 96));
                default:
                    break;
            }
            int id;
            if ((id = idIn(path, "/images/puzzle_", ".png")) != Integer.MIN_VALUE) return png(g.puzzleImage(id));
            if ((id = idIn(path, "/images/live_", ".png")) != Integer.MIN_VALUE) {
                return png(g.livePuzzles.containsKey(id) ? Media.png("live_" + id, 200, 200) : null);
            }
            if ((id = idIn(path, "/advert/img/", ".png")) != Integer.MIN_VALUE) {
                return png(g.adverts.containsKey(id) ? Media.png("advert_" + id, 360, 640) : null);
            }
            if ((id = idIn(path, "/advert/app/", ".apk")) != Integer.MIN_VALUE) {
                return g.adverts.containsKey(id) ? apk(Media.apk("advert_" + id, 32 * 1024)) : notFound();
            }
            if (path.startsWith("/download/") && path.endsWith(".apk") && path.length() > 14
                    && path.indexOf('/', 10) < 0) {
                return apk(Media.apk(path.substring(10), 64 * 1024));
            }
            return notFound();
        }
    }
}
