// Stand-in for the app's backend: discussion groups (session/*) with members, owner, name and push
// setting, and their chat messages (chat/*) with ids and times for new and old pages.
package server;

import static server.StubServer.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import server.Store.User;

final class Chats {
    static final int PAGE = 20;

    static final class Session {
        int id, owner;
        boolean p2p;
        String name;
        final Set<Integer> members = new LinkedHashSet<>();
        final Map<Integer, Integer> push = new HashMap<>(); // per member, 1 when absent
        final Map<Integer, Integer> read = new HashMap<>(); // newest message id each member has fetched
    }

    static final class Msg {
        int id, session, writer, type, audiolen;
        String message = "", imgurl, audiourl, createtime;
    }

    private final Store s;
    final Map<Integer, Session> sessions = new LinkedHashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    /** The rows each user was last sent by sessionlist: listupdated answers "0" while they stand. */
    private final Map<Integer, String> sent = new HashMap<>();

    Chats(Store s) {
        this.s = s;
    }

    void register(Map<String, Endpoint> r) {
        r.put("/session/sessionlist", this::sessionList);
        r.put("/session/listupdated", q -> GSON.toJson(rows(q.user())).equals(sent.get(q.user().id)) ? "0" : "1");
        r.put("/session/newsession", this::newSession);
        r.put("/session/quitsession", q -> {
            User u = q.user();
            Session g = session(q, u);
            g.members.remove(u.id);
            if (g.members.isEmpty()) sessions.remove(g.id);
            else if (g.owner == u.id) g.owner = g.members.iterator().next();
            return ok();
        });
        r.put("/session/updatesession", q -> {
            session(q, q.user()).name = q.need("name");
            return ok();
        });
        r.put("/session/sessioninfo", q -> {
            User u = q.user();
            return ok("session", detail(session(q, u), u));
        });
        r.put("/session/invite", this::invite);
        r.put("/session/kickout", q -> {
            User u = q.user();
            Session g = session(q, u);
            if (g.owner != u.id) throw new Fail(NOT_ALLOWED, "只有群主可以删除成员");
            int member = q.needInt("member");
            if (member == u.id || !g.members.remove(member)) throw new Fail(NOT_FOUND, "该成员不在讨论组中");
            return ok("session", detail(g, u));
        });
        r.put("/session/updatesetting", q -> {
            User u = q.user();
            session(q, u).push.put(u.id, q.needInt("push"));
            return ok();
        });
        r.put("/chat/getnewlist", q -> page(q, true));
        r.put("/chat/getoldlist", q -> page(q, false));
        r.put("/chat/postmsg", q -> {
            Msg m = post(q, 1);
            m.message = q.need("message");
            Map<String, Object> chat = chat(m);
            chat.put("cachetime", q.p("cachetime"));
            return ok("chat", chat);
        });
        r.put("/chat/postimgmsg", q -> {
            String url = s.url(s.upload(q.need("imgid")));
            Msg m = post(q, 2);
            m.imgurl = url;
            return ok("chat", chat(m));
        });
        r.put("/chat/postaudiomsg", q -> {
            String url = s.url(s.upload(q.need("audioid")));
            Msg m = post(q, 3);
            m.audiourl = url;
            m.audiolen = q.optInt("audiolen", 0);
            return ok("chat", chat(m));
        });
    }

    /** The session named by the form's "session", of which u must be a member. */
    private Session session(Req q, User u) {
        Session g = sessions.get(q.needInt("session"));
        if (g == null || !g.members.contains(u.id)) throw new Fail(NOT_FOUND, "讨论组不存在");
        return g;
    }

    private Session create(User owner, List<Integer> others, String name) {
        Session g = new Session();
        g.id = s.next("session");
        g.owner = owner.id;
        g.members.add(owner.id);
        for (int id : others) g.members.add(s.user(id).id);
        g.name = name == null || name.trim().isEmpty() ? null : name.trim();
        sessions.put(g.id, g);
        return g;
    }

    /** A private chat (userlist of one and an empty name) reuses the one between the same two. */
    private Object newSession(Req q) {
        User u = q.user();
        List<Integer> others = Store.ints(q.p("userlist"));
        others.remove((Integer) u.id);
        String name = q.p("name");
        if (name != null && name.isEmpty() && others.size() == 1) {
            for (Session g : sessions.values())
                if (g.p2p && g.members.contains(u.id) && g.members.contains(others.get(0)))
                    return ok("session", brief(g, u));
            Session g = create(u, others, null);
            g.p2p = true;
            return ok("session", brief(g, u));
        }
        return ok("session", brief(create(u, others, name), u));
    }

