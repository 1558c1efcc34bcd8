/*
 * Base screen for each step of a point visit: it restores the point id, step index and spinner
 * selection when recreated, loads the visited point and its ordered step list, shows the point
 * name and the current step's title, then calls initDataCallBack. The point and steps come from
 * the application object first, and intent extras can override pointId and the step index. If the
 * point or its steps are missing, they are rebuilt from local DAOs in a background task. nextStep
 * maps the next step's form string to an activity, passes it PointId and CurrentStepNum, and
 * finishes this screen; after the last step it returns to MainActivity.
 */
package com.dortalio.kqtong.common;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.dao.EnumDao;
import com.dortalio.dao.PointDao;
import com.dortalio.dao.VisitDao;
import com.dortalio.entity.Header;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientInvUpActivity;
import com.dortalio.kqtong.collecting.ClientSoAddActivity;
import com.dortalio.kqtong.collecting.ClientVisitActivity;
import com.dortalio.kqtong.collecting.VisitAssetActivity;
import com.dortalio.kqtong.collecting.VisitCompeteActivity;
import com.dortalio.kqtong.collecting.VisitDisplayActivity;
import com.dortalio.kqtong.collecting.VisitPhotoActivity;
import com.dortalio.kqtong.collecting.VisitPrepareActivity;
import com.dortalio.kqtong.collecting.VisitSignActivity;
import com.dortalio.kqtong.collecting.VisitStepActivity;
import com.dortalio.kqtong.sp.PointListActivity;
import com.dortalio.pojo.ChannelStep;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.Step;
import com.dortalio.response.InitStepResponse;
import com.dortalio.util.GsonUtils;

import java.util.List;

