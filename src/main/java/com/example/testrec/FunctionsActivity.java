/*
 * Main menu screen that, when created, fetches a version page from the server on a background
 * thread and, if that page lists a higher version code than the installed app, offers to download
 * the new APK. Both background threads report back by posting a Message to messageHandler. The
 * Message's obj is one of "update", "same", "downSuccess" or "downFail", and messageHandler closes
 * the matching progress dialog and then shows the update prompt or launches the installer.
 * Download progress travels separately through handler as what codes 0 and 1. The menu buttons
 * open other activities, and the review button first checks the camera permission.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixlerex.dateoperate.Config;
import com.ixlerex.dateoperate.HtmlService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{
	/**
	 * All three are requested together on Android 6.0 and later, but only the first entry, the
	 * camera, is checked before the review screen opens.
	 */
	private static String[] PERMISSIONS_STORAGE = {  
	    "android.permission.CAMERA",  
	    "android.permission.READ_EXTERNAL_STORAGE",  
	    "android.permission.WRITE_EXTERNAL_STORAGE" };
	String VerURl="http://server.example/mobile/ver.html";
	String VerString="";
	/**
	 * FileLength is the server-reported size, set once per download and used as the progress
	 * maximum. DownedFileLength is the running byte count, which downFile resets and handler
	 * reads. Both are written on the download thread and read on the main thread.
	 */
	private int FileLength;
	private int DownedFileLength=0;
	ProgressDialog pBar;
	
	ProgressDialog m_pDialog;
	
	String download_path="http://server.example/mobile/";
	/**
	 * Android constructs the activity on the main thread, so messageHandler runs handleMessage
	 * there and is allowed to touch the dialogs.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);
	
	/**
	 * apkname, newVerCode, newVerName and detail are filled from the version JSON by
	 * checkServerVerCode. apkname then serves as both the download URL suffix and the name of the
	 * file written under external storage.
	 */
	String apkname;
	
	int newVerCode;
	String	newVerName;		
	String detail;
	
	/**
	 * what 0 sets the bar maximum to FileLength and what 1 moves the bar to DownedFileLength. The
	 * fields are read when the message is handled, so the bar may already show a later byte count.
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
				case 2:
					Toast.makeText(getApplicationContext(), "下载完成",Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Shows the installed and server versions with the change notes. Choosing update turns pBar
	 * into a horizontal bar and starts downFile on download_path plus apkname; declining does
	 * nothing.
	 */
	private void doNewVersionUpdate(){
		int verCode = Config.getVerCode(this);
	     String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:"+verName);
		sb.append(" Code:"+verCode);
		sb.append("\n发现新版本:"+newVerName);
		sb.append(" Code:");
		sb.append(newVerCode);
		sb.append("\n更新内容:"+detail);
		
		Dialog dialog = new AlertDialog.Builder(FunctionsActivity.this)
		.setTitle("您使用的程序有新版本，是否马上更新?").setMessage(sb.toString())
		// 设置内容
		.setPositiveButton("是,马上更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// 更新
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);						
						downFile(download_path+apkname);
					}
				})
		.setNegativeButton("否,暂不更新",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,int whichButton) {

					}
				}).create();			
		dialog.show();
	}
	
    /**
     * Tells the user that the installed version is current and needs no update.
     */
    private void notNewVersionShow()
    {
    	int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append("\n已是最新版,无需更新!");
		Dialog dialog = new AlertDialog.Builder(FunctionsActivity.this)
				.setTitle("软件更新").setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {															
							}
						}).create();
		// 显示对话框
		dialog.show();
    }
    
    /**
     * On a new thread, streams the file to external storage in chunks of up to 4096 bytes and
     * posts progress to handler after every chunk. It then checks the saved APK's signature before
     * reporting success to messageHandler.
     */
    void downFile(final String url) {
    	DownedFileLength=0;
    	pBar.show();
    	new Thread() {
    	public void run() {
    	Message msg=Message.obtain();
    	// The result starts as failure. A caught exception, a null stream or a failed signature
    	// check therefore all end in "downFail", which still closes pBar.
    	msg.obj="downFail";
    	    HttpClient client = new DefaultHttpClient();
    	    HttpGet get = new HttpGet(url);
    	    HttpResponse response;    	    
			try {
				response = client.execute(get);
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				FileLength = Integer.valueOf(Long.toString(length));
				// This is sent before any bytes are read so the bar has its maximum before the
				// first progress update.
				Message message=new Message();
				message.what=0;
				handler.sendMessage(message);
				InputStream is = entity.getContent();				
				FileOutputStream fileOutputStream = null;
    	    if (is != null) {
    	    File file = new File(
    	    Environment.getExternalStorageDirectory(),
    	    apkname);
    	    // the name comes from the server: one that leads out of the storage folder is refused
    	    if (!file.getCanonicalPath().startsWith(
    	    Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
    	    throw new IOException("Invalid file name: " + apkname);
    	    }
    	    fileOutputStream = new FileOutputStream(file);
    	    byte[] buf = new byte[4096];
    	    int ch = -1;
    	    while ((ch = is.read(buf)) != -1) {
    	    fileOutputStream.write(buf, 0, ch);
    	    // For example, a 10000-byte file moves the bar to 4096, then 8192, then 10000,
    	    // although read may return fewer bytes per call than the buffer holds.
    	    DownedFileLength=DownedFileLength+ch;
    	    Message message1=new Message();
			message1.what=1;
			handler.sendMessage(message1);    	    
    	            }
    	         }
    	    // Only a stream that was actually opened and written reaches verification. The same
    	    // storage path is rebuilt here to open the finished file.
    	    if (fileOutputStream != null) {
    	    fileOutputStream.flush();
    	    fileOutputStream.close();  
    	    File downloaded = new File(
    	    Environment.getExternalStorageDirectory(),
    	    apkname);
    	    // A file whose signatures don't match the installed app is deleted, and msg stays
    	    // "downFail".
    	    if (isSignedLikeThisApp(downloaded)) {
    	    msg.obj="downSuccess";
    	    } else {
    	    downloaded.delete();
    	    }
    	    }
            } 
			catch (ClientProtocolException e) {
				e.printStackTrace();	    	    
            } 
			catch (IOException e) {
				e.printStackTrace();
    	    }
    	    // This is sent after both the success path and the caught-failure paths, so pBar gets
    	    // closed either way.
    	    messageHandler.sendMessage(msg);
    	    }}.start();	    
    	    }
    
    /**
     * Returns true only when the APK parses, carries at least one signature, and its signature
     * array equals this app's installed array element by element, in order. An unparseable archive
     * (null info) or missing package info gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
    	try {
    		PackageManager pm = getPackageManager();
    		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
    		PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
    		if (archive == null || archive.signatures == null || archive.signatures.length == 0
    				|| installed.signatures == null) {
    			return false;
    		}
    		return Arrays.equals(archive.signatures, installed.signatures);
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
    
	ImageButton btn_review,btn_analyze,btn_about,btn_manageclass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function);
		initViews();
		setListener();
		checkServerVerCode();
	}
	
	/**
	 * Shows a cancellable spinner, then fetches VerURl off the main thread. It posts "update" when
	 * the JSON verCode exceeds the installed code, and "same" otherwise.
	 */
	private void checkServerVerCode()
	{
		m_pDialog=new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage("检查版本中...");
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);
		m_pDialog.show();
		new Thread()
		{
			public void run()
			{
				Message msg=Message.obtain();
				// whatever the page holds, the spinner closes
				msg.obj="same";
				try
				{
					// A failed fetch is swallowed and leaves VerString at its earlier value, which
					// starts empty, so the length test below sends "same".
					VerString=HtmlService.getHtml(VerURl);
				}
				catch(Exception E){ }
				
				if(VerString.length()>10)
				{
					// the version JSON sits between the first '[' and ']'; a page without them has none
					int begin=VerString.indexOf("[");
					int end=VerString.indexOf("]");
					// For a page like abc[{"verCode":5}]xyz, begin is 3 and end is 17, leaving
					// {"verCode":5}.
					VerString=begin<0||end<begin?"":VerString.subSequence(begin+1, end).toString();

					if(!TextUtils.isEmpty(VerString))
					{
						JSONObject customJson;
						try {
							customJson = new JSONObject(VerString);
							// Without verCode, or after a parse error, the fields keep their
							// earlier values (newVerCode starts at 0). A JSON error partway
							// through leaves the fields read so far already set.
							if (!customJson.isNull("verCode")) {
								apkname=customJson.getString("apkname");
								newVerCode = customJson.getInt("verCode");
								newVerName = customJson.getString("verName");
								detail = customJson.getString("detail");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}												
												
						// The comparison uses only the integer codes; the version names play no
						// part.
						int oldVerCode = Config.getVerCode(getApplicationContext());
				        if(oldVerCode<newVerCode)
				        {
				        	msg.obj="update";
				        	
				        }
				        else
				        {
				        	msg.obj="same";
				        }						
					}
				}
				else
				{
					msg.obj="same";
				}
				messageHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void setListener()
	{
		btn_manageclass.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent classIntent = new Intent();
				classIntent.setClass(FunctionsActivity.this, ClassManagerActivity.class);
				startActivity(classIntent);
				overridePendingTransition(R.anim.fade,R.anim.hold);
			}
			
		});
		btn_analyze.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent analyzeIntent = new Intent();
				analyzeIntent.setClass(FunctionsActivity.this, AnalyzeActivity.class);
				startActivity(analyzeIntent);
				overridePendingTransition(R.anim.fade,R.anim.hold);				
			}
			
		});
		btn_review.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Log.d("cw_cam","sdk: "+Build.VERSION.SDK_INT);
				
				// Only the camera permission is tested. On Android 6.0+ a denial requests all
				// three permissions. Below 6.0, permissions are granted at install time, so the
				// user is only told to set them.
				int permission = ContextCompat.checkSelfPermission(getApplicationContext(),  
				        PERMISSIONS_STORAGE[0]);

        		if(permission==PackageManager.PERMISSION_DENIED&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        		{
		        	startRequestPermission();
        		}
        		else if(permission==PackageManager.PERMISSION_DENIED&&Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
        		{
        			Toast toast = Toast.makeText(getApplicationContext(), "请设置相机和存储权限",Toast.LENGTH_SHORT);  
            		toast.show();
        		}
		        else if(permission==PackageManager.PERMISSION_GRANTED)
		        {
					Intent myIntent = new Intent();
					myIntent.setClass(FunctionsActivity.this, SelectSjActivity.class);
					startActivity(myIntent);
					overridePendingTransition(R.anim.fade,R.anim.hold);
		        }
			}
		});
		btn_about.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				myIntent.setClass(FunctionsActivity.this, AboutActivity.class);
				startActivity(myIntent);
				overridePendingTransition(R.anim.fade,R.anim.hold);
			}
		});
	}
	
	private void startRequestPermission() {  
	    // 321 is the request code returned with the permission result.
	    ActivityCompat.requestPermissions(FunctionsActivity.this, PERMISSIONS_STORAGE,321);  
	}
	
	private void initViews()
	{
		btn_review=(ImageButton)findViewById(R.id.btn_paperone);
		btn_manageclass=(ImageButton)findViewById(R.id.btn_classmng);
		btn_analyze=(ImageButton)findViewById(R.id.btn_analyze);
		btn_about=(ImageButton)findViewById(R.id.btn_aboutus);
		// This is the single download progress dialog, shared by doNewVersionUpdate, downFile and
		// messageHandler.
		pBar=new ProgressDialog(FunctionsActivity.this);
	}
	
    /**
     * Opens the saved file with the package-archive MIME type so the system installer handles it.
     * apkname must still name the file that downFile wrote.
     */
    void updateApk() {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(new File(
    	Environment.getExternalStorageDirectory(), apkname)),
    	"application/vnd.android.package-archive");
    	startActivity(intent);
    	}
    
    /**
     * Runs on the main thread's looper and dispatches the result strings from both background
     * threads; an unrecognised string does nothing.
     */
    class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// a screen that was left meanwhile shows no dialog
			if(isFinishing())
			{
				return;
			}
		    
			String type=(String)msg.obj;
			if("update".equals(type))
			{
				m_pDialog.cancel();
				doNewVersionUpdate();
			}
			else if("same".equals(type))
			{
				m_pDialog.cancel();
			}
			else if("downSuccess".equals(type))
			{
				// The bar is cancelled before the installer is launched.
				pBar.cancel();
				Toast.makeText(getApplicationContext(), "下载成功",Toast.LENGTH_SHORT).show();
				updateApk();
				
			}
			else if("downFail".equals(type))
			{
				pBar.cancel();
				Toast.makeText(getApplicationContext(), "下载失败",Toast.LENGTH_SHORT).show();
			}
		}
	}
    
	@Override
	public void onBackPressed() {
		AlertDialog.Builder quitBuild = new AlertDialog.Builder(this);
		quitBuild.setTitle("提示");
		quitBuild.setMessage("退出登录?");
		quitBuild.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.dismiss();
					}
				});
		quitBuild.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		quitBuild.show();
	}
}
