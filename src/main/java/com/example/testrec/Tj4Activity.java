/*
 * Lists each question's number, answer and correct rate for one exam. A worker thread calls the
 * server with the exam, school, grade and class ids, stores the parsed values in three static
 * lists of ZqlUtil, and sends a "zql" message. The handler then zips those lists by index into
 * maps bound to item_tj4 rows. InitViews has to run first, because both the thread and the handler
 * rely on the fields it sets.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.UserUtil;
import org.renvanix.util.ZqlUtil;

/**
 * 考试统计页面：试题正确率
 */

public class Tj4Activity extends Activity {

	ListView list_zql;
	String codeid;
	String gradeid;
	String classid;
	String schoolid;
	ArrayList<HashMap<String,String>> list;
	SimpleAdapter listAdapter;
	ProgressDialog m_pDialog;

	/**
	 * Captured on the thread building the activity, usually the main thread, so handleMessage can
	 * touch the ListView.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tj4);

		InitViews();
		setZqlList();
		

	}

	private void setZqlList() {
		m_pDialog = new ProgressDialog(this);
		// 设置进度条风格，风格为圆形，旋转的
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		m_pDialog.setMessage("加载试题正确率...");
		// 设置ProgressDialog 的进度条是否不明确
		m_pDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		m_pDialog.setCancelable(true);
		// 让ProgressDialog显示
		m_pDialog.show();

		new Thread() {
			public void run() {

				Message zqlMsg = Message.obtain();

				// 每次刷新前清空Arraylist
				ZqlUtil.clear();

				HopeCall zqlCall = new HopeCall();
				String result = zqlCall.gtsjzql(codeid, schoolid, gradeid,
						classid);

				JSONObject tempJson;
				try {
					// Each element must be an object with "inum", "asr" and "zql" fields. A
					// missing field throws and stops parsing, but the rows added so far are kept.
					JSONArray arr = new JSONArray(result);
					for (int i = 0; i < arr.length(); i++) {

						tempJson = (JSONObject) arr.get(i);
						ZqlUtil.thArr.add(tempJson.getString("inum"));
						ZqlUtil.answerArr.add(tempJson.getString("asr"));
						ZqlUtil.zqlArr.add(tempJson.getString("zql"));

					}
					
					// Sort runs only when the whole array parsed, since an exception jumps past it
					// to the catch.
					ZqlUtil.Sort();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				m_pDialog.cancel();
				zqlMsg.obj = "zql";
				// The message is sent even after a parse failure, so the handler shows whatever
				// the lists hold at that point.
				messageHandler.sendMessage(zqlMsg);
			}
		}.start();


	}

	private void InitViews() {
		Intent intent = getIntent();
		codeid = intent.getStringExtra("ppid");
		gradeid = intent.getStringExtra("gradeid");
		classid = intent.getStringExtra("classid");
		schoolid = UserUtil.schoolid;

		list = new ArrayList<HashMap<String, String>>();
		
		list_zql = (ListView) findViewById(R.id.lv_zql);

	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String myMsg = msg.obj.toString();
			if (myMsg.equals("zql")) {
				list.clear();
				int length = ZqlUtil.getLength();

				// With no rows nothing is rebound, leaving the previous adapter in place.
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// The three lists are read with the same index, so they must keep the same
						// length and order in which the thread built them.
						map.put("th", ZqlUtil.thArr.get(i));
						map.put("answer", ZqlUtil.answerArr.get(i));
						map.put("zql", ZqlUtil.zqlArr.get(i));
						list.add(map);
					}
					listAdapter = new SimpleAdapter(Tj4Activity.this, list,
							R.layout.item_tj4, new String[] { "th","answer","zql" },
							new int[] { R.id.tv_th,R.id.tv_answer, R.id.tv_zql });
					list_zql.setAdapter(listAdapter);

				}

			}
		}
	}

}
