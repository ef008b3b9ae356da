/*
 * Stand-in for the app's own backend (the "bp/..." and "walk/..." API, the content API "api/news/"
 * and the images, videos and APK they name). Not the real service: a small in-memory server on
 * loopback so the app and its tests can run on this machine.
 */
package com.ch.bubuduo.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.android.base.crypto.hash.HashUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's backend on 127.0.0.1: envelope {@code {code, message, result}} with code 200 for success.
 * Accounts, steps, rewards, tasks, invites and lucky cards are kept in memory for the server's life.
 * HTTP/1.1 is read directly from the socket (one request per connection) because the JDK's HttpServer
 * rejects request targets that start with "//", which the app sends for "/walk/app/common".
 */
public class BackendServer {
    /**
     * These are envelope codes carried in the JSON body; the HTTP status itself is 200 for every
     * routed request, as dispatch shows.
     */
    public static final int OK = 200;
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;

    /**
     * Joined with request values before hashing in version and news, so a sign only passes
     * checkSign if it was hashed with this same prefix.
     */
    private static final String APP_KEY = "com.ch.bubuduo";
    /**
     * version() returns both forms, and the download URL is built from the dotted one, e.g.
     * apk/bubuduo-1.1.2.apk.
     */
    private static final int LATEST_VERSION = 112;
    private static final String LATEST_VERSION_DOT = "1.1.2";
    private static final int HOT_TIME_SECONDS = 30;

    /** Step ladder rungs: id, steps needed, gold. */
    private static final int[][] LADDER = {{1, 1000, 10}, {2, 3000, 20}, {3, 6000, 30}, {4, 10000, 50}};
    /** Bubbles other than the step-gold one: state, steps needed, gold (0 = a per-user, per-day surprise). */
    private static final int[][] BUBBLES = {{2, 1000, 0}, {3, 3000, 20}, {4, 5000, 30}};
    /**
     * stepGold pays one gold per 50 steps and counts at most MAX_COUNTED_STEPS, so the step bubble
     * tops out at 10000 / 50 = 200 gold a day.
     */
    private static final int STEPS_PER_GOLD = 50;
    private static final int MAX_COUNTED_STEPS = 10000;
    /**
     * adAward credits this for each reported watched ad, whatever the slot.
     */
    private static final int AD_WATCH_GOLD = 10;
    /**
     * fillInvite credits INVITEE_GOLD to the account entering a code and INVITER_GOLD to the
     * code's owner.
     */
    private static final int INVITEE_GOLD = 100;
    private static final int INVITER_GOLD = 200;
    /**
     * refreshCards deals this many cards each hour, each worth a random entry of LUCKY_GOLDS.
     */
    private static final int LUCKY_CARDS = 6;
    private static final int LUCKY_AD_EVERY = 3;
    /**
     * One hour; the card batch and countDown follow whole hours of the epoch clock, not the time
     * of a user's first draw.
     */
    private static final long LUCKY_PERIOD_MS = 60 * 60 * 1000L;
    private static final int[] LUCKY_GOLDS = {10, 20, 50, 100, 200};
    /**
     * Items per news() page; each call moves the channel's cursor on by this many.
     */
    private static final int NEWS_PAGE = 10;

    /** Ad slots: posName, channel, type — each placement goes through one of the ad-SDK stand-ins. */
    private static final Object[][] AD_SLOTS = {
            {"splash", 1, 1},       // TT splash
            {"fixed", 1, 2},        // TT feed in the Walk and Me pages
            {"popup", 2, 7},        // GDT native express in reward pop-ups
            {"double", 1, 4},       // TT reward video behind "double" offers
            {"videoTask", 1, 5},    // TT full-screen video
            {"scratchCard", 2, 8},  // GDT interstitial / reward video before a scratch card
            {"exchange", 1, 3}};    // TT ad page
    /**
     * Daily taskId to gold; finishDaily and dailyReward both credit from here and share dailyDone,
     * so a task pays at most once a day across both routes.
     */
    private static final Map<Integer, Integer> DAILY_TASKS = new LinkedHashMap<>();
    /**
     * One-time tasks by string id; newTasksDone is never cleared, and commonConfig offers the
     * login task until it is done.
     */
    private static final Map<String, Integer> NEW_TASKS = new LinkedHashMap<>();
    /**
     * typeId to channel name; news returns an empty list for any other typeId.
     */
    private static final Map<String, String> NEWS_CHANNELS = new LinkedHashMap<>();
    /**
     * Titles cycle by item number, so item n gets VIDEO_TITLES[n % 8].
     */
    private static final String[] VIDEO_TITLES = {"清晨公园快走一小时", "城市夜跑路线推荐", "饭后散步的五个好处",
            "登山步道全记录", "一万步能消耗多少热量", "海边慢跑日记", "周末徒步去郊外", "正确的走路姿势"};

    static {
        DAILY_TASKS.put(1, 20);   // read news
        DAILY_TASKS.put(2, 30);   // watch a video
        DAILY_TASKS.put(3, 50);   // share
        NEW_TASKS.put("login", 200);
        NEW_TASKS.put("notify", 100);
        NEWS_CHANNELS.put("27", "小视频");
        NEWS_CHANNELS.put("28", "健身");
    }

