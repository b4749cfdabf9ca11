/*
 * Sends one fixed upload request from a background thread when the screen is created. The query
 * holds fixed codes plus two answer lists in brace notation, and the request is posted to the
 * endpoint. A 200 response body is read and discarded, and the client is shut down whatever
 * happens.
 */
package com.ixlerex.dateoperate;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.example.testrec.R;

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

public class TestUploadActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testupload);
		new Thread()
		{
			public void run(){
				String tsjson = "[{n:1,a:A},{n:2,a:A},{n:3,a:A},{n:4,a:B}]";
				String strurl = "http://www.vendor.example:39322/bjhxweb/";
				strurl = strurl + "m_teacher_upanswerif.do";
				strurl = strurl + "?ppcode.code=12345&stcode.zxgradeid=2&stcode.zxclassid=5&stcode.schoolid=98&stcode.code=2&pjson=[{n:1,a:A},{n:2,a:A},{n:3,a:C},{n:4,a:A}]&tsjson=" + tsjson;
				// Only braces are percent-encoded, e.g. {n:1,a:A} becomes %7bn:1,a:A%7d; other
				// characters stay as written.
				strurl = strurl.replace("{", "%7b");
				strurl = strurl.replace("}", "%7d");
				HttpClient client = new DefaultHttpClient();
				try {
					Log.d("testupload","try: ");
					HttpPost request = new HttpPost(new URI(strurl));
					HttpResponse response = client.execute(request);
		            // Only status 200 reads the body; any other status is ignored without a log
		            // entry.
		            if (response.getStatusLine().getStatusCode() == 200) {  
		                HttpEntity entity = response.getEntity();  
		                if (entity != null) {  
		                	try{
		                		// The body is read into a string that is dropped, and
		                		// consumeContent then releases the entity even if reading throws.
		                		EntityUtils.toString(entity);  
		                	}finally{
		                		entity.consumeContent();  
		                	}
		                }
		            } 
				} catch (URISyntaxException e) {
					Log.d("testupload","URISyntaxException: ");
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					Log.d("testupload","ClientProtocolException: ");
					e.printStackTrace();
				} catch (IOException e) {
					Log.d("testupload","IOException: ");
					e.printStackTrace();
				} finally {
					// Runs on every path, including after a caught exception, so the connection
					// manager is always released.
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
}
