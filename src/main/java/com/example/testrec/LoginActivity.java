/*
 * Reads the typed name and password on a click and checks them with UserUtil on a worker thread.
 * The verdict is posted as a string to a handler on the main thread. The handler closes the
 * spinner, then opens FunctionsActivity on success or shows an error toast. The register button
 * opens RegActivity without any check.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.renvanix.util.UserUtil;

/**
 * 登陆页面：the launcher. The user name and password are checked with the server on a worker
 * thread; a match opens FunctionsActivity, and logging out there returns here.
 */
public class LoginActivity extends Activity {
	EditText et_username, et_userpsw;
	Button btn_login, btn_register;
	ProgressDialog m_pDialog;

	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_username = (EditText) findViewById(R.id.et_username);
		et_userpsw = (EditText) findViewById(R.id.et_userpsw);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		setListener();
	}

	private void setListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field texts are read here on the UI thread and captured as finals, because
				// the worker thread must not touch the views.
				final String username = et_username.getText().toString();
				final String psw = et_userpsw.getText().toString();
				// A new dialog is made for each click and stored in the field the handler cancels,
				// so each reply closes the latest one.
				m_pDialog = new ProgressDialog(LoginActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("登录中...");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();
				new Thread() {
					public void run() {
						Message loginMsg = Message.obtain();
						// The boolean becomes one of the strings the handler compares: true gives
						// "success" and anything else gives "fail".
						loginMsg.obj = UserUtil.checkUser(username, psw) ? "success" : "fail";
						messageHandler.sendMessage(loginMsg);
					}
				}.start();
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			m_pDialog.cancel();
			// equals is called on the literal, so a null obj counts as a failure instead of
			// throwing.
			if ("success".equals(msg.obj)) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, FunctionsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} else {
				Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