    /**
     * A route's handler: account is null only on routes that don't need one; the returned object
     * becomes the envelope's result, and an ApiError becomes the envelope's code and message.
     */
    private interface Endpoint {
        Object handle(Account account, Map<String, String> params, Exchange exchange) throws ApiError;
    }

    /** One request: header names in lower case. */
    private static class Exchange {
        /**
         * The raw request target, path plus any query, exactly as it appears on the request line.
         */
        String target;
        /**
         * serve stores keys lower-cased and header() lower-cases its argument, so lookups ignore
         * case.
         */
        final Map<String, String> headers = new HashMap<>();
        /**
         * Stays empty unless a Content-Length header was sent.
         */
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /**
     * Handlers throw this to end a request with a non-200 envelope; dispatch turns it into the
     * code and message with a null result.
     */
    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * A needsAccount route answers 401 in the envelope when the accessKey header matches no
     * account.
     */
    private static class Route {
        final String path;
        final boolean needsAccount;
        final Endpoint endpoint;

        Route(String path, boolean needsAccount, Endpoint endpoint) {
            this.path = path;
            this.needsAccount = needsAccount;
            this.endpoint = endpoint;
        }
    }

    /**
     * index is unique per account for the server's life because nextCardIndex keeps counting
     * across hours, so an old card's index never matches a new one.
     */
    private static class Card {
        final int index;
        final int gold;
        /**
         * Set once by luckyReward; a drawn card leaves the feed and can't be drawn again.
         */
        boolean drawn;

        Card(int index, int gold) {
            this.index = index;
            this.gold = gold;
        }
    }

    /**
     * All of a user's state, reached by accessKey, userId and bound wechat code through three maps
     * that must point at the same object.
     */
    private static class Account {
        final long userId;
        /**
         * A dash-free random UUID with _userId appended; it is the accessKey header value that
         * selects this account.
         */
        final String accessKey;
        final long createTime = System.currentTimeMillis();
        String nickName;
        String photoUrl;
        String mobile;
        String wechatCode;
        String wechatId;
        /**
         * userId of the inviter; non-null means a code was already entered.
         */
        Long invitedBy;
        boolean signRemind;
        int gold;
        final Set<String> newTasksDone = new HashSet<>();
        /**
         * Next item number per news typeId; paging only moves forward and is not reset by rollDay.
         */
        final Map<String, Integer> newsCursor = new HashMap<>();
        // today's state
        LocalDate day;
        /**
         * Gold credited since the day began; credit() raises it together with gold.
         */
        int todayAmount;
        int steps;
        /**
         * Gold from the step bubble, other bubbles and the ladder today, sent as stepReward.
         */
        int stepReward;
        /**
         * Step-bubble gold already paid today; stepGold subtracts it from what today's steps earn.
         */
        int stepGoldTaken;
        /**
         * Next LADDER rung to pay; rungs pay in order, one per ladderReward call.
         */
        int ladderIndex;
        final Set<Integer> bubblesTaken = new HashSet<>();
        final Set<Integer> dailyDone = new HashSet<>();
        /**
         * Hour number (epoch millis / LUCKY_PERIOD_MS) of the current card batch; -1 forces a deal
         * on first use.
         */
        long luckyPeriod = -1;
        final List<Card> cards = new ArrayList<>();
        /**
         * Card gold to the amount luckyMessage decided; keyed by gold, not by card index.
         */
        final Map<Integer, Integer> luckyPending = new HashMap<>();
        /**
         * Cards drawn today; luckyReward counts them and luckyOutcome reads them.
         */
        int luckyUsed;
        int luckyAmount;
        /**
         * Starts at 1 and only grows, giving each dealt card a fresh index.
         */
        int nextCardIndex = 1;

        Account(long userId, String accessKey) {
            this.userId = userId;
            this.accessKey = accessKey;
        }

        /**
         * Runs before each handler, and for an inviter before it is credited, so daily fields
         * belong to today; on the first call day is null, so equals fails and the reset runs.
         * Gold, finished new tasks, cards and luckyPeriod survive the reset, while luckyPending is
         * emptied.
         */
        void rollDay(LocalDate today) {
            if (today.equals(day)) {
                return;
            }
            day = today;
            // steps restart at 0, so syncStep's max() keeps only the highest count within one day.
            todayAmount = steps = stepReward = stepGoldTaken = ladderIndex = luckyUsed = luckyAmount = 0;
            bubblesTaken.clear();
            dailyDone.clear();
            luckyPending.clear();
        }

        /**
         * Every payout goes through here, so lifetime gold and today's total always move together.
         */
        void credit(int amount) {
            gold += amount;
            todayAmount += amount;
        }
    }

    /**
     * HTML escaping is off, so = and & in URLs are written literally rather than as unicode
     * escapes.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Only picks the gold of lucky cards.
     */
    private final Random random = new SecureRandom();
    private final ServerSocket serverSocket;
    /**
     * A thread per connection; daemon threads, so a pending request never keeps the JVM alive.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "backend-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Route> routes = new ArrayList<>();
    /**
     * All three account maps and nextUserId are touched only inside dispatch's synchronized block,
     * one request at a time.
     */
    private final Map<String, Account> byKey = new HashMap<>();
    private final Map<Long, Account> byId = new HashMap<>();
    private final Map<String, Account> byWechatCode = new HashMap<>();
    /**
     * Ids are handed out in order from 100001 and double as invite codes.
     */
    private long nextUserId = 100001;
    /**
     * Route path to {code, result} overrides set by answer(); checked before the account, so an
     * override also answers requests with no valid accessKey.
     */
    private final Map<String, Object[]> answers = new HashMap<>();

