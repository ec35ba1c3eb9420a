// Stand-in for the HydrogenBus backend (the app's api/*Api.java): an in-memory HTTP server seeded from stubs/server-data.json.
package com.prireria.hydrogenbus.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prireria.hydrogenbus.stubserver.Model.Ad;
import com.prireria.hydrogenbus.stubserver.Model.Charter;
import com.prireria.hydrogenbus.stubserver.Model.Coupon;
import com.prireria.hydrogenbus.stubserver.Model.CouponSeed;
import com.prireria.hydrogenbus.stubserver.Model.Data;
import com.prireria.hydrogenbus.stubserver.Model.Line;
import com.prireria.hydrogenbus.stubserver.Model.Station;
import com.prireria.hydrogenbus.stubserver.Model.Ticket;
import com.prireria.hydrogenbus.stubserver.Model.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The app's backend: form-encoded POSTs under /app/, answered {"ret":0,"msg":"","content":...}
 * (a refusal has ret 1 and a Chinese msg), and files under /static/. The session is the SESSION
 * cookie set at login; calls that need a user answer HTTP 401 without one. Times come from
 * java.time, never System.currentTimeMillis() (Robolectric fakes that clock in classes it loads).
 */
public class StubServer {
    /**
     * handle runs every request under the server's lock, sending app/ paths to api and the rest to
     * file, which looks in uploads, then pages, then files. api reads the form body and SESSION
     * cookie, answers 401 for order/, ticket/, coupon/ and NEED_USER calls without a session, and
     * dispatches through call. reset rebuilds all state from the data file, and one seq counter
     * numbers users, coupons, orders, tickets and charters, so ids follow call order. New tickets
     * are PAID only when nothing is left to pay; refunds move PAID tickets to REFUNDING.
     */
    private static final List<String> NEED_USER = Arrays.asList("user/getUserInfo", "user/update",
            "user/logout", "user/bindEnt", "jpush/update", "business/create", "business/query", "share/shareInfo");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final double NEAR_METRES = 3000;
    private static final int PAID = 20, UNPAID = 10, REFUNDING = 50;
    private static StubServer shared;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer http;
    private Data data;
    private Map<String, User> users, sessions;
    private Map<String, String> codes;
    private Map<String, byte[]> uploads;
    private List<Ticket> tickets;
    private List<Coupon> coupons;
    private List<Charter> charters;
    private List<Map<String, Object>> shares;
    private int seq;

    public static synchronized StubServer shared() {
        if (shared == null) shared = start(0);
        return shared;
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("hydrogenbus.stub.port", 8081);
        System.out.println("HydrogenBus stub server at " + start(port).baseUrl());
    }

