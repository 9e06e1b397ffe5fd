/*
 * The tracker server stand-in's answers to each request method (see TrackerServer). Every reply
 * is one JSON object whose first key is the method, computed from the server's state.
 */
package tracker;

import static tracker.TrackerServer.TIME;
import static tracker.TrackerServer.canControl;
import static tracker.TrackerServer.canView;
import static tracker.TrackerServer.distanceM;
import static tracker.TrackerServer.num;
import static tracker.TrackerServer.numbers;
import static tracker.TrackerServer.obj;
import static tracker.TrackerServer.parseDouble;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import tracker.TrackerServer.Account;
import tracker.TrackerServer.Alarm;
import tracker.TrackerServer.Device;
import tracker.TrackerServer.Group;
import tracker.TrackerServer.Point;

final class Requests {

    private static final long ONLINE_MINUTES = 10;
    private static final long IMAGE_DELAY_MS = 300;
    private final TrackerServer s;

    Requests(TrackerServer s) { this.s = s; }

    /** The reply to one request, or null for none. */
    JsonObject handle(TrackerServer.Conn c, String m, List<String> p) {
        synchronized (s) {
            switch (m) {
                case "Login": return login(c, p);
                case "ChangePassword": return changePassword(p);
                case "GroupList": identify(c, p); return groupList(p);
                case "GPSList": identify(c, p); return gpsList(p);
                case "AddGroup": return addGroup(p);
                case "DelGroup": return delGroup(p);
                case "AddIMEI": return addImei(p);
                case "EditIMEI": return editImei(p);
                case "DelIMEI": return delImei(p);
                case "Control": return control(c, p);
                case "SubAccountList": return subAccountList(p);
                case "AddSubAccount": return addSubAccount(p);
                case "DelSubAccount": return delSubAccount(p);
                case "SubAccountPermission": return subAccountPermission(p);
                case "EditSubAccountPermission": return editSubAccountPermission(p);
                case "ReportTrack": case "ReportHistory": case "ReportOil": case "ReportMileage": case "ReportWorkTime":
                    return report(m, p);
                default: return fail(m, "Unknown method");
            }
        }
    }

    private static String at(List<String> p, int i) { return i < p.size() ? p.get(i).trim() : ""; }

    private static JsonObject ok(String m) { return obj(m, "OK"); }

    private static JsonObject fail(String m, String msg) { return obj(m, "Fail", "MSG", msg); }

    /** The account named, if it is a main account (only main accounts edit groups and devices). */
    private Account main(String user) {
        Account a = s.accounts.get(user);
        return a != null && a.main == null ? a : null;
    }

    // ---- account ----

    private JsonObject login(TrackerServer.Conn c, List<String> p) {
        Account a = s.accounts.get(at(p, 0));
        if (a == null || !a.pwd.equals(at(p, 1))) {
            c.user = null;
            return fail("Login", "Wrong user name or password");
        }
        c.user = a.name;
        return obj("Login", "OK", "MainUser", a.main == null ? "" : a.main);
    }

    /** A list request with valid credentials names the user of a connection that has not logged in. */
    private void identify(TrackerServer.Conn c, List<String> p) {
        Account a = s.accounts.get(at(p, 0));
        if (c.user == null && a != null && a.pwd.equals(at(p, 1))) c.user = a.name;
    }

    private JsonObject changePassword(List<String> p) {
        Account a = s.accounts.get(at(p, 0));
        if (a == null) return fail("ChangePassword", "Unknown user");
        if (!a.pwd.equals(at(p, 1))) return fail("ChangePassword", "Wrong old password");
        if (at(p, 2).isEmpty()) return fail("ChangePassword", "Empty new password");
        a.pwd = at(p, 2);
        return ok("ChangePassword");
    }

    // ---- lists, groups, devices ----