public class BaseActivityForVisiting extends BaseActivity{
	public Button back,cannel,ok;
	public Button next;
	public TextView title,topTitle;
	public RelativeLayout search;
	/**
	 * Ordered steps of the current point; currentStepNum is an index into this list and must be
	 * within its bounds when a step is read.
	 */
	public List<Step> currentPointSteps;
	/**
	 * Only ever set to false in this class, by the back button and the back key.
	 */
	public boolean isClickNext = false;
	public String pointId;
	public Point point;
	public Step step;
	public String currentFileUrl;  //当前拜访步骤上传的文件URL
	public int currentStepNum;   //当前拜访步骤的次序
	/**
	 * Kept across recreation and copied from the CurrentSpinnerItem extra; nothing else in this
	 * class reads it.
	 */
	public int currentSpinnerItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved values are assigned before super.onCreate runs, so they are already set for
		// anything that call triggers.
		if(savedInstanceState != null){
			currentFileUrl = savedInstanceState.getString("URL");
			pointId = savedInstanceState.getString("PointId");
			currentStepNum = savedInstanceState.getInt("CurrentStepNum");
			currentSpinnerItem = savedInstanceState.getInt("CurrentSpinnerItem");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findView() {
		back = (Button) findViewById(R.id.visiting_top_back);
		topTitle = (TextView) findViewById(R.id.visiting_top_title);
		next = (Button) findViewById(R.id.visiting_top_next);
		search = (RelativeLayout) findViewById(R.id.visit_signin_RelativeLayout);
		search.setBackgroundResource(R.drawable.opc_edit_item_bg);
		search.setEnabled(false);
		title = (TextView) findViewById(R.id.visit_select_pointname);
		TextView tv1 = (TextView)findViewById(R.id.visit_tv1);
		tv1.setVisibility(View.GONE);
		
		super.findView();
	}
	
	@Override
	public void setListenner() {
		
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		search.setOnClickListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	
		outState.putString("URL", currentFileUrl);
		outState.putString("PointId", pointId);
		outState.putInt("CurrentStepNum", currentStepNum);
		outState.putInt("CurrentSpinnerItem", currentSpinnerItem);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The lifecycle calls this after onCreate, so it sets the same bundle values again.
		currentFileUrl = savedInstanceState.getString("URL");
		pointId = savedInstanceState.getString("PointId");
		currentStepNum = savedInstanceState.getInt("CurrentStepNum");
		currentSpinnerItem = savedInstanceState.getInt("CurrentSpinnerItem");
	}
	
	@Override
	public void initData() {
		super.initData();
		
		// Application-held state is taken first; the intent extras below can then replace pointId
		// and the step index.
		point = opcAplication.point;
		currentPointSteps = opcAplication.currentPointSteps;
		Intent intent = getIntent();
		if(intent!=null){
			String s = intent.getStringExtra("PointId");
			if(s!=null)
			pointId = s;
			// -1 marks a missing extra; the spinner item is copied only when a step number is
			// present. For example, CurrentStepNum 2 with no spinner extra sets currentSpinnerItem
			// to -1.
			int step_num = intent.getIntExtra("CurrentStepNum", -1);
			int currentSpinnerItem = intent.getIntExtra("CurrentSpinnerItem", -1);
			if(step_num != -1){
				this.currentStepNum = step_num;
				this.currentSpinnerItem = currentSpinnerItem;
			}
		}

		// The database fallback runs when either the point or its step list is missing.
		if(point == null || currentPointSteps.size() == 0){
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					
					PointDao pointDao = new PointDao(opcAplication);
					// pointId here may come from saved state or from the intent.
					point = pointDao.findPointById(pointId);
					if(point != null){
						Log.i("Test", "ChannelId:::" + point.getChannelId());
						if(currentPointSteps.size() == 0){
							Log.i("Test", "重新获取拜访步骤");
							EnumDao enumDao = new EnumDao(opcAplication);
							String json = enumDao.getEnumDataByType("InitStep");
							// Only a value containing "{" is parsed as an InitStepResponse.
							if(json!= null && json.contains("{")){
								InitStepResponse initStepResponse = null;
								initStepResponse = GsonUtils.fromJson(json, InitStepResponse.class);
								Log.i("Test", "result:::" + initStepResponse);
								List<ChannelStep> reList = initStepResponse.getResult();
								List<Step> defaultList = null;
								if(reList!=null&&reList.size()>0){
									Log.i("Test", "list:::" + reList);
									// An entry whose channel id equals the point's replaces the
									// step list, and an id that is null, empty or the text "null"
									// marks the default list; if several entries match, the later
									// one wins.
									for(ChannelStep cs : reList){
										String id = cs.getChannelId();
										Log.i("Test", "cs:::" + id);
										if(id!=null&&id.equals(point.getChannelId())){
											currentPointSteps = cs.getStepList();
										}
										if(id==null||id.equals("")||id.equals("null")){
											defaultList = cs.getStepList();
										}
									}
								}
								// For example, with the point in channel "A" and entries only for
								// "B" and the default, no match is found, so the default list is
								// used.
								currentPointSteps = (currentPointSteps==null||currentPointSteps.size()==0)?defaultList:currentPointSteps;

								VisitDao visitDao = new VisitDao(opcAplication);
								
								String eid = Header.getInstance(opcAplication).getEmployeeId();
								if(currentPointSteps != null){
									// Each step is stamped with the employee, the point id and the
									// point name before it goes to visitDao.findStep.
									for(Step step : currentPointSteps)
									{
										//初始化步骤状态 未完成
										step.setStatusCode("-2");
										step.setEmployeeId(eid);
										step.setPointId(point.getId());
										step.setPoint(point.getName());
										visitDao.findStep(step);
									}
								}
								return null;
							}
							// Reached only when the stored InitStep value is null or has no "{".
							Log.i("Test", "json获取失败");
						}
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					Log.i("Test", "onPostExecute");
					// Runs on the main thread after the background load; the screen closes when no
					// point was found for pointId.
					if(point==null){
						Log.i("Test", "onPostExecute重新获取--point==null");
						finish();
						return;
					}
					if(title!=null)
					title.setText(point.getName());
					if(currentPointSteps == null || currentPointSteps.size()==0){
						Log.i("Test", "currentPointSteps==null");
						finish();
						return;
					}
					// Same display steps as the synchronous branch below, so subclasses get
					// initDataCallBack on either path.
					step = currentPointSteps.get(currentStepNum);
					if(topTitle!=null)
					topTitle.setText(step.getStep());
					initDataCallBack();
					
				};
			}.execute();
		}else{
			// Point and steps were already present, so the step is shown without touching the
			// database.
			Log.i("Test", "数据还在");
			if(title!=null)
			title.setText(point.getName());
			if(currentPointSteps == null || currentPointSteps.size()==0){
				finish();
				return;
			}
			step = currentPointSteps.get(currentStepNum);
			if(topTitle!=null)
			topTitle.setText(step.getStep());
			initDataCallBack();
		}
	}
	
