/*
 * Reads the paper, grade and class ids once from the opening intent and wires four buttons, each
 * starting a different statistics screen with those same three extras. A missing extra stays null
 * and is passed on as null.
 */
package com.example.testrec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 考试统计页面: opened by AnalyzeActivity with ppid, gradeid and classid, it offers the four
 * statistics screens and hands each of them the same three extras.
 */
public class CJTJActivity extends Activity {
	String ppid, gradeid, classid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cjtj);
		Intent intent = getIntent();
		ppid = intent.getStringExtra("ppid");
		gradeid = intent.getStringExtra("gradeid");
		classid = intent.getStringExtra("classid");
		setOpener(R.id.btn_stuprecision, StuPrecisionActivity.class);
		setOpener(R.id.btn_bjpm, Tj2Activity.class);
		setOpener(R.id.btn_cttj, Tj3Activity.class);
		setOpener(R.id.btn_zql, Tj4Activity.class);
	}

	/**
	 * Binds one button to one screen. The extras are read from the fields when the button is
	 * clicked, and the transition override follows startActivity because it applies only to the
	 * launch just made.
	 */
	private void setOpener(int buttonId, final Class<? extends Activity> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(CJTJActivity.this, screen);
				myIntent.putExtra("ppid", ppid);
				myIntent.putExtra("gradeid", gradeid);
				myIntent.putExtra("classid", classid);
				startActivity(myIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
	}
}
