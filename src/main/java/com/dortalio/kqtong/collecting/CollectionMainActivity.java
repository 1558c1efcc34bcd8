/*
 * Shows a menu screen whose tiles each open another screen with a fade transition. findView
 * inflates the layout and binds the tiles and title, setListenner sends every tile's clicks to
 * this activity's onClick, and initData writes the heading. setListenner and initData use fields
 * that only findView assigns, so findView has to run first. onClick picks the target screen by the
 * clicked view's id. Both the top back control and the hardware back key return to MainActivity
 * and close this screen.
 */
package com.dortalio.kqtong.collecting;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.sp.OrderListActivity;

/*********************************
 * @Description:客户管理
 *********************************
 */
public class CollectionMainActivity extends BaseActivity3{
	
	/**
	 * One field per menu tile, each bound by its layout id in findView; all stay null until
	 * findView runs.
	 */
	LinearLayout allclient, map, line, add, ddtj, ddcx, cjl, bfcx, xddj, xdcx;
	TextView title;

	@Override
	public void findView() {
		// The content view must be set before the findViewById calls below, or every lookup would
		// return null.
		setContentView(R.layout.collecting_mainactivity);

		allclient = (LinearLayout) findViewById(R.id.collecting_main_allclient); // 我的客户
		map = (LinearLayout) findViewById(R.id.collecting_main_map); // 约访地图
		line = (LinearLayout) findViewById(R.id.collecting_main_line); // 我的业务路线
		add = (LinearLayout) findViewById(R.id.collecting_main_addclient); // 添加客户

		cjl = (LinearLayout) findViewById(R.id.collecting_main_cjl); // 成交量

		ddtj = (LinearLayout) findViewById(R.id.collecting_main_ddtj); // 订单统计
		ddcx = (LinearLayout) findViewById(R.id.collecting_main_ddcx);// 订单查询

		bfcx = (LinearLayout) findViewById(R.id.collecting_main_bfcx); // 拜访查询

		xddj = (LinearLayout) findViewById(R.id.collecting_main_xddj); // 相店点将
		xdcx = (LinearLayout) findViewById(R.id.collecting_main_xdcx); // 相店查询

		title = (TextView) findViewById(R.id.unvisit_top_title);

		// The superclass hook runs only after this class has bound its own views.
		super.findView();
	}

	@Override
	public void setListenner() {
		// Every tile shares this activity as its listener, so onClick must tell them apart by view
		// id.
		add.setOnClickListener(this);
		allclient.setOnClickListener(this);
		map.setOnClickListener(this);
		xddj.setOnClickListener(this);
		xdcx.setOnClickListener(this);
		bfcx.setOnClickListener(this);
		cjl.setOnClickListener(this);
		ddtj.setOnClickListener(this);
		ddcx.setOnClickListener(this);
		line.setOnClickListener(this);

		super.setListenner();
	}

	@Override
	public void initData() {
		super.initData();
		// Relies on title having been bound in findView; called earlier, this line would throw a
		// NullPointerException.
		title.setText("客户管理");
	}

	@Override
	public void onClick(View v) {
		Intent intentMain;
		// Each case matches one layout id; an id that reaches no case falls to default and does
		// nothing.
		switch (v.getId()) {
		// unvisit_top_back is not registered in setListenner, so this case only runs for clicks on
		// that id. It opens MainActivity with Activity set to RefreshPointList and then finishes
		// this activity, the same steps as the back key in onKeyDown.
		case R.id.unvisit_top_back:
			intentMain = new Intent(CollectionMainActivity.this,
					MainActivity.class);
			intentMain.putExtra("Activity", "RefreshPointList");
			startActivity(intentMain);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			this.finish();
			break;
		case R.id.collecting_main_addclient:
			Intent intent4 = new Intent(CollectionMainActivity.this,
					ClientAddActivity.class);
			startActivity(intent4);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.collecting_main_map: // 地图查看
			Intent intentm = new Intent(CollectionMainActivity.this,
					Distributing.class);

			// The map screen gets a Size of 500 and every filter and region extra as an empty
			// string, so the caller always sends the same fixed set of keys.
			intentm.putExtra("Size", 500); // 范围
			intentm.putExtra("SeartText", ""); // 搜索条件
			intentm.putExtra("VisitLineId", ""); // 业务路线Id
			intentm.putExtra("ChannelId", ""); // 渠道Id
			intentm.putExtra("StatusId", ""); // 状态
			intentm.putExtra("ABCId", ""); // ABC类型
			intentm.putExtra("From", ""); // 开始时间
			intentm.putExtra("To", ""); // 结束时间

			// 区域
			intentm.putExtra("Provice", ""); // 省
			intentm.putExtra("City", ""); // 市
			intentm.putExtra("County", ""); // 县
			startActivity(intentm);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.collecting_main_allclient:
			Intent intentAll = new Intent(CollectionMainActivity.this,
					AllClientActivity.class);
			// AllClientActivity receives Activity set to VisitMain as a tag that marks this
			// launch.
			intentAll.putExtra("Activity", "VisitMain");
			startActivity(intentAll);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.collecting_main_line:
			Intent intentline = new Intent(CollectionMainActivity.this,
					LineManagerActivity.class);
			startActivity(intentline);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		case R.id.collecting_main_cjl:
			Intent intent10 = new Intent(CollectionMainActivity.this,
					CollectingDealNumActivity.class);
			startActivity(intent10);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		case R.id.collecting_main_bfcx:
			Intent intentBfcx = new Intent(CollectionMainActivity.this,
					ClientVisitQueryActivity.class);
			startActivity(intentBfcx);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		case R.id.collecting_main_ddcx:
			Intent intent12 = new Intent(CollectionMainActivity.this,
					OrderListActivity.class);
			startActivity(intent12);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		case R.id.collecting_main_ddtj:
			Intent intent11 = new Intent(CollectionMainActivity.this,
					DealTotalActivity.class);
			startActivity(intent11);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		case R.id.collecting_main_xddj:
			Intent intentXddj = new Intent(CollectionMainActivity.this,
					ClientStoreChoiceActivity.class);
			startActivity(intentXddj);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		case R.id.collecting_main_xdcx:
			Intent intentxdcx = new Intent(CollectionMainActivity.this,
					ClientStoreQueryActivity.class);
			startActivity(intentxdcx);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		// Views without a case, such as the title, are ignored.
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key it opens MainActivity with Activity set to RefreshPointList, fades, and
		// finishes this activity, like the unvisit_top_back case in onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intentMain = new Intent(CollectionMainActivity.this,
					MainActivity.class);
			intentMain.putExtra("Activity", "RefreshPointList");
			startActivity(intentMain);
			CollectionMainActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			this.finish();
		}
		// Every key, including back, is still passed to the superclass, and its result is returned
		// unchanged.
		return super.onKeyDown(keyCode, event);
	}

}
