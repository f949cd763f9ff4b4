// Stand-in for the app's backend: accounts and profile (user/*), schools (school/*), contacts,
// the version check and feedback (common/*).
package server;

import static server.StubServer.*;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import server.Store.Klass;
import server.Store.School;
import server.Store.User;

final class Accounts {
    private final Store s;
    private final Random random = new Random();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    /** The contacts each user was last sent (without their time): contactlistupdated answers "0" while they stand. */
    private final Map<Integer, String> sent = new HashMap<>();

    Accounts(Store s) {
        this.s = s;
    }

    void register(Map<String, Endpoint> r) {
        r.put("/user/getsms", this::getSms);
        r.put("/user/getemailtoken", this::getEmailToken);
        r.put("/user/register", this::register);
        r.put("/user/login", q -> ok("user", s.userJson(q.user())));
        r.put("/user/wx_register", this::wxRegister);
        r.put("/user/wx_set_role", this::wxSetRole);
        r.put("/user/changepassword", this::changePassword);
        r.put("/user/update", this::update);
        r.put("/user/contactlist", this::contactList);
        r.put("/user/contactlistupdated", q -> GSON.toJson(contacts(q.user())).equals(sent.get(q.user().id)) ? "0" : "1");
        r.put("/school/bind", this::bind);
        r.put("/school/unbind", q -> {
            q.user().school = null;
            return ok();
        });
        r.put("/common/chkversion", this::checkVersion);
        r.put("/common/feedback", this::feedback);
    }

    /** Makes a code for a phone or e-mail; with no phone to send it to, it goes to the log. */
    private void makeCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        CODES.put(to, code);
        System.out.println("[stub-server] code for " + to + ": " + code);
    }

    private void checkCode(String to, String token) {
        String code = CODES.get(to);
        if (code == null || !code.equals(token)) throw new Fail(BAD_CODE, "验证码错误");
        CODES.remove(to);
    }

    private Object getSms(Req q) {
        String phone = q.need("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(BAD_PARAM, "手机号码格式不正确");
        makeCode(phone);
        return ok("error_msg", "验证码已发送");
    }

    private Object getEmailToken(Req q) {
        String email = q.need("email");
        User u = s.byLogin(email);
        if (u == null || !email.equals(u.email)) throw new Fail(NO_ACCOUNT, "该邮箱未注册");
        makeCode(email);
        return ok();
    }

    private Object register(Req q) {
        User u = new User();
        String phone = q.p("phone");
        if (phone != null && !phone.isEmpty()) {
            if (s.byLogin(phone) != null) throw new Fail(TAKEN, "该手机号已注册");
            checkCode(phone, q.p("token"));
            u.phone = phone;
        } else {
            u.email = q.need("email");
            if (s.byLogin(u.email) != null) throw new Fail(TAKEN, "该邮箱已注册");
        }
        u.role = role(q);
        u.name = q.need("name");
        u.password = q.need("password");
        u.id = s.next("user");
        s.users.put(u.id, u);
        return ok("user", s.userJson(u));
    }

    private static String role(Req q) {
        String role = q.need("role");
        if (!role.matches("[123]")) throw new Fail(BAD_PARAM, "角色不正确: " + role);
        return role;
    }

    /**
     * QQ/WeChat sign-in: the identity is the account (password "weixin"), role "0" until chosen. The
     * avatar is the server's default one, since the third-party "head" URL is not on this server.
     */
    private Object wxRegister(Req q) {
        String identity = q.need("identity");
        User u = s.byLogin(identity);
        if (u == null) {
            u = new User();
            u.id = s.next("user");
            u.wxId = identity;
            u.password = "weixin";
            u.role = "0";
            String name = q.p("name");
            u.name = name == null || name.isEmpty() ? "用户" + u.id : name;
            s.users.put(u.id, u);
        }
        return ok("user", s.userJson(u));
    }

    private Object wxSetRole(Req q) {
        User u = q.user();
        u.role = role(q);
        return ok("user", s.userJson(u));
    }

    private Object changePassword(Req q) {
        String email = q.p("email");
        String to = email != null && !email.isEmpty() ? email : q.need("phone");
        User u = s.byLogin(to);
        if (u == null) throw new Fail(NO_ACCOUNT, "账号不存在");
        String password = q.need("password");
        checkCode(to, q.p("token"));
        u.password = password;
        return ok("user", s.userJson(u));
    }

    private Object update(Req q) {
        User u = q.user();
        String name = q.p("name"), password = q.p("password");
        if (password != null && password.isEmpty()) throw new Fail(BAD_PARAM, "密码不能为空");
        String phone = q.p("phone");
        if (phone != null) { // binding or changing the phone: its SMS code must match
            User other = s.byLogin(phone);
            if (other != null && other != u) throw new Fail(TAKEN, "该手机号已注册");
            checkCode(phone, q.p("token"));
            u.phone = phone;
        }
        if (name != null && !name.trim().isEmpty()) u.name = name.trim();
        if (password != null) u.password = password;
        u.push = q.optInt("push", u.push);
        return ok("user", s.userJson(u));
    }

    /** The classes the caller is in (with everyone in them) and the caller's school. */
    private Object contactList(Req q) {
        User u = q.user();
        Map<String, Object> contacts = contacts(u);
        sent.put(u.id, GSON.toJson(contacts));
        Map<String, Object> answer = ok("time", Store.now());
        answer.putAll(contacts);
        return answer;
    }

    /** The school's and the classes' members that the user sees. */
    private Map<String, Object> contacts(User u) {
        List<Object> classes = new ArrayList<>();
        for (Klass k : s.classes.values()) {
            List<Integer> all = s.everyone(k);
            if (!all.contains(u.id)) continue;
            List<Object> members = new ArrayList<>();
            for (int id : all) members.add(s.person(s.user(id)));
            classes.add(obj("id", k.id, "name", k.name, "code", k.code, "members", members));
        }
        Map<String, Object> school = null;
        if (u.school != null) {
            List<Object> members = new ArrayList<>();
            for (User o : s.users.values()) if (o.school == u.school) members.add(s.person(o));
            school = obj("name", u.school.name, "code", u.school.code, "members", members);
        }
        return obj("school", school, "classes", classes);
    }

    private Object bind(Req q) {
        User u = q.user();
        String code = q.need("schoolcode");
        for (School sc : s.schools.values()) {
            if (sc.code.equalsIgnoreCase(code)) {
                u.school = sc;
                return ok("school", Store.schoolBrief(sc));
            }
        }
        throw new Fail(NOT_FOUND, "学校代码不存在");
    }

    /** A download URL when the app's version code is older than the data file's version. */
    private Object checkVersion(Req q) {
        JsonObject v = s.data.getAsJsonObject("version");
        String url = "";
        if (v != null && q.optInt("version_code", 0) < v.get("code").getAsInt()) url = Find.resolve(s, v.get("url").getAsString());
        return ok("url", url);
    }

    private Object feedback(Req q) {
        User u = q.user();
        feedback.add(obj("user", u.id, "feedback", q.need("feedback"), "time", Store.now()));
        return ok();
    }
}