    private JsonObject groupList(List<String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject g : s.groups(at(p, 0))) list.add(g);
        JsonObject o = new JsonObject();
        o.add("GroupList", list);
        return o;
    }

    private JsonObject gpsList(List<String> p) {
        Account a = s.accounts.get(at(p, 0));
        JsonArray list = new JsonArray();
        for (Device d : s.devices.values()) if (canView(a, d)) list.add(d.f.deepCopy());
        JsonObject o = new JsonObject();
        o.add("GPSList", list);
        return o;
    }

    private JsonObject addGroup(List<String> p) {
        Account a = main(at(p, 1));
        String name = at(p, 0);
        if (a == null) return fail("AddGroup", "Not a main account");
        if (name.isEmpty()) return fail("AddGroup", "Empty group name");
        for (Group g : s.groups.values()) {
            if (g.owner.equals(a.name) && g.name.equals(name)) return fail("AddGroup", "Group name already exists");
        }
        Group g = new Group(String.valueOf(s.nextGroupId++), name, a.name);
        s.groups.put(g.id, g);
        return obj("AddGroup", "OK", "GroupID", g.id);
    }

    /** Deletes the group and the devices in it. */
    private JsonObject delGroup(List<String> p) {
        Account a = main(at(p, 1));
        Group g = s.groups.get(at(p, 0));
        if (a == null || g == null || !g.owner.equals(a.name)) return fail("DelGroup", "Unknown group");
        s.groups.remove(g.id);
        List<String> gone = new ArrayList<>();
        for (Device d : s.devices.values()) if (d.owner.equals(a.name) && d.s("Group").equals(g.id)) gone.add(d.imei());
        for (String imei : gone) removeDevice(imei);
        return ok("DelGroup");
    }

    private JsonObject addImei(List<String> p) {
        String imei = at(p, 0), type = at(p, 2), group = at(p, 3);
        Account a = main(at(p, 6));
        if (a == null) return fail("AddIMEI", "Not a main account");
        if (imei.isEmpty() || at(p, 1).isEmpty()) return fail("AddIMEI", "IMEI and name are required");
        if (s.devices.containsKey(imei)) return fail("AddIMEI", "IMEI already exists");
        if (!ownGroup(a, group)) return fail("AddIMEI", "Unknown group");
        if (!type.matches("[012]")) return fail("AddIMEI", "Unknown device type");
        JsonObject src = obj("IMEI", imei, "Name", at(p, 1), "Type", type, "Group", group,
                "ExpiryDate", LocalDate.now().plusYears(1).toString());
        for (Device d : s.devices.values()) {
            if (d.owner.equals(a.name)) { src.addProperty("Lat", d.s("Lat")); src.addProperty("Lng", d.s("Lng")); break; }
        }
        Device d = s.newDevice(a.name, src);
        d.set("GpsAddress", s.nearestName(d.d("Lat"), d.d("Lng")));
        d.settings.put("SIM", at(p, 4));
        d.settings.put("Email", at(p, 5));
        s.devices.put(imei, d);
        return ok("AddIMEI");
    }

    private JsonObject editImei(List<String> p) {
        Account a = main(at(p, 4));
        Device d = s.devices.get(at(p, 0));
        if (a == null || d == null || !d.owner.equals(a.name)) return fail("EditIMEI", "Unknown device");
        if (at(p, 1).isEmpty()) return fail("EditIMEI", "Empty name");
        if (!at(p, 2).matches("[012]")) return fail("EditIMEI", "Unknown device type");
        if (!ownGroup(a, at(p, 3))) return fail("EditIMEI", "Unknown group");
        d.set("Name", at(p, 1));
        d.set("Type", at(p, 2));
        d.set("Group", at(p, 3));
        return ok("EditIMEI");
    }

    private JsonObject delImei(List<String> p) {
        Account a = main(at(p, 1));
        Device d = s.devices.get(at(p, 0));
        if (a == null || d == null || !d.owner.equals(a.name)) return fail("DelIMEI", "Unknown device");
        removeDevice(d.imei());
        return ok("DelIMEI");
    }

    private boolean ownGroup(Account a, String id) {
        Group g = s.groups.get(id);
        return g != null && g.owner.equals(a.name);
    }

    private void removeDevice(String imei) {
        s.devices.remove(imei);
        for (Account a : s.accounts.values()) a.perms.remove(imei);
    }

    // ---- control ----

    private JsonObject control(TrackerServer.Conn c, List<String> p) {
        String type = at(p, 1), value = at(p, 2);
        String key = type.equals("TerminalTime") ? "GPSTime" : type.equals("RemoteStart") ? "RemoteStart1" : type;
        Device d = s.devices.get(at(p, 0));
        if (d == null || !online(d)) return obj(key, "Fail");
        Account user = c.user == null ? null : s.accounts.get(c.user);
        if (user != null && !canControl(user, d)) return fail(key, "No control permission");
        Map<String, String> set = d.settings;
        switch (type) {
            case "Tracker":
                return TrackerServer.pushMessage(d, "TRACKER");
            case "RequestImage":
                JsonObject vr = obj("IMEI", d.imei(), "AlarmCode", "VR", "Image", "http://tracker.stub/image/" + d.imei() + ".png");
                s.sendLater(c, vr.toString(), IMAGE_DELAY_MS);
                return ok(key);
            case "Speed":
                if (Double.isNaN(parseDouble(value, Double.NaN))) return obj(key, "Fail");
                set.put("speedLimit", value);
                break;
            case "Move":
                double[] circle = numbers(value, 3);
                if (circle == null || circle[2] <= 0) return obj(key, "Fail");
                d.set("MoveAlarmCircle", value);
                break;
            case "CancelMove": d.set("MoveAlarmCircle", ""); break;
            case "Stockade":
                if (numbers(value, 4) == null) return obj(key, "Fail");
                d.set("StockadePoint", value);
                break;
            case "CancelStockade": d.set("StockadePoint", ""); break;
            case "TrackerByTime": case "TrackerByDistance":
                if (value.isEmpty()) return obj(key, "Fail");
                set.remove("TrackerByTime");
                set.remove("TrackerByDistance");
                set.put(type, value);
                break;
            case "CancelTrack": set.remove("TrackerByTime"); set.remove("TrackerByDistance"); break;
            case "StartARM": case "StopARM": set.put("armed", type.equals("StartARM") ? "1" : "0"); break;
            case "StopEngine": case "RestartEngine": set.put("engineCut", type.equals("StopEngine") ? "1" : "0"); break;
            case "SaveGPRS": case "CloseSaveGPRS": set.put("saveGPRS", type.equals("SaveGPRS") ? "1" : "0"); break;
            case "StopAlarm": set.put("alarmStopped", TIME.format(TrackerServer.now())); break;
            case "TerminalTime":
                double tz = parseDouble(value, Double.NaN);
                if (Double.isNaN(tz) || Math.abs(tz) > 14) return obj(key, "Fail");
                set.put("timeZone", value);
                break;
            case "RemoteStart": set.put("remoteStart", TIME.format(TrackerServer.now())); break;
            default: return obj(key, "Fail");
        }
        return ok(key);
    }

    private static boolean online(Device d) {
        try {
            LocalDateTime seen = LocalDateTime.parse(d.s("LastOnlineTime"), TIME);
            return Duration.between(seen, TrackerServer.now()).toMinutes() < ONLINE_MINUTES;
        } catch (RuntimeException e) {
            return false; // empty or bad time: never online
        }
    }

    // ---- sub-accounts ----

    private JsonObject subAccountList(List<String> p) {
        JsonArray list = new JsonArray();
        Account a = main(at(p, 0));
        if (a != null) for (String name : s.subAccounts(a.name)) list.add(obj("AccountID", name));
        JsonObject o = new JsonObject();
        o.add("SubAccountList", list);
        return o;
    }

    private JsonObject addSubAccount(List<String> p) {
        String name = at(p, 0);
        Account mainAcc = main(at(p, 2));
        if (mainAcc == null) return fail("AddSubAccount", "Not a main account");
        if (name.isEmpty() || at(p, 1).isEmpty()) return fail("AddSubAccount", "Name and password are required");
        if (s.accounts.containsKey(name)) return fail("AddSubAccount", "Account already exists");
        s.accounts.put(name, new Account(name, at(p, 1), mainAcc.name));
        return ok("AddSubAccount");
    }

    private JsonObject delSubAccount(List<String> p) {
        Account sub = s.accounts.get(at(p, 0));
        if (sub == null || !Objects.equals(sub.main, at(p, 1))) return fail("DelSubAccount", "Unknown sub-account");
        s.accounts.remove(sub.name);
        return ok("DelSubAccount");
    }

    /** The sub-account and the device, if both exist and the device is its main account's; else null. */
    private Account subFor(String account, Device d) {
        Account sub = s.accounts.get(account);
        return sub != null && sub.main != null && d != null && d.owner.equals(sub.main) ? sub : null;
    }

    private JsonObject subAccountPermission(List<String> p) {
        Device d = s.devices.get(at(p, 1));
        Account sub = subFor(at(p, 0), d);
        if (sub == null) return fail("SubAccountPermission", d == null ? "Unknown device" : "Unknown sub-account");
        String[] vc = TrackerServer.perm(sub, d.imei());
        return obj("SubAccountPermission", "OK", "View", vc[0], "Control", vc[1]);
    }

    private JsonObject editSubAccountPermission(List<String> p) {
        Device d = s.devices.get(at(p, 1));
        Account sub = subFor(at(p, 0), d);
        String view = at(p, 2), control = at(p, 3);
        if (sub == null || !view.matches("[01]") || !control.matches("[01]")) {
            return fail("EditSubAccountPermission", sub == null ? "Unknown sub-account or device" : "View and control must be 0 or 1");
        }
        sub.perms.put(d.imei(), new String[] {view, control});
        return ok("EditSubAccountPermission");
    }

    // ---- reports ----

    private static final DateTimeFormatter[] WINDOW = {TIME,
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), DateTimeFormatter.ofPattern("yyyy-MM-dd")};

    /** A window bound; a bare date means the day's start (from) or end (to). Null if unreadable. */
    private static LocalDateTime bound(String text, boolean end) {
        for (DateTimeFormatter f : WINDOW) {
            try {
                if (f == WINDOW[2]) {
                    LocalDate day = LocalDate.parse(text, f);
                    return end ? day.atTime(23, 59, 59) : day.atStartOfDay();
                }
                LocalDateTime t = LocalDateTime.parse(text, f);
                return end && f == WINDOW[1] ? t.plusSeconds(59) : t;
            } catch (RuntimeException ignored) { }
        }
        return null;
    }

    /** Every report answers a list (empty for an unknown device or an unreadable window). */
    private JsonObject report(String m, List<String> p) {
        Device d = s.devices.get(at(p, 0));
        LocalDateTime from = bound(at(p, 1), false), to = bound(at(p, 2), true);
        JsonArray list = new JsonArray();
        JsonObject o = new JsonObject();
        o.add(m, list);
        if (d == null || from == null || to == null) return o;
        if (m.equals("ReportHistory")) {
            for (Alarm a : d.alarms) {
                if (a.t().isBefore(from) || a.t().isAfter(to)) continue;
                list.add(obj("AlarmCode", a.code(), "AlarmTime", TIME.format(a.t()), "Lat", num(a.lat(), 6),
                        "Lng", num(a.lng(), 6), "GpsAddress", s.nearestName(a.lat(), a.lng())));
            }
            return o;
        }
        List<Point> pts = new ArrayList<>();
        for (Point pt : d.track) if (!pt.t().isBefore(from) && !pt.t().isAfter(to)) pts.add(pt);
        pts.sort((a, b) -> a.t().compareTo(b.t()));
        Map<LocalDateTime, Double> perHour = new LinkedHashMap<>();
        for (int i = 0; i < pts.size(); i++) {
            Point pt = pts.get(i);
            LocalDateTime hour = pt.t().truncatedTo(ChronoUnit.HOURS);
            switch (m) {
                case "ReportTrack":
                    list.add(obj("Lat", num(pt.lat(), 6), "Lng", num(pt.lng(), 6), "Speed", num(pt.speed(), 1),
                            "Direction", num(pt.dir(), 0), "DateTime", TIME.format(pt.t())));
                    break;
                case "ReportOil":
                    list.add(obj("Time", TIME.format(pt.t()), "Value", num(pt.oil(), 1)));
                    break;
                case "ReportMileage": // the way from the previous point counts in the hour it ends in
                    double km = i == 0 ? 0 : distanceM(pts.get(i - 1).lat(), pts.get(i - 1).lng(), pt.lat(), pt.lng()) / 1000;
                    perHour.merge(hour, km, Double::sum);
                    break;
                default: // ReportWorkTime: ACC on counts until the next point (or the window end / now), in each hour it covers
                    LocalDateTime until = i + 1 < pts.size() ? pts.get(i + 1).t() : min(to, TrackerServer.now());
                    LocalDateTime start = pt.t();
                    do {
                        LocalDateTime end = min(until, hour.plusHours(1));
                        double minutes = pt.acc() && end.isAfter(start) ? Duration.between(start, end).getSeconds() / 60.0 : 0;
                        perHour.merge(hour, minutes, Double::sum);
                        start = hour = hour.plusHours(1);
                    } while (pt.acc() && start.isBefore(until));
            }
        }
        for (Map.Entry<LocalDateTime, Double> e : perHour.entrySet()) {
            String value = m.equals("ReportMileage") ? String.format(java.util.Locale.ROOT, "%.1f", e.getValue())
                    : String.valueOf(Math.round(e.getValue()));
            list.add(obj("Time", TIME.format(e.getKey()), "Value", value));
        }
        return o;
    }

    private static LocalDateTime min(LocalDateTime a, LocalDateTime b) { return a.isBefore(b) ? a : b; }
}
