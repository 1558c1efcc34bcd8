/*
 * Shows one customer's details and offers the actions for that customer. initData takes the
 * customer id from the intent extra "PointId" or, failing that, from opcAplication. It reuses
 * opcAplication.point when the ids match and otherwise asks the server, whose answer arrives in
 * after() and is drawn by fillData. The loss-registration button loads reason types once, builds a
 * dialog and saves the entry through VisitService. The other buttons open the modify and position
 * screens, and a left fling switches to ClientVisitActivity. opcAplication.point and
 * currentPointId are shared with other screens and written back on every successful fill.
 */
package com.dortalio.kqtong.collecting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.entity.Channel;
import com.dortalio.entity.Line;
import com.dortalio.entity.Point;
import com.dortalio.entity.PointLoseUp;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ChannelAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.request.FindPointRequest;
import com.dortalio.response.FindPointResponse;
import com.dortalio.util.AllDate;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.VisitService;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

//客户信息页面
public class ClientInfoActivity extends BaseActivityForOneButton implements LoadDataFromServer ,View.OnTouchListener, GestureDetector.OnGestureListener{
	TextView name;//仅客户名称，带*的名称。
	TextView channelName;// 渠道名称
	TextView abcName;//类别
	TextView statusName;//	状态名称
	TextView linkPerson;//联系人
	TextView mobilePhone;//联系电话
	TextView telPhone;//电话
	TextView address;// 地址
	TextView description;//描述
	TextView coverArea;//覆盖区域
	TextView openDate;//开始营业时间
	TextView visitDay;// 拜访时间
	TextView visitSeq;//拜访频次
	TextView visitRate;//拜访重复频次
	TextView line;//线路
	TextView weiXin;//微信
	TextView qq;//qq
	
	Button lsdj;//流失登记
	Button xxxg;//信息修改
	Button wzbz;//位置修改
	
	/**
	 * The customer on screen, taken either from opcAplication.point or from the server response in
	 * after(); the buttons below check it for null before using it.
	 */
	Point point;
	
	String currentPointId;//当前点的Id.
	
	/**
	 * Created lazily in before() and set to null in onDestroy, so async callbacks that find it
	 * null stop without touching a destroyed screen.
	 */
	ProgressDialog dialog;

	
	GestureDetector mGestureDetector;//滑动手势动作
	
	/**查询需携带参数**/
	String searchText,pageNum;
	
	/**
	 * channelList2 holds the loss reasons; while it is null, a loss-registration click loads them
	 * and builds the dialog.
	 */
	ArrayList<Channel> channelList,channelList2;
	String channelId,channelId2;
	 Dialog lDialog2;
	 Spinner spinner = null;
		EditText edit = null;
		Spinner spinner2 = null;
		EditText edit2 = null;
		
		Button ok = null;
		Button cannel = null;
		Button ok2 = null;
		Button cannel2 = null;

		
		TextView  address_dia,time_dia,time_dia2,pointName_dialog;
	
	@Override
	public void findView() {
		setContentView(R.layout.collecting_clientinfo);
		super.findView();
		lsdj=(Button)findViewById(R.id.collecting_clientinfo_lsdj);
		xxxg=(Button)findViewById(R.id.collecting_clientinfo_xg);
		wzbz=(Button)findViewById(R.id.collecting_clientinfo_motifyPosition);
		name=(TextView)findViewById(R.id.collecting_clientinfo_name);
		channelName=(TextView)findViewById(R.id.collecting_clientinfo_channelName);
		abcName=(TextView)findViewById(R.id.collecting_clientinfo_abcName);
		statusName=(TextView)findViewById(R.id.collecting_clientinfo_statusName);
		linkPerson=(TextView)findViewById(R.id.collecting_clientinfo_linkPerson);
		mobilePhone=(TextView)findViewById(R.id.collecting_clientinfo_mobilePhone);
		telPhone=(TextView)findViewById(R.id.collecting_clientinfo_telPhone);
		address=(TextView)findViewById(R.id.collecting_clientinfo_address);
		description=(TextView)findViewById(R.id.collecting_clientinfo_description);
		coverArea=(TextView)findViewById(R.id.collecting_clientinfo_coverArea);
		openDate=(TextView)findViewById(R.id.collecting_clientinfo_openDate);
		visitDay=(TextView)findViewById(R.id.collecting_clientinfo_visitDay);
		visitSeq=(TextView)findViewById(R.id.collecting_clientinfo_visitSeq);
		visitRate=(TextView)findViewById(R.id.collecting_clientinfo_visitRate);
		line=(TextView)findViewById(R.id.collecting_clientinfo_lines);
		weiXin=(TextView)findViewById(R.id.collecting_clientinfo_weiXin);
		qq=(TextView)findViewById(R.id.collecting_clientinfo_qq);
	}

