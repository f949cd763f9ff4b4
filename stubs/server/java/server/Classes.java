// Stand-in for the app's backend: classes (class/*) with owner, members, code, hand-over and
// take-over, and the invites (class/sendinvite, user/sendinvite).
package server;

import static server.StubServer.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import server.Store.Klass;
import server.Store.User;

final class Classes {
    private final Store s;
    private final Random random = new Random();
    /** Users who have fetched their class lists since these last changed: listupdated answers "0". */
    private final Set<Integer> current = new HashSet<>();

    Classes(Store s) {
        this.s = s;
    }

    void register(Map<String, Endpoint> r) {
        r.put("/class/newclass", this::newClass);
        r.put("/class/classinfo", q -> {
            q.user();
            return answer(s.klass(q.p("classcode")));
        });
        r.put("/class/updateclass", q -> {
            Klass k = owned(q);
            k.name = q.need("name");
            current.removeAll(s.everyone(k));
            return answer(k);
        });
        r.put("/class/joinclass", this::join);
        r.put("/class/quitclass", this::quit);
        r.put("/class/kickout", q -> {
            Klass k = owned(q);
            if (!k.members.remove(q.needInt("member"))) throw new Fail(NOT_FOUND, "该成员不在班级中");
            current.remove(q.needInt("member"));
            return answer(k);
        });
        r.put("/class/handover", q -> {
            Klass k = owned(q);
            current.removeAll(s.everyone(k));
            if (q.p("clearall") == null) k.members.add(k.owner); // the old teacher stays as a member
            k.owner = 0;
            k.free = true;
            return answer(k);
        });
        r.put("/class/takeover", this::takeOver);
        r.put("/class/delclass", q -> {
            Klass k = owned(q);
            current.removeAll(s.everyone(k));
            s.classes.remove(k.id);
            return answer(k);
        });
        r.put("/class/joinedlist", q -> {
            current.add(q.user().id);
            return list(q.user(), false);
        });
        r.put("/class/ownedlist", q -> list(q.user(), true));
        r.put("/class/listupdated", q -> current.contains(q.user().id) ? "0" : "1");
        r.put("/class/sendinvite", q -> invite(q, s.klass(q.p("classcode"))));
        r.put("/user/sendinvite", q -> invite(q, null));
    }

    private Map<String, Object> answer(Klass k) {
        return ok("class", s.classJson(k));
    }

    private static User teacher(Req q) {
        User u = q.user();
        if (!u.role.equals("1")) throw new Fail(NOT_ALLOWED, "只有老师可以创建或认领班级");
        return u;
    }

    /** The class named by classcode, which the caller must own. */
    private Klass owned(Req q) {
        User u = q.user();
        Klass k = s.klass(q.p("classcode"));
        if (k.owner != u.id) throw new Fail(NOT_ALLOWED, "您不是该班级的创建者");
        return k;
    }

    private Object newClass(Req q) {
        User u = teacher(q);
        Klass k = new Klass();
        k.id = s.next("class");
        k.name = q.need("name");
        k.owner = u.id;
        current.remove(u.id);
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            k.code = code.toString();
        } while (s.classes.values().stream().anyMatch(o -> o.code.equals(k.code)));
        s.classes.put(k.id, k);
        return answer(k);
    }

    private Object join(Req q) {
        User u = q.user();
        Klass k = s.klass(q.need("classcode"));
        if (k.owner == u.id) throw new Fail(NOT_ALLOWED, "您是该班级的创建者");
        k.members.add(u.id);
        current.remove(u.id);
        return answer(k);
    }

    private Object quit(Req q) {
        User u = q.user();
        Klass k = s.klass(q.p("classcode"));
        if (k.owner == u.id) throw new Fail(NOT_ALLOWED, "创建者不能退出班级，请移交或解散");
        if (!k.members.remove(u.id)) throw new Fail(NOT_FOUND, "您不在该班级中");
        current.remove(u.id);
        return answer(k);
    }

    private Object takeOver(Req q) {
        User u = teacher(q);
        Klass k = s.klass(q.need("classcode"));
        if (!k.free) throw new Fail(NOT_ALLOWED, "该班级没有被移交，不能认领");
        k.owner = u.id;
        k.free = false;
        k.members.remove(u.id);
        current.remove(u.id);
        return answer(k);
    }

    private Object list(User u, boolean owned) {
        List<Object> out = new ArrayList<>();
        for (Klass k : s.classes.values())
            if (owned ? k.owner == u.id : k.members.contains(u.id)) out.add(s.classJson(k));
        return ok("classes", out);
    }

    /** With no phone to send it to, the invitation goes to the log; the app shows the answer's text. */
    private Object invite(Req q, Klass k) {
        User u = q.user();
        String phone = q.need("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(BAD_PARAM, "手机号码格式不正确");
        String msg = "已邀请" + phone + (k == null ? "" : "加入班级" + k.name);
        System.out.println("[stub-server] " + u.name + " " + msg + (k == null ? "" : ", class code " + k.code));
        return ok("error_msg", msg);
    }
}
