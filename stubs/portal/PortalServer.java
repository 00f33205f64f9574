/*
 * Each POST body goes from serve through readAll and form to answer, and any exception on that
 * path turns into a 400 plain-text reply instead. answer resolves the user once per request, from
 * a session key or from a name and password. It then walks the colon-separated keytext queries in
 * order, and each query adds one header row and one part. The user, key, comment, reply and rating
 * tables live on the one PortalServer instance, so every request sees what earlier requests stored
 * until the process ends.
 */
package portal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the community portal's server, which is not part of this project. It runs on Java
 * SE beside the emulator, listens on 127.0.0.1 at the port given as its argument, and answers
 * POST /portal/sns in the layout MainIntro reads: HTTP 200 with Content-Type audio/midi, a
 * writeUTF header array of {"q","r","d"}, one writeUTF part per header entry, then the PNG of a
 * cre or qgi entry whose size is above 0. Users, comments and ratings are kept in memory; the
 * game lists, news and game details come from the small catalogue below.
 */
public class PortalServer {
    static final String[][] GAMES = { // code, title, description
        { "G1", "星际远征", "驾驶飞船探索宇宙。" },
        { "G2", "武林群侠", "江湖恩怨，快意人生。" },
        { "G3", "疯狂赛车", "在城市里飞驰。" },
    };
    static final String[][] NEWS = { // title, text ("" shows a refresh link)
        { "新版本上线", "修正了若干问题。" },
        { "周末活动", "" },
    };
    static final String GAME_URL = "http://portal.example/game/";

    final Map<String, String[]> users = new LinkedHashMap<String, String[]>(); // name -> password, uid, key
    final Map<String, String> keys = new HashMap<String, String>(); // key -> name
    final List<String[]> comments = new ArrayList<String[]>(); // id, name, text
    final Map<String, List<String[]>> replies = new HashMap<String, List<String[]>>(); // id -> (name, text)
    int scoreSum, scoreCount;
    final byte[] newGameImage;

