/*
 * Implements an about screen that shows the installed version name, deletes .jpg files from a
 * folder on external storage, opens the feedback screen and runs an update check. The check
 * fetches a page on a worker thread and takes the JSON between its first '[' and first ']'. It
 * compares that verCode with the installed code and posts "update" or "same" to messageHandler,
 * which shows a dialog on the main thread. Accepting downloads the named APK on another thread,
 * reporting progress through handler and the outcome through messageHandler. On success updateApk
 * installs the file only if its package name and signatures match this app. VerString, apkname,
 * newVerCode, FileLength and DownedFileLength are written by worker threads and read by the
 * handlers.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

public class AboutActivity extends Activity {
	TextView tv_version;
	Button btn_clear,btn_update,btn_advise;
	/**
	 * The page at this address must carry one JSON object between square brackets;
	 * checkServerVerCode discards everything outside them.
	 */
	String VerURl = "http://updates.vendor.example/mobile/ver.html";
	String VerString = "";
	String newVerName, apkname, detail;
	/**
	 * Keeps its last value when a response lacks verCode; it is 0 before any successful check.
	 */
	int newVerCode;
	ProgressDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
		setClickListener();
	}

	private void setClickListener() {
		btn_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(), "清理存储照片",
						Toast.LENGTH_SHORT).show();
				// The dialog is shown and cancelled inside this one click handler, and the
				// deletion runs synchronously on the main thread between the two calls.
				m_pDialog = new ProgressDialog(AboutActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("清理...");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				// 清理语句
				try {
					String filepath = Environment
							.getExternalStorageDirectory().getPath()
							+ "/HopeRec";
					File dirFile = new File(filepath);
					if (!dirFile.exists() || !dirFile.isDirectory()) {
						// 没有根目录
					} else {
						// Any exception in this block, including from a null listing, is
						// swallowed, and the dialog is still cancelled below.
						File[] fil = dirFile.listFiles();
						for (int i = 0; i < fil.length; i++) {
							// A plain substring test: "a.jpg.bak" is deleted too, while "a.JPG" is
							// kept because the match is case-sensitive.
							if (fil[i].getName().contains(".jpg")) {
								fil[i].delete();
							}
						}
					}
				} catch (Exception e) {
				}
				m_pDialog.cancel();

			}
		});
		btn_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// At API level 24 or higher only a toast appears, so the check, download and
				// install path runs only on older releases.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Toast.makeText(getApplicationContext(),
							"Android 7.0 以上暂不支持", Toast.LENGTH_SHORT).show();
				} else {
					checkServerVerCode();
				}
			}
		});
		btn_advise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent classIntent = new Intent();
				classIntent.setClass(AboutActivity.this,AdviceActivity.class);
				startActivity(classIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
	}

	private void initViews() {
		tv_version = (TextView) findViewById(R.id.tv_version);
		// Appends the version name to whatever label text the layout already supplies.
		tv_version.setText(tv_version.getText()+Config.getVerName(getApplicationContext()));
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_advise = (Button) findViewById(R.id.btn_advise);
		// Created once and reused by every download; downFile shows it and MessageHandler cancels
		// it.
		pBar = new ProgressDialog(this);
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//下面是检测更新函数
	//////////////////////////////////////////////////////////////////////////////////
	private void checkServerVerCode() {

		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				try {
						// On failure the toast is posted to the main thread, and parsing still
						// continues with whatever VerString already holds.
						VerString = HtmlService.getHtml(VerURl);
					} catch (Exception e) {
						// a toast is shown from the main thread; this one has no looper
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(AboutActivity.this,"网络连接失败",Toast.LENGTH_SHORT).show();
							}
						});
					}
				int begin = VerString.indexOf("[");
				int end = VerString.indexOf("]");
				// Example: "x[{"verCode":3}]y" gives begin 1 and end 15, leaving {"verCode":3};
				// with no '[' or a ']' before it, the result is empty and no message type is set.
				VerString = begin < 0 || end < begin ? "" : VerString.subSequence(begin+1, end).toString();
				// 服务器返回连接失败时回退
				if (!TextUtils.isEmpty(VerString)) {
					try {
						JSONObject customJson = new JSONObject(VerString);
						// Fields are read in order, so a missing apkname leaves all four
						// unchanged, while a later missing key throws after earlier fields were
						// already replaced.
						if (!customJson.isNull("verCode")) {
							apkname = customJson.getString("apkname");
							newVerCode = customJson.getInt("verCode");
							newVerName = customJson.getString("verName");
							detail = customJson.getString("detail");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int oldVerCode = Config.getVerCode(AboutActivity.this
							.getApplicationContext());
					// Strictly greater triggers an update: installed 3 with server 4 gives
					// "update", while 4 with 4 gives "same".
					if (oldVerCode < newVerCode) {
						msg.obj = "update";
					} else {
						msg.obj = "same";
					}
				}

				// When no bracketed JSON was found, msg.obj stays null and MessageHandler matches
				// none of its cases, so no dialog appears.
				messageHandler.sendMessage(msg);// 发送消息

			}
		}.start();

	}

	private void doNewVersionUpdate() {
		int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:" + verName);
		sb.append(" Code:" + verCode);
		sb.append("\n" + "发现新版本:" + newVerName);
		sb.append(" Code:");
		sb.append(newVerCode);
		sb.append("\n" + "更新内容:" + detail);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("您使用的程序有新版本，是否马上更新?").setMessage(sb.toString())
				.setPositiveButton("是,马上更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						// The bar is switched to horizontal style here, before downFile shows it.
						downFile(download_path + apkname);
					}
				})
				.setNegativeButton("否,暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	private void notNewVersionShow() {
		int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append("\n" + "已是最新版,无需更新!");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	private int FileLength;
	ProgressDialog pBar;
	private int DownedFileLength = 0;
	String download_path = "http://updates.vendor.example/mobile/";

	void downFile(final String url) {
		// Reset so that a repeated download counts its progress from zero again.
		DownedFileLength = 0;
		pBar.show();
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				// The outcome defaults to "downFail" and changes only once the output stream has
				// been closed, so any caught exception reports failure.
				msg.obj = "downFail";
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// Sent to the bar's maximum by message 0; a negative length means the server
					// gave none.
					FileLength = Integer.valueOf(Long.toString(length));
					Message message_0 = new Message();
					message_0.what = 0;
					handler.sendMessage(message_0);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// getApkFile throws IOException for a name that escapes the storage root,
						// which lands in the catch and reports failure.
						File file = getApkFile();
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[4096];
						int ch = -1;
						// Each read of up to 4096 bytes adds to DownedFileLength and posts message
						// 1, e.g. 10000 bytes in full reads give progress 4096, 8192, then 10000.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							DownedFileLength += ch;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
						msg.obj = "downSuccess";
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				messageHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs on the looper captured at construction and dispatches on the string placed in msg.obj
	 * by the worker threads.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// a screen that was left meanwhile shows no dialog
			if (isFinishing()) {
				return;
			}

			String type = (String) msg.obj;
			if ("update".equals(type)) {
				doNewVersionUpdate();
			} else if ("same".equals(type)) {
				notNewVersionShow();
			} else if ("downSuccess".equals(type)) {
				pBar.cancel();
				Toast.makeText(getApplicationContext(), "下载成功",
						Toast.LENGTH_SHORT).show();
				updateApk();
			} else if ("downFail".equals(type)) {
				pBar.cancel();
				Toast.makeText(getApplicationContext(), "下载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Field initializers run on the thread that constructs the activity, so both handlers deliver
	 * to its looper and may touch views.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop); // 创建自定义类对象

	/**
	 * Message 0 sets the bar's maximum from FileLength and message 1 sets its progress from
	 * DownedFileLength.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			switch (msg.what) {
			case 0:
				pBar.setMax(FileLength);
				break;

			case 1:
				pBar.setProgress(DownedFileLength);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG)
						.show();
				break;
			default:

				break;
			}
		};
	};

	/**
	 * Recomputes the path from apkname, deletes the file and reports failure if the signature test
	 * fails, and otherwise hands the file Uri to the package installer.
	 */
	void updateApk() {
		File file;
		try {
			file = getApkFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (!isSignedLikeThisApp(file)) {
			file.delete();
			Toast.makeText(getApplicationContext(), "下载失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Resolves apkname against the storage root and checks canonical paths: "app.apk" passes,
	 * while "../x.apk" resolves above the root and is rejected.
	 */
	private File getApkFile() throws IOException {
		File base = Environment.getExternalStorageDirectory();
		File file = new File(base, apkname);
		if (!file.getCanonicalPath().startsWith(
				base.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file name: " + apkname);
		}
		return file;
	}

	/**
	 * The archive must parse, carry signatures and declare this app's package name; its signature
	 * array is then compared element by element, in order, with the installed one.
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
