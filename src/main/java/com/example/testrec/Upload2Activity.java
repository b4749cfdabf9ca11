/*
 * Lists the answers saved in the answer table of the local rec.db and uploads them on demand.
 * onCreate reads every row, ordered by stcode, into three parallel lists whose state starts as
 * "未上传", and shows them. The upload button starts a thread that walks the same query again, sends
 * each row to the server, writes the outcome into stateList at the same position, and deletes the
 * rows that were scored. When the thread is done it posts "up". The handler, on the UI thread,
 * then closes the dialog, locks the upload button and redraws the list with the new states.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.renvanix.util.UserUtil;

/**
 * 答案上传页面 
 */

public class Upload2Activity extends Activity {
	

	ListView answerList;
	Button btn_upload;
	Button btn_cancel;
	TextView tv_total;
	ArrayList<HashMap<String,String>> list;
	SimpleAdapter listAdapter;
	ProgressDialog m_pDialog;
	
	/**
	 * Parallel lists: entry i of each one describes the i-th row of the stcode-ordered query.
	 */
	ArrayList<String> stcodeList = new ArrayList<String>();
	ArrayList<String> ppcodeList = new ArrayList<String>();
	ArrayList<String> stateList = new ArrayList<String>();
	/**
	 * Row count shown as the total; it grows by one per row on each getListData call.
	 */
	int num = 0;
	String schoolid;
	String gradeid;
	String classid;
	String ppcode;
	String stcode;
	String pjson;
	String tsjson;
	String zgjson;
	

	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload2);

		InitViews();

		getListData();
		setListData();
		setOnclick();

	}



	private void setOnclick() {
		
		btn_upload.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(), "上传答案", Toast.LENGTH_SHORT).show();
				
				
				m_pDialog = new ProgressDialog(Upload2Activity.this);
				// 设置进度条风格，风格为圆形，旋转的
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// 设置ProgressDialog 提示信息
				m_pDialog.setMessage("上传答案中...");
				// 设置ProgressDialog 的进度条是否不明确
				m_pDialog.setIndeterminate(false);
				// 设置ProgressDialog 是否可以按退回按键取消
				m_pDialog.setCancelable(true);
				// 让ProgressDialog显示
				m_pDialog.show();
				
				new Thread() {
					public void run() {
							Message upMsg = Message.obtain();
							
							// Position in the cursor, used to pick the stateList entry. This
							// relies on the query returning rows in the same order and number as
							// when getListData ran, and stateList must have an entry for every
							// row.
							int row = 0;
							ArrayList<String> uploaded = new ArrayList<String>();
							
							SQLiteDatabase db = openOrCreateDatabase("rec.db",Context.MODE_PRIVATE,null);
							
							String sql = "select * from answer ORDER BY stcode";
							Cursor c=db.rawQuery(sql,null);
							while (c.moveToNext()) {
								HopeCall uploadCall = new HopeCall();
								
		
								//得到要上传的参数
								ppcode = c.getString(c.getColumnIndex("ppcode"));
								stcode = c.getString(c.getColumnIndex("stcode"));
								String ajson = c.getString(c.getColumnIndex("apjson"));
								String bjson = c.getString(c.getColumnIndex("bpjson"));
								// Merges the two answer parts into one JSON array text: apjson
								// "{a}" with bpjson "" gives "[{a}]", and both present give
								// "[{a},{b}]".
								if (ajson.equals("")) {
									pjson = "[" + bjson + "]";
								} else if (bjson.equals("")) {
									pjson = "["+ ajson + "]";
								} else {
									pjson = "[" + ajson + "," + bjson + "]";
								}
								// tsjson and zgjson are wrapped in brackets the same way, so the
								// server always receives array text.
								tsjson = "[" + c.getString(c.getColumnIndex("tsjson")) + "]";
								zgjson =  "[" + c.getString(c.getColumnIndex("zgjson")) + "]";
								schoolid = UserUtil.schoolid;
		
								//上传答案
								String result = uploadCall.uploadAnswer(ppcode, gradeid,
										classid, schoolid, stcode, pjson, tsjson, zgjson);
								
								for(int i =0;i<200;i++){}
								
								// Strips a quoted array wrapper from the reply, so a reply of
								// "[fs:85]" in quotes becomes fs:85.
								result = result.replace("\"[", "");
								result = result.replace("]\"", "");
								
								// A reply containing "fs" counts as scored: the text after "fs:"
								// (85 in the example) becomes the shown state, and the row's _id
								// is queued for deletion. Codes 14 and 15, and any other reply,
								// leave the row in the table.
								if (result.contains("fs")) {
									result = result.replace("fs:", "");
									stateList.set(row, result);
									uploaded.add(c.getString(c.getColumnIndex("_id")));
								} else if (result.equals("14")) {
									stateList.set(row, "试卷不存在");
								} else if (result.equals("15")) {
									stateList.set(row, "学生不存在");
								} else {
									stateList.set(row, "异常: "+result);
								}
								
								row++;
							}
							
							c.close();
							// only the scored rows are done; the others stay for another upload
							String delsql = "delete from answer where _id = ?";
							// Deletion waits until the cursor is closed, so every row has been
							// read before any is removed.
							for (String id : uploaded) {
								db.execSQL(delsql, new Object[] { id });
							}
							db.close();
						
						upMsg.obj = "up";
						// Sent after the database is closed. The handler redraws from stateList,
						// so the states written here reach the screen only through this message.
						messageHandler.sendMessage(upMsg);
					}
				}.start();
				
				
			}});
		
		btn_cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {

				Toast.makeText(getApplicationContext(), "取消", Toast.LENGTH_SHORT).show();
				finish();
				
			}});
		
	}



	private void setListData() {

		// Clearing first lets this run again after the upload without duplicating rows.
		list.clear();		
		int length = stcodeList.size();
		
		// With an empty table no adapter is set and the total text is not updated.
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("st", stcodeList.get(i));
				map.put("pp", ppcodeList.get(i));
				map.put("state",stateList.get(i));
				list.add(map);
			}
			listAdapter = new SimpleAdapter(Upload2Activity.this, list,
					R.layout.item_answer, new String[] { "st","pp","state" } , new int[] { R.id.tv_stcode, R.id.tv_ppcode,R.id.tv_state });
			answerList.setAdapter(listAdapter);
			
			tv_total.setText("总人数: "+num);
			
		}
		
		
	}

	private void getListData() {
		SQLiteDatabase db = openOrCreateDatabase("rec.db",
				Context.MODE_PRIVATE, null);
		String sql = "select * from answer ORDER BY stcode";
		Cursor c = db.rawQuery(sql, null);

		while (c.moveToNext()) {

			String stcode = c.getString(c.getColumnIndex("stcode"));
			stcodeList.add(stcode);
			String ppcode = c.getString(c.getColumnIndex("ppcode"));
			ppcodeList.add(ppcode);
			stateList.add("未上传");
			
			num++;

		}

		c.close();
		db.close();
	}

	
	private void InitViews() {
		
		answerList = (ListView) findViewById(R.id.lv_answer);
		list = new ArrayList<HashMap<String, String>>();
		
		tv_total = (TextView) findViewById(R.id.tv_total);
		
		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		schoolid = UserUtil.schoolid;
		Intent intent = getIntent();
		gradeid = intent.getStringExtra("gradeid");
		classid = intent.getStringExtra("classid");
	}
	
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Closing the dialog and changing the buttons happen for any message, before the type
			// check.
			String myMsg = msg.obj.toString();
			
			// 关闭dialog
			m_pDialog.cancel();
			// 上传按钮设为不可点击
			btn_upload.setText("答案已上传");
			// The button is locked after one upload, so this screen sends the table once; rows
			// left unscored stay in rec.db.
			btn_upload.setClickable(false);
			// 取消按钮替换成为返回
			btn_cancel.setText("返回");
			
			if (myMsg.equals("up")) {
				setListData();			
			} 
		}
	}
	
}
