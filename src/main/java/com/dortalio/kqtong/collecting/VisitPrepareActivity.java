/*
 * Shows the current point's contact and visit-schedule details and the step's next date and plan,
 * and offers four buttons that open order lookup, inventory lookup, position edit and info edit
 * screens. point and step are inherited from BaseActivityForVisiting; initData fills the views
 * from them after findView has looked the views up.
 */
package com.dortalio.kqtong.collecting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForVisiting;

public class VisitPrepareActivity extends BaseActivityForVisiting {
	TextView pointName,address,fzr,tel,mobile,channel,bfr,pinci,nextDate,nextPlan;
	Button dhcx,kcxlcx,wzbz,xxxg;
	@Override
	public void findView() {
		setContentView(R.layout.visiting_prepare);
		pointName=(TextView) findViewById(R.id.visit_prepare_point);
		address=(TextView) findViewById(R.id.visit_prepare_address);
		fzr=(TextView) findViewById(R.id.visiting_prepare_fzr);
		tel=(TextView) findViewById(R.id.visiting_prepare_textView_tel);
		mobile=(TextView) findViewById(R.id.visiting_prepare_mobile);
		channel=(TextView) findViewById(R.id.visiting_prepare_qd);
		bfr=(TextView) findViewById(R.id.visiting_prepare_bfr);
		pinci=(TextView) findViewById(R.id.visiting_prepare_bfpc);
		nextDate=(TextView) findViewById(R.id.visiting_prepare_dbsx_date);
		nextPlan=(TextView) findViewById(R.id.visiting_prepare_dbsx_content);
		dhcx=(Button) findViewById(R.id.visiting_prepare_dhcx);
		kcxlcx=(Button) findViewById(R.id.visiting_prepare_kcxlcx);
		wzbz=(Button) findViewById(R.id.visiting_prepare_wzbz);
		xxxg=(Button) findViewById(R.id.visiting_prepare_xxxg);
		super.findView();
	}
	@Override
	public void initData() {
		super.initData();
		fillData();
	}

	/**
	 * No null checks here: point and step must both be set by the time initData runs.
	 */
	private void fillData() {
		pointName.setText(point.getName());
		address.setText(point.getAddress());
		fzr.setText(point.getLinkPerson());
		tel.setText(point.getTelePhone());
		mobile.setText(point.getMobilePhone());
		channel.setText(point.getChannelName());
		bfr.setText(point.getVisitDay());
		pinci.setText(point.getVisitRate());
		// The next date and plan come from the step, not the point.
		nextDate.setText(step.getNextDate());
		nextPlan.setText(step.getNextPlan());
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		// One handler serves the four buttons and the top next button; any other id does nothing
		// beyond super.onClick.
		switch (v.getId()) {
		case R.id.visiting_prepare_dhcx:
			intent=new Intent(this,ClientSoLookActivity.class);
			startActivity(intent);
			break;
		case R.id.visiting_prepare_kcxlcx:
			intent=new Intent(this,ClientInvLookActivity.class);
			startActivity(intent);
			break;
		case R.id.visiting_prepare_wzbz:
			intent=new Intent(this,ClientInfoPositionMotifyActivity.class);
			// Both edit screens receive the point's id under "PointId"; the position editor also
			// gets this screen's name under "Activity".
			intent.putExtra("PointId", point.getId());
			intent.putExtra("Activity", "VisitPrepareActivity");
			startActivity(intent);
			break;
		case R.id.visiting_prepare_xxxg:
			intent=new Intent(this,ClientInfoMotifyActivity.class);
			intent.putExtra("PointId", point.getId());
			startActivity(intent);
			break;
		case R.id.visiting_top_next:
			// showDialog is inherited from the base class.
			showDialog();
			break;
		default:
			break;
		}
	}
	@Override
	public void setListenner() {
		// Registers this activity for the four buttons it looked up, which routes their taps into
		// onClick.
		super.setListenner();
		dhcx.setOnClickListener(this);
		kcxlcx.setOnClickListener(this);
		wzbz.setOnClickListener(this);
		xxxg.setOnClickListener(this);
	}


}
