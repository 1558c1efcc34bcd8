/*
 * Shows the user's client points in a paged, pull-to-refresh XListView hosted as the only page of
 * a ViewPager, with search, map, add and back controls. getData requests the page after pageIndex
 * using the search text. Its async callback appends results to pointList, or replaces them when
 * isChange is set, then hands the list to updateListView. Search, the enter key, pull-to-refresh
 * and the IsNeedFresh intent all reset pageIndex to 0 and set isChange before calling getData;
 * load-more changes neither. onClick expects list item views to carry an Integer index into
 * pointList in their tag.
 */
package com.dortalio.kqtong.visit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.entity.Header;
import com.dortalio.entity.Line;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientAddActivity;
import com.dortalio.kqtong.collecting.ClientInfoActivity;
import com.dortalio.kqtong.collecting.ClientInfoMotifyActivity;
import com.dortalio.kqtong.collecting.Distributing;
import com.dortalio.kqtong.collecting.adapter.ClientManageAdapter;
import com.dortalio.kqtong.collecting.adapter.ViewPagerDistributeListAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.myview.XListView;
import com.dortalio.request.FindPointRequest;
import com.dortalio.response.FindPointsResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class MyPointActivity extends BaseActivityForOneButton implements
		View.OnTouchListener {
	Button map, search, add;
	Button page1Back;
	RelativeLayout inputRelativeLayout;
	TextView inputTitle;
	EditText edit;
	ClientManageAdapter adapter;
	/*---------------------------------------ViewPager-----------------------------------------*/
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	public TextView title;
	XListView listView;
	/**
	 * Holds all loaded pages in order. onClick indexes into it with a row's tag, so its order must
	 * match the rows shown.
	 */
	ArrayList<Point> pointList = new ArrayList<Point>();
	List<Line> lineList = new ArrayList<Line>();
	List<String> mylist;
	int index;
	LayoutInflater inflater;
	/**
	 * Counts pages already loaded. It advances only when a response brings at least one point.
	 */
	int pageIndex = 0;
	/**
	 * When true, the next non-null response clears pointList before appending. Any non-null
	 * response resets it.
	 */
	boolean isChange = false;
	int loadSeq = 0;
	boolean isFirst = true;
	boolean isFirstToPage2 = true;

	@Override
	public void findView() {
		// The layout must be set before initViewPager, which looks up vPager in it.
		setContentView(R.layout.position_distibuting_list);
		initViewPager();
	}

	@SuppressLint("InflateParams")
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();

		View view = (this.getLayoutInflater().inflate(
				R.layout.visit_mypoint_page1, null));
		this.listView = (XListView) view
				.findViewById(R.id.position_distribute_listView);
		map = (Button) view.findViewById(R.id.visit_mypoint_page1_map);
		add = (Button) view.findViewById(R.id.visit_mypoint_page1_add);
		search = (Button) view.findViewById(R.id.position_distribute_search);
		edit = (EditText) view.findViewById(R.id.position_distribute_edittext);
		page1Back = (Button) view.findViewById(R.id.visit_mypoint_page1_back);

		listViews.add(view);
		// Enables the load-more footer, whose trigger calls onLoadMore below.
		listView.setPullLoadEnable(true);
		MyPointActivity.this.mPager.setAdapter(new ViewPagerDistributeListAdapter(
				listViews, MyPointActivity.this));
		mPager.setCurrentItem(0);
	}

	String channelId;
	String statusId;
	String abcId;

	String searchText;

	@Override
	public void setListenner() {
		page1Back.setOnClickListener(this);

		// Enter on key down hides the keyboard and starts a fresh search from page 0, but only
		// when the input method reports itself active. Returning false still lets the EditText
		// process the key.
		edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {// 修改回车键功能
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						pageIndex = 0;
						isChange = true;
						getData();
					}
				}
				return false;
			}
		});
		map.setOnClickListener(this);
		add.setOnClickListener(this);
		search.setOnClickListener(this);

		// Refresh restarts from page 0 and replaces the list. Load-more leaves pageIndex and
		// isChange alone, so the next page is appended.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex = 0;
				isChange = true;
				getData();
			}

			@Override
			public void onLoadMore() {
				getData();
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		getData();
	}

	String vistLineId = "";
	String currentTitle = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.position_distribute_search:
			pageIndex = 0;
			isChange = true;
			isFirst = true;
			getData();
			break;
		case R.id.collecting_clicentmanage_listviewitem_LinearLayout:
			// 进入客户描述页面
			Intent intent;
			// The tag must be an Integer index into pointList, or the cast fails.
			int cindex = (Integer) v.getTag();
			Point p = pointList.get(cindex);
			// A point whose employee id equals the logged-in employee's opens
			// ClientInfoMotifyActivity. Any other point, including one with a null employee id,
			// opens ClientInfoActivity. Both screens get the PointId extra, and the point is also
			// stored on opcAplication.point.
			if (p.getEmployeeId() != null
					&& p.getEmployeeId().equals(
							Header.getInstance(opcAplication).getEmployeeId())) {
				intent = new Intent(MyPointActivity.this,
						ClientInfoMotifyActivity.class);
				intent.putExtra("PointId", p.getId());
			} else {
				intent = new Intent(MyPointActivity.this,
						ClientInfoActivity.class);
			}
			intent.putExtra("PointId", p.getId());
			opcAplication.point = p;
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.collecting_clicentmanage_listviewitem_tel:
			// 拨打电话
			int index = (Integer) v.getTag();
			String telNum = pointList.get(index).getTelePhone();
			// A null or empty number ends the case without starting a call. ACTION_CALL dials
			// directly and needs the CALL_PHONE permission.
			if (telNum == null || telNum.equals(""))
				break;
			Intent intenttel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ telNum));
			startActivity(intenttel);
			break;
		case R.id.visit_mypoint_page1_back:
			finish();
			break;
		case R.id.visit_mypoint_page1_map:
			Intent intentm = new Intent(MyPointActivity.this,
					Distributing.class);
			intentm.putExtra("Size", pointList.size());
			intentm.putExtra("SeartText", edit.getText().toString());
			intentm.putExtra("IsAllClient", "1");
			startActivity(intentm);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.visit_mypoint_page1_add:
			Intent addI = new Intent(MyPointActivity.this,
					ClientAddActivity.class);
			addI.putExtra("Activity", "MyPointActivity");
			startActivity(addI);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		}
	}

	public void getData() {
		final FindPointRequest request = new FindPointRequest();
		// Suppose a load-more takes seq 3 and a search takes seq 4 before 3 returns. When 3's
		// callback runs, loadSeq is 4, so that stale page is not mixed into the search results.
		final int seq = ++loadSeq;
		OpcLoadData<FindPointsResponse> loaddata = new OpcLoadData<FindPointsResponse>(
				new LoadDataFromServer<FindPointsResponse>() {
					@Override
					public void before() {
						// The request object is built in getData but filled in this callback.
						// pageIndex and the EditText text are therefore read whenever OpcLoadData
						// invokes before().
						request.setMethorName("FindAll");
						request.setServerName("pointserver");
						// After two non-empty pages pageIndex is 2, so this asks for page "3" of
						// size "20".
						request.setPageIndex((pageIndex + 1) + "");
						request.setSearchText(edit.getText().toString());
						request.setPageSize("20");
					}
					@Override
					public void after(FindPointsResponse t) {
						// A response to a request that a later one has replaced is ignored.
						if (seq != loadSeq)
							return;
						// A null response leaves pointList, pageIndex and isChange untouched. A
						// pending refresh then still clears the list on the next success.
						if (t != null) {
							List<Point> list = t.getResult();
							if (isChange)
								pointList.clear();
							// When isChange is set, an empty page still clears the list, so a
							// search with no matches shows an empty list. pageIndex stays put, so
							// the next load-more asks for the same page again.
							if (list != null && list.size() > 0) {
								pointList.addAll(list);
								pageIndex++;
							}
							isChange = false;
							updateListView(pointList);
						}
					}
				}, opcAplication, "com.dortalio.response.FindPointsResponse");
		loaddata.execute(request);
	}

	/**
	 * The first call creates the adapter with the employee-info flag "1" and attaches it. Later
	 * calls swap the list and notify. onUpDate runs after either branch.
	 */
	public void updateListView(ArrayList<Point> list) {
		// 更新ListView
		if (adapter == null) {
			adapter = new ClientManageAdapter(this, (ArrayList<Point>) list);
			adapter.setIsShowEmployeeInfo("1");
			listView.setAdapter(adapter);
		} else {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
		listView.onUpDate();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity from page 0 and otherwise returns to page 0. Either way the
		// key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mPager.getCurrentItem() == 0) {
				this.finish();
			} else {
				mPager.setCurrentItem(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// Only an Activity extra equal to IsNeedFresh triggers a reload from page 0. Any other new
		// intent is ignored.
		if (intent != null) {
			String str = intent.getStringExtra("Activity");
			if (str != null && str.equals("IsNeedFresh")) {
				pageIndex = 0;
				isChange = true;
				getData();
			}
		}
	}

	/**
	 * Resets pageIndex and isChange, then on a background thread fetches points through
	 * OpcLoadData3 called synchronously, passing "-1" as page index and size. The result is
	 * written to PointDao. It does not call getData. Any exception, including a null response, is
	 * swallowed, and onPostExecute does nothing further.
	 */
	private void refreshFromServer() {
		pageIndex = 0;
		isChange = true;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					SharedPreferences pre = opcAplication
							.getSharedPreferences("loginvalue", MODE_PRIVATE);
					FindPointRequest request = new FindPointRequest();
					request.setMethorName("FindAll");
					request.setServerName("pointserver");
					request.setPageIndex("-1");
					request.setPageSize("-1");
					// The timestamp key is "ModifiedOn" followed by the app version and the
					// employee id. A missing entry sends null.
					request.setModifiedOn(pre.getString("ModifiedOn"
							+ DisplayUtil.getVersion(opcAplication)
							+ Header.getInstance(opcAplication).getEmployeeId(),
							null));
					request.setEmployeeId(Header.getInstance(opcAplication)
							.getEmployeeId());
					FindPointsResponse response = (FindPointsResponse) new OpcLoadData3<FindPointsResponse>(
							opcAplication, "com.dortalio.response.FindPointsResponse")
							.doInBackground(request);
					PointDao dao = new PointDao(opcAplication);
					dao.saveOrReplace(response.getResult());

				} catch (Exception e) {

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}

		}.execute();
	}
}
