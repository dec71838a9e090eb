/*
 * Checks the punch-in screen, the attendance calendar, the attendance log and the monthly
 * attendance report against the seed data, with dates computed relative to today. Helpers count
 * working days the way the seed does (weekdays that are not this year's listed holidays), set the
 * Wi-Fi BSSID, post punches straight to the timelog endpoint, and move a screen's month header
 * with its arrows or month picker. Other helpers flatten rows and dialogs to one line of text for
 * comparison. Tests open each screen from a home tile, the drawer or the Report menu, then compare
 * visible text, cell drawables, toasts and exported CSV files.
 */
package com.bravirio.hrkraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;


import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class AttendanceTest extends AppTest {

    /**
     * This BSSID is the one the tests treat as the office network: with it the punch-in tile opens
     * the screen, and with any other it shows a message.
     */
    static final String OFFICE = "00:00:5e:00:53:01";
    // the seed's holidays, which the stand-in puts in this year only
    static final String[] HOLIDAYS = {"01-01 New Year", "01-26 Republic Day", "05-01 May Day",
            "08-15 Independence Day", "10-02 Gandhi Jayanti", "12-25 Christmas"};

    /**
     * Matches the day's MM-dd against HOLIDAYS in the current year only and returns the name after
     * the six-character prefix, so "12-25 Christmas" gives "Christmas"; any other year gives null.
     */
    static String holiday(LocalDate day) {
        for (String h : HOLIDAYS) {
            if (day.getYear() == LocalDate.now().getYear() && h.startsWith(day.format(DateTimeFormatter.ofPattern("MM-dd")))) {
                return h.substring(6);
            }
        }
        return null;
    }

    static boolean working(LocalDate day) {
        // getValue counts Monday as 1, so a value below 6 means Monday to Friday.
        return day.getDayOfWeek().getValue() < 6 && holiday(day) == null;
    }

    /** The n-th working day before today, as the seed's "workdays_ago" counts. */
    static LocalDate workdaysAgo(int n) {
        // Today is never counted because the first step back comes before any check:
        // workdaysAgo(0) is today, and workdaysAgo(1) on a Monday with no holiday is the previous
        // Friday.
        LocalDate day = LocalDate.now();
        while (n > 0) {
            day = day.minusDays(1);
            if (working(day)) n--;
        }
        return day;
    }

    static Date date(LocalDate day) {
        // Midnight at the start of the day in the default zone, so SimpleDateFormat renders the
        // same calendar day.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    static String format(String pattern, LocalDate day) {
        return new SimpleDateFormat(pattern).format(date(day));
    }

    static void wifi(String bssid) {
        // Robolectric's WifiManager shadow then reports this BSSID as the connected access point
        // for the whole application.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Taps a home tile as a finger would. */
    /** Clicks a screen's month arrows until its header, written in the pattern, shows the day's month. */
    static void goTo(TextView head, String pattern, View back, View forward, LocalDate day) throws Exception {
        // first is the target month's first day, and a header month after it means the target lies
        // back, otherwise forward.
        Date first = date(day.withDayOfMonth(1));
        // At most 12 clicks, so a target more than a year away fails on the assert below instead
        // of looping.
        for (int i = 0; i < 12 && !head.getText().toString().equals(format(pattern, day)); i++) {
            // The header is parsed with the same pattern to the 1st of its month, so after(first)
            // is true only when the header shows a later month.
            click(new SimpleDateFormat(pattern).parse(head.getText().toString()).after(first) ? back : forward);
        }
        assertEquals(format(pattern, day), head.getText().toString());
    }

    /** Sets the shown month picker to a month and presses OK. */
    static void pick(FragmentActivity activity, YearMonth month) {
        // The picker must already be showing under this tag; otherwise findFragmentByTag returns
        // null.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MonthYearPickerDialog");
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getDialog().getWindow().getDecorView(), wheels);
        // collect finds the wheels in layout order, month first then year, matching the order in
        // which MonthYearPickerDialog adds them; month values are 1-12.
        wheels.get(0).setValue(month.getMonthValue());
        wheels.get(1).setValue(month.getYear());
        click(((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void collect(View view, List<NumberPicker> found) {
        // A NumberPicker is itself a ViewGroup, so it is matched first and its inner views are not
        // searched.
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    static String one(String text) {
        // Trims the text and joins its lines with single spaces, so "In\n 09:00 " becomes "In
        // 09:00".
        return text.trim().replaceAll("\\s*\n\\s*", " ");
    }

    static List<String> lines(ListView list) {
        List<String> lines = new ArrayList<>();
        for (String row : rows(list.getAdapter(), list)) lines.add(one(row));
        return lines;
    }

    static String dialog() {
        // Only the most recent dialog is read, so a dialog shown earlier and still open is
        // ignored.
        return one(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** Posts a punch of a day, as the office time clock does. */
    static void punch(String empId, String typeid, LocalDate day, String time) throws Exception {
        HttpPost post = new HttpPost("https://timeclock.example/ws-slim/api/index.php/timelog");
        // The punch time is sent as epoch seconds in the default zone, the form the timelog
        // endpoint takes.
        long at = day.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
        post.setEntity(new StringEntity(new JSONObject().put("emp_id", empId).put("typeid", typeid)
                .put("datetime", String.valueOf(at)).put("reason", "N/A").toString()));
        // The endpoint answers with the plain text success, and any other answer fails the helper
        // at once.
        assertEquals("success", EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()));
    }

    static String csv(String path) throws Exception {
        // Exports are written under external storage, which the tests mount first with
        // ShadowEnvironment.
        return String.join("\n", Files.readAllLines(new File(Environment.getExternalStorageDirectory(), path).toPath()));
    }

    // ---- Punch In

    static PunchIn punchIn(MainActivity main) {
        // PunchIn is a framework fragment, so it is found through getFragmentManager, not the
        // support manager.
        return (PunchIn) main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String buttons(PunchIn punch) {
        // Reads the text of the visible buttons beside the login button, so hidden buttons drop
        // out and the result reads like "Log Out Break Out".
        return one(texts((View) punch.button_login.getParent()));
    }

    static List<String> log(PunchIn punch) {
        List<String> log = new ArrayList<>();
        for (String row : lines(punch.lv)) {
            // Each row must end with a 12-hour time such as " 09:05 AM", and those last 9
            // characters, the space included, are cut so rows compare without the clock time.
            assertTrue(row, row.matches(".* \\d\\d:\\d\\d [AP]M"));
            log.add(row.substring(0, row.length() - 9));
        }
        return log;
    }

    @Test
    public void punchInFromTheOfficeTileLogsInBreaksAndLogsOut() {
        wifi(OFFICE);
        Home2Screen home = login("meena", "meena123");
        // Tile 7 is the punch-in tile; on the office network it opens MainActivity.
        tapTile(home, 7);
        PunchIn punch = punchIn(next(home, MainActivity.class));
        assertEquals("Log In", buttons(punch));
        assertEquals(List.of(), log(punch));

        click(punch.button_login);
        // After a login punch the screen offers Log Out and Break Out and hides Log In.
        assertEquals("Log Out Break Out", buttons(punch));
        assertEquals(List.of("login N/A"), log(punch));

        click(punch.button_breakout);
        // Item 1 of the break reasons is Lunch, and the positive button confirms it; the newest
        // punch comes first in the log.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(List.of("breakout Lunch", "login N/A"), log(punch));

        // opened again, the screen shows the buttons of the last punch the stand-in has
        shadowOf(home).clickMenuItem(R.id.punch_in);
        MainActivity main = next(home, MainActivity.class);
        punch = punchIn(main);
        assertEquals("Break In", buttons(punch));
        assertEquals(List.of("breakout Lunch", "login N/A"), log(punch));

        click(punch.button_breakin);
        assertEquals("Log Out Break Out", buttons(punch));
        click(punch.button_logout);
        // After logout no buttons are left, and the screen starts Home2Screen.
        assertEquals("", buttons(punch));
        assertEquals(List.of("logout N/A", "breakin N/A", "breakout Lunch", "login N/A"), log(punch));
        assertEquals(Home2Screen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offTheOfficeNetworkPunchInSaysSoAndLoadsNothing() {
        // Any BSSID other than OFFICE counts as being off the office network.
        wifi("0a:00:00:00:00:01");
        Home2Screen home = login("meena", "meena123");
        tapTile(home, 7);
        assertEquals("Please Connect With officenet WIFI", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // started counts every AsyncTask begun, so an unchanged count later proves that the screen
        // loaded nothing.
        int tasks = started.get();
        shadowOf(home).clickMenuItem(R.id.punch_in);
        MainActivity main = next(home, MainActivity.class);
        assertTrue(texts(main.getWindow().getDecorView()).contains("Please Connect With office WIFI!"));
        assertEquals("", buttons(punchIn(main)));
        assertEquals(tasks, started.get());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the offline message wins over the Wi-Fi message, and again no
        // task starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.punch_in);
        main = next(home, MainActivity.class);
        assertTrue(texts(main.getWindow().getDecorView()).contains("No internet connection!"));
        assertEquals(tasks, started.get());
    }

    @Test
    public void punchInSaysSoWhenTheBackendIsDown() throws Exception {
        wifi(OFFICE);
        Home2Screen home = login("meena", "meena123");
        // stopBackend closes the HTTP server, so the screen's load fails and it shows Server Error
        // with no buttons.
        stopBackend();
        tapTile(home, 7);
        PunchIn punch = punchIn(next(home, MainActivity.class));
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertEquals("", buttons(punch));

        // a punch that does not reach the backend is not said to be sent
        backend.HrBackend.start();
        shadowOf(home).clickMenuItem(R.id.punch_in);
        punch = punchIn(next(home, MainActivity.class));
        // The backend is stopped after the screen has loaded its buttons, so only the login
        // punch's request fails.
        stopBackend();
        click(punch.button_login);
        assertTrue(!ShadowToast.showedToast("Data sent to server"));
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
    }

    // ---- Calendar

    static Calender calendar(MainActivity main) {
        return (Calender) main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void showMonth(Calender cal, LocalDate day) throws Exception {
        // img1 goes to the previous month and img2 to the next, as the arrows test below shows.
        goTo(cal.textView, "MMMM yyyy", cal.getView().findViewById(R.id.img1), cal.getView().findViewById(R.id.img2), day);
    }

    /** The grid cell of a day of the shown month. */
    static View cell(Calender cal, LocalDate day) {
        Adapter cells = cal.gridview.getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            // Cells are built fresh from the adapter rather than taken from the grid's laid-out
            // children, so days that are off screen are found too.
            View cell = cells.getView(i, null, cal.gridview);
            if (one(texts(cell)).equals(String.valueOf(day.getDayOfMonth()))) return cell;
        }
        throw new AssertionError(day + " is not in the grid");
    }

    /** The name of the drawable a cell shows. */
    static String look(View cell) {
        for (int id : new int[]{R.drawable.present, R.drawable.back_glowbox, R.drawable.holiday,
                R.drawable.back_glowboxxx, R.drawable.back_login}) {
            // Drawables loaded from the same resource share a ConstantState, so equal states show
            // which resource the background came from; none means no listed one matches.
            if (cell.getBackground() != null && cell.getBackground().getConstantState()
                    == cell.getResources().getDrawable(id).getConstantState()) {
                return cell.getResources().getResourceEntryName(id);
            }
        }
        return "none";
    }

    @Test
    public void calendarShowsAPresentDaysEntriesAndTimes() throws Exception {
        Home2Screen home = login("meena", "meena123");
        tapTile(home, 3);
        Calender cal = calendar(next(home, MainActivity.class));
        // Two working days back, the seed has a present day with a full set of punches.
        LocalDate day = workdaysAgo(2);
        showMonth(cal, day);
        View cell = cell(cal, day);
        assertEquals("present", look(cell));
        click(cell);
        // Hours are logout minus login, 18:10 - 09:05 = 9:05, printed without padding as 9:5;
        // break is break in minus break out, 13:40 - 13:00 = 0:40; present is 9:05 - 0:40 = 8:25.
        assertEquals("Login Break out Break in Logout 09:05:00 13:00:00 13:40:00 18:10:00 "
                + day.getDayOfMonth() + format("-MM-yyyy", day) + " Total Hours:(Out -in) = 9:5 "
                + "Break Time: (BI-BO) =0:40 Present time = 8:25 OK", dialog());

        // the arrows load the grid of the next month, and of the one before
        View back = cal.getView().findViewById(R.id.img1), forward = cal.getView().findViewById(R.id.img2);
        click(forward);
        assertGrid(cal, YearMonth.from(day).plusMonths(1));
        click(back);
        click(back);
        assertGrid(cal, YearMonth.from(day).minusMonths(1));
    }

    static void assertGrid(Calender cal, YearMonth month) {
        assertEquals(format("MMMM yyyy", month.atDay(1)), cal.textView.getText().toString());
        // The grid pads from Monday: a month starting on a Wednesday (getValue 3) gets 2 blank
        // cells before day 1, so a 31-day month has 33 cells.
        assertEquals(month.atDay(1).getDayOfWeek().getValue() - 1 + month.lengthOfMonth(), cal.gridview.getCount());
    }

    @Test
    public void calendarDaysShowWhatTheirStatusCallsFor() throws Exception {
        Calender cal = calendar(open("meena", 3));
        // One working day back, the seed has approved leave, so the cell shows back_glowbox and
        // its dialog lists the application.
        LocalDate leave = workdaysAgo(1);
        showMonth(cal, leave);
        assertEquals("back_glowbox", look(cell(cal, leave)));
        click(cell(cal, leave));
        // The seed dates the application three days before today at 10:00.
        String applied = LocalDate.now().minusDays(3) + " 10:00:00";
        assertEquals("Days Type Applied Date Reason 1 CL " + applied + " Fever OK", dialog());

        LocalDate absent = workdaysAgo(5);
        showMonth(cal, absent);
        click(cell(cal, absent));
        assertEquals("you were ABSENT", ShadowToast.getTextOfLatestToast());

        LocalDate holiday = LocalDate.now();  // the nearest one
        // Searches outward from today, alternating earlier and later (i=1 yesterday, 2 tomorrow, 3
        // two days back, and so on) until it reaches a listed holiday.
        for (int i = 0; holiday(holiday) == null; i++) holiday = LocalDate.now().plusDays(i % 2 == 0 ? i / 2 : -i / 2 - 1);
        showMonth(cal, holiday);
        assertEquals("holiday", look(cell(cal, holiday)));
        click(cell(cal, holiday));
        // A holiday's toast is its name, the part after the MM-dd prefix.
        assertEquals(holiday(holiday), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendarDayWithoutLogoutLeavesTheTotalsUnknown() throws Exception {
        Calender cal = calendar(open("ravi", 3));
        LocalDate day = workdaysAgo(1);
        showMonth(cal, day);
        assertEquals("present", look(cell(cal, day)));
        click(cell(cal, day));
        // Without a logout, hours and present time read " unknown" and the break reads 0:0.
        assertEquals("Login 09:15:00 " + day.getDayOfMonth() + format("-MM-yyyy", day)
                + " Total Hours:(Out -in) =  unknown Break Time: (BI-BO) =0:0 Present time =  unknown OK", dialog());

        // on a break that has no break in yet, the break has no length
        punch("2", "3", day, "13:00:00");
        // The break out just posted for employee id 2 is listed, but without a break in it adds
        // nothing to the break time.
        click(cell(cal, day));
        assertEquals("Login Break out 09:15:00 13:00:00 " + day.getDayOfMonth() + format("-MM-yyyy", day)
                + " Total Hours:(Out -in) =  unknown Break Time: (BI-BO) =0:0 Present time =  unknown OK", dialog());
    }

    @Test
    public void calendarSaysSoWhenTheBackendIsDown() throws Exception {
        Calender cal = calendar(open("meena", 3));
        LocalDate day = workdaysAgo(2), leave = workdaysAgo(1);
        showMonth(cal, day);
        click(cell(cal, day));
        Dialog shown = ShadowDialog.getLatestDialog();
        // The backend goes down after one day's details were loaded, so clicking the same day must
        // toast the server message and must not reshow the dialog from earlier data.
        stopBackend();
        // no day's times are shown from what was stored for the day seen before
        click(cell(cal, day));
        assertEquals("Check  data in server side", ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog());
        backend.HrBackend.start();

        showMonth(cal, leave);
        stopBackend();
        // Resetting the toasts makes sure the next toast comes from this click and not from the
        // earlier one.
        ShadowToast.reset();
        click(cell(cal, leave));
        assertEquals("Check  data in server side", ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog());
        ShadowToast.reset();
        // The next-month arrow also needs the backend, so it toasts the same message.
        click(cal.getView().findViewById(R.id.img2));
        assertEquals("Check  data in server side", ShadowToast.getTextOfLatestToast());
    }

    // ---- Attendance Log and Attendance Report, from the Report screen

    static MainActivity report(int button) {
        Home2Screen home = login("asha", "asha123");
        // Tile 12 opens the Report menu, and each of its buttons opens MainActivity on one report.
        tapTile(home, 12);
        Report report = next(home, Report.class);
        click(report.findViewById(button));
        return next(report, MainActivity.class);
    }

    static AttendenceLog attendanceLog(MainActivity main) {
        return (AttendenceLog) main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void attendanceLogListsEverybodysDaysWithHoursAndExportsThem() throws Exception {
        MainActivity main = report(R.id.attendance_log);
        AttendenceLog log = attendanceLog(main);
        LocalDate day = workdaysAgo(3);
        // The log header uses the short month pattern "MMM, yyyy".
        goTo(log.head, "MMM, yyyy", log.left, log.right, day);
        // Meena's lunch break starts at 12:55
        String date = format("dd-MM-yyyy", day);
        // Rows read date, employee id, name, in and out times, hours, break and present, where
        // present is hours less the break: 9:00 - 0:40 = 8:20.
        assertTrue(lines(log.listView).toString(), lines(log.listView).contains(
                date + " 3 Meena In 09:00 Out 18:00 Hours 9:00 Break 0:40 Present 8:20"));
        assertTrue(lines(log.listView).contains(date + " 1 Asha In 09:40 Out 18:05 Hours 8:25 Break 0:40 Present 7:45"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(log.exportButton);
        // The export file is named after today's date, not after the month shown.
        String csv = csv("HRKraft/AttendanceLog/AttendanceLog_" + format("dd-MM-yyyy", LocalDate.now()) + ".csv");
        assertTrue(csv, csv.startsWith("Attendance Log\nDate,Id,Name,Login,Logout,Hours,Time Out, Present Hours\n"));
        // In the CSV the date is ISO yyyy-MM-dd and times keep their seconds, unlike in the list.
        assertTrue(csv, csv.contains("\n" + day + ",3,Meena,09:00:00,18:00:00,9:00,0:40,8:20"));
    }

    @Test
    public void attendanceLogRowsMissingAPunchShowAndExportWhatIsKnown() throws Exception {
        LocalDate day = workdaysAgo(4);  // Asha and Ravi have no punches then, Meena a whole day
        // Type ids are 1 login, 3 break out and 2 logout: employee 1 gets a break out with no
        // break in, and employee 2 gets only a logout.
        punch("1", "1", day, "09:00:00");
        punch("1", "3", day, "13:00:00");
        punch("1", "2", day, "18:00:00");
        punch("2", "2", day, "18:00:00");
        AttendenceLog log = attendanceLog(report(R.id.attendance_log));
        goTo(log.head, "MMM, yyyy", log.left, log.right, day);
        String date = format("dd-MM-yyyy", day);
        // With no break in, the break shows - and present equals hours; with no login, hours and
        // present show -.
        String asha = date + " 1 Asha In 09:00 Out 18:00 Hours 9:00 Break - Present 9:00";
        String ravi = date + " 2 Ravi In - Out 18:00 Hours - Break - Present -";
        List<String> lines = lines(log.listView);
        assertTrue(lines.toString(), lines.contains(asha) && lines.contains(ravi));
        // drawn in a row that showed Meena's day, they show nothing of hers
        Adapter rows = log.listView.getAdapter();
        // The row after the second one is reused as convertView, so text left from a full day must
        // be overwritten.
        View hers = rows.getView(lines.indexOf(ravi) + 1, null, log.listView);
        assertEquals(asha, one(texts(rows.getView(lines.indexOf(asha), hers, log.listView))));
        assertEquals(ravi, one(texts(rows.getView(lines.indexOf(ravi), hers, log.listView))));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(log.exportButton);
        String csv = csv("HRKraft/AttendanceLog/AttendanceLog_" + format("dd-MM-yyyy", LocalDate.now()) + ".csv");
        assertTrue(csv, csv.contains("\n" + day + ",1,Asha,09:00:00,18:00:00,9:00,-,9:00\n"));
        // A missing login exports as the text null, while missing totals export as -.
        assertTrue(csv, csv.contains("\n" + day + ",2,Ravi,null,18:00:00,-,-,-\n"));
    }

    @Test
    public void attendanceLogArrowsAndPickerChangeTheMonth() throws Exception {
        // Position 14 opens the attendance log directly in MainActivity.
        MainActivity main = open("asha", 14);
        AttendenceLog log = attendanceLog(main);
        click(log.right);
        assertEquals(format("MMM, yyyy", LocalDate.now().plusMonths(1)), log.head.getText().toString());
        // Next month has no punches yet, so the list is empty.
        assertEquals(List.of(), lines(log.listView));

        LocalDate day = workdaysAgo(1);
        // Clicking the header opens the MonthYearPickerDialog that pick() drives.
        click(log.head);
        pick(main, YearMonth.from(day));
        assertEquals(format("MMM, yyyy", day), log.head.getText().toString());
        // Ravi has not logged out that day
        String ravi = format("dd-MM-yyyy", day) + " 2 Ravi In 09:15 Out - Hours - Break - Present -";
        assertTrue(lines(log.listView).toString(), lines(log.listView).contains(ravi));

        click(log.left);
        assertEquals(format("MMM, yyyy", day.minusMonths(1)), log.head.getText().toString());
        assertTrue(!lines(log.listView).contains(ravi));
        click(log.right);
        assertTrue(lines(log.listView).contains(ravi));
    }

    static OnSiteEmpAttendance attendanceReport(MainActivity main) {
        // The report is taken as the first support fragment.
        return (OnSiteEmpAttendance) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** Meena's row of a month: her seed punches and approved leave, the weekends and holidays. */
    static String meena(YearMonth month) {
        int present = 0, off = 0;
        // Present days are the seed's working days 2 to 4 back that fall in the month, and the one
        // leave day is one working day back.
        for (int n = 2; n <= 4; n++) if (YearMonth.from(workdaysAgo(n)).equals(month)) present++;
        int leave = YearMonth.from(workdaysAgo(1)).equals(month) ? 1 : 0;
        // off counts weekends and this year's listed holidays, and absent is what remains of the
        // calendar days.
        for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()); d = d.plusDays(1)) if (!working(d)) off++;
        int total = month.lengthOfMonth();
        // A 30-day month with 3 present, 1 leave and 9 off days reads Absent 17 Holiday 9, with
        // days not yet passed counted as absent.
        return "Meena Total " + total + " Present " + present + " Leave " + leave + " Absent "
                + (total - present - leave - off) + " Holiday " + off;
    }

    @Test
    public void attendanceReportCountsEachEmployeesMonthAndExportsIt() throws Exception {
        OnSiteEmpAttendance page = attendanceReport(report(R.id.attendance_report));
        assertEquals(format("MMM, yyyy", LocalDate.now()), page.head.getText().toString());
        List<String> rows = lines(page.listView);
        // The seed has three employees, listed in this order.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0) + rows.get(1), rows.get(0).startsWith("Asha Total ") && rows.get(1).startsWith("Ravi Total "));
        assertEquals(meena(YearMonth.now()), rows.get(2));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(page.b2);
        String csv = csv("HRKraft/OnSiteEmpAttendance/OnSiteEmpAttendance.csv");
        String[] m = meena(YearMonth.now()).split(" ");
        assertTrue(csv, csv.startsWith("ATTENDANCE REPORT\nname,calendar_days,present_days,leave_days,abdent_days,Holidays\n"));
        // The numbers sit at indexes 2, 4, 6, 8 and 10 of the split row: total, present, leave,
        // absent and holiday.
        assertTrue(csv, csv.contains("\nMeena," + m[2] + "," + m[4] + "," + m[6] + "," + m[8] + "," + m[10]));
    }

    @Test
    public void attendanceReportArrowsAndPickerChangeTheMonth() {
        // Position 8 opens the attendance report directly.
        MainActivity main = open("asha", 8);
        OnSiteEmpAttendance page = attendanceReport(main);
        click(page.right);
        assertEquals(format("MMM, yyyy", LocalDate.now().plusMonths(1)), page.head.getText().toString());
        // The expected row for next month comes from the same count, which treats days not yet
        // passed as absent.
        assertTrue(lines(page.listView).contains(meena(YearMonth.now().plusMonths(1))));

        LocalDate day = workdaysAgo(4);
        click(page.head);
        pick(main, YearMonth.from(day));
        assertEquals(format("MMM, yyyy", day), page.head.getText().toString());
        assertTrue(lines(page.listView).contains(meena(YearMonth.from(day))));
        click(page.left);
        assertEquals(format("MMM, yyyy", day.minusMonths(1)), page.head.getText().toString());
        assertTrue(lines(page.listView).contains(meena(YearMonth.from(day).minusMonths(1))));
    }
}