    PortalServer() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        newGameImage = png.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        final PortalServer portal = new PortalServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/portal/sns", exchange -> portal.serve(exchange));
        server.start();
        System.out.println("portal stand-in at http://127.0.0.1:" + args[0] + "/portal/sns");
    }

    void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            body = answer(form(new String(readAll(exchange), "UTF-8")));
        } catch (Exception e) {
            status = 400;
            body = ("bad request: " + e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "audio/midi" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = exchange.getRequestBody().read(buf)) != -1;) {
            data.write(buf, 0, n);
        }
        return data.toByteArray();
    }

    /** The client's form body: UTF-8 pairs; user names, passwords and comments are percent-encoded. */
    static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    byte[] answer(Map<String, String> params) throws IOException {
        String keytext = params.get("keytext");
        if (keytext == null || keytext.isEmpty()) {
            throw new IllegalArgumentException("no keytext");
        }
        String loginError = null;
        String user = null;
        if (params.containsKey("key")) {
            user = keys.get(params.get("key"));
            loginError = user == null ? "请重新登录" : null;
        } else if (params.containsKey("u")) {
            loginError = login(params.get("u"), params.get("p"));
            user = loginError == null ? params.get("u") : null;
        }

        JSONArray header = new JSONArray();
        List<String> parts = new ArrayList<String>();
        byte[] image = null;
        for (String q : keytext.split(":")) {
            String error = null;
            JSONArray list = new JSONArray();
            if (q.equals("userinfo")) {
                error = user == null ? (loginError == null ? "请先登录" : loginError) : null;
                if (user != null) {
                    list.put(row("key", users.get(user)[2], "uid", users.get(user)[1]));
                }
            } else if (q.equals("loadscore") || q.equals("doscore")) {
                if (q.equals("doscore")) {
                    error = rate(user, params.get("score"));
                }
                if (scoreCount > 0) {
                    int tenths = (scoreSum * 10 + scoreCount / 2) / scoreCount;
                    list.put(row("score", tenths / 10 + "." + tenths % 10, "count", "" + scoreCount));
                }
            } else if (q.equals("gc")) {
                error = comment(user, params);
                if ("d".equals(params.get("t"))) {
                    thread(params.get("oid"), list);
                } else {
                    page(params.get("pn"), list);
                }
            } else if (q.equals("gameuser")) {
                for (String name : users.keySet()) {
                    list.put(row("name", name));
                }
            } else if (q.equals("willplay") || q.equals("playedgame") || q.equals("hotgame")) {
                for (String[] game : GAMES) {
                    list.put(row("title", game[1], "code", game[0]));
                }
            } else if (q.equals("plog")) {
                for (String[] news : NEWS) {
                    list.put(row("title", news[0], "desc", news[1]));
                }
            } else if (q.equals("cre")) {
                list.put(row("title", "神域传说2", "context", "全新的冒险即将开始。", "url", GAME_URL + "new",
                    "size", "" + newGameImage.length));
                image = newGameImage;
            } else if (q.equals("qgi")) {
                String[] game = game(params.get("gameCode"));
                if (game == null) {
                    error = "没有这个游戏";
                } else {
                    list.put(row("title", game[1], "context", game[2], "url", GAME_URL + game[0], "size", "0"));
                }
            } else {
                error = "未知请求";
            }
            header.put(row("q", q, "r", error == null ? "0" : "-1", "d", error == null ? "" : error));
            parts.add(error != null || list.length() == 0 ? "null" : list.toString());
        }

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeUTF(header.toString());
        for (String part : parts) {
            out.writeUTF(part);
        }
        if (image != null) {
            out.write(image);
        }
        return body.toByteArray();
    }

    /** Registers a new name, or checks the password of a known one; returns the error or null. */
    String login(String name, String password) {
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return "用户名和密码不能为空";
        }
        String[] account = users.get(name);
        if (account == null) {
            account = new String[] { password, "" + (users.size() + 1), UUID.randomUUID().toString() };
            users.put(name, account);
            keys.put(account[2], name);
        }
        return account[0].equals(password) ? null : "密码错误";
    }

    String rate(String user, String score) {
        if (user == null) {
            return "请先登录";
        }
        if (score == null || !score.matches("[1-5]")) {
            return "评分无效";
        }
        scoreSum += Integer.parseInt(score);
        scoreCount++;
        return null;
    }

    /** Keeps a posted comment (t=s) or reply (t=r); returns the error or null. */
    String comment(String user, Map<String, String> params) {
        String t = params.get("t");
        String text = params.get("cnt");
        if (!"s".equals(t) && !"r".equals(t)) {
            return null;
        }
        if (text == null || text.isEmpty()) {
            return "内容不能为空";
        }
        String name = user == null ? "" : user;
        if (t.equals("s")) {
            comments.add(new String[] { "" + (comments.size() + 1), name, text });
            return null;
        }
        String oid = params.get("oid");
        if (find(oid) == null) {
            return "评论不存在";
        }
        if (!replies.containsKey(oid)) {
            replies.put(oid, new ArrayList<String[]>());
        }
        replies.get(oid).add(new String[] { name, text });
        return null;
    }

    /** Five comments, newest first, from offset pn. */
    void page(String pn, JSONArray list) {
        int from = pn == null || !pn.matches("\\d+") ? 0 : Integer.parseInt(pn);
        for (int i = comments.size() - 1 - from; i >= 0 && i > comments.size() - 6 - from; i--) {
            String[] c = comments.get(i);
            list.put(row("id", c[0], "content", c[2], "total", "" + comments.size()));
        }
    }

    /** One comment followed by its numbered replies. */
    void thread(String oid, JSONArray list) {
        String[] c = find(oid);
        if (c == null) {
            return;
        }
        list.put(row("uname", c[1], "floorNum", "", "content", c[2]));
        List<String[]> answers = replies.get(oid);
        for (int i = 0; answers != null && i < answers.size(); i++) {
            list.put(row("uname", answers.get(i)[0], "floorNum", "" + (i + 1), "content", answers.get(i)[1]));
        }
    }

    String[] find(String id) {
        for (String[] c : comments) {
            if (c[0].equals(id)) {
                return c;
            }
        }
        return null;
    }

    static String[] game(String code) {
        for (String[] game : GAMES) {
            if (game[0].equals(code)) {
                return game;
            }
        }
        return null;
    }

    static JSONObject row(String... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put(pairs[i], pairs[i + 1]);
        }
        return o;
    }
}
