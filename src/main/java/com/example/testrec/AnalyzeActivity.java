/*
 * Lets the user pick an exam paper and a class, then opens CJTJActivity with the chosen ids. Each
 * pick button shows the shared spinner and starts a worker thread that fetches a JSON array
 * through HopeCall and fills the static lists of PaperUtil or ClassUtil. The worker then posts the
 * tag "paper" or "stu_class" to messageHandler, which closes the spinner and builds a choice
 * dialog from those same lists. Picking an entry stores its ids in ppid, gradeid and classid. The
 * confirm button sends whatever these hold, so any id never picked goes as null.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.ClassUtil;
import org.renvanix.util.PaperUtil;
import org.renvanix.util.UserUtil;

public class AnalyzeActivity extends Activity {
	Button btn_slcpaper,btn_slcclass,btn_sure;
	String ppid,gradeid,classid;
	/**
	 * Captured at construction, so the handler runs on the looper of the thread that builds the
	 * activity, and workers reach it only through sendMessage.
	 */
	Looper loop=Looper.myLooper();
	final MessageHandler messageHandler=new MessageHandler(loop);
	ProgressDialog m_pDialog;
	class MessageHandler extends Handler{

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// a screen that was left meanwhile shows no dialog
			if(isFinishing()){
				return;
			}
			// obj carries the tag string that a worker set, which picks the dialog to build.
			String myMsg=msg.obj.toString();
			// The spinner is closed before either dialog opens, also when the list turns out
			// empty.
			m_pDialog.cancel();
			if(myMsg.equals("paper")){
				// Names and ids sit at the same index in two parallel lists, so entry i joins
				// both, e.g. name "Midterm" with id "12" gives the row "Midterm 12".
				final String[] items=new String[PaperUtil.list_paperId.size()];
				if(items.length>0){
					for(int i=0;i<items.length;i++){
						items[i]=PaperUtil.list_paperName.get(i)+" "+PaperUtil.list_paperId.get(i);
						
					}
					new AlertDialog.Builder(AnalyzeActivity.this)
					 .setTitle("选择试卷")
					 .setItems(items,new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                    // which indexes the same lists as items, so the button shows
				                    // only the name while ppid keeps the id.
				                    btn_slcpaper.setText(PaperUtil.list_paperName.get(which));
				                    ppid=PaperUtil.list_paperId.get(which);
				                    
				                }
							})
					 .create().show();
				}else{
					new AlertDialog.Builder(AnalyzeActivity.this).setTitle("尚未创建试卷!").create().show();
				}
				 
			}else if(myMsg.equals("stu_class")){
				final String[] items=new String[ClassUtil.getLength()];
				if(items.length>0){
					for(int i=0;i<items.length;i++){
						// Each row shows grade title then class title, taken from index i of the
						// parallel ClassUtil lists.
						items[i]=ClassUtil.list_gradetitle.get(i)+" "+ClassUtil.list_classtitle.get(i);
						
					}
					new AlertDialog.Builder(AnalyzeActivity.this)
					 .setTitle("选择班级")
					 .setItems(items,new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                    btn_slcclass.setText(ClassUtil.list_gradetitle.get(which)+" "+ClassUtil.list_classtitle.get(which));
				                    // Both ids come from the same index as the shown titles,
				                    // keeping grade and class paired.
				                    gradeid=ClassUtil.list_gradeid.get(which);
				                    classid=ClassUtil.list_classid.get(which);
				                }
							})
					 .create().show();
				}else{
					new AlertDialog.Builder(AnalyzeActivity.this).setTitle("尚未创建班级!").create().show();
				}
			}
			
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyze);
		
		btn_slcpaper=(Button)findViewById(R.id.btn_selectpaper);
		btn_slcclass=(Button)findViewById(R.id.btn_selectclass);
		btn_sure=(Button)findViewById(R.id.btn_sure);
		
		// One spinner is reused by both pick buttons; each click sets its message and shows it
		// again.
		m_pDialog=new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		btn_sure.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				
				// Ids are sent as extras under "ppid", "gradeid" and "classid".
				Intent myIntent=new Intent();
				myIntent.setClass(AnalyzeActivity.this, CJTJActivity.class);
				myIntent.putExtra("ppid",ppid);
				myIntent.putExtra("gradeid", gradeid);
				myIntent.putExtra("classid", classid);
				startActivity(myIntent);
				AnalyzeActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
		});
		btn_slcclass.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_pDialog.setMessage("加载班级信息中...");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				new Thread(){
					@Override
					public void run() {
						Message clsMsg=Message.obtain();
						HopeCall tempCall=new HopeCall();
						// The class query uses the user's id, while the paper query below uses the
						// username.
						String result=tempCall.getClass(UserUtil.getId());
						// Clearing runs after the request returns and before parsing, so the
						// dialog shows only this reply's entries.
						ClassUtil.clear();
						try{
							JSONArray arr=new JSONArray(result);
							for(int i=0;i<arr.length();i++){
								JSONObject tempJson=(JSONObject)arr.get(i);
								ClassUtil.list_classid.add(tempJson.getString("zxclassid"));
								ClassUtil.list_classtitle.add(tempJson.getString("zxclasstitle"));
								ClassUtil.list_gradeid.add(tempJson.getString("zxgradeid"));
								ClassUtil.list_gradetitle.add(tempJson.getString("zxgradetitle"));
							}
						}catch(JSONException e){
							// A parse failure is only logged; the message below is still sent, so
							// the spinner closes and any rows added before the failure are shown.
							e.printStackTrace();
						}
						clsMsg.obj="stu_class";
						messageHandler.sendMessage(clsMsg);
					}
				}.start();
			}
			
		});
		btn_slcpaper.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				m_pDialog.setMessage("加载试卷信息中...");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				new Thread(){
					@Override
					public void run() {
						Message ppMsg=Message.obtain();
						HopeCall paperCall=new HopeCall();
						String result=paperCall.getPaper(UserUtil.getUsername());
						// Same order as for classes: clear after the reply, then refill from the
						// "areaname" and "id" keys.
						PaperUtil.clear();
						try{
							JSONArray arr=new JSONArray(result);
							for(int i=0;i<arr.length();i++){
								JSONObject tempJson=(JSONObject)arr.get(i);
								PaperUtil.list_paperName.add(tempJson.getString("areaname"));
								PaperUtil.list_paperId.add(tempJson.getString("id"));
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
						ppMsg.obj="paper";
						messageHandler.sendMessage(ppMsg);
					}
					
				}.start();
				
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back returns to FunctionsActivity and then finishes this screen, so it is not kept on
		// the back stack.
		Intent intent = new Intent();
		intent.setClass(this,FunctionsActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
		this.finish();
	}

}
