/*
 * Checks a server for a newer app version and holds the state used to show download progress. A
 * thread fetches a text page, cuts out the JSON between its first "[" and "]", and reads apkname,
 * verCode, verName and detail from it. It then compares verCode with the installed code from
 * Config. The handler sets a progress dialog's maximum on message 0 and its progress on message 1.
 */
package com.example.testrec;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixlerex.dateoperate.Config;
import com.ixlerex.dateoperate.HtmlService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面：版本更新
 */

public class VerUpdate{

	String apkname;
	int newVerCode;
	String newVerName;
	String detail;
	String VerURl="http://updates.example/mobile/ver.html";
	String VerString = "";
	ProgressDialog pBar;
	
	
		
	private int FileLength;
	private int DownedFileLength = 0;
	String download_path = "http://updates.example/mobile/";

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so the
	 * object must be created on a thread that has one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pBar.setMax(FileLength);
						break;
					case 1:
						pBar.setProgress(DownedFileLength);
						break;
					default:
						break;
					}
				}
		}
	};
	
	
	private void checkServerVerCode(final Context context) {
		
		new Thread() {
			public void run(){


				try {

					// A failed fetch is ignored, and VerString keeps its previous value, which
					// starts out empty.
					VerString = HtmlService.getHtml(VerURl);

				} catch (Exception e) {
				} 
				
				// "x[{a}]y" yields "{a}". When there is no "[", begin is -1 but a "]" still
				// counts, so "{a}]" gives begin -1 and end 3, and the cut is "{a}". When there is
				// no "]", end is -1 and the result is empty.
				int begin = VerString.indexOf("[");   //给出子串出现的起始索引，如果该字符串的字符序列中不出现该字符，则返回 -1
				int end = VerString.indexOf("]");
				
				// 找不到有效的 [ ] 时视为空
				if (end > begin) {
					VerString = VerString.subSequence(begin+1, end).toString();
				} else {
					VerString = "";
				}
				
				if (!TextUtils.isEmpty(VerString)) {
					JSONObject customJson;
					try {
						customJson = new JSONObject(VerString);

						// The fields are read in order, so if a later one is missing the getter
						// throws and the fields already read keep their new values.
						if (!customJson.isNull("verCode")) {
							
							apkname = customJson.getString("apkname");
							newVerCode = customJson.getInt("verCode");
							newVerName = customJson.getString("verName");
							detail = customJson.getString("detail");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
					// newVerCode is still 0 unless it was parsed above.
					int oldVerCode = Config.getVerCode(context);

					if (oldVerCode < newVerCode){
					}	
				}
				
			}
		}.start();
		
	}

}
