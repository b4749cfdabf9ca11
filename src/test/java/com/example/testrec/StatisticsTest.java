/*
 * Tests the statistics screens for paper 23456. Before each test, four answer sheets are uploaded:
 * three for class 6 of grade 2 and one for class 5. CJTJActivity is started with paper, grade and
 * class extras, and each of its buttons leads to one list screen. Those are student scores and
 * per-question accuracy, the class ranking, wrong questions per student and accuracy per question.
 * Ui.rows reads back the shown rows, and failure toasts and a server outage are checked too.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvanix.util.UserUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Stubs;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** Paper 23456 (key B, D, AC, 10 points each) scanned for class 6 of grade 2 and one of class 5. */
    @Before
    public void class6HasSatPaper23456() {
        Stubs.start();
        UserUtil.checkUser("teacher", "123456");
        new HopeCall().addClass("teacher", "2", "6", "98");
        String[][] sheets = {{"6", "3", "B", "D", "AC"}, {"6", "15", "B", "A", "Z"}, {"6", "108", "B", "D", "A"},
                {"5", "12", "B", "D", "AC"}};
        for (String[] s : sheets) {
            // Against the key B, D, AC, student 3 scores 30, student 15 scores 10 (A and a blank Z
            // are wrong), student 108 scores 20 and class 5's student 12 scores 30.
            String pjson = "[{n:1,a:" + s[2] + "},{n:2,a:" + s[3] + "},{n:3,a:" + s[4] + "}]";
            new HopeCall().uploadAnswer("23456", "2", s[0], "98", s[1], pjson, "[]", "[{n:1,a:0}]");
        }
    }

    /**
     * A null classid still goes in as an extra, which the ranking test uses to get the missing
     * parameter toast.
     */
    static Intent paperAndClass(String classid) {
        return new Intent().putExtra("ppid", "23456").putExtra("gradeid", "2").putExtra("classid", classid);
    }

    /**
     * Opens the statistics screen for that class, presses the button and starts whatever screen it
     * launches, checking that it is the one given.
     */
    static <T extends Activity> T open(int button, Class<T> screen, String classid) {
        CJTJActivity statistics = Ui.start(CJTJActivity.class, paperAndClass(classid));
        statistics.findViewById(button).performClick();
        return Ui.next(statistics, screen);
    }

    static List<String> rows(Activity screen, int list, int... columns) {
        return Ui.rows((ListView) screen.findViewById(list), columns);
    }

    @Test
    public void aPaperAndClassArePickedAndHandedToEachStatistic() {
        FunctionsActivity functions = Ui.start(FunctionsActivity.class);
        functions.findViewById(R.id.btn_analyze).performClick();
        AnalyzeActivity analyze = Ui.next(functions, AnalyzeActivity.class);
        analyze.findViewById(R.id.btn_selectpaper).performClick();
        Ui.pick("选择试卷", "单元测验 23456");
        analyze.findViewById(R.id.btn_selectclass).performClick();
        Ui.pick("选择班级", "初二 6班");
        analyze.findViewById(R.id.btn_sure).performClick();
        CJTJActivity statistics = Ui.next(analyze, CJTJActivity.class);
        int[] buttons = {R.id.btn_stuprecision, R.id.btn_bjpm, R.id.btn_cttj, R.id.btn_zql};
        Class<?>[] screens = {StuPrecisionActivity.class, Tj2Activity.class, Tj3Activity.class, Tj4Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            statistics.findViewById(buttons[i]).performClick();
            // Each launch is only checked, not started, so all four buttons can be pressed on the
            // same statistics screen.
            Intent started = shadowOf(statistics).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("23456 2 6", started.getStringExtra("ppid") + " " + started.getStringExtra("gradeid")
                    + " " + started.getStringExtra("classid"));
        }
    }

    @Test
    public void aSchoolWithoutPapersIsToldSo() {
        // Registers a teacher at school 99, which has no papers.
        new HopeCall().userReg("nopapers", "pw", "Wang", "1", "11", "1101", "110102", "99");
        UserUtil.checkUser("nopapers", "pw");
        AnalyzeActivity analyze = Ui.start(AnalyzeActivity.class);
        analyze.findViewById(R.id.btn_selectpaper).performClick();
        // The dialog must be a new one, not the spinner, and carry the no-papers title.
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != analyze.m_pDialog
                && "尚未创建试卷!".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void scoresThenQuestionAccuracyThenOneQuestionsAnswers() {
        StuPrecisionActivity precision = open(R.id.btn_stuprecision, StuPrecisionActivity.class, "6");
        // The first view lists each student's score in upload order. Tapping the title switches to
        // accuracy per question: 3 of 3 gives 100, 2 of 3 gives 67 and 1 of 3 gives 33.
        Ui.waitFor(() -> rows(precision, R.id.lv_score, R.id.tv_stuname, R.id.tv_stuid)
                .equals(Arrays.asList("陈静 | 30", "赵磊 | 10", "孙丽 | 20")));
        precision.findViewById(R.id.tv_title).performClick();
        Ui.waitFor(() -> rows(precision, R.id.lv_score, R.id.tv_stuname, R.id.tv_stuid)
                .equals(Arrays.asList("1 | 100", "2 | 67", "3 | 33")));
        // Row 2 is question 3; the detail screen lists each student's answer to it, with Z for a
        // blank.
        Ui.tap(precision.list_score, 2);
        DetailActivity detail = Ui.next(precision, DetailActivity.class);
        Ui.waitFor(() -> rows(detail, R.id.lv_detail, R.id.tv_stuname, R.id.tv_stuid)
                .equals(Arrays.asList("陈静 | AC", "赵磊 | Z", "孙丽 | A")));
    }

    @Test
    public void theClassRankingIsSortedWithClassAndGradeRanks() {
        Tj2Activity ranking = open(R.id.btn_bjpm, Tj2Activity.class, "6");
        // Rows are sorted by score with the student numbers padded to three digits. The grade rank
        // also counts class 5's 30: 003 ties it at rank 1, 108's 20 is third and 015's 10 is
        // fourth. The header counts only class 6's three takers.
        Ui.waitFor(() -> rows(ranking, R.id.lv_score, R.id.tv_stunum, R.id.tv_stuname, R.id.tv_score, R.id.tv_bjmc,
                R.id.tv_njmc).equals(Arrays.asList("003 | 陈静 | 30 | 1 | 1", "108 | 孙丽 | 20 | 2 | 3",
                "015 | 赵磊 | 10 | 3 | 4")));
        assertEquals("参考人数: 3", ((TextView) ranking.findViewById(R.id.tv_show)).getText().toString());
    }

    @Test
    public void theRankingSaysWhenNothingWasScannedOrAFieldIsMissingAndOutlivesAServerDown() {
        // Class 4 has no scans and gives the code 21 toast, and a missing class gives code 22.
        open(R.id.btn_bjpm, Tj2Activity.class, "4");
        Ui.waitFor(() -> "21,您可能还没有扫描试卷".equals(ShadowToast.getTextOfLatestToast()));
        open(R.id.btn_bjpm, Tj2Activity.class, null);
        Ui.waitFor(() -> "22,参数不全".equals(ShadowToast.getTextOfLatestToast()));
        Stubs.start().stop();
        try {
            // With the server down, the test waits at least 500 ms and until the spinner closes.
            // The screen must still be open, with an empty list.
            Tj2Activity ranking = open(R.id.btn_bjpm, Tj2Activity.class, "6");
            long handled = System.currentTimeMillis() + 500;
            Ui.waitFor(() -> System.currentTimeMillis() > handled && !ranking.m_pDialog.isShowing());
            assertEquals(0, rows(ranking, R.id.lv_score, R.id.tv_stuname).size());
        } finally {
            Stubs.start();
        }
    }

    @Test
    public void eachStudentsWrongQuestionsAreListed() {
        Tj3Activity wrong = open(R.id.btn_cttj, Tj3Activity.class, "6");
        // Student 3 has no wrong questions, student 15 got 2 and 3 wrong, and student 108 got 3
        // wrong.
        Ui.waitFor(() -> rows(wrong, R.id.lv_cttj, R.id.tv_stuname, R.id.tv_stuscore)
                .equals(Arrays.asList("陈静 | ", "赵磊 | 2,3", "孙丽 | 3")));
    }

    @Test
    public void eachQuestionsAccuracyIsListedInQuestionOrder() {
        Tj4Activity accuracy = open(R.id.btn_zql, Tj4Activity.class, "6");
        // Rows follow question order and show the key answer with its accuracy.
        Ui.waitFor(() -> rows(accuracy, R.id.lv_zql, R.id.tv_th, R.id.tv_answer, R.id.tv_zql)
                .equals(Arrays.asList("1 | B | 100", "2 | D | 67", "3 | AC | 33")));
    }
}
