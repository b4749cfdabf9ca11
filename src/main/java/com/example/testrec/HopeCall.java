/*
 * Client for the server's teacher and statistics endpoints. Each public method sets methodName,
 * appends it and its parameters to url, and hands the result to excuteCall, which sends an HTTP
 * POST and returns the response body as text. The return is the body on status 200, and an empty
 * string on any other status or on a URI or network error. checkUser and userReg send their fields
 * as a url-encoded form body; the other methods put theirs in the query string, escaping only the
 * values passed through encode. Every call blocks on the network, so on Android callers must run
 * it off the main thread.
 */
package com.example.testrec;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HopeCall {
	String TAG="HopeCall";
	/**
	 * Each call appends its endpoint name and query parameters to this field.
	 */
	private String url="http://server.example/tweb/";
	static String methodName="";	
	/**
	 * Example: a user name a&b is sent as tea.userName=a%26b, so the '&' can't start a new field.
	 */
	public String checkUser(String username,String password)
	{
		methodName="m_teacher_mbcheckuser.do";
		url+=methodName;
		// the name and password go in the request body, not in the URL
		String form="tea.userName="+encode(username)+"&tea.password="+encode(password);
		String result=excuteCall(url,form);		
		Log.d("hopelogin","result: "+result);		
		return result;
	}
	
	/**
	 * parentid is appended as given, so it must already be URL-safe; the same holds for every id
	 * appended without encode below.
	 */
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
	
	/**
	 * Every field, ids included, is escaped into the form body. A null argument is sent as the
	 * text null, because encode converts it that way.
	 */
	public String userReg(String userName,String password,String nickName,String telephone,String provid,
			String cityid,String districtid,String schoolid)
	{
		methodName="m_teacher_mbregtea.do";
		url+=methodName;
		String form="tea.userName="+encode(userName);
		form+="&tea.password="+encode(password);
		form+="&tea.nickName="+encode(nickName);
		form+="&tea.telephone="+encode(telephone);
		form+="&tea.provid="+encode(provid);
		form+="&tea.cityid="+encode(cityid);
		form+="&tea.districtid="+encode(districtid);
		form+="&tea.schoolid="+encode(schoolid);
		
		String result=excuteCall(url,form);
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
	
	/**
	 * Only username is escaped; the three ids go in as given.
	 */
	public String addClass(String username,String gradeid,String classid,
			String schoolid)
	{
		methodName="m_teacher_mbtaddclass.do";
		url+=methodName;		
		url+="?mca.username="+encode(username);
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
		url+="?mca.username="+encode(username);
		url+="&mca.zxgradeid="+gradeid;
		url+="&mca.zxclassid="+classid;
		url+="&mca.schoolid="+schoolid;
		
		String result=excuteCall(url);
		return result;
	}
	

	/**
	 * Example: a pjson of {"a":1} travels as %7b%22a%22:1%7d. Only those four characters are
	 * replaced, and the other parameters are not escaped at all.
	 */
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
		// braces, quotes and spaces in the JSON parameters are not valid in a URI
		url=url.replace("{", "%7b").replace("}", "%7d").replace("\"", "%22").replace(" ", "%20");
		// The log restores braces only, so quotes and spaces still appear escaped.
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
		url+="?tea.userName="+encode(userName);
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
	
	/** A value as a query or form takes it: spaces, '&', '=' and the like are escaped. */
	private static String encode(String value)
	{
		try {
			return URLEncoder.encode(String.valueOf(value),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Query-only endpoints are still sent as a POST, just with no body.
	 */
	private String excuteCall(String myUrl)
	{
		return excuteCall(myUrl,null);
	}
	
	/** Posts to myUrl; form, when given, is sent as the url-encoded request body. */
	private String excuteCall(String myUrl,String form)
	{
		// Stays empty unless a 200 response with an entity is read.
		String outPut="";
		HttpClient client=new DefaultHttpClient();
		try {
			// new URI rejects characters that are illegal in a URI, such as raw braces or spaces,
			// which is why uploadAnswer escapes them. The error is caught and the empty result
			// returned.
			HttpPost request=new HttpPost(new URI(myUrl));
			if(form!=null)
			{
				StringEntity body=new StringEntity(form,"UTF-8");
				body.setContentType("application/x-www-form-urlencoded");
				request.setEntity(body);
			}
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
						// Releases the entity's stream even when reading it fails.
						entity.consumeContent();
					}
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client, so its connection manager is shut down here on both
			// the success and error paths.
			client.getConnectionManager().shutdown();
		}
		return outPut;
	}
	
	/**
	 * Sends classid as scs.schoolClassIds, whereas gterrors and gtsjzql use scs.schoolClassId. All
	 * four ids go in unescaped.
	 */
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
