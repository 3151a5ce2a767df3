// Stand-in for the game server, statistics server and ad service, used by tests and the start
// command; it is not the real service. Helper: the in-memory state; every answer is computed here
// from what the app sent and this state. All methods run under the Game's lock.
package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Game {
    static final String SITE = "http://chengyu.example";
    static final String AD_SITE = "http://ad.example";
    private static final String NEWEST_VERSION = "1.1";

    static final class User {
        final String key;
        int offline, online, live;
        String nickname, imageUrl, type;
        final Set<Integer> sent = new HashSet<>(), solved = new HashSet<>();
        final Set<Integer> supported = new HashSet<>(), reported = new HashSet<>();
        final Map<Integer, Integer> liveAnswers = new HashMap<>();
        User(String key) { this.key = key; }
        int total() { return offline + online + live; }
        String name() { return nickname != null ? nickname : key; }
    }

    static final class Puzzle {
        final int id, grade;
        final String answer, drawer;
        final byte[] image; // uploaded PNG bytes, null for a seeded puzzle (made on demand)
        int supports, reports;
        Puzzle(int id, String answer, int grade, String drawer, byte[] image) {
            this.id = id; this.answer = answer; this.grade = grade;
            this.drawer = drawer; this.image = image;
        }
    }

    static final class Programme {
        final int id, episode;
        final long start, end; // epoch seconds
        final List<LivePuzzle> puzzles = new ArrayList<>();
        Programme(int id, int episode, long start, long end) {
            this.id = id; this.episode = episode; this.start = start; this.end = end;
        }
    }

    static final class LivePuzzle {
        final int id;
        final String answer;
        final long start, end;
        final Programme programme;
        LivePuzzle(int id, String answer, long start, long end, Programme programme) {
            this.id = id; this.answer = answer; this.start = start; this.end = end; this.programme = programme;
        }
    }

    static final class Advert {
        final int id, showSec;
        final String appName;
        final boolean canShow;
        Advert(String[] f) {
            id = Integer.parseInt(f[0]); appName = f[1]; showSec = Integer.parseInt(f[2]);
            canShow = Boolean.parseBoolean(f[3]);
        }
    }

    final long startEpoch = System.currentTimeMillis() / 1000;
    final Map<String, User> users = new LinkedHashMap<>();
    final TreeMap<Integer, Puzzle> puzzles = new TreeMap<>();
    final List<Programme> programmes = new ArrayList<>();
    final Map<Integer, LivePuzzle> livePuzzles = new HashMap<>();
    final List<String> subjects = new ArrayList<>();
    final Map<Integer, Advert> adverts = new LinkedHashMap<>();
    int statPosts;
    final Map<String, Integer> eventsByType = new TreeMap<>();

    Game() {
        for (String[] f : Media.rows("puzzles.txt")) {
            int id = puzzles.size() + 1;
            puzzles.put(id, new Puzzle(id, f[0], Integer.parseInt(f[1]), f[2], null));
        }
        for (String[] f : Media.rows("subjects.txt")) subjects.add(f[0]);
        Programme current = null;
        for (String[] f : Media.rows("live.txt")) {
            long start = startEpoch + Long.parseLong(f[3]), end = startEpoch + Long.parseLong(f[4]);
            if (f[0].equals("P")) {
                current = new Programme(Integer.parseInt(f[1]), Integer.parseInt(f[2]), start, end);
                programmes.add(current);
            } else if (f[0].equals("Q") && current != null) {
                LivePuzzle q = new LivePuzzle(Integer.parseInt(f[1]), f[2], start, end, current);
                current.puzzles.add(q);
                livePuzzles.put(q.id, q);
            }
        }
        programmes.sort((a, b) -> Long.compare(a.start, b.start));
        for (Programme p : programmes) p.puzzles.sort((a, b) -> Long.compare(a.start, b.start));
        for (String[] f : Media.rows("adverts.txt")) adverts.put(Integer.parseInt(f[0]), new Advert(f));
    }

    static JSONObject ok(Object data) {
        return obj("success", true, "data", data);
    }

    static JSONObject fail(String message) {
        return obj("success", false, "message", message);
    }

    static JSONObject obj(Object... kv) {
        return put(new JSONObject(), kv);
    }

    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    long now() { return StandInServer.now(); }

    User user(String key) { return users.computeIfAbsent(key, User::new); }

    JSONObject integrals(User u) {
        return obj("integral", u.total(), "onlineIntegral", u.online,
                "offlineIntegral", u.offline, "liveIntegral", u.live);
    }

    // ---- user and system ------------------------------------------------------------------

    JSONObject register(String key) {
        if (key == null || key.isBlank()) return fail("consumer_key 不能为空");
        return ok(integrals(user(key)));
    }

    JSONObject profile(String key) {
        User u = users.get(key);
        return ok(integrals(u != null ? u : new User(key)));
    }

    JSONObject bind(String key, Map<String, String> f) {
        String nick = f.getOrDefault("nickname", "").trim();
        if (nick.isEmpty()) return fail("昵称不能为空");
        User u = user(key);
        u.nickname = nick;
        u.imageUrl = f.getOrDefault("image_url", "");
        u.type = f.getOrDefault("type", "");
        return ok(put(integrals(u), "nickname", u.nickname, "image_url", u.imageUrl, "type", u.type));
    }

    JSONObject configuration() {
        return ok(obj("startup_image_url", SITE + "/images/startup.png",
                "promotion_url", SITE + "/web/promotion", "ranking_url", SITE + "/web/ranking",
                "history_url", SITE + "/web/history", "live_url", SITE + "/web/live"));
    }

    JSONObject version(String channel, String sent) {
        String v = sent == null || sent.isBlank() || compareVersions(sent, NEWEST_VERSION) < 0
                ? NEWEST_VERSION : sent.trim();
        String created = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(startEpoch * 1000));
        String info = "版本 " + v + "（渠道 " + (channel == null || channel.isEmpty() ? "默认" : channel)
                + "）：新增直播竞猜，排行榜显示更多玩家，修复了已知问题。";
        return ok(obj("version", v, "download", SITE + "/download/chengyu-" + v + ".apk",
                "required", false, "created", created, "info", info));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOr(x[i].replaceAll("\\D", ""), 0) : 0;
            int q = i < y.length ? parseIntOr(y[i].replaceAll("\\D", ""), 0) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static int parseIntOr(String s, int dflt) {
        if (s == null) return dflt;
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    // ---- question bank and drawings ----------------------------------------------------------

    JSONObject puzzleJson(Puzzle p) {
        return obj("id", p.id, "image", SITE + "/images/puzzle_" + p.id + ".png", "answer", p.answer,
                "grade", p.grade, "user", obj("username", p.drawer, "nickname", p.drawer,
                        "image_url", SITE + "/images/head.png"));
    }

    JSONObject bank(String key, int limit) {
        User u = user(key);
        List<Puzzle> fresh = new ArrayList<>();
        for (Puzzle p : puzzles.descendingMap().values()) if (!u.sent.contains(p.id)) fresh.add(p);
        if (fresh.isEmpty()) { // every puzzle was sent: start over
            u.sent.clear();
            fresh.addAll(puzzles.descendingMap().values());
        }
        JSONArray arr = new JSONArray();
        for (Puzzle p : fresh.subList(0, Math.min(limit, fresh.size()))) {
            u.sent.add(p.id);
            arr.put(puzzleJson(p));
        }
        return ok(arr);
    }

    JSONObject upload(String key, String subject, byte[] png) {
        if (subject == null || subject.trim().isEmpty()) return fail("题目不能为空");
        if (!Media.isPng(png)) return fail("图片不是有效的PNG");
        User u = user(key);
        int id = puzzles.isEmpty() ? 1 : puzzles.lastKey() + 1;
        Puzzle p = new Puzzle(id, subject.trim(), 2, u.nickname != null ? u.nickname : "玩家", png);
        puzzles.put(id, p);
        return ok(obj("id", p.id, "image", SITE + "/images/puzzle_" + p.id + ".png"));
    }

    JSONObject vote(String key, String idText, boolean support) {
        Puzzle p = puzzles.get(parseIntOr(idText, -1));
        if (p == null) return fail("题目不存在");
        User u = user(key);
        Set<Integer> done = support ? u.supported : u.reported;
        if (!done.add(p.id)) return fail(support ? "已经赞过" : "已经举报过");
        if (support) p.supports++; else p.reports++;
        return ok(obj("id", p.id, "support", p.supports, "report", p.reports));
    }

    byte[] puzzleImage(int id) {
        Puzzle p = puzzles.get(id);
        if (p == null) return null;
        return p.image != null ? p.image : Media.png("puzzle_" + id, 200, 200);
    }

    // ---- grades ---------------------------------------------------------------------------

    JSONObject gradeLocal(String key, String integral) {
        int v = parseIntOr(integral, Integer.MIN_VALUE);
        if (v == Integer.MIN_VALUE || v < 0) return fail("积分无效");
        User u = user(key);
        u.offline = v;
        return ok(integrals(u));
    }

    JSONObject gradeNet(String key, String idText, String answer) {
        Puzzle p = puzzles.get(parseIntOr(idText, -1));
        if (p == null) return fail("题目不存在");
        if (answer == null || !p.answer.equals(answer.trim())) return fail("答案错误");
        User u = user(key);
        if (u.solved.add(p.id)) u.online += p.grade;
        return ok(integrals(u));
    }

    JSONObject subjectList(int limit) {
        List<String> copy = new ArrayList<>(subjects);
        Collections.shuffle(copy);
        JSONArray arr = new JSONArray();
        for (String s : copy.subList(0, Math.min(limit, copy.size()))) arr.put(obj("subject", s));
        return ok(arr);
    }

    // ---- live -----------------------------------------------------------------------------

    Programme programme(int id) {
        for (Programme p : programmes) if (p.id == id) return p;
        return null;
    }

    Programme next(Programme p) {
        int i = programmes.indexOf(p);
        return i + 1 < programmes.size() ? programmes.get(i + 1) : null;
    }

    JSONObject liveProgram() {
        if (programmes.isEmpty()) return fail("没有直播节目");
        long now = now();
        Programme chosen = programmes.get(programmes.size() - 1);
        for (Programme p : programmes) if (p.end > now) { chosen = p; break; }
        JSONArray arr = new JSONArray();
        for (LivePuzzle q : chosen.puzzles) {
            arr.put(obj("id", q.id, "answer", q.answer, "image", SITE + "/images/live_" + q.id + ".png",
                    "start", q.start, "end", q.end));
        }
        return ok(obj("id", chosen.id, "episode", chosen.episode, "start", chosen.start,
                "end", chosen.end, "now", now, "puzzle", arr));
    }

    JSONObject livePuzzle(String programId, String puzzleId) {
        Programme p = programme(parseIntOr(programId, Integer.MIN_VALUE));
        if (p == null) return fail("节目不存在");
        int qid = parseIntOr(puzzleId == null || puzzleId.isEmpty() ? "-1" : puzzleId, Integer.MIN_VALUE);
        long now = now();
        Programme nx = next(p);
        JSONObject d = obj("program_id", p.id, "episode", p.episode,
                "program_sec_start", Math.max(0, p.start - now), "program_sec_end", Math.max(0, p.end - now),
                "next_program_start", nx == null ? 0 : nx.start);
        LivePuzzle q = null;
        if (qid == -1) {
            for (LivePuzzle c : p.puzzles) if (c.start <= now && now < c.end) { q = c; break; }
            if (q == null) for (LivePuzzle c : p.puzzles) if (c.start > now) { q = c; break; }
        } else {
            q = livePuzzles.get(qid);
            if (q == null || q.programme != p) return fail("题目不存在");
        }
        if (q != null && now < p.end) {
            put(d, "puzzle_id", q.id, "puzzle_image", SITE + "/images/live_" + q.id + ".png",
                    "puzzle_answer", q.answer, "puzzle_sec_start", Math.max(0, q.start - now),
                    "puzzle_sec_end", now < q.start ? 0 : Math.max(0, q.end - now));
        }
        return ok(d);
    }

    JSONObject liveAnswer(String key, String puzzleId, String answer) {
        LivePuzzle q = livePuzzles.get(parseIntOr(puzzleId, Integer.MIN_VALUE));
        if (q == null) return fail("题目不存在");
        long now = now();
        if (now < q.start) return fail("题目还没有开始");
        if (answer == null || !q.answer.equals(answer.trim())) return fail("答案错误");
        User u = user(key);
        Integer got = u.liveAnswers.get(q.id);
        if (got == null) {
            got = now < q.end ? 10 : 5;
            u.liveAnswers.put(q.id, got);
            u.live += got;
        }
        return ok(obj("puzzle_id", q.id, "integral", got));
    }

    JSONObject liveNext(String programId) {
        Programme p = programme(parseIntOr(programId, Integer.MIN_VALUE));
        if (p == null) return fail("节目不存在");
        Programme nx = next(p);
        return ok(nx == null ? new JSONObject()
                : obj("id", nx.id, "start", nx.start, "end", nx.end, "episode", nx.episode));
    }

    // ---- statistics and adverts --------------------------------------------------------------

    /** Returns false when the content is missing or does not decode to the expected JSON. */
    boolean statistics(String content) {
        if (content == null || content.isBlank()) return false;
        JSONArray events;
        try {
            byte[] raw = Base64.getMimeDecoder().decode(content);
            JSONObject o = new JSONObject(new String(raw, java.nio.charset.StandardCharsets.UTF_8));
            events = o.optJSONArray("events");
        } catch (IllegalArgumentException | JSONException e) {
            return false;
        }
        statPosts++;
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject e = events.optJSONObject(i);
            String type = e == null ? "unknown" : e.optString("eventType", "unknown");
            eventsByType.merge(type, 1, Integer::sum);
        }
        return true;
    }

    JSONObject statisticsSummary() {
        return ok(obj("posts", statPosts, "byType", new JSONObject(eventsByType)));
    }

    JSONObject advertList() {
        JSONArray arr = new JSONArray();
        for (Advert a : adverts.values()) {
            arr.put(obj("id", a.id, "img_url", AD_SITE + "/advert/img/" + a.id + ".png",
                    "show_sec", a.showSec, "can_show", a.canShow,
                    "app_url", AD_SITE + "/advert/app/" + a.id + ".apk", "app_name", a.appName));
        }
        return ok(arr);
    }

    // ---- web pages --------------------------------------------------------------------------

    String page(String name, String callerKey) {
        StringBuilder b = new StringBuilder();
        long now = now();
        switch (name) {
            case "ranking": {
                List<User> all = new ArrayList<>(users.values());
                all.sort((x, y) -> Integer.compare(y.total(), x.total()));
                b.append("<h1>积分排行</h1><ol>");
                for (User u : all) {
                    boolean me = u.key.equals(callerKey);
                    b.append(me ? "<li class=\"me\"><b>" : "<li>").append(esc(u.name())).append(" — ")
                            .append(u.total()).append(me ? " （我）</b></li>" : "</li>");
                }
                b.append("</ol>");
                if (all.isEmpty()) b.append("<p>暂无玩家</p>");
                break;
            }
            case "history":
                b.append("<h1>往期直播</h1><ul>");
                for (Programme p : programmes) {
                    if (p.end > now) continue;
                    b.append("<li>第").append(p.episode).append("期：");
                    for (LivePuzzle q : p.puzzles) b.append(esc(q.answer)).append(' ');
                    b.append("</li>");
                }
                b.append("</ul>");
                break;
            case "live": {
                b.append("<h1>直播竞猜</h1>");
                for (Programme p : programmes) {
                    String state = now < p.start ? "未开始，还有" + (p.start - now) + "秒"
                            : now < p.end ? "进行中，还剩" + (p.end - now) + "秒" : "已结束";
                    b.append("<p>第").append(p.episode).append("期：").append(state).append("</p>");
                }
                break;
            }
            default: { // promotion
                b.append("<h1>活动</h1><p>猜成语、画成语，积分越高排名越靠前。</p>");
                b.append("<p>当前玩家数：").append(users.size()).append("</p>");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                + "</title></head><body>" + b + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
