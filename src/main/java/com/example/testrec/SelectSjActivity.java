/*
 * Lets the user pick a grade and class, then opens the scan screen with both ids. onCreate first
 * recreates the local answer table, then wires two buttons. The class button shows a spinner and
 * starts a worker thread that fetches the classes for UserUtil.getId() as a JSON array and fills
 * the shared ClassUtil lists, then posts "stu_class" to a handler on the main looper. The handler
 * closes the spinner and shows a chooser built from those lists. Picking a row sets gradeId and
 * classId, and the confirm button needs them before it starts ScanActivity.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.ClassUtil;
import org.renvanix.util.UserUtil;

public class SelectSjActivity extends Activity {
    Button select_class;
    Button btn_sure;
    ProgressDialog m_pDialog;
    String gradeId;
    String classId;
    /**
     * Field initializers run while the activity is constructed on the main thread, so the handler
     * below delivers on the UI thread and may touch views and dialogs.
     */
    Looper loop = Looper.myLooper();
    final MessageHandler messageHandler = new MessageHandler(loop);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectsj);
        InitUi();
        setLisnter();
    }

    /**
     * Drops and recreates the answer table in rec.db, so every creation of this screen starts with
     * no stored answer rows.
     */
    private void InitDatabase() {
        SQLiteDatabase db = openOrCreateDatabase("rec.db", Context.MODE_PRIVATE, null);
        db.execSQL("DROP TABLE IF EXISTS answer");
        db.execSQL("CREATE TABLE answer ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ppcode VARCHAR, stcode VARCHAR, apjson VARCHAR, bpjson, tsjson VARCHAR, zgjson VARCHAR)");
        db.close();
    }

    private void setLisnter() {
        select_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_pDialog.setMessage("加载班级信息中...");
                // 设置ProgressDialog 的进度条是否不明确
                m_pDialog.setIndeterminate(false);
                // 设置ProgressDialog 是否可以按退回按键取消
                m_pDialog.setCancelable(true);
                m_pDialog.show();
                // 让ProgressDialog显示
                // 后台线程加载班级信息

                new Thread(){
                    @Override
                    public void run() {
                        Message clsMsg= Message.obtain();
                        HopeCall tempCall=new HopeCall();
                        String result=tempCall.getClass(UserUtil.getId());
                        // Cleared before parsing so a second load does not append duplicates to
                        // the four parallel lists; they stay index-aligned, one entry per array
                        // element.
                        ClassUtil.clear();
                        try{
                            JSONArray arr=new JSONArray(result);
                            for (int i = 0; i <arr.length() ; i++) {
                                JSONObject tempJson=(JSONObject) arr.get(i);
                                ClassUtil.list_classid.add(tempJson.getString("zxclassid"));
                                ClassUtil.list_classtitle.add(tempJson.getString("zxclasstitle"));
                                ClassUtil.list_gradeid.add(tempJson.getString("zxgradeid"));
                                ClassUtil.list_gradetitle.add(tempJson.getString("zxgradetitle"));

                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        clsMsg.obj="stu_class";
                        messageHandler.sendMessage(clsMsg);
                    }
                }.start();
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming is refused only when both ids are unset; the chooser sets them
                // together, so this amounts to no class having been picked yet.
                if(gradeId==null && classId==null){
                    Toast.makeText(getApplicationContext(),"请选择班级",Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent();
                    intent.setClass(SelectSjActivity.this, ScanActivity.class);
                    intent.putExtra("gradeid", gradeId);
                    intent.putExtra("classid", classId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            }
        });
    }

    private void InitUi() {
        InitDatabase();
        select_class=(Button)findViewById(R.id.btn_grade);
        btn_sure=(Button)findViewById(R.id.btn_sure);
        m_pDialog=new ProgressDialog(SelectSjActivity.this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
    }

    class MessageHandler extends Handler{
        public MessageHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // a screen that was left meanwhile shows no dialog
            if (isFinishing()) {
                return;
            }
            String myMsg =msg.obj.toString();
            m_pDialog.cancel();// 关闭ProgressDialog
            if (myMsg.equals("stu_class")){
                // Row i joins the grade title and class title from the same index, for example
                // "Grade 1 Class 2"; the chooser's which index then reads both ids from that same
                // position.
                String[] items =new String[ClassUtil.getLength()];
                for(int i=0;i< items.length;i++)
                    items[i]= ClassUtil.list_gradetitle.get(i)+" "+ClassUtil.list_classtitle.get(i);
                new AlertDialog.Builder(SelectSjActivity.this).setTitle("选择班级").setItems(items, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dlg, int which) {
                    select_class.setText(ClassUtil.list_gradetitle.get(which)+" "+ClassUtil.list_classtitle.get(which));
                    gradeId = ClassUtil.list_gradeid.get(which);
                    classId = ClassUtil.list_classid.get(which);
                }
                }).create().show();
            }
        }
    }
}
