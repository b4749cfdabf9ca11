/*
 * Drives the class manager from FunctionsActivity through clicks, pickers and confirm dialogs.
 * Each test starts from a known class list and waits on the list contents rather than checking
 * them at once. Adding, refusing a duplicate, deleting by long press and listing a class's
 * students are each checked against exact rows.
 */
package com.example.testrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvanix.util.UserUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Stubs;

@RunWith(RobolectricTestRunner.class)
public class ClassManagerActivityTest {

    /**
     * Every test starts with one class, grade 2 class 5. The two other grade and class pairs the
     * tests add are deleted and that one is added, so leftovers from an earlier test cannot change
     * the list.
     */
    @Before
    public void theTeacherTeachesOnlyGradeTwoClassFive() {
        Stubs.start();
        UserUtil.checkUser("teacher", "123456");
        for (String[] c : new String[][]{{"1", "4"}, {"3", "6"}}) {
            new HopeCall().delClass("teacher", c[0], c[1], "98");
        }
        new HopeCall().addClass("teacher", "2", "5", "98");
    }

    static ClassManagerActivity openClasses() {
        FunctionsActivity functions = Ui.start(FunctionsActivity.class);
        functions.findViewById(R.id.btn_classmng).performClick();
        // Ui.next is expected to return the ClassManagerActivity that the click started.
        return Ui.next(functions, ClassManagerActivity.class);
    }

    static List<String> classRows(ClassManagerActivity screen) {
        // Each row becomes its grade and class texts joined, as the expected "初二 | 5班" shows.
        // Grade ids 1, 2 and 3 appear as 初一, 初二 and 初三.
        return Ui.rows(screen.list_class, R.id.tv_grade, R.id.tv_class);
    }

    @Test
    public void myClassesAreListed() {
        ClassManagerActivity classes = openClasses();
        Ui.waitFor(() -> classRows(classes).equals(Collections.singletonList("初二 | 5班")));
    }

    @Test
    public void aPickedClassIsAddedAndListed() {
        ClassManagerActivity classes = openClasses();
        Ui.waitFor(() -> !classRows(classes).isEmpty());
        classes.findViewById(R.id.btn_addclass).performClick();
        ClassAddActivity add = Ui.next(classes, ClassAddActivity.class);
        add.findViewById(R.id.btn_add).performClick();
        // Adding with nothing picked is refused with a toast straight away, so this is asserted
        // without waiting.
        assertEquals("请先选择年级", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.btn_selectgrade).performClick();
        Ui.pick("选择年级", "初一");
        add.findViewById(R.id.btn_selectclass).performClick();
        Ui.pick("选择班级", "4班");
        add.findViewById(R.id.btn_add).performClick();
        Ui.answer("添加成功", AlertDialog.BUTTON_POSITIVE);
        // Confirming the success dialog opens a new class list, and the new class is listed after
        // the existing one.
        ClassManagerActivity reloaded = Ui.next(add, ClassManagerActivity.class);
        Ui.waitFor(() -> classRows(reloaded).equals(Arrays.asList("初二 | 5班", "初一 | 4班")));
    }

    @Test
    public void aClassAlreadyThereIsNotAddedAgain() {
        ClassManagerActivity classes = openClasses();
        Ui.waitFor(() -> !classRows(classes).isEmpty());
        classes.findViewById(R.id.btn_addclass).performClick();
        ClassAddActivity add = Ui.next(classes, ClassAddActivity.class);
        add.findViewById(R.id.btn_selectgrade).performClick();
        Ui.pick("选择年级", "初二");
        add.findViewById(R.id.btn_selectclass).performClick();
        Ui.pick("选择班级", "5班");
        add.findViewById(R.id.btn_add).performClick();
        // Unlike the empty-pick toast, this one is waited for rather than asserted at once.
        Ui.waitFor(() -> "此班级已经存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLongPressDeletesTheClassAfterConfirming() {
        new HopeCall().addClass("teacher", "3", "6", "98");
        ClassManagerActivity classes = openClasses();
        Ui.waitFor(() -> classRows(classes).equals(Arrays.asList("初二 | 5班", "初三 | 6班")));
        ListView list = classes.list_class;
        // The listener is called directly for position 1, the 初三 | 6班 row, with no view passed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Ui.answer("删除此班级？", AlertDialog.BUTTON_POSITIVE);
        Ui.waitFor(() -> classRows(classes).equals(Collections.singletonList("初二 | 5班")));
    }

    static List<String> studentsOf(int row) {
        ClassManagerActivity classes = openClasses();
        // Waits until the list has a row at that index before tapping it.
        Ui.waitFor(() -> classRows(classes).size() > row);
        Ui.tap(classes.list_class, row);
        StudentActivity students = Ui.next(classes, StudentActivity.class);
        return Ui.rows((ListView) students.findViewById(R.id.lv_student), R.id.tv_stuname, R.id.tv_stuid);
    }

    @Test
    public void tappingAClassListsItsStudentsWithPaddedNumbers() {
        // Row 0 is 初二 | 5班, and its student numbers come back padded to three digits.
        assertEquals(Arrays.asList("李明 | 001", "王芳 | 002", "张伟 | 007", "刘洋 | 012"), studentsOf(0));
    }

    @Test
    public void aClassWithoutStudentsListsNone() {
        new HopeCall().addClass("teacher", "1", "4", "98");
        // Row 1 is the added 初一 | 4班, which has no students. Reading row 0 afterwards on a fresh
        // screen checks that an empty class does not leave the next list empty.
        assertTrue(studentsOf(1).isEmpty());
        assertFalse(studentsOf(0).isEmpty());
    }
}
