/*
 * Stand-in for the app's REST server, which cannot be had here: one HTTPS server on
 * 127.0.0.1:443, with the key pair of server.p12, doing the real work on its own data in memory
 * (accounts, sessions, captchas, posts, replies, comments, likes, follows, messages, cloud and
 * downloaded profiles, pictures). The run's hosts file (stubs/host/hosts) points rest-api.example,
 * www.youtube.com, img.youtube.com and graph.facebook.com here: it also answers YouTube's oEmbed
 * and thumbnails for the videos it holds, and the Graph "/me" of the Facebook people registered
 * with facebookPerson, as the Facebook sign-in stand-in. The contract is the one the app's
 * network/Restful.java speaks.
 */
package com.syvira.gamepademulator.host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RestServer {
    /** The value the app sends as the captcha of a saved sign-in, which has no captcha to read. */
    private static final String SAVED_SIGN_IN_CAPTCHA = "12403422";
    private static RestServer sInstance;
    /** While set, the server drops every connection without an answer, as if it were gone. */
    public volatile boolean unreachable;
    /** The version the server speaks; the app knows version 1. */
    public volatile int version = 1;

    public static class Account {
        public int id;
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String displayName;
        public String sn;
        public String openIdToken;
        public int userType = 1;            // 2: official
        public int picId;
    }

    static class Post {
        int id;
        int type;                           // 2 request, 3 shared profile, 4 video, 5 news
        int userId;
        int gameType;
        String title;
        String content;
        String videoUrl;
        String profileName;
        byte[] profile;
        byte[] picture;
        String time;
        int reviews;
        final Set<Integer> likes = new HashSet<>();
        final List<Post> replies = new ArrayList<>();    // the topic's replies
        final List<Post> comments = new ArrayList<>();   // a reply's comments
        Post topic;                                      // a reply's topic, a comment's reply
    }

    static class Message {
        int id;
        int toUserId;
        int fromUserId;
        int define;
        int postId;
        int replyId;
        int commentId;
        String time;
    }

    private final Map<Integer, Account> mAccounts = new HashMap<>();
    private final Map<String, Integer> mSessionUser = new HashMap<>();
    private final Map<String, String> mSessionCaptcha = new HashMap<>();
    private final List<Post> mPosts = new ArrayList<>();
    private final Map<Integer, Post> mItems = new HashMap<>();        // posts, replies, comments
    private final Set<String> mFollows = new HashSet<>();             // "follower>followed"
    private final List<Message> mMessages = new ArrayList<>();
    private final List<Post> mCloud = new ArrayList<>();              // type: gameType, userId, name
    private final List<JSONObject> mDownloads = new ArrayList<>();
    private final Map<Integer, byte[]> mPictures = new HashMap<>();
    private final Map<String, String> mMailbox = new HashMap<>();
    private final Map<String, String[]> mFacebookPeople = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 100;
    private final ServerSocket mSocket;

    private RestServer() throws Exception {
        String dir = System.getProperty("rest.server.dir", "stubs/host");
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(dir + "/server.properties")) {
            settings.load(in);
        }
        char[] password = settings.getProperty("password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(dir + "/" + settings.getProperty("keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        mSocket = context.getServerSocketFactory().createServerSocket();
        mSocket.setReuseAddress(true);
        mSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443));
        for (String email : settings.getProperty("official", "").split(",")) {
            if (!email.trim().isEmpty()) {
                Account official = newAccount(email.trim(), "Official", "Team", null);
                official.userType = 2;
                official.password = settings.getProperty("official.password");
            }
        }
        Thread acceptor = new Thread(this::accept, "rest-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server once in this JVM. */
    public static synchronized RestServer start() {
        if (sInstance == null) {
            try {
                sInstance = new RestServer();
            } catch (Exception e) {
                throw new IllegalStateException("The REST server stand-in cannot start", e);
            }
        }
        return sInstance;
    }

    // ---------------------------------------------------------------- what a person sees elsewhere

    /** The last captcha handed out, as a person reads it off the screen. */
    public synchronized String lastCaptcha() {
        return mLastCaptcha;
    }

    private String mLastCaptcha;

    /** The last e-mail sent to this address, such as the password of a new account. */
    public synchronized String mailTo(String email) {
        return mMailbox.get(email.toLowerCase(Locale.ROOT));
    }

    /** A Facebook person, as Facebook's servers know them by an access token. */
    public synchronized void facebookPerson(String token, String firstName, String lastName, String email) {
        mFacebookPeople.put(token, new String[] {firstName, lastName, email});
    }

    /** An account made on the server's side, as one registered before this run. */
    public synchronized Account addAccount(String email, String password, String firstName, String lastName) {
        Account account = newAccount(email, firstName, lastName, null);
        account.password = password;
        return account;
    }

    public synchronized Account account(String email) {
        for (Account account : mAccounts.values()) {
            if (email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    /** Ends every session, as a server restart does. */
    public synchronized void expireSessions() {
        mSessionUser.clear();
        mSessionCaptcha.clear();
    }

    /** Whether a session of this account is signed in. */
    public synchronized boolean signedIn(int userId) {
        return mSessionUser.containsValue(userId);
    }

    // ---------------------------------------------------------------- HTTP

    private void accept() {
        while (true) {
            try {
                final Socket socket = mSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "rest-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static class Request {
        String method;
        String host;
        String path;
        String query = "";
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
        final Map<String, String> texts = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String cookie() {
            String cookie = headers.get("cookie");
            return cookie == null ? null : cookie.replaceFirst("(?i)^JSESSIONID=", "").trim();
        }
    }

    static class Response {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String cookie;

        static Response json(JSONObject json) {
            Response response = new Response();
            response.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return response;
        }

        static Response bytes(String type, byte[] body) {
            Response response = new Response();
            response.type = type;
            response.body = body;
            return response;
        }

        static Response notFound() {
            Response response = bytes("text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            response.code = 404;
            return response;
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            if (unreachable) {
                return;
            }
            InputStream in = s.getInputStream();
            Request request = read(in);
            if (request == null) {
                return;
            }
            Response response;
            try {
                synchronized (this) {
                    response = handle(request);
                }
            } catch (Exception e) {
                response = Response.bytes("text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                response.code = 500;
            }
            OutputStream out = s.getOutputStream();
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(response.code).append(response.code == 200 ? " OK" : " Error").append("\r\n");
            head.append("Content-Type: ").append(response.type).append("\r\n");
            head.append("Content-Length: ").append(response.body.length).append("\r\n");
            head.append("Cache-Control: no-cache, no-store\r\n");
            if (response.cookie != null) {
                head.append("Set-Cookie: JSESSIONID=").append(response.cookie).append("; Path=/rest/\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(response.body);
            out.flush();
        } catch (IOException e) {
            // The client went away.
        }
    }

    private static Request read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        Request request = new Request();
        String[] parts = line.split(" ");
        request.method = parts[0];
        String target = line.substring(parts[0].length() + 1, line.lastIndexOf(' '));
        int question = target.indexOf('?');
        request.path = question < 0 ? target : target.substring(0, question);
        request.query = question < 0 ? "" : target.substring(question + 1);
        for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
            int colon = header.indexOf(':');
            request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
        }
        request.host = request.headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
        String length = request.headers.get("content-length");
        if (length != null) {
            request.body = new byte[Integer.parseInt(length)];
            int read = 0;
            while (read < request.body.length) {
                int n = in.read(request.body, read, request.body.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(request, type.substring(type.indexOf("boundary=") + 9));
        } else if (request.body.length > 0) {
            // A form body: its value is percent-decoded, as a server's form parser does.
            String form = new String(request.body, StandardCharsets.UTF_8);
            int equals = form.indexOf('=');
            request.texts.put(form.substring(0, equals), URLDecoder.decode(form.substring(equals + 1), "UTF-8"));
        }
        for (String pair : request.query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                request.texts.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return request;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    /** Text parts come first, then file parts, each "--boundary" CRLF headers CRLF CRLF content CRLF. */
    private static void parseMultipart(Request request, String boundary) {
        byte[] body = request.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            if (headersStart > body.length || body[start + delimiter.length] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersEnd);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                request.files.put(name, content);
            } else {
                request.texts.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A JSON parameter: raw JSON, or percent-encoded JSON. */
    private static JSONObject param(Request request, String name) throws JSONException {
        String value = request.texts.get(name);
        if (value == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            try {
                return new JSONObject(URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e2) {
                throw e;
            }
        }
    }

    // ---------------------------------------------------------------- the endpoints

    private Response handle(Request r) throws Exception {
        if (r.host.equals("graph.facebook.com")) {
            return graph(r);
        }
        if (r.host.equals("www.youtube.com")) {
            return oembed(r);
        }
        if (r.host.equals("img.youtube.com")) {
            return thumbnail(r);
        }
        if (!r.path.startsWith("/rest/")) {
            return Response.notFound();
        }
        String command = r.path.substring("/rest/".length());
        Integer user = r.cookie() == null ? null : mSessionUser.get(r.cookie());
        switch (command) {
            case "cmpt/version/get":
                return ok().put("cmptServerVersion", version).response();
            case "captcha/download":
                return captcha();
            case "user/login":
                return login(r, param(r, "userInfo"));
            case "user/register":
                return register(r, param(r, "userInfo"));
            default:
                break;
        }
        if (user == null || user <= 0) {
            return status(-2);
        }
        Account me = mAccounts.get(user);
        switch (command) {
            case "user/logout":
                mSessionUser.remove(r.cookie());
                return status(0);
            case "user/get":
                return userGet(me, param(r, "userInfo").optInt("userGetId"));
            case "user/update":
                return userUpdate(me, param(r, "userInfo"), r.files.get("picture"));
            case "user/picture/download": {
                byte[] picture = mPictures.get(param(r, "userPicInfo").optInt("picId"));
                return picture == null ? Response.notFound() : Response.bytes("image/png", picture);
            }
            case "post/get": {
                JSONObject info = param(r, "postInfo");
                return info.has("postId") ? topic(me, info.getInt("postId")) : postList(me, info, null);
            }
            case "post/search": {
                JSONObject info = param(r, "searchInfo");
                info.put("postType", info.optInt("searchType"));
                return postList(me, info, info.optString("keyWords").toLowerCase(Locale.ROOT));
            }
            case "post/reply/get":
                return comments(me, param(r, "postReplyInfo").optInt("postReplyId"));
            case "post/add":
                return postAdd(me, param(r, "postInfo"), r);
            case "post/like":
            case "post/unlike":
                return like(me, param(r, "postInfo").optInt("postId"), command.endsWith("/like"));
            case "post/reply/like":
            case "post/reply/unlike":
                return like(me, param(r, "postReplyInfo").optInt("postReplyId"), command.endsWith("/like"));
            case "post/reply/add":
                return replyAdd(me, param(r, "postReplyInfo"), r);
            case "post/reply/message/add":
                return commentAdd(me, param(r, "postReplyMessageInfo"));
            case "post/download":
                return download(me, mItems.get(param(r, "postInfo").optInt("postId")), param(r, "postInfo"));
            case "post/reply/download":
                return download(me, mItems.get(param(r, "postReplyInfo").optInt("postReplyId")), param(r, "postReplyInfo"));
            case "user/profile/download":
                return download(me, cloud(param(r, "userProfileInfo").optInt("userProfileId")), param(r, "userProfileInfo"));
            case "user/profile/upload":
                return cloudUpload(me, param(r, "userProfileInfo"), r);
            case "user/profile/search":
                return cloudList(me, param(r, "searchInfo"));
            case "user/profile/delete": {
                Post profile = cloud(param(r, "userProfileInfo").optInt("userProfileId"));
                if (profile == null || profile.userId != me.id) {
                    return status(-1);
                }
                mCloud.remove(profile);
                return status(0);
            }
            case "downloadlist/get":
                return downloadList(me, param(r, "downloadListInfo"));
            case "user/follower/get":
                return fellows(me, param(r, "userInfo"), true);
            case "fellow/get":
                return fellows(me, param(r, "fellowInfo"), false);
            case "fellow/add":
                return follow(me, param(r, "fellowInfo").optInt("followId"), true);
            case "fellow/delete":
                return follow(me, param(r, "fellowInfo").optInt("followId"), false);
            case "fellow/check":
                return status(mFollows.contains(me.id + ">" + param(r, "fellowInfo").optInt("followId")) ? 0 : -1);
            case "fellow/message/get":
                return messages(me, param(r, "fellowMsgInfo"));
            case "fellow/message/delete":
                return messageDelete(me, param(r, "fellowMsgInfo"));
            default:
                return Response.notFound();
        }
    }

    /** A JSON reply being built. */
    private static final class Reply {
        final JSONObject json = new JSONObject();

        Reply put(String key, Object value) throws JSONException {
            json.put(key, value);
            return this;
        }

        Response response() {
            return Response.json(json);
        }
    }

    private static Reply ok() throws JSONException {
        return new Reply().put("status", 0);
    }

    private static Response status(int status) throws JSONException {
        return new Reply().put("status", status).response();
    }

    private int nextId() {
        return ++mNextId;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private Response captcha() {
        String session = Long.toHexString(mRandom.nextLong() | Long.MIN_VALUE);
        String text = String.format(Locale.ROOT, "%04d", mRandom.nextInt(10000));
        mSessionCaptcha.put(session, text);
        mLastCaptcha = text;
        Response response = Response.bytes("image/png", Png.digits(text));
        response.cookie = session;
        return response;
    }

    private Account newAccount(String email, String firstName, String lastName, String sn) {
        Account account = new Account();
        account.id = nextId();
        account.email = email;
        account.firstName = firstName;
        account.lastName = lastName;
        account.displayName = (firstName + " " + lastName).trim();
        account.sn = sn;
        mAccounts.put(account.id, account);
        return account;
    }

    private Response login(Request r, JSONObject info) throws JSONException {
        String session = r.cookie();
        if (session == null || !mSessionCaptcha.containsKey(session)) {
            return status(-2);
        }
        Account account = null;
        if (info.has("openIdToken")) {
            for (Account a : mAccounts.values()) {
                if (info.getString("openIdToken").equals(a.openIdToken)) {
                    account = a;
                }
            }
        } else {
            String captcha = info.optString("captchaString");
            if (!captcha.equals(mSessionCaptcha.get(session)) && !captcha.equals(SAVED_SIGN_IN_CAPTCHA)) {
                return status(-4);
            }
            account = account(info.optString("email"));
            if (account != null && !info.optString("password").equals(account.password)) {
                account = null;
            }
        }
        if (account == null) {
            return status(-1);
        }
        mSessionUser.put(session, account.id);
        return ok().put("userId", account.id).response();
    }

    private Response register(Request r, JSONObject info) throws JSONException {
        boolean openId = info.has("openIdToken");
        if (!openId) {
            String session = r.cookie();
            if (session == null || !info.optString("captchaString").equals(mSessionCaptcha.get(session))) {
                return status(-4);
            }
        }
        String sn = info.optString("sn").trim().toUpperCase(Locale.ROOT);
        if (!sn.matches("[A-Z0-9]{12}")) {
            return new Reply().put("status", -1).put("flowId", 1).put("stepId", 1).put("eErrCode", "N1").response();
        }
        String email = info.optString("email");
        if (account(email) != null) {
            return new Reply().put("status", -1).put("flowId", 2).put("stepId", 1).put("eErrCode", "E1").response();
        }
        for (Account other : mAccounts.values()) {
            if (sn.equals(other.sn)) {
                if (info.optInt("regSNUpdate") != 2) {
                    return new Reply().put("status", -1).put("flowId", 1).put("stepId", 2).put("eErrCode", "Y1").response();
                }
                other.sn = null;                     // the serial number moves to the new account
            }
        }
        Account account = newAccount(email, info.optString("firstName"), info.optString("lastName"), sn);
        if (openId) {
            account.openIdToken = info.getString("openIdToken");
        } else {
            account.password = Long.toString(mRandom.nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
            mMailbox.put(email.toLowerCase(Locale.ROOT), account.password);
        }
        return status(0);
    }

    private JSONObject member(Account account) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("displayName", account.displayName);
        json.put("picId", account.picId);
        json.put("picChecksum", checksum(mPictures.get(account.picId)));
        json.put("getUserType", account.userType);
        int followers = 0;
        int following = 0;
        for (String follow : mFollows) {
            if (follow.endsWith(">" + account.id)) {
                followers++;
            }
            if (follow.startsWith(account.id + ">")) {
                following++;
            }
        }
        int videoLikes = 0;
        int profileLikes = 0;
        int profileShares = 0;
        int published = 0;
        for (Post post : mPosts) {
            if (post.userId == account.id) {
                published++;
                videoLikes += post.type == 4 ? post.likes.size() : 0;
                profileLikes += post.type == 3 ? post.likes.size() : 0;
                profileShares += post.type == 3 ? 1 : 0;
            }
        }
        json.put("followCount", followers);
        json.put("followingTotalCount", following);
        json.put("videoLikeCount", videoLikes);
        json.put("profileLikeCount", profileLikes);
        json.put("profileShareCount", profileShares);
        json.put("postPublishCount", published);
        return json;
    }

    private static String checksum(byte[] data) {
        if (data == null) {
            return "";
        }
        CRC32 crc = new CRC32();
        crc.update(data);
        return Long.toHexString(crc.getValue());
    }

    private Response userGet(Account me, int id) throws JSONException {
        Account account = mAccounts.get(id);
        if (account == null) {
            return status(-1);
        }
        JSONObject json = member(account);
        json.put("status", 0);
        return Response.json(json);
    }

    private Response userUpdate(Account me, JSONObject info, byte[] picture) throws JSONException {
        if (info.has("displayName")) {
            me.displayName = info.getString("displayName");
        }
        if (picture != null && picture.length > 0) {
            me.picId = nextId();
            mPictures.put(me.picId, picture);
        }
        return status(0);
    }

    private JSONObject postJson(Post post, Account me) throws JSONException {
        Account author = mAccounts.get(post.userId);
        JSONObject json = new JSONObject();
        boolean comment = post.topic != null && post.topic.topic != null;
        boolean reply = post.topic != null && !comment;
        json.put(comment ? "postReplyMessageId" : reply ? "postReplyId" : "postId", post.id);
        if (!reply && !comment) {
            json.put("postType", post.type);
            json.put("displayPostTime", post.time);
            json.put("title", post.title);
            json.put("gameType", post.gameType);
            json.put("reviewCount", post.reviews);
            json.put("replyCount", post.replies.size());
            json.put("postLikeCount", post.likes.size());
            if (post.videoUrl != null) {
                json.put("videoUrl", post.videoUrl);
            }
        } else if (reply) {
            json.put("displayReplyTime", post.time);
            json.put("likeCount", post.likes.size());
            json.put("replyCount", post.comments.size());
        } else {
            json.put("displayReplyMessageTime", post.time);
            json.put("message", post.content);
        }
        json.put("content", post.content);
        json.put("curUserLikeStatus", post.likes.contains(me.id) ? 2 : 1);
        json.put("userId", post.userId);
        json.put("displayName", author.displayName);
        json.put("picId", author.picId);
        json.put("picChecksum", checksum(mPictures.get(author.picId)));
        json.put("followCount", member(author).getInt("followCount"));
        if (post.profileName != null) {
            json.put("profileName", post.profileName);
            json.put("profilePicPath", post.picture == null ? "" : "picture/" + post.id);
        }
        return json;
    }

    private static boolean typeMatches(int requested, int type) {
        switch (requested) {
            case 6: return type == 2 || type == 3;
            case 8: return true;
            default: return requested == type;
        }
    }

    private Response postList(Account me, JSONObject info, String keywords) throws JSONException {
        int requested = info.optInt("postType");
        int userType = info.optInt("atenUserType", 0);
        boolean includeOfficial = info.optInt("includeATEN", 1) == 1;
        List<Post> found = new ArrayList<>();
        int total = 0;
        for (int i = mPosts.size() - 1; i >= 0; i--) {
            Post post = mPosts.get(i);
            boolean official = mAccounts.get(post.userId).userType == 2;
            if (!typeMatches(requested, post.type)
                    || (userType == 2 && !official) || (userType == 3 && post.userId != me.id)
                    || (userType == 0 && official && !includeOfficial)
                    || (keywords != null && !(post.title + " " + post.content + " " + post.profileName)
                        .toLowerCase(Locale.ROOT).contains(keywords))) {
                continue;
            }
            if (total++ >= info.optInt("startIndex") && found.size() < info.optInt("nextIndex", 10)) {
                found.add(post);
            }
        }
        JSONArray list = new JSONArray();
        for (Post post : found) {
            list.put(postJson(post, me));
        }
        return ok().put("postCount", found.size()).put("searchResultTotalCount", total).put("postList", list).response();
    }

    private Response topic(Account me, int postId) throws JSONException {
        Post post = mItems.get(postId);
        if (post == null || post.topic != null) {
            return ok().put("postCount", 0).response();
        }
        post.reviews++;
        JSONObject json = postJson(post, me);
        JSONArray replies = new JSONArray();
        for (Post reply : post.replies) {
            replies.put(postJson(reply, me));
        }
        json.put("postReplyList", replies);
        return ok().put("postCount", 1).put("postList", new JSONArray().put(json)).response();
    }

    private Response comments(Account me, int replyId) throws JSONException {
        Post reply = mItems.get(replyId);
        JSONArray list = new JSONArray();
        if (reply != null) {
            for (Post comment : reply.comments) {
                list.put(postJson(comment, me));
            }
        }
        return ok().put("replyCount", list.length()).put("postReplyMessageList", list).response();
    }

    private Post newItem(Account me, JSONObject info, Request r) {
        Post post = new Post();
        post.id = nextId();
        post.userId = me.id;
        post.time = now();
        post.gameType = info.optInt("gameType");
        post.title = info.optString("title");
        post.content = info.optString("content");
        post.profileName = info.has("profileName") ? info.optString("profileName") : null;
        if (r != null) {
            post.profile = r.files.get("profile");
            post.picture = r.files.get("profilePic");
        }
        mItems.put(post.id, post);
        return post;
    }

    private void notify(int to, Account from, int define, int postId, int replyId, int commentId) {
        if (to == from.id) {
            return;
        }
        Message message = new Message();
        message.id = nextId();
        message.toUserId = to;
        message.fromUserId = from.id;
        message.define = define;
        message.postId = postId;
        message.replyId = replyId;
        message.commentId = commentId;
        message.time = now();
        mMessages.add(message);
    }

    private Response postAdd(Account me, JSONObject info, Request r) throws JSONException {
        Post post = newItem(me, info, r);
        post.type = info.optInt("postType");
        post.videoUrl = info.has("videoUrl") ? info.optString("videoUrl") : null;
        mPosts.add(post);
        int define = post.type == 2 ? 1 : post.type == 3 ? 2 : post.type == 4 ? 3 : 4;
        for (String follow : mFollows) {
            if (follow.endsWith(">" + me.id)) {
                notify(Integer.parseInt(follow.substring(0, follow.indexOf('>'))), me, define, post.id, 0, 0);
            }
        }
        return ok().put("postId", post.id).response();
    }

    private Response like(Account me, int id, boolean like) throws JSONException {
        Post post = mItems.get(id);
        if (post == null) {
            return status(-1);
        }
        if (like) {
            post.likes.add(me.id);
        } else {
            post.likes.remove(me.id);
        }
        return status(0);
    }

    private Response replyAdd(Account me, JSONObject info, Request r) throws JSONException {
        Post topic = mItems.get(info.optInt("postId"));
        if (topic == null || topic.topic != null) {
            return status(-1);
        }
        Post reply = newItem(me, info, r);
        reply.topic = topic;
        reply.type = topic.type;
        topic.replies.add(reply);
        notify(topic.userId, me, 5, topic.id, reply.id, 0);
        return ok().put("postReplyId", reply.id).response();
    }

    private Response commentAdd(Account me, JSONObject info) throws JSONException {
        Post reply = mItems.get(info.optInt("postReplyId"));
        if (reply == null || reply.topic == null) {
            return status(-1);
        }
        Post comment = newItem(me, new JSONObject().put("content", info.optString("message")), null);
        comment.topic = reply;
        reply.comments.add(comment);
        notify(reply.userId, me, 6, reply.topic.id, reply.id, comment.id);
        return status(0);
    }

    private Post cloud(int id) {
        for (Post post : mCloud) {
            if (post.id == id) {
                return post;
            }
        }
        return null;
    }

    /** downloadType 1: the profile's bytes, logged as a download; 2: its picture. */
    private Response download(Account me, Post item, JSONObject info) throws JSONException {
        if (item == null) {
            return Response.notFound();
        }
        if (info.optInt("downloadType") == 2) {
            return item.picture == null || item.picture.length == 0 ? Response.notFound()
                    : Response.bytes("image/png", item.picture);
        }
        if (item.profile == null) {
            return Response.notFound();
        }
        if (mCloud.contains(item)) {
            return Response.bytes("application/octet-stream", item.profile);     // one's own: not logged
        }
        Post topic = item.topic != null ? item.topic : item;
        JSONObject entry = new JSONObject();
        entry.put("downloadId", nextId());
        entry.put("userId", me.id);
        entry.put("likeCount", item.likes.size());
        entry.put("displayDownloadTime", now());
        entry.put("downloadFileName", item.profileName);
        entry.put("postId", topic.id);
        if (item.topic != null) {
            entry.put("postReplyId", item.id);
        }
        entry.put("gameType", item.gameType);
        entry.put("picId", 0);
        mDownloads.add(entry);
        return Response.bytes("application/octet-stream", item.profile);
    }

    private Response cloudUpload(Account me, JSONObject info, Request r) throws JSONException {
        Post profile = newItem(me, info, r);
        mItems.remove(profile.id);
        mCloud.add(profile);
        return ok().put("userProfileId", profile.id).response();
    }

    private Response cloudList(Account me, JSONObject info) throws JSONException {
        JSONArray list = new JSONArray();
        int index = 0;
        for (int i = mCloud.size() - 1; i >= 0; i--) {
            Post profile = mCloud.get(i);
            if (profile.userId != me.id) {
                continue;
            }
            if (index++ >= info.optInt("startIndex") && list.length() < info.optInt("nextIndex", 10)) {
                JSONObject json = new JSONObject();
                json.put("userProfileId", profile.id);
                json.put("displayUploadTime", profile.time);
                json.put("profileName", profile.profileName);
                json.put("profilePicPath", profile.picture == null ? "" : "cloud/" + profile.id);
                json.put("gameType", profile.gameType);
                json.put("userId", me.id);
                json.put("displayName", me.displayName);
                list.put(json);
            }
        }
        return ok().put("profileGetCount", list.length()).put("profileTotalCount", index)
                .put("profileList", list).response();
    }

    private Response downloadList(Account me, JSONObject info) throws JSONException {
        JSONArray list = new JSONArray();
        int index = 0;
        for (int i = mDownloads.size() - 1; i >= 0; i--) {
            JSONObject entry = mDownloads.get(i);
            if (entry.getInt("userId") == me.id && index++ >= info.optInt("startIndex")
                    && list.length() < info.optInt("nextIndex", 10)) {
                list.put(entry);
            }
        }
        return ok().put("downloadCount", list.length()).put("downloadList", list).response();
    }

    private Response fellows(Account me, JSONObject info, boolean followers) throws JSONException {
        JSONArray list = new JSONArray();
        int index = 0;
        for (String follow : mFollows) {
            int follower = Integer.parseInt(follow.substring(0, follow.indexOf('>')));
            int followed = Integer.parseInt(follow.substring(follow.indexOf('>') + 1));
            if ((followers ? followed : follower) != me.id || index++ < info.optInt("startIndex")
                    || list.length() >= info.optInt("nextIndex", 10)) {
                continue;
            }
            Account other = mAccounts.get(followers ? follower : followed);
            JSONObject json = member(other);
            json.put(followers ? "userId" : "followId", other.id);
            json.put(followers ? "userDisplayName" : "followDisplayName", other.displayName);
            list.put(json);
        }
        return ok().put("fellowCount", list.length()).put("fellowList", list).response();
    }

    private Response follow(Account me, int followId, boolean add) throws JSONException {
        Account other = mAccounts.get(followId);
        if (other == null || other.userType == 2 || other.id == me.id) {
            return status(-1);
        }
        if (add) {
            mFollows.add(me.id + ">" + followId);
        } else {
            mFollows.remove(me.id + ">" + followId);
        }
        return status(0);
    }

    private Response messages(Account me, JSONObject info) throws JSONException {
        JSONArray list = new JSONArray();
        int total = 0;
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            Message message = mMessages.get(i);
            if (message.toUserId != me.id) {
                continue;
            }
            if (total++ >= info.optInt("startIndex") && list.length() < info.optInt("nextIndex", 0)) {
                Account from = mAccounts.get(message.fromUserId);
                JSONObject json = new JSONObject();
                json.put("fellowMessageId", message.id);
                json.put("followId", from.id);
                json.put("followDisplayName", from.displayName);
                json.put("followUserType", from.userType);
                json.put("messageDefine", message.define);
                json.put("displayFellowMessageTime", message.time);
                json.put("postId", message.postId);
                json.put("postReplyId", message.replyId);
                json.put("postReplyMessageId", message.commentId);
                list.put(json);
            }
        }
        return ok().put("messageTotalCount", total).put("messageGetCount", list.length())
                .put("messageList", list).response();
    }

    private Response messageDelete(Account me, JSONObject info) throws JSONException {
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            Message message = mMessages.get(i);
            if (message.toUserId == me.id
                    && (!info.has("fellowMessageId") || info.getInt("fellowMessageId") == message.id)) {
                mMessages.remove(i);
            }
        }
        return status(0);
    }

    // ---------------------------------------------------------------- Facebook and YouTube

    /** Graph "/me" for the access token of a registered Facebook person; other Graph calls get {}. */
    private Response graph(Request r) throws Exception {
        // Any Graph path other than /me gets an empty JSON object with status 200, where Graph
        // itself would answer with that node's data or an error.
        if (!r.path.endsWith("/me")) {
            return Response.json(new JSONObject());
        }
        String token = null;
        for (String pair : r.query.split("&")) {
            if (pair.startsWith("access_token=")) {
                token = URLDecoder.decode(pair.substring(13), "UTF-8");
            }
        }
        // A token that was not registered through facebookPerson gets the invalid-token error,
        // code 190 with HTTP status 400. So does a request with no access_token, since the lookup
        // then uses a null key, which HashMap accepts and finds nothing for. This error body
        // carries only message and code.
        String[] person = mFacebookPeople.get(token);
        if (person == null) {
            Response response = Response.json(new JSONObject().put("error",
                    new JSONObject().put("message", "Invalid OAuth access token.").put("code", 190)));
            response.code = 400;
            return response;
        }
        // The fields query parameter is ignored, so first_name, last_name and email always come
        // back, whereas Graph gives only id and name for /me unless fields asks for more. The id
        // is the token's hashCode with the sign bit cleared, so a new token for the same person
        // gives a different id, unlike Graph, where the id belongs to the person.
        return Response.json(new JSONObject().put("id", Integer.toString(token.hashCode() & 0x7FFFFFFF))
                .put("first_name", person[0]).put("last_name", person[1]).put("email", person[2]));
    }

    /** YouTube's oEmbed for a video shared here: its title is the post's title. */
    private Response oembed(Request r) throws JSONException {
        // Unlike YouTube's /oembed, this ignores the path and the url and format parameters. It
        // takes the text after the last "?v=" or "&v=" in the query, up to the next "&". When
        // nothing matches, replaceAll leaves the whole query as the id, which matches no post, so
        // the answer is a 404.
        String id = r.query.replaceAll(".*[?&]v=([^&]*).*", "$1");
        Post post = video(id);
        if (post == null) {
            return Response.notFound();
        }
        // YouTube's oEmbed answer also has fields such as html, author_name and provider_name;
        // here only title, type and thumbnail_url are given.
        return Response.json(new JSONObject().put("title", post.title).put("type", "video")
                .put("thumbnail_url", "https://img.youtube.com/vi/" + id + "/default.jpg"));
    }

    /** YouTube's thumbnail, /vi/<id>/..., of a video shared here. */
    private Response thumbnail(Request r) {
        String[] parts = r.path.split("/");
        // Any file name under /vi/<id>/ is served, but only for ids shared in a post here, whereas
        // YouTube serves thumbnails for any public video.
        if (parts.length > 3 && parts[1].equals("vi") && video(parts[2]) != null) {
            // The picture is a 120 x 90 PNG of one colour, sent as image/png even for names ending
            // in .jpg, whereas YouTube's thumbnails are JPEG images.
            return Response.bytes("image/png", Png.solid(120, 90, 0xCC0000));
        }
        return Response.notFound();
    }

    /** The post that shares the video with this YouTube id, or null. */
    private Post video(String id) {
        for (Post post : mPosts) {
            if (id.equals(post.videoUrl)) {
                return post;
            }
        }
        return null;
    }
}
