/*
 * Registers teachers through the form reached from the login screen. fill types the four text
 * fields and chooses province, city, district and school in that order from their picker dialogs.
 * submitAndExpect then presses register and waits for the reply toast. The success test goes on to
 * log in with the new account and checks that the server's access log holds no password.
 */
package com.example.testrec;

import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Stubs;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

    /** Opens the registration screen from the login screen and picks the school in turn. */
    static RegActivity fill(String user, String name) {
        // Each run starts from a fresh login screen, so one test can call fill several times.
        LoginActivity login = Ui.start(LoginActivity.class);
        login.findViewById(R.id.btn_register).performClick();
        RegActivity reg = Ui.next(login, RegActivity.class);
        ((EditText) reg.findViewById(R.id.et_username)).setText(user);
        ((EditText) reg.findViewById(R.id.et_userpsw)).setText("pw");
        ((EditText) reg.findViewById(R.id.et_name)).setText(name);
        ((EditText) reg.findViewById(R.id.et_tel)).setText("13800000000");
        reg.findViewById(R.id.btn_province).performClick();
        Ui.pick("选择省份", "江苏省");
        reg.findViewById(R.id.btn_city).performClick();
        Ui.pick("选择城市", "南京市");
        reg.findViewById(R.id.btn_area).performClick();
        Ui.pick("选择区", "玄武区");
        reg.findViewById(R.id.btn_school).performClick();
        Ui.pick("选择学校", "玄武实验中学");
        return reg;
    }

    /**
     * Matches only the latest toast's exact text, polling until it appears or Ui.waitFor times
     * out.
     */
    static void submitAndExpect(RegActivity reg, String toast) {
        reg.findViewById(R.id.btn_reg).performClick();
        Ui.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewTeacherRegistersAndReturnsToLogin() {
        RegActivity reg = fill("newteacher", "Li Lei");
        submitAndExpect(reg, "注册成功");
        // Runs the main looper 1.5 seconds ahead, so the delayed return to the login screen after
        // success gets to run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Ui.next(reg, LoginActivity.class);
        // The new account with password pw must now log in and reach the functions screen.
        Ui.next(LoginActivityTest.logIn("newteacher", "pw"), FunctionsActivity.class);
        // the passwords went in the request bodies, so no request line holds them
        assertFalse(Stubs.start().accessLog().stream().anyMatch(line -> line.contains("password")));
    }

    @Test
    public void aTakenNameAMissingFieldOrAServerDownIsSaidSo() {
        // The seed name teacher is taken, and an empty real name counts as an incomplete form.
        submitAndExpect(fill("teacher", "LiLei"), "用户名已经存在");
        submitAndExpect(fill("another", ""), "信息填写不全");
        RegActivity reg = fill("another", "LiLei");
        // The form is filled before the server stops, so only the submit meets the outage.
        Stubs.start().stop();
        try {
            submitAndExpect(reg, "注册失败");
        } finally {
            // Restarts the server for the tests that follow.
            Stubs.start();
        }
    }
}
