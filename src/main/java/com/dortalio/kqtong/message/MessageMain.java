/*
 * Shows the message feed screen. findView inflates the layout and binds the widgets, initData
 * opens the local DynamicDao and loads the first page, and setListener wires taps and
 * pull-to-refresh. Every list load goes through getDynamicList, which reads 20-row pages from the
 * local store, filtered by the bottom-tab status (currentType) and the popup type filter
 * (dymanicType), and merges them into parentList, which DynamicAdapter displays. Pull-to-refresh
 * and reviceNewIntent first sync from the server into the local store and then reload from page
 * one. State shared across these paths is pageIndex, isFresh and selectIndex, and both popups are
 * built on first use and then reused.
 */
package com.dortalio.kqtong.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortalio.dao.DynamicDao;
import com.dortalio.dto.FindDynamicCondition;
import com.dortalio.entity.Header;
import com.dortalio.entity.Menu;
import com.dortalio.entity.MenuGroup;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseMain;
import com.dortalio.kqtong.message.adapter.DynamicAdapter;
import com.dortalio.kqtong.office.NoteAddActivity;
import com.dortalio.kqtong.office.NoticeInfoActivity;
import com.dortalio.myview.XExtendableListView;
import com.dortalio.pojo.Dynamic;
import com.dortalio.request.FindDynamicRequest;
import com.dortalio.response.FindDynamicResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;
import java.util.List;

public class MessageMain extends BaseMain {

	/**
	 * Keeps only the first menu group's child menus, which later decide which add-popup buttons
	 * and filter entries are shown; menus stays null when menus2 is null or empty.
	 */
	public MessageMain(MainActivity activity, List<MenuGroup> menus2, String oId) {
		super(activity);
		if (menus2 != null && menus2.size() > 0) {
			this.menus = menus2.get(0).getSonMenus();
		}
	}

	/**
	 * 动态List
	 */
	public XExtendableListView dtListView;
	/**
	 * 所有动态的Dao
	 */
	DynamicDao dao;
	/**
	 * 动态添加按钮
	 */
	private Button dt_add;
	/**
	 * 分割线，标示当前选中的底部按钮
	 */
	ImageView divide1, divide3, divide4, divide2;
	/**
	 * 所有动态的标题，点击后根据点击的类型显示各种类型的动态
	 */
	TextView dongtai_title;
	/**
	 * 选择动态类型
	 */
	LinearLayout linearLayout;
	/**
	 * 加上日报任务这样的窗口
	 */
	private PopupWindow pop;
	/**
	 * 选择动态类型的窗口
	 */
	private PopupWindow popupWindow;
	/**
	 * 日报任务等按钮
	 */
	private Button dt_pop_message, popribao, dongtai_poprenwu,
			dongtai_popshenqing, dongtai_leave, dongtai_travel, dongtai_share;
	/**
	 * When true, the next getDynamicList result replaces parentList instead of being appended. The
	 * flag is cleared in that result's onPostExecute, so the old rows stay on screen until the new
	 * data arrives.
	 */
	public boolean isFresh;
	/**
	 * 底部动态按钮：已办，待办，已阅，发出
	 */
	Button yb, db, dy, fc;
	/**
	 * 无动态时显示的文字
	 */
	TextView textInit;

	/**
	 * Number of pages already merged into parentList. The next read asks for page pageIndex + 1,
	 * and the count grows only when a page comes back non-empty.
	 */
	int pageIndex = 0;
	boolean isFirst = true;
	DynamicAdapter adapter;
	DisplayMetrics dm;
	/**
	 * The same list instance is handed to DynamicAdapter, so changes made here appear once the
	 * adapter is notified.
	 */
	List<Dynamic> parentList = new ArrayList<Dynamic>();
	/**
	 * 当前底部动态的类型
	 */
	String currentType = "Task";
	/**
	 * 当前选择动态的类型
	 */
	String dymanicType = "";
	/**
	 * Position in parentList of the item last opened from onClick. reviceNewIntent uses it to
	 * replace or drop that row, and it is -1 when indexOf found no match.
	 */
	int selectIndex;
	// 权限菜单集合
	List<Menu> menus;

