/*
 * Unit tests of static helpers that keep their data in shared static lists and arrays: ClassUtil's
 * class lookup, BjpmUtil's ranking sort, ZqlUtil's question sort and ScanActivity.transferAnswer.
 * Each test clears the helper first, because those static lists keep their contents from one test
 * to the next.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvanix.util.BjpmUtil;
import org.renvanix.util.ClassUtil;
import org.renvanix.util.ZqlUtil;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void hasClassMatchesGradeAndClassIdsAndSkipsBrokenEntries() throws JSONException {
        ClassUtil.clear();
        // This entry has no zxclassid, and hasClass must skip it rather than fail on it.
        ClassUtil.classArray.put(new JSONObject().put("zxgradeid", "2"));
        ClassUtil.classArray.put(new JSONObject().put("zxgradeid", "2").put("zxclassid", "5"));
        assertTrue(ClassUtil.hasClass("2", "5"));
        // Argument order matters: the grade comes first and the class second.
        assertFalse(ClassUtil.hasClass("5", "2"));
        assertFalse(ClassUtil.hasClass("2", "6"));
        ClassUtil.clear();
        assertFalse(ClassUtil.hasClass("2", "5"));
    }

    @Test
    public void theRankSortOrdersByScoreAndEqualScoresShareARank() {
        BjpmUtil.clear();
        // Scores 70, 85, 90, 85 sort to 90, 85, 85, 70. The two 85s share rank 2 and the next
        // score gets rank 4, not 3. The tie keeps insertion order, so 002 stays ahead of 004.
        String[][] rows = {{"001", "a", "70"}, {"002", "b", "85"}, {"003", "c", "90"}, {"004", "d", "85"}};
        for (String[] r : rows) {
            BjpmUtil.numArr.add(r[0]);
            BjpmUtil.nameArr.add(r[1]);
            BjpmUtil.scoreArr.add(r[2]);
            // bjmcArr starts at "1" and is overwritten with the ranks. The per-row njmcArr tag
            // shows that this list moves with its row.
            BjpmUtil.bjmcArr.add("1");
            BjpmUtil.njmcArr.add("g" + r[1]);
        }
        BjpmUtil.mcSort();
        assertEquals(Arrays.asList("003", "002", "004", "001"), BjpmUtil.numArr);
        assertEquals(Arrays.asList("c", "b", "d", "a"), BjpmUtil.nameArr);
        assertEquals(Arrays.asList("90", "85", "85", "70"), BjpmUtil.scoreArr);
        assertEquals(Arrays.asList("1", "2", "2", "4"), BjpmUtil.bjmcArr);
        assertEquals(Arrays.asList("gc", "gb", "gd", "ga"), BjpmUtil.njmcArr);
    }

    @Test
    public void questionsSortByTheirNumberNotTheirText() {
        ZqlUtil.clear();
        // Sorted as text the numbers would come out as 1, 10, 9; sorted as numbers they give 1, 9,
        // 10. The answer and accuracy lists must move with them.
        for (String th : new String[]{"10", "9", "1"}) {
            ZqlUtil.thArr.add(th);
            ZqlUtil.answerArr.add("A" + th);
            ZqlUtil.zqlArr.add(th + "0");
        }
        ZqlUtil.Sort();
        assertEquals(Arrays.asList("1", "9", "10"), ZqlUtil.thArr);
        assertEquals(Arrays.asList("A1", "A9", "A10"), ZqlUtil.answerArr);
        assertEquals(Arrays.asList("10", "90", "100"), ZqlUtil.zqlArr);
    }

    @Test
    public void markNumbersBecomeLettersAndOthersBlank() {
        // Mark numbers 1 to 10 map to A to J, and 0, 11 and negative numbers map to the empty
        // string.
        assertEquals("", ScanActivity.transferAnswer("0"));
        assertEquals("A", ScanActivity.transferAnswer("1"));
        assertEquals("J", ScanActivity.transferAnswer("10"));
        assertEquals("", ScanActivity.transferAnswer("11"));
        assertEquals("", ScanActivity.transferAnswer("-1"));
    }
}
