/*
 * Stand-in for the app's HR web service (https://<host>/ws-slim/api/index.php/...), used by the
 * tests and the start command. start() loads stubs/seed.json into memory, whatever the Host header
 * says the same data answers, the app's POSTs change it, and every reply is computed from it.
 * Records are kept as JSON rows under the API's own key names.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HrBackend implements HttpHandler {

    private static final String SERVER_KEY = "hrbackend.server";
    private static final String SEED = "stubs/seed.json";
    private static final String API = "/ws-slim/api/index.php/";
    private static final String FILES = "/ws-slim/files/";
    private static final String FILE_URL = "https://hr-api.example" + FILES;
    private static final String FALSE = "false";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final DateTimeFormatter PERIOD = DateTimeFormatter.ofPattern("yyyyMM");
    private static final Pattern LENIENT = Pattern.compile(
            "\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?\\s*");
    private static final String[] LEAVE_TYPES = {"", "EL", "CL", "LOP"};
    private static final String[] BALANCE_KEYS = {"", "EL", "CL", ""};

    private final Map<String, String> depts = new LinkedHashMap<>();
    private final Map<String, JSONObject> emps = new LinkedHashMap<>();
    private final TreeMap<LocalDate, JSONObject> holidays = new TreeMap<>();
    private final List<JSONObject> leaves = new ArrayList<>();
    private final List<JSONObject> punches = new ArrayList<>();
    private final List<JSONObject> tasks = new ArrayList<>();
    private final List<JSONObject> msgs = new ArrayList<>();
    private final List<String[]> slips = new ArrayList<>();
    private final Map<String, JSONObject> checkListAnswers = new LinkedHashMap<>();
    private final JSONArray checkLists, requirements, reqComments, candidates, feedback, documents;

    public static synchronized void start() throws IOException {
        Object old = System.getProperties().remove(SERVER_KEY);
        if (old != null) stopServer(old);
        HrBackend backend;
        JSONObject listings;
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            backend = new HrBackend(seed);
            listings = seed.getJSONObject("store_listings");
        } catch (JSONException e) {
            throw new IOException("Bad " + SEED + ": " + e.getMessage(), e);
        }
        HttpServer server = StoreListing.start(listings);
        server.createContext("/", backend);
        System.getProperties().put(SERVER_KEY, server);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("HR backend stand-in listening on https://127.0.0.1:443" + API
                + ", store listing stand-in on https://127.0.0.1:443/store/apps/details");
    }

    // The old server may come from another class loader, so it is reached through reflection.
    private static void stopServer(Object server) {
        try {
            for (Class<?> c = server.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getName().equals("com.sun.net.httpserver.HttpServer")) {
                    Object executor = c.getMethod("getExecutor").invoke(server);
                    c.getMethod("stop", int.class).invoke(server, 0);
                    if (executor instanceof ExecutorService) ((ExecutorService) executor).shutdown();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot stop the previous stand-in server", e);
        }
    }

    // Seed dates are relative to today (see "_dates" in the seed file).
    private HrBackend(JSONObject seed) throws JSONException {
        LocalDate today = LocalDate.now();
        for (JSONObject d : rows(seed, "departments")) depts.put(d.getString("dept_id"), d.getString("dept_name"));
        for (JSONObject e : rows(seed, "employees")) emps.put(e.getString("emp_id"), e);
        for (JSONObject h : rows(seed, "holidays")) {
            LocalDate date = LocalDate.parse(today.getYear() + "-" + h.getString("date"));
            holidays.put(date, obj("holiday_id", String.valueOf(holidays.size() + 1),
                    "holiday_year", String.valueOf(date.getYear()), "holiday_date", date.format(DATE),
                    "holiday_event", h.getString("event")));
        }
        for (JSONObject l : rows(seed, "leaves")) {
            LocalDate from = workdaysFrom(today, l.getInt("from_workday"));
            LocalDate to = workdaysFrom(today, l.getInt("to_workday"));
            LocalDateTime applied = today.minusDays(l.getInt("applied_days_ago")).atTime(10, 0);
            storeLeave(l.getString("emp_id"), l.getString("type_id"), from, to, workingDays(from, to),
                    l.getString("status"), l.getString("reason"), applied);
        }
        for (JSONObject p : rows(seed, "punches")) {
            LocalDate day = workdaysFrom(today, -p.getInt("workdays_ago"));
            LocalDateTime at = day.atTime(LocalTime.parse(p.getString("time")));
            storePunch(p.getString("emp_id"), p.getString("typeid"), epoch(at), p.optString("reason", "N/A"));
        }
        for (JSONObject t : rows(seed, "tasks")) {
            LocalDateTime start = today.plusDays(t.getInt("start_days")).atTime(9, 0);
            LocalDateTime end = today.plusDays(t.getInt("end_days")).atTime(LocalTime.parse(t.getString("end_time")));
            JSONObject task = copy(t, "id", "from_id", "to_id", "taskname", "projectname");
            obj(task, "startdate", String.valueOf(epoch(start)), "enddate", String.valueOf(epoch(end)));
            copy(t, task, "priority", "status", "task_description", "task_remarks");
            tasks.add(obj(task, "task_created_datetime", start.format(DATE_TIME)));
        }
        for (JSONObject m : rows(seed, "messages")) {
            LocalDate valid = today.plusDays(m.getInt("valid_days"));
            // the app's own spelling: "yyyy-M-d H:m"
            msgs.add(obj(copy(m, "sender_id", "dept_id", "msg_content"), "msg_valid_upto", valid.getYear() + "-"
                    + valid.getMonthValue() + "-" + valid.getDayOfMonth() + " " + m.getString("valid_time")));
        }
        for (JSONObject s : rows(seed, "salary_slips")) {
            String period = YearMonth.from(today).minusMonths(s.getInt("months_ago")).format(PERIOD);
            slips.add(new String[]{s.getString("emp_id"), period});
        }
        checkLists = seed.getJSONArray("checklists");
        requirements = seed.getJSONArray("requirements");
        reqComments = seed.getJSONArray("req_comments");
        candidates = seed.getJSONArray("candidates");
        feedback = seed.getJSONArray("feedback");
        documents = seed.getJSONArray("documents");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "text/plain; charset=utf-8";
        Object reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
            }
            if (reply == null) {
                code = 404;
                reply = "Not found";
            } else if (reply instanceof JSONObject) {
                type = "application/json; charset=utf-8";
            }
        } catch (JSONException | NumberFormatException | DateTimeException e) {
            reply = FALSE;
        } catch (RuntimeException e) {
            code = 500;
            reply = e.toString();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Answers a JSONObject or a String, or null for an unknown path.
    private Object route(String method, String path, String body) throws JSONException {
        if (path.startsWith(FILES)) return method.equals("GET") ? file(path.substring(FILES.length())) : null;
        boolean post = method.equals("POST");
        if (!path.startsWith(API) || !post && !method.equals("GET")) return null;
        String[] p = path.substring(API.length()).split("/", -1);
        JSONObject in = post ? new JSONObject(body.trim().isEmpty() ? "{}" : body) : null;
        switch (p[0] + (post ? " POST/" : "/") + (p.length - 1)) {
            case "login POST/0": return login(in);
            case "changePassword POST/1": return changePassword(p[1], in);
            case "registerEmpMobile POST/0": return registerMobile(in);
            case "employees/0": return employees();
            case "role/0": return roles();
            case "getdepartments/0": return departments();
            case "getmyprofile/1": return profile(p[1]);
            case "holidays/1": return holidays(Integer.parseInt(p[1]));
            case "getLeaveBal/1": return leaveBalance(p[1]);
            case "getLeaveBalAll/0": return leaveBalanceAll();
            case "workingdaysbtw/2": return workingDaysBetween(p[1], p[2]);
            case "addLeave POST/1": return addLeave(p[1], in);
            case "leavelist/1": return leaveList(p[1]);
            case "leaveTransactions/0": return obj("LeaveTransactions", new JSONArray(leaves));
            case "updateLeave POST/0": return updateLeave(in);
            case "timelog POST/0": return timelog(in);
            case "todaylog/1": return todayLog(p[1]);
            case "attendancelog/2": return attendanceLog(YearMonth.of(Integer.parseInt(p[2]), Integer.parseInt(p[1])));
            case "getMyCalendar/3": return calendar(p[1], YearMonth.of(Integer.parseInt(p[3]), Integer.parseInt(p[2])));
            case "getMyCalendarData/3": return calendarData(p[1], p[2], p[3]);
            case "OnsiteRoster/1": return onsiteRoster(YearMonth.parse(p[1], PERIOD));
            case "gettask/1": return tasks(p[1], null);
            case "getstatustask/2": return tasks(p[2], p[1]);
            case "updatetask POST/0": return updateTask(in);
            case "getmsgs/2": return messages(p[1], p[2]);
            case "addMessage POST/0": return addMessage(in);
            case "getEmpCheckLists/1": return empCheckLists(p[1]);
            case "displayEmpCheckList/1": return checkListItems(p[1]);
            case "updateEmpCheckList POST/1": return updateCheckList(p[1], in);
            case "requirements/0": return requirements();
            case "reqdetails/1": return requirementDetails(p[1]);
            case "reqcomments/1": return requirementComments(p[1]);
            case "staffing/0": return staffing();
            case "comments/1": return pipelineComments(p[1]);
            case "getSalarySlip/1": return salarySlips(p[1]);
            case "getDocuments/0": return companyDocuments();
            default: return null;
        }
    }

    // ---- sign-in and people

    private Object login(JSONObject in) throws JSONException {
        for (JSONObject e : emps.values()) {
            if (e.getString("username").equalsIgnoreCase(in.optString("username"))
                    && e.getString("password").equals(in.optString("password"))) {
                return obj(copy(e, "emp_id", "username", "firstname", "lastname", "emp_designation", "email", "mobile",
                        "address"), "imageurl", "", "emp_mgr_id", e.getString("emp_mgr_id"));
            }
        }
        return FALSE;
    }

    private Object changePassword(String empId, JSONObject in) throws JSONException {
        JSONObject e = emps.get(empId);
        String newPassword = in.optString("new_password");
        if (e == null || !e.getString("password").equals(in.optString("old_password")) || newPassword.isEmpty()) {
            return FALSE;
        }
        e.put("password", newPassword);
        return "Password changed";
    }

    private Object registerMobile(JSONObject in) throws JSONException {
        JSONObject e = emps.get(in.optString("emp_id"));
        String mobile = in.optString("mobile").trim();
        if (e == null || mobile.isEmpty()) return FALSE;
        e.put("mobile", mobile);
        return "Mobile number " + mobile + " registered";
    }

    private Object employees() throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject e : emps.values()) {
            rows.put(obj(copy(e, "emp_id", "firstname", "lastname", "emp_designation", "username", "email", "dob",
                    "address", "mobile", "doj"), "password", "", "imageurl", "", "dept_name", deptName(e)));
        }
        return obj("Employees", rows);
    }

    private Object roles() throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject e : emps.values()) {
            rows.put(obj("role_id", e.getString("role_id"), "role_department", deptName(e),
                    "username", e.getString("username")));
        }
        return obj("Role", rows);
    }

    private Object departments() throws JSONException {
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, String> d : depts.entrySet()) {
            rows.put(obj("dept_id", d.getKey(), "dept_name", d.getValue()));
        }
        return obj("Departments", rows);
    }

    private Object profile(String empId) throws JSONException {
        JSONObject e = emps.get(empId);
        if (e == null) return FALSE;
        return obj("getMyProfile", new JSONArray().put(copy(e, "firstname", "lastname", "emp_designation", "EPF_UAN_No",
                "ESI_No", "mobile", "email", "address")));
    }

    // ---- leave

    private Object holidays(int year) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject h : holidays.values()) {
            if (h.getString("holiday_year").equals(String.valueOf(year))) rows.put(h);
        }
        return obj("holidays", rows);
    }

    private Object leaveBalance(String empId) throws JSONException {
        JSONObject e = emps.get(empId);
        if (e == null) return FALSE;
        return obj("LeaveBal", new JSONArray()
                .put(obj("emp_leave_type", "EL", "emp_leave_balance", number(e.getDouble("EL"))))
                .put(obj("emp_leave_type", "CL", "emp_leave_balance", number(e.getDouble("CL")))));
    }

    private Object leaveBalanceAll() throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject e : emps.values()) {
            for (String type : new String[]{"EL", "CL"}) {
                rows.put(obj(copy(e, "emp_id", "firstname"), "emp_leave_type", type,
                        "emp_leave_balance", number(e.getDouble(type))));
            }
        }
        return obj("LeaveBalAll", rows);
    }

    private Object workingDaysBetween(String from, String to) throws JSONException {
        LocalDate a = date(from), b = date(to);
        if (a == null || b == null) return FALSE;
        return obj("success", obj("workingDays", workingDays(a, b)));
    }

    private Object addLeave(String empId, JSONObject in) throws JSONException {
        String type = in.optString("leave_type_id");
        LocalDate from = date(in.optString("from_date")), to = date(in.optString("to_date"));
        if (!emps.containsKey(empId) || !type.matches("[1-3]") || from == null || to == null || to.isBefore(from)) {
            return FALSE;
        }
        double days;
        try {
            days = Double.parseDouble(in.optString("leave_days"));
        } catch (NumberFormatException e) {
            days = workingDays(from, to);
        }
        storeLeave(empId, type, from, to, days, "0", in.optString("leave_reason"), LocalDateTime.now());
        return "success";
    }

    private Object leaveList(String empId) throws JSONException {
        if (!emps.containsKey(empId)) return FALSE;
        JSONArray rows = new JSONArray();
        for (JSONObject l : leaves) {
            if (l.getString("emp_leave_emp_id").equals(empId)) {
                rows.put(leaveRow(l, "emp_leave_emp_id", "emp_leave_from_date", "emp_leave_to_date", "emp_leave_days"));
            }
        }
        return obj("Leavelist", rows);
    }

    private Object updateLeave(JSONObject in) throws JSONException {
        String status = in.optString("leave_status");
        LocalDate from = date(in.optString("from_date")), to = date(in.optString("to_date"));
        if (!status.matches("[0-3]") || from == null || to == null) return FALSE;
        for (JSONObject l : leaves) {
            if (l.getString("emp_leave_status").equals("0")
                    && l.getString("emp_leave_emp_id").equals(in.optString("emp_id"))
                    && l.getString("emp_leave_type_id").equals(in.optString("leave_type_id"))
                    && l.getString("emp_leave_from_date").equals(from.format(DATE))
                    && l.getString("emp_leave_to_date").equals(to.format(DATE))) {
                l.put("emp_leave_status", status);
                String balance = BALANCE_KEYS[Integer.parseInt(l.getString("emp_leave_type_id"))];
                JSONObject e = emps.get(l.getString("emp_leave_emp_id"));
                if (status.equals("1") && !balance.isEmpty() && e != null) {
                    e.put(balance, e.getDouble(balance) - l.getDouble("emp_leave_days"));
                }
                return "success";
            }
        }
        return FALSE;
    }

    // ---- attendance

    private Object timelog(JSONObject in) throws JSONException {
        String empId = in.optString("emp_id"), type = in.optString("typeid");
        if (!emps.containsKey(empId) || !type.matches("[1-4]")) return FALSE;
        storePunch(empId, type, Long.parseLong(in.optString("datetime").trim()), in.optString("reason", "N/A"));
        return "success";
    }

    private Object todayLog(String empId) throws JSONException {
        if (!emps.containsKey(empId)) return FALSE;
        List<JSONObject> today = punchesOn(empId, LocalDate.now());
        JSONArray rows = new JSONArray();
        for (int i = today.size() - 1; i >= 0; i--) {
            JSONObject p = today.get(i);
            rows.put(obj(copy(p, "typeid", "datetime"), "datetime_new", time(p).format(CLOCK),
                    "reason", p.getString("reason")));
        }
        return obj("Employee_log", rows);
    }

    private Object attendanceLog(YearMonth month) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : punches) {
            if (YearMonth.from(time(p)).equals(month)) list.add(p);
        }
        list.sort(Comparator.comparing((JSONObject p) -> time(p).toLocalDate())
                .thenComparingInt(p -> Integer.parseInt(p.optString("emp_id")))
                .thenComparing(HrBackend::time));
        JSONArray rows = new JSONArray();
        for (JSONObject p : list) {
            rows.put(obj(copy(p, "emp_id", "typeid"), "date(etl.datetime_new)", time(p).format(DATE),
                    "time(etl.datetime_new)", time(p).format(TIME), "firstname", firstname(p.getString("emp_id"))));
        }
        return obj("Employees", rows);
    }

    // Monday-first month grid: padding cells, then one cell per day.
    private Object calendar(String empId, YearMonth month) throws JSONException {
        if (!emps.containsKey(empId)) return FALSE;
        JSONArray cells = new JSONArray();
        for (int i = 1; i < month.atDay(1).getDayOfWeek().getValue(); i++) {
            cells.put(obj("day(temp_att_date)", "0", "temp_att_status", "0"));
        }
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            LocalDate day = month.atDay(d);
            String status = holidays.containsKey(day) ? "H"
                    : approvedLeave(empId, day) != null ? "L"
                    : loggedIn(empId, day) ? "P" : "0";
            cells.put(obj("day(temp_att_date)", String.valueOf(d), "temp_att_status", status));
        }
        return obj("calendar", cells);
    }

    private Object calendarData(String empId, String dateText, String kind) throws JSONException {
        LocalDate day = date(dateText);
        if (!emps.containsKey(empId) || day == null) return FALSE;
        JSONArray rows = new JSONArray();
        switch (kind) {
            case "H":
                return holidays.containsKey(day) ? holidays.get(day).getString("holiday_event") : FALSE;
            case "L":
                for (JSONObject l : leaves) {
                    if (l.getString("emp_leave_emp_id").equals(empId) && covers(l, day)) {
                        rows.put(leaveRow(l, "emp_leave_days"));
                    }
                }
                return obj("leaveentries", rows);
            case "P":
                for (JSONObject p : punchesOn(empId, day)) {
                    rows.put(obj(copy(p, "typeid"), "datetime_new", time(p).format(DATE_TIME)));
                }
                return obj("timeentries", rows);
            default:
                return FALSE;
        }
    }

    // Each weekday that is no holiday counts once: present if logged in, else leave if inside an approved leave.
    private Object onsiteRoster(YearMonth month) throws JSONException {
        JSONArray rows = new JSONArray();
        String stamp = LocalDateTime.now().format(DATE_TIME);
        for (JSONObject e : emps.values()) {
            String empId = e.getString("emp_id");
            int weekends = 0, holidayCount = 0, present = 0, leave = 0, lop = 0;
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                LocalDate day = month.atDay(d);
                JSONObject l = approvedLeave(empId, day);
                if (isWeekend(day)) {
                    weekends++;
                } else if (holidays.containsKey(day)) {
                    holidayCount++;
                } else if (loggedIn(empId, day)) {
                    present++;
                } else if (l != null) {
                    leave++;
                    if (l.getString("emp_leave_type_id").equals("3")) lop++;
                }
            }
            rows.put(obj("emp_id", String.valueOf(rows.length() + 1), "emp_emp_id", empId,
                    "emp_period", month.format(PERIOD), "emp_calendar_days", String.valueOf(month.lengthOfMonth()),
                    "emp_present_days", String.valueOf(present),
                    "emp_leave_days", String.valueOf(leave), "emp_holidays", String.valueOf(holidayCount),
                    "emp_weekends", String.valueOf(weekends), "emp_LOP_days", String.valueOf(lop),
                    "emp_onsite_timestamp", stamp));
        }
        return obj("Onsite Roster", rows);
    }

    // ---- tasks and messages

    private Object tasks(String empId, String status) throws JSONException {
        if (!emps.containsKey(empId)) return FALSE;
        JSONArray rows = new JSONArray();
        for (JSONObject t : tasks) {
            if ((t.getString("from_id").equals(empId) || t.getString("to_id").equals(empId))
                    && (status == null || t.getString("status").equals(status))) {
                rows.put(t);
            }
        }
        return obj("Tasks", rows);
    }

    private Object updateTask(JSONObject in) throws JSONException {
        for (JSONObject t : tasks) {
            if (t.getString("id").equals(in.optString("task_id"))) {
                if (!in.optString("priority").isEmpty()) t.put("priority", in.optString("priority"));
                if (!in.optString("status").isEmpty()) t.put("status", in.optString("status"));
                if (in.has("remarks")) t.put("task_remarks", in.optString("remarks"));
                return "success";
            }
        }
        return "";
    }

    private Object messages(String empId, String dateText) throws JSONException {
        JSONObject e = emps.get(empId);
        LocalDate day = date(dateText);
        if (e == null || day == null) return FALSE;
        JSONArray rows = new JSONArray();
        for (JSONObject m : msgs) {
            LocalDateTime valid = dateTime(m.getString("msg_valid_upto"));
            String dept = depts.get(m.getString("dept_id"));
            if (valid != null && !valid.isBefore(day.atStartOfDay())
                    && ("Company".equals(dept) || m.getString("dept_id").equals(e.getString("dept_id")))) {
                rows.put(obj(copy(m, "msg_content", "msg_valid_upto"), "dept_code", dept));
            }
        }
        return obj("Messages", rows);
    }

    private Object addMessage(JSONObject in) throws JSONException {
        if (!depts.containsKey(in.optString("dept_id")) || in.optString("msg_content").trim().isEmpty()
                || dateTime(in.optString("msg_valid_upto")) == null) {
            return FALSE;
        }
        msgs.add(copy(in, "sender_id", "dept_id", "msg_content", "msg_valid_upto"));
        return "success";
    }

    // ---- check lists

    private Object empCheckLists(String empId) throws JSONException {
        if (!emps.containsKey(empId)) return FALSE;
        JSONArray rows = new JSONArray();
        for (JSONObject h : rows(checkLists)) {
            if (contains(h.getJSONArray("assigned"), empId)) {
                rows.put(obj(copy(h, "CLH_id", "clh_description"),
                        "emp_checklist_frequency", h.getString("frequency")));
            }
        }
        return obj("EmpChecklists", rows);
    }

    private Object checkListItems(String headerId) throws JSONException {
        JSONObject h = find(checkLists, "CLH_id", headerId);
        return h == null ? FALSE : obj("EmpChecklist", h.getJSONArray("items"));
    }

    private Object updateCheckList(String empId, JSONObject in) throws JSONException {
        JSONArray answers = in.optJSONArray("updateEmpCheckList");
        if (!emps.containsKey(empId) || answers == null) return FALSE;
        int saved = 0;
        for (JSONObject a : rows(answers)) {
            for (JSONObject h : rows(checkLists)) {
                if (find(h.getJSONArray("items"), "CLD_id", a.optString("CLD_id")) != null) {
                    checkListAnswers.put(empId + "/" + a.optString("CLD_id"), copy(a, "status", "remark"));
                    saved++;
                }
            }
        }
        return "success: " + saved + " answers saved";
    }

    // ---- hiring

    private Object requirements() throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject r : rows(requirements)) {
            rows.put(copy(r, "req_id", "emp_client_name", "job_desc", "req_hire_type", "position_count",
                    "req_status", "req_code"));
        }
        return obj("Requirments", rows);
    }

    private Object requirementDetails(String reqId) throws JSONException {
        JSONObject r = find(requirements, "req_id", reqId);
        if (r == null) return FALSE;
        return obj("RequirmentsDesc", new JSONArray().put(copy(r, "emp_client_name", "job_desc", "req_code",
                "skills_must_have", "skills_optional", "total_exp_min", "total_exp_max", "rel_exp_min", "rel_exp_max",
                "req_hire_type", "position_count", "req_recd_by", "remarks")));
    }

    private Object requirementComments(String reqId) throws JSONException {
        if (find(requirements, "req_id", reqId) == null) return FALSE;
        JSONArray rows = new JSONArray();
        for (JSONObject c : rows(reqComments)) {
            if (c.getString("req_id").equals(reqId)) {
                rows.put(obj(copy(c, "id", "req_id"), "firstname", firstname(c.getString("emp_id")),
                        "datecreated", daysAgo(c.getInt("days_ago")), "message", c.getString("message")));
            }
        }
        return obj("reqComments", rows);
    }

    private Object staffing() throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject c : rows(candidates)) {
            rows.put(obj(copy(c, "pipeline_id", "emp_client_name", "candidate_name", "email_id", "skill", "hire_type",
                    "status", "issues", "remarks"), "recruiter", firstname(c.getString("recruiter_id"))));
        }
        return obj("Staffing", rows);
    }

    private Object pipelineComments(String pipelineId) throws JSONException {
        if (find(candidates, "pipeline_id", pipelineId) == null) return FALSE;
        JSONArray rows = new JSONArray();
        for (JSONObject f : rows(feedback)) {
            if (f.getString("pipeline_id").equals(pipelineId)) {
                rows.put(obj(copy(f, "feedback_id", "message"), "req_id", pipelineId,
                        "firstname", firstname(f.getString("emp_id")), "datecreated", daysAgo(f.getInt("days_ago")),
                        "imageurl", ""));
            }
        }
        return obj("commentsDesc", rows);
    }

    // ---- documents

    private Object salarySlips(String empId) throws JSONException {
        if (!emps.containsKey(empId)) return FALSE;
        JSONArray rows = new JSONArray();
        for (String[] s : slips) {
            if (s[0].equals(empId)) rows.put(obj("emp_doc_url", FILE_URL + "slip-" + s[0] + "-" + s[1] + ".pdf"));
        }
        return obj("SalarySlip", rows);
    }

    private Object companyDocuments() throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject d : rows(documents)) rows.put(obj("cmp_doc_url", FILE_URL + d.getString("name") + ".pdf"));
        return obj("Documents", rows);
    }

    private Object file(String name) throws JSONException {
        for (String[] s : slips) {
            if (name.equals("slip-" + s[0] + "-" + s[1] + ".pdf")) {
                JSONObject e = emps.get(s[0]);
                return "Salary slip " + s[1] + " for " + e.getString("firstname") + " " + e.getString("lastname");
            }
        }
        for (JSONObject d : rows(documents)) {
            if (name.equals(d.getString("name") + ".pdf")) return d.getString("title");
        }
        return null;
    }

    // ---- records and rules

    private void storeLeave(String empId, String typeId, LocalDate from, LocalDate to, double days, String status,
            String reason, LocalDateTime applied) throws JSONException {
        leaves.add(obj("emp_leave_id", String.valueOf(leaves.size() + 1), "emp_leave_emp_id", empId,
                "emp_leave_type_id", typeId, "emp_leave_from_date", from.format(DATE),
                "emp_leave_to_date", to.format(DATE),
                "emp_leave_days", String.valueOf(number(days)), "emp_leave_reason", reason, "emp_leave_status", status,
                "emp_leave_applied_datetime", applied.format(DATE_TIME)));
    }

    // The given keys of a leave, its type name, and its status, reason and applied time.
    private static JSONObject leaveRow(JSONObject l, String... keys) throws JSONException {
        JSONObject row = copy(l, keys);
        row.put("emp_leave_type", LEAVE_TYPES[Integer.parseInt(l.getString("emp_leave_type_id"))]);
        return copy(l, row, "emp_leave_status", "emp_leave_reason", "emp_leave_applied_datetime");
    }

    private static boolean covers(JSONObject leave, LocalDate day) {
        String d = day.format(DATE);
        return d.compareTo(leave.optString("emp_leave_from_date")) >= 0
                && d.compareTo(leave.optString("emp_leave_to_date")) <= 0;
    }

    private JSONObject approvedLeave(String empId, LocalDate day) {
        for (JSONObject l : leaves) {
            if (l.optString("emp_leave_status").equals("1") && l.optString("emp_leave_emp_id").equals(empId)
                    && covers(l, day)) {
                return l;
            }
        }
        return null;
    }

    private void storePunch(String empId, String typeId, long epochSeconds, String reason) throws JSONException {
        punches.add(obj("emp_id", empId, "typeid", typeId, "datetime", String.valueOf(epochSeconds), "reason", reason));
    }

    // That employee's punches of one day, oldest first (same second: in the order received).
    private List<JSONObject> punchesOn(String empId, LocalDate day) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : punches) {
            if (p.optString("emp_id").equals(empId) && time(p).toLocalDate().equals(day)) list.add(p);
        }
        list.sort(Comparator.comparing(HrBackend::time));
        return list;
    }

    private boolean loggedIn(String empId, LocalDate day) {
        for (JSONObject p : punchesOn(empId, day)) {
            if (p.optString("typeid").equals("1")) return true;
        }
        return false;
    }

    private int workingDays(LocalDate from, LocalDate to) {
        int n = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            if (!isWeekend(d) && !holidays.containsKey(d)) n++;
        }
        return n;
    }

    // The n-th working day after (n > 0) or before (n < 0) the given day.
    private LocalDate workdaysFrom(LocalDate day, int n) {
        for (int left = Math.abs(n); left > 0; ) {
            day = day.plusDays(n < 0 ? -1 : 1);
            if (!isWeekend(day) && !holidays.containsKey(day)) left--;
        }
        return day;
    }

    private String deptName(JSONObject emp) {
        return depts.get(emp.optString("dept_id"));
    }

    private String firstname(String empId) {
        return emps.containsKey(empId) ? emps.get(empId).optString("firstname") : "";
    }

    // ---- dates and JSON

    private static LocalDateTime time(JSONObject punch) {
        Instant at = Instant.ofEpochSecond(Long.parseLong(punch.optString("datetime")));
        return LocalDateTime.ofInstant(at, ZoneId.systemDefault());
    }

    private static long epoch(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static String daysAgo(int days) {
        return LocalDate.now().minusDays(days).atTime(11, 0).format(DATE_TIME);
    }

    private static boolean isWeekend(LocalDate d) {
        return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
    }


    // "yyyy-M-d" with an optional " H:m[:s]", digits not zero-padded; null when it does not parse.
    private static LocalDateTime dateTime(String s) {
        Matcher m = LENIENT.matcher(s);
        if (!m.matches()) return null;
        try {
            LocalDate d = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)));
            if (m.group(4) == null) return d.atStartOfDay();
            int seconds = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
            return d.atTime(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), seconds);
        } catch (DateTimeException e) {
            return null;
        }
    }

    private static LocalDate date(String s) {
        LocalDateTime t = dateTime(s);
        return t == null ? null : t.toLocalDate();
    }

    // 12 rather than 12.0 when whole.
    private static Object number(double d) {
        return d == Math.rint(d) ? (Object) (long) d : (Object) d;
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        return obj(new JSONObject(), keysAndValues);
    }

    private static JSONObject obj(JSONObject o, Object... keysAndValues) throws JSONException {
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        return copy(from, new JSONObject(), keys);
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String k : keys) to.put(k, from.optString(k));
        return to;
    }

    private static List<JSONObject> rows(JSONObject o, String key) throws JSONException {
        return rows(o.getJSONArray(key));
    }

    private static List<JSONObject> rows(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (JSONObject o : rows(a)) {
            if (o.optString(key).equals(value)) return o;
        }
        return null;
    }

    private static boolean contains(JSONArray a, String value) {
        for (int i = 0; i < a.length(); i++) {
            if (value.equals(a.optString(i))) return true;
        }
        return false;
    }
}
