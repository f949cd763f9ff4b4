// Stand-in for the app's backend: reminds and homework (remind/*), submissions, comments, scores and
// published score lists (submission/*), questions and replies (question/*).
package server;

import static server.StubServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import server.Store.Klass;
import server.Store.User;

final class Homework {
    static final int PAGE = 8;

    /** Pictures and a recording, by upload id. */
    static class Media {
        List<String> imgids = new ArrayList<>();
        String audioid;
        int audiolen;
    }

    /** A remind of the older remind screens (remind/newremind ... remind/getremind). */
    static final class Notice extends Media {
        int id, writer;
        String message, schedule, createtime, updatetime;
        List<Integer> classids = new ArrayList<>(), userids = new ArrayList<>();
        final Map<Integer, Integer> remarks = new HashMap<>(); // user -> 1 accepted, 2 rejected, 3 question, 4 star
        final Set<Integer> viewed = new LinkedHashSet<>();
    }

    /** A homework for one class and its chosen students (remind/newremindv2). */
    static final class Hw extends Media {
        int id, writer, classid;
        String message, schedule, classNames, updatetime;
        List<Integer> userids = new ArrayList<>();
        boolean published;
        final Map<Integer, int[]> scores = new LinkedHashMap<>(); // viewer -> {score, score_type}
        final Map<Integer, String> scoreTimes = new HashMap<>();
    }

    /** A student's submission (type 1) or the teacher's comment on it (type 2). */
    static final class Sub extends Media {
        int id, remind, viewer, writer, type;
        String message, createtime;
    }

    static final class Question extends Media {
        int id, remind, writer;
        String message, createtime, updatetime;
        final List<Map<String, Object>> replies = new ArrayList<>();
    }

    private final Store s;
    final Map<Integer, Notice> notices = new LinkedHashMap<>();
    final Map<Integer, Hw> hws = new LinkedHashMap<>();
    final List<Sub> subs = new ArrayList<>();
    final Map<Integer, Question> questions = new LinkedHashMap<>();
    private String lastStamp = "";
    /** The rows each user was last sent of a list, by "user:class": listupdated answers "0" while they stand. */
    private final Map<String, String> sent = new HashMap<>();

    Homework(Store s) {
        this.s = s;
    }

    void register(Map<String, Endpoint> r) {
        r.put("/remind/newremind", q -> saveNotice(q, new Notice()));
        r.put("/remind/editremind", q -> saveNotice(q, notice(q, true)));
        r.put("/remind/cancelremind", q -> {
            notices.remove(notice(q, true).id);
            return ok();
        });
        r.put("/remind/remark", this::remark);
        r.put("/remind/getremind", q -> ok("remind", noticeJson(notice(q, false), q.user())));
        r.put("/remind/newremindv2", this::newHw);
        r.put("/remind/remindlist", this::list);
        r.put("/remind/getschedulelist", this::scheduled);
        r.put("/remind/listupdated", q -> {
            User u = q.user();
            int classid = q.optInt("class", 0);
            return rows(visible(u, classid)).equals(sent.get(u.id + ":" + classid)) ? "0" : "1";
        });
        r.put("/submission/submissionlist", this::submitters);
        r.put("/submission/newsubmission", q -> addSub(q, 1));
        r.put("/submission/newcomment", q -> addSub(q, 2));
        r.put("/submission/getsubmission", this::thread);
        r.put("/submission/score", q -> {
            Hw h = hw(q, true);
            int viewer = q.needInt("viewer");
            h.scores.put(viewer, new int[] {q.needInt("score"), q.optInt("score_type", 1)});
            h.scoreTimes.put(viewer, Store.now());
            return ok();
        });
        r.put("/submission/score_list", this::scoreList);
        r.put("/submission/publish_score", q -> {
            hw(q, true).published = true;
            return ok();
        });
        r.put("/question/newquestion", this::newQuestion);
        r.put("/question/questionlist", this::questionList);
        r.put("/question/reply", this::reply);
    }

    // ---- shared helpers ----

    private Media media(Req q, Media m) {
        m.imgids = Store.strs(q.p("imgid"));
        for (String id : m.imgids) s.upload(id);
        String audio = q.p("audioid");
        m.audioid = audio == null || audio.isEmpty() ? null : s.upload(audio).id;
        m.audiolen = m.audioid == null ? 0 : q.optInt("audiolen", 0);
        return m;
    }

    private Map<String, Object> mediaJson(Media m, Map<String, Object> into) {
        List<String> urls = new ArrayList<>();
        for (String id : m.imgids) urls.add(s.urlOf(id));
        into.putAll(obj("imgurl", urls, "imgsmallurl", urls, "imgid", m.imgids,
                "audioid", m.audioid, "audiolen", m.audiolen, "audiourl", s.urlOf(m.audioid)));
        return into;
    }

