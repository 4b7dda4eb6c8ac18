/*
 * A stand-in for the yellow-pages server that the app's GDYPApi talks to. It is not the real
 * service: a small HTTP server on 127.0.0.1 that answers every GDYPApi call from the data file
 * gdyp-data.json (loaded from the class path) and does the work itself: city, sort, keyword and
 * distance filters, paging, password checks, sessions, registrations, stored leave-messages and
 * feedback (in memory), version comparison and scanned-URL resolution.
 */
package com.garvinex.gdyp.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Map<Integer, StubServer> STARTED = new HashMap<Integer, StubServer>();
    private static final Pattern SCAN = Pattern.compile("directory\\.example/(company|product|picture|article)/(\\d+)");
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private final JsonObject data;
    private final List<JsonObject> companies = new ArrayList<JsonObject>();
    private final List<JsonObject> persons = new CopyOnWriteArrayList<JsonObject>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<String, JsonObject>();
    private final List<Map<String, String>> messages = new CopyOnWriteArrayList<Map<String, String>>();
    private final List<String> feedbacks = new CopyOnWriteArrayList<String>();

    private StubServer(JsonObject data) {
        this.data = data;
        JsonArray fields = data.getAsJsonArray("companyFields");
        for (JsonElement row : data.getAsJsonArray("companies")) {
            JsonObject company = new JsonObject();
            for (int i = 0; i < fields.size(); i++) {
                company.add(fields.get(i).getAsString(), row.getAsJsonArray().get(i));
            }
            companies.add(company);
        }
        for (JsonElement person : data.getAsJsonArray("persons")) {
            persons.add(person.getAsJsonObject());
        }
    }

    /** Starts the server on 127.0.0.1:port once; later calls do nothing. */
    public static synchronized void ensureStarted(int port) {
        if (STARTED.containsKey(port)) {
            return;
        }
        try {
            StubServer stub = new StubServer(loadData());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", stub::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            STARTED.put(port, stub);
        } catch (BindException e) {
            // Already served, e.g. by this class loaded in another test class loader.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/gdyp-data.json");
        try {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } finally {
            in.close();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Map<String, String> p = params(exchange);
            answer = route(exchange.getRequestURI().getPath().substring(1), p, exchange.getRequestHeaders().getFirst("Host"));
            if (answer == null) {
                status = 404;
                answer = result(false, "not found");
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = result(false, "bad request: " + e);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** The answer to one call, or null for an unknown path or id (404). */
    private Object route(String path, Map<String, String> p, String host) {
        switch (path) {
            case "ads": return ads(p.get("position"));
            case "resources": return resources(num(p, "cityline", -1), p.get("codes"));
            case "company/home": return homeCompanies(num(p, "cityline", -1));
            case "sort/list": return sorts(num(p, "parentId", -1), num(p, "cityline", -1));
            case "hotkeys": return page(hotKeys(), (int) num(p, "page", 1), (int) num(p, "pageSize", 10));
            case "city/list": return cityItems(data.getAsJsonArray("cities").get(0).getAsJsonArray().get(1).getAsLong());
            case "city/byname": return cityByName(p.get("cityname"));
            case "company/byurl": return scan(p.get("url"));
            case "company/detail": return find(companies, "id", num(p, "companyid", 0));
            case "company/list": return page(companyList(p.get("keyword"), num(p, "sortid", -1), num(p, "cityline", -1)),
                    (int) num(p, "page", 1), (int) num(p, "pageSize", 10));
            case "company/near": return page(near(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude"))),
                    (int) num(p, "page", 1), (int) num(p, "pageSize", 10));
            case "article": return find(objects("articles"), "articleid", num(p, "articleid", 0));
            case "company/login": return companyLogin(p.get("name"), p.get("pwd"));
            case "person/login": return personLogin(p.get("mobile"), p.get("pwd"));
            case "person/register": return personRegister(p.get("mobile"), p.get("pwd"));
            case "person/forgetpwd": return forgetPwd(p.get("mobile"));
            case "person/info": return personInfo(p.get("session"));
            case "person/update": return personUpdate(p);
            case "person/logout":
                return sessions.remove(String.valueOf(p.get("session"))) != null ? result(true, "已注销") : result(false, "登录已失效");
            case "message/leave": return leaveMessage(p);
            case "feedback": return feedback(p.get("content"));
            case "version/check": return version((int) num(p, "versionCode", 0), host);
            case "weather/byname": return weatherByName(p.get("cityname"));
            case "weather/byid": return weatherById(p.get("cityid"));
            default: return null;
        }
    }

    private static long num(Map<String, String> p, String key, long def) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? def : Long.parseLong(v);
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", String.valueOf(success));
        r.addProperty("message", message);
        return r;
    }

    private static <T> List<T> page(List<T> all, int page, int pageSize) {
        int from = Math.max(0, (page - 1) * pageSize);
        return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size())));
    }

    private List<JsonObject> objects(String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject find(List<JsonObject> list, String key, long id) {
        for (JsonObject o : list) {
            if (o.get(key).getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    // ---- cities ----

    private JsonArray cityRow(long line) {
        for (JsonElement e : data.getAsJsonArray("cities")) {
            if (e.getAsJsonArray().get(1).getAsLong() == line) {
                return e.getAsJsonArray();
            }
        }
        return null;
    }

    private long parentLine(long line) {
        JsonArray row = cityRow(line);
        return row == null ? 0 : row.get(2).getAsLong();
    }

    /** Whether a place lies in a city: the city itself, one of its county-level cities, or the province. */
    private boolean inCity(long line, long cityline) {
        return cityline <= 0 || line == cityline || parentLine(line) == cityline || parentLine(parentLine(line)) == cityline;
    }

    private List<JsonArray> childRows(long line) {
        List<JsonArray> rows = new ArrayList<JsonArray>();
        for (JsonElement e : data.getAsJsonArray("cities")) {
            if (e.getAsJsonArray().get(2).getAsLong() == line) {
                rows.add(e.getAsJsonArray());
            }
        }
        return rows;
    }

    private int cityId(long line) {
        int i = 1;
        for (JsonElement e : data.getAsJsonArray("cities")) {
            if (e.getAsJsonArray().get(1).getAsLong() == line) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /** The sub-cities of a line, each with its own sub-cities (an empty list at the leaves). */
    private List<JsonObject> cityItems(long parent) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonArray row : childRows(parent)) {
            long line = row.get(1).getAsLong();
            JsonObject item = new JsonObject();
            item.addProperty("id", cityId(line));
            item.addProperty("name", row.get(0).getAsString());
            item.addProperty("line", String.valueOf(line));
            item.addProperty("parentline", String.valueOf(parent));
            item.addProperty("parentid", cityId(parent));
            List<JsonObject> children = cityItems(line);
            item.addProperty("sub_city", children.isEmpty() ? 0 : 1);
            item.add("childCity", new Gson().toJsonTree(children));
            items.add(item);
        }
        return items;
    }

    private JsonObject cityByName(String name) {
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonArray row = e.getAsJsonArray();
            if (row.get(0).getAsString().equals(name)) {
                long line = row.get(1).getAsLong();
                JsonObject city = new JsonObject();
                city.addProperty("id", cityId(line));
                city.addProperty("name", name);
                city.addProperty("line", line);
                city.addProperty("parentline", row.get(2).getAsLong());
                city.addProperty("parentId", cityId(row.get(2).getAsLong()));
                int children = childRows(line).size();
                city.addProperty("subCity", children > 0 ? 1 : 0);
                city.addProperty("childNums", children);
                return city;
            }
        }
        return new JsonObject();
    }

    // ---- sorts and companies ----

    private long sortParent(long sortid) {
        for (JsonElement e : data.getAsJsonArray("sorts")) {
            if (e.getAsJsonArray().get(0).getAsLong() == sortid) {
                return e.getAsJsonArray().get(2).getAsLong();
            }
        }
        return -1;
    }

    private String sortName(long sortid) {
        for (JsonElement e : data.getAsJsonArray("sorts")) {
            if (e.getAsJsonArray().get(0).getAsLong() == sortid) {
                return e.getAsJsonArray().get(1).getAsString();
            }
        }
        return "";
    }

    /** Companies of a city, a sort (or its sub-sorts) and a keyword; members first. */
    private List<JsonObject> companyList(String keyword, long sortid, long cityline) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : companies) {
            long sort = c.get("sortid").getAsLong();
            boolean keywordOk = keyword == null || keyword.trim().isEmpty()
                    || (c.get("companyName").getAsString() + c.get("address").getAsString() + c.get("intro").getAsString()
                    + sortName(sort) + sortName(sortParent(sort))).contains(keyword.trim());
            if (keywordOk && (sortid == -1 || sort == sortid || sortParent(sort) == sortid) && inCity(c.get("line").getAsLong(), cityline)) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparing((JsonObject c) -> -c.get("show_icon").getAsInt()).thenComparing(c -> c.get("id").getAsLong()));
        return list;
    }

    /** Recommended companies: the members (show_icon above 0) of the city. */
    private List<JsonObject> homeCompanies(long cityline) {
        List<JsonObject> list = companyList(null, -1, cityline);
        list.removeIf(c -> c.get("show_icon").getAsInt() <= 0);
        return list;
    }

    /** Sorts under a parent that have companies in the city. */
    private List<JsonObject> sorts(long parentId, long cityline) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("sorts")) {
            JsonArray row = e.getAsJsonArray();
            if (row.get(2).getAsLong() == parentId && !companyList(null, row.get(0).getAsLong(), cityline).isEmpty()) {
                JsonObject sort = new JsonObject();
                sort.add("id", row.get(0));
                sort.add("name", row.get(1));
                sort.add("parentId", row.get(2));
                list.add(sort);
            }
        }
        return list;
    }

    /** Companies ordered by their distance (haversine, km) from a point, nearest first. */
    private List<JsonObject> near(double lat, double lng) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : companies) {
            double dLat = Math.toRadians(c.get("latitude").getAsDouble() - lat);
            double dLng = Math.toRadians(c.get("longitude").getAsDouble() - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(c.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
            JsonObject copy = c.deepCopy();
            copy.addProperty("distance", Math.round(2 * 6371.0 * Math.asin(Math.sqrt(a)) * 100) / 100.0);
            list.add(copy);
        }
        list.sort(Comparator.comparing((JsonObject c) -> c.get("distance").getAsDouble()));
        return list;
    }

    private List<JsonObject> hotKeys() {
        List<JsonArray> rows = new ArrayList<JsonArray>();
        for (JsonElement e : data.getAsJsonArray("hotKeys")) {
            rows.add(e.getAsJsonArray());
        }
        rows.sort(Comparator.comparing((JsonArray r) -> -r.get(1).getAsInt()));
        List<JsonObject> keys = new ArrayList<JsonObject>();
        for (JsonArray r : rows) {
            JsonObject key = new JsonObject();
            key.add("name", r.get(0));
            keys.add(key);
        }
        return keys;
    }

    /** Resolves a scanned text to {"type", "data"}; "unknown" when no record matches. */
    private JsonObject scan(String url) {
        JsonObject answer = new JsonObject();
        Matcher m = SCAN.matcher(url == null ? "" : url);
        JsonObject found = null;
        if (m.find()) {
            long id = Long.parseLong(m.group(2));
            String type = m.group(1);
            if ("company".equals(type)) {
                found = find(companies, "id", id);
            } else if ("article".equals(type)) {
                found = find(objects("articles"), "articleid", id);
            } else {
                for (JsonElement e : data.getAsJsonArray("product".equals(type) ? "products" : "pictures")) {
                    JsonArray r = e.getAsJsonArray();
                    if (r.get(0).getAsLong() == id) {
                        found = new JsonObject();
                        found.add("id", r.get(0));
                        found.add("companyid", r.get(1));
                        found.add("product".equals(type) ? "name" : "title", r.get(2));
                        if (r.size() > 3) {
                            found.add("intro", r.get(3));
                        }
                    }
                }
            }
            if (found != null) {
                answer.addProperty("type", type);
                answer.add("data", found);
            }
        }
        if (found == null) {
            answer.addProperty("type", "unknown");
        }
        return answer;
    }

    // ---- ads and modules ----

    private JsonObject ads(String position) {
        JsonArray subads = new JsonArray();
        JsonArray rows = data.getAsJsonObject("ads").getAsJsonArray(String.valueOf(position));
        int id = 1;
        for (JsonElement e : rows == null ? new JsonArray() : rows) {
            JsonArray r = e.getAsJsonArray();
            JsonObject ad = new JsonObject();
            ad.addProperty("id", Integer.parseInt(position) * 100 + id++);
            ad.add("action", r.get(0));
            ad.add("param", r.get(1));
            ad.add("title", r.get(2));
            subads.add(ad);
        }
        JsonObject answer = new JsonObject();
        answer.add("subads", subads);
        return answer;
    }

    /** The requested modules; the is_wb item's dealFlag is 1 for the cities listed in wbLines. */
    private JsonObject resources(long cityline, String codes) {
        JsonObject answer = new JsonObject();
        for (String code : (codes == null ? "" : codes).split(",")) {
            JsonArray items = data.getAsJsonObject("modules").getAsJsonArray(code);
            if (items == null) {
                continue;
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                JsonArray wbLines = (JsonArray) item.remove("wbLines");
                if (wbLines != null) {
                    boolean wb = false;
                    for (JsonElement l : wbLines) {
                        wb |= inCity(cityline, l.getAsLong());
                    }
                    item.addProperty("dealFlag", wb ? 1 : 0);
                }
                out.add(item);
            }
            answer.add("data" + code, out);
        }
        return answer;
    }

    // ---- accounts ----

    private JsonObject person(String mobile) {
        for (JsonObject p : persons) {
            if (p.get("mobile").getAsString().equals(mobile)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject personSession(JsonObject person) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, person);
        JsonObject answer = new JsonObject();
        answer.addProperty("session", session);
        answer.addProperty("uaid", "P" + person.get("mobile").getAsString());
        answer.add("mobile", person.get("mobile"));
        answer.add("recdcode", person.get("recdcode"));
        return answer;
    }

    private JsonObject personLogin(String mobile, String pwd) {
        JsonObject person = person(mobile);
        if (person == null) {
            return result(false, "该账号不存在");
        }
        if (!person.get("pwd").getAsString().equals(pwd)) {
            return result(false, "密码错误");
        }
        return personSession(person);
    }

    private synchronized JsonObject personRegister(String mobile, String pwd) {
        if (mobile == null || pwd == null || mobile.isEmpty() || pwd.isEmpty()) {
            return result(false, "手机号码和密码不能为空");
        }
        if (person(mobile) != null) {
            return result(false, "该手机号码已注册");
        }
        JsonObject person = new JsonObject();
        person.addProperty("mobile", mobile);
        person.addProperty("pwd", pwd);
        person.addProperty("nickname", mobile);
        person.addProperty("address", "");
        person.addProperty("recdcode", "GD" + mobile.substring(Math.max(0, mobile.length() - 4)));
        person.addProperty("recdcount", 0);
        persons.add(person);
        return personSession(person);
    }

    private JsonObject forgetPwd(String mobile) {
        if (person(mobile) == null) {
            return result(false, "该手机号码未注册");
        }
        return result(true, "密码已通过短信发送至" + mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
    }

    private JsonObject personInfo(String session) {
        JsonObject person = session == null ? null : sessions.get(session);
        if (person == null || !person.has("mobile")) {
            return result(false, "登录已失效，请重新登录");
        }
        JsonObject info = person.deepCopy();
        info.remove("pwd");
        return info;
    }

    private JsonObject personUpdate(Map<String, String> p) {
        JsonObject person = p.get("session") == null ? null : sessions.get(p.get("session"));
        if (person == null || !person.has("mobile")) {
            return result(false, "登录已失效，请重新登录");
        }
        if (p.containsKey("nickname")) {
            person.addProperty("nickname", p.get("nickname"));
        }
        if (p.containsKey("address")) {
            person.addProperty("address", p.get("address"));
        }
        return result(true, "修改成功");
    }

    private JsonObject companyLogin(String name, String pwd) {
        for (JsonElement e : data.getAsJsonArray("companyAccounts")) {
            JsonArray r = e.getAsJsonArray();
            if (r.get(0).getAsString().equals(name)) {
                if (!r.get(1).getAsString().equals(pwd)) {
                    return result(false, "用户名或密码错误");
                }
                String session = UUID.randomUUID().toString();
                JsonObject account = new JsonObject();
                account.addProperty("session", session);
                account.addProperty("uaid", "C" + name);
                account.addProperty("companyid", r.get(2).getAsString());
                sessions.put(session, account);
                JsonObject answer = new JsonObject();
                answer.add("account", account);
                answer.add("company", find(companies, "id", r.get(2).getAsLong()));
                return answer;
            }
        }
        return result(false, "用户名或密码错误");
    }

    // ---- messages, feedback, version, weather ----

    private JsonObject leaveMessage(Map<String, String> p) {
        if (find(companies, "id", num(p, "companyid", 0)) == null) {
            return result(false, "该企业不存在");
        }
        if (p.get("content") == null || p.get("content").trim().isEmpty()) {
            return result(false, "留言内容不能为空");
        }
        messages.add(p);
        int count = 0;
        for (Map<String, String> m : messages) {
            count += m.get("companyid").equals(p.get("companyid")) ? 1 : 0;
        }
        return result(true, "留言成功，这是该企业的第" + count + "条留言");
    }

    private JsonObject feedback(String content) {
        if (content == null || content.trim().isEmpty()) {
            return result(false, "反馈内容不能为空");
        }
        feedbacks.add(content);
        return result(true, "感谢您的反馈（第" + feedbacks.size() + "条）");
    }

    /** r: 0 up to date, 1 newer than the server's latest, 2 an update is offered, 3 below the minimum. */
    private JsonObject version(int versionCode, String host) {
        JsonObject v = data.getAsJsonObject("version");
        int latest = v.get("latest").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("r", versionCode == latest ? 0 : versionCode > latest ? 1 : versionCode < v.get("min").getAsInt() ? 3 : 2);
        answer.addProperty("u", "http://" + host + "/" + v.get("apk").getAsString());
        return answer;
    }

    private JsonObject weather(String key, String value) {
        for (JsonObject w : objects("weather")) {
            if (w.get(key).getAsString().equals(value)) {
                return w;
            }
        }
        return null;
    }

    private JsonObject weatherByName(String cityname) {
        JsonObject w = weather("name", cityname);
        JsonObject answer = new JsonObject();
        if (w != null) {
            JsonObject today = new JsonObject();
            today.add("cityId", w.get("id"));
            answer.add("todayInfo", today);
        }
        return answer;
    }

    /** Today's weather and the forecast of a weather city id, dated from today. */
    private JsonObject weatherById(String cityid) {
        JsonObject w = weather("id", cityid);
        if (w == null) {
            return null;
        }
        Calendar day = Calendar.getInstance(Locale.CHINA);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        JsonArray days = w.getAsJsonArray("days");
        JsonArray other = new JsonArray();
        JsonObject answer = new JsonObject();
        for (int i = 0; i < days.size(); i++) {
            JsonArray d = days.get(i).getAsJsonArray();
            JsonObject info = new JsonObject();
            info.addProperty("weatherDate", format.format(day.getTime()));
            info.add("weatherDesc", d.get(0));
            info.addProperty("cTempMin", d.get(1).getAsString());
            info.addProperty("cTempMax", d.get(2).getAsString());
            if (i == 0) {
                info.add("cityId", w.get("id"));
                info.addProperty("week", WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]);
                info.add("uvIdx", w.get("uv"));
                info.add("windPower", w.get("wind"));
                info.add("airQulityDesc", w.get("air"));
                answer.add("todayInfo", info);
            } else {
                other.add(info);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        answer.add("otherinfo", other);
        return answer;
    }
}
