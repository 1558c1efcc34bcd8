/*
 * Shows one task fetched by id from the "taskserver" service: a list header with the poster, type,
 * date, status, text and up to four images, an optional receiver reply with its own four images,
 * and a pull-to-refresh list of replies below. onResume and pull-to-refresh call getData, which
 * runs OpcLoadData with this activity as the callback, so before() and after(Object) frame every
 * fetch and after() fills the header, rebuilds the adapter and picks the bottom panel through
 * setbottom. Sending a reply and deleting the task post a ReplyRequest of type "2" or "4"; a sent
 * reply triggers a refetch, and a deletion leads back to MainActivity. The local DynamicDao copy
 * is updated or deleted on background threads, and the field current ("0" buttons, "1" reply
 * input) decides what the back button and back key do.
 */
package com.dortalio.kqtong.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dortalio.dao.DynamicDao;
import com.dortalio.entity.Header;
import com.dortalio.entity.RcvReply;
import com.dortalio.entity.Reply;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.message.adapter.ReplyAdapter;
import com.dortalio.kqtong.office.RenWuListActivity;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Dynamic;
import com.dortalio.pojo.Image;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.request.ReplyRequest;
import com.dortalio.response.FindDynamicByIdResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.List;

/**
 * 任务Activity
 */
public class DynamicReplyRenWuActivity extends BaseActivity3 implements
		LoadDataFromServer {

	// 上部控键
	LinearLayout huifuLinearLayout;
	/**
	 * Bottom panel holding the change, reply, report and delete buttons; it alternates with
	 * huifuLinearLayout, and only one of the two is visible at a time.
	 */
	LinearLayout renwu_LinearLayout;
	Button change;
	Button huifu;
	Button huibao;
	Button delete;
	EditText info;
	Button send;
	ProgressBar bar;
	XListView listView;
	/**
	 * Task id from the launching intent; every request and every follow-up screen receives it.
	 */
	String dynamicId;
	String dynamicCode;
	/**
	 * Starts as the intent extra but is overwritten in setbottom with the fetched task's own
	 * status code.
	 */
	String statusCode;
	/**
	 * Second status code from the last fetch, handed back to RenWuListActivity on leaving.
	 */
	String statusCode2;
	/**
	 * Name of the launching screen; "RenWuListActivity" makes leaving go back to that list, and
	 * anything else (including null) goes to MainActivity.
	 */
	String activity;
	/**
	 * Result of the last successful fetch; the deletion threads and the local update read it.
	 */
	com.dortalio.pojo.Dynamic dynamic;
	/**
	 * One progress dialog shared by the fetch callback and the delete callback, created lazily by
	 * whichever runs first.
	 */
	ProgressDialog dialog;
	LayoutInflater inflater;
	TextView name;
	TextView docType;
	TextView date;
	TextView status;
	TextView taskInfo;
	ImageView one;
	ImageView two;
	ImageView three;
	ImageView four;
	TextView rcvInfo;
	TextView readCount;

	// 反馈
	ImageView zsone;
	ImageView zstwo;
	ImageView zsthree;
	ImageView zsfour;
	LinearLayout zsong_LinearLayout;
	LinearLayout zinearLayout;
	TextView zsong;
	TextView zsongInfo;
	TextView zsongDate;

	// 屏幕对象
	DisplayMetrics dm;

	/**
	 * AQuery bound to this activity; both image loaders go through it.
	 */
	final AQuery aq = new AQuery(this);

	// 图片的大小
	int width;
	/**
	 * One LayoutParams object shared by all four task images, so all of them get the same square
	 * size and margins.
	 */
	LinearLayout.LayoutParams params;
	int zswidth;
	LinearLayout.LayoutParams zsparams;

	// 首次加载时显示进度框
	boolean isFirst = true;

	// 判断当前页面
	String current = "0";

	// 数据库
	DynamicDao dao;

	/**
	 * Starts true so the first successful fetch writes the task to the local database; a
	 * successful reply sets it again so the refreshed data is stored once more.
	 */
	boolean isNeedUpdate = true;

	/**
	 * Prefix that the relative image URLs from the server are appended to.
	 */
	String baseUrl;

	@Override
	public void findView() {
		setContentView(R.layout.activity_dynamic_reply_renwu);
		// 上部对象
		listView = (XListView) findViewById(R.id.dynamic_reply_listView);
		send = (Button) findViewById(R.id.dynamic_reply_send);
		info = (EditText) findViewById(R.id.dynamic_reply_msg);

		// 进度条
		bar = (ProgressBar) findViewById(R.id.dynamic_reply_ProgressBar);

		// 下部按键
		huifuLinearLayout = (LinearLayout) findViewById(R.id.sendmsg_linear);
		renwu_LinearLayout = (LinearLayout) findViewById(R.id.reply_renwu_LinearLayout);
		change = (Button) findViewById(R.id.reply_renwu_change);
		huifu = (Button) findViewById(R.id.reply_renwu_huifu);
		huibao = (Button) findViewById(R.id.reply_renwu_huibao);
		delete = (Button) findViewById(R.id.reply_renwu_delete);

		inflater = LayoutInflater.from(getApplicationContext());

		// Inflated without a parent and added as the list header, so the task details scroll
		// together with the replies.
		View header = inflater.inflate(R.layout.activity_dynamic_reply_header,
				null);

		// 动态
		name = (TextView) header
				.findViewById(R.id.dynamic_item_parent_Employee);
		docType = (TextView) header.findViewById(R.id.dynamic_item_parent_DocType);
		date = (TextView) header.findViewById(R.id.dynamic_item_parent_date);
		status = (TextView) header.findViewById(R.id.dynamic_item_parent_status);
		taskInfo = (TextView) header
				.findViewById(R.id.dynamic_item_parent_taskInfo);

		// 回复
		zsong = (TextView) header.findViewById(R.id.dynamic_item_parent_zsong);
		zsongInfo = (TextView) header
				.findViewById(R.id.dynamic_item_parent_zsong_info);
		zsongDate = (TextView) header
				.findViewById(R.id.dynamic_item_parent_zsong_date);

		// 动态
		one = (ImageView) header.findViewById(R.id.dynamic_item_parent_image_one);
		two = (ImageView) header.findViewById(R.id.dynamic_item_parent_image_two);
		three = (ImageView) header
				.findViewById(R.id.dynamic_item_parent_image_three);
		four = (ImageView) header
				.findViewById(R.id.dynamic_item_parent_image_four);
		rcvInfo = (TextView) header.findViewById(R.id.dynamic_item_parent_rcvInfo);
		readCount = (TextView) header.findViewById(R.id.dynamic_item_parent_readCount);

		// 反馈
		zsone = (ImageView) header
				.findViewById(R.id.dynamic_item_parent_image_zsone);
		zstwo = (ImageView) header
				.findViewById(R.id.dynamic_item_parent_image_zstwo);
		zsthree = (ImageView) header
				.findViewById(R.id.dynamic_item_parent_image_zsthree);
		zsfour = (ImageView) header
				.findViewById(R.id.dynamic_item_parent_image_zsfour);
		zsong_LinearLayout = (LinearLayout) header
				.findViewById(R.id.dynamic_item_parent_zsimageLinearLayout);
		zinearLayout = (LinearLayout) header
				.findViewById(R.id.dynamic_item_parent_zsong_LinearLayout);

		// Only pull-to-refresh is enabled; loading more pages is off, which is why onLoadMore is
		// left empty.
		listView.setPullLoadEnable(false);
		listView.addHeaderView(header);

		// The screen width read here is needed by initDataFresh to size the thumbnails, so this
		// has to run before it.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		baseUrl=this.getString(R.string.photourl);

		super.findView();
	}

	@Override
	public void setListenner() {
		// Every view below uses this activity as its listener, so all taps are handled in onClick
		// by view id.
		super.setListenner();

		// 图片
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		zsone.setOnClickListener(this);
		zstwo.setOnClickListener(this);
		zsthree.setOnClickListener(this);
		zsfour.setOnClickListener(this);

		// 发布按键
		send.setOnClickListener(this);

		// 下部按键
		huifu.setOnClickListener(this);
		huibao.setOnClickListener(this);
		delete.setOnClickListener(this);
		change.setOnClickListener(this);

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pulling down reloads the whole task, replies included.
				getData();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		Intent intent = getIntent();
		initDataFresh(intent);
	}

	/**
	 * Reads the intent extras and computes thumbnail sizes; onNewIntent calls it too, so a reused
	 * instance picks up a new task id before onResume fetches again.
	 */
	private void initDataFresh(Intent intent) {

		dynamicId = intent.getStringExtra("DynamicId");
		dynamicCode = intent.getStringExtra("DynamicCode");
		statusCode = intent.getStringExtra("StatusCode");
		activity = intent.getStringExtra("Activity");

		title.setText("任务");

		// Four task images fit one row: for example, with a 1080-px-wide screen and 2dp converting
		// to 6px, width = 1080/4 - 20 - 6 = 244px.
		width = dm.widthPixels / 4 - 20 - DisplayUtil.dip2px(opcAplication, 2);
		params = new LinearLayout.LayoutParams(width, width);

		// Reply thumbnails are sized from the screen width minus 100px, split into four and
		// reduced by 5 in dip units, then converted back to pixels.
		zswidth = DisplayUtil.dip2px(opcAplication,
				DisplayUtil.px2dip(opcAplication, dm.widthPixels - 100) / 4 - 5);
		zsparams = new LinearLayout.LayoutParams(zswidth, zswidth);

		params.setMargins(3, 3, 3, 0);
		zsparams.setMargins(3, 3, 3, 0);
	}

	@Override
	public void before() {
		// Only the first fetch shows the dialog; later fetches from resume or refresh run without
		// it, because isFirst is cleared here.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		if (isFirst) {
			dialog.show();
		}
		isFirst = false;
	}

	@Override
	public void after(Object t) {
		// Dismissed before anything else so that a failed fetch (t null) still closes the dialog;
		// in that case the previous header content stays.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (t != null) {

			FindDynamicByIdResponse response = (FindDynamicByIdResponse) t;
			dynamic = response.getResult();

			// Status "04" means the task was deleted by its originator, so the local record is
			// removed and the user is sent back to a refreshed main screen instead of seeing the
			// task.
			if (dynamic.getStatusCode().equals("04")) {
				showToast("该动态已被发起人删除了");
				new Thread() {
					public void run() {
						if (dao == null)
							dao = new DynamicDao(opcAplication);
						dynamic.setStatusCode("04");
						// 删除本地动态并刷新列表
						dao.deleteDynamic(dynamic);
						Intent intent = new Intent(
								DynamicReplyRenWuActivity.this,
								MainActivity.class);
						intent.putExtra("Activity", "NeedRefresh");
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						finish();
					}
				}.start();
			} else {

				// Picks the bottom panel from the fetched status code before the header is filled.
				setbottom();

				List<Reply> replyList = dynamic.getReply();

				name.setText(dynamic.getEmployee());
				docType.setText(dynamic.getDocType());
				date.setText(AllDate.formatDataByTimeStr(dynamic.getCreatedOn()));
				status.setText(dynamic.getStatus());
				statusCode2 = dynamic.getStatusCode2();
				taskInfo.setText(dynamic.getTaskInfo());

				String rcvInfoStr = dynamic.getRcvInfo();
				// The receiver line is hidden when the server sends no text, whether null or
				// empty.
				if (rcvInfoStr != null && !rcvInfoStr.equals("")) {
					rcvInfo.setText(rcvInfoStr);
					rcvInfo.setVisibility(View.VISIBLE);
				} else {
					rcvInfo.setVisibility(View.GONE);
				}

				readCount.setText(response.getResult().getReadCount());

				RcvReply reply = response.getResult().getRcvReply();
				// The receiver-reply block is hidden when the task carries no RcvReply, so no data
				// is left over from an earlier fetch.
				if (reply != null) {
					// 子动态
					zinearLayout.setVisibility(View.VISIBLE);
					zsongInfo.setText(reply.getReply());
					zsong.setText(reply.getEmployee() + ":");
					zsongDate.setText(reply.getCreatedOn());
					setReplyImages(reply.getImage());
				} else {
					zinearLayout.setVisibility(View.GONE);
				}

				// An alarm flag of "01" turns the status text red; no other branch here sets the
				// color.
				if ("01".equals(response.getResult().getIsAlarm())) {
					status.setTextColor(getResources().getColor(R.color.red));
				}

				setImages(response.getResult().getImage());

				// A new adapter is built on every fetch instead of updating the old one.
				ReplyAdapter adapter = new ReplyAdapter(this,
						replyList);
				listView.setAdapter(adapter);
				// The adapter count is used as a list position so the view jumps to the last
				// reply: the header takes position 0, so with 3 replies setSelection(3) lands on
				// the third reply.
				listView.setSelection(adapter.getCount());
				listView.onUpDate();

				// The flag is cleared before the thread starts, so repeated resumes or refreshes
				// write the local copy only once until a reply sets it again.
				if (isNeedUpdate) {
					isNeedUpdate = false;
					new Thread() {
						public void run() {
							if (dao == null)
								dao = new DynamicDao(opcAplication);
							// 更新本地动态信息
							dao.updateDynamic(dynamic);
						}
					}.start();
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initDataFresh(intent);
	}

	/**
	 * The response class name passed to OpcLoadData tells it how to parse the result, and this
	 * activity receives it through before and after.
	 */
	private void getData() {
		FindByIdRequest request = new FindByIdRequest();
		request.setId(dynamicId);
		request.setMethorName("Find");
		request.setServerName("taskserver");
		OpcLoadData<Object> data = new OpcLoadData<Object>(this,
				opcAplication,
				"com.dortalio.response.FindDynamicByIdResponse");
		data.execute(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume keeps the task current after returning from the change or
		// report screens and after onNewIntent.
		getData();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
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
			// Each image view has its full URL stored as its tag by setImages or setReplyImages;
			// the enlarged-image screen gets that URL.
			String url = (String) v.getTag();
			Intent intentImg = new Intent(this,
					DynamicBigImgActivity.class);
			intentImg.putExtra("Url", url);
			startActivity(intentImg);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;

		case R.id.dynamic_reply_send:

			sendReply();

			break;
		// Changing, reporting and deleting all finish this activity, so when the user returns it
		// is started fresh and refetches.
		case R.id.reply_renwu_change:

			Intent intentCh = new Intent(this,
					DynamicRenWuChangeActivity.class);
			intentCh.putExtra("DynamicId", dynamicId);
			startActivity(intentCh);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();
			break;

		case R.id.reply_renwu_huifu:

			// Opens the reply input in place of the buttons; current "1" makes back close the
			// input instead of leaving.
			huifuLinearLayout.setVisibility(View.VISIBLE);
			renwu_LinearLayout.setVisibility(View.GONE);
			current = "1";

			break;

		case R.id.reply_renwu_huibao:

			Intent intent1 = new Intent(this,
					DynamicReplyCommitActivity.class);
			intent1.putExtra("DynamicId", dynamicId);
			intent1.putExtra("DynamicCode", dynamicCode);
			// The launching screen's name is passed on as PreActivity so the report screen can
			// tell where the flow began.
			intent1.putExtra("PreActivity", activity);
			startActivity(intent1);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();

			break;

		case R.id.reply_renwu_delete:

			// Deletion asks for confirmation first, and only the positive button calls delete().
			AlertDialog.Builder adb = new AlertDialog.Builder(
					DynamicReplyRenWuActivity.this);
			adb.setTitle("警告");
			adb.setIcon(R.drawable.bottom_sp_d);
			adb.setMessage("将删除任务及回复，确认继续吗？");
			adb.setPositiveButton("删除",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							delete();
						}
					});
			adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			adb.show();

			break;
		// The top back button behaves like the back key in onKeyDown: it closes the reply input if
		// open, or else leaves for the list or the main screen.
		case R.id.unvisit_top_back:

			if (current.equals("0")) {
				if (activity != null
						&& activity.equals("RenWuListActivity")) {
					Intent intent = new Intent(
							DynamicReplyRenWuActivity.this,
							RenWuListActivity.class);
					intent.putExtra("TaskId", dynamicId);
					intent.putExtra("StatusCode", statusCode2);
					intent.putExtra("Status", status.getText().toString());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				} else {
					Intent intent = new Intent(
							DynamicReplyRenWuActivity.this,
							MainActivity.class);
					intent.putExtra("Activity", "NeedRefresh");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				}
			} else {
				huifuLinearLayout.setVisibility(View.GONE);
				renwu_LinearLayout.setVisibility(View.VISIBLE);
				current = "0";
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes the task by posting a reply request of type "4" with the task id; a result of "1"
	 * means success.
	 */
	void delete() {
		ReplyRequest request = new ReplyRequest();
		request.setReply(info.getText().toString());
		request.setTaskId(dynamicId);
		request.setMethorName("Reply");
		request.setType("4");
		request.setServerName("taskserver");
		OpcLoadData<SaveResponse> data = new OpcLoadData<SaveResponse>(
				new LoadDataFromServer<SaveResponse>() {

					@Override
					public void before() {
						// Unlike the fetch path, this dialog is shown on every delete, creating it
						// if the fetch never did.
						if (dialog == null) {
							dialog = new ProgressDialog(
									DynamicReplyRenWuActivity.this);
							dialog.setMessage("请稍等...");
						}
						dialog.show();
					}

					@Override
					public void after(SaveResponse t) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						if (t != null) {
							// A null response only closes the dialog; a response with a result
							// other than "1" shows the failure toast.
							if (t.getResult() != null
									&& t.getResult().equals("1")) {
								showToast("删除成功");
								new Thread() {
									public void run() {
										if (dao == null)
											dao = new DynamicDao(opcAplication);
										// The status is set to "04" before the local delete, the
										// same as in the removed-by-originator path of after().
										dynamic.setStatusCode("04");
										// 删除本地动态并刷新列表
										dao.deleteDynamic(dynamic);
										Intent intent = new Intent(
												DynamicReplyRenWuActivity.this,
												MainActivity.class);
										intent.putExtra("Activity",
												"NeedRefresh");
										startActivity(intent);
										overridePendingTransition(
												android.R.anim.fade_in,
												android.R.anim.fade_out);
										finish();
									}
								}.start();
							} else {
								showToast("删除失败");
							}
						}

					}
				}, opcAplication, "com.dortalio.response.SaveResponse");
		data.execute(request);
	}

	private void sendReply() {
		// Whitespace-only input is rejected locally and no request is sent.
		if (info.getText().toString().trim().equals("")) {
			showToast("请输入内容");
		} else {
			ReplyRequest request = new ReplyRequest();
			request.setReply(info.getText().toString());
			request.setTaskId(dynamicId);
			request.setMethorName("Reply");
			// Type "2" posts an ordinary reply, while delete() uses type "4" on the same "Reply"
			// method.
			request.setType("2");
			request.setServerName("taskserver");
			OpcLoadData<SaveResponse> data = new OpcLoadData<SaveResponse>(
					new LoadDataFromServer<SaveResponse>() {

						@Override
						public void before() {
							// The input is kept until the request succeeds, so a failed send
							// leaves the text in place.
							bar.setVisibility(View.VISIBLE);
							// Hiding the send button while the request is pending prevents a
							// second send of the same text.
							send.setVisibility(View.GONE);
						}

						@Override
						public void after(SaveResponse t) {
							bar.setVisibility(View.GONE);
							send.setVisibility(View.VISIBLE);
							// A non-null response counts as success: the input is cleared and the
							// task refetched, with isNeedUpdate set so the new state is saved
							// locally.
							if (t != null) {
								info.setText("");
								isNeedUpdate = true;
								getData();
							}
						}
					}, opcAplication, "com.dortalio.response.SaveResponse");
			data.execute(request);
		}
	}

	/**
	 * Chooses the bottom panel from the fetched status code; for any code other than "00", "01"
	 * and "02" the panels keep whatever visibility they had.
	 */
	private void setbottom() {
		statusCode = dynamic.getStatusCode();
		// Status "00" shows the reply input directly, but current stays "0", so back leaves the
		// screen instead of switching to the buttons.
		if (statusCode != null && statusCode.equals("00")) {
			current = "0";
			huifuLinearLayout.setVisibility(View.VISIBLE);
			renwu_LinearLayout.setVisibility(View.GONE);
		} else if (statusCode != null && statusCode.equals("01")) {
			renwu_LinearLayout.setVisibility(View.VISIBLE);
			huifuLinearLayout.setVisibility(View.GONE);

			// For "01" only the task's creator keeps the delete button; the button is hidden for
			// anyone whose employee id differs from the logged-in one.
			if (!dynamic.getEmployeeId().equals(
					Header.getInstance(opcAplication).getEmployeeId())) {
				delete.setVisibility(View.GONE);
			}
			current = "0";
		} else if (statusCode != null && statusCode.equals("02")) {

			// For "02" the report button is removed, and the reply and change buttons get weight
			// 0.5 each to take up the space it leaves in the row.
			huibao.setVisibility(View.GONE);

			LinearLayout.LayoutParams hps = (LinearLayout.LayoutParams) huifu.getLayoutParams();
			hps.weight = 0.5f;
			huifu.setLayoutParams(hps);

			LinearLayout.LayoutParams yps = (LinearLayout.LayoutParams) change.getLayoutParams();
			yps.weight = 0.5f;
			change.setLayoutParams(yps);

			renwu_LinearLayout.setVisibility(View.VISIBLE);
			huifuLinearLayout.setVisibility(View.GONE);

			current = "0";
		}
	}

	/**
	 * Every call first clears and hides all four reply images so none remain from the previous
	 * fetch.
	 */
	private void setReplyImages(List<Image> zsImages) {
		zsone.setImageDrawable(null);
		zstwo.setImageDrawable(null);
		zsthree.setImageDrawable(null);
		zsfour.setImageDrawable(null);

		zsone.setVisibility(View.GONE);
		zstwo.setVisibility(View.GONE);
		zsthree.setVisibility(View.GONE);
		zsfour.setVisibility(View.GONE);

		if (zsImages != null && zsImages.size() > 0) {
			int index = 0;
			// index counts only images with a non-null URL, so skipped entries leave no gaps: for
			// example [no URL, a, b] puts a in the first slot and b in the second; entries after
			// the fourth are ignored.
			for (Image image : zsImages) {
				if (image.getUrl() != null) {
					if (index == 0) {
						zsone.setVisibility(View.VISIBLE);
						String urlone =baseUrl
								+ image.getUrl();
						zsone.setTag(urlone);
						setzsImageHeight(zsone, urlone);
					}

					if (index == 1) {
						zstwo.setVisibility(View.VISIBLE);
						String urlone = baseUrl
								+ image.getUrl();
						zstwo.setTag(urlone);
						setzsImageHeight(zstwo, urlone);
					}

					if (index == 2) {
						zsthree.setVisibility(View.VISIBLE);
						String urlone = baseUrl
								+ image.getUrl();
						zsthree.setTag(urlone);
						setzsImageHeight(zsthree, urlone);
					}

					if (index == 3) {
						zsfour.setVisibility(View.VISIBLE);
						String urlone = baseUrl
								+ image.getUrl();
						zsfour.setTag(urlone);
						setzsImageHeight(zsfour, urlone);
					}

					index++;
				}
			}
		}
	}

	/**
	 * Same slot-filling rule as setReplyImages, applied to the task's own four image views and
	 * sized with params instead of zsparams.
	 */
	private void setImages(List<Image> images) {
		one.setImageDrawable(null);
		two.setImageDrawable(null);
		three.setImageDrawable(null);
		four.setImageDrawable(null);

		one.setVisibility(View.GONE);
		two.setVisibility(View.GONE);
		three.setVisibility(View.GONE);
		four.setVisibility(View.GONE);

		if (images != null && images.size() > 0) {
			int index = 0;
			for (Image image : images) {
				if (image.getUrl() != null) {

					if (index == 0) {
						one.setVisibility(View.VISIBLE);
						String urlone = baseUrl
								+ image.getUrl();
						one.setTag(urlone);
						setImageHeight(one, urlone);
					}

					if (index == 1) {
						two.setVisibility(View.VISIBLE);
						String urlone = baseUrl
								+ image.getUrl();
						two.setTag(urlone);
						setImageHeight(two, urlone);
					}

					if (index == 2) {
						three.setVisibility(View.VISIBLE);
						String urlone = baseUrl
								+ image.getUrl();
						three.setTag(urlone);
						setImageHeight(three, urlone);
					}

					if (index == 3) {
						four.setVisibility(View.VISIBLE);
						String urlone = baseUrl
								+ image.getUrl();
						four.setTag(urlone);
						setImageHeight(four, urlone);
					}
					index++;
				}
			}
		}
	}

	/**
	 * Gives the view the shared task-image size and starts an AQuery load using memory and file
	 * caching, scaled to width, with no fallback image.
	 */
	public void setImageHeight(final ImageView image, String url) {

		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);

		aq.id(image).image(url, true, true, width, 0,
				new BitmapAjaxCallback() {

					@Override
					protected void callback(String imageUrl, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						// The view's tag holds the URL it should show now; a late bitmap for an
						// older URL does not overwrite a view that has since been given a
						// different image.
						String url = (String) iv.getTag();
						if (imageUrl.equals(url)) {
							image.setImageBitmap(bm);
						}
					}
				});
	}

	/**
	 * Same as setImageHeight, but with the reply-image size zsparams and zswidth.
	 */
	public void setzsImageHeight(final ImageView image, String url) {
		image.setLayoutParams(zsparams);
		image.setScaleType(ImageView.ScaleType.CENTER);

		aq.id(image).image(url, true, true, zswidth, 0,
				new BitmapAjaxCallback() {
					@Override
					protected void callback(String imageUrl, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						String url = (String) iv.getTag();
						if (imageUrl.equals(url)) {
							image.setImageBitmap(bm);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// While the reply input is open, back only restores the button panel; super.onKeyDown
			// is skipped so the default back handling does not start.
			if (!current.equals("0")) {
				huifuLinearLayout.setVisibility(View.GONE);
				renwu_LinearLayout.setVisibility(View.VISIBLE);
				current = "0";
				return false;
			} else {
				if (activity != null
						&& activity.equals("RenWuListActivity")) {
					Intent intent = new Intent(
							DynamicReplyRenWuActivity.this,
							RenWuListActivity.class);
					intent.putExtra("TaskId", dynamicId);
					intent.putExtra("StatusCode", statusCode2);
					intent.putExtra("Status", status.getText().toString());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					// Here the activity is not finished explicitly; the default back handling in
					// the superclass closes it after the list screen is started.
					return super.onKeyDown(keyCode, event);
				} else {
					Intent intent = new Intent(
							DynamicReplyRenWuActivity.this,
							MainActivity.class);
					intent.putExtra("Activity", "NeedRefresh");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				}
			}
		}
		// Keys other than back, and the back key after the main-screen branch, go to the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}
}
