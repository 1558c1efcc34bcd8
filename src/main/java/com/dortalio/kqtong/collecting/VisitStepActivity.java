/*
 * Shows the visit steps for one customer point and sends the user to the screen for each step or
 * footer action. initData resolves the point id from saved state, the application object or shared
 * preferences, then loads the point from the local database or, failing that, from the server
 * through the before/after callbacks. initStep then gets the per-channel step lists from the
 * application cache, a locally stored InitStep JSON or the server, and fillMenuAndStep picks the
 * list for the point's channel and refreshes each step against the local visit records. Picking a
 * date in the header reloads the steps for that date from the server. The point, its id, the step
 * list and the current step index are shared with other screens through opcAplication fields, and
 * one ProgressDialog is shared by every load.
 */
package com.dortalio.kqtong.collecting;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.EnumDao;
import com.dortalio.dao.PointDao;
import com.dortalio.dao.VisitDao;
import com.dortalio.entity.Channel;
import com.dortalio.entity.Header;
import com.dortalio.entity.Point;
import com.dortalio.entity.PointLoseUp;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ChannelAdapter;
import com.dortalio.kqtong.collecting.adapter.MenuItemAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.kqtong.sp.OrderListActivity;
import com.dortalio.pojo.ChannelStep;
import com.dortalio.pojo.Step;
import com.dortalio.request.BaseRequest;
import com.dortalio.request.FindPointRequest;
import com.dortalio.request.FindVisitListRequest;
import com.dortalio.response.FindPointResponse;
import com.dortalio.response.FindStepsResponse;
import com.dortalio.response.InitStepResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.VisitService;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements LoadDataFromServer so that this activity receives the server point lookup in before()
 * and after(). The gesture and touch methods all return false, so no event is consumed.
 */
