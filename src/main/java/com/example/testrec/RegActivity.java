/*
 * Runs a registration screen where the user picks a province, city, area and school from server
 * lists and then submits account details. Each picker button shows a spinner and fetches a JSON
 * array on a new thread through HopeCall. That thread fills a pair of parallel name and ID lists,
 * then posts a tagged message to MessageHandler, which opens a list dialog built from those lists.
 * Choosing an item stores its ID in the shared RegInfo. The city, area and school fetches read the
 * ID chosen one level up, so the pickers are meant to be used in that order. The register button
 * sends all stored values, and the handler turns the reply code into feedback.
 */
package com.example.testrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlerex.dateoperate.RegInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends Activity {
	// my loading dialog
	ProgressDialog m_pDialog;

	/**
	 * Holds every value sent on registration. The picker dialogs write the IDs and the register
	 * button writes the text fields, and then a worker thread reads them all.
	 */
	RegInfo myRegInfo;

	// UI
	EditText et_username;
	EditText et_userpsw;
	EditText et_name;
	EditText et_tel;

	Button btn_province;
	Button btn_city;
	Button btn_area;
	Button btn_school;
	Button btn_reg;

	String str_username;
	String str_userpsw;
	String str_name;
	String str_tel;
	/**
	 * Reply of userReg. The worker thread writes it before it sends the "reg" message, and the
	 * handler reads it after that message arrives; it is null until the first registration
	 * attempt.
	 */
	String regResult;

	/**
	 * Each name list and the ID list after it are filled in the same loop, so index i of both
	 * describes the same entry. The dialog's item index is used to look up both lists.
	 */
	final ArrayList<String> provinceName = new ArrayList<String>();
	final ArrayList<String> provinceID = new ArrayList<String>();
	final ArrayList<String> cityName = new ArrayList<String>();
	final ArrayList<String> cityID = new ArrayList<String>();
	final ArrayList<String> areaName = new ArrayList<String>();
	final ArrayList<String> areaID = new ArrayList<String>();
	final ArrayList<String> schoolName = new ArrayList<String>();
	final ArrayList<String> schoolID = new ArrayList<String>();
	/**
	 * Field initialisers run while the activity is being constructed, so this is the looper of the
	 * constructing thread. Messages from the worker threads are handled there, and that is where
	 * the dialogs are built.
	 */
	Looper loop = Looper.myLooper();
	final MessageHandler messageHandler = new MessageHandler(loop);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// initViews must come first, because it creates myRegInfo and finds the buttons that
		// setListener attaches listeners to; in the other order setOnClickListener would be called
		// on null.
		initViews();
		setListener();
	}

	private void setListener() {
		btn_province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each click puts a new spinner in the field, so the handler's cancel closes the
				// most recent one.
				m_pDialog = new ProgressDialog(RegActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setTitle("选择省份");
				m_pDialog.setMessage("加载中");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();

				// The network call runs off the looper thread, and its results reach the UI only
				// through messageHandler.
				Thread thread = new Thread() {
					public void run() {
						Message funMsg = Message.obtain();

						// 获取省份下来列表
						HopeCall serviceCall = new HopeCall();
						// The province list is requested with the fixed argument "1", while the
						// lower levels pass the ID chosen one level up.
						String result_ProvinceList = serviceCall.getArea("1");

						// Clearing before parsing makes a repeated click show only the latest
						// reply instead of appending to the old entries.
						provinceName.clear();
						provinceID.clear();

						try {
							// On a JSONException the stack trace is printed and the lists keep
							// whatever was added before the error, which may be nothing. The
							// message is still sent, so the spinner still closes and the dialog
							// may be empty.
							JSONArray arr = new JSONArray(result_ProvinceList);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject tempJson = (JSONObject) arr.get(i);
								provinceName.add(tempJson.getString("areaname"));
								provinceID.add(tempJson.getString("id"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The tag chooses the branch in handleMessage.
						funMsg.obj = "province";
						messageHandler.sendMessage(funMsg);
					}
				};
				thread.start();
			}
		});

		btn_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				m_pDialog = new ProgressDialog(RegActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setTitle("选择城市");
				m_pDialog.setMessage("加载中");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();

				Thread thread = new Thread() {
					public void run() {
						Message funMsg = Message.obtain();

						// 获取城市列表
						HopeCall serviceCall = new HopeCall();
						// Reads the province ID stored by the province dialog. If no province was
						// picked yet, the value RegInfo holds before any pick is passed as it is.
						String result_CityList = serviceCall
								.getArea(myRegInfo.getProvinceId());

						cityName.clear();
						cityID.clear();

						try {
							JSONArray arr = new JSONArray(result_CityList);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject tempJson = (JSONObject) arr.get(i);
								cityName.add(tempJson.getString("areaname"));
								cityID.add(tempJson.getString("id"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						funMsg.obj = "city";
						messageHandler.sendMessage(funMsg);
					}
				};
				thread.start();
			}
		});

		btn_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pDialog = new ProgressDialog(RegActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setTitle("选择区");
				m_pDialog.setMessage("加载中");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();

				Thread thread = new Thread() {
					public void run() {
						Message funMsg = Message.obtain();

						// 获取区列表
						HopeCall serviceCall = new HopeCall();
						String result_AreaList = serviceCall.getArea(myRegInfo
								.getCityId());

						areaName.clear();
						areaID.clear();
						try {
							JSONArray arr = new JSONArray(result_AreaList);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject tempJson = (JSONObject) arr.get(i);
								areaName.add(tempJson.getString("areaname"));
								areaID.add(tempJson.getString("id"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						funMsg.obj = "area";
						messageHandler.sendMessage(funMsg);
					}
				};
				thread.start();
			}
		});

		btn_school.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pDialog = new ProgressDialog(RegActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setTitle("选择学校");
				m_pDialog.setMessage("加载中");
				m_pDialog.setIndeterminate(false);
				m_pDialog.setCancelable(true);
				m_pDialog.show();

				Thread thread = new Thread() {
					public void run() {
						Message funMsg = Message.obtain();

						// 获取学校列表
						HopeCall serviceCall = new HopeCall();
						String result_SchoolList = serviceCall
								.getSchool(myRegInfo.getAreaId());

						schoolName.clear();
						schoolID.clear();
						try {
							JSONArray arr = new JSONArray(result_SchoolList);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject tempJson = (JSONObject) arr.get(i);
								// School entries are read with the same areaname and id keys as
								// area entries.
								schoolName.add(tempJson.getString("areaname"));
								schoolID.add(tempJson.getString("id"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						funMsg.obj = "school";
						messageHandler.sendMessage(funMsg);
					}
				};
				thread.start();
			}
		});

		btn_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text fields are copied into myRegInfo on the click thread before the worker
				// starts, so the worker sends the values as they were at click time.
				str_username = et_username.getText().toString();
				myRegInfo.setUsername(str_username);
				str_userpsw = et_userpsw.getText().toString();
				myRegInfo.setUserpsw(str_userpsw);
				str_name = et_name.getText().toString();
				myRegInfo.setName(str_name);
				str_tel = et_tel.getText().toString();
				myRegInfo.setUsertel(str_tel);

				Thread thread = new Thread() {
					public void run() {
						Message regMsg = Message.obtain();

						HopeCall regCall = new HopeCall();
						// Sends the text fields together with the four IDs picked earlier. An ID
						// whose picker was never used goes out as whatever RegInfo held before.
						regResult = regCall.userReg(myRegInfo.getUsername(),
								myRegInfo.getUserpsw(), myRegInfo.getName(),
								myRegInfo.getUsertel(),
								myRegInfo.getProvinceId(),
								myRegInfo.getCityId(), myRegInfo.getAreaId(),
								myRegInfo.getSchoolId());
						regMsg.obj = "reg";
						messageHandler.sendMessage(regMsg);
					}
				};
				thread.start();
			}
		});
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		// One RegInfo lives for the whole screen, so each picker overwrites only its own ID and
		// the other IDs keep earlier choices.
		myRegInfo = new RegInfo();

		et_username = (EditText) findViewById(R.id.et_username);
		et_userpsw = (EditText) findViewById(R.id.et_userpsw);
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);

		btn_province = (Button) findViewById(R.id.btn_province);
		btn_city = (Button) findViewById(R.id.btn_city);
		btn_area = (Button) findViewById(R.id.btn_area);
		btn_school = (Button) findViewById(R.id.btn_school);
		btn_reg = (Button) findViewById(R.id.btn_reg);
	}

	/**
	 * Runs on the looper it is given and branches on the string in msg.obj. Each list branch
	 * copies the names into an array for the dialog and then cancels the spinner that the click
	 * showed.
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

			String select = msg.obj.toString();
			if (select.equals("province")) {
				// The array length equals the list size when the message is handled, so with zero
				// entries the dialog opens with no items.
				final String[] items = new String[provinceName.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = provinceName.get(i);
				}

				new AlertDialog.Builder(RegActivity.this).setTitle("选择省份")
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the index of the clicked row. For example, choosing the
								// third row gives which 2, which shows provinceName.get(2) on the
								// button and stores provinceID.get(2), the ID parsed in the same
								// loop pass.
								btn_province.setText(provinceName.get(which));
								myRegInfo.setProvinceId(provinceID.get(which));
							}
						}).create().show();
				// 取消对话框
				m_pDialog.cancel();
			} else if (select.equals("city")) {
				final String[] items = new String[cityName.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = cityName.get(i);
				}

				new AlertDialog.Builder(RegActivity.this).setTitle("选择城市")
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								btn_city.setText(cityName.get(which));
								myRegInfo.setCityId(cityID.get(which));
							}
						}).create().show();
				// 取消对话框
				m_pDialog.cancel();
			} else if (select.equals("area")) {
				final String[] items = new String[areaName.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = areaName.get(i);
				}

				new AlertDialog.Builder(RegActivity.this).setTitle("选择区")
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								btn_area.setText(areaName.get(which));
								myRegInfo.setAreaId(areaID.get(which));
							}
						}).create().show();
				// 取消对话框
				m_pDialog.cancel();
			} else if (select.equals("school")) {
				final String[] items = new String[schoolName.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = schoolName.get(i);
				}

				new AlertDialog.Builder(RegActivity.this).setTitle("选择学校")
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								btn_school.setText(schoolName.get(which));
								myRegInfo.setSchoolId(schoolID.get(which));
							}
						}).create().show();
				// 取消对话框
				m_pDialog.cancel();
			} else if (select.equals("reg")) {
				// The service answers with a quoted string, so the quotes are part of the match.
				// Codes 0, 1 and 2 each give their own feedback; any other reply, such as the empty
				// one of a failed request, says that registering failed.
				if (regResult.equals("\"[0]\"")) {
					// my loading dialog
					m_pDialog = new ProgressDialog(RegActivity.this);
					m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_pDialog.setTitle("注册成功");
					m_pDialog.setMessage("跳转中");
					m_pDialog.setIndeterminate(false);
					m_pDialog.setCancelable(true);
					m_pDialog.show();
					// The delayed task runs 1500 ms later on this thread's looper: it closes the
					// redirect spinner and opens LoginActivity. The toast below is shown at once,
					// before the jump.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// 结束loading dialog
							m_pDialog.cancel();
							// 进入登录界面
							Intent intent = new Intent();

							intent.setClass(RegActivity.this,
									LoginActivity.class);

							startActivity(intent);
						}
					}, 1500);

					Toast.makeText(getApplicationContext(), "注册成功",
							Toast.LENGTH_SHORT).show();
				} else if (regResult.equals("\"[1]\"")) {
					Toast.makeText(getApplicationContext(), "用户名已经存在",
							Toast.LENGTH_SHORT).show();
				} else if (regResult.equals("\"[2]\"")) {
					Toast.makeText(getApplicationContext(), "信息填写不全",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "注册失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
