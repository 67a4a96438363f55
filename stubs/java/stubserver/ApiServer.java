/*
 * Stand-in for the app's API server (the host behind the string resources API_URL and
 * GET_API_URL). It answers every request the app makes, as the app's client code reads them:
 * form-encoded POSTs (multipart for slydial.json), always HTTP 200 with the real code in the JSON
 * "status" ("200", "400", "403"), every value a string, base64 where the app encodes or decodes,
 * dates as yyyy-MM-dd HH:mm:ss in local time. State lives in memory: users (found or made by email
 * at login), login tokens (usable once verified, until logout), and per user the agents they
 * referred, the activity log those events make, reminders, support and voice messages. The
 * catalogue an administrator would enter (content, trending flags, message categories, resources)
 * comes from seed.json beside this class. Where the real server would mail the verification code
 * or a welcome email, this one writes it to its log.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through handle, which merges the query string and the body (a multipart body's
 * files go to a separate map) into one parameter map, then calls route on the last path segment
 * while holding the server's lock. Unknown names get 404, and any exception gets 500 with an empty
 * object. Only login, verify, logout and getapiurl work without a verified, open session token.
 * The sync lists return only items changed after the timestamp the app sends back, along with
 * every current id and a new marker from mark(). tick() stamps each change strictly later than any
 * marker already handed out.
 */
public class ApiServer implements HttpHandler {

    static final Logger LOG = Logger.getLogger("stubserver.ApiServer");
    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    static final long MONTH = 30L * 24 * 3600 * 1000;

    static class User {
        String email, first, last, website = "", phone = "", photo = "", notify = "1", device = "";
        List<Agent> agents = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
        List<Activity> activities = new ArrayList<>();
        List<String> support = new ArrayList<>();
        List<Voice> voices = new ArrayList<>();
        String name() { return (first + " " + last).trim(); }
    }
    static class Session { User user; String code; boolean verified, closed; }
    static class Agent { String id, first, last, phone, email, zip, company; long referred, lastLogin, modified; int logins; }
    static class Task { String id, text; Agent agent; long due, done, modified; }
    static class Activity { String id, text; Agent agent; long date; boolean byAgent; }
    static class Voice { Agent agent; String file, format, hash; byte[] audio; long date; }

    private final HttpServer http;
    private final String base;
    private final JSONArray content, categories, resources;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextAgent = 100001, nextTask = 200001, nextActivity = 500001;
    private long last;

