/*
 * Robolectric tests of the entry screens: the guest cards on FirstScreenActivity, the logged-in
 * home grid and toolbar menu, the update prompt built from a store listing page, the tables filled
 * at login and the Wi-Fi check on punch-in. Tile and menu tests read the "POSITION" extra of the
 * started intent through position, and connectWifi sets the BSSID that the punch-in check sees.
 * Tile counts and table contents depend on each user's role in the backend fixtures.
 */
package com.bravirio.hrkraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;

import com.bravirio.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    static int position(Intent intent) {
        // Gives -1 when the extra is absent, so a missing extra is never mistaken for position 0.
        return intent.getIntExtra("POSITION", -1);
    }

    static void connectWifi(Context context, String bssid) {
        // The shadow's connection info gets the BSSID and is installed again, so later
        // getConnectionInfo calls return it; a null BSSID stands for no network.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void guestCardsOpenTheirScreensWithDrawerLockedAndMenuHidden() {
        int[] cards = {R.id.hol, R.id.docc, R.id.emp};
        Class<?>[] screens = {ViewHolidays.class, Document.class, EmployeeReg.class};
        for (int i = 0; i < cards.length; i++) {
            // Each card starts from a fresh FirstScreenActivity.
            FirstScreenActivity first = start(FirstScreenActivity.class, null);
            click(first.findViewById(cards[i]));
            MainActivity main = next(first, MainActivity.class);
            // The content fragment is read through the platform FragmentManager, not the support
            // one.
            assertEquals(screens[i], main.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.mDrawerLayout.getDrawerLockMode(Gravity.START));
            Menu menu = main.mActionBar.getMenu();
            // Requiring a non-empty menu keeps the visibility loop below from passing with nothing
            // to check.
            assertTrue(menu.size() > 0);
            for (int m = 0; m < menu.size(); m++) {
                assertFalse(menu.getItem(m).isVisible());
            }
        }
    }

    @Test
    public void afterAGuestVisitTheLoggedInUserGetsDrawerAndMenu() {
        FirstScreenActivity first = start(FirstScreenActivity.class, null);
        click(first.findViewById(R.id.hol));
        // The guest flag is still set when the login follows, so the drawer and menu checks below
        // cover that case.
        assertTrue(FirstScreenActivity.guestMode);
        login("ravi", "ravi123");
        MainActivity main = start(MainActivity.class, new Intent().putExtra("POSITION", 5));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.mDrawerLayout.getDrawerLockMode(Gravity.START));
        assertTrue(main.mActionBar.getMenu().findItem(R.id.punch_in).isVisible());
    }

    @Test
    public void homeOffersTheUpdateThatTheStoreListingNames() {
        Home2Screen home = login("ravi", "ravi123");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        String shown = texts(prompt.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Update available\nAn update for HRKraft Version : 1.1 is available"));
        // The positive button closes the prompt; the negative one has to start an ACTION_VIEW of
        // the app's store listing.
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(prompt.isShowing());
        click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent listing = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.bravirio.hrkraft&hl=en",
                listing.getDataString());
    }

    @Test
    public void homeOffersNoUpdateWhenTheListingShowsNoVersionNumber() {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler given = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run, and the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            // a page without the version, and one that gives a label for it
            for (String body : new String[]{"<div itemprop=\"name\">HRKraft</div>",
                    "<div itemprop=\"softwareVersion\">Varies with device</div>"}) {
                // Each round answers the listing request with status 200 and a page that offers no
                // numeric version.
                answer("/store/apps/details", 200, "<html><body>" + body + "</body></html>");
                login("ravi", "ravi123");
                assertTrue(crashes.toString(), crashes.isEmpty());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(given);
        }
    }

    @Test
    public void homeFillsRolesNamesAndDepartments() {
        Home2Screen home = login("meena", "meena123");
        SQLiteDatabase db = new DBHelper(home).getReadableDatabase();
        // Each query is parameterised, and moveToFirst failing would mean login wrote no matching
        // row.
        Cursor role = db.rawQuery("select role_id from employeeRole where username = ?", new String[]{"ravi"});
        assertTrue(role.moveToFirst());
        assertEquals("3", role.getString(0));
        Cursor name = db.rawQuery("select firstname from empname where emp_id = ?", new String[]{"1"});
        assertTrue(name.moveToFirst());
        assertEquals("Asha", name.getString(0));
        Cursor dept = db.rawQuery("select dept_id from deptname where dept_name = ?", new String[]{"Company"});
        assertTrue(dept.moveToFirst());
        assertEquals("1", dept.getString(0));
    }

    @Test
    public void gridShowsTheTilesOfTheUsersRole() {
        // The three users hold different roles, so the grid shows 13, 12 and 11 tiles.
        assertEquals(13, login("asha", "asha123").mRecyclerView.getAdapter().getItemCount());
        assertEquals(12, login("ravi", "ravi123").mRecyclerView.getAdapter().getItemCount());
        assertEquals(11, login("meena", "meena123").mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void gridLeavesNoFileOpenAsItLaysOut() {
        RecyclerView.Adapter<?> grid = login("asha", "asha123").mRecyclerView.getAdapter();
        int before = openDatabases();
        // a layout or a scroll asks the grid for its count again and again
        for (int i = 0; i < 100; i++) {
            assertEquals(13, grid.getItemCount());
        }
        int after = openDatabases();
        // 100 count calls may add fewer than 10 connections, so a count that opens a connection
        // each time would fail here.
        assertTrue(before + " database connections open before, " + after + " after", after < before + 10);
    }

    @Test
    public void everyTileOpensItsScreen() {
        Home2Screen home = login("asha", "asha123");
        // The Wi-Fi is set first so that tile 7 opens its screen instead of showing a toast.
        connectWifi(home, "00:00:5e:00:53:01");
        // Tile i opens MainActivity with positions[i], so tile 8 gives 10 and tile 10 gives 12;
        // tiles 11 and 12 open other screens and are checked after the loop.
        int[] positions = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12};
        for (int tile = 0; tile < positions.length; tile++) {
            tapTile(home, tile);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(positions[tile], position(intent));
        }
        tapTile(home, 11);
        next(home, HireKraftMenu.class);
        tapTile(home, 12);
        next(home, Report.class);
    }

    @Test
    public void everyMenuItemOpensItsScreen() {
        Home2Screen home = login("meena", "meena123");
        int[] items = {R.id.send_message, R.id.view_notification, R.id.task_manager, R.id.calendar, R.id.request_leave,
                R.id.holiday_calender, R.id.employee_registry, R.id.punch_in, R.id.salary_silip};
        // Items and positions pair one to one, so the ninth item leads to position 10.
        int[] positions = {0, 1, 2, 3, 4, 5, 6, 7, 10};
        for (int i = 0; i < items.length; i++) {
            home.mToolbar.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(positions[i], position(shadowOf(home).getNextStartedActivity()));
        }
    }

    @Test
    public void punchInTileOpensOnlyOnTheOfficeWifi() {
        Home2Screen home = login("meena", "meena123");
        // A null BSSID gives "No WiFi"; a different BSSID gives the office network message and
        // starts nothing; the matching one opens position 7.
        connectWifi(home, null);
        tapTile(home, 7);
        assertEquals("No WiFi", ShadowToast.getTextOfLatestToast());
        connectWifi(home, "02:00:00:00:00:07");
        tapTile(home, 7);
        assertEquals("Please Connect With officenet WIFI", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        connectWifi(home, "00:00:5e:00:53:01");
        tapTile(home, 7);
        assertEquals(7, position(shadowOf(home).getNextStartedActivity()));
    }
}