	/**
	 * 初始化窗体元素
	 */
	@SuppressLint("InflateParams")
	public void findView() {
		view = activity.getLayoutInflater().inflate(R.layout.main_message, null);
		linearLayout = (LinearLayout) view
				.findViewById(R.id.dongtai_LinearLayout);
		dt_add = (Button) view.findViewById(R.id.dongtai_button_add);
		dongtai_title = (TextView) view.findViewById(R.id.dongtai_title);
		dtListView = (XExtendableListView) view.findViewById(R.id.message_list);
		yb = (Button) view.findViewById(R.id.activity_message_yb);
		db = (Button) view.findViewById(R.id.activity_message_db);
		dy = (Button) view.findViewById(R.id.activity_message_dy);
		fc = (Button) view.findViewById(R.id.activity_message_fc);
		textInit = (TextView) view.findViewById(R.id.initTextView);
		divide1 = (ImageView) view.findViewById(R.id.activity_message_xiahuax1);
		divide2 = (ImageView) view.findViewById(R.id.activity_message_xiahuax2);
		divide3 = (ImageView) view.findViewById(R.id.activity_message_xiahuax3);
		divide4 = (ImageView) view.findViewById(R.id.activity_message_xiahuax4);
		// Enables pull-to-load so the list view calls onLoadMore set up in setListener.
		dtListView.setPullLoadEnable(true);
		// These screen metrics are passed to DynamicAdapter in updateListView, so findView must
		// run before the first list update.
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// dao must exist before getDynamicList, because its worker step reads from it and
		// reviceNewIntent checks it for null.
		dao = new DynamicDao(opcApplication);
		textInit.setVisibility(View.GONE);
		dtListView.setPullLoadEnable(true);
		dtListView.setPullLoadEnable(true);
		// BaseMain 的构造方法先于本类字段初始化调用此方法，列表任务读取的类型在此先赋值
		currentType = "Task";
		dymanicType = "";
		// pageIndex starts at 0, so the first load reads page 1, and the result is appended to the
		// still-empty list.
		getDynamicList();
	}

