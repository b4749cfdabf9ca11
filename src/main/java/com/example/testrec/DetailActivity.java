/*
 * Shows a spinner and fetches every student's answer to one question on a worker thread. The
 * parsed rows go to a handler on the creating thread, which drops the spinner and fills the list.
 * The question id comes from ItemUtil's static itemId list, so that list must still hold the paper
 * loaded before this screen opened.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.ProgressDialog;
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
import org.renvanix.util.ItemUtil;

/**
 * 试题详情页面: each student's answer to the question at index num of ItemUtil, the row tapped in
 * StuPrecisionActivity's question tab.
 */
public class DetailActivity extends Activity {
	ListView list_detail;
	ProgressDialog m_pDialog;

	/**
	 * Field initializers run on the thread that builds the activity, which is the main thread, so
	 * the handler delivers there and may touch views.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		list_detail = (ListView) findViewById(R.id.lv_detail);
		// With no num extra, the first question (index 0) is used; an index past the end of the
		// list throws.
		final String testid = ItemUtil.itemId.get(getIntent().getIntExtra("num", 0));

		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage("加载答题信息中...");
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);
		m_pDialog.show();
		new Thread() {
			public void run() {
				Message detailMsg = Message.obtain();
				String result = new HopeCall().getDetail(testid);
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				try {
					JSONArray arr = new JSONArray(result);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject tempJson = (JSONObject) arr.get(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", tempJson.getString("sname"));
						map.put("answer", tempJson.getString("asr"));
						rows.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				detailMsg.obj = rows;
				messageHandler.sendMessage(detailMsg);
			}
		}.start();
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			m_pDialog.cancel();
			list_detail.setAdapter(new SimpleAdapter(DetailActivity.this,
					(ArrayList<HashMap<String, String>>) msg.obj, R.layout.item_stu,
					new String[] { "name", "answer" }, new int[] { R.id.tv_stuname, R.id.tv_stuid }));
		}
	}
}