    /**
     * Binds 127.0.0.1:port (0 = any free port); {@link #start()} begins serving.
     */
    public BackendServer(int port) throws IOException {
        // Backlog of 50, bound to loopback only, so nothing off this machine can connect.
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // Paths are matched as suffixes after a '/', so a prefix in front of bp/ or walk/ still
        // reaches these handlers.
        route("bp/user/register", false, (a, p, x) -> register());
        route("bp/user/bindOrLoginByWechat", false, this::loginByWechat);
        route("bp/user/info", true, (a, p, x) -> map("mobile", a.mobile, "nickName", a.nickName,
                "photoUrl", a.photoUrl, "createTime", a.createTime));
        route("walk/user/message", true, (a, p, x) -> account(a));
        route("walk/syn/step", true, this::syncStep);
        route("walk/bubble/reward", true, this::bubbleReward);
        route("walk/ladder/reward", true, (a, p, x) -> ladderReward(a));
        route("walk/task/open/systemMessage", true, this::systemMessage);
        // Registered without a leading slash; dispatch collapses the app's //walk/app/common
        // target to one slash before matching.
        route("walk/app/common", true, (a, p, x) -> commonConfig(a));
        route("bp/ad/config/all", true, (a, p, x) -> adSlots());
        route("walk/version/updateAn", true, this::version);
        route("bp/ad/award/reportV2", true, this::adAwardV2);
        route("bp/ad/award/report", true, this::adAward);
        route("walk/lucky/feed", true, (a, p, x) -> luckyFeed(a));
        route("walk/lucky/award/message", true, this::luckyMessage);
        route("walk/lucky/get/reward", true, this::luckyReward);
        route("walk/task/sign/remind", true, (a, p, x) -> signRemind(a));
        route("walk/task/finish/daily", true, this::finishDaily);
        route("walk/task/daily/getReward", true, this::dailyReward);
        route("walk/task/finish/new", true, this::finishNew);
        route("walk/task/fill/invite", true, this::fillInvite);
        route("walk/user/common", true, (a, p, x) -> shareEntries(a));
        // Matches api/news and api/news/ alike, since dispatch strips one trailing slash.
        route("api/news", true, this::news);
    }

