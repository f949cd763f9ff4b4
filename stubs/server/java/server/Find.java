// Stand-in for the app's backend: find (video/*) and the personal center (transaction/*, content/*),
// all from the data file: videos with their keywords, points, shares, purchases and follows.
package server;

import static server.StubServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import server.Store.User;

final class Find {
    static final int PAGE = 3;

    private final Store s;

    Find(Store s) {
        this.s = s;
    }

    void register(Map<String, Endpoint> r) {
        r.put("/video/keywordlist", q -> {
            q.user();
            JsonObject k = s.data.getAsJsonObject("keywords");
            return ok("subject", k.get("subject"), "grade", k.get("grade"));
        });
        r.put("/video/videolist", this::videos);
        r.put("/transaction/mybills", q -> {
            List<Object> rows = new ArrayList<>();
            int credit = 0;
            for (JsonObject o : rows(q.user(), "points")) {
                credit += o.get("credit").getAsInt();
                rows.add(obj("date", o.get("date").getAsString(), "comment", o.get("comment").getAsString(),
                        "credit", o.get("credit").getAsString()));
            }
            return ok("credit", credit, "credit_brief", rows);
        });
        r.put("/content/sharelist", q -> {
            User u = q.user();
            return ok("follow_number", rows(u, "follows").size(), "shared_list", shares(u, "shares"));
        });
        r.put("/content/purchaselist", q -> ok("purchased_list", shares(q.user(), "purchases")));
        r.put("/content/followlist", q -> ok("purchased_list", shares(q.user(), "follows"))); // read as a BuyBean
    }

    /** A URL from the data file; a relative one is on this server. */
    static String resolve(Store s, String url) {
        return url.startsWith("http") ? url : s.base + url;
    }

    /** The data file's rows of a kind for this account: "account" is one of its logins, or "*". */
    private List<JsonObject> rows(User u, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list(kind)) {
            String a = e.getAsJsonObject().get("account").getAsString();
            if (a.equals("*") || a.equals(u.phone) || a.equals(u.email) || a.equals(u.wxId)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private List<Object> shares(User u, String kind) {
        List<Object> out = new ArrayList<>();
        for (JsonObject o : rows(u, kind))
            out.add(obj("cover_url", resolve(s, o.get("cover_url").getAsString()), "title", o.get("title").getAsString(),
                    "date", o.get("date").getAsString(), "downloads", o.get("downloads").getAsString(),
                    "credit", o.get("credit").getAsString(), "onsale", o.get("onsale").getAsString(),
                    "score", o.get("score").getAsString()));
        return out;
    }

    /** A page of the videos of a grade and subject (0 or none = all) whose title holds the keyword
     * (if any); past the end, no list. */
    private Object videos(Req q) {
        q.user();
        int page = Math.max(1, q.optInt("page", 1)), grade = q.optInt("grade", 0), subject = q.optInt("subject", 0);
        String keyword = q.p("keyword") == null ? "" : q.p("keyword").trim();
        List<Object> all = new ArrayList<>();
        for (JsonElement e : s.list("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (grade != 0 && v.get("grade").getAsInt() != grade || subject != 0 && v.get("subject").getAsInt() != subject
                    || !v.get("title").getAsString().contains(keyword)) continue;
            all.add(obj("title", v.get("title").getAsString(), "brief", v.get("brief").getAsString(),
                    "cover", resolve(s, v.get("cover").getAsString()), "url", resolve(s, v.get("url").getAsString())));
        }
        int from = (page - 1) * PAGE;
        List<Object> list = from < all.size() || page == 1 ? all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())) : null;
        return ok("page_number", page, "video_list", list);
    }
}