	/**
	 * 设置窗体的监听
	 */
	public void setListener() {
		// These views, the item views of the adapter and the filter popup entries all send taps to
		// this class's onClick, which dispatches by view id.
		dt_add.setOnClickListener(this);
		yb.setOnClickListener(this);
		db.setOnClickListener(this);
		dy.setOnClickListener(this);
		fc.setOnClickListener(this);
		linearLayout.setOnClickListener(this);

		dtListView.setXListViewListener(new XExtendableListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Resetting pageIndex and setting isFresh before the sync makes the following
				// getDynamicList read page 1 and replace the list rather than append to it.
				pageIndex = 0;
				isFresh = true;
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						SharedPreferences pre = opcApplication
								.getSharedPreferences("loginvalue",
										android.content.Context.MODE_PRIVATE);
						// 获取最新动态 下载数据保存到本地
						FindDynamicRequest request = new FindDynamicRequest();
						request.setPageIndex("-1");
						request.setPageSize("-1");
						request.setStatus("");
						request.setDocType("");
						// Asks only for changes since the timestamp stored for this employee under
						// "ModifiedOnDynamic" plus the employee id; null is sent when none is
						// stored.
						request.setModifiedOn(pre.getString(
								"ModifiedOnDynamic"
										+ Header.getInstance(opcApplication)
												.getEmployeeId(), null));
						request.setMethorName("FindAll");
						request.setServerName("taskserver");
						// The server call runs inline because this is already the AsyncTask worker
						// thread. A null response skips saving, but onPostExecute still reloads
						// from the local store.
						FindDynamicResponse response = new OpcLoadData3<FindDynamicResponse>(
								opcApplication,
								"com.dortalio.response.FindDynamicResponse")
								.doInBackground(request);
						if (response != null) {
							List<Dynamic> list = response.getResult();
							// The rows and the response message are saved with the employee id, so
							// the list shown afterwards is read only from the local store.
							dao.saveOrUpdateDynamicList(list, Header
									.getInstance(opcApplication).getEmployeeId(), response.getMsg());
						}

						return null;
					}

					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// onPostExecute runs on the UI thread after the save above has finished,
						// so the local read sees the synced rows.
						getDynamicList();
					};

				}.execute();

			}

			@Override
			public void onLoadMore() {

				// Reads page pageIndex + 1 without clearing. If the last page was empty, pageIndex
				// was not advanced, so the same page is asked for again.
				getDynamicList();
			}
		});

	}

	/**
	 * Acts only when the "Activity" extra is "NeedRefresh" and initData has created dao. It syncs
	 * in the same way as pull-to-refresh, then reloads the item the user last opened.
	 */
	public void reviceNewIntent(Intent intent) {
		if (intent != null) {
			String activity = intent.getStringExtra("Activity");
			if (activity != null && activity.equals("NeedRefresh")
					&& dao != null) {
				new AsyncTask<Void, Void, Dynamic>() {

					@Override
					protected Dynamic doInBackground(Void... params) {
						SharedPreferences pre = opcApplication
								.getSharedPreferences("loginvalue",
										android.content.Context.MODE_PRIVATE);

						// 获取最新动态 下载数据保存到本地
						FindDynamicRequest request = new FindDynamicRequest();
						request.setPageIndex("-1");
						request.setPageSize("-1");
						request.setStatus("");
						request.setDocType("");
						request.setModifiedOn(pre.getString(
								"ModifiedOnDynamic"
										+ Header.getInstance(opcApplication)
												.getEmployeeId(), null));
						request.setMethorName("FindAll");
						request.setServerName("taskserver");
						FindDynamicResponse response = new OpcLoadData3<FindDynamicResponse>(
								opcApplication,
								"com.dortalio.response.FindDynamicResponse")
								.doInBackground(request);
						if (response != null) {
							List<Dynamic> list = response.getResult();
							dao.saveOrUpdateDynamicList(list, Header
									.getInstance(opcApplication).getEmployeeId(), response.getMsg());

						}

						// The guards return null when parentList is empty or selectIndex is out of
						// range, such as -1 for an item no longer in the list. A null result skips
						// the single-row update but the whole list is still reloaded.
						Dynamic d = null;
						if (parentList == null || parentList.size() == 0)
							return d;
						if (selectIndex >= parentList.size())
							return d;
						if (selectIndex <= -1)
							return d;

						d = parentList.get(selectIndex);
						// Re-reads the row by id from the local store so it reflects what the sync
						// just saved.
						d = dao.findDynamicById(d.getId());

						return d;
					}

					protected void onPostExecute(Dynamic result) {
						super.onPostExecute(result);
						if (result != null) {
							// A status code of "04" removes the row at selectIndex; any other code
							// replaces it in place. adapter is set here because parentList only
							// gains rows in getDynamicList, whose updateListView creates it.
							if (result.getStatusCode().equals("04")) {
								parentList.remove(selectIndex);
							} else {
								parentList.set(selectIndex, result);
							}

							adapter.notifyDataSetChanged();

						}

						// Then the whole list is reloaded from page 1 and replaces parentList, so
						// the single-row edit only covers the time until that read returns.
						pageIndex = 0;
						isFresh = true;
						getDynamicList();
					}

				}.execute();
			}

		}
	}

	/*
	 * 点击事件
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.dynamic_item_parent_LinearLayout:
			// Item views carry their Dynamic as the tag. selectIndex is recorded so
			// reviceNewIntent can update this row when the opened screen asks for a refresh.
			Dynamic dynamic = (Dynamic) v.getTag();
			Intent intent;
			selectIndex = parentList.indexOf(dynamic);
			// Type code "02" opens DynamicReplyRenWuActivity, "20" opens NoticeInfoActivity, and
			// any other code opens DynamicReplyActivity. Each gets the id, doc type, type code and
			// status code as extras.
			if (dynamic.getTypeCode().equals("02")) {
				intent = new Intent(activity, DynamicReplyRenWuActivity.class);
			} else {
				if (dynamic.getTypeCode().equals("20")) {
					intent = new Intent(activity, NoticeInfoActivity.class);
					intent.putExtra("DynamicId", dynamic.getId());
				} else {
					intent = new Intent(activity, DynamicReplyActivity.class);
				}

			}
			intent.putExtra("DynamicId", dynamic.getId());
			intent.putExtra("DynamicType", dynamic.getDocType());
			intent.putExtra("DynamicCode", dynamic.getTypeCode());
			intent.putExtra("StatusCode", dynamic.getStatusCode());
			activity.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);

			break;

		case R.id.dynamic_item_parent_image_one:
		case R.id.dynamic_item_parent_image_two:
		case R.id.dynamic_item_parent_image_three:
		case R.id.dynamic_item_parent_image_four:
		case R.id.dynamic_item_parent_image_zsone:
		case R.id.dynamic_item_parent_image_zstwo:
		case R.id.dynamic_item_parent_image_zsthree:
		case R.id.dynamic_item_parent_image_zsfour:
		case R.id.dynamic_item_son_image_ryone:
		case R.id.dynamic_item_son_image_rytwo:
		case R.id.dynamic_item_son_image_rythree:
		case R.id.dynamic_item_son_image_ryfour:

			// Image views carry their image URL as the tag, which is passed on under "Url".
			String url = (String) v.getTag();
			Intent intent1 = new Intent(activity, DynamicBigImgActivity.class);
			intent1.putExtra("Url", url);
			activity.startActivity(intent1);

			break;
		case R.id.main_sp:
			// 审批
			Intent intents = new Intent(activity, MainActivity.class);
			activity.startActivity(intents);
			activity.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.message_pop_all:
		case R.id.message_pop_rb:
		case R.id.message_pop_rw:
		case R.id.message_pop_qj:
		case R.id.message_pop_travel:
		case R.id.message_pop_sp:
		case R.id.message_pop_fx:
		case R.id.message_pop_msg:
		case R.id.message_pop_notice:
			// Closes the filter popup and resets paging so the reload starts at page 1 and
			// replaces the list.
			if (popupWindow != null)
				popupWindow.dismiss();
			isFresh = true;
			pageIndex = 0;

			// The tag is the doc type code set in showPopupWindow. For example, the leave entry
			// sets "04", titles the header "请假" and reloads with that filter. Any unmatched code,
			// including "" from the all entry, gets the default title.
			dymanicType = (String) v.getTag();
			if (dymanicType.equals("01")) {
				dongtai_title.setText("消息");
			} else if (dymanicType.equals("02")) {
				dongtai_title.setText("任务");
			} else if (dymanicType.equals("03")) {
				dongtai_title.setText("审批");
			} else if (dymanicType.equals("10")) {
				dongtai_title.setText("日报");
			} else if (dymanicType.equals("04")) {
				dongtai_title.setText("请假");
			} else if (dymanicType.equals("06")) {
				dongtai_title.setText("出差申请");
			} else if (dymanicType.equals("05")) {
				dongtai_title.setText("分享");
			} else if (dymanicType.equals("20")) {
				dongtai_title.setText("公告");
			} else {
				dongtai_title.setText("工作动态");
			}
			getDynamicList();
			break;
		case R.id.dongtai_LinearLayout:
			showPopupWindow(v);
			break;
		case R.id.dongtai_button_add:
			// The add button toggles the add popup: a tap while it is showing closes it.
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			} else {
				showPop();
			}
			break;

		case R.id.activity_message_db:// 待办
			// Each bottom tab reloads only when it changes currentType, so tapping the active tab
			// does nothing. The dividers don't follow the field order: "Task" shows divide1,
			// "Read" divide2, "Send" divide3 and "YB" divide4.
			if (!currentType.equals("Task")) {
				currentType = "Task";
				isFresh = true;
				pageIndex = 0;
				divide2.setVisibility(View.GONE);
				divide1.setVisibility(View.VISIBLE);
				divide3.setVisibility(View.GONE);
				divide4.setVisibility(View.GONE);
				getDynamicList();
			}
			break;
		case R.id.activity_message_dy:// 已阅
			if (!currentType.equals("Read")) {
				currentType = "Read";
				isFresh = true;
				pageIndex = 0;
				divide3.setVisibility(View.GONE);
				divide1.setVisibility(View.GONE);
				divide2.setVisibility(View.VISIBLE);
				divide4.setVisibility(View.GONE);
				getDynamicList();
			}
			break;
		case R.id.activity_message_fc: // 发出
			if (!currentType.equals("Send")) {
				currentType = "Send";
				isFresh = true;
				pageIndex = 0;
				divide3.setVisibility(View.VISIBLE);
				divide1.setVisibility(View.GONE);
				divide2.setVisibility(View.GONE);
				divide4.setVisibility(View.GONE);
				getDynamicList();
			}
			break;
		case R.id.activity_message_yb: // 已办
			if (!currentType.equals("YB")) {
				currentType = "YB";
				isFresh = true;
				pageIndex = 0;
				divide1.setVisibility(View.GONE);
				divide2.setVisibility(View.GONE);
				divide3.setVisibility(View.GONE);
				divide4.setVisibility(View.VISIBLE);
				getDynamicList();
			}
			break;
		}
	}

	/**
	 * 从本地分页读取动态的方法
	 */
	public void getDynamicList() {
		new AsyncTask<Void, Dynamic, List<Dynamic>>() {
			@Override
			protected List<Dynamic> doInBackground(Void... params) {

				FindDynamicCondition condition = new FindDynamicCondition();
				condition.setEmployeeId(Header.getInstance(opcApplication)
						.getEmployeeId());
				// Page numbers sent to the dao start at one: pageIndex 0 asks for page "1", and
				// after one non-empty page it asks for "2", each of 20 rows. pageIndex and both
				// filters are read on the worker thread when the task runs.
				condition.setPageIndex((pageIndex + 1) + "");
				condition.setPageSize("20");
				condition.setDocType(dymanicType);
				condition.setStatus(currentType);
				List<Dynamic> list = dao.getDynamicList(condition);
				return list;
			}

			@Override
			protected void onPostExecute(List<Dynamic> result) {
				super.onPostExecute(result);
				// Clearing here rather than before the read keeps the old rows visible while
				// loading.
				if (isFresh) {
					isFresh = false;
					parentList.clear();
				}
				if (result != null) {
					// Rows whose id is already in parentList are skipped, so pages that overlap
					// after a sync add no duplicates. Each check scans the whole list, so the cost
					// grows with the list length.
					for (Dynamic d : result) {
						boolean isExits = false;
						for (Dynamic dd : parentList) {
							if (d.getId().equals(dd.getId())) {
								isExits = true;
								break;
							}
						}
						if (!isExits)
							parentList.add(d);
					}

				}
				// pageIndex advances on any non-empty page. For example, a final page of 7 rows
				// still advances it, and the next load returns empty and leaves it unchanged.
				if (result != null && result.size() > 0) {
					pageIndex++;
				}

				// Runs even for a null or empty result, so the list view still gets onUpDate.
				updateListView();

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();
	}

	/**
	 * 添加动态需要的窗体
	 */
	@SuppressLint("InflateParams")
	public void showPop() {
		// The add popup and its listeners are built once. Later calls only show it again.
		if (pop == null) {
			View v = LayoutInflater.from(activity).inflate(
					R.layout.dt_add_pop, null);
			popribao = (Button) v.findViewById(R.id.dongtai_popribao);
			popribao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					activity.startActivity(new Intent(activity,
							NoteAddActivity.class));
				}
			});
			dongtai_poprenwu = (Button) v.findViewById(R.id.dongtai_poprenwu);
			dongtai_poprenwu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					activity.startActivity(new Intent(activity,
							SendRenwuActivity.class));

				}
			});
			dongtai_popshenqing = (Button) v
					.findViewById(R.id.dongtai_popshenqing);
			dongtai_popshenqing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					activity.startActivity(new Intent(activity,
							ShenPiActivity.class));
				}
			});
			dongtai_leave = (Button) v.findViewById(R.id.dongtai_leave);
			dongtai_leave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					activity.startActivity(new Intent(activity,
							SendLeaveActivity.class));
				}
			});
			dongtai_travel = (Button) v.findViewById(R.id.dongtai_travel);
			dongtai_travel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					activity.startActivity(new Intent(activity,
							SendWorkOutActivity.class));
				}
			});
			dongtai_share = (Button) v.findViewById(R.id.dongtai_share);
			dongtai_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					activity.startActivity(new Intent(activity,
							SendShareActivity.class));
				}
			});
			dt_pop_message = (Button) v.findViewById(R.id.dongtai_popmessage);
			dt_pop_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					activity.startActivity(new Intent(activity,
							SendMessageActivity.class));
				}
			});

			// With null menus the method returns before the window is created. Nothing is shown,
			// and the next tap builds the buttons again.
			if (menus == null)
				return;
			for (Menu m : menus) {
				// A button is made visible only when a menu with its code exists; otherwise its
				// visibility comes from the layout.
				if (m.getCode().equals("Dynamic.WorkRep")) {
					popribao.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Task")) {
					dongtai_poprenwu.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Approve")) {
					dongtai_popshenqing.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Leave")) {
					dongtai_leave.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Travel")) {
					dongtai_travel.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Share")) {
					dongtai_share.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Message")) {
					dt_pop_message.setVisibility(View.VISIBLE);
				}
			}
			// The width is fixed at 130dp. The height is 38dp per entry in menus, counting every
			// menu and not only the matched ones. For example, 5 menus give 190dp.
			pop = new PopupWindow(v,
					DisplayUtil.dip2px(((MainActivity) activity).opcAplication,
							130), DisplayUtil.dip2px(
							((MainActivity) activity).opcAplication,
							38 * menus.size()));
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			// Focus, outside touch and a background drawable together let a tap outside the popup
			// dismiss it.
			pop.setBackgroundDrawable(new BitmapDrawable());

		}

		pop.showAsDropDown(dt_add);
	}

	/**
	 * The first call creates the adapter over parentList, with this as the click target and the
	 * metrics from findView. Later calls rebind the list and notify the adapter. Groups are
	 * expanded each time so the child rows of newly added items are visible.
	 */
	private void updateListView() {
		if (adapter == null) {
			adapter = new DynamicAdapter(parentList, this, dm);
			dtListView.setAdapter(adapter);
			expandGroup();
		} else {
			adapter.setParentList(parentList);
			
			expandGroup();
			adapter.notifyDataSetChanged();
		}

		dtListView.onUpDate();
	}

	
	
	/**
	 * Expands every group the adapter reports, so it needs adapter to be set first, as
	 * updateListView ensures.
	 */
	public void expandGroup() {
		for (int i = 0; i < adapter.getGroupCount(); i++)
			dtListView.expandGroup(i);
	}
	/**
	 * 选择动态的窗体
	 */
	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void showPopupWindow(View v) {
		// The filter popup is built once and reused, so menu-based visibility is decided only on
		// the first call.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			View view = layoutInflater.inflate(
					R.layout.activity_message_popwindow, null);

			TextView all = (TextView) view.findViewById(R.id.message_pop_all);
			TextView msg = (TextView) view.findViewById(R.id.message_pop_msg);
			TextView rb = (TextView) view.findViewById(R.id.message_pop_rb);
			TextView rw = (TextView) view.findViewById(R.id.message_pop_rw);
			TextView sp = (TextView) view.findViewById(R.id.message_pop_sp);
			TextView travel = (TextView) view
					.findViewById(R.id.message_pop_travel);
			TextView qj = (TextView) view.findViewById(R.id.message_pop_qj);
			TextView notice = (TextView) view
                    .findViewById(R.id.message_pop_notice);
			TextView fx = (TextView) view.findViewById(R.id.message_pop_fx);

			// One 30dp-high params object is shared by all entries.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil
							.dip2px(((MainActivity) activity).opcAplication, 30));
			all.setLayoutParams(params);
			// Each tag is the doc type code that onClick copies into dymanicType; the all entry
			// uses "".
			all.setTag("");
			all.setOnClickListener(this);
			msg.setLayoutParams(params);
			msg.setTag("01");
			msg.setOnClickListener(this);
			rb.setLayoutParams(params);
			rb.setTag("10");
			rb.setOnClickListener(this);
			rw.setLayoutParams(params);
			rw.setTag("02");
			rw.setOnClickListener(this);
			sp.setLayoutParams(params);
			sp.setTag("03");
			sp.setOnClickListener(this);
			qj.setLayoutParams(params);
			qj.setTag("04");
			qj.setOnClickListener(this);
			travel.setLayoutParams(params);
			travel.setTag("06");
			travel.setOnClickListener(this);
			notice.setLayoutParams(params);
			notice.setTag("20");
			notice.setOnClickListener(this);
			fx.setLayoutParams(params);
			fx.setTag("05");
			fx.setOnClickListener(this);

			// Entries are shown when a matching menu code exists, and a null menus is treated as
			// an empty list. The all and notice entries are not changed here.
			for (Menu m : menus != null ? menus : new ArrayList<Menu>()) {
				if (m.getCode().equals("Dynamic.WorkRep")) {
					rb.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Task")) {
					rw.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Approve")) {
					sp.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Leave")) {
					qj.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Travel")) {
					travel.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Share")) {
					fx.setVisibility(View.VISIBLE);
				}
				if (m.getCode().equals("Dynamic.Message")) {
					msg.setVisibility(View.VISIBLE);
				}
			}

			// With null menus the height wraps its content. Otherwise it is 43dp per menu plus one
			// row for the all entry; for example, 6 menus give 43 × 7 = 301dp.
			popupWindow = new PopupWindow(
					view,
					DisplayUtil.dip2px(((MainActivity) activity).opcAplication,
							130),
					menus == null ? LinearLayout.LayoutParams.WRAP_CONTENT : DisplayUtil.dip2px(((MainActivity) activity).opcAplication,
							43 * (menus.size() + 1)));
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Shown centred horizontally, offset 65dp down from the top of the window that holds v.
		popupWindow
				.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(
						((MainActivity) activity).opcAplication, 65));

	}
}
