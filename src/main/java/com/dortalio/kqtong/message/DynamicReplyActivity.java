/*
 * Shows one dynamic record (header fields, up to four images, an optional receiver reply with up
 * to four images, and its reply list) and lets the user reply to it, delete it or open a follow-up
 * commit screen. Intent extras supply dynamicId, dynamicCode, statusCode and the origin activity
 * name. Every onResume and every pull-to-refresh sends a Find request whose response arrives
 * through before and after on this class. after stores the record in dynamic, repaints the header
 * and picks which bottom bar shows; when isNeedUpdate is set, it also saves the record through
 * DynamicDao on a background thread. The current field marks reply mode, and both back paths use
 * it either to leave that mode or to navigate away.
 */
package com.dortalio.kqtong.message;

import android.annotation.SuppressLint;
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
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.message.adapter.ReplyAdapter;
import com.dortalio.kqtong.office.LeaveListActivity;
import com.dortalio.kqtong.office.MessageListActivity;
import com.dortalio.kqtong.office.NoteActivity;
import com.dortalio.kqtong.office.ShareListActivity;
import com.dortalio.kqtong.office.ShenPiListActivity;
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
 * 日报回复
 */

public class DynamicReplyActivity extends BaseActivityForOneButton implements
		LoadDataFromServer {

	XListView listView;
	TextView name, docType, zsongInfo, zsong, zsongDate, date, status,
			taskInfo, rcvInfo, readCount;

	/**
	 * one to four hold the record's own images and zsone to zsfour hold the receiver reply's
	 * images; each view's tag carries its full URL for the big-image screen.
	 */
	ImageView one, two, three, four, zsone, zstwo, zsthree, zsfour;
	LinearLayout zsong_LinearLayout, zinearLayout, sendMsgLayout, replyLayout;
	DisplayMetrics dm;
	/**
	 * Square side lengths in pixels for the two image rows, computed from the display metrics each
	 * time initDateFresh runs.
	 */
	int width, zswidth;
	String dynamicId, dynamicType, dynamicCode, baseUrl, statusCode,
			statusCode2;
	final AQuery aq = new AQuery(this);
	LinearLayout.LayoutParams params, zsparams;
	LayoutInflater inflater;
	ProgressDialog dialog;
	/**
	 * Limits the blocking progress dialog to the first load; later resumes and refreshes run
	 * without it.
	 */
	boolean isFirst = true;
	/**
	 * True until the first successful load and set again after a reply is sent, so only those
	 * loads write the record to the local DAO.
	 */
	boolean isNeedUpdate = true;
	Dynamic dynamic;
	/**
	 * Created lazily by whichever background thread first needs it.
	 */
	DynamicDao dao;
	String activity;
	Button send, btnReply, btnDelete;
	EditText info;
	ProgressBar bar;
	/**
	 * "0" in the normal view and "1" after the reply button is pressed; it stays null until the
	 * first load succeeds, and both back paths treat null like reply mode.
	 */
	String current;

	@SuppressLint("InflateParams")
	@Override
	public void findView() {
		setContentView(R.layout.activity_dynamic_reply);

		listView = (XListView) findViewById(R.id.dynamic_reply_listView);
		send = (Button) findViewById(R.id.dynamic_reply_send);
		info = (EditText) findViewById(R.id.dynamic_reply_msg);
		bar = (ProgressBar) findViewById(R.id.dynamic_reply_ProgressBar);

		inflater = LayoutInflater.from(getApplicationContext());
		// The header is inflated without a parent and added as a list header, so the record's
		// details scroll together with its replies.
		View header = inflater.inflate(
				R.layout.activity_dynamic_reply_header, null);

		name = (TextView) header
				.findViewById(R.id.dynamic_item_parent_Employee);
		docType = (TextView) header.findViewById(R.id.dynamic_item_parent_DocType);
		date = (TextView) header.findViewById(R.id.dynamic_item_parent_date);
		status = (TextView) header.findViewById(R.id.dynamic_item_parent_status);
		taskInfo = (TextView) header
				.findViewById(R.id.dynamic_item_parent_taskInfo);
		zsong = (TextView) header.findViewById(R.id.dynamic_item_parent_zsong);
		zsongInfo = (TextView) header
				.findViewById(R.id.dynamic_item_parent_zsong_info);
		zsongDate = (TextView) header
				.findViewById(R.id.dynamic_item_parent_zsong_date);

		one = (ImageView) header
				.findViewById(R.id.dynamic_item_parent_image_one);
		two = (ImageView) header
				.findViewById(R.id.dynamic_item_parent_image_two);
		three = (ImageView) header
				.findViewById(R.id.dynamic_item_parent_image_three);
		four = (ImageView) header
				.findViewById(R.id.dynamic_item_parent_image_four);

		rcvInfo = (TextView) header
				.findViewById(R.id.dynamic_item_parent_rcvInfo);

		readCount = (TextView) header
				.findViewById(R.id.dynamic_item_parent_readCount);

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

		sendMsgLayout = (LinearLayout) findViewById(R.id.sendmsg_linear);
		replyLayout = (LinearLayout) findViewById(R.id.reply_LinearLayout);

		btnReply = (Button) findViewById(R.id.reply_huifu);
		btnDelete = (Button) findViewById(R.id.reply_delete);
		// Only pull-to-refresh is used: loading more is off and onLoadMore does nothing.
		listView.setPullLoadEnable(false);
		listView.addHeaderView(header);

		dm = new DisplayMetrics();
		// initDateFresh reads these metrics to size the images, so this must run before it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		baseUrl = getString(R.string.photourl);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);

		zsone.setOnClickListener(this);
		zstwo.setOnClickListener(this);
		zsthree.setOnClickListener(this);
		zsfour.setOnClickListener(this);

		send.setOnClickListener(this);
		btnReply.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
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
		initDateFresh(intent);
	}

	/**
	 * Runs for the launching intent and again for each new intent, resetting the ids, the top
	 * button label and the image sizes.
	 */
	private void initDateFresh(Intent intent) {
		dynamicId = intent.getStringExtra("DynamicId");
		dynamicType = intent.getStringExtra("DynamicType");
		dynamicCode = intent.getStringExtra("DynamicCode");
		statusCode = intent.getStringExtra("StatusCode");

		activity = intent.getStringExtra("Activity");

		// The button starts hidden; the labels below only show once after makes it visible for a
		// record whose statusCode is null or "01".
		topButton.setVisibility(View.GONE);

		title.setText(dynamicType);

		if ("01".equals(dynamicCode))
			topButton.setVisibility(View.GONE);

		if ("02".equals(dynamicCode))
			topButton.setText("汇报");

		if ("03".equals(dynamicCode))
			topButton.setText("批复");

		if ("04".equals(dynamicCode))
			topButton.setText("批复");

		if ("06".equals(dynamicCode))
			topButton.setText("批复");

		// Code 05 gets a label but is hidden here; after can still show it.
		if ("05".equals(dynamicCode)) {
			topButton.setText("分享");
			topButton.setVisibility(View.GONE);
		}

		if ("10".equals(dynamicCode))
			topButton.setText("点评");

		// A quarter of the screen width less 20 px and less 2 dp converted to pixels; for example,
		// a 1080 px screen with dip2px returning 6 gives 270 - 20 - 6 = 244.
		width = dm.widthPixels / 4 - 20 - DisplayUtil.dip2px(opcAplication, 2);
		params = new LinearLayout.LayoutParams(width, width);

		// Converts the screen width minus 100 px to dp, takes a quarter of that minus 5, and
		// converts the result back to pixels.
		zswidth = DisplayUtil.dip2px(
				opcAplication,
				(DisplayUtil.px2dip(opcAplication, (dm.widthPixels - 100)) / 4 - 5));

		zsparams = new LinearLayout.LayoutParams(zswidth, zswidth);

		// Both params objects are shared by every image that uses them, so these margins apply to
		// all four slots in each row.
		params.setMargins(3, 3, 3, 0);
		zsparams.setMargins(3, 3, 3, 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the extras when this activity receives a new intent; the onResume that follows
		// fetches the record for the new id.
		initDateFresh(intent);
	}

	/**
	 * This activity is passed as the callback, so the result lands in before and after below.
	 */
	private void getData() {
		FindByIdRequest request = new FindByIdRequest();
		request.setId(dynamicId);
		request.setMethorName("Find");
		request.setServerName("taskserver");
		new OpcLoadData<FindDynamicByIdResponse>(this, opcAplication,
				"com.dortalio.response.FindDynamicByIdResponse").execute(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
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

			// For header images the tag is baseUrl plus the image path, set in setImages or
			// setReplyImages.
			String url = (String) v.getTag();
			Intent intentImg = new Intent(this, DynamicBigImgActivity.class);
			intentImg.putExtra("Url", url);
			startActivity(intentImg);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.dynamic_reply_send:
			sendReply();
			break;
		case R.id.reply_huifu:
			// Shows the input bar and marks reply mode, so the next back press returns to the
			// reply and delete buttons.
			goneReplyList();
			current = "1";
			break;
		case R.id.reply_delete:
			// Deletion runs only after the user confirms in this dialog.
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("警告");
			adb.setIcon(R.drawable.bottom_sp_d);
			adb.setMessage("将删除日报及回复，确认继续吗？");
			adb.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteDynamic();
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
		case R.id.top_one_button_back:
			// In the normal view, back opens the list named by the Activity extra and passes the
			// task id, the second status code and the shown status text; an unrecognised name
			// leaves intent_ null, so nothing happens.
			if("0".equals(current))
			{
				if (activity != null) 
				{
					Intent intent_ = null;
					if (activity.equals("NoteActivity"))
						intent_ = new Intent(this, NoteActivity.class);
					else if (activity.equals("LeaveListActivity"))
						intent_ = new Intent(this, LeaveListActivity.class);
					else if (activity.equals("ShenPiListActivity"))
						intent_ = new Intent(this, ShenPiListActivity.class);
					else if (activity.equals("MessageListActivity"))
						intent_ = new Intent(this, MessageListActivity.class);
					else if (activity.equals("ShareListActivity"))
						intent_ = new Intent(this, ShareListActivity.class);
					if(intent_ != null)
					{
						intent_.putExtra("TaskId", dynamicId);
						intent_.putExtra("StatusCode", statusCode2);
						intent_.putExtra("Status", status.getText().toString());
						startActivity(intent_);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						finish();
					}
					
				}
				else 
				{
					// With no origin name, the user goes to MainActivity with a NeedRefresh
					// marker.
					Intent intent2 = new Intent(this,MainActivity.class);
					intent2.putExtra("Activity", "NeedRefresh");
					startActivity(intent2);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				}
			}
			else 
			{
				// leave reply mode
				visibleReplyList();
				current = "0";
			}
			break;
		case R.id.top_one_button__ok:
			Intent intent;
			// Codes 03, 04 and 06 open the approve screen; every other code, including 10 and a
			// null code, opens the reply screen.
			if ("03".equals(dynamicCode)) {
				intent = new Intent(this, DynamicApproveCommitActivity.class);
			} else if ("04".equals(dynamicCode)) {
				intent = new Intent(this, DynamicApproveCommitActivity.class);
			} else if ("06".equals(dynamicCode)) {
				intent = new Intent(this, DynamicApproveCommitActivity.class);
			} else {
				intent = new Intent(this, DynamicReplyCommitActivity.class);
			}

			intent.putExtra("DynamicId", dynamicId);
			intent.putExtra("DynamicType", dynamicType);
			intent.putExtra("DynamicCode", dynamicCode);
			// This screen finishes, so the origin name travels on as PreActivity.
			intent.putExtra("PreActivity", activity);

			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();

		}
	}

	//回复信息
	private void sendReply() {
		// Whitespace-only input is rejected, but the text is sent untrimmed.
		if (info.getText().toString().trim().equals("")) {
			showToast("请输入内容");
		} else {
			ReplyRequest request = new ReplyRequest();
			request.setReply(info.getText().toString());
			request.setTaskId(dynamicId);
			request.setMethorName("Reply");
			// Type 2 is a reply; deleteDynamic uses the same Reply method with type 4.
			request.setType("2");
			request.setServerName("taskserver");
			new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {
				@Override
				public void before() {
					// The input is kept until the request succeeds; if the response is null
					// the text stays and no reload happens.
					bar.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);
				}

				@Override
				public void after(SaveResponse t) {
					bar.setVisibility(View.GONE);
					send.setVisibility(View.VISIBLE);
					if (t != null) {
						info.setText("");
						isNeedUpdate = true;
						getData();
					}

				}
			}, opcAplication, "com.dortalio.response.SaveResponse")
					.execute(request);
		}

	}

	//删除日报
	void deleteDynamic() 
	{
		ReplyRequest request = new ReplyRequest();
		// Whatever text sits in the input box is sent along as the reply field of the delete
		// request.
		request.setReply(info.getText().toString());
		request.setTaskId(dynamicId);
		request.setMethorName("Reply");
		request.setType("4");
		request.setServerName("taskserver");
		new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

			@Override
			public void before() {
				// Shares the dialog field with the main loader, so whichever request runs first
				// creates it.
				if (dialog == null) {
					dialog = new ProgressDialog(DynamicReplyActivity.this);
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
					// Only a result of "1" counts as success; a null response shows no message at
					// all.
					if(t.getResult()!=null&&t.getResult().equals("1"))
					{
						showToast("删除成功");
						// The background thread marks the local copy with status 04, deletes it
						// through the DAO, then opens MainActivity with NeedRefresh and finishes.
						// It relies on dynamic having been set by an earlier load.
						new Thread()
						{
							public void run() {
								if(dao==null)
									dao = new DynamicDao(opcAplication);
								dynamic.setStatusCode("04");
								dao.deleteDynamic(dynamic);
								
								Intent intent = new Intent(DynamicReplyActivity.this,MainActivity.class);
								intent.putExtra("Activity", "NeedRefresh");
								startActivity(intent);
								overridePendingTransition(android.R.anim.fade_in,
										android.R.anim.fade_out);
								finish();
							};
						}.start();
						
					}
					else 
					{
						showToast("删除失败");
					}
					
				}
			}
		}, opcAplication, "com.dortalio.response.SaveResponse").execute(request);
	}

	@Override
	public void before() {
		// Created on first use and reused by later loads and by deleteDynamic.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		if (isFirst)
			dialog.show();
		isFirst = false;
	}

	@Override
	public void after(Object t) {
		// Assumes before has already created dialog.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (t != null) {
			// The shared callback receives Object, so the response is cast to the type named when
			// the loader was built.
			FindDynamicByIdResponse response = (FindDynamicByIdResponse) t;
			dynamic = response.getResult();
			List<Reply> replyList = dynamic.getReply();

			name.setText(dynamic.getEmployee());
			docType.setText(dynamic.getDocType());
			date.setText(AllDate.formatDataByTimeStr(dynamic.getCreatedOn()));
			status.setText(dynamic.getStatus());
			// The server's status codes replace the one from the intent; statusCode now controls
			// the top button here and the bottom bar in visibleReplyList.
			statusCode = dynamic.getStatusCode();
			statusCode2 = dynamic.getStatusCode2();
			// For example, status "01" or a missing status shows the commit button, while "02"
			// hides it.
			if (statusCode == null || statusCode.equals("01")) {
				topButton.setVisibility(View.VISIBLE);
			} else {
				topButton.setVisibility(View.GONE);
			}
			taskInfo.setText(dynamic.getTaskInfo());

			String rcvInfoStr = dynamic.getRcvInfo();
			// Receiver info is hidden when it is null or empty.
			if (rcvInfoStr != null && !rcvInfoStr.equals(""))
			{
				rcvInfo.setText(rcvInfoStr);
				rcvInfo.setVisibility(View.VISIBLE);
			}
			else 
				rcvInfo.setVisibility(View.GONE);

			readCount.setText(response.getResult().getReadCount());

			RcvReply reply = response.getResult().getRcvReply();
			// The receiver reply block shows only when the record carries a reply.
			if (reply != null) {
				zinearLayout.setVisibility(View.VISIBLE);
				zsongInfo.setText(reply.getReply());
				zsong.setText(reply.getEmployee() + ":");
				zsongDate.setText(reply.getCreatedOn());
				List<Image> zsImages = reply.getImage();
				setReplyImages(zsImages);

			} else {
				zinearLayout.setVisibility(View.GONE);
			}
			// An alarm flag of "01" turns the status text red.
			if ("01".equals(response.getResult().getIsAlarm())) {
				status.setTextColor(getResources().getColor(R.color.red));
			}

			setImages(response.getResult().getImage());
			// A new adapter is built on every load. With the header at position 0 and three
			// replies at positions 1 to 3, setSelection(3) scrolls to the last reply.
			ReplyAdapter adapter = new ReplyAdapter(this, replyList);
			listView.setAdapter(adapter);
			listView.setSelection(adapter.getCount());
			listView.onUpDate();
			// The flag is cleared before the thread starts, so a load that arrives while the save
			// runs starts no second save.
			if (isNeedUpdate) 
			{
				isNeedUpdate = false;
				new Thread() { 
					@Override
					public void run() {
						if (dao == null)
							dao = new DynamicDao(opcAplication);
						dao.updateDynamic(dynamic);
					}
				}.start();
			}
			
			// Only the author of a code 10 record gets the reply and delete buttons, still subject
			// to the statusCode check in visibleReplyList; everyone else gets the input bar.
			if(dynamic.getEmployeeId().equals(Header.getInstance(opcAplication).getEmployeeId()) && "10".equals(dynamicCode))
			{
				visibleReplyList();
			}else 
			{
				goneReplyList();
			}
			
			// After each load, the screen is back in the normal view.
			current = "0";
		}
	}

	/**
	 * Clears and hides all four reply slots, then fills them in list order.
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

		// The index counts only images with a URL, so a null URL leaves no gap: for example, URLs
		// a, null, b fill zsone with a and zstwo with b. Images past the fourth are ignored.
		if (zsImages != null && zsImages.size() > 0) {
			int index = 0;
			for (Image image : zsImages) {
				if (image.getUrl() != null) {
					if (index == 0) {
						zsone.setVisibility(View.VISIBLE);
						String urlone = baseUrl + image.getUrl();
						zsone.setTag(urlone);
						setzsImageHeight(zsone, urlone);
					}
					if (index == 1) {
						zstwo.setVisibility(View.VISIBLE);
						String urlone = baseUrl + image.getUrl();
						zstwo.setTag(urlone);
						setzsImageHeight(zstwo, urlone);
					}
					if (index == 2) {
						zsthree.setVisibility(View.VISIBLE);
						String urlone = baseUrl + image.getUrl();
						zsthree.setTag(urlone);
						setzsImageHeight(zsthree, urlone);
					}
					if (index == 3) {
						zsfour.setVisibility(View.VISIBLE);
						String urlone = baseUrl + image.getUrl();
						zsfour.setTag(urlone);
						setzsImageHeight(zsfour, urlone);
					}
					index++;
				}
			}

		}
	}

	/**
	 * Same slot-filling rules as setReplyImages, applied to the record's own four image views.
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
						String urlone = baseUrl + image.getUrl();
						one.setTag(urlone);
						setImageHeight(one, urlone);
					}
					if (index == 1) {
						two.setVisibility(View.VISIBLE);
						String urlone = baseUrl + image.getUrl();
						two.setTag(urlone);
						setImageHeight(two, urlone);
					}
					if (index == 2) {
						three.setVisibility(View.VISIBLE);
						String urlone = baseUrl + image.getUrl();
						three.setTag(urlone);
						setImageHeight(three, urlone);
					}
					if (index == 3) {
						four.setVisibility(View.VISIBLE);
						String urlone = baseUrl + image.getUrl();
						four.setTag(urlone);
						setImageHeight(four, urlone);
					}
					index++;
				}
			}
		}
	}

	public void setImageHeight(final ImageView image, String url) {
		// Sizes the view to the shared square params before loading, so it keeps its slot size
		// while the bitmap downloads.
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		// AQuery loads the image with memory and file caching, scaled to the target width width,
		// with no fallback image (0).
		aq.id(image).image(url, true, true, width, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				// only set the bitmap if the view still shows this url
				if (url.equals((String) iv.getTag())) {
					image.setImageBitmap(bm);
				}
			}
		});
	}

	/**
	 * Same as setImageHeight, but uses the reply row's zsparams and zswidth.
	 */
	public void setzsImageHeight(final ImageView image, String url) {
		image.setLayoutParams(zsparams);
		image.setScaleType(ImageView.ScaleType.CENTER);
		aq.id(image).image(url, true, true, zswidth, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				if (url.equals((String) iv.getTag())) {
					image.setImageBitmap(bm);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// In reply mode, or before any load has succeeded, hardware back only leaves reply
			// mode.
			if(!"0".equals(current))
			{
				visibleReplyList();
				current = "0";
				// Returns false without calling super, so this key press does nothing more.
				return handled;
			}
			if (activity != null) 
			{
				Intent intent = null;
				// Mirrors the top back button, except that an unrecognised origin name falls
				// through to MainActivity instead of doing nothing.
				if (activity.equals("NoteActivity"))
					intent = new Intent(this, NoteActivity.class);
				else if (activity.equals("LeaveListActivity"))
					intent = new Intent(this, LeaveListActivity.class);
				else if (activity.equals("ShenPiListActivity"))
					intent = new Intent(this, ShenPiListActivity.class);
				else if (activity.equals("MessageListActivity"))
					intent = new Intent(this, MessageListActivity.class);
				else if (activity.equals("ShareListActivity"))
					intent = new Intent(this, ShareListActivity.class);

				if(intent != null)
				{
					intent.putExtra("TaskId", dynamicId);
					intent.putExtra("StatusCode", statusCode2);
					intent.putExtra("Status", status.getText().toString());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
					return handled;
				}
			}
			
			// After starting MainActivity, super handles the key with the default back behaviour.
			Intent intent2 = new Intent(this,MainActivity.class);
			intent2.putExtra("Activity", "NeedRefresh");
			startActivity(intent2);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}
	
	/**
	 * Shows the message input bar and hides the reply and delete buttons.
	 */
	private void goneReplyList()
	{
		sendMsgLayout.setVisibility(View.VISIBLE);
		replyLayout.setVisibility(View.GONE);
	}
	
	private void visibleReplyList()
	{
		// Any statusCode other than "01" always gets the input bar; the reply and delete buttons
		// show only for code 10 with a null or "01" status.
		if (statusCode != null && !"01".equals(statusCode) ) {
			goneReplyList();
		} else if("10".equals(dynamicCode)){
			sendMsgLayout.setVisibility(View.GONE);
			replyLayout.setVisibility(View.VISIBLE);
		}else {
			goneReplyList();
		}
	}

}
