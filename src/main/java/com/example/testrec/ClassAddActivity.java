/*
 * Adds a grade and class pair for the current user. The grade and class buttons each start a
 * worker that clears and refills this activity's own name and id lists from HopeCall, then posts
 * "grade" or "stu_class" to messageHandler, which shows a choice dialog built from those lists. A
 * choice stores gradeId or classId. The add button checks that both are set, and then a worker
 * either calls HopeCall.addClass or sets "has" in addResult and posts "add". The handler then
 * turns addResult into a toast, or on success into a dialog that leads to ClassManagerActivity.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.ClassUtil;
import org.renvanix.util.UserUtil;

public class ClassAddActivity extends Activity {
	Button btn_grade,btn_class,btn_add;
	/**
	 * Parallel lists: the name and the id of one entry share an index, as the dialogs rely on.
	 */
	ArrayList<String> list_gradeName,list_gradeId;
	ArrayList<String> list_className,list_classId;
	String TAG="ClassAdd";
	Looper loop=Looper.myLooper();
	/**
	 * Built on the looper of the thread constructing the activity; workers write the lists and
	 * addResult, then hand control over with a message.
	 */
	final MessageHandler messageHandler=new MessageHandler(loop);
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
			String result=msg.obj.toString();
			if("grade".equals(result)){
				// No empty check here, so an empty reply gives a dialog with no rows.
				String[] items=new String[list_gradeName.size()];
				for(int i=0;i<items.length;i++){
					items[i]=list_gradeName.get(i);
				}
				new AlertDialog.Builder(ClassAddActivity.this)
				 .setTitle("选择年级")
				 .setItems(items,new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                    btn_grade.setText(list_gradeName.get(which));
			                    // The stored id is what the add button checks against "" before it
			                    // proceeds.
			                    gradeId=list_gradeId.get(which);
			                    
			                }
						})
				 .create().show();
			}else if("stu_class".equals(result)){
				String[] items=new String[list_className.size()];
				for(int i=0;i<items.length;i++){
					items[i]=list_className.get(i);
				}
				new AlertDialog.Builder(ClassAddActivity.this)
				 .setTitle("选择班级")
				 .setItems(items,new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                    btn_class.setText(list_className.get(which));
			                    classId=list_classId.get(which);
			                }
						})
				 .create().show();
			}else if("add".equals(result)){
				// Replies are compared including their surrounding double quotes. Any reply that
				// matches none of the three cases, such as the empty one of a failed request, says
				// that adding failed.
				if("\"[0]\"".equals(addResult)){ /**添加成功*/
					Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
					// Confirming opens ClassManagerActivity without finishing this screen.
					AlertDialog.Builder builder=new AlertDialog.Builder(ClassAddActivity.this);
					builder.setTitle("提示");
					builder.setMessage("添加成功");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent=new Intent();
							intent.setClass(ClassAddActivity.this, ClassManagerActivity.class);
							startActivity(intent);
						}
						
					});
					builder.create().show();
				}else if("\"[2]\"".equals(addResult)){
					Toast.makeText(getApplicationContext(), "参数不全", Toast.LENGTH_SHORT).show();
				}else if("has".equals(addResult)){
					Toast.makeText(getApplicationContext(), "此班级已经存在", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
		
	}
	/**
	 * "" means nothing has been chosen yet; only the choice dialogs overwrite these values.
	 */
	String gradeId="";
	String classId="";
	/**
	 * Set by the add worker before it posts "add", so the handler reads the reply of the latest
	 * request.
	 */
	String addResult="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classadd);
		initViews();
		setListener();
		
	}
	private void setListener() {
		btn_grade.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new Thread(){
					@Override
					public void run() {
						// The lists are cleared on the worker before the request, so a repeated
						// click does not append duplicates.
						list_gradeName.clear();
						list_gradeId.clear();
						Message gradeMsg=Message.obtain();
						HopeCall tempCall=new HopeCall();
						// Grades come back as objects with "areaname" for the shown name and "id"
						// for the stored id.
						String result=tempCall.getGradeList();
						Log.d(TAG,"grade: "+result);
						
						try {
							JSONArray arr=new JSONArray(result);
							for(int i=0;i<arr.length();i++){
								JSONObject tempJson=(JSONObject)arr.get(i);
								list_gradeName.add(tempJson.getString("areaname"));
								list_gradeId.add(tempJson.getString("id"));
								
							}
						}catch(JSONException e){
							// A parse failure is only logged; "grade" is still posted and the
							// dialog shows any entries already added.
							e.printStackTrace();
						}
						gradeMsg.obj="grade";
						messageHandler.sendMessage(gradeMsg);
					}
					
				}.start();
			}
			
		});
		btn_class.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new Thread(){
					@Override
					public void run() {
						Message classMsg=Message.obtain();
						list_className.clear();
						list_classId.clear();
						
						
						HopeCall tempCall=new HopeCall();
						// Classes use the same "areaname" and "id" keys as grades.
						String result=tempCall.getClassList();
						Log.d(TAG,"stu_class: "+result);
						try {
							JSONArray arr=new JSONArray(result);
							for(int i=0;i<arr.length();i++){
								JSONObject tempJson=(JSONObject)arr.get(i);
								list_className.add(tempJson.getString("areaname"));
								list_classId.add(tempJson.getString("id"));
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
						classMsg.obj="stu_class";
						messageHandler.sendMessage(classMsg);
					}
					
				}.start();
			}
			
		});
		btn_add.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Grade is checked first, so with neither chosen only the grade prompt shows.
				if(gradeId.equals("")){
					Toast.makeText(getApplicationContext(), "请先选择年级", Toast.LENGTH_SHORT).show();
				}else if(classId.equals("")){
					Toast.makeText(getApplicationContext(), "请先选择班级", Toast.LENGTH_SHORT).show();
				}else{
					new Thread(){

						@Override
						public void run() {
							Message addMsg=Message.obtain();
							// When ClassUtil.hasClass reports the pair, no request is made and
							// addResult becomes "has", which the handler shows as an existing
							// class.
							if(!ClassUtil.hasClass(gradeId, classId)){
								HopeCall addCall=new HopeCall();
								// The raw reply is kept as is; the handler compares it with quoted
								// codes such as "[0]" for success and "[2]" for missing
								// parameters.
								addResult=addCall.addClass(UserUtil.getUsername(), gradeId, classId, UserUtil.getSchoolid());
							}else{
								addResult="has";
							}
							addMsg.obj="add";
							messageHandler.sendMessage(addMsg);
						}
						
					}.start();
				}
			}
			
		});
		
	}
	/**
	 * The lists are created here, before setListener attaches the buttons whose workers fill them.
	 */
	private void initViews() {
		btn_grade=(Button)findViewById(R.id.btn_selectgrade);
		btn_class=(Button)findViewById(R.id.btn_selectclass);
		btn_add=(Button)findViewById(R.id.btn_add);
		
		list_gradeName=new ArrayList<String>();
		list_gradeId=new ArrayList<String>();
		list_className=new ArrayList<String>();
		list_classId=new ArrayList<String>();
	}
	
}