	@Override
	public void setListenner() {
		super.setListenner();
		lsdj.setOnClickListener(this);
		xxxg.setOnClickListener(this);
		wzbz.setOnClickListener(this);

		// The activity is both the context and the gesture listener, so flings on the scroll view
		// reach onFling below.
		mGestureDetector=new GestureDetector(this);
		ScrollView viewSnsLayout=(ScrollView)findViewById(R.id.collecting_info);
		viewSnsLayout.setOnTouchListener(this);
		viewSnsLayout.setLongClickable(true);
	}

	@Override
	public void initData() {
		super.initData();
		
		searchText=opcAplication.searchText;
		pageNum=opcAplication.pageIndex+"";
		// The intent extra wins; the application field is only a fallback.
		currentPointId = getIntent().getStringExtra("PointId");
		if (currentPointId == null) {// 地图弹窗等入口把客户放在 opcAplication.currentPointId
			currentPointId = opcAplication.currentPointId;
		}
		
		String isShowVisit=getIntent().getStringExtra("IsShowVisit");
		// Only the exact value "1" shows the top button, labelled as visit; a missing or different
		// value hides it.
		if (isShowVisit!= null&&isShowVisit.equals("1")) {
			topButton.setText("拜访");
		}else {
			topButton.setVisibility(View.GONE);
		}

		// Without a customer there is nothing to show, so the page closes.
		if (currentPointId == null) {
			finish();
		}else {
			point=opcAplication.point;
			// The cached customer is reused only when its id matches; otherwise getCurrentPoint
			// fetches it, and fillData runs later from after().
			if (point!=null&&currentPointId.equals(point.getId())) {//从客户页面进来的
				fillData();
			}else {
				getCurrentPoint();
			}
		}
	}

	public void getCurrentPoint() {
		//从前一个页面传递过来的
		getRequestPoint(currentPointId);
	}

