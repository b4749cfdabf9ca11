/*
 * Runs the answer-sheet scan end to end. The setup logs in, adds class 5 of grade 2, grants the
 * camera and puts the sheet model on external storage. startScanning then walks from the functions
 * screen through class selection to a previewing camera. scan feeds the camera NV21 frames
 * rendered from an AnswerSheet and returns the result text, and HopeCall reads back what the
 * server stored. Further tests cover offline uploads from rec.db, the scan thread's end, the
 * recognition check screen and the test upload screen.
 */
package com.example.testrec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import com.ixlerex.dateoperate.TestActivity;
import com.ixlerex.dateoperate.TestUploadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvanix.camera.CameraInterface;
import org.renvanix.util.UserUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.Stubs;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Runs before every test. The media info provider gives every source a 100 ms length with no
     * preparation delay, so the sounds the scan screen plays can be prepared.
     */
    @Before
    public void loggedInWithClassFiveAndTheHostSetUp() {
        Stubs.start();
        UserUtil.checkUser("teacher", "123456");
        new HopeCall().addClass("teacher", "2", "5", "98");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Writes the text as UTF-8 under external storage, creating parent folders as needed, and
     * returns the file.
     */
    static File external(String path, String model) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), model.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** From the functions screen to a running scan of grade 2 class 5, shutter on. */
    static ScanActivity startScanning() throws IOException {
        // The sheet model must be in HopeRec before the scan screen opens.
        external("HopeRec/mb.txt", AnswerSheet.MODEL);
        FunctionsActivity functions = Ui.start(FunctionsActivity.class);
        functions.findViewById(R.id.btn_paperone).performClick();
        SelectSjActivity select = Ui.next(functions, SelectSjActivity.class);
        // Pressing sure before a class is chosen only shows a toast and starts nothing.
        select.findViewById(R.id.btn_sure).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.btn_grade).performClick();
        Ui.pick("选择班级", "初二 5班");
        select.findViewById(R.id.btn_sure).performClick();
        ScanActivity scan = Ui.next(select, ScanActivity.class);
        // The shutter is pressed only once the camera is open and previewing.
        Ui.waitFor(() -> scan.mCamera != null && CameraInterface.getInstance().getPreviewingState());
        scan.shutterBtn.performClick();
        return scan;
    }

    /** Hands the camera frames of the sheet until the scan takes one, then waits for its toast. */
    static String scan(ScanActivity scan, AnswerSheet sheet) {
        // The frame is rendered at the camera's preview size, so its byte count matches what the
        // preview callback delivers.
        Camera.Size size = scan.mCamera.getParameters().getPreviewSize();
        byte[] frame = sheet.nv21(size.width, size.height);
        // Clearing the text lets the second wait see only this scan's message.
        scan.text.setText("");
        // Keeps delivering the same frame until the scan screen sets isRecing, which shows it has
        // taken a frame for recognition.
        Ui.waitFor(() -> {
            shadowOf(scan.mCamera).invokePreviewCallback(frame);
            return scan.isRecing;
        });
        Ui.waitFor(() -> scan.text.getText().length() > 0);
        return scan.text.getText().toString().trim();
    }

    @Test
    public void aScannedSheetIsRecognisedUploadedAndScored() throws IOException {
        ScanActivity scan = startScanning();
        AnswerSheet sheet = new AnswerSheet().student("07").paper("12345")
                .answer(1, 1).answer(3, 1, 3).answer(4, 1).answer(81, 3).answer(82, 6);
        // 2 + 2 points for questions 1 and 4, 25 from the two marks read after the questions
        assertEquals("学号: 07 识别成功,分数:  29", scan(scan, sheet));
        // the blank question went up as Z, the one with two marks as AC
        assertTrue(new HopeCall().getDetail("12345_98_2_5_2").contains("{\"sname\":\"张伟\",\"asr\":\"Z\"}"));
        // Detail keys join paper, school, grade, class and question: 12345, school 98 from the
        // login, grade 2, class 5 and question 3.
        assertTrue(new HopeCall().getDetail("12345_98_2_5_3").contains("{\"sname\":\"张伟\",\"asr\":\"AC\"}"));
    }

    @Test
    public void anUnreadableNumberOrAnUnknownStudentIsSaidSo() throws IOException {
        ScanActivity scan = startScanning();
        // Two student numbers marked give the incomplete sheet message, and number 99, absent from
        // the class, gives the unknown number message.
        assertEquals("答题卡填涂不完整!", scan(scan, new AnswerSheet().student("07").student("08").paper("12345")));
        assertEquals("没有此学号!", scan(scan, new AnswerSheet().student("99").paper("12345")));
    }

    @Test
    public void storedAnswersAreListedThenUploadedRowByRow() {
        Context app = RuntimeEnvironment.getApplication();
        // Creates the table the upload screen reads, if it is not there yet. The second row is for
        // paper 11111, which the server refuses.
        SQLiteDatabase db = app.openOrCreateDatabase("rec.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS answer (_id INTEGER PRIMARY KEY AUTOINCREMENT, ppcode VARCHAR,"
                + " stcode VARCHAR, apjson VARCHAR, bpjson, tsjson VARCHAR, zgjson VARCHAR)");
        String insert = "INSERT INTO answer (ppcode, stcode, apjson, bpjson, tsjson, zgjson) VALUES (?, ?, ?, ?, ?, ?)";
        db.execSQL(insert, new Object[]{"12345", "1", "{n:1,a:A}, {n:2,a:A}", "{n:3,a:B}", "{n:1,a:A}", "{n:1,a:3}"});
        db.execSQL(insert, new Object[]{"11111", "2", "{n:1,a:A}", "", "", ""});
        db.close();

        Upload2Activity upload = Ui.start(Upload2Activity.class,
                new Intent().putExtra("gradeid", "2").putExtra("classid", "5"));
        ListView rows = (ListView) upload.findViewById(R.id.lv_answer);
        int[] columns = {R.id.tv_stcode, R.id.tv_ppcode, R.id.tv_state};
        // Each row shows student, paper and state. After the upload the state becomes the score
        // (12) or the server's refusal text.
        assertEquals(Arrays.asList("1 | 12345 | 未上传", "2 | 11111 | 未上传"), Ui.rows(rows, columns));
        upload.findViewById(R.id.btn_upload).performClick();
        Ui.waitFor(() -> "答案已上传".contentEquals(((Button) upload.findViewById(R.id.btn_upload)).getText()));
        assertEquals(Arrays.asList("1 | 12345 | 12", "2 | 11111 | 试卷不存在"), Ui.rows(rows, columns));
        // the refused row is kept for another upload
        Cursor left = app.openOrCreateDatabase("rec.db", Context.MODE_PRIVATE, null).rawQuery("select stcode from answer", null);
        // Only the refused row for student 2 is left, because the accepted row was deleted after
        // its upload.
        assertTrue(left.moveToNext() && left.getString(0).equals("2") && !left.moveToNext());
        left.close();
    }

    @Test
    public void leavingTheScanScreenEndsItsScanThread() {
        // setup runs the screen through create, start and resume. After destroy, the test requires
        // the scan thread to end on its own.
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class,
                new Intent().putExtra("gradeid", "2").putExtra("classid", "5")).setup();
        screen.pause().stop().destroy();
        Ui.waitFor(() -> !screen.get().myScanThread.isAlive());
    }

    @Test
    public void theRecognitionCheckReadsTheSheetInPlayCamera() throws IOException {
        external("PlayCamera/mb.txt", AnswerSheet.MODEL);
        // Creates the file empty, then overwrites it with a JPEG of the rendered sheet.
        File picture = external("PlayCamera/test2.jpg", "");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            new AnswerSheet().student("12").paper("23456").answer(2, 4).bitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Starting TestActivity runs recognition on PlayCamera/test2.jpg. Student 12 reads back as
        // the digits 1 and 2, and paper 23456 as its five digits. Question 2 gives mark 4, and the
        // unmarked question 1 gives 0.
        Ui.start(TestActivity.class);
        assertArrayEquals(new int[]{1, 2}, PaperRecNative.nativeGetSNumber());
        assertArrayEquals(new int[]{2, 3, 4, 5, 6}, PaperRecNative.nativeGetPNumber());
        assertArrayEquals(new int[]{4}, PaperRecNative.nativeGetAnswer(2));
        assertArrayEquals(new int[]{0}, PaperRecNative.nativeGetAnswer(1));
    }

    @Test
    public void theTestUploadIsScoredAndKeptByTheServer() {
        // Polls the server's score list until the test upload's row for that student appears.
        Ui.start(TestUploadActivity.class);
        // its sheet matches the key on questions 1 to 4 (8 points) and the first extra one (5)
        Ui.waitFor(() -> new HopeCall().getScore("12345", "98", "2", "5").contains("{\"stuname\":\"王芳\",\"precision\":13}"));
    }
}