    private StubServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        synchronized (StubServer.class) {
            if (shared == this) shared = null;
        }
    }

    /** Reloads the data file and forgets every user, session, ticket, order, share and code. */
    public synchronized void reset() {
        try {
            String path = System.getProperty("hydrogenbus.stub.data", "stubs/server-data.json");
            data = gson.fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data.lines.sort(Comparator.comparingInt(l -> l.id));
        users = new HashMap<>();
        sessions = new HashMap<>();
        codes = new HashMap<>();
        uploads = new HashMap<>();
        tickets = new ArrayList<>();
        coupons = new ArrayList<>();
        charters = new ArrayList<>();
        shares = new ArrayList<>();
        seq = 0;
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[stub] " + line);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            synchronized (this) {
                if (path.startsWith("app/")) api(ex, path.substring(4));
                else file(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        Map<String, String> p = form(ex.getRequestBody());
        User user = sessions.get(session(ex));
        boolean needUser = name.startsWith("order/") || name.startsWith("ticket/") || name.startsWith("coupon/")
                || NEED_USER.contains(name);
        if (user == null && needUser) {
            log("POST /app/" + name + " 401");
            ex.sendResponseHeaders(401, -1);
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            Object content = call(name, p, user, ex);
            if (content == NOT_FOUND) {
                log("POST /app/" + name + " 404");
                ex.sendResponseHeaders(404, -1);
                return;
            }
            reply.addProperty("ret", 0);
            reply.addProperty("msg", "");
            if (content != null) reply.add("content", gson.toJsonTree(content));
        } catch (Refusal r) {
            reply.addProperty("ret", 1);
            reply.addProperty("msg", r.getMessage());
        } catch (RuntimeException e) {
            reply.addProperty("ret", 1);
            reply.addProperty("msg", "请求参数有误");
            log("error in " + name + ": " + e);
        }
        log("POST /app/" + name + " ret=" + reply.get("ret") + (reply.get("ret").getAsInt() == 0 ? "" : " " + reply.get("msg")));
        send(ex, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, String path) throws IOException {
        byte[] body = uploads.get(path);
        if (body == null && data.pages.containsKey(path)) body = data.pages.get(path).getBytes(StandardCharsets.UTF_8);
        if (body == null && data.files.containsKey(path)) body = Files.readAllBytes(Paths.get(data.files.get(path)));
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
                : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, type, body);
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        Map<String, String> p = new HashMap<>();
        for (String pair : out.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static String session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("SESSION=")) return part.trim().substring(8);
            }
        }
        return null;
    }

    // ---- endpoints ----

    private static final Object NOT_FOUND = new Object();

    private Object call(String name, Map<String, String> p, User user, HttpExchange ex) {
        switch (name) {
            case "city/queryCitys":
                return obj("records", data.cities);
            case "sys/initInfo":
                return obj("tags", data.tags, "servicePhone", data.servicePhone);
            case "version/checkVersion":
                return obj("appVer", data.version.appVer, "appMsg", data.version.appMsg, "url", url(data.version.url));
            case "advertice/query": {
                List<Object> ads = new ArrayList<>();
                for (Ad ad : data.ads) {
                    if (ad.cityCode.equals(p.get("cityCode")))
                        ads.add(obj("title", ad.title, "appShowUrl", url(ad.image), "clickUrl", url(ad.clickUrl)));
                }
                return ads;
            }
            case "share/getShareInfo":
                return obj("title", data.share.title, "content", data.share.content,
                        "shareUrl", url(data.share.page), "smallImgUrl", url(data.share.image));
            case "share/shareInfo":
                shares.add(obj("phone", user.phone, "channel", p.get("shareChannel"), "date", LocalDate.now().toString()));
                log("SHARE " + user.phone + " " + p.get("shareChannel"));
                return null;
            case "start/query":
                return obj("url", url(data.video));
            case "jpush/update":
                user.registrationId = p.get("registrationId");
                return null;
            case "shiftLine/queryRecommendShift":
                return recommend(p, user);
            case "shiftLine/searchShift":
                return search(p);
            case "lineStation/getShiftDetail":
                return detail(line(p.get("shiftId")));
            case "bus/findLocation":
                return Collections.singletonList(location(line(p.get("shiftId"))));
            case "shift/getCalendar":
                return calendar(line(p.get("shiftId")), user);
            case "order/create":
                return createOrder(p, user);
            case "order/repay":
                return repay(p, user);
            case "order/refund": {
                Ticket t = ticket(user, p.get("ticketId"));
                if (t == null || t.status != PAID) throw new Refusal("该车票不能退款");
                t.status = REFUNDING;
                return null;
            }
            case "ticket/queryPage": {
                List<Ticket> list = new ArrayList<>();
                for (Ticket t : newestFirst(tickets)) {
                    if (t.user == user && (blank(p.get("status")) || String.valueOf(t.status).equals(p.get("status"))))
                        list.add(t);
                }
                return obj("records", page(list, p));
            }
            case "ticket/queryLatestTicket":
                return latestTicket(user);
            case "ticket/checkTicket": {
                Ticket t = ticket(user, p.get("ticketId"));
                if (t == null) throw new Refusal("车票不存在");
                return obj("status", t.status == PAID && !t.date.isBefore(LocalDate.now()) ? 0 : 1);
            }
            case "coupon/query":
            case "coupon/queryCanUse": {
                List<Coupon> list = new ArrayList<>();
                for (Coupon c : coupons) {
                    if (c.user == user && (name.equals("coupon/query") || usable(c))) list.add(c);
                }
                return obj("records", page(list, p));
            }
            case "business/queryEnums":
                return data.enums;
            case "business/create":
                return createCharter(p, user);
            case "business/query": {
                List<Charter> list = new ArrayList<>();
                for (Charter c : charters) {
                    if (c.user == user) list.add(0, c);
                }
                return obj("records", page(list, p));
            }
            case "sms/sendVerify": {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) throw new Refusal("请输入正确的手机号");
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                codes.put(phone, code);
                log("SMS " + phone + " " + code);
                return null;
            }
            case "user/login":
                return login(p, ex);
            case "user/getUserInfo":
                return user;
            case "user/logout":
                sessions.remove(session(ex));
                ex.getResponseHeaders().add("Set-Cookie", "SESSION=; Path=/; Max-Age=0");
                return null;
            case "user/update":
                if (p.containsKey("name") && p.get("name").length() > 20) throw new Refusal("姓名不能超过20个字");
                if (p.containsKey("name")) user.name = p.get("name");
                if (p.containsKey("nickName")) user.nickName = p.get("nickName");
                if (p.containsKey("gender")) user.gender = Integer.parseInt(p.get("gender"));
                if (!blank(p.get("img"))) {
                    String path = "static/avatar/" + user.id + ".png";
                    uploads.put(path, Base64.getMimeDecoder().decode(p.get("img")));
                    user.imageUrl = baseUrl() + path;
                }
                return null;
            case "user/bindEnt":
                if (!data.companyCodes.contains(p.get("code"))) throw new Refusal("企业服务码无效");
                user.company = p.get("code");
                return null;
            default:
                return NOT_FOUND;
        }
    }

    private Object login(Map<String, String> p, HttpExchange ex) {
        String phone = p.get("phone"), code = p.get("code");
        if (phone == null || !codes.containsKey(phone) || !codes.get(phone).equals(p.get("smsCode")))
            throw new Refusal("验证码错误");
        if (!blank(code) && !data.companyCodes.contains(code)) throw new Refusal("企业服务码无效");
        codes.remove(phone);
        User user = users.get(phone);
        if (user == null) {
            user = new User();
            user.id = ++seq;
            user.phone = phone;
            users.put(phone, user);
            LocalDate today = LocalDate.now();
            for (CouponSeed s : data.coupons) {
                Coupon c = new Coupon();
                c.couponNo = "CP" + (++seq);
                c.useStyle = s.useStyle;
                c.amount = s.amount;
                c.effectTimeStr = today.plusDays(s.effectDays).toString();
                c.expireTimeStr = today.plusDays(s.expireDays).toString();
                c.user = user;
                coupons.add(c);
            }
        }
        if (!blank(code)) user.company = code;
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
        return user;
    }

    private Object recommend(Map<String, String> p, User user) {
        List<Object> history = new ArrayList<>(), others = new ArrayList<>();
        for (Line l : data.lines) {
            if (!l.cityCode.equals(p.get("cityCode")) || l.lineType != Integer.parseInt(p.get("lineType"))) continue;
            boolean held = false;
            for (Ticket t : tickets) held |= t.user == user && t.shiftId == l.id;
            (held ? history : others).add(summary(l));
        }
        return obj("historyShifts", intOr(p.get("pageNum"), 1) == 1 ? history : new ArrayList<>(),
                "recommendShifts", page(others, p));
    }

    private Object search(Map<String, String> p) {
        double sLat = Double.parseDouble(p.get("startLat")), sLng = Double.parseDouble(p.get("startLon"));
        double eLat = Double.parseDouble(p.get("endLat")), eLng = Double.parseDouble(p.get("endLon"));
        List<Object[]> found = new ArrayList<>();
        for (Line l : data.lines) {
            if (!l.cityCode.equals(p.get("cityCode")) || l.lineType != Integer.parseInt(p.get("lineType"))) continue;
            double best = Double.MAX_VALUE;
            Station on = null, off = null;
            for (int i = 0; i < l.stations.size(); i++) {
                Station a = l.stations.get(i);
                double walkOn = metres(sLat, sLng, a.lat, a.lng);
                for (Station b : l.stations.subList(i + 1, l.stations.size())) {
                    double walkOff = metres(b.lat, b.lng, eLat, eLng);
                    if (walkOn <= NEAR_METRES && walkOff <= NEAR_METRES && walkOn + walkOff < best) {
                        best = walkOn + walkOff;
                        on = a;
                        off = b;
                    }
                }
            }
            if (on == null) continue;
            Map<String, Object> r = summary(l);
            r.putAll(obj("nearStartStationId", String.valueOf(on.stationId), "nearStartStationName", on.name,
                    "nearStartLatitude", on.lat, "nearStartLongitude", on.lng,
                    "nearEndStationId", String.valueOf(off.stationId), "nearEndStationName", off.name,
                    "endStartLatitude", off.lat, "endStartLongitude", off.lng, "price", String.valueOf(l.price)));
            found.add(new Object[]{best, r});
        }
        found.sort(Comparator.comparingDouble(f -> (Double) f[0]));
        List<Object> records = new ArrayList<>();
        for (Object[] f : found) records.add(f[1]);
        return obj("records", records);
    }

    private Map<String, Object> summary(Line l) {
        return obj("id", l.id, "lineId", String.valueOf(l.id), "shiftCode", l.shiftCode, "license", l.license,
                "shiftTimeStr", departure(l).toString(), "startTimeStr", l.startTime, "endTimeStr", l.endTime,
                "arriveEndTimeStr", arrival(l, last(l)), "spaceTime", l.spaceTime,
                "startStationName", l.stations.get(0).name, "endStationName", last(l).name, "price", l.price);
    }

    private Object detail(Line l) {
        List<Object> stations = new ArrayList<>(), points = new ArrayList<>();
        for (Station s : l.stations) {
            stations.add(obj("stationId", s.stationId, "stationNo", l.stations.indexOf(s) + 1, "stationName", s.name,
                    "latitude", s.lat, "longitude", s.lng, "arriveTimeStr", arrival(l, s)));
        }
        for (double[] pt : l.points) points.add(obj("lat", pt[0], "lon", pt[1]));
        return obj("id", l.id, "shiftCode", l.shiftCode,
                "startStationId", l.stations.get(0).stationId, "startStationName", l.stations.get(0).name,
                "endStationId", last(l).stationId, "endStationName", last(l).name,
                "shiftTime", departure(l).toString(), "startTime", l.startTime, "endTime", l.endTime,
                "arriveTimeStr", arrival(l, last(l)), "price", l.price,
                "driverName", l.driverName, "driverPhone", l.driverPhone, "stations", stations, "linePoints", points);
    }

    /** Where the bus is now: the fraction of its trip elapsed since the latest departure, along the line points. */
    private Map<String, Object> location(Line l) {
        double now = LocalTime.now().toSecondOfDay() / 60.0, start = departure(l).toSecondOfDay() / 60.0;
        if (!l.spaceTime.isEmpty() && now > start) {
            double lastStart = LocalTime.parse(l.endTime).toSecondOfDay() / 60.0, space = Double.parseDouble(l.spaceTime);
            start += Math.floor((Math.min(now, lastStart) - start) / space) * space;
        }
        double f = Math.max(0, Math.min(1, (now - start) / last(l).min));
        double total = 0;
        for (int i = 1; i < l.points.size(); i++) total += segment(l, i);
        double left = f * total;
        for (int i = 1; i < l.points.size(); i++) {
            double seg = segment(l, i);
            if (left <= seg && seg > 0) {
                double[] a = l.points.get(i - 1), b = l.points.get(i);
                return obj("lat", a[0] + (b[0] - a[0]) * left / seg, "lng", a[1] + (b[1] - a[1]) * left / seg);
            }
            left -= seg;
        }
        double[] end = l.points.get(l.points.size() - 1);
        return obj("lat", end[0], "lng", end[1]);
    }

    private Object calendar(Line l, User user) {
        List<Object> days = new ArrayList<>();
        // From today to the Saturday of next week: the days the app's two-week calendar (Sunday first) shows.
        for (int i = 0; i < 14 - LocalDate.now().getDayOfWeek().getValue(); i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            days.add(obj("date", d.toString(), "operateFlag", runs(l, d) ? "1" : "0",
                    "isFull", sold(l, d) >= l.capacity ? "1" : "0", "bought", holds(user, l, d) ? "1" : "0",
                    "realPrice", String.valueOf(l.price)));
        }
        return days;
    }

    private Object createOrder(Map<String, String> p, User user) {
        Line l = line(p.get("shiftId"));
        JsonArray items = gson.fromJson(p.get("tickets"), JsonArray.class);
        JsonArray payments = gson.fromJson(p.get("paymentItems"), JsonArray.class);
        if (items == null || items.size() == 0) throw new Refusal("请选择车票");
        LocalDate today = LocalDate.now();
        Set<LocalDate> dates = new LinkedHashSet<>();
        Station on = null, off = null;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            LocalDate d = LocalDate.parse(item.get("ticketDateStr").getAsString());
            if (d.isBefore(today) || d.isAfter(today.plusDays(13)) || !runs(l, d)) throw new Refusal(d + " 无车次可购");
            if (sold(l, d) >= l.capacity) throw new Refusal(d + " 座位已满");
            if (holds(user, l, d) || !dates.add(d)) throw new Refusal(d + " 已购买过车票");
            on = station(l, item.get("onStationId").getAsString());
            off = station(l, item.get("offStationId").getAsString());
            if (on == null || off == null || l.stations.indexOf(on) >= l.stations.indexOf(off))
                throw new Refusal("上车站点不能在下车站点后");
        }
        long total = (long) l.price * dates.size(), due = total;
        String channel = null;
        Coupon coupon = null;
        for (JsonElement e : payments) {
            JsonObject item = e.getAsJsonObject();
            String type = item.get("paymentType").getAsString();
            if (!type.equals("100")) {
                if (channel == null) channel = type;
                continue;
            }
            for (Coupon c : coupons) {
                if (c.user == user && c.couponNo.equals(item.get("sourceId").getAsString()) && usable(c)) coupon = c;
            }
            if (coupon == null) throw new Refusal("优惠券不可用");
            due = Math.max(0, total - (coupon.useStyle == 1 ? l.price : coupon.amount));
        }
        if (due > 0 && !"2".equals(channel) && !"3".equals(channel)) throw new Refusal("请选择支付方式");
        if (coupon != null) coupon.used = true;
        String orderNo = "HB" + (++seq);
        for (LocalDate d : dates) {
            Ticket t = new Ticket();
            t.id = String.valueOf(100000 + ++seq);
            t.seq = seq;
            t.user = user;
            t.date = d;
            t.orderNo = orderNo;
            t.fee = due;
            t.status = due == 0 ? PAID : UNPAID;
            t.ticketDateStr = d.toString();
            t.shiftId = l.id;
            t.shiftCode = l.shiftCode;
            t.type = l.lineType;
            t.shiftTimeStr = departure(l).toString();
            t.startTimeStr = l.startTime;
            t.endTimeStr = l.endTime;
            t.startStationName = l.stations.get(0).name;
            t.endStationName = last(l).name;
            t.onStationName = on.name;
            t.offStationName = off.name;
            t.driverName = l.driverName;
            t.driverPhone = l.driverPhone;
            t.price = l.price;
            tickets.add(t);
        }
        log("ORDER " + orderNo + " " + user.phone + " " + l.shiftCode + " " + dates + " due=" + due);
        return pay(l.lineType, dates.size(), due, channel, orderNo, l.shiftCode);
    }

    private Object repay(Map<String, String> p, User user) {
        Ticket t = ticket(user, p.get("ticketId"));
        if (t == null || t.status != UNPAID) throw new Refusal("该车票无需支付");
        String channel = p.get("paymentType");
        if (!"2".equals(channel) && !"3".equals(channel)) throw new Refusal("请选择支付方式");
        int count = 0;
        for (Ticket o : tickets) {
            if (o.orderNo.equals(t.orderNo) && o.status == UNPAID) count++;
        }
        return pay(t.type, count, t.fee, channel, t.orderNo, t.shiftCode);
    }

    private Map<String, Object> pay(int type, int count, long due, String channel, String orderNo, String subject) {
        Map<String, Object> payInfo = null;
        if (due > 0) {
            payInfo = obj("channelType", channel, "totalFee", due);
            if (channel.equals("2")) {
                payInfo.put("afterSignReq", "out_trade_no=" + orderNo + "&total_amount="
                        + String.format(Locale.ROOT, "%.2f", due / 100.0) + "&subject=" + subject);
            } else {
                String serial = "wx" + orderNo, noise = Long.toHexString(random.nextLong());
                String time = String.valueOf(Instant.now().getEpochSecond());
                payInfo.putAll(obj("serialNumber", serial, "noise", noise, "timesTamp", time,
                        "sign", md5("noncestr=" + noise + "&prepayid=" + serial + "&timestamp=" + time)));
            }
        }
        return obj("ticketType", type, "ticketNum", count, "needPay", due == 0 ? 0 : 1, "payInfo", payInfo);
    }

    private Object latestTicket(User user) {
        Ticket latest = null;
        for (Ticket t : tickets) {
            if (t.user != user || t.status != PAID || t.date.isBefore(LocalDate.now())) continue;
            if (latest == null || t.date.isBefore(latest.date)
                    || (t.date.equals(latest.date) && t.shiftTimeStr.compareTo(latest.shiftTimeStr) < 0)) latest = t;
        }
        return latest;
    }

    private Object createCharter(Map<String, String> p, User user) {
        if (p.get("phone") == null || !p.get("phone").matches("1\\d{10}")) throw new Refusal("请输入正确的手机号");
        if (!p.getOrDefault("passagerNum", "").matches("0*[1-9]\\d{0,4}")) throw new Refusal("请输入正确的乘车人数");
        if (blank(p.get("startName")) || blank(p.get("endName"))) throw new Refusal("请选择出发地和目的地");
        LocalDateTime go = minute(p.get("gooffTime")), back = minute(p.get("departTime"));
        if (go == null || back == null) throw new Refusal("请选择出发和返程时间");
        if (back.isBefore(go)) throw new Refusal("出发时间不能大于返程时间");
        Charter c = new Charter();
        c.id = "BO" + (++seq);
        c.seq = seq;
        c.user = user;
        c.startName = p.get("startName");
        c.endName = p.get("endName");
        c.gooffTime = p.get("gooffTime");
        c.departTime = p.get("departTime");
        c.form = p;
        c.midwayList = blank(p.get("midwayList")) ? new JsonArray() : gson.fromJson(p.get("midwayList"), JsonArray.class);
        charters.add(c);
        log("CHARTER " + c.id + " " + gson.toJson(p));
        return null;
    }

    // ---- helpers ----

    private Line line(String id) {
        for (Line l : data.lines) {
            if (String.valueOf(l.id).equals(id)) return l;
        }
        throw new Refusal("班次不存在");
    }

    private static Station station(Line l, String id) {
        for (Station s : l.stations) {
            if (String.valueOf(s.stationId).equals(id)) return s;
        }
        return null;
    }

    private static Station last(Line l) {
        return l.stations.get(l.stations.size() - 1);
    }

    private static LocalTime departure(Line l) {
        return LocalTime.parse(l.shiftTime.isEmpty() ? l.startTime : l.shiftTime);
    }

    private static String arrival(Line l, Station s) {
        return departure(l).plusMinutes(s.min).toString();
    }

    private static boolean runs(Line l, LocalDate d) {
        return l.days.contains(d.getDayOfWeek().getValue());
    }

    private int sold(Line l, LocalDate d) {
        int n = 0;
        for (Ticket t : tickets) {
            if (t.shiftId == l.id && t.date.equals(d) && t.status != REFUNDING) n++;
        }
        return n;
    }

    private boolean holds(User user, Line l, LocalDate d) {
        for (Ticket t : tickets) {
            if (user != null && t.user == user && t.shiftId == l.id && t.date.equals(d) && t.status != REFUNDING)
                return true;
        }
        return false;
    }

    private Ticket ticket(User user, String id) {
        for (Ticket t : tickets) {
            if (t.user == user && t.id.equals(id)) return t;
        }
        return null;
    }

    private static boolean usable(Coupon c) {
        LocalDate today = LocalDate.now();
        return !c.used && !today.isBefore(LocalDate.parse(c.effectTimeStr)) && !today.isAfter(LocalDate.parse(c.expireTimeStr));
    }

    private static List<Ticket> newestFirst(List<Ticket> all) {
        List<Ticket> list = new ArrayList<>(all);
        list.sort((a, b) -> b.seq - a.seq);
        return list;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = intOr(p.get("pageSize"), 10), from = (intOr(p.get("pageNum"), 1) - 1) * size;
        if (from < 0 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int intOr(String s, int fallback) {
        return blank(s) ? fallback : Integer.parseInt(s);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static LocalDateTime minute(String s) {
        try {
            return LocalDateTime.parse(s, MINUTE);
        } catch (DateTimeParseException | NullPointerException e) {
            return null;
        }
    }

    /** A data-file URL: "static/..." paths are served here, full URLs are kept. */
    private String url(String s) {
        return blank(s) || s.startsWith("http") ? s : baseUrl() + s;
    }

    private static double segment(Line l, int i) {
        double[] a = l.points.get(i - 1), b = l.points.get(i);
        return metres(a[0], a[1], b[0], b[1]);
    }

    /** Great-circle distance (haversine). */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }
}
