/*
 * Shows the current user's classes and lets the user open, delete or add one. setClassList shows a
 * spinner, and a worker fetches the classes through HopeCall, refills the parallel ClassUtil lists
 * and classArray, and posts "set", on which messageHandler rebuilds the rows. The list reloads on
 * create, on restart and after a deletion posts "del". A tap loads that class's students into
 * StuUtil and posts "display" to open StudentActivity. A long press confirms a deletion, and the
 * add button opens ClassAddActivity.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.ClassUtil;
import org.renvanix.util.StuUtil;
import org.renvanix.util.UserUtil;

public class ClassManagerActivity extends Activity {
	/**
	 * Each row maps "grade" and "stu_class" to the two text views of item_class.
	 */
	ArrayList<HashMap<String, String>> list;
	SimpleAdapter listAdapter;
	Button btn_add;
	ListView list_class;
	ProgressDialog m_pDialog;
	Looper loop=Looper.myLooper();
	final MessageHandler messageHandler=new MessageHandler(loop);
	class MessageHandler extends Handler{

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String myMsg=msg.obj.toString();
			if(myMsg.equals("set")){
				list.clear();
				// Rows are rebuilt in ClassUtil order, so row position equals the list index that
				// the click handlers read ids from.
				int length=ClassUtil.getLength();
				for(int i=0;i<length;i++){
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("grade", ClassUtil.list_gradetitle.get(i));
					map.put("stu_class", ClassUtil.list_classtitle.get(i));
					list.add(map);
				}
				// A new adapter is set on each reload instead of notifying the old one.
				listAdapter=new SimpleAdapter(ClassManagerActivity.this,list,R.layout.item_class,new String[]{"grade","stu_class"},new int[]{R.id.tv_grade,R.id.tv_class});
				list_class.setAdapter(listAdapter);
			}else if(myMsg.equals("del")){
				setClassList();
			}else if(myMsg.equals("display")){
				Intent intent=new Intent();
				intent.setClass(ClassManagerActivity.this, StudentActivity.class);
				startActivity(intent);
				ClassManagerActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		
			
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classmanage);
		initViews();
		setListener();
		setClassList();
	}
	public void setClassList(){
		
		
		// A new dialog is built on each call, because onRestart and the "del" message also call
		// this method, and each worker closes its own.
		m_pDialog=new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		m_pDialog.setMessage("加载班级信息中...");
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);
		m_pDialog.show();
		// The worker keeps its own dialog, so it cancels the one it opened even if a later call
		// has already replaced m_pDialog.
		final ProgressDialog loading=m_pDialog;
		new Thread(){
			@Override
			public void run() {
				Message clsMsg=Message.obtain();
				HopeCall tempCall=new HopeCall();
				String result=tempCall.getClass(UserUtil.getId());
				ClassUtil.clear();
				try{
					JSONArray arr=new JSONArray(result);
					for(int i=0;i<arr.length();i++){
						JSONObject tempJson=(JSONObject)arr.get(i);
						// Besides the four parallel lists, each raw object is also appended to
						// classArray.
						ClassUtil.classArray.put(tempJson);
						ClassUtil.list_classid.add(tempJson.getString("zxclassid"));
						ClassUtil.list_classtitle.add(tempJson.getString("zxclasstitle"));
						ClassUtil.list_gradeid.add(tempJson.getString("zxgradeid"));
						ClassUtil.list_gradetitle.add(tempJson.getString("zxgradetitle"));
					}
				}catch(JSONException e){
					// A parse failure is only logged; "set" is still posted and the rows show any
					// entries added before the failure.
					e.printStackTrace();
				}
				clsMsg.obj="set";
				messageHandler.sendMessage(clsMsg);
				// The spinner is cancelled only after "set" has been queued.
				loading.cancel();
			}
			
		}.start();
		
	}
	private void setListener() {
		btn_add.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ClassManagerActivity.this, ClassAddActivity.class);
				startActivity(intent);
				ClassManagerActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			
		});
		
		AdapterView.OnItemClickListener classItemClick=new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int which, long arg3) {
				// StuUtil is cleared before the request, and the ids are read at tap time for the
				// worker to use.
				StuUtil.clear();
				final String schoolid=UserUtil.schoolid;
				final String gradeid=ClassUtil.list_gradeid.get(which);
				final String classid=ClassUtil.list_classid.get(which);
				
				new Thread(){
					@Override
					public void run() {
						Message clsmsg=Message.obtain();
						clsmsg.obj="display";
						HopeCall stuCall=new HopeCall();
						String result=stuCall.displayStu(gradeid,classid, schoolid);
						// Quoted "[1]" and "[2]" replies skip parsing, leaving StuUtil as cleared;
						// StudentActivity still opens.
						if(!result.equals("\"[1]\"")&&!result.equals("\"[2]\"")){//有学生
							
							try{
								JSONArray arr=new JSONArray(result);
								for(int i=0;i<arr.length();i++){
									JSONObject tempJson=(JSONObject)arr.get(i);
									StuUtil.stunameList.add(tempJson.getString("areaname"));
									// Ids are left-padded to three digits: "7" becomes "007", "42"
									// becomes "042", and "123" or longer stays as is.
									if(tempJson.getString("id").length()<2){
										StuUtil.stuidList.add("00"+tempJson.getString("id"));
									}else if(tempJson.getString("id").length()<3){
										StuUtil.stuidList.add("0"+tempJson.getString("id"));
									}else{
										StuUtil.stuidList.add(tempJson.getString("id"));
									}
									
									
								}
							}catch(JSONException e){
								e.printStackTrace();
							}
							
						}
						// "display" is sent on every path, including empty replies and parse
						// failures.
						messageHandler.sendMessage(clsmsg);
					}
					
				}.start();
			}
			
		};
		list_class.setOnItemClickListener(classItemClick);
		
		AdapterView.OnItemLongClickListener classItemLongClick=new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// The pressed row's ids are read now, as a reload may change the lists before the
				// deletion is confirmed.
				final String gradeid=ClassUtil.list_gradeid.get(position);
				final String classid=ClassUtil.list_classid.get(position);
				AlertDialog.Builder builder=new AlertDialog.Builder(ClassManagerActivity.this);
				builder.setTitle("提示");
				builder.setMessage("删除此班级？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(){
							@Override
							public void run() {
								Message delMsg=Message.obtain();
								HopeCall delCall=new HopeCall();
								// The reply is not checked; "del" is posted anyway and the handler
								// reloads the whole list.
								delCall.delClass(UserUtil.getUsername(),
										gradeid,classid,UserUtil.getSchoolid());
								delMsg.obj="del";
								messageHandler.sendMessage(delMsg);
							}
							
						}.start();
					}
					
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				builder.create().show();
				
				return true;//如果是false,则还会执行item的短按事件
			}
			
		};
		list_class.setOnItemLongClickListener(classItemLongClick);
	}
	private void initViews() {
		list=new ArrayList<HashMap<String,String>>();
		btn_add=(Button)findViewById(R.id.btn_addclass);
		list_class=(ListView)findViewById(R.id.lv_classes);
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloading on restart shows classes added in ClassAddActivity once the user comes back
		// here.
		setClassList();
	}
	
}
