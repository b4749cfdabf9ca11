/*
 * Logs in through the login form against the stubbed server and checks what UserUtil keeps
 * afterwards. The seed account reaches the functions screen with user id 1 and school id 98. A
 * wrong password shows a toast, starts no screen and leaves a previously stored id as it was.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvanix.util.UserUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Fills and submits the form but does not wait for the reply, so callers wait for the next
     * screen or toast; RegActivityTest reuses it.
     */
    static LoginActivity logIn(String user, String password) {
        LoginActivity login = Ui.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_userpsw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void theSeedTeacherLogsInAndGetsTheFunctionsScreen() {
        LoginActivity login = logIn("teacher", "123456");
        Ui.next(login, FunctionsActivity.class);
        assertEquals("1", UserUtil.getId());
        assertEquals("98", UserUtil.getSchoolid());
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginScreenAndKeepsNoReply() {
        // A known id is set first, so the test can see that the failed login does not overwrite
        // it.
        UserUtil.setId("earlier");
        LoginActivity login = logIn("teacher", "wrong");
        Ui.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("earlier", UserUtil.getId());
    }
}
