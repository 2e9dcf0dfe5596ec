// Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
// serves the endpoints the app calls under /bramenix/, with real state kept in memory (users,
// sessions by the JSESSIONID cookie, cards, books, comments, likes, collections, follows, shields,
// notices, topics, push settings, the operator's splash screens and banners). Parameters come from
// the query and from a urlencoded or multipart body alike; errors answer a non-2xx status with
// {"errormsg": ...}; integers in the answers are JSON strings and dates are "yyyy-MM-dd HH:mm:ss".
// Billing never grants VIP: every user stays viptype "1". SMS codes are printed on the console (a
// stand-in SMS gateway).
//
//     java -cp target/classes:<gson jar> server.StandInServer [--port 8080] [--user mail:password:name]
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class StandInServer {

    /** Answers a request: the parameters, the session's user (or null), and the reply to fill. */
    interface Endpoint {
        Object handle(Map<String, String> p, User me, Reply reply) throws Failure;
    }

    static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Reply {
        String setSession;
    }

    static final class User {
        String uid, account, password, username, phone, gender = "M", intro = "", smallavatar = "", largeavatar = "";
        int actype;
        String pushValues = "111111";
        boolean loggedOff;
    }

    static final class Book {
        String bookid, bookname, creator, picpath = "";
        boolean ava = true;
        int order;
        Date datetime = new Date();
    }

    static final class Card {
        String textcardid, creator, content, title = "", type = "", from = "", picpath = "", topicid = "", topictitle = "";
        String originbookid, category = "0", commercialtag = "0", jumpurl = "", jumpbuttontext = "";
        boolean original = true, priv, isTopic;
        Date datetime = new Date();
        final Set<String> likes = new HashSet<>();
        final Set<String> dislikes = new HashSet<>();
    }

    /** A card standing in a book: its own (collector null) or collected into another's book. */
    static final class InBook {
        String bookid, cardid, collector;
        Date cibdatetime = new Date();
    }

    static final class Comment {
        String commentid, cardid, creator, receiver, content;
        Date datetime = new Date();
        final Set<String> likes = new HashSet<>();
    }

    static final class Notice {
        String notiid, touid, creator, cardid, bookid, content = "";
        int notitype;
        Date datetime = new Date();
    }

    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Comparator<Card> NEWEST = Comparator.comparingLong((Card c) -> num(c.textcardid)).reversed();
    private static final Comparator<Card> HOTTEST = Comparator.comparingInt((Card c) -> c.likes.size()).reversed().thenComparing(NEWEST);
    // notice types, as Beans/NoticeConstants names them
    static final int NOTI_COLLECT = 1, NOTI_COMMENT = 3, NOTI_REPLY = 4, NOTI_LIKE = 5, NOTI_ZANCOMMENT = 6, NOTI_FOLLOW = 7;

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> verifiedPhones = new HashSet<>();
    private final Map<String, Book> books = new LinkedHashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final List<InBook> inBooks = new ArrayList<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Set<String> follows = new HashSet<>();          // "follower>followee"
    private final Map<String, Integer> shields = new HashMap<>(); // "me>them" -> 1 shield, 2 blacklist
    private final Set<String> collectedTopics = new HashSet<>();  // "uid>topicid"
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();     // uploaded pictures by path
    private final List<String> calls = new ArrayList<>();            // endpoint names, in order
    private final Set<String> inviteCodes = new HashSet<>();          // invite codes the operator handed out
    private final Map<String, String> cmd = new LinkedHashMap<>();    // the operator's CMD values
    private final List<Map<String, Object>> splashes = new ArrayList<>(); // the operator's splash screens
    private final List<Map<String, Object>> banners = new ArrayList<>();  // the operator's banners
    private final Random random = new Random();
    private Map<String, Object> alertWindow = Map.of();                 // what the operator announces
    private Map<String, Object> vipGift = Map.of();
    private long nextId = 100;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = 8080;
        StandInServer server = new StandInServer();
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--user")) {
                String[] u = args[i + 1].split(":", 3);
                server.addMailUser(u[0], u[1], u.length > 2 ? u[2] : u[0]);
            }
        }
        server.start(port);
        System.out.println("stand-in server on " + server.baseUrl());
    }

    public StandInServer() {
        register();
    }

    /** Starts on 127.0.0.1 at the port (0: any free one). */
    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** A user who logs in by mail and password, as registration or the command line makes one. */
    public synchronized String addMailUser(String mail, String password, String name) {
        User user = newUser(name, 1);
        user.account = mail;
        user.password = password;
        return user.uid;
    }

    /** What the operator announces on the app's main screen: a text with up to two buttons, the right one opening righturl. */
    public synchronized void announce(String alert, String leftstr, String rightstr, String righturl) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("alert", alert);
        m.put("leftstr", leftstr);
        m.put("rightstr", rightstr);
        m.put("righturl", righturl);
        alertWindow = m;
    }

    /** A launch gift notice the operator sends; its text only, since the stand-in grants no VIP. */
    public synchronized void offerGift(String alert) {
        vipGift = map("alert", alert);
    }

    /** An invite code the operator hands out; checkcode accepts it. */
    public synchronized void addInviteCode(String code) {
        inviteCodes.add(code);
    }

    /** A CMD value the operator sets; getcmd answers it, as a string. */
    public synchronized void setCmd(String key, String value) {
        cmd.put(key, value);
    }

    /** A splash screen the operator puts up: its picture (served here), the link a tap on it opens, how many times it shows, from when to when. */
    public synchronized void addSplash(byte[] image, String jumpurl, int showtimes, Date start, Date end) {
        splashes.add(map("splashid", id(), "imageurl", keepPicture(new String(image, StandardCharsets.ISO_8859_1), "splash"), "jumpurl", jumpurl,
                "showtimes", String.valueOf(showtimes), "starttime", date(start), "endtime", date(end)));
    }

    /** A banner the operator puts up: its picture (served here) and the link a tap on it opens; the explore tab's lists, the user center and the log-in answers carry it. */
    public synchronized void addBanner(byte[] image, String jumpurl) {
        banners.add(map("imageurl", keepPicture(new String(image, StandardCharsets.ISO_8859_1), "banner"), "jumpurl", jumpurl));
    }

    /** The endpoints asked so far, in order (what the server's log shows). */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The last SMS code sent to the number (what the user reads on the phone). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---------------------------------------------------------------------------------- plumbing

    private synchronized String id() {
        return String.valueOf(nextId++);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] picture;
        synchronized (this) {
            picture = pictures.get(path);
        }
        if (picture != null) {
            exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
            return;
        }
        int status = 200;
        String body;
        Reply reply = new Reply();
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            readBody(exchange, params);
            Object answer;
            synchronized (this) {
                calls.add(name);
                Endpoint endpoint = endpoints.get(name);
                if (endpoint == null) {
                    throw new Failure(404, "no endpoint " + name);
                }
                answer = endpoint.handle(params, currentUser(exchange), reply);
            }
            body = answer instanceof String ? (String) answer : GSON.toJson(answer == null ? Map.of() : answer);
        } catch (Failure f) {
            status = f.status;
            body = GSON.toJson(Map.of("errormsg", f.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            body = GSON.toJson(Map.of("errormsg", String.valueOf(e)));
        }
        if (reply.setSession != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + reply.setSession + "; Path=/");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private User currentUser(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
                    User user = users.get(sessions.get(kv[1]));
                    return user == null || user.loggedOff ? null : user;
                }
            }
        }
        return null;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void readBody(HttpExchange exchange, Map<String, String> into) throws IOException {
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            in.transferTo(out);
            bytes = out.toByteArray();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || bytes.length == 0) {
            return;
        }
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (split < 0 || nameAt < 0) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(split + 4, part.length() - 2);
                if (part.substring(0, split).contains("filename=")) {
                    into.put(name, value); // an uploaded picture's bytes, one char a byte
                } else {
                    into.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            parseForm(new String(bytes, StandardCharsets.UTF_8), into);
        }
    }

    private static User need(User me) throws Failure {
        if (me == null) {
            throw new Failure(401, "请先登录");
        }
        return me;
    }

    private static String must(Map<String, String> p, String key) throws Failure {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "缺少参数 " + key);
        }
        return value;
    }

    private static String date(Date d) {
        synchronized (DATE) {
            return DATE.format(d);
        }
    }

    private static Date parseDate(String s) {
        try {
            synchronized (DATE) {
                return DATE.parse(s);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static long num(String s) {
        try {
            return (long) Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private User newUser(String name, int actype) {
        User user = new User();
        user.uid = String.valueOf(10100 + users.size());
        user.username = name;
        user.actype = actype;
        users.put(user.uid, user);
        return user;
    }

    private Map<String, Object> login(User user, Reply reply) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user.uid);
        reply.setSession = session;
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("user", userJson(user, user));
        body.put("booklist", booksOf(user.uid, user));
        body.put("banner", new ArrayList<>(banners));
        return body;
    }

    private Map<String, Object> userJson(User u, User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("account", u.account);
        m.put("mail", u.account);
        m.put("username", u.username);
        m.put("gender", u.gender);
        m.put("intro", u.intro);
        m.put("phone", u.phone);
        m.put("smallavatar", u.smallavatar);
        m.put("largeavatar", u.largeavatar);
        m.put("actype", String.valueOf(u.actype));
        m.put("viptype", "1");
        m.put("fanscnt", String.valueOf(follows.stream().filter(f -> f.endsWith(">" + u.uid)).count()));
        m.put("followcnt", String.valueOf(follows.stream().filter(f -> f.startsWith(u.uid + ">")).count()));
        m.put("usercardcnt", String.valueOf(cards.values().stream().filter(c -> c.creator.equals(u.uid) && !c.isTopic).count()));
        if (me != null) {
            m.put("hasfollowed", follows.contains(me.uid + ">" + u.uid) ? "1" : "0");
            m.put("shield", String.valueOf(shields.getOrDefault(me.uid + ">" + u.uid, 0)));
            m.put("beshield", String.valueOf(shields.getOrDefault(u.uid + ">" + me.uid, 0)));
        }
        return m;
    }

    private Map<String, Object> bookJson(Book b, User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("bookid", b.bookid);
        m.put("bookname", b.bookname);
        m.put("creator", userJson(users.get(b.creator), me));
        m.put("picpath", b.picpath);
        m.put("ava", b.ava ? "1" : "0");
        m.put("cardcnt", String.valueOf(inBooks.stream().filter(i -> i.bookid.equals(b.bookid)).count()));
        m.put("datetime", date(b.datetime));
        return m;
    }

    private List<Object> booksOf(String uid, User me) {
        boolean mine = me != null && me.uid.equals(uid);
        return books.values().stream().filter(b -> b.creator.equals(uid) && (mine || b.ava))
                .sorted(Comparator.comparingInt(b -> b.order)).map(b -> bookJson(b, me)).collect(Collectors.toList());
    }

    private Map<String, Object> cardJson(Card c, User me, InBook in) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("textcardid", c.textcardid);
        m.put("feedid", c.textcardid);
        m.put("type", c.type);
        m.put("creator", userJson(users.get(c.creator), me));
        m.put("content", c.content);
        m.put("title", c.title);
        m.put("from", c.from);
        m.put("picpath", c.picpath);
        m.put("category", c.category);
        m.put("commercialtag", c.commercialtag);
        m.put("original", c.original ? "1" : "0");
        m.put("priv", c.priv ? "1" : "0");
        m.put("topicid", c.topicid);
        m.put("topictitle", c.topictitle);
        m.put("jumpurl", c.jumpurl);
        m.put("jumpbuttontext", c.jumpbuttontext);
        m.put("datetime", date(c.datetime));
        m.put("showtime", date(c.datetime));
        // a topic's replies are the cards joined to it; a card's, its comments
        long replies = c.isTopic ? cards.values().stream().filter(x -> c.textcardid.equals(x.topicid)).count()
                : comments.values().stream().filter(x -> x.cardid.equals(c.textcardid)).count();
        m.put("commentcnt", String.valueOf(c.likes.size() + replies));
        m.put("replycnt", String.valueOf(replies));
        m.put("collectcnt", String.valueOf(inBooks.stream().filter(i -> i.cardid.equals(c.textcardid) && i.collector != null).count()));
        m.put("hasliked", me != null && c.likes.contains(me.uid) ? "1" : "0");
        Book origin = c.originbookid == null ? null : books.get(c.originbookid);
        if (origin != null) {
            m.put("originbook", bookJson(origin, me));
        }
        if (in != null) {
            m.put("cibdatetime", date(in.cibdatetime));
            if (in.collector != null) {
                m.put("c_userid", in.collector);
                m.put("c_bookid", in.bookid);
            }
        }
        return m;
    }

    /** A visible card for me: not private unless mine, not deleted, not from someone I shield. */
    private boolean visible(Card c, User me) {
        if (c.priv && (me == null || !me.uid.equals(c.creator))) {
            return false;
        }
        return me == null || (!shields.containsKey(me.uid + ">" + c.creator) && !c.dislikes.contains(me.uid));
    }

    /** A page of cards, newest first, after the cursor card id "i" (or before a date). */
    private Map<String, Object> page(List<Card> list, Map<String, String> p, User me, int size) {
        List<Card> sorted = new ArrayList<>(list);
        sorted.sort(NEWEST);
        String cursor = p.getOrDefault("ltid", p.get("i"));
        List<Object> out = new ArrayList<>();
        for (Card c : sorted) {
            if (cursor != null && !cursor.isEmpty() && num(c.textcardid) >= num(cursor)) {
                continue;
            }
            if (out.size() == size) {
                break;
            }
            out.add(cardJson(c, me, null));
        }
        return cardList(out);
    }

    /** The 20 cards of the ordered list after the card [last] (the last one shown), or its first 20. */
    private List<Card> after(List<Card> ordered, String last) {
        int from = last == null ? 0 : ordered.indexOf(cards.get(last)) + 1;
        return ordered.stream().skip(from).limit(20).collect(Collectors.toList());
    }

    /** A card list of the explore tab: it carries the operator's banners. */
    private Map<String, Object> square(Map<String, Object> list) {
        list.put("banner", new ArrayList<>(banners));
        return list;
    }

    private static Map<String, Object> cardList(List<Object> cards) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("textcardlist", cards);
        m.put("refreshextra", "");
        m.put("moreextra", "");
        m.put("banner", List.of());
        return m;
    }

    private List<Card> cardsWhere(Predicate<Card> filter, User me) {
        return cards.values().stream().filter(c -> !c.isTopic && visible(c, me) && filter.test(c)).collect(Collectors.toList());
    }

    private Card card(Map<String, String> p, String key) throws Failure {
        Card c = cards.get(must(p, key));
        if (c == null) {
            throw new Failure(404, "卡片不存在");
        }
        return c;
    }

    private void notice(String to, User from, int type, String cardid, String bookid, String content) {
        if (to.equals(from.uid)) {
            return;
        }
        Notice n = new Notice();
        n.notiid = id();
        n.touid = to;
        n.creator = from.uid;
        n.notitype = type;
        n.cardid = cardid;
        n.bookid = bookid;
        n.content = content == null ? "" : content;
        notices.add(n);
    }

    private Map<String, Object> userList(List<User> list, User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userlist", list.stream().map(u -> userJson(u, me)).collect(Collectors.toList()));
        m.put("refreshextra", "");
        m.put("moreextra", "");
        return m;
    }

    private Map<String, Object> commentJson(Comment c, User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("commentid", c.commentid);
        m.put("content", c.content);
        m.put("creator", userJson(users.get(c.creator), me));
        if (c.receiver != null && users.containsKey(c.receiver)) {
            m.put("receiver", userJson(users.get(c.receiver), me));
        }
        m.put("type", "0");
        m.put("likecnt", String.valueOf(c.likes.size()));
        m.put("datetime", date(c.datetime));
        Card card = cards.get(c.cardid);
        if (card != null) {
            m.put("textcard", cardJson(card, me, null));
        }
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // --------------------------------------------------------------------------------- endpoints

    private void register() {
        // session and account
        endpoints.put("getsmstemplateid", (p, me, r) -> map("templateid", "1"));
        endpoints.put("sendsmsverifycode", (p, me, r) -> {
            String phone = must(p, "pn");
            String code = String.format("%06d", random.nextInt(1_000_000));
            smsCodes.put(phone, code);
            verifiedPhones.remove(phone);
            System.out.println("SMS to " + phone + ": " + code);
            return map("success", true);
        });
        endpoints.put("checksmsverifycode", (p, me, r) -> {
            String phone = must(p, "pn");
            boolean ok = must(p, "code").equals(smsCodes.get(phone));
            if (!ok) {
                throw new Failure(400, "验证码错误");
            }
            verifiedPhones.add(phone);
            return map("success", true);
        });
        endpoints.put("yiyanphonelogin", (p, me, r) -> {
            String phone = must(p, "pn");
            if (!verifiedPhones.remove(phone)) {
                throw new Failure(400, "验证码未通过");
            }
            User user = users.values().stream().filter(u -> phone.equals(u.phone) && !u.loggedOff).findFirst().orElse(null);
            if (user == null) {
                user = newUser("用户" + phone.substring(Math.max(0, phone.length() - 4)), 6);
                user.phone = phone;
            }
            return login(user, r);
        });
        endpoints.put("bindpn", (p, me, r) -> {
            User user = need(me);
            // an empty pn unbinds: the code checked is then that of the bound phone
            String phone = p.getOrDefault("pn", "");
            if (!verifiedPhones.remove(phone.isEmpty() ? String.valueOf(user.phone) : phone)) {
                throw new Failure(400, "验证码未通过");
            }
            user.phone = phone.isEmpty() ? null : phone;
            return map();
        });
        endpoints.put("yiyanlogin", (p, me, r) -> {
            String account = must(p, "ac");
            User user = users.values().stream().filter(u -> account.equals(u.account) && !u.loggedOff).findFirst().orElse(null);
            if (user == null || user.password == null || !user.password.equals(p.get("p"))) {
                throw new Failure(400, "账号或密码错误");
            }
            return login(user, r);
        });
        endpoints.put("yiyanregister", (p, me, r) -> {
            String account = must(p, "ac");
            if (users.values().stream().anyMatch(u -> account.equals(u.account))) {
                throw new Failure(400, "账号已存在");
            }
            return login(users.get(addMailUser(account, must(p, "p"), p.getOrDefault("un", account))), r);
        });
        endpoints.put("loginfromotherplatform", (p, me, r) -> {
            String platuid = must(p, "platuid");
            User user = users.values().stream().filter(u -> platuid.equals(u.account) && !u.loggedOff).findFirst().orElse(null);
            if (user == null) {
                user = newUser(p.getOrDefault("username", platuid), (int) num(p.getOrDefault("actype", "2")));
                user.account = platuid;
            }
            return login(user, r);
        });
        Endpoint checkSession = (p, me, r) -> {
            need(me);
            return map();
        };
        endpoints.put("checksession", checkSession);
        endpoints.put("yiyanchecksession", checkSession);
        endpoints.put("userlogoff", (p, me, r) -> {
            need(me).loggedOff = true;
            sessions.values().removeIf(uid -> uid.equals(me.uid));
            return map();
        });
        endpoints.put("checkb", (p, me, r) -> map("b", "0", "watermark", ""));

        // config
        endpoints.put("getcmd", (p, me, r) -> map("yancmd", new LinkedHashMap<>(cmd)));
        endpoints.put("getsquaretabs", (p, me, r) -> map("tags", List.of(
                map("tagid", "100000", "tagname", "热门", "tagtype", "0"),
                map("tagid", "-1", "tagname", "所有", "tagtype", "0"),
                map("tagid", "-2", "tagname", "原创", "tagtype", "0"),
                map("tagid", "7", "tagname", "书单", "tagtype", "1"),
                map("tagid", "188888", "tagname", "有想法", "tagtype", "0"),
                map("tagid", "100002", "tagname", "话题", "tagtype", "0", "subtags", List.of(
                        map("tagid", "100003", "tagname", "发现", "tagtype", "0"),
                        map("tagid", "100004", "tagname", "我参与的", "tagtype", "0")))), "sindex", "0"));
        // the splash screens put up after the newest one the app holds, which it names by splashid
        endpoints.put("getsplashscreen", (p, me, r) -> map("splashlist", splashes.stream()
                .filter(s -> num((String) s.get("splashid")) > num(p.getOrDefault("splashid", "0"))).collect(Collectors.toList())));
        endpoints.put("gettempstorage", (p, me, r) -> map("font", List.of(), "color", "#FFFFFF,#000000 #000000,#FFFFFF #F5EFE0,#5B4636 #2E4A62,#F2F2F2"));
        endpoints.put("getalertwindow", (p, me, r) -> alertWindow);
        endpoints.put("GetVipGift", (p, me, r) -> vipGift);

        // card lists
        endpoints.put("getfeeds", (p, me, r) -> {
            User user = need(me);
            return page(cardsWhere(c -> c.creator.equals(user.uid) || follows.contains(user.uid + ">" + c.creator), user), p, user, 20);
        });
        endpoints.put("getnewfeedscount", (p, me, r) -> {
            User user = need(me);
            long since = num(p.getOrDefault("mtid", "0"));
            return map("feedcount", String.valueOf(cardsWhere(c -> num(c.textcardid) > since
                    && (c.creator.equals(user.uid) || follows.contains(user.uid + ">" + c.creator)), user).size()));
        });
        endpoints.put("getalltextcard", (p, me, r) -> {
            String category = p.get("category");
            long tag = category == null || category.equals("null") ? 0 : num(category);
            if (tag >= 100003 && tag <= 100005) {
                // the topic lists: found, the ones I made or joined, the ones I collected
                List<Card> topics = cards.values().stream().filter(t -> t.isTopic && (tag == 100003 || me != null && (tag == 100004
                        ? t.creator.equals(me.uid) || cards.values().stream().anyMatch(x -> me.uid.equals(x.creator) && t.textcardid.equals(x.topicid))
                        : collectedTopics.contains(me.uid + ">" + t.textcardid)))).collect(Collectors.toList());
                return square(page(topics, p, me, 20));
            }
            if (tag == 100000) {
                // 热门: the most liked cards, newest first among equals, after the card "i" (the last one shown)
                List<Card> hot = cardsWhere(c -> true, me);
                hot.sort(HOTTEST);
                return square(cardList(after(hot, p.get("i")).stream().map(c -> cardJson(c, me, null)).collect(Collectors.toList())));
            }
            return square(page(cardsWhere(c -> tag <= 0 || num(c.category) == tag, me), p, me, 20));
        });
        endpoints.put("getcommercialtagtextcarad", (p, me, r) -> {
            long tag = num(p.getOrDefault("commercialtag", "0"));
            return square(page(cardsWhere(c -> num(c.commercialtag) == tag, me), p, me, 20));
        });
        endpoints.put("getoriginaltextcard", (p, me, r) -> square(page(cardsWhere(c -> c.original, me), p, me, 20)));
        endpoints.put("gettextcardbyuser", (p, me, r) -> {
            String uid = p.containsKey("uid") ? p.get("uid") : need(me).uid;
            List<Card> list = cardsWhere(c -> c.creator.equals(uid), me);
            Date before = parseDate(p.getOrDefault("datetime", ""));
            if (before != null) {
                list.removeIf(c -> !c.datetime.before(before));
            }
            return page(list, Map.of(), me, "1".equals(p.get("issync")) ? 1000 : 20);
        });
        endpoints.put("gettextcardsinbook", (p, me, r) -> {
            String bookid = must(p, "bookid");
            Date before = parseDate(p.getOrDefault("datetime", ""));
            List<Object> out = inBooks.stream().filter(i -> i.bookid.equals(bookid) && (before == null || i.cibdatetime.before(before)))
                    .sorted(Comparator.comparing((InBook i) -> i.cibdatetime).thenComparingLong(i -> num(i.cardid)).reversed())
                    .filter(i -> cards.containsKey(i.cardid) && visible(cards.get(i.cardid), me)).limit(20)
                    .map(i -> cardJson(cards.get(i.cardid), me, i)).collect(Collectors.toList());
            return cardList(out);
        });
        endpoints.put("getcardintopic", (p, me, r) -> {
            String topic = must(p, "cardid");
            Card t = cards.get(topic);
            List<Card> list = cardsWhere(c -> topic.equals(c.topicid), me);
            // 热门 (refreshextra {"hot":...}) or newest first; a page comes after the card that moreextra names
            String kind = p.getOrDefault("refreshextra", "");
            list.sort(kind.contains("hot") ? HOTTEST : NEWEST);
            List<Card> cut = after(list, p.get("moreextra"));
            Map<String, Object> m = cardList(cut.stream().map(c -> cardJson(c, me, null)).collect(Collectors.toList()));
            // the list's kind and its cursor, which the app sends back for the next page
            m.put("refreshextra", kind);
            m.put("moreextra", cut.isEmpty() ? p.getOrDefault("moreextra", "") : cut.get(cut.size() - 1).textcardid);
            if (t != null) {
                m.put("topic", cardJson(t, me, null));
            }
            return m;
        });
        endpoints.put("crosstime", (p, me, r) -> {
            Date day = parseDate(must(p, "datetime"));
            if (day == null) {
                throw new Failure(400, "日期错误");
            }
            // the day before the given time: a picked day comes as the next day's midnight
            long end = day.getTime(), start = end - 24L * 3600 * 1000;
            return page(cardsWhere(c -> c.datetime.getTime() < end && c.datetime.getTime() >= start, me), p, me, 20);
        });
        endpoints.put("search", (p, me, r) -> {
            int offset = (int) num(p.getOrDefault("i", "0"));
            if (p.containsKey("u")) {
                String word = p.get("u");
                List<User> found = users.values().stream().filter(u -> !u.loggedOff && u.username.contains(word))
                        .skip(offset).limit(20).collect(Collectors.toList());
                return userList(found, me);
            }
            String word = must(p, "c");
            List<Object> out = cardsWhere(c -> c.content.contains(word) || c.title.contains(word), me).stream()
                    .sorted(Comparator.comparingLong((Card c) -> num(c.textcardid)).reversed())
                    .skip(offset).limit(20).map(c -> cardJson(c, me, null)).collect(Collectors.toList());
            return cardList(out);
        });
        endpoints.put("searchmycard", (p, me, r) -> {
            User user = need(me);
            String word = must(p, "c");
            int offset = (int) num(p.getOrDefault("i", "0"));
            return cardList(cardsWhere(c -> c.creator.equals(user.uid) && c.content.contains(word), user).stream()
                    .skip(offset).limit(20).map(c -> cardJson(c, user, null)).collect(Collectors.toList()));
        });
        Endpoint todayCard = (p, me, r) -> {
            List<Card> list = cardsWhere(c -> !c.priv, me);
            if (list.isEmpty()) {
                throw new Failure(404, "暂无卡片");
            }
            return cardJson(list.get(random.nextInt(list.size())), me, null);
        };
        endpoints.put("gettodaycard", todayCard);
        endpoints.put("getwidgetbookcard", (p, me, r) -> {
            String bookid = must(p, "bookid");
            List<InBook> list = inBooks.stream().filter(i -> i.bookid.equals(bookid) && cards.containsKey(i.cardid))
                    .sorted(Comparator.comparing((InBook i) -> i.cibdatetime).reversed()).collect(Collectors.toList());
            if (list.isEmpty()) {
                throw new Failure(404, "文集中暂无卡片");
            }
            InBook pick = "random".equals(p.get("mode")) ? list.get(random.nextInt(list.size())) : list.get(0);
            return cardJson(cards.get(pick.cardid), me, pick);
        });

        // single cards
        endpoints.put("gettextcard", (p, me, r) -> cardJson(card(p, p.containsKey("textcardid") ? "textcardid" : "cardid"), me, null));
        endpoints.put("checkliked", (p, me, r) -> map("l", me != null && card(p, p.containsKey("textcardid") ? "textcardid" : "cardid").likes.contains(me.uid) ? "1" : "0"));
        endpoints.put("newlike", (p, me, r) -> {
            User user = need(me);
            Card c = card(p, "cardid");
            if (c.likes.add(user.uid)) {
                notice(c.creator, user, NOTI_LIKE, c.textcardid, null, null);
            }
            return map();
        });
        endpoints.put("cancellike", (p, me, r) -> {
            card(p, "cardid").likes.remove(need(me).uid);
            return map();
        });
        endpoints.put("dislikecard", (p, me, r) -> {
            card(p, "cardid").dislikes.add(need(me).uid);
            return map();
        });
        endpoints.put("collectcard", (p, me, r) -> {
            User user = need(me);
            Card c = card(p, "cardid");
            Book b = books.get(must(p, "collectbookid"));
            if (b == null || !b.creator.equals(user.uid)) {
                throw new Failure(400, "文集不存在");
            }
            if (inBooks.stream().noneMatch(i -> i.bookid.equals(b.bookid) && i.cardid.equals(c.textcardid))) {
                InBook in = new InBook();
                in.bookid = b.bookid;
                in.cardid = c.textcardid;
                in.collector = user.uid;
                inBooks.add(in);
                notice(c.creator, user, NOTI_COLLECT, c.textcardid, b.bookid, null);
            }
            return map();
        });
        endpoints.put("transtextcard", (p, me, r) -> {
            User user = need(me);
            Card c = card(p, "cardid");
            Book to = books.get(must(p, "tobook"));
            if (to == null || !to.creator.equals(user.uid)) {
                throw new Failure(400, "文集不存在");
            }
            for (InBook in : inBooks) {
                if (in.cardid.equals(c.textcardid) && books.get(in.bookid) != null && books.get(in.bookid).creator.equals(user.uid)) {
                    in.bookid = to.bookid;
                }
            }
            if (c.creator.equals(user.uid)) {
                c.originbookid = to.bookid;
            }
            return map();
        });
        endpoints.put("deletecard", (p, me, r) -> {
            User user = need(me);
            Card c = card(p, "cardid");
            String fromBook = p.get("b");
            if ("1".equals(p.get("c")) && fromBook != null) {
                inBooks.removeIf(i -> i.cardid.equals(c.textcardid) && i.bookid.equals(fromBook) && user.uid.equals(i.collector));
                return map();
            }
            if (!c.creator.equals(user.uid)) {
                throw new Failure(403, "只能删除自己的卡片");
            }
            cards.remove(c.textcardid);
            inBooks.removeIf(i -> i.cardid.equals(c.textcardid));
            comments.values().removeIf(x -> x.cardid.equals(c.textcardid));
            return map();
        });
        Endpoint newCard = (p, me, r) -> newCard(p, need(me), false);
        endpoints.put("newtextcard", newCard);
        endpoints.put("newtextcard_np", newCard);
        Endpoint newTopic = (p, me, r) -> newCard(p, need(me), true);
        endpoints.put("newtopic", newTopic);
        endpoints.put("newtopic_np", newTopic);
        endpoints.put("collecttopic", (p, me, r) -> {
            String key = need(me).uid + ">" + card(p, "cardid").textcardid;
            if ("1".equals(p.get("cancel")) || "0".equals(p.get("l"))) {
                collectedTopics.remove(key);
            } else {
                collectedTopics.add(key);
            }
            return map();
        });
        endpoints.put("getmusicinfo", (p, me, r) -> {
            throw new Failure(404, "未找到音乐");
        });

        // comments
        Endpoint byCard = (p, me, r) -> {
            Card c = card(p, p.containsKey("textcardid") ? "textcardid" : "cardid");
            List<Comment> list = comments.values().stream().filter(x -> x.cardid.equals(c.textcardid))
                    .sorted(Comparator.comparingLong((Comment x) -> num(x.commentid)).reversed()).collect(Collectors.toList());
            String cursor = p.get("ltid");
            List<Object> page = list.stream().filter(x -> cursor == null || num(x.commentid) < num(cursor)).limit(20)
                    .map(x -> commentJson(x, me)).collect(Collectors.toList());
            List<Object> hot = list.stream().filter(x -> x.likes.size() > 0).sorted(Comparator.comparingInt((Comment x) -> x.likes.size()).reversed())
                    .limit(3).map(x -> commentJson(x, me)).collect(Collectors.toList());
            return map("commentlist", page, "hotlist", hot, "count", String.valueOf(list.size()));
        };
        endpoints.put("getcommentbycard", byCard);
        endpoints.put("getcommentbycard_jc", byCard);
        endpoints.put("newcomment", (p, me, r) -> {
            User user = need(me);
            Card c = card(p, p.containsKey("textcardid") ? "textcardid" : "cardid");
            Comment x = new Comment();
            x.commentid = id();
            x.cardid = c.textcardid;
            x.creator = user.uid;
            x.receiver = p.get("receiverid");
            x.content = must(p, "content");
            comments.put(x.commentid, x);
            notice(c.creator, user, NOTI_COMMENT, c.textcardid, null, x.content);
            if (x.receiver != null && users.containsKey(x.receiver)) {
                notice(x.receiver, user, NOTI_REPLY, c.textcardid, null, x.content);
            }
            return commentJson(x, user);
        });
        endpoints.put("deletecomment", (p, me, r) -> {
            User user = need(me);
            Comment x = comments.get(must(p, "commentid"));
            if (x != null && (x.creator.equals(user.uid) || cards.containsKey(x.cardid) && cards.get(x.cardid).creator.equals(user.uid))) {
                comments.remove(x.commentid);
            }
            return map();
        });
        endpoints.put("likecomment", (p, me, r) -> {
            User user = need(me);
            Comment x = comments.get(must(p, "commentid"));
            if (x == null) {
                return map("result", "-1");
            }
            if (x.creator.equals(user.uid)) {
                return map("result", "0");
            }
            if ("1".equals(p.get("cancel"))) {
                x.likes.remove(user.uid);
                return map("result", "2");
            }
            if (!x.likes.add(user.uid)) {
                return map("result", "1");
            }
            notice(x.creator, user, NOTI_ZANCOMMENT, x.cardid, null, x.content);
            return map("result", "2");
        });
        endpoints.put("getcommentbyuser", (p, me, r) -> {
            String uid = p.containsKey("u") ? p.get("u") : need(me).uid;
            String cursor = p.get("ltid");
            List<Object> list;
            if ("1".equals(p.get("ml"))) {
                list = cards.values().stream().filter(c -> c.likes.contains(uid)).map(c -> {
                    Map<String, Object> m = map("commentid", c.textcardid, "content", "", "type", "1", "likecnt", "0",
                            "datetime", date(c.datetime), "textcard", cardJson(c, me, null));
                    return (Object) m;
                }).collect(Collectors.toList());
            } else {
                list = comments.values().stream().filter(x -> x.creator.equals(uid) && (cursor == null || num(x.commentid) < num(cursor)))
                        .sorted(Comparator.comparingLong((Comment x) -> num(x.commentid)).reversed()).limit(20)
                        .map(x -> commentJson(x, me)).collect(Collectors.toList());
            }
            return map("commentlist", list, "hotlist", List.of(), "count", String.valueOf(list.size()));
        });

        // users
        endpoints.put("getuserinfoandbooklist", (p, me, r) -> {
            User u = users.get(p.containsKey("uid") ? p.get("uid") : need(me).uid);
            if (u == null || u.loggedOff) {
                throw new Failure(404, "用户不存在");
            }
            return map("user", userJson(u, me), "booklist", booksOf(u.uid, me), "banner", new ArrayList<>(banners));
        });
        endpoints.put("follow", (p, me, r) -> {
            User user = need(me);
            String target = must(p, "fid");
            if ("1".equals(p.get("cancel"))) {
                follows.remove(user.uid + ">" + target);
            } else if (users.containsKey(target) && follows.add(user.uid + ">" + target)) {
                notice(target, user, NOTI_FOLLOW, null, null, null);
            }
            return map();
        });
        endpoints.put("getfollowers", (p, me, r) -> {
            String uid = p.containsKey("uid") ? p.get("uid") : need(me).uid;
            return userList(pageUsers(follows.stream().filter(f -> f.endsWith(">" + uid)).map(f -> f.split(">")[0]), p), me);
        });
        endpoints.put("getwriters", (p, me, r) -> {
            String uid = p.containsKey("uid") ? p.get("uid") : need(me).uid;
            return userList(pageUsers(follows.stream().filter(f -> f.startsWith(uid + ">")).map(f -> f.split(">")[1]), p), me);
        });
        endpoints.put("removefollower", (p, me, r) -> {
            follows.remove(must(p, "fid") + ">" + need(me).uid);
            return map();
        });
        endpoints.put("shielduser", (p, me, r) -> {
            User user = need(me);
            String target = must(p, "uid");
            int type = (int) num(p.getOrDefault("type", "1"));
            if ("1".equals(p.get("cancel"))) {
                shields.remove(user.uid + ">" + target);
            } else {
                shields.put(user.uid + ">" + target, type);
            }
            return map();
        });
        endpoints.put("getmyshielduser", (p, me, r) -> {
            User user = need(me);
            return userList(pageUsers(shields.keySet().stream().filter(k -> k.startsWith(user.uid + ">")).map(k -> k.split(">")[1]), p), user);
        });
        endpoints.put("contentreport", (p, me, r) -> {
            need(me);
            reports.add(new HashMap<>(p));
            return map();
        });

        // books and profile
        Endpoint newBook = (p, me, r) -> {
            User user = need(me);
            Book b = p.containsKey("bookid") ? books.get(p.get("bookid")) : null;
            if (b == null) {
                b = new Book();
                b.bookid = id();
                b.creator = user.uid;
                b.order = (int) books.values().stream().filter(x -> x.creator.equals(user.uid)).count();
                books.put(b.bookid, b);
            } else if (!b.creator.equals(user.uid)) {
                throw new Failure(403, "不是你的文集");
            }
            b.bookname = must(p, "bookname");
            b.ava = !"0".equals(p.get("ava"));
            if (p.containsKey("pic")) {
                b.picpath = keepPicture(p.get("pic"), "book" + b.bookid);
            }
            return bookJson(b, user);
        };
        endpoints.put("newbook", newBook);
        endpoints.put("newbook_np", newBook);
        endpoints.put("deletebook", (p, me, r) -> {
            User user = need(me);
            Book b = books.get(must(p, "bookid"));
            if (b == null || !b.creator.equals(user.uid)) {
                throw new Failure(403, "不是你的文集");
            }
            books.remove(b.bookid);
            // the cards written into the book go with it; cards collected into it stay their writers'
            List<String> gone = cards.values().stream().filter(c -> b.bookid.equals(c.originbookid)).map(c -> c.textcardid).collect(Collectors.toList());
            cards.keySet().removeAll(gone);
            inBooks.removeIf(i -> i.bookid.equals(b.bookid) || gone.contains(i.cardid));
            comments.values().removeIf(x -> gone.contains(x.cardid));
            return map();
        });
        endpoints.put("updatebooksorder", (p, me, r) -> {
            User user = need(me);
            String[] ids = must(p, "booksorder").split(",");
            for (int i = 0; i < ids.length; i++) {
                Book b = books.get(ids[i].trim());
                if (b != null && b.creator.equals(user.uid)) {
                    b.order = i;
                }
            }
            return map();
        });
        Endpoint userInfo = (p, me, r) -> {
            User user = need(me);
            if (p.containsKey("username")) {
                user.username = p.get("username");
            }
            if (p.containsKey("intro")) {
                user.intro = p.get("intro");
            }
            if ("1".equals(p.get("sin"))) {
                user.smallavatar = user.largeavatar = "";
            }
            if (p.containsKey("pic")) {
                user.smallavatar = user.largeavatar = keepPicture(p.get("pic"), "avatar" + user.uid);
            }
            return map("smallavatar", user.smallavatar, "largeavatar", user.largeavatar);
        };
        endpoints.put("updateuserinfo", userInfo);
        endpoints.put("updateuserinfo_np", userInfo);

        // notices and settings
        endpoints.put("getnoticecount", (p, me, r) -> {
            User user = need(me);
            long after = num(p.getOrDefault("anid", "0"));
            return map("noticount", String.valueOf(notices.stream().filter(n -> n.touid.equals(user.uid) && num(n.notiid) > after).count()));
        });
        endpoints.put("getnoticelist", (p, me, r) -> {
            User user = need(me);
            boolean onlyComments = "1".equals(p.get("cmt"));
            long before = p.containsKey("bnid") ? num(p.get("bnid")) : Long.MAX_VALUE;
            List<Object> list = notices.stream().filter(n -> n.touid.equals(user.uid) && num(n.notiid) < before
                            && (!onlyComments || n.notitype == NOTI_COMMENT || n.notitype == NOTI_REPLY))
                    .sorted(Comparator.comparingLong((Notice n) -> num(n.notiid)).reversed()).limit(20).map(n -> {
                        Map<String, Object> m = map("notiid", n.notiid, "notitype", String.valueOf(n.notitype), "content", n.content,
                                "noti_datetime", date(n.datetime), "creator", userJson(users.get(n.creator), user));
                        if (n.cardid != null && cards.containsKey(n.cardid)) {
                            m.put("textcard", cardJson(cards.get(n.cardid), user, null));
                        }
                        if (n.bookid != null && books.containsKey(n.bookid)) {
                            m.put("collectbook", bookJson(books.get(n.bookid), user));
                        }
                        return (Object) m;
                    }).collect(Collectors.toList());
            return map("noticelist", list);
        });
        endpoints.put("removenotice", (p, me, r) -> {
            User user = need(me);
            String id = must(p, "notiid");
            notices.removeIf(n -> n.touid.equals(user.uid) && n.notiid.equals(id));
            return map();
        });
        endpoints.put("getuserpushvalues", (p, me, r) -> map("v", need(me).pushValues));
        endpoints.put("setpushvalues", (p, me, r) -> {
            need(me).pushValues = must(p, "values");
            return map();
        });

        // VIP and billing: never paid
        endpoints.put("getvipproduct", (p, me, r) -> map("product", map("yearpid", "1", "yeartitle", "年度会员", "yeardesc", "一年",
                "yearprice", "68", "yearprice_origin", "0", "permanentpid", "2", "permanenttitle", "永久会员",
                "permanentdesc", "永久", "permanentprice", "168", "permanentprice_origin", "0"), "u", map("viptype", "1")));
        endpoints.put("createwxorder", (p, me, r) -> {
            need(me);
            throw new Failure(402, "支付服务不可用");
        });
        endpoints.put("checkwxorder", (p, me, r) -> map("viptype", "1", "paid", "0"));
        endpoints.put("checkpro", (p, me, r) -> map("viptype", "1"));
        endpoints.put("couponcode", (p, me, r) -> {
            need(me);
            must(p, "code");
            throw new Failure(400, "兑换码无效");
        });
        endpoints.put("yiyanov", (p, me, r) -> map());
        // the invite-code check and the IP query the app makes outside its base path
        endpoints.put("checkcode", (p, me, r) -> {
            if (!inviteCodes.contains(p.getOrDefault("code", ""))) {
                throw new Failure(400, "邀请码无效");
            }
            return map();
        });
        endpoints.put("ipquery", (p, me, r) -> "{}");
    }

    /** Keeps an uploaded picture and gives its address on this server. */
    private String keepPicture(String bytes, String name) {
        String path = "/pic/" + name + "_" + id() + ".jpg";
        pictures.put(path, bytes.getBytes(StandardCharsets.ISO_8859_1));
        return baseUrl().substring(0, baseUrl().length() - 1) + path;
    }

    private List<User> pageUsers(java.util.stream.Stream<String> uids, Map<String, String> p) {
        int offset = (int) num(p.getOrDefault("i", "0"));
        return uids.map(users::get).filter(u -> u != null && !u.loggedOff).skip(offset).limit(20).collect(Collectors.toList());
    }

    private Map<String, Object> newCard(Map<String, String> p, User user, boolean topic) throws Failure {
        if (topic && p.containsKey("topictitle")) {
            // the app sends a topic as topictitle / topicdesc / topicid (BaseTextCard.parametersForNewTopic)
            p = new HashMap<>(p);
            if (p.containsKey("topicid")) {
                p.put("textcardid", p.remove("topicid"));
            }
            p.put("title", p.get("topictitle"));
            p.put("content", p.getOrDefault("topicdesc", ""));
        }
        Card c = p.containsKey("textcardid") ? cards.get(p.get("textcardid")) : null;
        if (c == null) {
            c = new Card();
            c.textcardid = id();
            c.creator = user.uid;
            c.isTopic = topic;
            cards.put(c.textcardid, c);
        } else if (!c.creator.equals(user.uid)) {
            throw new Failure(403, "只能修改自己的卡片");
        }
        c.content = topic ? p.getOrDefault("content", "") : must(p, "content");
        c.title = p.getOrDefault("title", "");
        c.type = p.getOrDefault("type", c.type);
        c.from = p.getOrDefault("from", "");
        c.category = p.getOrDefault("category", topic ? "100002" : "0");
        c.commercialtag = p.getOrDefault("commercialtag", "0");
        // the operator's cards carry a link, and the text of the button that opens it
        c.jumpurl = p.getOrDefault("jumpurl", "");
        c.jumpbuttontext = p.getOrDefault("jumpbuttontext", "");
        c.original = !"0".equals(p.get("original"));
        c.priv = "1".equals(p.get("priv"));
        if (p.containsKey("pic")) {
            c.picpath = keepPicture(p.get("pic"), "card" + c.textcardid);
        } else if (p.containsKey("picpath")) {
            c.picpath = p.get("picpath");
        }
        if (p.containsKey("topicid") && cards.containsKey(p.get("topicid"))) {
            c.topicid = p.get("topicid");
            c.topictitle = cards.get(c.topicid).title;
        }
        String bookid = p.get("originbookid");
        if (bookid != null && books.containsKey(bookid) && books.get(bookid).creator.equals(user.uid)) {
            c.originbookid = bookid;
            String cardid = c.textcardid;
            inBooks.removeIf(i -> i.cardid.equals(cardid) && i.collector == null);
            InBook in = new InBook();
            in.bookid = bookid;
            in.cardid = cardid;
            inBooks.add(in);
        }
        Map<String, Object> m = cardJson(c, user, null);
        m.put("moretagstring", "");
        return m;
    }
}
