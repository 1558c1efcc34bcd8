/*
 * Lets the user enter a competing product (name, brand, spec, unit, remark), saves it on the
 * server, then refreshes the visit steps so the new entry appears in the current step. The OK
 * button builds a SaveCompete request in savePhotoProj and passes it, with this activity as the
 * LoadDataFromServer callback, to OpcLoadData. before shows a shared progress dialog and after
 * checks the SaveResponse. On a result of "1", getStepFromServer fetches InitStep in an AsyncTask,
 * merges one new dot into the current step, stores the data locally and opens
 * VisitCompeteActivity; channelId and step, set in initData, steer that merge.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dortalio.dao.EnumDao;
import com.dortalio.dao.VisitDao;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.pojo.ChannelStep;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.Step;
import com.dortalio.request.BaseRequest;
import com.dortalio.request.SaveCompleteRequest;
import com.dortalio.response.InitStepResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.List;
import java.util.UUID;

public class VisitCompeteAddActivity extends BaseActivityForOneButton implements LoadDataFromServer {
	EditText name,brand,spec,unit,remark;
	Step step;
	String channelId;
	/**
	 * Created on the first save and reused; on a successful save it stays visible through the
	 * refresh and is dismissed by whichever step ends the flow.
	 */
	ProgressDialog dialog;
	SaveCompleteRequest request;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ChannelId", channelId);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		channelId=savedInstanceState.getString("ChannelId");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the value is already set when the base class's onCreate
		// runs.
		if(savedInstanceState!=null){
			channelId=savedInstanceState.getString("ChannelId");
		}
		super.onCreate(savedInstanceState);
	}
	@Override
	public void findView() {
		setContentView(R.layout.visit_photo_add);
		name=(EditText) findViewById(R.id.visit_photo_add_name);
		brand=(EditText) findViewById(R.id.visit_photo_add_brand);
		spec=(EditText) findViewById(R.id.visit_photo_add_spec);
		unit=(EditText) findViewById(R.id.visit_photo_add_unit);
		remark=(EditText) findViewById(R.id.visit_photo_add_description);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.top_one_button__ok){
			savePhotoProj();
		}
	}
	private void savePhotoProj() {
		request=new SaveCompleteRequest();
		request.setServerName("visitserver");
		request.setMethorName("SaveCompete");
		request.setId(UUID.randomUUID().toString());//唯一生成一个id
		request.setBrand(brand.getText().toString());
		request.setName(name.getText().toString());
		request.setRemark(remark.getText().toString());
		request.setuOM(unit.getText().toString());
		request.setSpec(spec.getText().toString());
		OpcLoadData<SaveResponse>loadData=new OpcLoadData<SaveResponse>(this, opcAplication,"com.dortalio.response.SaveResponse");
		loadData.execute(request);
	}
	@Override
	public void initData() {
		super.initData();
		title.setText("竞品档案");
		Intent intent = getIntent();
		if(intent!=null){
			channelId=intent.getStringExtra("ChannelId");
		}
		List<Step>steps=opcAplication.currentPointSteps;
		if(steps!=null){
			step=steps.get(opcAplication.currentStepNum);
		}
	}

	@Override
	public void before() {
		if(dialog==null){
			dialog=new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	@Override
	public void after(Object t) {
		// A null result and any result other than "1" both end the flow here with a toast; only
		// "1" keeps the dialog up and goes on to the refresh.
		if(t==null){
			if(dialog.isShowing()&&(!isFinishing())){
				dialog.dismiss();
			}
			showToast("保存失败");
		}else{
			SaveResponse response=(SaveResponse)t;
			if("1".equals(response.getResult())){
				getStepFromServer();//获取主数据的新数据
			}else{
				if(dialog.isShowing()&&(!isFinishing())){
					dialog.dismiss();
				}
				showToast("保存失败");
			}
		}
	}
	private void getStepFromServer() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				BaseRequest request=new BaseRequest();
				request.setServerName("visitserver");
				request.setMethorName("InitStep");
				OpcLoadData3<InitStepResponse> load=new OpcLoadData3<InitStepResponse>(opcAplication, "com.dortalio.response.InitStepResponse");
				// Calls the loader's doInBackground directly, so the InitStep request runs
				// synchronously on this task's background thread.
				InitStepResponse response=load.doInBackground(request);
				if(response==null){
					return null;
				}else{
					List<ChannelStep>channelStepList=response.getResult();
					List<Step> newsteps=null;
					if(channelStepList!=null&&channelStepList.size()>0){
						// Prefers the entry whose channel id equals channelId and stops there;
						// until then each entry with a null or empty channel id is kept as the
						// fallback. E.g. entries [null→A, "C1"→B] give B for channelId "C1" and A
						// for "C2".
						String key=channelId==null?"":channelId;
						for(ChannelStep cs:channelStepList){
							String key2=cs.getChannelId()==null?"":cs.getChannelId();
							if(key2.equals(key)){
								newsteps=cs.getStepList();
								break;
							}else if(key2.equals("")){
								newsteps=cs.getStepList();
							}
						}
					}
					if(newsteps!=null&&step!=null){
						VisitDao vd = new VisitDao(opcAplication);
						// Only the first new dot whose id is not already in the current step is
						// appended and saved, then both loops stop: old ids [d1,d2] and new
						// [d1,d3,d4] add just d3.
						for(Step ss:newsteps){
							if(ss.getStepId().equals(step.getStepId())){
								List<Dot>oldDots=step.getDot();
								List<Dot>newsDots=ss.getDot();
								for(Dot dd:newsDots){
									boolean isFind=false;
									Dot nw=dd;
									String dotId=nw.getDotId();
									for(Dot old:oldDots){
										if(dotId.equals(old.getDotId())){
											isFind=true;
											break;
										}
									}
									if(!isFind){
										oldDots.add(nw);
										vd.saveAddCompete(step,nw);
										break;
									}
								}
								break;
							}
						}
					}
					// The whole response is stored under "InitStep" whether or not a dot was
					// merged, so any non-null response yields "1".
					EnumDao ed=new EnumDao(opcAplication);
					ed.insertEmum(GsonUtils.toJson(response), "InitStep", "com.dortalio.response.InitStepResponse");
					return "1";
				}
			}
			@Override
			protected void onPostExecute(String result) {
				if(dialog.isShowing()&&(!isFinishing())){
					dialog.dismiss();
				}
				// A null result (no InitStep response) only closes the dialog and keeps this
				// screen open, with no message.
				if(result!=null){
					Intent intent=new Intent(VisitCompeteAddActivity.this,VisitCompeteActivity.class);
					intent.putExtra("CurrentStepNum", opcAplication.currentStepNum);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				}
			}
		}.execute();
	}
	
}
