/*
 * Collects a feedback title, body and contact detail and sends them as a plain-text mail. Sending
 * runs on a worker thread with fixed server settings, after both the title and the body are found
 * non-empty. The thread posts "s" or "f" to messageHandler, which runs on the main thread, cancels
 * the spinner and reports the result. On success, confirming the dialog closes the screen.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlerex.mail.MailSenderInfo;
import com.ixlerex.mail.SimpleMailSender;

public class AdviceActivity extends Activity {
	EditText et_title,et_content,et_contract;
	Button btn_send;
	ProgressDialog m_pDialog;
	String str_subject,str_content;
	/**
	 * Written by the send thread; only its value at the moment of sending decides the message.
	 */
	Boolean state_send;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		InitViews();
		setListener();
	}

	private void setListener() {
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Obtained once per click and final, so the send thread can set its obj before
				// posting it.
				final Message msg = Message.obtain();
				str_subject = "用户反馈： "+et_title.getText().toString();
				// The body is the content followed by the contact label and the contact field, so
				// an empty contact still leaves the label.
				str_content = et_content.getText().toString()+" *联系方式:"+et_contract.getText().toString();
				// the fields themselves are checked; subject and content always carry their prefixes
				if(et_title.getText().toString().equals("")||et_content.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请填写完整", Toast.LENGTH_SHORT).show();
				}else{
					m_pDialog = new ProgressDialog(AdviceActivity.this);
					m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_pDialog.setMessage("提交中...");
					m_pDialog.setIndeterminate(false);
					m_pDialog.setCancelable(true);
					m_pDialog.show();
					new Thread(){
						public void run(){
					MailSenderInfo mailInfo = new MailSenderInfo();   
					// Port 25 with authentication enabled; sendTextMail's boolean result alone
					// picks success or failure.
					mailInfo.setMailServerHost("smtp.126.com");   
					mailInfo.setMailServerPort("25");   
					mailInfo.setValidate(true);   
					mailInfo.setUserName("feedback.sender@mail.example");   
					mailInfo.setPassword("YOUR_MAIL_PASSWORD");//您的邮箱密码   
					mailInfo.setFromAddress("feedback.sender@mail.example");   
					mailInfo.setToAddress("feedback.inbox@mail.example");   
					mailInfo.setSubject(str_subject);   
					mailInfo.setContent(str_content);   
					//这个类主要来发送邮件   
					SimpleMailSender sms = new SimpleMailSender();
				 state_send = sms.sendTextMail(mailInfo);//发送文体格式   
				if(state_send){
					msg.obj = "s";
				}else{
					msg.obj = "f";
				}
				messageHandler.sendMessage(msg);
						}
					}.start();
				}
			}
		});
	}
	private void InitViews(){
		et_title = (EditText)findViewById(R.id.et_title);
		et_content = (EditText)findViewById(R.id.et_content);
		et_contract = (EditText)findViewById(R.id.et_contract);
		btn_send = (Button)findViewById(R.id.btn_send);
	}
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
			// Any value other than "s" is handled as a failure.
			String state = (String) msg.obj;
			if ("s".equals(state)) {
				m_pDialog.cancel();
				Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
				Dialog dialog = new AlertDialog.Builder(AdviceActivity.this).setTitle("提交成功")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Closing the screen happens only after the user confirms the
								// success dialog.
								finish();
							}
						}).create();// 创建
				// 显示对话框
				dialog.show();
			}else{
				m_pDialog.cancel();
				Toast.makeText(getApplicationContext(), "提交失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Captured while the activity is constructed, so messageHandler delivers on that thread's
	 * looper.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop); // 创建自定义类对象
}
