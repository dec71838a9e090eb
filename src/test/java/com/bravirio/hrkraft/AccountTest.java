/*
 * Drives the account features through the UI as a logged-in user: the drawer's profile, release
 * dialog, password change, SIM registration and logout, and the session timeout after the screen
 * goes off. Each test logs in through the login screen, then picks drawer items or taps tiles. It
 * settles the main thread before checking toasts, dialogs, started activities and the stored login
 * preferences. The two helpers add settling to a drawer pick or a dialog button press, so the
 * AsyncTasks these start finish before any assertion.
 */
package com.bravirio.hrkraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The session timeout reads System.currentTimeMillis(): instrumenting its package puts it on Robolectric's clock
@Config(instrumentedPackages = "com.bravirio.global")
public class AccountTest extends AppTest {

    /**
     * performIdentifierAction runs the item's action as if it were tapped, without opening the
     * drawer.
     */
    static void pick(NavigationView drawer, int item) {
        drawer.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /**
     * Casts to the support AlertDialog, so only dialogs built with it can be passed; which is a
     * DialogInterface.BUTTON_ constant.
     */
    static void clickDialogButton(Dialog dialog, int which) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        settle();
    }

    @Test
    public void profileShowsTheUsersOwnProfile() {
        Home2Screen home = login("ravi", "ravi123");
        pick(home.mDrawer, R.id.profile);
        Profile profile = next(home, Profile.class);
        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.user_profile_name)).getText().toString());
        // texts collects every visible TextView's text, so the check passes wherever on the screen
        // the address appears.
        String shown = texts(profile.getWindow().getDecorView());
        assertTrue(shown, shown.contains("ravi.kumar@hr.example"));
    }

    @Test
    public void releaseShowsItsDialog() {
        // open logs in first, so the drawer acts for a signed-in user; 5 is the position extra
        // given to MainActivity.
        MainActivity main = open("meena", 5);
        pick(main.mDrawer, R.id.release);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Version"));
    }

    @Test
    public void changedPasswordWorksAtTheNextLoginAndTheOldOneNoLonger() {
        Home2Screen home = login("meena", "meena123");
        pick(home.mDrawer, R.id.changepwd);
        ChangePassword change = next(home, ChangePassword.class);
        type(change, R.id.old_password, "meena123");
        type(change, R.id.new_password, "secret9");
        // Each rejected attempt gets its own toast; only the third, with all fields filled and
        // matching, changes the password and finishes the screen.
        type(change, R.id.confirm_password, "secret8");
        click(change.findViewById(R.id.change));
        assertEquals("New passwords do not match", ShadowToast.getTextOfLatestToast());
        type(change, R.id.confirm_password, "");
        click(change.findViewById(R.id.change));
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());

        type(change, R.id.confirm_password, "secret9");
        click(change.findViewById(R.id.change));
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());

        // The old password must now fail on a new login screen, and login() with the new one must
        // reach the home screen, since it asserts that Home2Screen starts.
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.username, "meena");
        type(login, R.id.password, "meena123");
        click(login.findViewById(R.id.login));
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        login("meena", "secret9");
    }

    @Test
    public void wrongOldPasswordChangesNothing() {
        Home2Screen home = login("meena", "meena123");
        // The screen is started directly rather than from the drawer; the login above is what it
        // acts for.
        ChangePassword change = start(ChangePassword.class, null);
        type(change, R.id.old_password, "nope");
        type(change, R.id.new_password, "secret9");
        type(change, R.id.confirm_password, "secret9");
        click(change.findViewById(R.id.change));
        assertEquals("Password not changed", ShadowToast.getTextOfLatestToast());
        // The screen stays open, and the final login() with the unchanged password proves that
        // nothing was written.
        assertFalse(change.isFinishing());
        login("meena", "meena123");
    }

    @Test
    public void registerSimAsksForThePermissionThenStoresTheNumber() {
        Home2Screen home = login("meena", "meena123");
        TelephonyManager tm = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
        // Robolectric's TelephonyManager shadow returns this as the line number once the
        // permission is granted.
        shadowOf(tm).setLine1Number("9876501234");
        pick(home.mDrawer, R.id.registar);
        clickDialogButton(ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        // The registration dialog's positive button makes the home screen request
        // READ_PHONE_STATE, which must be the first permission in the recorded request.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric does not answer the request on its own, so the test grants the permission
        // and delivers the result itself, with request code 1.
        home.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals("Mobile number 9876501234 registered", ShadowToast.getTextOfLatestToast());

        // The registered number must also show in the profile screen's mobile field.
        pick(home.mDrawer, R.id.profile);
        Profile profile = next(home, Profile.class);
        assertEquals("9876501234", ((TextView) profile.findViewById(R.id.mobile)).getText().toString());
    }

    @Test
    public void registerSimAsksForThePermissionAgainOnceItWasDenied() {
        Home2Screen home = login("meena", "meena123");
        MainActivity main = start(MainActivity.class, new Intent().putExtra("POSITION", 5));
        // The same flow runs on both screens whose drawers offer registration, so each screen's
        // own handling of a denial is checked.
        for (Activity screen : new Activity[]{main, home}) {
            NavigationView drawer = screen == main ? main.mDrawer : home.mDrawer;
            pick(drawer, R.id.registar);
            clickDialogButton(ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
            // the user denies it on the permission screen the request opened
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            // The denial arrives as the result of the permission activity that the request
            // started, carrying the names and results extras of Android's permission screen.
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
            assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
            // after a denial Android has the app say why before it asks again
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
            pick(drawer, R.id.registar);
            clickDialogButton(ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
            // On the second try the rationale toast shows and a new request is made, which
            // assertNotSame proves by comparing the request objects.
            assertEquals("READ PHONE permission allows us to access Sim data.", ShadowToast.getTextOfLatestToast());
            assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());
        }
    }

    @Test
    public void logoutFromMainActivityClearsTheLoginAndLeavesNoScreenOfTheSession() {
        // straight from a home tile, and through the Hire Kraft and Report menus
        for (int tile : new int[]{5, 11, 12}) {
            // Each round logs in afresh, because the previous round's logout cleared the stored
            // login.
            Home2Screen home = login("asha", "asha123");
            tapTile(home, tile);
            Activity from = home;
            // Tiles 11 and 12 first open a menu screen, whose button then opens MainActivity; tile
            // 5 opens MainActivity directly.
            if (tile > 5) {
                Class<? extends Activity> menu = tile == 11 ? HireKraftMenu.class : Report.class;
                from = next(home, menu);
                click(from.findViewById(tile == 11 ? R.id.hire_kraft : R.id.attendance_report));
            }
            MainActivity main = next(from, MainActivity.class);
            pick(main.mDrawer, R.id.logout);
            next(main, LoginActivity.class);
            // Logout must finish every screen of the session, the menu screen included.
            assertTrue(main.isFinishing() && from.isFinishing() && home.isFinishing());
            // my_login holds the login, and both the user name and the employee id must be gone
            // from it.
            SharedPreferences sp = home.getSharedPreferences("my_login", 0);
            assertNull(sp.getString("UNAME", null));
            assertNull(sp.getString("EMP_ID", null));
        }
    }

    @Test
    public void logoutFromHomeReturnsToLogin() {
        Home2Screen home = login("ravi", "ravi123");
        pick(home.mDrawer, R.id.logout);
        next(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertNull(home.getSharedPreferences("my_login", 0).getString("PWD", null));
    }

    @Test
    public void sessionTimesOutAfterAMinuteWithTheScreenOff() {
        login("asha", "asha123");
        // The dialog shown right after login is kept so that later checks can tell whether a new
        // dialog, the timeout one, has appeared since.
        Dialog updatePrompt = ShadowDialog.getLatestDialog();
        // A controller is kept so the test can pause and resume Report by hand, as the screen
        // going off and on would.
        ActivityController<Report> controller = Robolectric.buildActivity(Report.class).setup();
        Activity report = controller.get();
        PowerManager pm = (PowerManager) report.getSystemService(Context.POWER_SERVICE);

        shadowOf(pm).setIsInteractive(false);
        controller.pause();
        // Thirty seconds with the screen off is under the minute, so resuming must show no new
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        shadowOf(pm).setIsInteractive(true);
        controller.resume();
        assertSame(updatePrompt, ShadowDialog.getLatestDialog());
        // a pause with the screen on is no timeout, however long, even after one with the screen off
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        controller.resume();
        assertSame(updatePrompt, ShadowDialog.getLatestDialog());

        // Only a pause that starts with the screen off and lasts over 60 seconds, here 61, ends
        // the session.
        shadowOf(pm).setIsInteractive(false);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        shadowOf(pm).setIsInteractive(true);
        controller.resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The timeout dialog's button opens a new login screen and clears the stored user name.
        click(dialog.findViewById(R.id.dialog_button));
        Intent intent = shadowOf(report).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(report.getSharedPreferences("my_login", 0).getString("UNAME", null));
    }
}