    private Map<String, Object> writerBrief(User u) {
        return obj("name", u.name, "headsmallurl", s.head(u), "headurl", s.head(u), "phone", u.phone,
                "email", u.email, "role", u.role);
    }

    /** "yyyy-MM-dd HH:mm:ss", later than the last one given, so that list pages never tie. */
    private String stamp() {
        String t = Store.now();
        if (t.compareTo(lastStamp) <= 0) {
            java.time.LocalDateTime next = java.time.LocalDateTime.parse(lastStamp.replace(' ', 'T')).plusSeconds(1);
            t = next.toString().replace('T', ' ');
            if (t.length() == 16) t += ":00";
        }
        return lastStamp = t;
    }

    private static boolean future(String schedule) {
        return schedule != null && schedule.compareTo(Store.now()) > 0;
    }

    // ---- reminds of the older screens ----

    /** The remind named by "remind"; the writer's own when mine, else one the caller wrote or got. */
    private Notice notice(Req q, boolean mine) {
        User u = q.user();
        Notice n = notices.get(q.needInt("remind"));
        if (n == null || (n.writer != u.id && (mine || !receivers(n).contains(u.id))))
            throw new Fail(NOT_FOUND, "通知不存在");
        return n;
    }

    private Set<Integer> receivers(Notice n) {
        Set<Integer> all = new LinkedHashSet<>(n.userids);
        for (int c : n.classids) if (s.classes.containsKey(c)) all.addAll(s.everyone(s.klass(c)));
        all.remove(n.writer);
        return all;
    }

    private Object saveNotice(Req q, Notice n) {
        User u = q.user();
        media(q, n);
        n.writer = u.id;
        n.message = q.p("message") == null ? "" : q.p("message");
        n.classids = Store.ints(q.p("classlist"));
        n.userids = Store.ints(q.p("userlist"));
        for (int c : n.classids) s.klass(c);
        for (int id : n.userids) s.user(id);
        String schedule = q.p("schedule");
        n.schedule = schedule == null || schedule.isEmpty() ? null : schedule;
        n.updatetime = Store.now();
        if (n.id == 0) {
            n.id = s.next("notice");
            n.createtime = n.updatetime;
            notices.put(n.id, n);
        }
        return ok("remind", noticeJson(n, u));
    }

    private Object remark(Req q) {
        User u = q.user();
        Notice n = notice(q, false);
        int remark = q.optInt("remark", 0);
        if (remark < 0 || remark > 4) throw new Fail(BAD_PARAM, "参数格式不正确: remark");
        if (remark > 0) n.remarks.put(u.id, remark);
        if (q.optInt("viewed", 1) == 1) n.viewed.add(u.id);
        return ok();
    }

    private Map<String, Object> noticeJson(Notice n, User viewer) {
        int[] count = new int[5];
        for (int v : n.remarks.values()) count[v]++;
        List<Object> viewers = new ArrayList<>();
        for (int id : receivers(n)) {
            int m = n.remarks.getOrDefault(id, 0);
            viewers.add(obj("id", id, "name", s.user(id).name, "accepted", m == 1 ? 1 : 0, "rejected", m == 2 ? 1 : 0,
                    "questionmark", m == 3 ? 1 : 0, "star", m == 4 ? 1 : 0));
        }
        return mediaJson(n, obj("id", n.id, "message", n.message, "writer", n.writer, "updatetime", n.updatetime,
                "createtime", n.createtime, "schedule", n.schedule, "classids", n.classids, "userids", n.userids,
                "star", count[4], "myremark", n.remarks.getOrDefault(viewer.id, 0), "questionmark", count[3],
                "viewed", n.viewed.size(), "accepted", count[1], "rejected", count[2], "sent", 1, "viewers", viewers));
    }

    // ---- homework ----

    /** The homework named by "remind": the writer's own when mine, else one the caller wrote or got. */
    private Hw hw(Req q, boolean mine) {
        User u = q.user();
        Hw h = hws.get(q.needInt("remind"));
        if (h == null || (h.writer != u.id && (mine || !h.userids.contains(u.id))))
            throw new Fail(NOT_FOUND, "作业不存在");
        return h;
    }

