/*
 * Stand-in for the app's HTTP API servers (the api., app., live. ... hosts), which can't be had
 * here. A small local server on loopback: the app's OkHttp client is pointed at it by the system
 * property bili.api.server (app.player.HttpClientHolder), which keeps each request's path and
 * query.
 *
 * It answers a GET from the data folder: the file <data>/<path>.json is the whole answer (the
 * JSON envelope {"code":0,"message":"0","data":...}). It keeps what the app sends: a relation
 * change (follow, unfollow, block, unblock) is kept and the later reads of the relation and of
 * the black list answer from it; a posted comment, a like and a deletion (of a posted comment or of
 * one of the data folder's) are kept and the later reads of the comment list (sorted and paged as
 * asked) and of a comment's replies answer from them; any other POST is kept by path, and answered
 * from its file when the data folder has one (a read by POST), else with code 0. A like of a video
 * (taken back when the app says it likes it already) is kept, and the later reads of the video's
 * detail answer the viewer's state (req_user) and counts from it. The watch-later list starts as
 * its file's and keeps the videos added to it and removed from it; so does the account's danmaku
 * block keyword list (an added keyword gets a new id). A posted dynamic (a picture or a text one)
 * is kept, and the following feed's reads answer it first, above its file's cards. The space privacy settings that the app
 * sets (by GET) answer the later reads of them. Sign-in, the account's info and
 * tokens answer from Passport's accounts. A search
 * answers the entries of its file that hold the keyword, page by page; any other file's list
 * (data, data.items or data.list) is one page, and a later page of it (a pn above one asked before) answers
 * empty. A play URL answers the asked
 * video (cid) at the asked quality (qn) or the nearest one it has. What it doesn't hold is
 * answered with code -404. A gRPC call (content type application/grpc) answers its
 * <data>/<service>/<method>.pb, the reply message's bytes, as one gRPC frame.
 * Each GET's query is kept by path too.
 * Start: ApiServer.start(port, dataDir), or java apiserver.ApiServer [port] [dataDir].
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ApiServer implements HttpHandler {
    /** Relation attributes: what a relation change leaves. */
    static final int NONE = 0, FOLLOWING = 2, BLOCKED = 128;
    private static final String DYNAMICS = "/dynamic_svr/v1/dynamic_svr/";

    private final HttpServer server;
    private final File dataDir;
    /** fid -> {mid, attribute, mtime} set by relation changes. */
    private final Map<Long, JSONObject> relations = new LinkedHashMap<>();
    /** The comments posted since the start, oldest first. */
    private final List<JSONObject> comments = new ArrayList<>();
    private long lastRpId;
    /** The data folder's comments that were liked or deleted since the start, by rpid. */
    private final Map<Long, JSONObject> changedData = new HashMap<>();
    /** path -> the forms posted to it. */
    private final Map<String, List<Map<String, String>>> posts = new HashMap<>();
    /** The parameters of each GET, by path. */
    private final Map<String, List<Map<String, String>>> gets = new HashMap<>();
    /** aid -> what was done to the video since the start: its req_user flags and its counts' changes. */
    private final Map<Long, JSONObject> videoActions = new HashMap<>();
    /** The watch-later list's videos, latest added first, once the list was read or changed. */
    private List<JSONObject> watchLater;
    private List<JSONObject> filters;
    private JSONObject spaceSettings;
    /** The dynamics posted since the start (a picture or a text), latest first, as feed cards. */
    private final List<JSONObject> dynamics = new ArrayList<>();
    /** Accounts, tokens and sessions (sign-in, the account's info, refresh, sign-out). */
    private final Passport passport = new Passport();

    private ApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static ApiServer start(int port, File dataDir) throws IOException {
        return new ApiServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/apiserver/data");
        ApiServer apiServer = start(port, data);
        System.out.println("API stand-in on " + apiServer.url() + ", data " + data);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The forms posted to a path, oldest first. */
    public synchronized List<Map<String, String>> posted(String path) {
        List<Map<String, String>> list = posts.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** The parameters of the GETs of a path, oldest first. */
    public synchronized List<Map<String, String>> requested(String path) {
        List<Map<String, String>> list = gets.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/grpc")) {
            answerGrpc(exchange, path);
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            String form = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // a form's fields are kept; an uploaded file (multipart) is not
            params.putAll(parse(type != null && type.startsWith("multipart/") ? null : form));
        }
        Object answer;
        synchronized (this) {
            answer = answer(exchange.getRequestMethod(), path, params);
        }
        byte[] body = (answer == null ? envelope(-404, "not found", null) : answer).toString()
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object answer(String method, String path, Map<String, String> params) throws IOException {
        JSONObject signIn = passport.answer(path, params, file(path));
        if (signIn != null) {
            return signIn;
        }
        if ("POST".equals(method)) {
            List<Map<String, String>> list = posts.get(path);
            if (list == null) {
                posts.put(path, list = new ArrayList<>());
            }
            list.add(params);
            if (path.equals("/x/relation/modify")) {
                return changeRelation(params);
            }
            if (path.startsWith("/x/v2/reply/")) {
                return changeComments(path, params);
            }
            if (path.equals("/x/v2/view/like")) {
                return likeVideo(params);
            }
            if (path.startsWith("/x/v2/history/toview/")) {
                return changeWatchLater(path, parseLong(params.get("aid")));
            }
            if (path.startsWith("/x/dm/filter/user/")) {
                return changeFilters(path, params);
            }
            if (path.equals(DYNAMICS + "publish_image_following") || path.equals(DYNAMICS + "create_following")) {
                return postDynamic(path, params);
            }
            // a read that goes by POST (the payment panels) answers from its file like a GET
            JSONObject read = file(path);
            return read != null ? read : envelope(0, "0", null);
        }
        if (!gets.containsKey(path)) {
            gets.put(path, new ArrayList<Map<String, String>>());
        }
        gets.get(path).add(params);
        JSONObject file = file(path);
        if (path.equals("/x/relation")) {
            JSONObject relation = relations.get(parseLong(params.get("fid")));
            return relation != null ? envelope(0, "0", relation) : file;
        }
        if (path.equals("/x/relation/blacks")) {
            return blackList(file);
        }
        if (path.equals("/x/v2/reply/main")) {
            return commentList(file, params);
        }
        if (path.equals("/x/v2/reply")) {
            return commentPage(file, params);
        }
        if (path.startsWith("/x/v2/reply/reply")) {
            return commentDetail(file, params);
        }
        if (path.equals("/x/v2/view") && file != null && file.getJSONObject("data") != null) {
            return videoDetail(file, parseLong(params.get("aid")));
        }
        if (path.equals("/x/v2/search")) {
            return search(file, params);
        }
        if (path.equals("/x/playurl")) {
            return playUrl(file, params);
        }
        if (path.equals("/api/member/setSettings")) {
            spaceSettings = new JSONObject();
            for (String key : new String[] {"fav_video", "bangumi", "groups", "coins_video", "played_game", "likes_video"}) {
                spaceSettings.put(key, "1".equals(params.get(key)));
            }
            return envelope(0, "0", null);
        }
        if (path.equals("/api/member/getSettings") && spaceSettings != null) {
            return spaceSettings;
        }
        if (path.equals("/x/dm/filter/user")) {
            JSONObject list = new JSONObject();
            list.put("rule", new JSONArray(new ArrayList<Object>(filters(file))));
            return envelope(0, "0", list);
        }
        if (path.equals(DYNAMICS + "get_new_following_info")) {
            return followingFeed(file);
        }
        if (path.equals("/x/v2/history/toview")) {
            JSONObject list = new JSONObject();
            list.put("count", watchLater(file).size());
            list.put("list", new JSONArray(new ArrayList<Object>(watchLater)));
            return envelope(0, "0", list);
        }
        if (file != null && isLaterPage(gets.get(path), params)) {
            return laterPage(file);
        }
        return file;
    }

    /** Whether an earlier GET of the path asked for a lower page (pn) than this one. */
    private static boolean isLaterPage(List<Map<String, String>> asked, Map<String, String> params) {
        long page = parseLong(params.get("pn"));
        for (Map<String, String> earlier : asked) {
            if (earlier.containsKey("pn") && parseLong(earlier.get("pn")) < page) {
                return true;
            }
        }
        return false;
    }

    /** A data file's list (data, data.items or data.list) is one page: a later page of it is empty. */
    private static JSONObject laterPage(JSONObject file) {
        Object data = file.get("data");
        if (data instanceof JSONArray) {
            return envelope(0, "0", new JSONArray());
        }
        for (String key : new String[] {"items", "list"}) {
            if (data instanceof JSONObject && ((JSONObject) data).get(key) instanceof JSONArray) {
                JSONObject page = new JSONObject((JSONObject) data);
                page.put(key, new JSONArray());
                return envelope(0, "0", page);
            }
        }
        return file;
    }

    /** The watch-later list: at first the data folder's. */
    private List<JSONObject> watchLater(JSONObject file) {
        if (watchLater == null) {
            watchLater = new ArrayList<>();
            JSONObject data = file == null ? null : file.getJSONObject("data");
            if (data != null && data.getJSONArray("list") != null) {
                for (Object entry : data.getJSONArray("list")) {
                    watchLater.add((JSONObject) entry);
                }
            }
        }
        return watchLater;
    }

    /**
     * add puts the video first (taking it from where it was), with the title and cover of the data
     * folder's detail when that is the video's; del takes it off.
     */
    private JSONObject changeWatchLater(String path, long aid) throws IOException {
        List<JSONObject> list = watchLater(file("/x/v2/history/toview"));
        list.removeIf(entry -> entry.getLongValue("aid") == aid);
        if (path.equals("/x/v2/history/toview/add")) {
            JSONObject entry = new JSONObject();
            entry.put("aid", aid);
            JSONObject view = file("/x/v2/view");
            JSONObject detail = view == null ? null : view.getJSONObject("data");
            if (detail != null && detail.getLongValue("aid") == aid) {
                entry.put("title", detail.getString("title"));
                entry.put("pic", detail.getString("pic"));
            }
            list.add(0, entry);
        } else if (!path.equals("/x/v2/history/toview/del")) {
            return envelope(-404, "not found", null);
        }
        return envelope(0, "0", null);
    }

    /** The account's danmaku block keywords: at first the data folder's. */
    private List<JSONObject> filters(JSONObject file) {
        if (filters == null) {
            filters = new ArrayList<>();
            JSONObject data = file == null ? null : file.getJSONObject("data");
            if (data != null && data.getJSONArray("rule") != null) {
                for (Object rule : data.getJSONArray("rule")) {
                    filters.add((JSONObject) rule);
                }
            }
        }
        return filters;
    }

    /** add keeps a keyword (type, filter) first under a new id and answers the id; del takes the ids off. */
    private JSONObject changeFilters(String path, Map<String, String> params) throws IOException {
        List<JSONObject> list = filters(file("/x/dm/filter/user"));
        if (path.equals("/x/dm/filter/user/add")) {
            long id = 1;
            for (JSONObject rule : list) {
                id = Math.max(id, rule.getLongValue("id") + 1);
            }
            JSONObject rule = new JSONObject();
            rule.put("id", id);
            rule.put("type", parseLong(params.get("type")));
            rule.put("filter", params.get("filter"));
            list.add(0, rule);
            JSONObject answer = new JSONObject();
            answer.put("id", id);
            return envelope(0, "0", answer);
        }
        if (path.equals("/x/dm/filter/user/del")) {
            List<String> ids = Arrays.asList(String.valueOf(params.get("ids")).split(","));
            list.removeIf(rule -> ids.contains(rule.getString("id")));
            return envelope(0, "0", null);
        }
        return envelope(-404, "not found", null);
    }

    /**
     * Keeps a posted dynamic first as a feed card: a picture one (its description and pic_list) or
     * a text one (its content), by the signed-in account; answers its new id.
     */
    private JSONObject postDynamic(String path, Map<String, String> params) {
        JSONObject account = passport.account(params.get("access_key"));
        long uid = account != null ? account.getLongValue("mid") : parseLong(params.get("uid"));
        String name = account != null ? account.getString("name") : null;
        // newest first: the next id follows the first one's
        long id = dynamics.isEmpty() ? 1 : dynamics.get(0).getJSONObject("desc").getLongValue("dynamic_id") + 1;
        boolean picture = path.endsWith("publish_image_following");
        JSONObject item = new JSONObject();
        JSONObject user = new JSONObject();
        user.put("uid", uid);
        if (picture) {
            item.put("description", params.get("description"));
            item.put("pictures", JSON.parseArray(params.get("pic_list")));
            user.put("name", name);
        } else {
            item.put("content", params.get("content"));
            user.put("uname", name);
        }
        JSONObject card = new JSONObject();
        card.put("item", item);
        card.put("user", user);
        JSONObject info = new JSONObject();
        info.put("uid", uid);
        info.put("uname", name);
        JSONObject profile = new JSONObject();
        profile.put("info", info);
        JSONObject desc = new JSONObject();
        desc.put("uid", uid);
        desc.put("type", picture ? 2 : 4);
        desc.put("dynamic_id", id);
        desc.put("timestamp", System.currentTimeMillis() / 1000);
        desc.put("user_profile", profile);
        JSONObject dynamic = new JSONObject();
        dynamic.put("desc", desc);
        dynamic.put("card", card.toJSONString());
        dynamics.add(0, dynamic);
        JSONObject answer = new JSONObject();
        answer.put("dynamic_id", id);
        answer.put("doc_id", String.valueOf(id));
        return envelope(0, "0", answer);
    }

    /** The following feed: the posted dynamics first, then the data folder's cards. */
    private JSONObject followingFeed(JSONObject file) {
        JSONObject data = file == null || file.getJSONObject("data") == null ? new JSONObject() : new JSONObject(file.getJSONObject("data"));
        JSONArray cards = new JSONArray(new ArrayList<Object>(dynamics));
        if (data.getJSONArray("cards") != null) {
            cards.addAll(data.getJSONArray("cards"));
        }
        data.put("cards", cards);
        return envelope(0, "0", data);
    }

    private JSONObject videoActions(long aid) {
        JSONObject actions = videoActions.get(aid);
        if (actions == null) {
            videoActions.put(aid, actions = new JSONObject());
            actions.put("req_user", new JSONObject());
            actions.put("stat", new JSONObject());
        }
        return actions;
    }

    /** like 0 likes the video, 1 (the app's "liked already") takes the like back. */
    private JSONObject likeVideo(Map<String, String> params) {
        JSONObject actions = videoActions(parseLong(params.get("aid")));
        boolean like = parseLong(params.get("like")) == 0;
        actions.getJSONObject("req_user").put("like", like ? 1 : 0);
        JSONObject stat = actions.getJSONObject("stat");
        stat.put("like", stat.getIntValue("like") + (like ? 1 : -1));
        return envelope(0, "0", new JSONObject());
    }

    /**
     * The data folder's detail with what was done to the video since: req_user's flags (an empty
     * req_user when nothing was), the counts' changes.
     */
    private JSONObject videoDetail(JSONObject file, long aid) {
        JSONObject actions = videoActions.get(aid);
        JSONObject data = file.getJSONObject("data");
        JSONObject user = data.getJSONObject("req_user") != null ? data.getJSONObject("req_user") : new JSONObject();
        data.put("req_user", user);
        if (actions != null) {
            user.putAll(actions.getJSONObject("req_user"));
            JSONObject stat = data.getJSONObject("stat") != null ? data.getJSONObject("stat") : new JSONObject();
            for (Map.Entry<String, Object> change : actions.getJSONObject("stat").entrySet()) {
                stat.put(change.getKey(), stat.getIntValue(change.getKey()) + (Integer) change.getValue());
            }
            data.put("stat", stat);
        }
        return file;
    }

    /**
     * A search over the data folder's results: those whose title holds the keyword, whatever its
     * case, one page of them (pn from 1, ps of them, 20 unless given).
     */
    private static JSONObject search(JSONObject file, Map<String, String> params) {
        if (file == null) {
            return null;
        }
        JSONObject data = file.getJSONObject("data");
        String keyword = params.containsKey("keyword") ? params.get("keyword").toLowerCase() : "";
        List<Object> found = new ArrayList<>();
        for (Object entry : data.getJSONArray("item")) {
            String title = ((JSONObject) entry).getString("title");
            if (title != null && title.toLowerCase().contains(keyword)) {
                found.add(entry);
            }
        }
        int size = params.containsKey("ps") ? (int) parseLong(params.get("ps")) : 20;
        int num = Math.max(1, (int) parseLong(params.get("pn")));
        int from = Math.min(found.size(), (num - 1) * size);
        JSONObject page = new JSONObject(data);
        page.put("item", new JSONArray(found.subList(from, Math.min(found.size(), from + size))));
        page.put("page", num);
        return envelope(0, "0", page);
    }

    /**
     * A video's play URL at a quality. The file holds each video by its cid: its qualities, best
     * first (accept_quality, with accept_format and accept_description in that order), its length,
     * and each quality's segments (durl, by quality). The answer is the asked quality (qn), else
     * the best one below it, else the lowest; qn 0 leaves the choice here, which is the best one.
     */
    private static JSONObject playUrl(JSONObject file, Map<String, String> params) {
        JSONObject video = file == null ? null : file.getJSONObject("data").getJSONObject(params.get("cid"));
        if (video == null) {
            return null;
        }
        JSONArray accepted = video.getJSONArray("accept_quality");
        long asked = parseLong(params.get("qn"));
        int index = accepted.size() - 1;
        for (int i = 0; i < accepted.size(); i++) {
            if (asked <= 0 || accepted.getLongValue(i) <= asked) {
                index = i;
                break;
            }
        }
        JSONObject answer = new JSONObject(new LinkedHashMap<>(video));
        answer.put("quality", accepted.get(index));
        answer.put("format", video.getString("accept_format").split(",")[index]);
        answer.put("durl", video.getJSONObject("durl").getJSONArray(String.valueOf(accepted.get(index))));
        return envelope(0, "0", answer);
    }

    /** Adding (root and parent 0 for a first-level comment), liking (action 1, 0 undoes) and deleting. */
    private JSONObject changeComments(String path, Map<String, String> params) throws IOException {
        long rpid = parseLong(params.get("rpid"));
        JSONObject comment = findComment(rpid);
        if (comment == null && !path.equals("/x/v2/reply/add")) {
            comment = dataComment(rpid);
        }
        switch (path) {
            case "/x/v2/reply/add": {
                comment = new JSONObject(true);
                comment.put("rpid", ++lastRpId);
                comment.put("oid", parseLong(params.get("oid")));
                comment.put("type", parseLong(params.get("type")));
                comment.put("root", parseLong(params.get("root")));
                comment.put("parent", parseLong(params.get("parent")));
                comment.put("ctime", System.currentTimeMillis() / 1000);
                comment.put("like", 0);
                comment.put("action", 0);
                JSONObject content = new JSONObject();
                content.put("message", params.get("message"));
                comment.put("content", content);
                comment.put("floor", thread(comment, comment.getLongValue("root")).size() + 1);
                comments.add(comment);
                JSONObject result = new JSONObject();
                result.put("rpid", comment.getLongValue("rpid"));
                result.put("need_captcha", false);
                return envelope(0, "0", result);
            }
            case "/x/v2/reply/action":
                if (comment == null) {
                    return envelope(-404, "no comment " + rpid, null);
                }
                int action = parseLong(params.get("action")) == 1 ? 1 : 0;
                if (comment.getIntValue("action") != action) {
                    comment.put("like", comment.getIntValue("like") + (action == 1 ? 1 : -1));
                    comment.put("action", action);
                }
                return envelope(0, "0", null);
            case "/x/v2/reply/del":
                if (comment == null) {
                    return envelope(-404, "no comment " + rpid, null);
                }
                if (!comments.remove(comment)) {
                    comment.put("deleted", true);
                }
                return envelope(0, "0", null);
            default:
                return envelope(0, "0", null);
        }
    }

    /**
     * The first-level comments of a thread (oid, type), each with its replies: the posted ones,
     * then the data folder's (with the likes and deletions made since). Mode 2 orders them newest
     * first, any other mode by likes. A page holds ps of them (20 unless given); the cursor's next
     * is the position (from 1) of the next page's first comment, 0 after the last page, and a
     * request's next (or prev, for the page before a position) picks the page.
     */
    private JSONObject commentList(JSONObject file, Map<String, String> params) {
        JSONObject data = file != null && file.getJSONObject("data") != null
                ? file.getJSONObject("data") : new JSONObject();
        JSONObject thread = thread(params);
        int mode = params.containsKey("mode") ? (int) parseLong(params.get("mode")) : 3;
        List<JSONObject> all = firstLevel(thread, data, mode == 2);
        int size = params.containsKey("ps") ? Math.max(1, (int) parseLong(params.get("ps"))) : 20;
        int next = (int) parseLong(params.get("next"));
        int prev = (int) parseLong(params.get("prev"));
        int from = prev > 0 ? Math.max(0, prev - 1 - size) : Math.max(0, next - 1);
        int to = prev > 0 ? Math.min(all.size(), prev - 1) : Math.min(all.size(), from + size);
        JSONArray replies = new JSONArray();
        replies.addAll(all.subList(Math.min(from, to), to));
        data.put("replies", replies);
        JSONObject cursor = data.getJSONObject("cursor") != null ? data.getJSONObject("cursor") : new JSONObject();
        cursor.put("all_count", cursor.getIntValue("all_count") + countIn(thread));
        cursor.put("mode", mode);
        cursor.put("is_begin", from == 0);
        cursor.put("is_end", to >= all.size());
        cursor.put("next", to >= all.size() ? 0 : to + 1);
        cursor.put("prev", from == 0 ? 0 : from + 1);
        data.put("cursor", cursor);
        return envelope(0, "0", data);
    }

    /**
     * The data folder's comment as it stands now (null once deleted): liked since, its replies
     * likewise, and the replies posted to it since.
     */
    private JSONObject changed(JSONObject comment) {
        JSONObject kept = changedData.get(comment.getLongValue("rpid"));
        if (kept != null) {
            comment = kept;
        }
        if (comment.getBooleanValue("deleted")) {
            return null;
        }
        JSONObject now = new JSONObject(new LinkedHashMap<>(comment));
        JSONArray replies = new JSONArray();
        int count = comment.getIntValue("rcount");
        if (comment.getJSONArray("replies") != null) {
            for (Object reply : comment.getJSONArray("replies")) {
                JSONObject r = changed((JSONObject) reply);
                if (r != null) {
                    replies.add(r);
                } else {
                    count--;
                }
            }
        }
        List<JSONObject> posted = thread(comment, comment.getLongValue("rpid"));
        replies.addAll(posted);
        now.put("replies", replies);
        now.put("rcount", count + posted.size());
        return now;
    }

    /**
     * One page (pn from 1, ps of them, 20 unless given) of the first-level comments of a thread, the
     * way commentList gathers them: sort 0 newest first, any other sort by likes.
     */
    private JSONObject commentPage(JSONObject file, Map<String, String> params) {
        JSONObject data = file != null && file.getJSONObject("data") != null
                ? file.getJSONObject("data") : new JSONObject();
        JSONObject thread = thread(params);
        List<JSONObject> all = firstLevel(thread, data, parseLong(params.get("sort")) == 0);
        int size = params.containsKey("ps") ? Math.max(1, (int) parseLong(params.get("ps"))) : 20;
        int num = Math.max(1, (int) parseLong(params.get("pn")));
        int from = Math.min(all.size(), (num - 1) * size);
        JSONArray replies = new JSONArray();
        replies.addAll(all.subList(from, Math.min(all.size(), from + size)));
        data.put("replies", replies);
        JSONObject page = data.getJSONObject("page") != null ? data.getJSONObject("page") : new JSONObject();
        page.put("num", num);
        page.put("size", size);
        page.put("count", all.size());
        page.put("acount", page.getIntValue("acount") + countIn(thread));
        data.put("page", page);
        return envelope(0, "0", data);
    }

    private static JSONObject thread(Map<String, String> params) {
        JSONObject thread = new JSONObject();
        thread.put("oid", parseLong(params.get("oid")));
        thread.put("type", parseLong(params.get("type")));
        return thread;
    }

    /** The posted first-level comments of the thread and the data folder's, newest first or by likes. */
    private List<JSONObject> firstLevel(JSONObject thread, JSONObject data, boolean newestFirst) {
        List<JSONObject> all = new ArrayList<>();
        List<JSONObject> roots = thread(thread, 0);
        for (int i = roots.size() - 1; i >= 0; i--) {
            all.add(withReplies(roots.get(i)));
        }
        if (data.getJSONArray("replies") != null) {
            for (Object reply : data.getJSONArray("replies")) {
                JSONObject comment = changed((JSONObject) reply);
                if (comment != null) {
                    all.add(comment);
                }
            }
        }
        all.sort((a, b) -> newestFirst ? Long.compare(b.getLongValue("ctime"), a.getLongValue("ctime"))
                : Integer.compare(b.getIntValue("like"), a.getIntValue("like")));
        return all;
    }

    /** A comment of the data folder's comment list, kept from now on, or null. */
    private JSONObject dataComment(long rpid) throws IOException {
        JSONObject kept = changedData.get(rpid);
        if (kept != null) {
            return kept;
        }
        JSONObject found = find(dataList(), rpid);
        if (found != null) {
            changedData.put(rpid, found);
        }
        return found;
    }

    private JSONArray dataList() throws IOException {
        JSONObject file = file("/x/v2/reply/main");
        JSONArray list = file != null && file.getJSONObject("data") != null
                ? file.getJSONObject("data").getJSONArray("replies") : null;
        return list != null ? list : new JSONArray();
    }

    private static JSONObject find(JSONArray list, long rpid) {
        for (Object item : list) {
            JSONObject comment = (JSONObject) item;
            if (comment.getLongValue("rpid") == rpid) {
                return comment;
            }
            JSONArray replies = comment.getJSONArray("replies");
            JSONObject found = replies == null ? null : find(replies, rpid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A comment with its replies as root: a posted one, or one of the data folder's comment list
     * as it stands now; otherwise the data folder's answer.
     */
    private JSONObject commentDetail(JSONObject file, Map<String, String> params) throws IOException {
        long rpid = parseLong(params.get("root"));
        JSONObject root = findComment(rpid);
        if (root != null) {
            root = withReplies(root);
        } else {
            JSONObject found = find(dataList(), rpid);
            root = found == null ? null : changed(found);
        }
        if (root == null) {
            return file;
        }
        JSONObject data = new JSONObject();
        data.put("root", root);
        JSONObject cursor = new JSONObject();
        cursor.put("all_count", root.getJSONArray("replies").size());
        cursor.put("is_begin", true);
        cursor.put("is_end", true);
        data.put("cursor", cursor);
        return envelope(0, "0", data);
    }

    private JSONObject withReplies(JSONObject comment) {
        JSONArray replies = new JSONArray();
        replies.addAll(thread(comment, comment.getLongValue("rpid")));
        comment.put("replies", replies);
        comment.put("rcount", replies.size());
        return comment;
    }

    /** The posted comments of the thread that {@code of} belongs to, under the root given. */
    private List<JSONObject> thread(JSONObject of, long root) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject comment : comments) {
            if (comment.getLongValue("oid") == of.getLongValue("oid")
                    && comment.getLongValue("type") == of.getLongValue("type")
                    && comment.getLongValue("root") == root) {
                list.add(comment);
            }
        }
        return list;
    }

    private int countIn(JSONObject thread) {
        int count = 0;
        for (JSONObject comment : comments) {
            if (comment.getLongValue("oid") == thread.getLongValue("oid")
                    && comment.getLongValue("type") == thread.getLongValue("type")) {
                count++;
            }
        }
        return count;
    }

    private JSONObject findComment(long rpid) {
        for (JSONObject comment : comments) {
            if (comment.getLongValue("rpid") == rpid) {
                return comment;
            }
        }
        return null;
    }

    private JSONObject changeRelation(Map<String, String> params) {
        long fid = parseLong(params.get("fid"));
        int act = (int) parseLong(params.get("act"));
        int attribute;
        switch (act) {
            case 1: attribute = FOLLOWING; break;
            case 5: attribute = BLOCKED; break;
            case 2: case 6: attribute = NONE; break;
            default: return envelope(-400, "unknown act " + act, null);
        }
        JSONObject relation = new JSONObject();
        relation.put("mid", fid);
        relation.put("attribute", attribute);
        relation.put("mtime", System.currentTimeMillis() / 1000);
        relations.put(fid, relation);
        return envelope(0, "0", null);
    }

    /** The data folder's black list less the users unblocked since, plus those blocked since. */
    private JSONObject blackList(JSONObject file) {
        JSONObject data = file != null && file.getJSONObject("data") != null
                ? file.getJSONObject("data") : new JSONObject();
        JSONArray list = data.getJSONArray("list") != null ? data.getJSONArray("list") : new JSONArray();
        for (Iterator<Object> it = list.iterator(); it.hasNext(); ) {
            JSONObject relation = relations.get(((JSONObject) it.next()).getLongValue("mid"));
            if (relation != null && relation.getIntValue("attribute") != BLOCKED) {
                it.remove();
            }
        }
        for (JSONObject relation : relations.values()) {
            boolean listed = false;
            for (Object user : list) {
                listed |= ((JSONObject) user).getLongValue("mid") == relation.getLongValue("mid");
            }
            if (relation.getIntValue("attribute") == BLOCKED && !listed) {
                list.add(relation);
            }
        }
        data.put("list", list);
        return envelope(0, "0", data);
    }

    /**
     * A gRPC call (/<service>/<method>) is answered from <data>/<service>/<method>.pb, the reply
     * message's bytes, in one gRPC frame with grpc-status 0; without that file, grpc-status 12
     * (unimplemented).
     */
    private void answerGrpc(HttpExchange exchange, String path) throws IOException {
        read(exchange.getRequestBody());
        File file = new File(dataDir, path.replaceAll("^/+|/+$", "") + ".pb");
        byte[] body = new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/grpc");
        if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            byte[] message = Files.readAllBytes(file.toPath());
            body = new byte[5 + message.length];
            body[1] = (byte) (message.length >>> 24);
            body[2] = (byte) (message.length >>> 16);
            body[3] = (byte) (message.length >>> 8);
            body[4] = (byte) message.length;
            System.arraycopy(message, 0, body, 5, message.length);
            exchange.getResponseHeaders().set("grpc-status", "0");
        } else {
            exchange.getResponseHeaders().set("grpc-status", "12");
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject file(String path) throws IOException {
        File file = new File(dataDir, path.replaceAll("^/+|/+$", "") + ".json");
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            return null;
        }
        return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static JSONObject envelope(int code, String message, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("message", message);
        answer.put("ttl", 1);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
