// Stand-in for the app's backend: upload slots (file/upload), OSS signing tokens (file/gettoken),
// the avatar upload (user/postimg), the OSS stand-in's objects (PUT/GET/DELETE /oss/<bucket>/<key>),
// the default images (GET /img/<name>.png) and the files of the media folder (GET /media/<name>).
package server;

import static server.StubServer.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import server.Store.Obj;
import server.Store.Upload;
import server.Store.User;

final class Files {
    static final String BUCKET = "wutong-media", ACCESS_KEY = "stub", SECRET = "stub-secret";

    private final Store s;

    Files(Store s) {
        this.s = s;
    }

    void register(Map<String, Endpoint> r) {
        r.put("/file/upload", this::slot);
        r.put("/file/gettoken", q -> ok("token", token(q.need("method"), nz(q.p("type")), nz(q.p("date")), q.need("resource"))));
        r.put("/user/postimg", this::avatar);
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "amr": return "audio/amr";
            case "spx": return "audio/ogg";
            default: return "application/octet-stream";
        }
    }

    /** Hands out a slot for the file that the app will then PUT through the OSS stand-in. */
    private Object slot(Req q) {
        q.user();
        String file = q.need("file"), usage = q.need("usage");
        String name = file.substring(file.lastIndexOf('/') + 1);
        Upload u = new Upload();
        u.id = String.valueOf(s.next("upload"));
        u.bucket = BUCKET;
        u.usage = usage;
        u.type = type(name);
        u.object = usage + "/" + u.id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        s.uploads.put(u.id, u);
        return ok("id", u.id, "bucket", u.bucket, "object", u.object, "contenttype", u.type,
                "Content-Type", u.type, "upload_url", s.url(u));
    }

    /** The OSS V1 signature: "OSS ak:" + base64(hmac-sha1(secret, method\n\ntype\ndate\nresource)). */
    static String token(String method, String type, String date, String resource) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String content = method + "\n\n" + type + "\n" + date + "\n" + resource;
        return "OSS " + ACCESS_KEY + ":" + Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    /** The avatar: credentials in freewifi-* headers or fields, bytes as a file part or the raw body. */
    private Object avatar(Req q) {
        User u = s.auth(field(q, "freewifi-login"), field(q, "freewifi-passwd"));
        byte[] bytes = q.files.isEmpty() ? q.body : q.files.values().iterator().next();
        if (bytes.length == 0) throw new Fail(BAD_PARAM, "缺少文件");
        String name = field(q, "freewifi-filename");
        String key = "avatar/" + u.id + "-" + s.next("avatar") + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        Obj o = new Obj();
        o.bytes = bytes;
        o.type = name == null ? "image/jpeg" : type(name);
        s.objects.put(BUCKET + "/" + key, o);
        u.head = s.base + "oss/" + BUCKET + "/" + key;
        return ok("url", u.head);
    }

    private static String field(Req q, String name) {
        String v = q.header(name);
        if (v == null) v = q.p(name);
        return v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    /** /oss/<bucket>/<key>: PUT stores, GET serves, DELETE removes (PUT and DELETE signed with a
     * token from file/gettoken); /img/<name>.png: a default image; /media/<name>: a file of the media
     * folder, 404 when it isn't there. */
    void serveObject(Req q) throws Exception {
        if (q.path.startsWith("/img/")) {
            send(q.ex, 200, "image/png", png(q.path));
            return;
        }
        if (q.path.startsWith("/media/")) {
            Path f = s.media.resolve(q.path.substring("/media/".length()));
            if (java.nio.file.Files.isRegularFile(f)) send(q.ex, 200, "application/octet-stream", java.nio.file.Files.readAllBytes(f));
            else send(q.ex, 404, "text/plain; charset=utf-8", "no such file");
            return;
        }
        String key = q.path.substring("/oss/".length());
        // Only PUT and DELETE are checked, by exact equality with the recomputed token. The Date
        // header is never compared with the clock, unlike OSS, which rejects a signed request
        // whose Date is too far from its own time.
        if ((q.method.equals("PUT") || q.method.equals("DELETE")) && !token(q.method, nz(q.header("Content-Type")),
                nz(q.header("Date")), "/" + key).equals(q.header("Authorization"))) {
            send(q.ex, 403, "text/plain; charset=utf-8", "SignatureDoesNotMatch");
            return;
        }
        switch (q.method) {
            case "PUT": {
                Obj o = new Obj();
                o.bytes = q.body;
                o.type = q.header("Content-Type");
                s.objects.put(key, o);
                q.ex.getResponseHeaders().set("ETag", "\"" + HexFormat.of().withUpperCase()
                        .formatHex(MessageDigest.getInstance("MD5").digest(q.body)) + "\"");
                send(q.ex, 200, null, new byte[0]);
                return;
            }
            case "DELETE":
                s.objects.remove(key);
                send(q.ex, 204, null, new byte[0]);
                return;
            default: {
                Obj o = s.objects.get(key);
                if (o == null) send(q.ex, 404, "text/plain; charset=utf-8", "NoSuchKey");
                else send(q.ex, 200, o.type, o.bytes);
            }
        }
    }

    /** A small solid square whose colour comes from the name: avatars, group and cover images. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