	/**
	 * Hook called once point, steps and the current step are set; it does nothing here.
	 */
	public void initDataCallBack(){
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId())
		{
			case R.id.visiting_top_back:
				isClickNext = false;
				finish();
				break;	
			// The dialog ids come from the buttons wired in showDialog.
			case R.id.visit_dialog_next:  //拜访附加信息进入下一步
				nextStep();
				break;
			case R.id.visit_dialog_back:
				intent = new Intent(BaseActivityForVisiting.this, VisitStepActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.visit_signin_RelativeLayout:
				intent = new Intent(BaseActivityForVisiting.this, PointListActivity.class);
				intent.putExtra("Activity", "BaseActivityForVisiting");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
				break;
		}
	}
	
	public void nextStep(){
		Intent intent = null;
		// num is the index of the step after the current one.
		int num = currentStepNum+1;
		
		// For example, with 5 steps and currentStepNum 4, num is 5, so the visit ends and the
		// application step counter resets to 0.
		if(num == currentPointSteps.size())  //在所有步骤中已经没有下一步了
		{
			intent = new Intent(BaseActivityForVisiting.this, MainActivity.class);
			intent.putExtra("Activity", "RefreshPointList");
			opcAplication.currentStepNum = 0;
		}else{//在所有步骤中还有下一步
			Step nextStep = currentPointSteps.get(num);
			// A form string matching none of these branches leaves intent null, so the screen
			// stays open.
			if(nextStep.getForm().equals("Visit.Ready"))
			{
				intent = new Intent(BaseActivityForVisiting.this, VisitPrepareActivity.class);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}else if(nextStep.getForm().equals("Visit.Sign"))  //客户拜访签到
			{
				intent = new Intent(BaseActivityForVisiting.this, VisitSignActivity.class);
			}else if(nextStep.getForm().equals("Visit.Display"))  //陈列检查
			{
				intent = new Intent(BaseActivityForVisiting.this, VisitDisplayActivity.class);
			}else if(nextStep.getForm().equals("Visit.Photo"))  //拜访客户拍照
			{
				intent = new Intent(BaseActivityForVisiting.this, VisitPhotoActivity.class);
			}else if(nextStep.getForm().equals("Visit.Inv"))  //拜访客户库存
			{
				intent = new Intent(BaseActivityForVisiting.this, ClientInvUpActivity.class);
			}else if(nextStep.getForm().equals("Visit.Order"))  //拜访客户提交订单
			{
				intent = new Intent(BaseActivityForVisiting.this, ClientSoAddActivity.class);
			}else if(nextStep.getForm().equals("Visit.Leave"))  //拜访客户签退
			{
				intent = new Intent(BaseActivityForVisiting.this, ClientVisitActivity.class);
			}else if(nextStep.getForm().equals("Visit.Compete")){//拜访竞争对手
				intent = new Intent(BaseActivityForVisiting.this, VisitCompeteActivity.class);
			}else if(nextStep.getForm().equals("Visit.Asset")){//拜访网点设备
				intent = new Intent(BaseActivityForVisiting.this, VisitAssetActivity.class);
			}
			// The application step counter advances even when no form matched.
			opcAplication.currentStepNum = num;
		}
		if(intent != null)
		{
			// MainActivity also gets these extras; its CurrentStepNum then equals the number of
			// steps.
			intent.putExtra("PointId", pointId);
			intent.putExtra("CurrentStepNum", num);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();
		}
	}
	
	public void showDialog(){
		// Both dialog buttons send their clicks to this activity's onClick.
		Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.visit_dialog);
		dialog.findViewById(R.id.visit_dialog_next).setOnClickListener(this);
		dialog.findViewById(R.id.visit_dialog_back).setOnClickListener(this);
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Counts the images whose URL is non-null and non-empty, and returns 0 for a null list; for
	 * example, URLs "a", "" and null give 1.
	 */
	public int imageListValidSize(List<Image> imageList){
		int s = 0;
		if(imageList == null){
			return s;
		}
		for(Image image : imageList){
			if(image.getUrl()!=null&&!image.getUrl().equals("")){
				s++;
			}
		}
		return s;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){  
        // The back key clears the flag and still falls through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){ 
        	isClickNext = false;
        }  
        return super.onKeyDown(keyCode, event);  
    } 
}
