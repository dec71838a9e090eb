/*
 * Covers the launcher and the login screen: the guest landing's login and card labels, the session
 * values and drawer name stored after a good login, and the two ways a login is refused, by the
 * server or on the form.
 */
package com.bravirio.hrkraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    @Test
    public void launcherShowsLoginAndTheThreeGuestCards() {
        FirstScreenActivity first = start(FirstScreenActivity.class, null);
        // All the text in the window is gathered, so the check does not depend on which view holds
        // each label.
        String shown = texts(first.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Login") && shown.contains("Holidays")
                && shown.contains("Documents") && shown.contains("Employee Registry"));
        click(first.findViewById(R.id.login_new));
        next(first, LoginActivity.class);
    }

    @Test
    public void rightCredentialsOpenHomeWithTheUsersName() {
        Home2Screen home = login("meena", "meena123");
        // The session is kept in the my_login preferences: employee id, first name, an empty image
        // URL and the manager's id.
        SharedPreferences sp = home.getSharedPreferences("my_login", 0);
        assertEquals("3", sp.getString("EMP_ID", null));
        assertEquals("Meena", sp.getString("firstname", null));
        assertEquals("", sp.getString("imageurl", null));
        assertEquals("2", sp.getString("emp_mgr_id", null));
        // A real login turns guest mode off.
        assertFalse(FirstScreenActivity.guestMode);
        TextView name = (TextView) home.mDrawer.getHeaderView(0).findViewById(R.id.name);
        // The drawer header shows the first name in upper case.
        assertEquals("MEENA", name.getText().toString());
    }

    @Test
    public void wrongPasswordKeepsTheUserOnTheLoginScreen() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.username, "meena");
        type(login, R.id.password, "wrong");
        click(login.findViewById(R.id.login));
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        // No next activity was started and the activity is not finishing, so the user stays on the
        // login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldIsRefusedWithoutARequest() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.username, "meena");
        // The counter is read before the click; if it is unchanged afterwards, the empty password
        // field sent no request.
        int tasks = started.get();
        click(login.findViewById(R.id.login));
        assertEquals("Please enter username and password", ShadowToast.getTextOfLatestToast());
        assertEquals(tasks, started.get());
    }
}