    /** One request per class; the app resends at once on any non-zero code, so errors answer HTTP 400. */
    private Object newHw(Req q) {
        try {
            User u = q.user();
            Hw h = new Hw();
            media(q, h);
            h.writer = u.id;
            h.message = q.p("message") == null ? "" : q.p("message");
            h.classid = q.optInt("classid", 0);
            h.userids = Store.ints(q.p("userlist"));
            if (h.classid != 0) {
                Klass k = s.klass(h.classid);
                if (h.userids.isEmpty())
                    for (int id : s.everyone(k)) if (!s.user(id).role.equals("1")) h.userids.add(id);
            }
            for (int id : h.userids) s.user(id);
            String schedule = q.p("schedule");
            h.schedule = schedule == null || schedule.isEmpty() ? null : schedule;
            h.classNames = q.p("class_name_string");
            h.updatetime = stamp();
            h.id = s.next("hw");
            hws.put(h.id, h);
            return ok("remind", hwJson(h));
        } catch (Fail f) {
            throw f.status(400);
        }
    }

    private int submitted(Hw h) {
        Set<Integer> who = new LinkedHashSet<>();
        for (Sub b : subs) if (b.remind == h.id && b.type == 1) who.add(b.viewer);
        return who.size();
    }

    private Map<String, Object> hwJson(Hw h) {
        int submitted = submitted(h), commented = 0;
        for (Sub b : subs) if (b.remind == h.id && b.type == 2) commented++;
        List<Object> classes = new ArrayList<>(), viewers = new ArrayList<>();
        Klass k = s.classes.get(h.classid);
        if (k != null) classes.add(obj("id", k.id, "name", k.name, "code", k.code));
        for (int id : h.userids) viewers.add(obj("id", id, "name", s.user(id).name));
        return mediaJson(h, obj("id", String.valueOf(h.id), "message", h.message, "updatetime", h.updatetime,
                "schedule", h.schedule, "submitted", submitted, "unsubmitted", h.userids.size() - submitted,
                "commented", commented, "new_submitted", 0, "writerbrief", writerBrief(s.user(h.writer)),
                "classes", classes, "classids", h.classid == 0 ? List.of() : List.of(h.classid),
                "userids", h.userids, "single_viewers", viewers, "class_name_string", h.classNames));
    }

    /** Published homework, newest first: the teacher's own, else what the caller got; classid != 0 narrows it. */
    private List<Hw> visible(User u, int classid) {
        List<Hw> out = new ArrayList<>();
        for (Hw h : hws.values()) {
            if (future(h.schedule)) continue;
            boolean mine = h.writer == u.id, got = h.userids.contains(u.id);
            if (classid != 0 ? h.classid != classid || !(mine || got) : !(u.role.equals("1") ? mine : got)) continue;
            out.add(h);
        }
        out.sort(Comparator.comparing((Hw h) -> h.updatetime).reversed());
        return out;
    }

    /** The rows as remindlist answers them. */
    private String rows(List<Hw> list) {
        List<Object> all = new ArrayList<>();
        for (Hw h : list) all.add(hwJson(h));
        return GSON.toJson(all);
    }

    /** A page of the list: order 1 the rows older than updatetime, else those from it on (its own row
     * too, so that a pull anchored on the oldest row refreshes its counts). */
    private Object list(Req q) {
        User u = q.user();
        int classid = q.optInt("class", 0);
        String cursor = q.p("updatetime");
        boolean older = q.optInt("order", 0) == 1;
        List<Hw> all = visible(u, classid), out = new ArrayList<>();
        for (Hw h : all) {
            if (cursor != null && !cursor.isEmpty()
                    && (older ? h.updatetime.compareTo(cursor) >= 0 : h.updatetime.compareTo(cursor) < 0)) continue;
            out.add(h);
        }
        if (!older) sent.put(u.id + ":" + classid, rows(all));
        List<Object> page = new ArrayList<>();
        for (Hw h : out.subList(0, Math.min(PAGE, out.size()))) page.add(hwJson(h));
        return ok("reminds", page);
    }

    /** The caller's homework whose publishing time is still ahead. */
    private Object scheduled(Req q) {
        User u = q.user();
        int classid = q.optInt("class", 0);
        List<Object> out = new ArrayList<>();
        for (Hw h : hws.values())
            if (h.writer == u.id && future(h.schedule) && (classid == 0 || h.classid == classid)) out.add(hwJson(h));
        return ok("reminds", out);
    }

