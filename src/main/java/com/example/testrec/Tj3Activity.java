/*
 * Shows a per-student list for one exam. A background thread fetches records for the exam, school,
 * grade and class, fills the shared static lists in CtUtil, and posts a "ct" message. The handler
 * then turns that message into rows of the ListView. InitViews must run before the fetch starts,
 * because the thread reads the ids it sets. The handler reads CtUtil only after the thread has
 * finished writing to it.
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
import org.renvanix.util.CtUtil;
import org.renvanix.util.UserUtil;

/**
 * 考试统计页面：试卷错题
 */

public class Tj3Activity extends Activity {

	ListView list_cttj;
	String codeid;
	String gradeid;
	String classid;
	String schoolid;
	ArrayList<HashMap<String,String>> list;
	SimpleAdapter listAdapter;
	ProgressDialog m_pDialog;

	/**
	 * Field initializers run on the thread that creates the activity, normally the main thread, so
	 * the handler delivers messages where views may be touched.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tj3);

		InitViews();
		setCtList();

	}

	private void setCtList() {
		m_pDialog = new ProgressDialog(this);
		// 设置进度条风格，风格为圆形，旋转的
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		m_pDialog.setMessage("加载错题信息中...");
		// 设置ProgressDialog 的进度条是否不明确
		m_pDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		m_pDialog.setCancelable(true);
		// 让ProgressDialog显示
		m_pDialog.show();

		new Thread() {
			public void run() {

				Message ctMsg = Message.obtain();

				// Earlier results are cleared first, so repeated loads do not append to the
				// previous lists.
				CtUtil.clear();

				HopeCall ctCall = new HopeCall();
				String result = ctCall.gterrors(codeid, schoolid, gradeid,
						classid);

				JSONObject tempJson;
				try {
					JSONArray arr = new JSONArray(result);
					// A JSONException on any element ends the loop, but entries already added stay
					// and the message is still sent, so a partial list can appear.
					for (int i = 0; i < arr.length(); i++) {

						tempJson = (JSONObject) arr.get(i);
						CtUtil.nameArr.add(tempJson.getString("sname"));
						CtUtil.ctArr.add(tempJson.getString("ersr"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				m_pDialog.cancel();
				ctMsg.obj = "ct";
				messageHandler.sendMessage(ctMsg);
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
		
		list_cttj = (ListView) findViewById(R.id.lv_cttj);

	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String myMsg = msg.obj.toString();
			if (myMsg.equals("ct")) {
				list.clear();
				int length = CtUtil.getLength();

				// Nothing is bound when no entries were fetched, so the ListView keeps whatever
				// adapter it had before.
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// The same index i reads both lists, so nameArr and ctArr must each hold
						// at least length entries; the loop in the thread adds to them in pairs.
						map.put("name", CtUtil.nameArr.get(i));
						map.put("ct",CtUtil.ctArr.get(i));
						list.add(map);
					}
					listAdapter = new SimpleAdapter(Tj3Activity.this, list,
							R.layout.item_tj3, new String[] { "name","ct" },
							new int[] { R.id.tv_stuname, R.id.tv_stuscore });
					list_cttj.setAdapter(listAdapter);

				}

			}
		}
	}

}