	protected void fillData() {
		// A non-empty error text only produces a toast; views, shared fields and preferences stay
		// as they were.
		if (point.getErrorInfo()!=null&&!point.getErrorInfo().equals("")) {
			showToast(point.getErrorInfo());
		}else {
			
			// Storing the customer back lets the next entry with the same id skip the server
			// request.
			opcAplication.point=point;
			
			title.setText(point.getName());
			
			qq.setText(point.getQq());
			weiXin.setText(point.getWeiXin());
			name.setText(point.getName());
			channelName.setText(point.getChannelName());
			statusName.setText(point.getStatusName());
			abcName.setText(point.getAbcName());
			linkPerson.setText(point.getLinkPerson());
			telPhone.setText(point.getTelePhone());
			mobilePhone.setText(point.getMobilePhone());
			address.setText(point.getAddress());
			description.setText(point.getDescription());
			coverArea.setText(point.getCoverArea());
			openDate.setText(point.getOpenDate());
			visitDay.setText(point.getVisitDay());
			visitSeq.setText(point.getVisitSeq());
			visitRate.setText(point.getSeg2());
			List<Line> lines=point.getLine();
			StringBuffer sb=new StringBuffer();
			// Entries are joined with CRLF between them but not after the last, e.g. lines A (seq
			// 1) and B (seq 2) give "A 顺序号1\r\nB 顺序号2"; a null list leaves the field empty.
			if (lines!=null) {
				int i=0,size=lines.size();
				for (Line l : lines) {
					sb.append(l.getLine()+" 顺序号"+l.getSeqNum());
					if (i<(size-1)) {
						sb.append("\r\n");
					}
					i++;
				}
			}
			line.setText(sb.toString());
			
			// The id is taken from the loaded customer, so later actions use the server's id.
			opcAplication.currentPointId=point.getId();
			currentPointId=opcAplication.currentPointId;
			//把访问的点的Id放到共享参数中
			
			SharedPreferences sp=getSharedPreferences("CurrentPointId",Context.MODE_PRIVATE);
			sp.edit().putString("CurrentPointId", currentPointId).commit();
			// Both values go into the same preference file named "CurrentPointId", each committed
			// by its own edit.
			sp.edit().putString("VisitEntry", opcAplication.visitEntry).commit();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from the bottom points view are ignored entirely, including the base class
		// handling.
		if(v.getId() != R.id.collecting_visitbeforebottom_points) {
			super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok: //拜访
			// The visit screen gets the customer through opcAplication.currentPointId, not through
			// intent extras.
			Intent intent3 =new Intent(this,VisitStepActivity.class);
			startActivity(intent3);
			opcAplication.currentPointId=currentPointId;
			break;
			
			
		case R.id.collecting_clientinfo_lsdj://流失登记
			
			// Only the first click loads the reason list; afterwards the already built dialog is
			// simply shown again.
			if (channelList2==null) {
				new AsyncTask<Void, Void, ArrayList<Channel>>(){
					@Override
					protected ArrayList<Channel> doInBackground(Void... params) {
						if (opcAplication == null) {
							return null;
						}
						return VisitService.getInstance(opcAplication)
								.getChanelList("ReasonType");
					}
					@Override
					protected void onPostExecute(ArrayList<Channel> result) {
						super.onPostExecute(result);
						// A null dialog means onDestroy has run, so nothing is built for a closed
						// screen.
						if (dialog == null) {
							return;
						}
						dialog.dismiss();
						
						ChannelAdapter adapter=new ChannelAdapter(ClientInfoActivity.this,result);
						// Dialog views are looked up once and kept in fields for later clicks.
						if(lDialog2==null){
							lDialog2 = new Dialog(ClientInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
							lDialog2.setContentView(R.layout.dialog_lsdj);
							spinner2 = (Spinner) lDialog2.findViewById(R.id.dialog_lsdj_spinner);
							time_dia2=(TextView)lDialog2.findViewById(R.id.dialog_lsdj_time);
							pointName_dialog=(TextView)lDialog2.findViewById(R.id.dialog_lsdj_pointName);
							cannel2=(Button)lDialog2.findViewById(R.id.dialog_lsdj_cannel);
							ok2=(Button)lDialog2.findViewById(R.id.dialog_lsdj_ok);
							edit2 = (EditText) lDialog2.findViewById(R.id.dialog_lsdj_edit);
						}
						spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// The reason id comes from channelList2 by position; the list is
								// assigned before the adapter is set below, so it is filled when a
								// selection first fires.
								channelId2=channelList2.get(position).getId();
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}});
						ok2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {

								// The record is built at click time from the chosen reason, the
								// typed text, the application's current location fields and the
								// customer id.
								new AsyncTask<PointLoseUp, Void, String>(){
									@Override
									protected String doInBackground(PointLoseUp... params) {
										if (opcAplication == null) {
											return null;
										}
										return VisitService.getInstance(opcAplication)
												.saveLose(params[0]);
									}
									@Override
									protected void onPostExecute(String result) {
										super.onPostExecute(result);
										if (dialog == null) {
											return;
										}
										// After saving, both the loss dialog and the progress
										// dialog close and the server's reply text is shown as a
										// toast.
										lDialog2.dismiss();
										dialog.dismiss();
										showToast(result);
									}
									@Override
									protected void onPreExecute() {
										super.onPreExecute();
										// This relies on the progress dialog created by before()
										// during the first reason load.
										dialog.show();
									}
								}.execute(new PointLoseUp[]{new PointLoseUp(
										opcAplication.address,channelId2,
										edit2.getText().toString(), 								
										opcAplication.province,opcAplication.city,
										opcAplication.district,
										opcAplication.longitudeStr,opcAplication.latitudeStr,
										currentPointId
										)});
							}
						});
						 cannel2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								lDialog2.dismiss();
							}
						}); 

						 // Time and name are filled only when the list is loaded; later reopenings
						 // keep those values.
						 time_dia2.setText(AllDate.get24DateTime());
						 pointName_dialog.setText(point != null ? point.getName() : "");
						lDialog2.show();
						// The list must be stored before setAdapter, because the selection
						// listener reads it by position.
						channelList2=result;
						spinner2.setAdapter(adapter);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// Creates and shows the progress dialog that onPostExecute dismisses.
						before();
					}
					
				}.execute();
			}else {
				lDialog2.show();
			}
			
			break;
		case R.id.collecting_clientinfo_motifyPosition://位置标注
			// Position editing needs a customer with an id; the caller name is passed as
			// "ClientInfoActivity".
			if (point!=null&&point.getId()!=null) {
				Intent intent=new Intent(ClientInfoActivity.this,ClientInfoPositionMotifyActivity.class);
				intent.putExtra("PointId", point.getId());
				intent.putExtra("Activity", "ClientInfoActivity");
				startActivity(intent);
			}
			break;
		case R.id.collecting_clientinfo_xg://信息修改
			if (point!=null) {
				Intent intent2=new Intent(ClientInfoActivity.this,ClientInfoMotifyActivity.class);
				// The modify screen is opened with type "0" and the customer id.
				intent2.putExtra("type", "0");
				intent2.putExtra("PointId", point.getId());
				startActivity(intent2);
			}
		
			break;
		}
		}
	}

	
	/**
	 * 通过id获取客户信息
	 */
	public void getRequestPoint(String pointId) {
		// A "Find" request to "pointserver" for the given id; OpcLoadData receives this activity
		// as its callback target and the response class name used by the cast in after().
		FindPointRequest request=new FindPointRequest();
		request.setId(pointId);
		request.setMethorName("Find");
		request.setServerName("pointserver");
		new OpcLoadData<Object>(this, opcAplication,"com.dortalio.response.FindPointResponse").execute(request);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing these makes pending callbacks return early and makes background tasks return
		// null.
		dialog=null;
		opcAplication=null;
	}
	
	@Override
	public void before() {
		// Created once and shown only when not already visible, so repeated calls never stack
		// dialogs.
		if (dialog == null) {
			dialog=new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	@Override
	public void after(Object t) {
		if (dialog != null&&dialog.isShowing()) {
			dialog.dismiss();
		}
		// A null result leaves the screen unchanged; otherwise the response is cast to the class
		// named in getRequestPoint.
		if (t != null) {
			FindPointResponse response=(FindPointResponse) t;
			point=response.getResult();
			fillData();
		}
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1!=null&&e2!=null) {
			// A leftward drag of more than 150 pixels counts, e.g. start x 400 and end x 200 give
			// 200; any nonzero horizontal speed then opens the visit list and closes this screen
			// with a fade.
			if(e1.getX() - e2.getX()>150){// 起点在终点右边，说明是向左滑动了
				if(Math.abs(velocityX)>0){
				Intent intent=new Intent(ClientInfoActivity.this,ClientVisitActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}  
		}
		
		// The result is false whether or not the fling switched screens.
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
		// Every touch on the scroll view goes to the gesture detector, and its result becomes the
		// touch listener's return value.
		return mGestureDetector.onTouchEvent(event);	
		
	}
}