    private ApiServer(HttpServer http) throws IOException, JSONException {
        this.http = http;
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("stubserver/seed.json is not on the class path");
        JSONObject seed = new JSONObject(new String(read(in), StandardCharsets.UTF_8).replace("{base}", base));
        content = seed.getJSONArray("content");
        categories = seed.getJSONArray("categories");
        resources = seed.getJSONArray("resources");
        // Fixed-width ids.
        int msg = 600001;
        for (int i = 0; i < content.length(); i++) content.getJSONObject(i).put("id", "" + (300001 + i));
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i).put("id", "" + (400001 + i));
            JSONArray m = c.getJSONArray("messages");
            for (int j = 0; j < m.length(); j++) m.getJSONObject(j).put("id", "" + msg++);
        }
    }

    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ApiServer server = new ApiServer(http);
            http.createContext("/", server);
            http.start();
            LOG.info("API server listening at " + server.base);
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("API server could not start: " + e, e);
        }
    }

    public String baseUrl() { return base; }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The last verification code login.json made for this email, or null. */
    public synchronized String verificationCode(String email) {
        return codes.get(email.trim().toLowerCase());
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 18080).baseUrl());
    }

    // ---- transport ------------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject reply;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) parseMultipart(body, b.group(1), p, files);
            else parseForm(new String(body, StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                reply = route(path.substring(path.lastIndexOf('/') + 1), p, files);
            }
            if (reply == null) {
                code = 404;
                reply = env("404", "Not found: " + path);
            }
        } catch (Exception e) {
            LOG.warning("request failed: " + e);
            code = 500;
            reply = new JSONObject();
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject route(String name, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        switch (name) {
            case "getapiurl.php": return env("200", "").put("data", obj("apiurl", base));
            case "login.json": return login(p);
            case "verify.json": return verify(p);
            case "logout.json": return logout(p);
        }
        User u = null;
        Session s = sessions.get(str(p.get("api_token")));
        if (s != null && s.verified && !s.closed) u = s.user;
        switch (name) {
            case "trendingcenter.json": case "contentcenter.json": case "custommessages.json":
            case "addreferagent.json": case "connectionlist.json": case "connectiondetail.json":
            case "resendwelcomeemail.json": case "reminders.json": case "managereminder.json":
            case "reminderactivityalertcount.json": case "activityalerts.json": case "support.json":
            case "slydial.json": case "resources.json":
                if (u == null) return env("403", "Your session has expired. Please sign in again.");
                break;
            default: return null;
        }
        long now = mark();
        switch (name) {
            case "trendingcenter.json": return trending(u, now);
            case "contentcenter.json": return contentCenter(p, now);
            case "custommessages.json": return customMessages(p, now);
            case "addreferagent.json": return refer(u, p);
            case "connectionlist.json":
                return list(connections(u, stamp(p.get("ctimestamp")), now, true), "No connections found.")
                        .put("agenttitle", "").put("connectionids", ids(u)).put("connectiontimestamp", "" + now);
            case "connectiondetail.json": return detail(u, p, now);
            case "resendwelcomeemail.json": return resend(u, p);
            case "reminders.json": return reminders(u, p, now);
            case "managereminder.json": return manageReminder(u, p);
            case "reminderactivityalertcount.json": return alertCount(u, p, now);
            case "activityalerts.json": return activityAlerts(u, p, now);
            case "support.json": return support(u, p);
            case "slydial.json": return slydial(u, p, files);
            default: return resources();
        }
    }

    // ---- login ----------------------------------------------------------------------------------

    private JSONObject login(Map<String, String> p) throws JSONException {
        String email = str(p.get("email")).trim();
        if (email.isEmpty()) return env("400", "Please enter your email address.");
        if (!EMAIL.matcher(email).matches()) return env("400", "Please enter a valid email address.");
        User u = users.get(email.toLowerCase());
        if (u == null) {
            u = new User();
            u.email = email;
            // A new user's name comes from the email's local part: jane.doe@... is Jane Doe.
            List<String> words = new ArrayList<>();
            for (String w : email.substring(0, email.indexOf('@')).split("[._+\\-]+"))
                if (!w.isEmpty()) words.add(Character.toUpperCase(w.charAt(0)) + w.substring(1));
            u.first = words.isEmpty() ? email.substring(0, email.indexOf('@')) : words.remove(0);
            u.last = String.join(" ", words);
            users.put(email.toLowerCase(), u);
        }
        u.device = str(p.get("device_token"));
        Session s = new Session();
        s.user = u;
        s.code = String.format("%06d", random.nextInt(1000000));
        byte[] t = new byte[20];
        random.nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte x : t) token.append(String.format("%02x", x));
        sessions.put(token.toString(), s);
        codes.put(email.toLowerCase(), s.code);
        LOG.info("login.json: verification code for " + email + " is " + s.code);
        return env("200", "A verification code has been sent to " + email + ".").put("data", obj(
                "api_token", token.toString(), "username", u.name(), "firstname", u.first, "lastname", u.last,
                "useremail", u.email, "website", u.website, "phone", u.phone, "profile_photo", u.photo));
    }

    private JSONObject verify(Map<String, String> p) throws JSONException {
        Session s = sessions.get(str(p.get("api_token")));
        if (s == null || s.closed) return env("403", "Your session has expired. Please sign in again.");
        String code = str(p.get("verification_code")).replace(" ", "");
        if (code.isEmpty()) return env("400", "Please enter the verification code.");
        if (!code.equals(s.code)) return env("400", "The verification code is incorrect.");
        if (!s.verified) {
            s.verified = true;
            // The user may be an agent that others referred: their connection rows record the login.
            for (User r : users.values())
                for (Agent a : r.agents)
                    if (a.email.equalsIgnoreCase(s.user.email)) {
                        a.logins++;
                        a.lastLogin = a.modified = tick();
                        activity(r, a, "logged in").byAgent = true;
                    }
        }
        return env("200", "Your account has been verified.");
    }

    private JSONObject logout(Map<String, String> p) throws JSONException {
        Session s = sessions.get(str(p.get("api_token")));
        if (s == null || s.closed) return env("403", "Your session has expired. Please sign in again.");
        s.closed = true;
        return env("200", "You have been logged out.");
    }

    // ---- catalogue ------------------------------------------------------------------------------

    private JSONObject trending(User u, long now) throws JSONException {
        JSONArray data = new JSONArray();
        List<String> ids = new ArrayList<>();
        for (JSONObject c : sortedContent())
            if (c.optBoolean("trending")) {
                data.put(contentItem(c));
                ids.add(c.getString("id"));
            }
        return list(data, "No trending content found.").put("contentids", String.join(",", ids))
                .put("contenttimestamp", "" + now)
                .put("additionaldetails", obj("username", u.name(), "useremail", u.email, "profile_photo", u.photo,
                        "notification_settings", u.notify, "edit_profile_link", b64(base + "files/profile.html")));
    }

    private JSONObject contentCenter(Map<String, String> p, long now) throws JSONException {
        long since = stamp(p.get("timestamp"));
        JSONArray data = new JSONArray();
        List<String> ids = new ArrayList<>();
        for (JSONObject c : sortedContent()) {
            ids.add(c.getString("id"));
            if (millis(c.getString("modified")) > since) data.put(contentItem(c));
        }
        return list(data, "No content found.").put("contentids", String.join(",", ids)).put("contenttimestamp", "" + now);
    }

    private JSONObject customMessages(Map<String, String> p, long now) throws JSONException {
        long since = stamp(p.get("timestamp"));
        JSONArray list = new JSONArray();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            ids.add(c.getString("id"));
            long changed = millis(c.getString("modified"));
            JSONArray msgs = c.getJSONArray("messages"), sub = new JSONArray();
            List<String> subIds = new ArrayList<>();
            for (int j = 0; j < msgs.length(); j++) {
                JSONObject m = msgs.getJSONObject(j);
                changed = Math.max(changed, millis(m.getString("modified")));
                subIds.add(m.getString("id"));
                sub.put(obj("messageid", m.getString("id"), "categoryid", c.getString("id"),
                        "message", b64(m.getString("message")), "modified", m.getString("modified")));
            }
            if (changed > since)
                list.put(obj("categoryid", c.getString("id"), "categoryname", b64(c.getString("name")),
                        "modified", c.getString("modified"), "subcategoryids", String.join(",", subIds), "subcategorylist", sub));
        }
        return env(list.length() > 0 ? "200" : "400", list.length() > 0 ? "" : "No messages found.")
                .put("categoryids", String.join(",", ids)).put("custommsgtimestamp", "" + now).put("categorylist", list);
    }

    private JSONObject resources() throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < resources.length(); i++) {
            JSONObject r = resources.getJSONObject(i);
            data.put(obj("resource_title", r.getString("title"), "resource_type", r.getString("type"),
                    "resource_image", r.getString("image"), "resource_url", r.getString("url"),
                    "resource_share_url", r.getString("share_url")));
        }
        return list(data, "No resources found.");
    }

    private List<JSONObject> sortedContent() throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < content.length(); i++) l.add(content.getJSONObject(i));
        Collections.sort(l, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) { return b.optString("modified").compareTo(a.optString("modified")); }
        });
        return l;
    }

    private JSONObject contentItem(JSONObject c) throws JSONException {
        return obj("contentid", c.getString("id"), "content_header", b64(c.getString("header")),
                "content_description", b64(c.getString("description")), "content_image", b64(c.getString("image")),
                "content_to_share", b64(c.getString("to_share")), "content_modified", c.getString("modified"),
                "content_url", b64(c.getString("url")));
    }

    // ---- connections ----------------------------------------------------------------------------

    private JSONObject refer(User u, Map<String, String> p) throws JSONException {
        String first = unb64(p.get("firstname")).trim(), last = unb64(p.get("lastname")).trim();
        String email = str(p.get("email")).trim(), zip = str(p.get("zipcode")).trim();
        if (first.isEmpty()) return env("400", "Please enter the first name.");
        if (last.isEmpty()) return env("400", "Please enter the last name.");
        if (email.isEmpty()) return env("400", "Please enter the email.");
        if (!EMAIL.matcher(email).matches()) return env("400", "Please enter a valid email.");
        if (zip.isEmpty()) return env("400", "Please enter the zip code.");
        for (Agent a : u.agents)
            if (a.email.equalsIgnoreCase(email)) return env("400", "This agent has already been referred.");
        Agent a = new Agent();
        a.id = "" + nextAgent++;
        a.first = first;
        a.last = last;
        a.email = email;
        a.zip = zip;
        a.phone = str(p.get("phoneno")).trim();
        a.company = str(p.get("company")).trim();
        a.referred = a.modified = tick();
        u.agents.add(a);
        activity(u, a, "was referred by you");
        welcomeMail(u, a);
        return env("200", first + " " + last + " has been referred. A welcome email has been sent to " + email + ".")
                .put("data", new JSONArray().put(obj("agentid", a.id)));
    }

    private JSONObject resend(User u, Map<String, String> p) throws JSONException {
        Agent a = agent(u, p.get("agentid"));
        if (a == null) return env("400", "Agent not found.");
        welcomeMail(u, a);
        return env("200", "The welcome email has been sent again to " + a.first + " " + a.last + ".");
    }

    private void welcomeMail(User u, Agent a) {
        LOG.info("welcome email to " + a.email + ": " + u.name() + " invites " + a.first + " " + a.last + " to sign in");
        activity(u, a, "was sent a welcome email");
    }

    private JSONObject detail(User u, Map<String, String> p, long now) throws JSONException {
        Agent a = agent(u, p.get("agentid"));
        if (a == null) return env("400", "Agent not found.").put("agentdetails", new JSONArray());
        JSONArray acts = new JSONArray();
        for (Activity x : activities(u, 0))
            if (x.agent == a) acts.put(obj("activityid", x.id, "activity", b64(x.text), "activity_date", date(x.date), "activity_image", b64("")));
        return env("200", "").put("agentdetails", new JSONArray().put(connection(a, now).put("agenttitle", a.company)))
                .put("data", obj("activitylist", list(acts, "No activity found.")));
    }

    private JSONArray connections(User u, long since, long now, boolean withTitle) throws JSONException {
        JSONArray data = new JSONArray();
        for (Agent a : u.agents) {
            long aged = a.lastLogin + MONTH; // a login older than a month turns the dot from green to yellow
            if (Math.max(a.modified, a.lastLogin > 0 && aged <= now ? aged : 0) > since)
                data.put(withTitle ? connection(a, now).put("agenttitle", b64(a.company)) : connection(a, now));
        }
        return data;
    }

    private JSONObject connectionBlock(User u, Map<String, String> p, long now) throws JSONException {
        JSONObject block = list(connections(u, stamp(p.get("ctimestamp")), now, false), "No connections found.");
        return block.put("connectionids", ids(u)).put("connectiontimestamp", "" + now);
    }

    private JSONObject connection(Agent a, long now) throws JSONException {
        String status = a.lastLogin == 0 ? "3" : now - a.lastLogin < MONTH ? "1" : "2";
        return obj("agentid", a.id, "agentname", b64(a.first + " " + a.last), "agentfirstname", b64(a.first),
                "agentlastname", b64(a.last), "agentphone", a.phone, "email", b64(a.email), "datereferred", date(a.referred),
                "lastlogin", a.lastLogin == 0 ? "" : date(a.lastLogin), "logins", "" + a.logins, "loginstatus", status,
                "imageurl", "");
    }

    private String ids(User u) {
        List<String> ids = new ArrayList<>();
        for (Agent a : u.agents) ids.add(a.id);
        return String.join(",", ids);
    }

    private Agent agent(User u, String id) {
        for (Agent a : u.agents) if (a.id.equals(str(id).trim())) return a;
        return null;
    }

    // ---- reminders and activity -----------------------------------------------------------------

    private JSONObject reminders(User u, Map<String, String> p, long now) throws JSONException {
        long since = stamp(p.get("rtimestamp"));
        List<Task> tasks = new ArrayList<>(u.tasks);
        Collections.sort(tasks, new Comparator<Task>() {
            public int compare(Task a, Task b) { return Long.compare(a.due, b.due); }
        });
        JSONArray data = new JSONArray();
        for (Task t : tasks) {
            // A reminder that became overdue since the last sync changed too.
            long overdue = overdueFrom(t.due);
            long changed = Math.max(t.modified, t.done == 0 && overdue <= now ? overdue : 0);
            if (changed <= since) continue;
            String status = t.done != 0 ? "2" : overdue <= now ? "3" : "1";
            data.put(obj("taskid", t.id, "agentid", t.agent.id, "agentname", b64(t.agent.first + " " + t.agent.last),
                    "agentfirstname", b64(t.agent.first), "agentlastname", b64(t.agent.last),
                    "task_description", b64(t.text), "duedate", date(t.due),
                    "completeddate", t.done == 0 ? "" : date(t.done), "task_status", status));
        }
        return list(data, "No reminders found.").put("remindertimestamp", "" + now).put("connectionlist", connectionBlock(u, p, now));
    }

    /** The app sends a due day (time 00:00:00): a reminder is overdue once the day it is due has ended. */
    private static long overdueFrom(long due) {
        ZoneId zone = ZoneId.systemDefault();
        return LocalDate.ofInstant(Instant.ofEpochMilli(due), zone).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private JSONObject manageReminder(User u, Map<String, String> p) throws JSONException {
        String action = str(p.get("action")).trim();
        if (!action.matches("[1-5]")) return env("400", "Invalid action.");
        Task t = null;
        if (!action.equals("1")) {
            for (Task x : u.tasks) if (x.id.equals(str(p.get("taskid")).trim())) t = x;
            if (t == null) return env("400", "Reminder not found.");
        }
        switch (action) {
            case "1": case "2":
                String text = unb64(p.get("task_description")).trim();
                if (text.isEmpty()) return env("400", "Please enter the task description.");
                Agent a = agent(u, p.get("agentid"));
                if (a == null) return env("400", "Please select a connection.");
                long due;
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    f.setLenient(false);
                    due = f.parse(str(p.get("duedate")).trim()).getTime();
                } catch (ParseException e) {
                    return env("400", "Please select a valid due date.");
                }
                if (t == null) {
                    t = new Task();
                    t.id = "" + nextTask++;
                    u.tasks.add(t);
                }
                t.text = text;
                t.agent = a;
                t.due = due;
                t.modified = tick();
                return env("200", action.equals("1") ? "Reminder added successfully." : "Reminder updated successfully.")
                        .put("data", obj("taskid", t.id));
            case "3":
                u.tasks.remove(t);
                return env("200", "Reminder deleted successfully.");
            case "4":
                t.done = t.modified = tick();
                activity(u, t.agent, "had a reminder completed: " + t.text);
                return env("200", "Reminder marked as completed.").put("data", obj("taskid", t.id));
            default:
                t.done = 0;
                t.modified = tick();
                return env("200", "Reminder marked as not completed.").put("data", obj("taskid", t.id));
        }
    }

    private JSONObject alertCount(User u, Map<String, String> p, long now) throws JSONException {
        int overdue = 0;
        for (Task t : u.tasks) if (t.done == 0 && overdueFrom(t.due) <= now) overdue++;
        return env("200", "").put("data", obj("overdueremindercount", "" + overdue,
                "activitycount", "" + alerts(u, stamp(p.get("timestamp"))).size()));
    }

    private JSONObject activityAlerts(User u, Map<String, String> p, long now) throws JSONException {
        JSONArray data = new JSONArray();
        for (Activity x : alerts(u, stamp(p.get("timestamp"))))
            data.put(connection(x.agent, now).put("activityid", x.id).put("activity", b64(x.text))
                    .put("activity_date", date(x.date)).put("activity_image", b64("")));
        return list(data, "No activity found.").put("activitytimestamp", "" + now).put("connectionlist", connectionBlock(u, p, now));
    }

    /** The user's activities newer than since, newest first. */
    private List<Activity> activities(User u, long since) {
        List<Activity> l = new ArrayList<>();
        for (int i = u.activities.size() - 1; i >= 0; i--) if (u.activities.get(i).date > since) l.add(u.activities.get(i));
        return l;
    }

    /** The alerts of the Opportunities tab: what the user's agents did themselves, newest first. */
    private List<Activity> alerts(User u, long since) {
        List<Activity> l = new ArrayList<>();
        for (Activity x : activities(u, since)) if (x.byAgent) l.add(x);
        return l;
    }

    private Activity activity(User u, Agent a, String text) {
        Activity x = new Activity();
        x.id = "" + nextActivity++;
        x.agent = a;
        x.text = text;
        x.date = tick();
        u.activities.add(x);
        return x;
    }

    // ---- messages -------------------------------------------------------------------------------

    private JSONObject support(User u, Map<String, String> p) throws JSONException {
        String text = unb64(p.get("message")).trim();
        if (text.isEmpty()) return env("400", "Please enter your message.");
        u.support.add(date(tick()) + " " + text);
        LOG.info("support message from " + u.email + ": " + text);
        return env("200", "Your message has been sent to support.");
    }

    private JSONObject slydial(User u, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        Agent a = agent(u, p.get("agentid"));
        if (a == null) return env("400", "Agent not found.");
        byte[] audio = files.get("audio_file");
        if (audio == null || audio.length == 0) return env("400", "Please attach a voice message.");
        StringBuilder md5 = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(audio)) md5.append(String.format("%02x", x));
        if (!md5.toString().equalsIgnoreCase(str(p.get("audio_file_hash")).trim()))
            return env("400", "The voice message was corrupted on the way. Please try again.");
        Voice v = new Voice();
        v.agent = a;
        v.file = str(p.get("audio_file.filename"));
        v.format = str(p.get("audio_format"));
        v.hash = md5.toString();
        v.audio = audio;
        v.date = tick();
        u.voices.add(v);
        LOG.info("slydial.json: voice message " + v.file + " (" + audio.length + " bytes) for " + a.phone + " from " + u.email);
        activity(u, a, "was sent a voice message");
        return env("200", "Your voice message has been sent to " + a.first + " " + a.last + ".");
    }

    // ---- helpers --------------------------------------------------------------------------------

    static JSONObject env(String status, String message) throws JSONException {
        return obj("status", status, "status_description", status.equals("200") ? "Success" : "Failure", "message", message);
    }

    /** The envelope of a list: "200" with its items, or "400" with the "no records" message. */
    static JSONObject list(JSONArray data, String empty) throws JSONException {
        return env(data.length() > 0 ? "200" : "400", data.length() > 0 ? "" : empty).put("data", data);
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String str(String s) { return s == null ? "" : s; }

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    /** Decodes what the app encoded, with or without line breaks; "" when it is not base64. */
    static String unb64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(str(s).replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** A sync timestamp the app sent back; "", "0" or junk mean everything. */
    static long stamp(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // Wall-clock time from java.time: Robolectric rewrites System.currentTimeMillis in code it loads.
    static long now() { return Instant.now().toEpochMilli(); }

    /** A change marker: epoch milliseconds, strictly increasing. */
    private long tick() { return last = Math.max(last + 1, now()); }

    /** The marker handed back as a sync timestamp: every later change ticks past it. */
    private long mark() { return last = Math.max(last, now()); }

    static String date(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    static long millis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> p) throws IOException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to p, file parts to files (their file name to p as name.filename). */
    static void parseMultipart(byte[] raw, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] body = new byte[raw.length + 2], delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        body[0] = '\r';
        body[1] = '\n'; // so that the first delimiter looks like the others
        System.arraycopy(raw, 0, body, 2, raw.length);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start), head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, head + 4, next);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find() && file.find()) {
                files.put(name.group(1), value);
                p.put(name.group(1) + ".filename", file.group(1));
            } else if (name.find(0)) {
                p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
