/*
 * Loads a paper model and analyzes one image from fixed paths under external storage through
 * native calls, returning early if analysis throws. It then reads the student number, the paper
 * number and the answers for items 1 to 105, turning the digit arrays into strings and answer
 * codes into letters.
 */
package com.ixlerex.dateoperate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.example.testrec.PaperRecNative;
import com.example.testrec.R;

public class TestActivity extends Activity {
	String TAG = "testRec";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		String m_path = Environment.getExternalStorageDirectory().getPath();
		String mb_path = "/PlayCamera/mb.txt";
		String path = "/PlayCamera/test2.jpg";
		// The model is loaded before the image is analyzed, and the result getters are called only
		// after analysis returns normally.
		PaperRecNative.nativeReadExamPaperModel(m_path+mb_path);
		
		try {
			PaperRecNative.nativeAnalysisPaperImage(m_path+path);
		} catch (Exception e) {
			// a failed analysis has no results to read
			return;
		}

		// Digits are concatenated in order, e.g. {1,2,0} becomes "120".
		int[] tempStdId = PaperRecNative.nativeGetSNumber();
		String tempStudentId = "";
		for (int i = 0; i < tempStdId.length; i++) {
			tempStudentId += String.valueOf(tempStdId[i]);
		}

		int[] temppNum = PaperRecNative.nativeGetPNumber();
		String tempPpId = "";
		for (int i = 0; i < temppNum.length; i++) {
			tempPpId += String.valueOf(temppNum[i]);
		}

		int i=1;
		// Items 1 to 100 are read here and items 101 to 105 in the next loop, with the same
		// conversion.
		for(i=1;i<101;i++) {
			int[] tempAnswerArr = PaperRecNative.nativeGetAnswer(i);
			String answer = "";
			for (int j = 0; j < tempAnswerArr.length; j++) {
				String temp = String.valueOf(tempAnswerArr[j]);
				// Each code becomes a letter, e.g. {1,3} gives "AC", while a 0 adds nothing.
				temp = transferAnswer(temp);
				answer += temp;
			}
		}
	
		for(i=101;i<106;i++){
			String answer = "";
			int[] tempAnswerArr = PaperRecNative.nativeGetAnswer(i);
			for (int j = 0; j < tempAnswerArr.length; j++) {
				String temp = String.valueOf(tempAnswerArr[j]);
				temp = transferAnswer(temp);
				answer += temp;
			}
		}

	}

	/**
	 * Maps "1" to "7" onto A to G; "0" and every other string, such as "8", give an empty string.
	 */
	public static String transferAnswer(String numAnswer) {
		String stringAnswer = "";
		switch (numAnswer) {
		case "0":
			stringAnswer = "";
			break;
		case "1":
			stringAnswer = "A";
			break;
		case "2":
			stringAnswer = "B";
			break;
		case "3":
			stringAnswer = "C";
			break;
		case "4":
			stringAnswer = "D";
			break;
		case "5":
			stringAnswer = "E";
			break;
		case "6":
			stringAnswer = "F";
			break;
		case "7":
			stringAnswer = "G";
			break;
		default:
			
			break;
		}
		return stringAnswer;
	}
}
