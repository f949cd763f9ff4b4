// Stand-in for the app's backend: the state in memory that the endpoints share (accounts, schools,
// classes, upload slots and stored objects), the data file read at start, and the JSON views of them.
package server;

import static server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final class User {
        int id, push = 1;
        String phone = "", email = "", wxId, password, role, name, head;
        School school;
    }

    static final class School {
        int id;
        String name, code;
    }

    static final class Klass {
        int id, owner, push = 1;
        String code, name;
        boolean free; // handed over, waiting to be taken over
        final Set<Integer> members = new LinkedHashSet<>(); // everyone but the owner
    }

    /** An upload slot: the object the OSS stand-in puts the bytes to. */
    static final class Upload {
        String id, bucket, object, type, usage;
    }

    static final class Obj {
        byte[] bytes;
        String type;
    }

    final String base;
    final JsonObject data;
    final Path media; // the folder named media beside the data file: files served at /media/<name>
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, School> schools = new LinkedHashMap<>();
    final Map<Integer, Klass> classes = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, Obj> objects = new HashMap<>(); // by "bucket/object"
    private final Map<String, Integer> ids = new HashMap<>();

    Store(String base, String dataFile) throws IOException {
        this.base = base;
        Path file = dataFile != null ? Paths.get(dataFile) : shippedData();
        media = file.toAbsolutePath().getParent().resolve("media");
        data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : list("schools")) {
            JsonObject o = e.getAsJsonObject();
            School s = new School();
            s.id = o.get("id").getAsInt();
            s.name = o.get("name").getAsString();
            s.code = o.get("code").getAsString();
            schools.put(s.id, s);
        }
    }

    /** stubs/server/data.json, looked for from the working directory upwards. */
    private static Path shippedData() throws IOException {
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path p = d.resolve("stubs/server/data.json");
            if (Files.exists(p)) return p;
        }
        throw new IOException("stubs/server/data.json not found from " + Paths.get("").toAbsolutePath());
    }

    /** An array of the data file, or an empty one. */
    JsonArray list(String key) {
        JsonElement e = data.get(key);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    /** The next id of a kind: 1, 2, 3, ... */
    int next(String kind) {
        return ids.merge(kind, 1, Integer::sum);
    }

    static String now() {
        return String.format("%tF %<tT", java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Shanghai")));
    }

    // ---- accounts ----

    User byLogin(String login) {
        if (login == null || login.isEmpty()) return null;
        for (User u : users.values())
            if (login.equals(u.phone) || login.equals(u.email) || login.equals(u.wxId)) return u;
        return null;
    }

    User auth(String login, String passwd) {
        User u = byLogin(login);
        if (u == null) throw new Fail(NO_ACCOUNT, "账号不存在");
        if (!u.password.equals(passwd)) throw new Fail(BAD_PASSWORD, "密码错误");
        return u;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Fail(NOT_FOUND, "用户不存在: " + id);
        return u;
    }

    String head(User u) {
        return u.head != null ? u.head : base + "img/avatar.png";
    }

    /** The Users bean of user/login and the like. */
    Map<String, Object> userJson(User u) {
        return obj("id", u.id, "role", u.role, "name", u.name, "email", u.email, "phone", u.phone,
                "push", u.push, "headsmallurl", head(u), "headurl", head(u),
                "school", u.school == null ? 0 : 1, "schoolbrief", schoolBrief(u.school), "wx_id", u.wxId);
    }

    /** A person in member lists (contacts, classes, discussion groups). */
    Map<String, Object> person(User u) {
        return obj("id", u.id, "name", u.name, "role", u.role, "phone", u.phone, "email", u.email,
                "headsmallurl", head(u), "headurl", head(u), "signiture", null); // no signature: the app shows the name
    }

    static Map<String, Object> schoolBrief(School s) {
        return s == null ? null : obj("id", s.id, "name", s.name, "code", s.code);
    }

    // ---- classes ----

    Klass klass(String code) {
        for (Klass k : classes.values()) if (k.code.equalsIgnoreCase(code == null ? "" : code.trim())) return k;
        throw new Fail(NOT_FOUND, "班级不存在: " + code);
    }

    Klass klass(int id) {
        Klass k = classes.get(id);
        if (k == null) throw new Fail(NOT_FOUND, "班级不存在: " + id);
        return k;
    }

    /** Owner (if any) and members. */
    List<Integer> everyone(Klass k) {
        List<Integer> all = new ArrayList<>();
        if (k.owner != 0) all.add(k.owner);
        all.addAll(k.members);
        return all;
    }

    /** The ClassBean: members are everyone but the owner. */
    Map<String, Object> classJson(Klass k) {
        List<Object> members = new ArrayList<>();
        for (int id : k.members) members.add(person(user(id)));
        return obj("id", k.id, "name", k.name, "code", k.code, "owner", k.owner,
                "ownerbrief", k.owner == 0 ? null : person(user(k.owner)), "members", members, "push", k.push);
    }

    // ---- uploads ----

    Upload upload(String id) {
        Upload u = uploads.get(id);
        if (u == null) throw new Fail(NOT_FOUND, "文件不存在: " + id);
        return u;
    }

    String url(Upload u) {
        return base + "oss/" + u.bucket + "/" + u.object;
    }

    /** The URL of an upload id, or null for none. */
    String urlOf(String id) {
        return id == null || id.isEmpty() ? null : url(upload(id));
    }

    // ---- form values that hold JSON arrays ----

    static List<Integer> ints(String json) {
        List<Integer> out = new ArrayList<>();
        for (String s : strs(json)) out.add(Integer.valueOf(s));
        return out;
    }

    static List<String> strs(String json) {
        List<String> out = new ArrayList<>();
        if (json == null || json.trim().isEmpty() || json.trim().equals("null")) return out;
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) out.add(e.getAsString());
        } catch (RuntimeException e) {
            throw new Fail(BAD_PARAM, "参数格式不正确: " + json);
        }
        return out;
    }
}
