/*
 * Drives the functions screen and the about and feedback screens reached from it through
 * Robolectric. Ui starts each activity, pumps the main looper and answers its dialogs, while Stubs
 * changes what the app's servers reply. The version test and the mail-down test change that server
 * state and put it back in a finally block, so later tests start from the default again.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Stubs;

@RunWith(RobolectricTestRunner.class)
public class FunctionsActivityTest {

    @Test
    public void theSameVersionJustClosesTheSpinner() {
        FunctionsActivity functions = Ui.start(FunctionsActivity.class);
        // With the default latest version no update dialog follows the check, so the newest alert
        // dialog is still the spinner itself.
        Ui.waitFor(() -> !functions.m_pDialog.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == functions.m_pDialog);
    }

    @Test
    public void aNewerVersionIsOfferedAndAnUnsignedDownloadFails() {
        // Version 2 is above the app's own, which the about screen reports as 1.0, so the update
        // question is shown.
        Stubs.start().setLatestVersion(2, "2.0");
        try {
            Ui.start(FunctionsActivity.class);
            Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "您使用的程序有新版本，是否马上更新?".equals(
                            String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            // Accepting starts the download, which must end in the failure toast and leave no
            // testrec.apk on external storage.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File(Environment.getExternalStorageDirectory(), "testrec.apk").exists());
        } finally {
            // Puts the latest version back to 1 so no later test is asked to update.
            Stubs.start().setLatestVersion(1, "1.0");
        }
    }

    @Test
    public void logOutAsksFirstAndCancelKeepsTheScreen() {
        FunctionsActivity functions = Ui.start(FunctionsActivity.class);
        // Each back press asks for confirmation first: the negative button keeps the screen open
        // and the positive one finishes it.
        functions.onBackPressed();
        Ui.answer("退出登录?", AlertDialog.BUTTON_NEGATIVE);
        assertFalse(functions.isFinishing());
        functions.onBackPressed();
        Ui.answer("退出登录?", AlertDialog.BUTTON_POSITIVE);
        assertTrue(functions.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionClearsPicturesAndRefusesUpdates() throws Exception {
        FunctionsActivity functions = Ui.start(FunctionsActivity.class);
        functions.findViewById(R.id.btn_aboutus).performClick();
        AboutActivity about = Ui.next(functions, AboutActivity.class);
        assertEquals("版本号: 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // The clear button deletes the picture in HopeRec but must keep mb.txt, the sheet model
        // that the scan tests also write there.
        File folder = new File(Environment.getExternalStorageDirectory(), "HopeRec");
        folder.mkdirs();
        File picture = new File(folder, "sheet.jpg");
        File model = new File(folder, "mb.txt");
        assertTrue(picture.createNewFile() && model.createNewFile());
        about.findViewById(R.id.btn_clear).performClick();
        assertFalse(picture.exists());
        assertTrue(model.exists());

        about.findViewById(R.id.btn_update).performClick();
        // At the SDK level these tests run on, the update button only shows the refusal toast.
        assertEquals("Android 7.0 以上暂不支持", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks from the about screen to the feedback form, fills its three fields and presses send,
     * without waiting: each caller waits for its own toast.
     */
    static AdviceActivity sendAdvice(String title) {
        AboutActivity about = Ui.start(AboutActivity.class);
        about.findViewById(R.id.btn_advise).performClick();
        AdviceActivity advice = Ui.next(about, AdviceActivity.class);
        ((EditText) advice.findViewById(R.id.et_title)).setText(title);
        ((EditText) advice.findViewById(R.id.et_content)).setText("扫描很快");
        ((EditText) advice.findViewById(R.id.et_contract)).setText("13800000000");
        advice.findViewById(R.id.btn_send).performClick();
        return advice;
    }

    @Test
    public void feedbackReachesTheMailServer() throws Exception {
        sendAdvice("界面");
        Ui.waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Takes the newest message, since earlier tests may have sent mail too; the subject is the
        // prefix plus the title, and the body is the content followed by the contact marker.
        MimeMessage[] mails = Stubs.mail().getReceivedMessages();
        MimeMessage mail = mails[mails.length - 1];
        assertEquals("用户反馈： 界面", mail.getSubject());
        assertEquals("feedback.inbox@mail.example", mail.getAllRecipients()[0].toString());
        assertTrue(((String) mail.getContent()).startsWith("扫描很快 *联系方式:13800000000"));
    }

    @Test
    public void feedbackFailsWhenTheMailServerIsDown() {
        // The send must fail while the mail server is stopped, and Stubs.start() in the finally
        // block brings it back.
        Stubs.mail().stop();
        try {
            sendAdvice("界面");
            Ui.waitFor(() -> "提交失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Stubs.start();
        }
    }
}
