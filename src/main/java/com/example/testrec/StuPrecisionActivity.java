/*
 * Shows a class's results for one paper in two views, switched by tapping two header labels:
 * per-student scores and per-question correctness rates. Each load shows its own spinner and
 * starts a worker thread. The worker clears a shared util store, calls HopeCall with the paper,
 * school, grade and class ids, parses the JSON array into parallel lists, closes its spinner and
 * posts "score" or "item" to a handler on the main looper. The handler rebuilds the single
 * ListView from those lists and, for questions, opens DetailActivity with the tapped row's
 * position.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvanix.util.ItemUtil;
import org.renvanix.util.ScoreUtil;
import org.renvanix.util.UserUtil;

public class StuPrecisionActivity extends Activity {
    TextView show;
    TextView analyze;
    TextView name;
    TextView content;
    ListView list_score;
    SimpleAdapter listAdapter;
    ArrayList<HashMap<String, String>> list;
    ProgressDialog m_pDialog;
    String codeid;
    String gradeid;
    String classid;
    String schoolid;
    Looper loop=Looper.myLooper();
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * may replace the list adapter.
     */
    final MessageHandler messageHandler=new MessageHandler(loop);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stuprecision);
        show=(TextView)findViewById(R.id.tv_show);
        analyze=(TextView)findViewById(R.id.tv_title);
        analyze.setTextColor(Color.GRAY);
        show.setTextColor(Color.BLACK);
        name=(TextView) findViewById(R.id.tv_name);
        content=(TextView)findViewById(R.id.tv_content);
        name.setTextColor(Color.BLACK);
        content.setTextColor(Color.BLACK);
        list_score=(ListView) findViewById(R.id.lv_score);
        list=new ArrayList<HashMap<String, String>>();
        Intent intent=getIntent();
        // The paper id arrives under the extra key "ppid"; schoolid comes from UserUtil, not from
        // the intent.
        codeid=intent.getStringExtra("ppid");
        gradeid=intent.getStringExtra("gradeid");
        classid=intent.getStringExtra("classid");
        schoolid=UserUtil.schoolid;
        // The score view is the default, so it loads once here; each later label tap fetches from
        // the server again rather than reusing the lists.
        setScoreList();
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads scores, sets the column headers to name and score, and marks this label
                // black and the other gray as the selected view.
                setScoreList();
                name.setText("姓名");
                content.setText("分数");
                analyze.setTextColor(Color.GRAY);
                show.setTextColor(Color.BLACK);
            }
        });
        analyze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitleList();
                name.setText("题号");
                content.setText("正确率 %");
                analyze.setTextColor(Color.BLACK);
                show.setTextColor(Color.GRAY);
            }
        });

    }

    private void setTitleList() {
        // A new dialog is made for each load, and the field holds only the latest one; each
        // worker closes its own.
        m_pDialog=new ProgressDialog(StuPrecisionActivity.this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        m_pDialog.setMessage("加载试题信息中...");
        // 设置ProgressDialog 的进度条是否不明确
        m_pDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回按键取消
        m_pDialog.setCancelable(true);
        m_pDialog.show();
        // 让ProgressDialog显示
        // 后台线程加载试题信息
        final ProgressDialog loading=m_pDialog;
        new Thread(){
            @Override
            public void run() {
                Message itemMsg=Message.obtain();
                // Clearing happens on the worker before the request; the three lists are filled
                // side by side, so index i across itemId, itemNum and itemPre is one question.
                ItemUtil.clear();
                HopeCall itemCall=new HopeCall();
                String result= itemCall.getItem(codeid,schoolid,gradeid,classid);
                try{
                    JSONArray arr=new JSONArray(result);
                    for (int i = 0; i <arr.length() ; i++) {
                        JSONObject tempJson=(JSONObject) arr.get(i);
                        ItemUtil.itemId.add(tempJson.getString("id"));
                        ItemUtil.itemNum.add(tempJson.getString("itemnum"));
                        // The precision value is kept as the string the server sent; the column
                        // header adds the percent sign.
                        ItemUtil.itemPre.add(tempJson.getString("precision"));
                    }
                }catch (JSONException e){
                        e.printStackTrace();
                }
                loading.cancel();// 关闭ProgressDialog
                itemMsg.obj="item";
                messageHandler.sendMessage(itemMsg);
            }
        }.start();
    }

    private void setScoreList() {
        m_pDialog=new ProgressDialog(StuPrecisionActivity.this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        m_pDialog.setMessage("加载成绩信息中...");
        // 设置ProgressDialog 的进度条是否不明确
        m_pDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回按键取消
        m_pDialog.setCancelable(true);
        m_pDialog.show();
        // 让ProgressDialog显示
        // 后台线程加载成绩信息
        final ProgressDialog loading=m_pDialog;
        new Thread(){
            @Override
            public void run() {
                Message scoreMsg=Message.obtain();
                ScoreUtil.clear();
                HopeCall scoreCall=new HopeCall();
                String result= scoreCall.getScore(codeid,schoolid,gradeid,classid);
                try{
                    JSONArray arr=new JSONArray(result);
                    for (int i = 0; i <arr.length() ; i++) {
                        JSONObject tempJson=(JSONObject) arr.get(i);
                        // Only precision and stuname are read; the precision value becomes the
                        // score column.
                        ScoreUtil.scoreArr.add(tempJson.getString("precision"));
                        ScoreUtil.nameArr.add(tempJson.getString("stuname"));
                    }
                }catch (JSONException e){
                        e.printStackTrace();
                }
                loading.cancel();// 关闭ProgressDialog
                scoreMsg.obj="score";
                messageHandler.sendMessage(scoreMsg);
            }
        }.start();
    }

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Both workers set obj before sending, so it is non-null here; only the tags "score"
            // and "item" are handled.
            String myMsg =msg.obj.toString();
            if(myMsg.equals("score")){
                // The same list object backs both views, so it is emptied before either is
                // rebuilt; when length is zero no new adapter is set.
                list.clear();
                int length= ScoreUtil.getLength();
                if(length>0){
                    for(int i=0;i<length;i++){
                        HashMap<String,String> map=new HashMap<String, String>();
                        map.put("name",ScoreUtil.nameArr.get(i));
                        // The score goes under the key "id" so both views can share the item_stu
                        // layout, whose second text view is tv_stuid.
                        map.put("id",ScoreUtil.scoreArr.get(i));
                        list.add(map);
                    }
                    listAdapter=new SimpleAdapter(StuPrecisionActivity.this,list,R.layout.item_stu,new String[]{"name","id"},new int[]{R.id.tv_stuname, R.id.tv_stuid});
                    list_score.setAdapter(listAdapter);
                    AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                        }
                    };
                    // Replacing the listener matters: without it, tapping a student row after a
                    // question load would still open DetailActivity.
                    list_score.setOnItemClickListener(itemClick);

                }
            }
            else if(myMsg.equals("item")){
                list.clear();
                int length=ItemUtil.getLength();
                if(length>0){
                    for(int i=0;i<length;i++){
                        HashMap<String,String> map=new HashMap<String, String>();
                        // itemNum fills the first column and precision the second, again through
                        // item_stu.
                        map.put("name",ItemUtil.itemNum.get(i));
                        map.put("pre",ItemUtil.itemPre.get(i));
                        list.add(map);
                    }
                    listAdapter=new SimpleAdapter(StuPrecisionActivity.this,list,R.layout.item_stu,new String[]{"name","pre"},new int[]{R.id.tv_stuname, R.id.tv_stuid});
                    list_score.setAdapter(listAdapter);
                    AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                            Intent intent=new Intent();
                            intent.setClass(StuPrecisionActivity.this, DetailActivity.class);
                            // Only the row position is passed; it equals the ItemUtil index of
                            // that question, so the third row sends 2.
                            intent.putExtra("num",position);
                            startActivity(intent);
                        }
                    };
                    list_score.setOnItemClickListener(itemClick);

                }
            }
        }
    }
}
