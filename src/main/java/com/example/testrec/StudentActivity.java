/*
 * Lists student names and ids from the shared StuUtil lists as they stand when the screen opens,
 * one row per index, using the item_stu layout; nothing here fetches or refreshes them.
 */
package com.example.testrec;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.renvanix.util.StuUtil;

public class StudentActivity extends Activity {
    ListView stuList;
    ArrayList<HashMap<String, String>> list;
    SimpleAdapter listAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student);
        stuList=(ListView)findViewById(R.id.lv_student);
        list=new ArrayList<HashMap<String, String>>();
        int length= StuUtil.getLength();
        // With no students the ListView gets no adapter and stays empty.
        if(length>0){
            for(int i=0;i<length;i++){
                HashMap<String,String> map=new HashMap<String, String>();
                // Name and id come from the same index of the two lists, so row i pairs the i-th
                // name with the i-th id.
                map.put("name",StuUtil.stunameList.get(i));
                map.put("id",StuUtil.stuidList.get(i));
                list.add(map);
            }
            listAdapter=new SimpleAdapter(StudentActivity.this,list,R.layout.item_stu,new String[]{"name","id"},new int[]{R.id.tv_stuname, R.id.tv_stuid});
            stuList.setAdapter(listAdapter);
        }
    }
}