public class VisitStepActivity extends BaseActivityForOneButton implements
		LoadDataFromServer, View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Stays null until the database or server lookup returns, which is why most click handlers
	 * check it before using it.
	 */
	Point point;

	/**
	 * Filled in order from saved instance state, then opcAplication.currentPointId, then the
	 * "CurrentPointId" shared preference.
	 */
	String currentPointId;

	LayoutInflater inflater;
	Button wzbz;
	Button lsdj;
	Button bfls;
	Button ddgz;
	Button jxcxx;

	// 列表组建
	ListView listView;
	TextView address;
	TextView tel;
	TextView linkPerson;
	TextView dbsx;
	TextView preDate;
	TextView date;
	TextView info;
	TextView selectDate;

	LinearLayout linearLayout1;
	LinearLayout linearLayout2;
	LinearLayout dateLinearLayout;

	/**
	 * Today's date, set in initData; month is stored 1-based, so onCreateDialog subtracts 1 before
	 * giving it to the picker.
	 */
	int year;
	int month;
	int day;

	/**
	 * After fillMenuAndStep this is the same list object as opcAplication.currentPointSteps, so
	 * step status changes made through either reference show in the list.
	 */
	List<Step> currentMenuList;

	MenuItemAdapter adapter;

	/**
	 * Created lazily by before() or an onPreExecute; whichever load finishes first dismisses it.
	 */
	ProgressDialog dialog;

	VisitContent ob;
	VisitDao visitDao;

	/**
	 * Name of the calling screen, taken from the "Activity" intent extra; the value
	 * "ClientAddActivity" changes where the back action goes.
	 */
	String activity;
	String visitTypeId;
	String visitDocDate;

	TextView time_dia2;
	TextView pointName_dialog;
	Spinner spinner2 = null;
	EditText edit2 = null;
	Button ok2 = null;
	Button cannel2 = null;
	Dialog lDialog2;
	/**
	 * Id of the reason picked in the loss dialog spinner, sent with the loss record.
	 */
	String channelId2;

	/**
	 * Null until the reason list is first loaded; once set, later taps on the loss button only
	 * reshow lDialog2.
	 */
	ArrayList<Channel> channelList2;

	boolean isLoadStepsFinnish = false;
	/**
	 * Saves the caller name and the point id so a recreated activity shows the same point.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Activity", activity);
		outState.putString("PointId", currentPointId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		activity = savedInstanceState.getString("Activity");
		currentPointId = savedInstanceState.getString("PointId");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate so the fields are already set if base setup reads them;
		// initData uses its fallbacks only while currentPointId is still null.
		if (savedInstanceState != null) {
			activity = savedInstanceState.getString("Activity");
			currentPointId = savedInstanceState.getString("PointId");
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * The header and footer are added to the list before any adapter is set, and fillStepMenuList
	 * sets the adapter later. They scroll together with the step rows.
	 */
	@Override
	public void findView() {
		setContentView(R.layout.collecting_visitstep);
		super.findView();
		listView = (ListView) findViewById(R.id.collecting_visitbefore_listView);
		inflater = LayoutInflater.from(getApplicationContext());
		View header = inflater.inflate(R.layout.collecting_visitstep_header,
				null);
		View footer = inflater.inflate(R.layout.collecting_visitstep_footer,
				null);
		address = (TextView) header
				.findViewById(R.id.visitstep_header_address);
		tel = (TextView) header.findViewById(R.id.visitstep_header_tel);
		linkPerson = (TextView) header
				.findViewById(R.id.visitstep_header_linkPerson);
		dbsx = (TextView) header.findViewById(R.id.visitstep_header_dbsx);
		preDate = (TextView) header.findViewById(R.id.visitstep_header_preDate);
		date = (TextView) header.findViewById(R.id.visitstep_header_date);
		info = (TextView) header.findViewById(R.id.visitstep_header_info);
		selectDate = (TextView) header
				.findViewById(R.id.visitstep_header_selectDate);

		linearLayout1 = (LinearLayout) header
				.findViewById(R.id.visitstep_header_LinearLayoutInfo);
		linearLayout2 = (LinearLayout) header
				.findViewById(R.id.visitstep_header_LinearLayout2);

		dateLinearLayout = (LinearLayout) header
				.findViewById(R.id.visitstep_header_dateLinearLayout);
		listView.addHeaderView(header);
		listView.addFooterView(footer);
		wzbz = (Button) footer
				.findViewById(R.id.visiting_step_footer_wzbz);
		lsdj = (Button) footer
				.findViewById(R.id.visiting_step_footer_lsdj);
		bfls = (Button) footer
				.findViewById(R.id.visiting_step_footer_bfls);
		ddgz = (Button) footer
				.findViewById(R.id.visiting_step_footer_ddgz);
		jxcxx = (Button) footer
				.findViewById(R.id.visiting_step_footer_jxccx);
	}

	@Override
	public void setListenner() {
		super.setListenner();
		wzbz.setOnClickListener(this);
		lsdj.setOnClickListener(this);
		bfls.setOnClickListener(this);
		ddgz.setOnClickListener(this);
		jxcxx.setOnClickListener(this);

		linearLayout1.setOnClickListener(this);
		dateLinearLayout.setOnClickListener(this);

		topButton.setOnClickListener(this);
	}

	/**
	 * One handler for every clickable view, chosen by view id, including the step rows, which the
	 * adapter tags with their position.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Leaving is blocked while isAllowBack is false. Otherwise MainActivity opens with a list
		// refresh flag when the caller was ClientAddActivity, or on tab "2" in any other case.
		case R.id.top_one_button_back:
			if (!isAllowBack()) {
				showToast("带*标志的拜访项必须填写");
			} else {
				if (activity != null && activity.equals("ClientAddActivity")) {
					intent = new Intent(this, MainActivity.class);
					intent.putExtra("Activity", "RefreshPointList");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} else {
					intent = new Intent(this, MainActivity.class);
					intent.putExtra("CurrentTab", "2");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
				adapter = null;
				finish();
			}
			break;
		case R.id.top_one_button__ok:
			if (point == null) {
				showToast("找不到对应信息，无法修改");
				return;
			}
			// The point object goes through opcAplication.point and only its id goes in the
			// intent.
			intent = new Intent(this, ClientInfoMotifyActivity.class);
			intent.putExtra("PointId", point.getId());
			opcAplication.point = point;
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;

		case R.id.visiting_step_footer_wzbz:
			if (point != null) {
				intent = new Intent(this,
						ClientInfoPositionMotifyActivity.class);
				intent.putExtra("BdLon", point.getLongitude());
				intent.putExtra("BdLat", point.getLatitude());
				intent.putExtra("BdAddress", point.getAddress());
				intent.putExtra("PointId", point.getId());
				intent.putExtra("Activity", "VisitStepActivity");
				startActivity(intent);
			}

			break;

		// The first tap loads the "ReasonType" channels in the background and builds the loss
		// dialog. channelList2 is set in onPostExecute, so later taps take the else branch and
		// only reshow the dialog.
		case R.id.visiting_step_footer_lsdj:

			if (point == null) {
				break;
			}
			if (channelList2 == null) {
				new AsyncTask<Void, Void, ArrayList<Channel>>() {

					@Override
					protected ArrayList<Channel> doInBackground(Void... params) {
						return VisitService.getInstance(opcAplication)
								.getChanelList("ReasonType");
					}

					@Override
					protected void onPostExecute(ArrayList<Channel> result) {
						super.onPostExecute(result);
						dialog.dismiss();

						ChannelAdapter adapter = new ChannelAdapter(
								VisitStepActivity.this, result);
						if (lDialog2 == null) {
							lDialog2 = new Dialog(VisitStepActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar);
							lDialog2.setContentView(R.layout.dialog_lsdj);
							spinner2 = (Spinner) lDialog2
									.findViewById(R.id.dialog_lsdj_spinner);
							time_dia2 = (TextView) lDialog2
									.findViewById(R.id.dialog_lsdj_time);
							pointName_dialog = (TextView) lDialog2
									.findViewById(R.id.dialog_lsdj_pointName);
							cannel2 = (Button) lDialog2
									.findViewById(R.id.dialog_lsdj_cannel);
							ok2 = (Button) lDialog2
									.findViewById(R.id.dialog_lsdj_ok);
							edit2 = (EditText) lDialog2
									.findViewById(R.id.dialog_lsdj_edit);
						}

						// Indexes channelList2 by spinner position. The list is assigned to result
						// just before setAdapter further down, so positions match the rows the
						// adapter shows.
						spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								channelId2 = channelList2.get(position).getId();

							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						ok2.setOnClickListener(new View.OnClickListener() {

							@Override
							// 丢失登记
							public void onClick(View v) {

								// Saves a PointLoseUp built from the application's address, region
								// and coordinate fields, the chosen reason, the typed text and the
								// point id. The shared dialog shows during the save, and the
								// returned string is shown as a toast.
								new AsyncTask<PointLoseUp, Void, String>() {
									@Override
									protected String doInBackground(
											PointLoseUp... params) {
										return VisitService.getInstance(
												opcAplication).saveLose(
												params[0]);
									}

									@Override
									protected void onPostExecute(String result) {
										super.onPostExecute(result);
										lDialog2.dismiss();
										dialog.dismiss();
										showToast(result);
									}

									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										dialog.show();
									}

								}.execute(new PointLoseUp[] { new PointLoseUp(
										opcAplication.address, channelId2,
										edit2.getText().toString(),
										opcAplication.province,
										opcAplication.city,
										opcAplication.district,
										opcAplication.longitudeStr,
										opcAplication.latitudeStr,
										currentPointId) });
							}
						});
						cannel2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								lDialog2.dismiss();
							}
						});
						// Stamps the dialog with the current date-time and the point name each
						// time the dialog is built.
						time_dia2.setText(AllDate.get24DateTime());
						pointName_dialog.setText(point.getName());
						lDialog2.show();
						channelList2 = result;
						spinner2.setAdapter(adapter);

					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if (dialog == null) {
							dialog = new ProgressDialog(VisitStepActivity.this);
							dialog.setMessage("请稍等...");
						}
						if (!dialog.isShowing()) {
							dialog.show();
						}
					}

				}.execute();
			} else {
				lDialog2.show();
			}

			break;
		/**
		 * 拜访履历
		 */
		case R.id.visiting_step_footer_bfls:
			intent = new Intent(this, ClientVisitHistoryActivity.class);
			startActivity(intent);
			break;

		/**
		 * 订单跟踪
		 */
		case R.id.visiting_step_footer_ddgz:

			if (point != null) {
				intent = new Intent(this, OrderListActivity.class);
				intent.putExtra("PointId", point.getId());
				startActivity(intent);
			}

			break;
		/**
		 * 进销存信息
		 */
		case R.id.visiting_step_footer_jxccx:
			intent = new Intent(this, ClientInvLookActivity.class);
			intent.putExtra("Activity", "VisitStepActivity");
			startActivity(intent);
			break;

		// Dialog id 1 is built by onCreateDialog, which ignores the id and always returns the date
		// picker.
		case R.id.visitstep_header_dateLinearLayout:
			if (point != null) {
				showDialog(1);
			}
			break;

		case R.id.visitstep_header_LinearLayoutInfo:
			intent = new Intent(this, ClientInfoActivity.class);
			intent.putExtra("PointId", point.getId());
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.visitstep_header_LinearLayout2:
			// Passes the header texts on to the leave screen and sets the current step index to
			// the last row; for example, 5 steps give index 4.
			intent = new Intent(this, ClientVisitActivity.class);
			intent.putExtra("VisitTypeId", visitTypeId);
			intent.putExtra("Description", info.getText().toString());
			intent.putExtra("NextPlan", dbsx.getText().toString());
			intent.putExtra("NextDate", date.getText().toString());
			intent.putExtra("VisitDocDate", visitDocDate);
			intent.putExtra("IsSkip", true);
			startActivity(intent);
			opcAplication.currentStepNum = currentMenuList.size() - 1;
			break;
		case R.id.menu_item_RelativeLayout:
			// The form string of the tapped step picks the target screen. A form matching none of
			// the cases leaves intent null, so nothing starts.
			int index = (Integer) v.getTag();
			Step menu = currentMenuList.get(index);
			if (menu.getForm().equals("Visit.Ready")) {
				intent = new Intent(this, VisitPrepareActivity.class);
			}
			if (menu.getForm().equals("Visit.Sign")) {
				intent = new Intent(this, VisitSignActivity.class);
			}
			if (menu.getForm().equals("Visit.Display")) {
				intent = new Intent(this, VisitDisplayActivity.class);
			}
			if (menu.getForm().equals("Visit.Photo")) {
				intent = new Intent(this, VisitPhotoActivity.class);
			}
			if (menu.getForm().equals("Visit.Inv")) {
				intent = new Intent(this, ClientInvUpActivity.class);
			}
			if (menu.getForm().equals("Visit.Order")) {
				intent = new Intent(this, ClientSoAddActivity.class);
			}
			if (menu.getForm().equals("Visit.Leave")) {
				intent = new Intent(this, ClientVisitActivity.class);
			}
			if (menu.getForm().equals("Visit.Compete")) {
				intent = new Intent(this, VisitCompeteActivity.class);
			}
			if (menu.getForm().equals("Visit.Asset")) {
				intent = new Intent(this, VisitAssetActivity.class);
			}
			if (intent != null) {
				// The point and step index are stored on the application and in the intent, so the
				// step screen can read them from either place.
				opcAplication.point = point;
				opcAplication.currentStepNum = index;
				intent.putExtra("PointId", currentPointId);
				intent.putExtra("CurrentStepNum", index);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			break;
		}
	}

	/**
	 * Returns false only when at least one step has a non-null status other than "0" and at least
	 * one step has isMustStep "0" with status "0" or "-1". Example: statuses "1" and "0", with the
	 * second step's isMustStep "0", give false. If every step is still "-2", nothing counts as
	 * missing and back is allowed. A null or empty list also allows back.
	 */
	private boolean isAllowBack() {
		if (currentMenuList == null || currentMenuList.size() == 0) {
			return true;
		} else {
			boolean isVisiting = false;
			boolean isExitsMust = false;
			for (Step s : currentMenuList) {
				if (s.getStatusCode() != null && !s.getStatusCode().equals("0")) {
					isVisiting = true;
				}
				if (s.getIsMustStep().equals("0")
						&& s.getStatusCode() != null
						&& (s.getStatusCode().equals("0") || s.getStatusCode()
								.equals("-1"))) {
					isExitsMust = true;
				}
			}
			if (isVisiting && isExitsMust) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Refreshes the rows on return so status changes made to the shared step list while another
	 * screen was on top are shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initData() {
		super.initData();
		topButton.setText("修改");
		Calendar c = Calendar.getInstance();
		this.year = c.get(Calendar.YEAR);
		// Calendar months are 0-based; for example, index 2 is stored as month 3.
		int month = c.get(Calendar.MONTH);
		this.day = c.get(Calendar.DAY_OF_MONTH);
		this.month = month + 1;
		// Fallback order for the point id is application field, then shared preferences, and the
		// value found is written back to the application field.
		if (currentPointId == null) {
			currentPointId = opcAplication.currentPointId;

			if (currentPointId == null) {
				SharedPreferences sp = getSharedPreferences(
						"CurrentPointId", MODE_PRIVATE);
				currentPointId = sp.getString("CurrentPointId", null);
				opcAplication.currentPointId = currentPointId;
			}
		}
		// Without a point id, only a toast is shown, and neither the point nor its steps are
		// loaded.
		if (currentPointId == null || currentPointId.equals("")) {
			showToast("未发现客户，请先选择一个");
		} else {
			selectDate.setText(AllDate.getCurrentTime());
			Intent intent = getIntent();
			if (intent != null) {
				// A non-empty "DocDate" extra replaces the default current-time label.
				String date = intent.getStringExtra("DocDate");
				activity = intent.getStringExtra("Activity");
				if (date != null && !date.equals("")) {
					selectDate.setText(date);
				}
			}
			// Tries the local database first. A missing point, or one without an id, goes to
			// getCurrentPoint, whose answer arrives in after(). A found point goes straight to
			// fillData and initStep.
			new AsyncTask<Void, Void, Point>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if (dialog == null) {
						dialog = new ProgressDialog(VisitStepActivity.this);
						dialog.setMessage("请稍等...");
					}
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}

				@Override
				protected Point doInBackground(Void... params) {
					PointDao dao = new PointDao(opcAplication);
					Point pointFromDB = dao.findPointById(currentPointId);
					return pointFromDB;
				}

				@Override
				protected void onPostExecute(Point result) {
					super.onPostExecute(result);
					if (result == null || result.getId() == null) {
						getCurrentPoint(currentPointId);
					} else {
						point = result;
						fillData();
						initStep();
					}

				}

			}.execute();
		}
	}

	/**
	 * Passes this as the callback, so before() shows the shared dialog and after() receives the
	 * FindPointResponse.
	 */
	public void getCurrentPoint(String pointId) {
		FindPointRequest request = new FindPointRequest();
		request.setId(pointId);
		request.setMethorName("Find");
		request.setServerName("pointserver");
		new OpcLoadData<FindPointResponse>(this, opcAplication,
				"com.dortalio.response.FindPointResponse").execute(request);
	}

	/**
	 * Asks the visit server's "Init" method for the steps of point and date. It needs point to be
	 * non-null, and the date dialog that calls it opens only when point is set.
	 */
	protected void getStepByDate(String dateString) {
		FindVisitListRequest request = new FindVisitListRequest();
		request.setServerName("visitserver");
		request.setMethorName("Init");
		request.setDocDate(dateString);
		request.setPointId(point.getId());
		new OpcLoadData<FindStepsResponse>(
				new LoadDataFromServer<FindStepsResponse>() {
					@Override
					public void before() {
					}

					@Override
					public void after(FindStepsResponse t) {
						// The dialog is dismissed here because this callback's before() does
						// nothing. A null response leaves the current list as it is.
						isLoadStepsFinnish = true;
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						if (t != null) {
							fillStepMenuList(t);
						}
					}
				}, opcAplication, "com.dortalio.response.FindStepsResponse")
				.execute(request);

	}

	/**
	 * The parameter shadows the field, so the field is not changed here; fillMenuAndStep assigns
	 * it first. The step index is reset to 0 and a new adapter replaces the old one.
	 */
	private void fillStepMenuList(List<Step> currentMenuList) {
		if (currentMenuList == null) {
			currentMenuList = new ArrayList<Step>();
		}
		opcAplication.currentPointSteps = currentMenuList;
		opcAplication.currentStepNum = 0;
		adapter = new MenuItemAdapter(currentMenuList, VisitStepActivity.this);
		listView.setAdapter(adapter);
	}

	/**
	 * Stores the server result in the field, using an empty list for a null result, so isAllowBack
	 * and the row clicks see the same steps as the adapter.
	 */
	private void fillStepMenuList(FindStepsResponse steps) {
		this.currentMenuList = steps.getResult();
		if (currentMenuList == null) {
			currentMenuList = new ArrayList<Step>();
		}
		opcAplication.currentPointSteps = currentMenuList;
		opcAplication.currentStepNum = 0;
		adapter = new MenuItemAdapter(currentMenuList, VisitStepActivity.this);
		listView.setAdapter(adapter);
	}

	protected void fillData() {
		// A point with error info only shows a toast; the header stays empty and the id is not
		// saved.
		if (point.getErrorInfo() != null) {
			this.showToast(point.getErrorInfo());
		} else {
			opcAplication.point = point;
			address.setText(point.getAddress());
			tel.setText(point.getTelePhone());
			linkPerson.setText(point.getLinkPerson());
			this.title.setText(point.getName());
			info.setText(point.getPreVisitInfo());
			dbsx.setText(point.getUnfinish());
			preDate.setText(point.getPreVisitDate());

			opcAplication.currentPointId = point.getId();
			currentPointId = opcAplication.currentPointId;
			// Persists the point id so a later initData can find the point when both the saved
			// state and the application field are empty. Each edit is committed separately.
			SharedPreferences sp = getSharedPreferences(
					"CurrentPointId", MODE_PRIVATE);
			sp.edit().putString("CurrentPointId", currentPointId)
					.commit();
			sp.edit()
					.putString("VisitEntry",
							opcAplication.visitEntry).commit();

		}
	}

	/**
	 * Called by OpcLoadData before the point request; it reuses the shared dialog or creates it.
	 */
	@Override
	public void before() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * A null result only dismisses the dialog, so no steps load. Otherwise it takes the same path
	 * as a database hit: fillData, then initStep.
	 */
	@Override
	public void after(Object t) {
		if (t == null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			FindPointResponse response = (FindPointResponse) t;
			this.point = response.getResult();
			fillData();
			initStep();
		}
	}

	/**
	 * opcAplication.mapStep caches step lists by channel id across screens, so it is filled at
	 * most once while non-empty. A stored JSON that is null, lacks "{", or fails to parse falls
	 * through to getStepFromServer.
	 */
	private void initStep() {
		if (opcAplication.mapStep.size() == 0) {
			new AsyncTask<Void, Void, InitStepResponse>() {

				@Override
				protected InitStepResponse doInBackground(Void... params) {
					InitStepResponse response = null;
					try {
						String json = new EnumDao(opcAplication)
								.getEnumDataByType("InitStep");
						if (json == null || !json.contains("{")) {
							response = null;
						} else {
							response = GsonUtils.fromJson(json,
									InitStepResponse.class);
						}
					} catch (Exception e) {
					}
					return response;
				}

				@Override
				protected void onPostExecute(InitStepResponse result) {
					super.onPostExecute(result);
					if (result != null) {
						if (VisitStepActivity.this.dialog.isShowing()) {
							VisitStepActivity.this.dialog.dismiss();
						}
						List<ChannelStep> list = result.getResult();
						if (list == null || list.size() <= 0) {
							getStepFromServer();
						} else {
							for (ChannelStep cs : list) {
								// A null channel id is stored under "", which fillMenuAndStep uses
								// as the default list.
								opcAplication.mapStep.put(
										cs.getChannelId() == null ? ""
												: cs.getChannelId(),
										cs.getStepList());
							}
							fillMenuAndStep();
						}
					} else {
						getStepFromServer();
					}
				}

			}.execute();

		} else {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			fillMenuAndStep();
		}
	}

	/**
	 * Uses the list for the point's channel, or the "" list when that channel has none. Example:
	 * channel "C1" with no entry shows mapStep.get(""). If neither key exists, the list is null
	 * and nothing is shown.
	 */
	private void fillMenuAndStep() {
		String key = "";
		if (point.getChannelId() == null) {
			key = "";
		} else {
			key = point.getChannelId();
		}
		if (opcAplication.mapStep.containsKey(key)) {
			opcAplication.currentPointSteps = opcAplication.mapStep.get(key);
		} else {
			opcAplication.currentPointSteps = opcAplication.mapStep.get("");
		}
		currentMenuList = opcAplication.currentPointSteps;
		if (currentMenuList != null) {
			for (Step step : currentMenuList) {
				// Every status is reset to "-2" before each step is passed to visitDao.findStep
				// with the employee and point filled in.
				step.setStatusCode("-2");
			}
			fillStepMenuList(currentMenuList);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					visitDao = new VisitDao(opcAplication);
					String eid = Header.getInstance(opcAplication)
							.getEmployeeId();
					for (Step step : opcAplication.currentPointSteps) {
						step.setEmployeeId(eid);
						step.setPointId(point.getId());
						step.setPoint(point.getName());
						visitDao.findStep(step);
						// Refreshes the adapter after each step so the rows update one by one
						// while the database lookups run.
						publishProgress();
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(Void[] values) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

			}.execute();
		}
	}

	/**
	 * Asks the visit server's "InitStep" method for all channel step lists. fillMenuAndStep runs
	 * for any non-null response, even an empty one, and then works from the cache as it stands.
	 */
	private void getStepFromServer() {
		BaseRequest request = new BaseRequest();
		request.setServerName("visitserver");
		request.setMethorName("InitStep");
		new OpcLoadData<InitStepResponse>(
				new LoadDataFromServer<InitStepResponse>() {
					@Override
					public void before() {
					}

					@Override
					public void after(InitStepResponse t) {
						if (VisitStepActivity.this.dialog.isShowing()) {
							VisitStepActivity.this.dialog.dismiss();
						}
						if (t != null) {
							List<ChannelStep> list = t.getResult();
							if (list != null && list.size() > 0) {
								for (ChannelStep cs : list) {
									opcAplication.mapStep.put(cs
											.getChannelId() == null ? "" : cs
											.getChannelId(), cs.getStepList());
								}
							}
							fillMenuAndStep();
						}
					}
				}, opcAplication, "com.dortalio.response.InitStepResponse")
				.execute(request);
	}

	/**
	 * Returns false, like every gesture callback below, so touches reach the list and the buttons.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	MyDatePickerDialog myDatePickerDialog;

	/**
	 * Opens the picker on the date taken in initData. A picked month index of 6 and day 5 are
	 * written as "-7-5" after the year, with no zero padding, and that text is sent to
	 * getStepByDate.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		myDatePickerDialog = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						selectDate.setText(year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth);
						getStepByDate(selectDate.getText().toString());
					}
				}, this.year, month - 1, day);
		return myDatePickerDialog;
	}

	/**
	 * Adds nothing to DatePickerDialog; it only passes the arguments to the superclass.
	 */
	private class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
	}

	/**
	 * On each change, a background thread asks the visit DAO for a step that can be uploaded. If
	 * that step has a visit daily id, it records the current time as the point's last visit and,
	 * when a connection is available, starts UpVisitDataService.
	 */
	class VisitContent extends ContentObserver {

		public VisitContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			new Thread() {
				@Override
				public void run() {
					VisitDao dao = new VisitDao(opcAplication);
					Step step = dao.findIsCanUpSteps(Header.getInstance(
							opcAplication).getEmployeeId());
					if (step.getVisitdailyId() != null) {
						PointDao pointDao = new PointDao(opcAplication);
						pointDao.updateLastVisitById(point.getId(),
								AllDate.getCurrentTime());
						if (DisplayUtil.isConnect(opcAplication)) {
							Intent serviceUpVisitData = new Intent(
									VisitStepActivity.this,
									UpVisitDataService.class);
							VisitStepActivity.this
									.startService(serviceUpVisitData);
						}
					}
				}
			}.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats the back button logic. A repeat count of 0 means a held key acts only once, and
		// true is returned even when back is blocked, so the system does not close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!isAllowBack()) {
				showToast("带*标志的拜访项必须填写");
			} else {
				Intent intent = null;
				if (activity != null && activity.equals("ClientAddActivity")) {
					intent = new Intent(this, MainActivity.class);
					intent.putExtra("Activity", "RefreshPointList");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} else {
					intent = new Intent(this, MainActivity.class);
					intent.putExtra("CurrentTab", "2");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
				finish();
				adapter = null;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the shared progress dialog so it does not outlive the activity window.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
