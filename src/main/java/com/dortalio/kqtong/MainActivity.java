/*
 * Runs the main screen: a ViewPager whose pages are built from a list of menu entries, under a
 * bottom bar of six tab blocks that are shown, sized and highlighted to match. onCreate reads load
 * flags from the "loginvalue" preferences and may start InitDataService. It registers a receiver
 * that records the service's results and refreshes the point and dynamic pages. findView takes the
 * menus cached on the application object, or loads them from the database on a background task,
 * before initMenu builds the pages. tabIndex, saved across recreation and updated while paging,
 * picks the starting page, and onNewIntent routes intent extras to particular pages.
 */
package com.dortalio.kqtong;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.adapter.ViewPagerListAdapter;
import com.dortalio.dao.EnumDao;
import com.dortalio.entity.Header;
import com.dortalio.entity.Menu;
import com.dortalio.kqtong.collecting.CustomMain;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.message.MessageMain;
import com.dortalio.kqtong.office.OfficeMain;
import com.dortalio.kqtong.rest.RestMain;
import com.dortalio.kqtong.service.InitDataService;
import com.dortalio.kqtong.sp.SpMain;
import com.dortalio.kqtong.visit.VisitMain;
import com.dortalio.response.MeunsResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

	/**
	 * Pager position kept across recreation under "TabIndex"; the default 1 opens the second page.
	 * initMenu maps it to a highlight: 0 is Dynamic, 2 is Visit or Point, 3 is Sale or Set, and 4
	 * is Set.
	 */
	int tabIndex = 1;
	/**
	 * Last "CurrentTab" extra received by onNewIntent; only the value "2" triggers an action.
	 */
	String currentTab;

	Button dt, bg, khgl, sp, rest;
	TextView dttv, officetv, khgltv, sptv,visittv, resttv;

	/**
	 * Pages handed to the pager adapter, added by initMenu in the order the menus list gives, one
	 * for each recognised code.
	 */
	private List<View> listViews;

	/**
	 * Stays null until initMenu meets the matching menu code, which is why the key, intent,
	 * broadcast and destroy handlers all check for null first.
	 */
	CustomMain cust;
	MessageMain message;

	/**
	 * Also read by onClick and onKeyDown to compare the visible position with the target.
	 */
	public ViewPager mPager;

	/**
	 * Tab blocks tagged with menu codes in setListenner; initMenu makes a block visible only when
	 * its code appears in the menus.
	 */
	public LinearLayout dt_LinearLayout, office_LinearLayout, sp_LinearLayout,
			qt_LinearLayout, point_LinearLayout;
	/**
	 * onKeyDown shows this bar again when it leaves the customer page's inner second page.
	 */
	public LinearLayout bottomLinearLayout;

	// 初始化数据
	public boolean isLoadPointSuccess;// 最终客户数据是否加载成功
	/**
	 * These four flags are read from preferences in onCreate, and receiver later overwrites each
	 * one from InitDataService's broadcast extras, defaulting to false.
	 */
	public boolean isLoadDynamicSuccess;// 动态是否加载成功
	public boolean isLoadEunmSuccess;// 客户基础信息是否加载成功
	public boolean isLoadStepSuccess;// 步骤是否加载成功

	/**
	 * Parsed once in findView: colorf colours the highlighted tab's text and colord colours every
	 * other tab's text.
	 */
	int colord;
	int colorf;

	Button visit;
	public LinearLayout visit_LinearLayout;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("TabIndex", tabIndex);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		tabIndex = savedInstanceState.getInt("TabIndex");
	}

	/**
	 * Same list object as opcAplication.menus once loaded; onClick uses its order to turn a tag
	 * into a pager position.
	 */
	List<Menu> menus;

	/**
	 * Preferences file "loginvalue", holding the per-employee guide flag and the four load flags.
	 */
	SharedPreferences pre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// tabIndex is restored here so the page choice in initMenu follows the saved position.
			tabIndex = savedInstanceState.getInt("TabIndex");
			listViews = null;
			cust = null;
			message = null;
			menus = null;
		}

		// Opened before anything reads it; the flag checks below depend on it.
		pre = getSharedPreferences("loginvalue", Context.MODE_PRIVATE);

		// Registered before the service may start at the next step so its result broadcasts are
		// not missed; onDestroy unregisters it.
		registerReLoadReceiver();

		// 判断是否是第一次引导，第一次引导时不启动服务
		// key = IsGuide400 + 工号
		boolean isGuide = pre.getBoolean("IsGuide400"
				+ Header.getInstance(opcAplication).getEmployeeId(), true);
		// The flag defaults to true, so an employee id with no stored flag takes the first-run
		// branch.
		if (!isGuide) {
			isLoadEunmSuccess = pre.getBoolean("IsLoadEunmSuccess", false);
			isLoadStepSuccess = pre.getBoolean("IsLoadStepSuccess", false);
			isLoadPointSuccess = pre.getBoolean("IsLoadPointSuccess", false);
			isLoadDynamicSuccess = pre.getBoolean("IsLoadDynamicSuccess", false);
			// The service starts if any one of the four flags is false, for example when points
			// loaded but steps did not.
			if (!(isLoadEunmSuccess && isLoadStepSuccess && isLoadPointSuccess && isLoadDynamicSuccess)) {
				// 有数据未加载成功时开启服务加载本地数据
				Intent serviceIntent = new Intent(this,
						InitDataService.class);
				startService(serviceIntent);

			}
		// 第一次引导：不开启服务，将这些初始化变量置为true
		} else {
			// commit writes the flag synchronously, so the next launch for the same employee id
			// takes the branch above.
			pre.edit()
			.putBoolean("IsGuide400"
					+ Header.getInstance(opcAplication).getEmployeeId(), false)
			.commit();
			// On first run all flags are set true, so nothing waits on a service that was not
			// started.
			isLoadEunmSuccess = true;
			isLoadStepSuccess = true;
			isLoadPointSuccess = true;
			isLoadDynamicSuccess = true;
		}
		// The base onCreate is called only after tabIndex, the receiver and the load flags are in
		// place.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findView() {
		setContentView(R.layout.activity_main);

		// The application object is cast to OPCAplication, which holds the shared menus,
		// productType and currentPointSteps.
		opcAplication = (OPCAplication) getApplicationContext();

		mPager = (ViewPager) findViewById(R.id.main_viewPager);

		dt = (Button) findViewById(R.id.main_dt);
		bg = (Button) findViewById(R.id.main_xtbg);
		khgl = (Button) findViewById(R.id.main_khgl);
		visit = (Button) findViewById(R.id.main_visit);
		sp = (Button) findViewById(R.id.main_sp);
		rest = (Button) findViewById(R.id.main_qt);

		dttv = (TextView) findViewById(R.id.main_dt_tx);
		officetv = (TextView) findViewById(R.id.main_xtbg_tx);
		khgltv = (TextView) findViewById(R.id.main_khgl_tx);
		visittv = (TextView) findViewById(R.id.main_visit_tx);
		sptv = (TextView) findViewById(R.id.main_sp_tx);
		resttv = (TextView) findViewById(R.id.main_qt_tx);

		bottomLinearLayout = (LinearLayout) findViewById(R.id.main_LinearLayout);
		dt_LinearLayout = (LinearLayout) findViewById(R.id.main_dt_LinearLayout);
		office_LinearLayout = (LinearLayout) findViewById(R.id.main_office_LinearLayout);
		point_LinearLayout = (LinearLayout) findViewById(R.id.main_point_LinearLayout);
		visit_LinearLayout = (LinearLayout) findViewById(R.id.main_visit_LinearLayout);
		sp_LinearLayout = (LinearLayout) findViewById(R.id.main_sp_LinearLayout);

		qt_LinearLayout = (LinearLayout) findViewById(R.id.main_qt_LinearLayout);

		listViews = new ArrayList<View>();

		// The colour resources are read back as strings and parsed, yielding int colours for
		// setTextColor.
		colord = Color.parseColor(getString(R.color.bottom_text_color_d));
		colorf = Color.parseColor(getString(R.color.bottom_text_color_f));

		// With menus cached from an earlier load, pages are built at once; otherwise initMenu
		// waits for the database task.
		menus = opcAplication.menus;// 获取到底部菜单的配置

		if (menus == null) {
			getMenusFromDB();
		} else {
			initMenu();
		}
	}

	/**
	 * 初始化底部菜单及页面Adapter
	 */
	private void initMenu() {
		// These record whether Visit or Sale exist, so a restored tabIndex of 2 or 3 can fall back
		// to Point or Set.
		boolean isExitsVisit = false;
		boolean isExitsSale = false;

		// A null list is treated as empty: no blocks are shown and the adapter gets an empty page
		// list.
		int size = menus != null ? menus.size() : 0;

		if (menus != null && size > 0) {
			for (Menu m : menus) {
				if (m.getCode().equals("Dynamic")) {
					// Each visible block gets weight 1/size; with four menus every block gets 0.25
					// and they share the bar evenly.
					dt_LinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT,
							1.0f / size));
					dt_LinearLayout.setVisibility(View.VISIBLE);
					dttv.setText(m.getName());
					message = new MessageMain(MainActivity.this,
							m.getSonMenus(), m.getHeadTitle());
					listViews.add(message.getView());
				}
				if (m.getCode().equals("OA")) {
					office_LinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT,
							1.0f / size));
					office_LinearLayout.setVisibility(View.VISIBLE);
					officetv.setText(m.getName());
					OfficeMain office = new OfficeMain(MainActivity.this,
							m.getSonMenus(), m.getHeadTitle());

					listViews.add(office.getView());
				}
				if (m.getCode().equals("Point")) {
					point_LinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT,
							1.0f / size));
					point_LinearLayout.setVisibility(View.VISIBLE);
					khgltv.setText(m.getName());
					cust = new CustomMain(MainActivity.this, m.getHeadTitle());
					listViews.add(cust.getView());
				}
				if (m.getCode().equals("Visit")) {
					isExitsVisit = true;
					visit_LinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT,
							1.0f / size));
					visit_LinearLayout.setVisibility(View.VISIBLE);
					visittv.setText(m.getName());
					VisitMain vm = new VisitMain(MainActivity.this, m.getSonMenus(), m.getHeadTitle());
					listViews.add(vm.getView());

					// Selecting the Visit menu also sets the application-wide productType to
					// "YYVist".
					opcAplication.productType = "YYVist";
				}
				if (m.getCode().equals("Sale")) {
					isExitsSale = true;
					sp_LinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT,
							1.0f / size));
					sp_LinearLayout.setVisibility(View.VISIBLE);

					sptv.setText(m.getName());
					SpMain sp = new SpMain(MainActivity.this, m.getSonMenus(),
							m.getHeadTitle());
					listViews.add(sp.getView());

				}
				if (m.getCode().equals("Set")) {
					qt_LinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT,
							1.0f / size));
					qt_LinearLayout.setVisibility(View.VISIBLE);
					resttv.setText(m.getName());
					RestMain rest = new RestMain(MainActivity.this,
							m.getSonMenus(), m.getHeadTitle());
					listViews.add(rest.getView());

				}
			}
			// The offscreen limit equals the menu count, so the pager keeps every page alive
			// instead of rebuilding pages as they leave the screen.
			mPager.setOffscreenPageLimit(menus.size());
		}

		mPager.setAdapter(new ViewPagerListAdapter(listViews, this));

		// Values of tabIndex other than 0, 2, 3 and 4, including the default 1, call no highlight
		// method, so the bar keeps the look from the layout file.
		if (tabIndex == 0) {
			setDynamicTab();
		}

		if (tabIndex == 2) {
			if (isExitsVisit) {
				setVisitTab();
			} else {
				setCustomTab();
			}
		}
		if (tabIndex == 3) {
			if (isExitsSale) {
				setSaleTab();
			} else {
				setSetTab();
			}

		}
		if (tabIndex == 4) {
			setSetTab();
		}
		// The jump has no animation; ViewPager clamps the position to the number of pages.
		mPager.setCurrentItem(tabIndex, false);

		// The listener is attached after the initial jump, so that jump does not reach it.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 从数据库拿到菜单数据
	 */
	private void getMenusFromDB() {

		// The menus are read from the "Menus" enum row through EnumDao and parsed with Gson into a
		// MeunsResponse, all off the main thread.
		AsyncTask<Void, Void, MeunsResponse> async = new AsyncTask<Void, Void, MeunsResponse>() {

			@Override
			protected MeunsResponse doInBackground(Void... params) {
				String json = null;
				MeunsResponse response = null;
				try {
					json = new EnumDao(opcAplication).getEnumDataByType("Menus");
					response = GsonUtils.fromJson(json, MeunsResponse.class);
				} catch (Exception e) {

					// On any read or parse failure, the exception and the raw JSON are written to
					// a file and null is returned.
					DisplayUtil.saveSdcard(
							"/sdcard/waiqin/异常捕获/",
							"MeunsResponse:"+e.toString() + "json-----" + json
									+ "\r\n", "error", opcAplication);
				}
				return response;
			}

			@Override
			protected void onPostExecute(MeunsResponse result) {
				super.onPostExecute(result);
				// Without menus the screen cannot be built, so a null result finishes the
				// activity.
				if (result == null) {
					MainActivity.this.finish();
					return;
				}
				menus = result.getMenus();
				// Caching on the application lets later creations skip the database read in
				// findView.
				opcAplication.menus = menus;// 放入全局，供以后使用
				initMenu();
			}
		};
		async.execute();
	}

	@Override
	public void setListenner() {

		dt_LinearLayout.setOnClickListener(this);
		office_LinearLayout.setOnClickListener(this);
		point_LinearLayout.setOnClickListener(this);
		sp_LinearLayout.setOnClickListener(this);
		qt_LinearLayout.setOnClickListener(this);
		visit_LinearLayout.setOnClickListener(this);

		// Each tag equals a menu code, which onClick matches against the menus list to find the
		// pager position.
		dt_LinearLayout.setTag("Dynamic");
		office_LinearLayout.setTag("OA");
		point_LinearLayout.setTag("Point");
		sp_LinearLayout.setTag("Sale");
		qt_LinearLayout.setTag("Set");
		visit_LinearLayout.setTag("Visit");

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		// current counts menus until the tapped code matches. With [Dynamic, OA, Point], tapping
		// Point gives 2. An unmatched tag gives menus.size().
		int current = 0;
		int index = mPager.getCurrentItem();

		String tag = (String) v.getTag();

		if (menus != null) {
			for (Menu m : menus) {
				if (m.getCode().equals(tag)) {
					break;
				}
				current++;
			}

			// Tapping the tab of the page already shown does nothing.
			if (index != current) {
				switch (v.getId()) {
				case R.id.main_dt_LinearLayout:
					setDynamicTab();
					mPager.setCurrentItem(current, false);
					break;
				// The OA highlight is applied inline, the same pattern as the set*Tab methods but
				// with the office block selected.
				case R.id.main_office_LinearLayout:
					dt.setBackgroundResource(R.drawable.bottom_dynamic_d);
					bg.setBackgroundResource(R.drawable.bottom_office_f);
					khgl.setBackgroundResource(R.drawable.bottom_point_d);
					sp.setBackgroundResource(R.drawable.bottom_sp_d);
					rest.setBackgroundResource(R.drawable.bottom_set_d);
					visit.setBackgroundResource(R.drawable.bottom_visit_d);
					dt_LinearLayout
							.setBackgroundResource(R.color.bottom_bg_color_d);
					office_LinearLayout
							.setBackgroundResource(R.color.bottom_bg_color_f);
					point_LinearLayout
							.setBackgroundResource(R.color.bottom_bg_color_d);
					visit_LinearLayout
					.setBackgroundResource(R.color.bottom_bg_color_d);
					sp_LinearLayout
							.setBackgroundResource(R.color.bottom_bg_color_d);
					qt_LinearLayout
							.setBackgroundResource(R.color.bottom_bg_color_d);
					dttv.setTextColor(colord);
					officetv.setTextColor(colorf);
					khgltv.setTextColor(colord);
					visittv.setTextColor(colord);
					sptv.setTextColor(colord);
					resttv.setTextColor(colord);
					mPager.setCurrentItem(current, false);
					break;
				case R.id.main_point_LinearLayout:
					setCustomTab();
					mPager.setCurrentItem(current, false);
					break;
				case R.id.main_visit_LinearLayout:
					setVisitTab();
					mPager.setCurrentItem(current, false);
					break;
				case R.id.main_sp_LinearLayout:
					setSaleTab();
					mPager.setCurrentItem(current, false);
					break;
				case R.id.main_qt_LinearLayout:
					setSetTab();
					mPager.setCurrentItem(current, false);
					break;
				}
			}
		}

	}

	/**
	 * Each set*Tab method resets all six icons, block backgrounds and texts to the _d resources
	 * and colord, then marks its own tab with _f and colorf; this one marks Set.
	 */
	private void setSetTab() {
		dt.setBackgroundResource(R.drawable.bottom_dynamic_d);
		bg.setBackgroundResource(R.drawable.bottom_office_d);
		khgl.setBackgroundResource(R.drawable.bottom_point_d);
		sp.setBackgroundResource(R.drawable.bottom_sp_d);
		rest.setBackgroundResource(R.drawable.bottom_set_f);
		visit.setBackgroundResource(R.drawable.bottom_visit_d);
		dt_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		office_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		point_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		visit_LinearLayout
				.setBackgroundResource(R.color.bottom_bg_color_d);
		sp_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		qt_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_f);
		dttv.setTextColor(colord);
		officetv.setTextColor(colord);
		khgltv.setTextColor(colord);
		visittv.setTextColor(colord);
		sptv.setTextColor(colord);
		resttv.setTextColor(colorf);
	}

	/**
	 * Marks the Sale tab as selected.
	 */
	private void setSaleTab() {
		dt.setBackgroundResource(R.drawable.bottom_dynamic_d);
		bg.setBackgroundResource(R.drawable.bottom_office_d);
		khgl.setBackgroundResource(R.drawable.bottom_point_d);
		sp.setBackgroundResource(R.drawable.bottom_sp_f);
		rest.setBackgroundResource(R.drawable.bottom_set_d);
		visit.setBackgroundResource(R.drawable.bottom_visit_d);
		dt_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		office_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		point_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		visit_LinearLayout
				.setBackgroundResource(R.color.bottom_bg_color_d);;
		sp_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_f);
		qt_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		dttv.setTextColor(colord);
		officetv.setTextColor(colord);
		khgltv.setTextColor(colord);
		visittv.setTextColor(colord);
		sptv.setTextColor(colorf);
		resttv.setTextColor(colord);
	}

	/**
	 * Marks the Visit tab as selected.
	 */
	private void setVisitTab() {
		dt.setBackgroundResource(R.drawable.bottom_dynamic_d);
		bg.setBackgroundResource(R.drawable.bottom_office_d);
		khgl.setBackgroundResource(R.drawable.bottom_point_d);
		sp.setBackgroundResource(R.drawable.bottom_sp_d);
		rest.setBackgroundResource(R.drawable.bottom_set_d);
		visit.setBackgroundResource(R.drawable.bottom_visit_f);
		dt_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		office_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		point_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		visit_LinearLayout
				.setBackgroundResource(R.color.bottom_bg_color_f);
		sp_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		qt_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		dttv.setTextColor(colord);
		officetv.setTextColor(colord);
		khgltv.setTextColor(colord);
		visittv.setTextColor(colorf);
		sptv.setTextColor(colord);
		resttv.setTextColor(colord);
	}

	/**
	 * Marks the Dynamic tab as selected.
	 */
	private void setDynamicTab() {
		dt.setBackgroundResource(R.drawable.bottom_dynamic_f);
		bg.setBackgroundResource(R.drawable.bottom_office_d);
		khgl.setBackgroundResource(R.drawable.bottom_point_d);
		sp.setBackgroundResource(R.drawable.bottom_sp_d);
		rest.setBackgroundResource(R.drawable.bottom_set_d);
		visit.setBackgroundResource(R.drawable.bottom_visit_d);
		dt_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_f);
		office_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		point_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		visit_LinearLayout
				.setBackgroundResource(R.color.bottom_bg_color_d);
		sp_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		qt_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		dttv.setTextColor(colorf);
		officetv.setTextColor(colord);
		khgltv.setTextColor(colord);
		visittv.setTextColor(colord);
		sptv.setTextColor(colord);
		resttv.setTextColor(colord);
	}

	/**
	 * Marks the Point (customer) tab as selected.
	 */
	private void setCustomTab() {
		dt.setBackgroundResource(R.drawable.bottom_dynamic_d);
		bg.setBackgroundResource(R.drawable.bottom_office_d);
		khgl.setBackgroundResource(R.drawable.bottom_point_f);
		sp.setBackgroundResource(R.drawable.bottom_sp_d);
		rest.setBackgroundResource(R.drawable.bottom_set_d);
		visit.setBackgroundResource(R.drawable.bottom_visit_d);
		dt_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		office_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		point_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_f);
		visit_LinearLayout
				.setBackgroundResource(R.color.bottom_bg_color_d);
		sp_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		qt_LinearLayout.setBackgroundResource(R.color.bottom_bg_color_d);
		dttv.setTextColor(colord);
		officetv.setTextColor(colord);
		khgltv.setTextColor(colorf);
		visittv.setTextColor(colord);
		sptv.setTextColor(colord);
		resttv.setTextColor(colord);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int currentItem = mPager.getCurrentItem();

		boolean isModal = false;

		// 客户页处于第二页时，返回键回到第一页
		if (keyCode == KeyEvent.KEYCODE_BACK && 2 == currentItem && cust != null
				&& cust.mPager.getCurrentItem() == 1) {
			cust.mPager.setCurrentItem(0);

			 bottomLinearLayout.setVisibility(View.VISIBLE);

			isModal = true;
		} else
			// 返回键时将程序退到后台
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Any other Back press sends the whole task to the background, so the activity is
				// not finished.
				moveTaskToBack(true);
				isModal = true;
			} else {
				isModal = super.onKeyDown(keyCode, event);
			}
		// true tells the framework the key was consumed; non-Back keys return whatever the base
		// class decides.
		return isModal;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return this intent instead of the one that first
		// created the activity.
		setIntent(intent);
		if (intent != null) {
			currentTab = intent.getStringExtra("CurrentTab");
			// These branches use the fixed pager positions 0 and 2, rather than looking up
			// positions in menus as onClick does.
			if (currentTab != null && currentTab.equals("2")) {
				setCustomTab();
				mPager.setCurrentItem(2, false);
			}
			String str = intent.getStringExtra("Activity");

			if (str != null) {
				if (str.equals("NeedRefresh")) {
					// NeedRefresh is forwarded only while tabIndex is 0, meaning the dynamic page
					// was the last position recorded.
					if (message != null && tabIndex == 0) {
						setDynamicTab();
						mPager.setCurrentItem(0, false);
						message.reviceNewIntent(intent);

					}

				} else if (str.equals("ClientInfoMotifyActivity")) {
					// The distribute list is told "delete" after a client edit and "refresh" for
					// RefreshPointList; both switch to page 2 first.
					if (cust != null && cust.distributeList != null) {
						setCustomTab();
						mPager.setCurrentItem(2, false);
						cust.distributeList.reviceNewIntent("delete");

					}

				} else if (str.equals("RefreshPointList")) {
					if (cust != null && cust.distributeList != null) {
						setCustomTab();
						mPager.setCurrentItem(2, false);
						cust.distributeList.reviceNewIntent("refresh");
					}
				} else if (str.equals("Dynamic")) {
					if (message != null) {
						// Setting tabIndex here keeps a later save or menu rebuild consistent with
						// the page just shown.
						tabIndex = 0;
						setDynamicTab();
						message.getDynamicList();
						mPager.setCurrentItem(0, false);
					}

				} else if (str.equals("Point")) {
					if (cust != null && cust.distributeList != null) {
						tabIndex = 2;
						setCustomTab();
						mPager.setCurrentItem(2, false);
						// 获取数据
						cust.distributeList.getLines();
					}

				}

				else if (str.equals("InitDataActivity2")) {
					// 清除之前的步骤
					opcAplication.currentPointSteps.clear();
					// Both lists reload after the cleared step cache, without changing the visible
					// page.
					if (cust != null && cust.distributeList != null) {
						cust.distributeList.getLines();
					}

					// 获取新的动态
					if (message != null) {
						message.getDynamicList();
					}

				}
			}

		}

	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered here to pair with registerReLoadReceiver in onCreate.
		super.onDestroy();
		// 注销广播
		unregisterReceiver(receiver);
		// cust is non-null only when initMenu built a Point page; its two content observers are
		// removed here.
		if (cust != null) {
			ContentResolver r = getContentResolver();
			if (r != null) {
				// 注销数据库表的变化监听
				r.unregisterContentObserver(cust.distributeList.pointContent);
				r.unregisterContentObserver(cust.distributeList.ob);
			}

		}

		// Dropping the page references keeps them from outliving this activity.
		listViews = null;
		cust = null;
		message = null;
		menus = null;
	}

	// Activity之间通讯的广播
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action from registerReLoadReceiver has its own branch; any other action is
			// ignored.
			String action = intent.getAction();
			Log.i("init", "Main收到广播" + action);
			if (action.equals("ReLoadPoint")) {// 刷新点列表
				if (cust != null) {
					cust.distributeList.refreshFromServer();
				}
			} else if (action.equals("ReLoadDynamic")) {// 刷新动态
				if (message != null) {
					// isFresh is set before getDynamicList so the message page handles this load
					// as a refresh.
					message.isFresh = true;
					message.getDynamicList();
				}
			} else if (action.equals("InitDataService_initEmunForPoint")) {// 判断客户基础数据是否加载成功
				// Each InitDataService action carries its flag as an extra, and a missing extra
				// counts as false.
				isLoadEunmSuccess = intent.getBooleanExtra(
						"IsLoadEunmSuccess", false);
			} else if (action.equals("InitDataService_initStep")) {
				isLoadStepSuccess = intent.getBooleanExtra(
						"IsLoadStepSuccess", false);
			} else if (action.equals("InitDataService_initPoints")) {
				isLoadPointSuccess = intent.getBooleanExtra(
						"IsLoadPointSuccess", false);
				// 点数据加载完毕后更新客户列表
				if (isLoadPointSuccess && cust != null) {
					cust.distributeList.getLines();
				}

			} else if (action.equals("InitDataService_initDynamic")) {
				isLoadDynamicSuccess = intent.getBooleanExtra(
						"IsLoadDynamicSuccess", false);
				if (isLoadDynamicSuccess && message != null) {
					// 获取动态列表
					message.getDynamicList();
				}

			}
		}
	};

	// 重新加载数据广播
	void registerReLoadReceiver() {

		// This filter lists the same six actions that receiver handles.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ReLoadPoint");
		mFilter.addAction("ReLoadDynamic");
		mFilter.addAction("InitDataService_initEmunForPoint");
		mFilter.addAction("InitDataService_initStep");
		mFilter.addAction("InitDataService_initPoints");
		mFilter.addAction("InitDataService_initDynamic");

		registerReceiver(receiver, mFilter);

	}

	// 底部滚动设置
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// The switch has no cases, so selecting a page runs nothing.
			switch (arg0) {
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0 is the leftmost page currently visible, so during a swipe back from 2 to 1
			// tabIndex becomes 1 before the swipe settles.
			tabIndex = arg0;
		}

	}

}
