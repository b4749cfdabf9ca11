package com.example.testrec;

import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HopeCall {
	String TAG="HopeCall";
	private String url="http://server.example/tweb/";
	static String methodName="";	
	public String checkUser(String username,String password)
	{
		methodName="m_teacher_mbcheckuser.do";
		url+=methodName;
		url+="?tea.userName="+username+"&tea.password="+password;
		String result=excuteCall(url);		
		Log.d("hopelogin","result: "+result);		
		return result;
	}
	
	public String getArea(String parentid)
	{
		methodName="m_areaAndSchool_sMBBypId.do";
		url+=methodName;
		url+="?parentid="+parentid;
		String result=excuteCall(url);
		return result;
	}
	
	public String getSchool(String parentid)
	{
		methodName="m_areaAndSchool_sMBschBypId.do";
		url+=methodName;
		url+="?parentid="+parentid;
		String result=excuteCall(url);
		return result;
	}
	
	public String userReg(String userName,String password,String nickName,String telephone,String provid,
			String cityid,String districtid,String schoolid)
	{
		methodName="m_teacher_mbregtea.do";
		url+=methodName;
		url+="?tea.userName="+userName;
		url+="&tea.password="+password;
		url+="&tea.nickName="+nickName;
		url+="&tea.telephone="+telephone;
		url+="&tea.provid="+provid;
		url+="&tea.cityid="+cityid;
		url+="&tea.districtid="+districtid;
		url+="&tea.schoolid="+schoolid;
		
		String result=excuteCall(url);
		return result;	
	}
	
	public String getClass(String teacherId)
	{
		methodName="m_teacher_mbtloadallclass.do";
		url+=methodName;
		url+="?tea.id="+teacherId;
		String result=excuteCall(url);
		Log.d(TAG,"getClass ret: "+result);		
		return result;
	}
	
	public String getGradeList()
	{
		methodName="m_teacher_mbtloadgradelt.do";
		url+=methodName;
		String result=excuteCall(url);
		Log.d(TAG,"getGradeList ret: "+result);
		return result;
	}
	
	public String getClassList()
	{
		methodName="m_teacher_mbtloadclasslt.do";
		url+=methodName;
		String result=excuteCall(url);
		Log.d(TAG,"getClassList ret: "+result);
		return result;
	}
	
	public String addClass(String username,String gradeid,String classid,
			String schoolid)
	{
		methodName="m_teacher_mbtaddclass.do";
		url+=methodName;		
		url+="?mca.username="+username;
		url+="&mca.zxgradeid="+gradeid;
		url+="&mca.zxclassid="+classid;
		url+="&mca.schoolid="+schoolid;	
		String result=excuteCall(url);		
		Log.d("addClass","ret: "+result);
		return result;
	}
	
	public String delClass(String username,String gradeid,String classid,
			String schoolid)
	{
		methodName="m_teacher_mbtdelclass.do";
		url+=methodName;
		url+="?mca.username="+username;
		url+="&mca.zxgradeid="+gradeid;
		url+="&mca.zxclassid="+classid;
		url+="&mca.schoolid="+schoolid;
		
		String result=excuteCall(url);
		return result;
	}
	

	public String uploadAnswer(String ppcode,String gradeid,String classid,String schoolid,
			String stcode,String pjson,String tsjson,String zgjson)
	{
		methodName="m_teacher_uppaperquestionif.do";
		url+=methodName;
		url+="?ppcode.code="+ppcode;
		url+="&stcode.zxgradeid="+gradeid;
		url+="&stcode.zxclassid="+classid;
		url+="&stcode.schoolid="+schoolid;
		url+="&stcode.code="+stcode;
		url+="&pjson="+pjson;
		url+="&tsjson="+tsjson;
		url+="&zgjson="+zgjson;
		// braces in the JSON parameters are not valid in a URI
		url=url.replace("{", "%7b").replace("}", "%7d");
		Log.d("uploadanswer","url: "+url.replace("%7b", "{").replace("%7d", "}"));
		String result=excuteCall(url);
		return result;
	}
	
	public String displayStu(String gradeid,String classid,String schoolid)
	{
		methodName="m_teacher_mbloadstuslt.do";
		url+=methodName;
		url+="?mca.zxgradeid="+gradeid;
		url+="&mca.zxclassid="+classid;
		url+="&mca.schoolid="+schoolid;
		String result=excuteCall(url);
		return result;
	}
	
	public String getPaper(String userName)
	{
		methodName="m_teacher_mbloadpcstu.do";
		url+=methodName;
		url+="?tea.userName="+userName;
		String result=excuteCall(url);
		return result;
	}
	
	public String getScore(String codeid,String schoolid,String zxgradeid,String zxclassid)
	{
		methodName="m_teacher_mbloadepcsif.do";
		url+=methodName;
		url+="?msp.codeid="+codeid;
		url+="&msp.schoolid="+schoolid;
		url+="&msp.zxgradeid="+zxgradeid;
		url+="&msp.zxclassid="+zxclassid;
		String result=excuteCall(url);
		return result;
	}
	
	public String getItem(String codeid,String schoolid,String zxgradeid,String zxclassid)
	{
		methodName="m_teacher_mbloadnewpqs.do";
		url+=methodName;
		url+="?msp.codeid="+codeid;
		url+="&msp.schoolid="+schoolid;
		url+="&msp.zxgradeid="+zxgradeid;
		url+="&msp.zxclassid="+zxclassid;
		String result=excuteCall(url);
		return result;
	}
	
	public String getDetail(String testid)
	{
		methodName="m_teacher_mbloadnewsgan.do";
		url+=methodName;
		url+="?msp.unittestid="+testid;
		String result=excuteCall(url);
		return result;
	}
	
	private String excuteCall(String myUrl)
	{
		String outPut="";
		HttpClient client=new DefaultHttpClient();
		try {
			HttpPost request=new HttpPost(new URI(myUrl));
			HttpResponse response=client.execute(request);
			if(response.getStatusLine().getStatusCode()==200)
			{
				HttpEntity entity=response.getEntity();
				if(entity!=null)
				{
					try{
						outPut=EntityUtils.toString(entity);
					}
					finally{
						entity.consumeContent();
					}
				}
				client.getConnectionManager().shutdown();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outPut;
	}
	
	public String gtachpm(String codeid,String schoolid,String gradeid,String classid)
	{
		methodName="m_stutj_gtachpmnew.do";
		url+=methodName;
		url+="?scs.codeid="+codeid;
		url+="&scs.schoolid="+schoolid;
		url+="&scs.schoolGradeId="+gradeid;
		url+="&scs.schoolClassIds="+classid;
		Log.d("hope","url: "+url);
		String result=excuteCall(url);
		return result;
	}
	
	public String gterrors(String codeid,String schoolid,String gradeid,String classid)
	{
		methodName="m_stutj_gterrasnew.do";
		url+=methodName;
		url+="?scs.codeid="+codeid;
		url+="&scs.schoolid="+schoolid;
		url+="&scs.schoolGradeId="+gradeid;
		url+="&scs.schoolClassId="+classid;

		String result=excuteCall(url);
		return result;
	}
	
	public String gtsjzql(String codeid,String schoolid,String gradeid,String classid)
	{
		methodName="m_stutj_gtsjzqlnew.do";
		url+=methodName;
		url+="?scs.codeid="+codeid;
		url+="&scs.schoolid="+schoolid;
		url+="&scs.schoolGradeId="+gradeid;
		url+="&scs.schoolClassId="+classid;
		String result=excuteCall(url);
		return result;
	}
}