    /**
     * Accepts on its own thread until stop() closes the socket; accept then throws, and the loop
     * sees isClosed and ends.
     */
    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    workers.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "backend-stand-in-accept");
        acceptor.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        // shutdownNow interrupts worker threads; the socket is closed, so this server can't be
        // started again.
        workers.shutdownNow();
    }

    /**
     * The real port when 0 was passed to the constructor.
     */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The base URL, ending in '/', for the app's {@code bubuduo.server} setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Makes the endpoint at path reply with this envelope code and result (maps and lists become JSON) until cleared. */
    public synchronized void answer(String path, int code, Object result) {
        // Keyed by route path without a leading slash, e.g. answer("walk/syn/step", 401, null)
        // makes every step sync report 401 until clearAnswers.
        answers.put(path, new Object[]{code, result});
    }

    public synchronized void clearAnswers() {
        answers.clear();
    }

    private void route(String path, boolean needsAccount, Endpoint endpoint) {
        routes.add(new Route(path, needsAccount, endpoint));
    }

    // ---- dispatch ----

    private void serve(Socket socket) {
        // One request per connection: the socket closes when this returns, matching the
        // Connection: close header that send() writes.
        try (Socket s = socket) {
            // A stalled client ends in SocketTimeoutException, which is not a SocketException, so
            // it reaches the IOException branch and is printed.
            s.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            Exchange exchange = new Exchange();
            // A request line with fewer than three space-separated parts is dropped with no reply.
            String[] requestLine = readLine(in).split(" ");
            if (requestLine.length < 3) {
                return;
            }
            exchange.target = requestLine[1];
            // Headers end at the first empty line; a repeated header keeps only its last value.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    exchange.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            // Read before dispatch so a form-encoded body can add to the query parameters.
            exchange.body = readBody(in, exchange);
            dispatch(exchange, s.getOutputStream());
        } catch (SocketException e) {
            // client went away
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void dispatch(Exchange exchange, OutputStream out) throws IOException {
        int q = exchange.target.indexOf('?');
        // Drops the query and collapses runs of slashes, so //walk/app/common becomes
        // /walk/app/common.
        String path = (q < 0 ? exchange.target : exchange.target.substring(0, q)).replaceAll("/{2,}", "/");
        // Files are tried before routes, so an .html, image, video or APK path never reaches an
        // endpoint.
        if (serveFile(exchange, out, path)) {
            return;
        }
        // One trailing slash is dropped, e.g. /api/news/ matches route api/news.
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        Route route = null;
        for (Route r : routes) {
            // Exact match or a suffix after '/': /v2/bp/user/info still finds bp/user/info; the
            // first match in registration order wins.
            if (trimmed.equals("/" + r.path) || trimmed.endsWith("/" + r.path)) {
                route = r;
                break;
            }
        }
        if (route == null) {
            // An unknown path gets HTTP 404 with plain text, not a JSON envelope.
            send(out, 404, "text/plain; charset=utf-8", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = parse(q < 0 ? null : exchange.target.substring(q + 1));
        // Body values override query values of the same name, because putAll runs second.
        params.putAll(parse(new String(exchange.body, StandardCharsets.UTF_8)));
        Map<String, Object> envelope;
        // Lookup and handler run under this lock, so accounts, counters and overrides change one
        // request at a time.
        synchronized (this) {
            // With no accessKey header, header() gives null and the lookup finds no account.
            Account account = byKey.get(exchange.header("accessKey"));
            Object[] fixed = answers.get(route.path);
            if (fixed != null) {
                // An override wins over everything, even the missing-account 401.
                envelope = envelope((Integer) fixed[0], "stand-in answer", fixed[1]);
            } else if (route.needsAccount && account == null) {
                // The 401 lives in the envelope; the HTTP status stays 200.
                envelope = envelope(UNAUTHORIZED, "登录已失效，请重新登录", null);
            } else {
                if (account != null) {
                    // The day rolls before the handler, so the first request after midnight starts
                    // from zeroed counters.
                    account.rollDay(LocalDate.now());
                }
                try {
                    envelope = envelope(OK, "success", route.endpoint.handle(account, params, exchange));
                } catch (ApiError e) {
                    envelope = envelope(e.code, e.getMessage(), null);
                }
            }
        }
        // map() builds LinkedHashMaps, so Gson writes keys in insertion order.
        send(out, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> envelope(int code, String message, Object result) {
        return map("code", code, "message", message, "result", result);
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException and a
     * non-String key ClassCastException. Null values stay in the map, but Gson without
     * serializeNulls leaves those keys out of the JSON, so an error envelope has no result key.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Form decoding: + becomes a space, a pair without = maps to an empty string, a repeated key
     * keeps its last value, and a bad % escape throws IllegalArgumentException.
     */
    private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /**
     * A missing or non-numeric value becomes a 400 naming the parameter; spaces around the number
     * are allowed.
     */
    private static int intParam(Map<String, String> params, String name) throws ApiError {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (NullPointerException | NumberFormatException e) {
            throw new ApiError(BAD_REQUEST, "参数错误: " + name);
        }
    }

    /**
     * The given sign is trimmed and compared ignoring case; a missing sign is a 403.
     */
    private static void checkSign(String expected, String given) throws ApiError {
        if (given == null || !expected.equalsIgnoreCase(given.trim())) {
            throw new ApiError(FORBIDDEN, "签名错误");
        }
    }

    // ---- accounts ----

    private Account newAccount() {
        long userId = nextUserId++;
        // The _userId suffix keeps keys distinct even if two random UUIDs clashed.
        Account account = new Account(userId, UUID.randomUUID().toString().replace("-", "") + "_" + userId);
        // The day is set at once, so a new account's daily fields already belong to today.
        account.rollDay(LocalDate.now());
        byKey.put(account.accessKey, account);
        byId.put(userId, account);
        return account;
    }

    /**
     * Each call makes a new guest account and returns only its key.
     */
    private Object register() {
        return map("accessKey", newAccount().accessKey);
    }

    /** A known code logs into its account; a new one binds the caller's guest account, or a new account. */
    private Object loginByWechat(Account caller, Map<String, String> p, Exchange x) throws ApiError {
        String code = p.get("authCode");
        if (code == null || code.isEmpty()) {
            throw new ApiError(BAD_REQUEST, "微信授权失败");
        }
        // A known authCode logs into its bound account whoever calls; wechatId is read only on
        // first binding.
        Account account = byWechatCode.get(code);
        if (account == null) {
            // A caller with no bound code is upgraded in place and keeps its accessKey and gold; a
            // caller already bound, or no caller, gets a new account.
            account = caller != null && caller.wechatCode == null ? caller : newAccount();
            account.wechatCode = code;
            account.wechatId = p.get("wechatId");
            account.nickName = "微信用户" + account.userId;
            account.photoUrl = getBaseUrl() + "img/avatar_" + account.userId + ".png";
            byWechatCode.put(code, account);
        }
        return map("accessKey", account.accessKey);
    }

    private Object account(Account a) {
        // userId goes out as a string; calorie, distance and stepTime are derived from today's
        // steps.
        return map("userId", String.valueOf(a.userId), "mobile", a.mobile, "calorie", calorie(a), "distance", distance(a),
                "stepTime", stepTime(a), "stepCount", a.steps, "photoUrl", a.photoUrl, "nickName", a.nickName,
                "todayAmount", a.todayAmount, "goldAmount", a.gold);
    }

    /** Tenths of a kilometre, 0.6 m a step. */
    private static int distance(Account a) {
        // Integer division rounds down, e.g. 5000 steps gives 5000 * 6 / 1000 = 30, i.e. 3.0 km.
        return a.steps * 6 / 1000;
    }

    /** Tenths of a kilocalorie, 0.04 kcal a step. */
    private static int calorie(Account a) {
        // e.g. 5000 steps gives 5000 * 4 / 10 = 2000, i.e. 200.0 kcal.
        return a.steps * 4 / 10;
    }

    /** Minutes, 100 steps a minute. */
    private static int stepTime(Account a) {
        // e.g. 5000 steps gives 50 minutes.
        return a.steps / 100;
    }

    // ---- steps ----

    private Object syncStep(Account a, Map<String, String> p, Exchange x) throws ApiError {
        // Counts only rise within a day: a lower stepCount is ignored, and a missing or
        // non-numeric one is a 400.
        a.steps = Math.max(a.steps, intParam(p, "stepCount"));
        List<Object> ladder = new ArrayList<>();
        for (int[] rung : LADDER) {
            ladder.add(map("id", rung[0], "step", rung[1], "amount", rung[2]));
        }
        List<Object> bubbles = new ArrayList<>();
        // The step bubble (state 1) appears only while unpaid step gold remains.
        if (stepGold(a) > 0) {
            bubbles.add(map("state", 1, "amount", stepGold(a)));
        }
        for (int[] bubble : BUBBLES) {
            // A bubble shows once its threshold is reached, until bubbleReward pays it today.
            if (a.steps >= bubble[1] && !a.bubblesTaken.contains(bubble[0])) {
                bubbles.add(map("state", bubble[0], "amount", bubbleGold(a, bubble)));
            }
        }
        Object message = map("userId", String.valueOf(a.userId), "distance", distance(a), "calorie", calorie(a),
                "stepCount", a.steps, "stepReward", a.stepReward, "stepTime", stepTime(a));
        return map("stepMessage", message, "bubbleList", bubbles, "stepLadder", ladder,
                "ladderIndex", a.ladderIndex, "stepCount", a.steps);
    }

    private static int stepGold(Account a) {
        // e.g. 2600 steps with 20 already taken gives 2600 / 50 - 20 = 32; steps past 10000 add
        // nothing.
        return Math.min(a.steps, MAX_COUNTED_STEPS) / STEPS_PER_GOLD - a.stepGoldTaken;
    }

    private static int bubbleGold(Account a, int[] bubble) {
        // A fixed bubble pays its own gold; the surprise one pays 5 to 30 from userId and day of
        // year, e.g. user 100001 on day 10: (3100031 + 10) % 26 = 9, plus 5 gives 14.
        return bubble[2] > 0 ? bubble[2] : 5 + (int) ((a.userId * 31 + a.day.getDayOfYear()) % 26);
    }

    private Object bubbleReward(Account a, Map<String, String> p, Exchange x) throws ApiError {
        int state = intParam(p, "state");
        int gold = 0;
        if (state == 1) {
            // max(0, ...) so a repeated claim pays 0 rather than taking gold back.
            gold = Math.max(0, stepGold(a));
            a.stepGoldTaken += gold;
        } else {
            for (int[] bubble : BUBBLES) {
                // bubblesTaken.add runs last, so it marks only a bubble whose threshold is met; on
                // a second claim it returns false and pays 0, and an unknown state also pays 0.
                if (bubble[0] == state && a.steps >= bubble[1] && a.bubblesTaken.add(state)) {
                    gold = bubbleGold(a, bubble);
                }
            }
        }
        // All bubble gold, 0 included, goes into the step total and through credit.
        a.stepReward += gold;
        a.credit(gold);
        return gold;
    }

    private Object ladderReward(Account a) {
        // Rungs pay strictly in order: with 6500 steps and ladderIndex 0, calls pay 10, 20, 30,
        // then 0 until 10000 steps.
        if (a.ladderIndex >= LADDER.length || a.steps < LADDER[a.ladderIndex][1]) {
            return 0;
        }
        // The post-increment reads the current rung, then moves to the next.
        int gold = LADDER[a.ladderIndex++][2];
        a.stepReward += gold;
        a.credit(gold);
        return gold;
    }

    /** Turns the switch on; answers true. */
    private Object systemMessage(Account a, Map<String, String> p, Exchange x) throws ApiError {
        // Only types 1 and 2 pass, others are a 400; no account field is written.
        int type = intParam(p, "type");
        if (type != 1 && type != 2) {
            throw new ApiError(BAD_REQUEST, "参数错误: type");
        }
        return true;
    }

    // ---- config ----

    private Object commonConfig(Account a) {
        // loginTask is null, and so left out of the JSON, once finishNew has recorded the login
        // task.
        Object loginTask = a.newTasksDone.contains("login") ? null
                : map("taskId", "login", "gold", NEW_TASKS.get("login"));
        return map("url", getBaseUrl() + "activity.html", "loginTask", loginTask, "appShow", false,
                "runActivity", true, "hotTime", HOT_TIME_SECONDS);
    }

    private Object adSlots() {
        List<Object> slots = new ArrayList<>();
        for (int i = 0; i < AD_SLOTS.length; i++) {
            Object[] slot = AD_SLOTS[i];
            // posId is 9000 plus the 1-based slot position, e.g. splash 9001 and exchange 9007, so
            // reordering AD_SLOTS changes the ids.
            slots.add(map("type", slot[2], "posName", slot[0], "posId", String.valueOf(9000 + i + 1), "channel", slot[1]));
        }
        return slots;
    }

    /**
     * Exact, case-sensitive match; a null posName never matches because equals(null) is false.
     */
    private static boolean isAdSlot(String posName) {
        for (Object[] slot : AD_SLOTS) {
            if (slot[0].equals(posName)) {
                return true;
            }
        }
        return false;
    }

    private Object version(Account a, Map<String, String> p, Exchange x) throws ApiError {
        // The sign must be the hash of APP_KEY, rnd and appCurVersion joined as strings; a missing
        // value joins as "null".
        checkSign(HashUtils.hash(APP_KEY + p.get("rnd") + p.get("appCurVersion")), p.get("sign"));
        // The same version, URL and updateFlag 0 are returned whatever appCurVersion is.
        return map("version", String.valueOf(LATEST_VERSION), "versionDot", LATEST_VERSION_DOT,
                "url", getBaseUrl() + "apk/bubuduo-" + LATEST_VERSION_DOT + ".apk",
                "desc", "1. 步数同步更稳定\n2. 修复已知问题", "updateFlag", 0);
    }

    // ---- rewards ----

    /** A doubled reward: credits {@code amount} again. */
    private Object adAwardV2(Account a, Map<String, String> p, Exchange x) throws ApiError {
        String posName = p.get("posName");
        int amount = intParam(p, "amount");
        // The sign covers "20", posName and amount; sign and slot checks run before any credit, so
        // a refused request changes nothing.
        checkSign(HashUtils.hash("20" + posName + amount), p.get("sign"));
        // An amount of 0 is accepted; negatives are refused with the same message as an unknown
        // slot.
        if (!isAdSlot(posName) || amount < 0) {
            throw new ApiError(BAD_REQUEST, "广告位不存在");
        }
        a.credit(amount);
        return amount;
    }

    /** A watched ad: credits the fixed watch reward. */
    private Object adAward(Account a, Map<String, String> p, Exchange x) throws ApiError {
        String posName = p.get("posName");
        // Same sign scheme as adAwardV2, without the amount.
        checkSign(HashUtils.hash("20" + posName), p.get("sign"));
        if (!isAdSlot(posName)) {
            throw new ApiError(BAD_REQUEST, "广告位不存在");
        }
        a.credit(AD_WATCH_GOLD);
        return AD_WATCH_GOLD;
    }

    /** The hour's batch of cards: a new hour brings a new batch. */
    private void refreshCards(Account a) {
        // Hour number since the epoch; a batch lasts from one whole hour of the epoch clock to the
        // next.
        long period = System.currentTimeMillis() / LUCKY_PERIOD_MS;
        if (period != a.luckyPeriod) {
            a.luckyPeriod = period;
            // A new hour drops undrawn cards and pending outcomes; nothing drawn carries over.
            a.cards.clear();
            a.luckyPending.clear();
            for (int i = 0; i < LUCKY_CARDS; i++) {
                // Each card picks its gold independently, so several cards in a batch can share a
                // gold.
                a.cards.add(new Card(a.nextCardIndex++, LUCKY_GOLDS[random.nextInt(LUCKY_GOLDS.length)]));
            }
        }
    }

    private Object luckyFeed(Account a) {
        refreshCards(a);
        List<Object> feed = new ArrayList<>();
        for (Card card : a.cards) {
            if (!card.drawn) {
                feed.add(map("url", getBaseUrl() + "img/card_" + card.index + ".png", "index", card.index,
                        "desc", "刮出3个相同图案得" + card.gold + "金币", "gold", card.gold));
            }
        }
        // Millis until the next hour boundary, e.g. 40 minutes into the hour gives 1200000.
        long countDown = (a.luckyPeriod + 1) * LUCKY_PERIOD_MS - System.currentTimeMillis();
        return map("used", a.luckyUsed, "num", LUCKY_AD_EVERY, "amount", a.luckyAmount, "countDown", countDown, "feed", feed);
    }

    /** With an ad (type 1) a card always wins its gold; without, every third card drawn does, else a fifth. */
    private static int luckyOutcome(Account a, int gold, boolean withAd) {
        // luckyUsed + 1 is this draw's number today: with 2 drawn a 50-gold card pays 50, with 0
        // drawn it pays 50 / 5 = 10.
        return withAd || (a.luckyUsed + 1) % 3 == 0 ? gold : Math.max(1, gold / 5);
    }

    /** Decides the outcome of a card of this gold; the next draw of such a card pays it. */
    private Object luckyMessage(Account a, Map<String, String> p, Exchange x) throws ApiError {
        refreshCards(a);
        int gold = intParam(p, "gold");
        for (Card card : a.cards) {
            // The first undrawn card of that gold decides; the outcome is stored by gold, so it
            // goes to whichever card of that gold is drawn next.
            if (!card.drawn && card.gold == gold) {
                // type "1" means the draw follows an ad; any other or missing type counts as no
                // ad.
                int amount = luckyOutcome(a, gold, "1".equals(p.get("type")));
                a.luckyPending.put(gold, amount);
                // lucky is true only when the full gold is paid.
                return map("lucky", amount >= gold, "amount", amount);
            }
        }
        // A gold with no undrawn card is a 400.
        throw new ApiError(BAD_REQUEST, "卡片不存在");
    }

    /** Draws a card once: credits the outcome decided for it (or the no-ad outcome); 0 for a drawn or unknown card. */
    private Object luckyReward(Account a, Map<String, String> p, Exchange x) throws ApiError {
        refreshCards(a);
        int index = intParam(p, "index");
        for (Card card : a.cards) {
            if (card.index == index && !card.drawn) {
                // Taking the pending outcome removes it, so another card of this gold needs its
                // own luckyMessage.
                Integer pending = a.luckyPending.remove(card.gold);
                // Without a prior luckyMessage, the no-ad rule decides.
                int amount = pending != null ? pending : luckyOutcome(a, card.gold, false);
                card.drawn = true;
                a.luckyUsed++;
                a.luckyAmount += amount;
                a.credit(amount);
                return amount;
            }
        }
        // A drawn, older-hour or unknown index pays 0 with no error.
        return 0;
    }

    // ---- tasks ----

    private Object signRemind(Account a) {
        // The switch always ends on; the reply text tells a first switch-on from a repeat.
        boolean was = a.signRemind;
        a.signRemind = true;
        return was ? "签到提醒已开启" : "签到提醒开启成功";
    }

    /**
     * Non-numeric ids and ids outside DAILY_TASKS are a 400.
     */
    private static int dailyTask(Map<String, String> p) throws ApiError {
        int taskId = intParam(p, "taskId");
        if (!DAILY_TASKS.containsKey(taskId)) {
            throw new ApiError(BAD_REQUEST, "任务不存在");
        }
        return taskId;
    }

    private Object finishDaily(Account a, Map<String, String> p, Exchange x) throws ApiError {
        int taskId = dailyTask(p);
        // A task already done today answers 0 instead of an error.
        if (!a.dailyDone.add(taskId)) {
            return 0;
        }
        a.credit(DAILY_TASKS.get(taskId));
        return DAILY_TASKS.get(taskId);
    }

    private Object dailyReward(Account a, Map<String, String> p, Exchange x) throws ApiError {
        int taskId = dailyTask(p);
        // Here a repeat is a 400, unlike finishDaily's 0; success returns an empty object.
        if (!a.dailyDone.add(taskId)) {
            throw new ApiError(BAD_REQUEST, "今日奖励已领取");
        }
        a.credit(DAILY_TASKS.get(taskId));
        return map();
    }

    private Object finishNew(Account a, Map<String, String> p, Exchange x) throws ApiError {
        String taskId = p.get("taskId");
        // A missing taskId is null, and containsKey(null) is false here, so it is a 400 too.
        if (!NEW_TASKS.containsKey(taskId)) {
            throw new ApiError(BAD_REQUEST, "任务不存在");
        }
        // newTasksDone is never cleared, so each new task pays once per account.
        if (!a.newTasksDone.add(taskId)) {
            return 0;
        }
        a.credit(NEW_TASKS.get(taskId));
        return NEW_TASKS.get(taskId);
    }

    // ---- invites and sharing ----

    /** The invite code is the inviter's user id. */
    private Object fillInvite(Account a, Map<String, String> p, Exchange x) throws ApiError {
        Account inviter = null;
        try {
            // A missing or non-numeric code and an unknown user id all end in the same 400.
            inviter = byId.get(Long.parseLong(p.get("code").trim()));
        } catch (NullPointerException | NumberFormatException ignored) {
        }
        if (inviter == null) {
            throw new ApiError(BAD_REQUEST, "邀请码不存在");
        }
        if (inviter == a) {
            throw new ApiError(BAD_REQUEST, "不能填写自己的邀请码");
        }
        // One code per account, checked only after the code is known to be valid.
        if (a.invitedBy != null) {
            throw new ApiError(BAD_REQUEST, "已经填写过邀请码");
        }
        a.invitedBy = inviter.userId;
        a.credit(INVITEE_GOLD);
        // The inviter is not the requesting account, so dispatch never rolled its day; rolling
        // here keeps its todayAmount on today.
        inviter.rollDay(LocalDate.now());
        inviter.credit(INVITER_GOLD);
        return "填写成功，获得" + INVITEE_GOLD + "金币";
    }

    private Object shareEntries(Account a) {
        List<Object> invite = new ArrayList<>();
        for (String channel : new String[]{"wechat", "qq"}) {
            // The share link carries the user id, which fillInvite accepts as the invite code.
            invite.add(map("channel", channel, "imgurl", getBaseUrl() + "img/share_" + channel + ".png",
                    "shareUrl", getBaseUrl() + "invite.html?code=" + a.userId));
        }
        return map("invite", invite);
    }

    // ---- news ----

    /** The next page of a channel's videos; needs a base-key of {@code <seconds>.<HashUtils.hash(APP_KEY + seconds)>}. */
    private Object news(Account a, Map<String, String> p, Exchange x) throws ApiError {
        // base-key is split at its first dot; a header with no dot gets the same 403 as a bad
        // sign.
        String baseKey = x.header("base-key");
        int dot = baseKey == null ? -1 : baseKey.indexOf('.');
        if (dot < 0) {
            throw new ApiError(FORBIDDEN, "签名错误");
        }
        checkSign(HashUtils.hash(APP_KEY + baseKey.substring(0, dot)), baseKey.substring(dot + 1));
        String typeId = p.get("typeId");
        List<Object> items = new ArrayList<>();
        String typeName = NEWS_CHANNELS.get(typeId);
        // An unknown or missing typeId gives an empty list, and no cursor moves.
        if (typeName == null) {
            return items;
        }
        // Pages run on per account and channel: first call items 0 to 9, the next 10 to 19, across
        // days.
        int start = a.newsCursor.containsKey(typeId) ? a.newsCursor.get(typeId) : 0;
        long now = System.currentTimeMillis();
        for (int n = start; n < start + NEWS_PAGE; n++) {
            String id = typeId + "_" + n;
            // Item n cycles titles, uploaders (n % 5 + 1) and durations 00:10 to 00:59, and is
            // dated n minutes before now; e.g. n = 12 gives VIDEO_TITLES[4], uploader 3 and 00:22.
            items.add(map("id", id, "title", VIDEO_TITLES[n % VIDEO_TITLES.length], "isVideo", 1,
                    "url", getBaseUrl() + "video/" + id + ".mp4", "thumbImage", getBaseUrl() + "img/thumb_" + id + ".png",
                    "uperName", "步多多" + (n % 5 + 1) + "号", "uperAvatar", getBaseUrl() + "img/uper_" + (n % 5 + 1) + ".png",
                    "typeId", typeId, "typeName", typeName, "duration", String.format("00:%02d", 10 + n % 50),
                    "pubTime", now - n * 60000L, "views", 1000 + n * 37, "commentNum", n % 20, "upvoteNum", n * 3 % 100,
                    "requestId", UUID.randomUUID().toString()));
        }
        a.newsCursor.put(typeId, start + NEWS_PAGE);
        return items;
    }

    // ---- files ----

    private boolean serveFile(Exchange exchange, OutputStream out, String path) throws IOException {
        // The last path segment; file kinds are told apart by folder and extension.
        String name = path.substring(path.lastIndexOf('/') + 1);
        // Colour is the low 24 bits of the name's hashCode, so a given file name always gets the
        // same colour.
        if (path.startsWith("/img/") && name.endsWith(".png")) {
            // a share card's background has the card's design size, 600x800
            send(out, 200, "image/png", name.startsWith("share_")
                    ? png(name.hashCode() & 0xffffff, 600, 800) : png(name.hashCode() & 0xffffff));
        } else if (path.startsWith("/video/") && name.endsWith(".mp4")) {
            send(out, 200, "video/mp4", mp4());
        } else if (path.startsWith("/apk/") && name.endsWith(".apk")) {
            send(out, 200, "application/vnd.android.package-archive", apk(name));
        } else if (name.endsWith(".html")) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                    + "</title></head><body><p>" + name + "</p></body></html>";
            send(out, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            // false hands the request on to route matching.
            return false;
        }
        return true;
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        return png(rgb, 16, 16);
    }

    /** A PNG of one colour. */
    static byte[] png(int rgb, int width, int height) throws IOException {
        // Raw scanlines: each row is filter byte 0 then width RGB triplets, e.g. 16x16 gives 16 *
        // (1 + 48) = 784 bytes.
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            pixels.write(0);
            for (int x = 0; x < width; x++) {
                pixels.write(rgb >> 16 & 0xff);
                pixels.write(rgb >> 8 & 0xff);
                pixels.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        // try-with-resources closes the deflater, which finishes the zlib stream before its bytes
        // are taken.
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            pixels.writeTo(out);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG signature, then IHDR with width and height as 4-byte big-endian values whose top two
        // bytes are 0, bit depth 8, colour type 2 (RGB), and default compression, filter and no
        // interlace.
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * Each chunk is length, type, data, then a CRC-32 over type and data, big-endian through
     * DataOutputStream.
     */
    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        // The unsigned CRC is cast to int; writeInt keeps all 32 bits.
        out.writeInt((int) crc.getValue());
    }

    /** Placeholder video bytes: an MP4 file-type box and nothing to play. */
    static byte[] mp4() {
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    /** Placeholder APK bytes: a zip with one text entry. */
    static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the central directory before the bytes are read.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("placeholder.txt"));
            zip.write(("Stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Reads up to \n and drops every \r; the stream ending before a newline counts as a closed
     * connection. ISO-8859-1 maps each byte to one char, so header bytes pass unchanged.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new SocketException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Only a Content-Length body is read; with no such header the body is empty, and a non-numeric
     * length throws NumberFormatException.
     */
    private static byte[] readBody(InputStream in, Exchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (exchange.header("content-length") != null) {
            copy(in, body, Integer.parseInt(exchange.header("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int length) throws IOException {
        byte[] buffer = new byte[4096];
        // Loops because read may return fewer bytes than asked, and stops exactly at length.
        while (length > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, length));
            if (n < 0) {
                throw new SocketException("connection closed");
            }
            out.write(buffer, 0, n);
            length -= n;
        }
    }

    private static void send(OutputStream out, int status, String contentType, byte[] body) throws IOException {
        // Any status other than 200 is labelled Not Found; only 200 and 404 are sent here.
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