    private Object submitters(Req q) {
        Hw h = hw(q, false);
        List<Object> in = new ArrayList<>(), out = new ArrayList<>();
        for (int id : h.userids) {
            User v = s.user(id);
            String first = null, last = null;
            for (Sub b : subs) {
                if (b.remind != h.id || b.viewer != id || b.type != 1) continue;
                if (first == null) first = b.createtime;
                last = b.createtime;
            }
            Map<String, Object> row = obj("id", String.valueOf(id), "name", v.name, "headsmallurl", s.head(v),
                    "phone", v.phone, "email", v.email, "role", v.role, "school", v.school == null ? "" : v.school.name);
            if (first == null) {
                out.add(row);
                continue;
            }
            int[] sc = h.scores.getOrDefault(id, new int[] {0, 1});
            row.putAll(obj("createtime", first, "submit_time", last, "score", sc[0], "score_type", sc[1]));
            in.add(row);
        }
        return ok("remind", hwJson(h), "submitters", in, "unsubmitters", out);
    }

    private Object addSub(Req q, int type) {
        User u = q.user();
        Hw h = hw(q, type == 2);
        Sub b = new Sub();
        media(q, b);
        b.type = type;
        b.remind = h.id;
        b.writer = u.id;
        b.viewer = type == 1 ? u.id : q.needInt("viewer");
        if (type == 1 && !h.userids.contains(u.id)) throw new Fail(NOT_ALLOWED, "该作业不是布置给您的");
        b.message = q.p("message") == null ? "" : q.p("message");
        b.createtime = Store.now();
        b.id = s.next("sub");
        subs.add(b);
        return ok();
    }

    /** The submissions of one student on one homework with the teacher's comments, and the score. */
    private Object thread(Req q) {
        User u = q.user();
        Hw h = hw(q, false);
        int viewer = q.needInt("viewer");
        if (h.writer != u.id && viewer != u.id) throw new Fail(NOT_ALLOWED, "无权查看");
        List<Object> out = new ArrayList<>();
        for (Sub b : subs) {
            if (b.remind != h.id || b.viewer != viewer) continue;
            out.add(mediaJson(b, obj("id", String.valueOf(b.id), "createtime", b.createtime, "updatetime", b.createtime,
                    "message", b.message, "type", b.type, "writer", String.valueOf(b.writer),
                    "viewer", String.valueOf(b.viewer), "remind", String.valueOf(h.id),
                    "writerbrief", writerBrief(s.user(b.writer)))));
        }
        int[] sc = h.scores.get(viewer);
        Map<String, Object> score = sc == null ? null : obj("id", h.id + "-" + viewer, "createtime", h.scoreTimes.get(viewer),
                "score", sc[0], "score_type", sc[1], "viewername", s.user(viewer).name);
        return ok("submission", out, "score", score);
    }

    /** The teacher always sees the scores; the others once they are published (else code 38). */
    private Object scoreList(Req q) {
        User u = q.user();
        Hw h = hw(q, false);
        if (h.writer != u.id && !h.published) throw new Fail(38, "成绩尚未发布");
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : h.scores.entrySet())
            rows.add(obj("name", s.user(e.getKey()).name, "score", e.getValue()[0], "score_type", e.getValue()[1]));
        return ok("published", h.published ? 1 : 0, "score_list", rows);
    }

    // ---- questions ----

    private Object newQuestion(Req q) {
        User u = q.user();
        Hw h = hw(q, false);
        Question x = new Question();
        media(q, x);
        x.remind = h.id;
        x.writer = u.id;
        x.message = q.p("message") == null ? "" : q.p("message");
        x.createtime = x.updatetime = Store.now();
        x.id = s.next("question");
        questions.put(x.id, x);
        return ok();
    }

    private Object questionList(Req q) {
        Hw h = hw(q, false);
        List<Question> in = new ArrayList<>();
        for (Question x : questions.values()) if (x.remind == h.id) in.add(x);
        in.sort(Comparator.comparing((Question x) -> x.updatetime).reversed());
        List<Object> out = new ArrayList<>();
        for (Question x : in)
            out.add(mediaJson(x, obj("id", String.valueOf(x.id), "message", x.message, "writer", String.valueOf(x.writer),
                    "remind", String.valueOf(h.id), "remind_writer", String.valueOf(h.writer),
                    "writerbrief", writerBrief(s.user(x.writer)), "createtime", x.createtime,
                    "updatetime", x.updatetime, "reply", x.replies)));
        return ok("question_list", out);
    }

    private Object reply(Req q) {
        User u = q.user();
        Question x = questions.get(q.needInt("question"));
        Hw h = x == null ? null : hws.get(x.remind);
        if (h == null || (h.writer != u.id && !h.userids.contains(u.id))) throw new Fail(NOT_FOUND, "问题不存在");
        x.updatetime = Store.now();
        x.replies.add(obj("message", q.need("message"), "writer", String.valueOf(u.id), "createtime", x.updatetime,
                "writername", u.name));
        return ok();
    }
}
