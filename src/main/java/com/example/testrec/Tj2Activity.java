/*
 * Shows a class ranking for one paper. onCreate reads the paper, grade and class ids from the
 * intent and the school id from UserUtil, then shows a spinner and starts a worker that calls
 * HopeCall.gtachpm. A reply longer than ten characters is parsed as an object: its "lt" array
 * fills the parallel BjpmUtil lists, its "ct" text is kept, and BjpmUtil.mcSort runs on the lists.
 * Three exact short replies become error tags. The worker closes the spinner and posts the tag to
 * a handler on the main looper, which fills the list or shows a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.renvanix.util.BjpmUtil;
import org.renvanix.util.UserUtil;

public class Tj2Activity extends Activity {
    ListView list_bjpm;
    ArrayList<HashMap<String,String>> list;
    SimpleAdapter listAdapter;
    TextView tv_show;
    String codeid;
    String gradeid;
    String classid;
    String schoolid;
    ProgressDialog m_pDialog;
    /**
     * Starts empty so that a parse failure appends nothing to the header text.
     */
    String ct="";
    Looper loop=Looper.myLooper();
    final MessageHandler messageHandler=new MessageHandler(loop);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tj2);
        InitViews();
        setBjpmList();

    }

    private void setBjpmList() {
        m_pDialog=new ProgressDialog(Tj2Activity.this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        m_pDialog.setMessage("加载排名信息中...");
        // 设置ProgressDialog 的进度条是否不明确
        m_pDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回按键取消
        m_pDialog.setCancelable(true);
        m_pDialog.show();
        // 让ProgressDialog显示
        // 后台线程加载排名信息
        new Thread(){
            @Override
            public void run() {
                Message scoreMsg=Message.obtain();
                BjpmUtil.clear();
                HopeCall scoreCall=new HopeCall();
                String result= scoreCall.gtachpm(codeid,schoolid,gradeid,classid);
                // Replies of ten characters or fewer are treated as status codes; for example the
                // quoted "[21]" is six characters including its quotes.
                if(result.length()>10){
                    try{
                        JSONTokener jsonParser =new JSONTokener(result);
                        JSONObject bjpm=(JSONObject)jsonParser.nextValue();
                        JSONArray arr=bjpm.getJSONArray("lt");
                        for (int i = 0; i <arr.length() ; i++) {
                            JSONObject tempJson=(JSONObject) arr.get(i);
                            // Pads the number to three digits: "7" becomes "007", "42" becomes
                            // "042", and "123" is kept as it is.
                            if(Integer.parseInt(tempJson.getString("xh"))<10){
                                BjpmUtil.numArr.add("00"+tempJson.getString("xh"));
                            }
                            else if(Integer.parseInt(tempJson.getString("xh"))<100){
                                BjpmUtil.numArr.add("0"+tempJson.getString("xh"));
                            }
                            else {
                                BjpmUtil.numArr.add(tempJson.getString("xh"));
                            }
                            BjpmUtil.nameArr.add(tempJson.getString("sname"));
                            BjpmUtil.scoreArr.add(tempJson.getString("fx"));
                            // Every row gets "1" in the class-rank column, while gjmc fills the
                            // grade-rank column.
                            BjpmUtil.bjmcArr.add("1");
                            BjpmUtil.njmcArr.add(tempJson.getString("gjmc"));
                        }
                        // ct is read only after the loop, so a failure inside the loop leaves it
                        // empty.
                        ct=bjpm.getString("ct");
                        BjpmUtil.mcSort();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // "pm" is posted even when parsing threw, and the list then shows whatever
                    // rows were added before the error.
                    scoreMsg.obj="pm";
                }
                else if(result.equals("\"[21]\"")){
                    scoreMsg.obj="error21";
                }
                else if(result.equals("\"[22]\"")){
                    scoreMsg.obj="error22";
                }
                else if(result.equals("\"[23]\"")){
                    scoreMsg.obj="error23";
                }
                m_pDialog.cancel();// 关闭ProgressDialog
                messageHandler.sendMessage(scoreMsg);
            }
        }.start();
    }

    private void InitViews() {
        Intent intent=getIntent();
        codeid=intent.getStringExtra("ppid");
        gradeid=intent.getStringExtra("gradeid");
        classid=intent.getStringExtra("classid");
        schoolid= UserUtil.schoolid;
        tv_show=(TextView)findViewById(R.id.tv_show);
        list=new ArrayList<HashMap<String, String>>();
        list_bjpm=(ListView)findViewById(R.id.lv_score);
    }

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // obj stays null when the reply is none of the known ones, for example after a failed
            // request; then only the spinner closes.
            String myMsg =String.valueOf(msg.obj);
            if(myMsg.equals("pm")){
                list.clear();
                // ct is appended to the existing header text, so each load adds to it rather than
                // replacing it.
                tv_show.setText(tv_show.getText()+ct);
                int length= BjpmUtil.getLength();
                if(length>0){
                    for(int i=0;i<length;i++){
                        HashMap<String,String> map=new HashMap<String, String>();
                        // The five keys map to the five text views of item_tj2 in the same order.
                        map.put("num", BjpmUtil.numArr.get(i));
                        map.put("name", BjpmUtil.nameArr.get(i));
                        map.put("score", BjpmUtil.scoreArr.get(i));
                        map.put("bjmc", BjpmUtil.bjmcArr.get(i));
                        map.put("gjmc", BjpmUtil.njmcArr.get(i));
                        list.add(map);
                    }
                    listAdapter=new SimpleAdapter(Tj2Activity.this,list,R.layout.item_tj2,new String[]{"num","name","score","bjmc","gjmc"},new int[]{R.id.tv_stunum, R.id.tv_stuname,R.id.tv_score,R.id.tv_bjmc,R.id.tv_njmc});
                    list_bjpm.setAdapter(listAdapter);
                }
            }
            else if(myMsg.equals("error21")){
                // Each known status reply gets a toast that starts with its own code number.
                Toast.makeText(getApplicationContext(),"21,您可能还没有扫描试卷",Toast.LENGTH_SHORT).show();
            }
            else if(myMsg.equals("error22")){
                Toast.makeText(getApplicationContext(),"22,参数不全",Toast.LENGTH_SHORT).show();
            }
            else if(myMsg.equals("error23")){
                Toast.makeText(getApplicationContext(),"23,暂时不能查询",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
