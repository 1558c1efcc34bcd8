/*
 * Edits the visit-summary step for the selected customer point: summary text, next visit date,
 * next plan, visit type and customer status. initStep copies the step held by the base class into
 * the form. getEnumList fills both spinners from locally stored enums, or asks the server for
 * them, with before/after showing a progress dialog. Each time the screen pauses with a point
 * chosen, setData copies the form into the step and SavePreAsyn writes it in the background,
 * updates the point's visit records and may start the upload service. The next button only sets
 * isClickNext, so the following save marks the step as status "1".
 */
package com.dortalio.kqtong.visit;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.EnumDao;
import com.dortalio.dao.PointDao;
import com.dortalio.entity.Channel;
import com.dortalio.entity.Header;
import com.dortalio.entity.PointEnums;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForYYVisiting;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.kqtong.sp.PointListActivity;
import com.dortalio.pojo.Step;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.response.FindPointEmumsResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.List;
import java.util.UUID;

public class YYVisitZJActivity extends BaseActivityForYYVisiting implements LoadDataFromServer{
	
	//拜访总结
	EditText bfzj,xcrq,nextPlan;
	TextView date;
	Spinner spinner,spinnerStatus;
	List<Channel> opcEnumList,opcEnumStatusList;
	DisplayMetrics dm;
	/**
	 * Date picker seed taken from the step's visit date. month holds the 1-based month as parsed.
	 */
	int year;
	int month;
	int day;
	MyDatePickerDialog myDatePickerDialog;
	/**
	 * Ids of the chosen visit type and customer status. They start empty, are loaded from the
	 * step, and are updated by the spinner listeners.
	 */
	String visitTypeId="";
	String visitStatusId="";
	
	ProgressDialog dialog;
	@Override
	public void findView() {
		setContentView(R.layout.visit_visitzj);
		// The layout is set before super.findView, which looks up views in it.
		super.findView();
		stepCode="Visit.Summary";
		bfzj=(EditText) findViewById(R.id.collecting_clientvisit_bfzj);
		xcrq=(EditText) findViewById(R.id.collecting_clientvisit_date);
		nextPlan=(EditText) findViewById(R.id.collecting_clientvisit_dbsx);
		date=(TextView) findViewById(R.id.visit_zj_txrq_date);
		spinner=(Spinner) findViewById(R.id.collecting_clientvisit_bffl);
		spinnerStatus=(Spinner) findViewById(R.id.collecting_clientvisit_khzt);
		
		dm=new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Saving is skipped when no customer point has been chosen, since setData reads the
		// point's id and name.
		if (point!=null) {
			setData();
			save();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// With no point, the two text fields cannot take focus and instead send clicks to onClick,
		// which asks the user to pick a customer first. Otherwise editing is restored. bfzj
		// requests focus last, so it ends up holding the focus.
		if(point==null){
			bfzj.setFocusable(false);
			bfzj.setOnClickListener(this);
			nextPlan.setFocusable(false);
			nextPlan.setOnClickListener(this);
		}
		else
		{
			nextPlan.setOnClickListener(null);
			nextPlan.setFocusable(true);
			nextPlan.setFocusableInTouchMode(true);
			nextPlan.requestFocus();
			bfzj.setOnClickListener(null);
			bfzj.setFocusable(true);
			bfzj.setFocusableInTouchMode(true);
			bfzj.requestFocus();
		}
	}
	@Override
	public void initData() {
		super.initData();
		// When opened from the visit query screen with a point, the customer picker is greyed out
		// and disabled so the point cannot change, and the stored step is loaded.
		if(activity!=null&&activity.equals("ClientVisitQueryActivity")){
			if(point!=null){
				search.setBackgroundResource(R.drawable.opc_edit_item_bg);
				search.setEnabled(false);
				title.setText(point.getName());
				//填充数据
				fillStep();
			}
		}
	}
	//填充step数据
	@Override
	public void initStep() {
		super.initStep();
		if(point!=null)
		{
			// A missing step closes the screen instead of showing an empty form.
			if(step==null){
				finish();
			}else{
				//设置拜访时间
				String datestr=step.getVisitDocDate();
				date.setText(datestr);
				//初始化日期对话框对应的年
				year=Parsent.intStrToInteger(AllDate.prasentDateTimeToYear(datestr));
				//月
				month=Parsent.intStrToInteger(AllDate.prasentDateTimeToMonth(datestr));
				//日
				day=Parsent.intStrToInteger(AllDate.prasentDateTimeToDay(datestr));
	
				//下次拜访时间
				xcrq.setText(step.getNextDate());
				bfzj.setText(step.getDescription());
				nextPlan.setText(step.getNextPlan());
				visitTypeId=step.getVisitTypeId();
				// getEnumList is called only after these ids are read, because initSpinner uses
				// them to pick the initial spinner rows.
				visitStatusId=step.getCustStatusId();
				//设置spiner的对应的选项
				getEnumList();
			}
		}
	}
	@Override
	public void setListenner() {
		super.setListenner();
		xcrq.setOnClickListener(this);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the list that backs the adapter, so opcEnumList must be the
				// same list given to getSpinnerAdapter.
				visitTypeId=opcEnumList.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
		});
		
		spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				visitStatusId=opcEnumStatusList.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
		});
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId())
		{
		case R.id.visit_signin_RelativeLayout:
			Intent intent=new Intent(YYVisitZJActivity.this,PointListActivity.class);
			intent.putExtra("Activity", "YYVisitZJActivity");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.collecting_clientvisit_date:
			if(point!=null)
			{
				// showDialog(1) leads to onCreateDialog, which opens the picker at the stored
				// visit date.
				showDialog(1);
			}else{
				showToast("请点击选择客户");
			}
			break;
		case R.id.collecting_clientvisit_bfzj:
		case R.id.collecting_clientvisit_dbsx:
			if(point==null){
				showToast("请点击选择客户");
			}
			break;
		case R.id.visiting_top_next:
			if(point!=null)
			{
				isClickNext=true;
				// checkIsNull returns false in every case, so this branch always shows the toast
				// and finishes. The actual save happens in onPause, which runs as the activity
				// finishes.
				if(!checkIsNull("01")){
					showToast("提交成功");
					finish();
				}
			}else{
				showToast("请点击选择客户");
			}
			break;
		}
		
	}
	/**
	 * Sets the step's status code: "1" after the next button is pressed, "-1" if any of the three
	 * text fields has text, and otherwise leaves it unchanged. The type argument is not read.
	 */
	private boolean checkIsNull(String type){
		if(isClickNext)
			step.setStatusCode("1");
		else if(!xcrq.getText().toString().equals("")||!nextPlan.getText().toString().equals("")||!bfzj.getText().toString().equals("")){
			step.setStatusCode("-1");
		}
		return false;
	}
	private void save(){
		SavePreAsyn save=new SavePreAsyn();
		save.execute();
	}
	
	/**
	 * 获取拜访种类的数据，本地没有时通过服务器获取
	 */
	public void getEnumList() {
		// Both enum types are fetched in one query. A cached string that parses to null falls
		// through to the server request below.
		String str = new EnumDao(opcAplication).getEnumDataByType("VisitType,CustStatus");
		FindPointEmumsResponse response = GsonUtils.fromJson(str, FindPointEmumsResponse.class);
		if(response!=null){
			initSpinner(response);
		}
		if(response==null){
			FindEnumRequest request=new FindEnumRequest();
			request.setTypeCode("VisitType,CustStatus");
			request.setMethorName("FindAll2");
			request.setServerName("enumserver");
			// The request runs asynchronously through this activity's before/after callbacks, so
			// the spinners are filled later in after.
			new OpcLoadData<FindPointEmumsResponse>(this,opcAplication,"com.dortalio.response.FindPointEmumsResponse").execute(request);
			
		}
	}
	@Override
	public void before() {
		// The progress dialog is created once and reused for later loads.
		if (dialog==null) {
			dialog=new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		dialog.show();
	}
	@Override
	public void after(Object t) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// A null result dismisses the dialog but leaves both spinners empty.
		if (t!=null) {
			FindPointEmumsResponse response=(FindPointEmumsResponse)t;
			initSpinner(response);
		}
	}
	/**
	 * 填充spinner
	 * @param response
	 */
	private void initSpinner(FindPointEmumsResponse response){
		List<PointEnums> enums=response.getResult();
		for (PointEnums em : enums) {
			// Only the "CustStatus" group goes to the status spinner. Every other type code is
			// treated as visit types and overwrites opcEnumList.
			if(em.getTypeCode().equals("CustStatus")){
				opcEnumStatusList=em.getValueList();
				ArrayAdapter adapter=getSpinnerAdapter(opcEnumStatusList);
				spinnerStatus.setAdapter(adapter);
				String custStatus=step.getCustStatusId();//step获取
				for(Channel e:opcEnumStatusList){
					// The step's own status is preferred. When it is null or empty, the row
					// matching the point's current status is selected instead.
					if (custStatus!=null&&!custStatus.equals("")) {
						if(e.getId().equals(custStatus)){
							spinnerStatus.setSelection(opcEnumStatusList.indexOf(e));
							break;
						}
					}else {
						if(e.getId().equals(point.getStatusId())){
							spinnerStatus.setSelection(opcEnumStatusList.indexOf(e));
							break;
						}
					}
				}
			}else{
				opcEnumList=em.getValueList();

				ArrayAdapter adapter=getSpinnerAdapter(opcEnumList);
				spinner.setAdapter(adapter);

			//设置spinner选择项
				for(Channel e:opcEnumList){
					// If no row's id equals visitTypeId, no selection is made and the spinner
					// keeps its default first row.
					if(e.getId().equals(visitTypeId)){
						spinner.setSelection(opcEnumList.indexOf(e));
						break;
					}
				}
			}

		}

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return myDatePickerDialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() { 
			@Override  
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { 
			// monthOfYear is 0-based, so 1 is added back. For example, index 0 is written as month
			// 1. Month and day are not zero-padded.
			xcrq.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth));  
			} 
		}, year, month -1, day);
	}
	private class MyDatePickerDialog extends DatePickerDialog{
		
		public MyDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		
	}
	private void setData(){
		step.setPointId(point.getId());
		step.setPoint(point.getName());
		step.setDocDate(AllDate.getCurrentTime());
		// This value is provisional: the check below replaces it with the current time while the
		// step is uncommitted (iscommited null or "0").
		step.setStepDate(date.getText().toString()+" "+"00:00:00");
		step.setVisitDocDate(AllDate.getCurrentTime());
		step.setNextDate(xcrq.getText().toString());
		step.setNextPlan(nextPlan.getText().toString());
		step.setDescription(bfzj.getText().toString());
		//设置拜访类型
		step.setVisitTypeId(visitTypeId);
		//设置拜访客户状态
		step.setCustStatusId(visitStatusId);
		if(step.getIscommited()==null||step.getIscommited().equals("0"))
			step.setStepDate(AllDate.get24DateTime());
		//设置上传员工ID
		step.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		//设置拜访日志ID
		if(step.getVisitdailyId()==null)
			step.setVisitdailyId(UUID.randomUUID().toString());
	}
	private ArrayAdapter getSpinnerAdapter(final List<Channel> list){
		ArrayAdapter adapter=new ArrayAdapter(this,R.layout.opc_spinner_item_bg,list){
			@Override
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					// Drop-down rows reuse convertView when one is given. getView below inflates a
					// new view on every call.
					if (convertView==null) {
						convertView=getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
					}
					
					TextView label=(TextView)convertView.findViewById(R.id.opc_spinner_item_name);
					Channel channel = list.get(position);
					label.setText(channel.getName());
					return convertView;
				}
				@Override
				public View getView(int position, View convertView,ViewGroup parent) {
					Channel channel = list.get(position);
					View view=LayoutInflater.from(opcAplication).inflate(R.layout.opc_spinner_item_bg, null);
					TextView text=(TextView)view.findViewById(R.id.opc_spinner_item_bg_name);
					text.setText(channel.getName());
					return view;
				}
		};
		return adapter;
	}
	/**
	 * Runs on a background thread: it sets the status code, stores the step, then updates the
	 * point's visit records.
	 */
	private class SavePreAsyn extends AsyncTask<String,Void,Void>{
		@Override
		protected Void doInBackground(String... params) {
			checkIsNull("02");
			visitDao.updateStep(step);
			PointDao pointDao=new PointDao(opcAplication);
			// Status "1" (next pressed) checks for an uploadable step for this employee. If one is
			// found, the point's last-visit time is stamped and the upload service starts when a
			// connection is present. Otherwise the point's today-visit record is updated instead.
			if(step.getStatusCode().equals("1")){
				Step isCanupStep=visitDao.findIsCanUpSteps(
						Header.getInstance(opcAplication).getEmployeeId(),"");
				if(isCanupStep.getVisitdailyId()!=null){//准备上传
					pointDao.updateLastVisitById(point.getId(), AllDate.getCurrentTime());
					if(DisplayUtil.isConnect(opcAplication)){
						Intent upServiceIntent=new Intent(YYVisitZJActivity.this,UpVisitDataService.class);
						startService(upServiceIntent);
					}
				}
				else {
					pointDao.updateTodayVisitById(point.getId(), AllDate.getCurrentTime(), step.getVisitdailyId(), step.getIsUpLoad());
				}
			}else {
				pointDao.updateTodayVisitById(point.getId(), AllDate.getCurrentTime(), step.getVisitdailyId(), step.getIsUpLoad());
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
}