    /** Inviting into a private chat makes a new group of the three or more. */
    private Object invite(Req q) {
        User u = q.user();
        Session g = session(q, u);
        List<Integer> others = Store.ints(q.p("userlist"));
        if (others.isEmpty()) throw new Fail(BAD_PARAM, "缺少参数: userlist");
        if (g.p2p) {
            List<Integer> all = new ArrayList<>(g.members);
            all.addAll(others);
            all.remove((Integer) u.id);
            g = create(u, all, q.p("name"));
        } else {
            for (int id : others) g.members.add(s.user(id).id);
        }
        return ok("session", brief(g, u));
    }

    /** The given name, else the other person's (private chat) or the first members' names. */
    private String name(Session g, User viewer) {
        if (g.name != null) return g.name;
        List<String> names = new ArrayList<>();
        for (int id : g.members)
            if (id != viewer.id || g.members.size() == 1) names.add(s.user(id).name);
        return String.join("、", names.subList(0, Math.min(3, names.size())));
    }

    private Map<String, Object> brief(Session g, User viewer) {
        return obj("id", g.id, "name", name(g, viewer), "owner", g.owner);
    }

    private Map<String, Object> detail(Session g, User viewer) {
        List<Object> members = new ArrayList<>();
        for (int id : g.members) members.add(s.person(s.user(id)));
        return obj("id", g.id, "name", name(g, viewer), "push", g.push.getOrDefault(viewer.id, 1),
                "p2p", g.p2p ? 1 : 0, "owner", g.owner, "ownerbrief", s.person(s.user(g.owner)), "members", members);
    }

    private Object sessionList(Req q) {
        User u = q.user();
        List<Object> out = rows(u);
        sent.put(u.id, GSON.toJson(out));
        return ok("session", out);
    }

    /** The user's groups, each with its unread count, push setting and last message. */
    private List<Object> rows(User u) {
        List<Object> out = new ArrayList<>();
        for (Session g : sessions.values()) {
            if (!g.members.contains(u.id)) continue;
            int read = g.read.getOrDefault(u.id, 0), unread = 0;
            Msg last = null;
            for (Msg m : msgs) {
                if (m.session != g.id) continue;
                last = m;
                if (m.id > read && m.writer != u.id) unread++;
            }
            Map<String, Object> row = brief(g, u);
            row.putAll(obj("newmsgflag", unread, "push", g.push.getOrDefault(u.id, 1),
                    "imageurl", s.base + "img/group.png", "imgsmallurl", s.base + "img/group.png",
                    "lastchatbrief", last == null ? null : obj("id", last.id, "writer", last.writer,
                            "writername", s.user(last.writer).name, "createtime", last.createtime,
                            "type", last.type, "message", last.message)));
            out.add(row);
        }
        return out;
    }

    private Msg post(Req q, int type) {
        User u = q.user();
        Msg m = new Msg();
        m.session = session(q, u).id;
        m.id = s.next("msg");
        m.writer = u.id;
        m.type = type;
        m.createtime = Store.now();
        msgs.add(m);
        return m;
    }

    private Map<String, Object> chat(Msg m) {
        User w = s.user(m.writer);
        return obj("id", m.id, "writer", m.writer, "writername", w.name, "headsmallurl", s.head(w),
                "createtime", m.createtime, "type", m.type, "message", m.message, "imgurl", m.imgurl,
                "imgsmallurl", m.imgurl, "audiourl", m.audiourl, "audiolen", m.audiolen);
    }

    /** Newer: ids above msgid (the latest page when msgid is 0). Older: the page below msgid. Ascending. */
    private Object page(Req q, boolean newer) {
        User u = q.user();
        Session g = session(q, u);
        int msgid = q.optInt("msgid", 0);
        List<Msg> in = new ArrayList<>();
        for (Msg m : msgs) if (m.session == g.id && (newer ? m.id > msgid : m.id < msgid)) in.add(m);
        if (!newer || msgid == 0) in = in.subList(Math.max(0, in.size() - PAGE), in.size());
        List<Object> out = new ArrayList<>();
        for (Msg m : in) out.add(chat(m));
        if (newer && !in.isEmpty()) g.read.merge(u.id, in.get(in.size() - 1).id, Math::max);
        return ok("chats", out);
    }
}
