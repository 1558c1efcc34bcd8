/*
 * Records a store inspection on two flipper pages: scores and yes/no checks for the items of a
 * plan group, up to four photos, then the date, people, comment and total. The activity saves
 * these as a draft or submits them to the server. initData reads the plan and point from the
 * intent and requests the plan's dots, and after() splits them into groups keyed by a head dot;
 * the heads fill the spinner. The fields dot, dotAdapterList and dotImagesList point at the
 * selected group's head, its child list and its image list, which are the same lists planMap and
 * imageMap hold. Each save that passes the null check runs SaveAsynTask, which builds the request
 * off the UI thread and then sends it. When a spinner change started the save, the reply callback
 * switches the screen to the newly chosen group.
 */
package com.dortalio.kqtong.collecting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientStoreAddAdapter;
import com.dortalio.kqtong.collecting.adapter.PlanAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.pojo.CheckProj;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.Image;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.request.SaveCheckDocRequest;
import com.dortalio.response.FindAllDotResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.PictureUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ClientStoreAddActivity extends BaseActivity3 implements
		LoadDataFromServer {
	// 第一步
	Button step1_next;
	// 第二步
	Button step2_commit;
	/**
	 * The picture view tapped last; the confirm button of lDialog_remove removes this one.
	 */
	ImageView removeImageView;
	Button ok, canel;
	Button step2_next;
	Button step2_pre;
	// 保存
	Button step1_save, step2_save;
	/**
	 * Total over every group of the document. Unlike store it is not reset when the spinner
	 * changes group, and step2_count copies it for the second page and the saved score.
	 */
	TextView step1_count;
	TextView step2_count;
	Spinner spinner;
	/**
	 * Score total of the selected group only; each group switch reloads it from the head dot's
	 * score.
	 */
	TextView store;
	/**
	 * Target file of the latest camera request, read back in onActivityResult for request code
	 * 1111.
	 */
	File file;
	/**
	 * Entry box inside the score dialog edialog, not on the page; its text becomes the tapped
	 * item's score.
	 */
	EditText step1_store;
	EditText step1_comment;
	EditText step2_date, step2_names;
	EditText step2_comment;
	ListView listView;
	LinearLayout image_LinearLayout;
	ClientStoreAddAdapter adapter;
	AlertDialog.Builder builder;

	// dialog
	ProgressDialog dialog;
	// 外层的flipper
	ViewFlipper flipper;
	// 输入分值居然需要dialog
	Dialog edialog;
	Dialog lDialog_remove;
	// add按钮
	ImageView addImage;

	Bitmap currPhoto;

	/**
	 * Each head dot (one without a parent) maps to the child dots that followed it in the server
	 * response; the head itself is not in the list.
	 */
	HashMap<Dot, ArrayList<Dot>> planMap = new HashMap<Dot, ArrayList<Dot>>();
	/**
	 * Pictures per head dot; a group's list is filled through dotImagesList while that group is
	 * selected.
	 */
	HashMap<Dot, ArrayList<Image>> imageMap = new HashMap<Dot, ArrayList<Image>>();
	/**
	 * Head dots in server order; a spinner position indexes this list.
	 */
	ArrayList<Dot> channelList = new ArrayList<Dot>();
	// 分传过来的数据的id
	Intent intent;
	String planId;
	String planName;
	/**
	 * Document id, made on the first save and reused, so later saves and the final submit carry
	 * the same id.
	 */
	String id;
	/**
	 * Head dot of the selected group; it stays null until the plan is loaded and the spinner
	 * reports a first selection.
	 */
	Dot dot;
	/**
	 * Pictures in the image row. Callers raise it only after showImage or showImage2 return, so
	 * those methods see the count before the new picture.
	 */
	int imageCount;
	// 图片点击
	Dialog lDialog;
	Button take, select;
	String planCode;
	String pointId;
	String pointName;
	// 时间选择
	int year;
	int month;
	int day;
	MyDatePickerDialog myDatePickerDialog;
	/**
	 * The same list objects that planMap and imageMap hold for dot, so toggles, scores and new
	 * pictures land in the maps directly.
	 */
	ArrayList<Dot> dotAdapterList = null;
	ArrayList<Image> dotImagesList = null;

	// 返回条中对应该派店方案的值
	Dot itemDot = null;

	// 第一次选中时只加载数据，不保存
	protected boolean isFirst = true;

	/**
	 * Only forwards its arguments to DatePickerDialog; onCreateDialog builds it.
	 */
	private class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

	}

	@Override
	public void findView() {
		setContentView(R.layout.collecting_store_choice_add);
		flipper = (ViewFlipper) findViewById(R.id.collecting_store_choice_add_ViewFlipper);
		step1_next = (Button) findViewById(R.id.collecting_store_choice_add_step1_next);
		step1_save = (Button) findViewById(R.id.collecting_store_choice_add_step1_save);
		step2_save = (Button) findViewById(R.id.collecting_store_choice_add_step2_save);
		step2_commit = (Button) findViewById(R.id.collecting_store_choice_add_step2_commit);
		step2_next = (Button) findViewById(R.id.collecting_store_choice_add_step2_next);
		step2_pre = (Button) findViewById(R.id.collecting_store_choice_add_step2_pre);
		step1_count = (TextView) findViewById(R.id.collecting_store_choice_add_step1_count);
		store = (TextView) findViewById(R.id.collecting_store_choice_add_step1_store);
		step2_count = (TextView) findViewById(R.id.collecting_store_choice_add_step2_count);
		spinner = (Spinner) findViewById(R.id.collecting_store_choice_add_step1_Spinner);
		addImage = (ImageView) findViewById(R.id.office_note_add_image_add);
		step1_comment = (EditText) findViewById(R.id.collecting_store_choice_add_step1_comment);
		step2_date = (EditText) findViewById(R.id.collecting_store_choice_add_step2_date);
		step2_comment = (EditText) findViewById(R.id.collecting_store_choice_add_step2_comment);
		step2_names = (EditText) findViewById(R.id.collecting_store_choice_add_step2_names);
		listView = (ListView) findViewById(R.id.collecting_store_choice_add_step1_ListView);
		image_LinearLayout = (LinearLayout) findViewById(R.id.office_note_add_image_LinearLayout);

		// The score input dialog is built once here. Its ok and cancel buttons reach onClick as
		// input_ok and input_cannel, and only the number field is shown, relabelled as a score.
		edialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.input);
		Button cannel = (Button) edialog.findViewById(R.id.input_cannel);
		Button ok = (Button) edialog.findViewById(R.id.input_ok);
		step1_store = (EditText) edialog.findViewById(R.id.input_num_value);
		EditText zp = (EditText) edialog.findViewById(R.id.input_zp_value);
		TextView zpN = (TextView) edialog.findViewById(R.id.input_type_zp);
		TextView nN = (TextView) edialog.findViewById(R.id.input_type_num);

		zpN.setVisibility(View.GONE);
		zp.setVisibility(View.GONE);
		nN.setText("分值");

		ok.setOnClickListener(this);
		cannel.setOnClickListener(this);

		ok.setText("确定");
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		step1_next.setOnClickListener(this);
		step2_date.setOnClickListener(this);
		addImage.setOnClickListener(this);
		step2_pre.setOnClickListener(this);

		step1_save.setOnClickListener(this);
		step2_save.setOnClickListener(this);
		step2_commit.setOnClickListener(this);
		step2_next.setOnClickListener(this);

		// Setting the adapter in after() makes the spinner report a first selection, which only
		// loads the group. Each later choice saves the current group as a draft and switches in
		// the save callback.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (isFirst) {
					isFirst = false;
					dot = channelList.get(position);
					dotAdapterList = planMap.get(dot);
					dotImagesList = imageMap.get(dot);
					// 刷新视图
					updateListView();
					store.setText(dot.getScore());
				} else {
					// The switch waits until the save reply, so dot still points at the group
					// being saved while SaveAsynTask reads it.
					save("01", position, true);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * type is the status sent to the server: 01 from both save buttons and from spinner changes,
	 * 02 from commit. position and isSpinner only drive the group switch after the reply.
	 */
	protected void save(String type, int position, boolean isSpinner) {
		// Without the plan's groups (not loaded yet, or the load failed) there is nothing to save.
		if (dot == null) {
			showToast("失败");
			return;
		}
		new SaveAsynTask(type, position, isSpinner).execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.office_note_add_image_add:
			// Camera and gallery both stop at four pictures; showImage also takes the add button
			// out of the row once the fourth is shown.
			if (imageCount == 4) {
				showToast("不能超过4张图片");
				return;
			}
			createDialog();
			break;

		// 保存
		case R.id.collecting_store_choice_add_step1_save:
		case R.id.collecting_store_choice_add_step2_save:
			// 显示进度条
			save("01", 0, false);
			break;
		// 一到次界面
		case R.id.collecting_store_choice_add_step1_next:
			flipper.showNext();
			break;
		// 时间选择
		case R.id.collecting_store_choice_add_step2_date:
			showDialog(1);
			break;
		// 三到二
		case R.id.collecting_store_choice_add_step2_pre:
			flipper.showPrevious();
			break;
		// 提交
		case R.id.collecting_store_choice_add_step2_commit:
			save("02", 0, false);
			break;
		// 下一家
		case R.id.collecting_store_choice_add_step2_next:
			// Opens the store choice screen and finishes this one; input that has not been saved
			// is not kept.
			Intent intent2 = new Intent(this, ClientStoreChoiceActivity.class);

			startActivity(intent2);
			this.finish();
			break;

		// 方值的点击事件
		case R.id.collecting_store_choice_add_item_num:
			// The list adapter tags each score view with its row index into dotAdapterList.
			int index3 = (Integer) v.getTag();
			Dot _dot = dotAdapterList.get(index3);
			itemDot = _dot;
			step1_store.requestFocus();
			step1_store.setText(_dot.getScore());
			edialog.show();
			break;

		// 是否
		case R.id.collecting_store_choice_add_item_RadioButton:
			int index = (Integer) v.getTag();
			Dot checkDot = dotAdapterList.get(index);
			itemDot = checkDot;
			// Any value other than 1 becomes 1, so repeated taps flip between 1 and 0.
			if (checkDot.getIsOk().equals("1")) {
				checkDot.setIsOk("0");
			} else {
				checkDot.setIsOk("1");
			}
			updateListView();
			break;

		// 拍照
		case R.id.iamge_select_take:
			destoryBimap();
			lDialog.dismiss();
			// 截取当前系统时间做文件名
			try {

				// The current time in milliseconds names the file, so each shot gets its own file.
				currentFileUrl = System.currentTimeMillis() + ".jpg";

				// Photos go into a dortalio_picture folder at the external storage root; mkdir
				// creates it the first time.
				String SDCARD = Environment.getExternalStorageDirectory() + "/";
				String pathName = SDCARD + "dortalio_picture";
				File path1 = new File(pathName);
				if (!path1.exists()) {
					path1.mkdir();
				}

				file = new File(path1, currentFileUrl);
				// After the delete the exists check passes, so an empty file is created and handed
				// to the camera through EXTRA_OUTPUT. Request code 1111 leads onActivityResult
				// back to this file.
				file.delete();
				if (!file.exists()) {
					file.createNewFile();
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("return-data", true);
					intent.putExtra("rotation", 90);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					startActivityForResult(intent, 1111);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			break;
		case R.id.iamge_select_select:
			lDialog.dismiss();
			// Request code 0 marks a gallery pick in onActivityResult.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 0);

			break;

		case R.id.input_ok:
			// num is the item's previous score, taken out of both totals before the new entry is
			// added.
			int num;
			// 获取当前条中的值
			if (itemDot.getScore() == null || itemDot.getScore().equals("")) {
				num = 0;
			} else {
				num = Integer.parseInt(itemDot.getScore());
			}

			if (!step1_store.getText().toString().equals("")) {
				// 添加
				int strend;
				if (store.getText().toString().equals("")) {
					strend = 0;
				} else {
					strend = Integer.parseInt(store.getText().toString());
				}

				// Replace this item's old score with the new entry in the running total, e.g.
				// total 10, old item score 3, new entry 5 gives 10 - 3 + 5 = 12. A null or empty old
				// score counts as 0; an empty entry leaves both totals unchanged.
				store.setText((strend - num)
						+ Integer.parseInt(step1_store.getText().toString())
						+ "");
				int b;
				if (step1_count.getText().toString().equals("")) {
					b = 0;
				} else {
					b = Integer.parseInt(step1_count.getText().toString());
				}
				step1_count.setText((b - num)
						+ Integer.parseInt(step1_store.getText().toString())
						+ "");
				// 第二页的
				step2_count.setText(step1_count.getText().toString());
			}
			
			// The item score is written even when the entry is empty, and in that case the totals
			// stay as they were. The head dot takes the group total shown in store.
			itemDot.setScore(step1_store.getText().toString());
			dot.setScore(store.getText().toString()); 
			updateListView();
			edialog.dismiss();
			break;
		case R.id.input_cannel:
			edialog.dismiss();
			break;

		}
	}

	// 新定义CreateDialog
	public void createDialog() {
		// The picker dialog is built once and reused; its two buttons come back to onClick.
		if (lDialog == null) {
			lDialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.setContentView(R.layout.image_select);
			take = (Button) lDialog.findViewById(R.id.iamge_select_take);
			select = (Button) lDialog.findViewById(R.id.iamge_select_select);
			take.setOnClickListener(this);
			select.setOnClickListener(this);
		}
		lDialog.show();
	}

	private void showImage(String picturePath) {
		// Decodes a downsampled bitmap into a 120 by 120 view at the front of the row and records
		// the path as a new Image in the current group's list. The Image is also the view's tag,
		// so the remove dialog can drop it from dotImagesList. With the add button last, the
		// fourth picture (imageCount still 3) pushes the button to index 4, where it is removed:
		// [add] becomes [p1, add], later [p3, p2, p1, add], then [p4, p3, p2, p1].
		currPhoto = resizeBitMapImage1(picturePath, 180, 180);
		// 添加的
		final ImageView image = new ImageView(this);

		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				120, 120);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		// 判断有没有超过

		if (imageCount <= 3) {
			image_LinearLayout.addView(image, 0);
			if (imageCount == 3) {
				image_LinearLayout.removeViewAt(4);
			}
		}

		Image img = new Image();
		img.setUrl(picturePath);
		dotImagesList.add(img);
		// 显示图片
		image.setTag(img);
		image.setImageBitmap(currPhoto);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeImageView = image;
				createRemoveDialog();
			}
		});
	}

	/**
	 * Same display rules as showImage, for an Image already in dotImagesList: it only links that
	 * Image to the view and adds nothing to the list.
	 */
	private void showImage2(String picturePath, Image img) {
		currPhoto = resizeBitMapImage1(picturePath, 180, 180);
		// 添加的
		final ImageView image = new ImageView(this);

		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				120, 120);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		// 判断有没有超过
		
		if (imageCount <= 3) {
			image_LinearLayout.addView(image, 0);
			if (imageCount == 3) {
				image_LinearLayout.removeViewAt(4);
			}
		}
		// 显示图片
		image.setImageBitmap(currPhoto);
		image.setTag(img);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeImageView = image;
				createRemoveDialog();
			}
		});
	}

	// 新定义CreateDialog
	public void createRemoveDialog() {
		// Built once; the listeners read removeImageView at click time, so they act on whichever
		// picture was tapped last.
		if (lDialog_remove == null) {
			lDialog_remove = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
			lDialog_remove.setContentView(R.layout.image_remove);
			ok = (Button) lDialog_remove.findViewById(R.id.image_remove_ok);
			canel = (Button) lDialog_remove
					.findViewById(R.id.image_remove_canel);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (removeImageView != null) {
						LinearLayout layout = (LinearLayout) removeImageView
								.getParent();
						layout.removeView(removeImageView);
						dotImagesList.remove((Image)removeImageView.getTag());
						lDialog_remove.dismiss();
						// Going from four pictures to three puts the add button back at index 3,
						// right after the remaining pictures.
						imageCount--;

						if (imageCount == 3) {
							layout.addView(addImage, 3);
						}
					}

				}
			});
			canel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lDialog_remove.cancel();
				}
			});
		}
		lDialog_remove.show();
	}

	/**
	 * Reads the image size without decoding pixels, then decodes at a power-of-two sample size
	 * taken from the side farther from its target. Example: 2448 wide by 3264 high with 180
	 * targets is 3084 off in height against 2268 in width. So 3264 / 180 = 18 by integer division,
	 * rounded down to 16, which decodes to about 153 by 204. Images under the 1638 threshold keep
	 * sample size 0, which BitmapFactory treats like 1.
	 */
	public static Bitmap resizeBitMapImage1(String filePath, int targetWidth,
			int targetHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		double sampleSize = 0;
		Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
				.abs(options.outWidth - targetWidth);
		if (options.outHeight * options.outWidth * 2 >= 1638) {
			sampleSize = (scaleByHeight) ? options.outHeight / targetHeight
					: options.outWidth / targetWidth;
			sampleSize = (int) Math.pow(2d,
					Math.floor(Math.log(sampleSize) / Math.log(2d)));
		}
		options.inJustDecodeBounds = false;
		options.inTempStorage = new byte[128];
		// A decode that throws an exception is tried again with the sample size doubled.
		while (true) {
			try {
				options.inSampleSize = (int) sampleSize;
				return BitmapFactory.decodeFile(filePath, options);
			} catch (Exception ex) {
				sampleSize = sampleSize * 2;
			}
		}
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED.
	 */
	public static boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void destoryBimap() {
		if (bMap != null && !bMap.isRecycled()) {
			bMap.recycle();
			bMap = null;
		}
	}

	Bitmap bMap = null;
	String currentFileUrl;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 来自相册
		if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
			// PictureUtil turns the returned content Uri into a file path; a null path adds
			// nothing.
			String picturePath = PictureUtil.galleryPath(this, data.getData());
			if (picturePath != null) {
				showImage(picturePath);
				imageCount++;
			}
		}
		if (requestCode == 1111 && resultCode == RESULT_OK) {
			// The picture is read from the file prepared before the capture, and only when
			// external storage is mounted.
			if (isHasSdcard()) {
				String picturePath = file.getAbsolutePath();
				showImage(picturePath);
				imageCount++;
			}
		}
	}

	@Override
	public void initData() {
		super.initData();
		intent = getIntent();
		// 初始化时间
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so month is kept 1-based for display: March is 2 and shows
		// as 3. onCreateDialog subtracts 1 again.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);

		day = c.get(Calendar.DAY_OF_MONTH);
		month = month + 1;
		step2_date.setText(year + "-" + month + "-" + day);

		// The plan and point ids and names from the starting intent go into every save request;
		// the point name also becomes the title.
		if (intent != null) {
			planId = intent.getStringExtra("PlanId");
			planName = intent.getStringExtra("PlanName");
			planCode = intent.getStringExtra("PlanCode");
			pointId = intent.getStringExtra("PointId");
			pointName = intent.getStringExtra("PointName");

			title.setText(pointName);
			getCheckProj();
		}

	}

	// 根据计划id获取计划中的所有点
	private void getCheckProj() {

		// Asks the Find method of checkprojserver for the plan by id. The reply arrives in after()
		// through this activity's LoadDataFromServer methods.
		FindByIdRequest request = new FindByIdRequest();
		request.setId(planId);
		request.setMethorName("Find");
		request.setServerName("checkprojserver");
		new OpcLoadData<FindAllDotResponse>(this, opcAplication,
				"com.dortalio.response.FindAllDotResponse").execute(request);
	}

	/**
	 * Creates the shared progress dialog on first use; SaveAsynTask shows and hides this same
	 * instance.
	 */
	@Override
	public void before() {
		// 显示进度条
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}

		dialog.show();
	}

	@Override
	public void after(Object t) {

		// 取消进度条
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// With a null response the maps and spinner stay empty, so dot stays null and save()
		// refuses.
		if (t != null) {
			FindAllDotResponse response = (FindAllDotResponse) t;
			CheckProj proj = response.getResult();
			List<Dot> dots = proj.getDot();
			if (dots != null) {

				ArrayList<Dot> dotlist = null;
				// Grouping depends on order: a dot with no parent starts a new group, and each
				// following dot with a parent joins the latest group, so the list must begin with
				// a head. A, a1, a2, B, b1 gives A to [a1, a2] and B to [b1].
				for (Dot d : dots) {

					// 将id设置为null
					d.setItemId(d.getId());
					// The server id is already copied to itemId. Clearing id makes the first save
					// give each dot a fresh id, while itemId goes out as checkDotId.
					d.setId(null);

					// 如果没有parent项，就没有第一个数值
					if (d.getParentNodeId() == null) {
						dotlist = new ArrayList<Dot>();
						ArrayList<Image> images = new ArrayList<Image>();
						planMap.put(d, dotlist);
						imageMap.put(d, images);
						channelList.add(d);

					} else {
						dotlist.add(d);
					}
				}
				// Setting the adapter leads the spinner to select position 0, which the listener
				// handles while isFirst is still true.
				PlanAdapter adapter = new PlanAdapter(opcAplication,
						channelList);
				spinner.setAdapter(adapter);

			}
		}
	}

	// 提交的task
	private class SaveAsynTask extends
			AsyncTask<Void, Void, SaveCheckDocRequest> {
		String type;
		int position;
		boolean isSpinner;

		public SaveAsynTask(String type, int position, boolean isSpinner) {
			this.type = type;
			this.position = position;
			this.isSpinner = isSpinner;
		}

		/**
		 * Collects the location, plan, point, page fields and the current group's lines and images
		 * into one request; onPostExecute sends it.
		 */
		@Override
		protected SaveCheckDocRequest doInBackground(Void... params) {
			SaveCheckDocRequest request = new SaveCheckDocRequest();

			request.setMethorName("Save");
			request.setServerName("checkdocserver");
			request.setAddress(opcAplication.address);
			request.setCity(opcAplication.city);
			request.setCounty(opcAplication.district);
			request.setProvince(opcAplication.province);
			request.setlAT(opcAplication.latitudeStr);
			request.setlON(opcAplication.longitudeStr);
			request.setCheckProj(planName);
			request.setCheckProjId(planId);
			if(id==null){
				id = UUID.randomUUID().toString();
			}
			request.setId(id);
			request.setPoint(pointName);
			request.setPointId(pointId);
			request.setStatusValue(type);
			request.setInfo(step2_comment.getText().toString());
			request.setDocDate(step2_date.getText().toString());
			request.setDutyPerson(step2_names.getText().toString());
			request.setScore(step2_count.getText().toString());

			// 判断明细对象，有新增，更新
			for (Dot d : dotAdapterList) {
				// A line keeps the id it got on its first save, so later saves send the same line
				// ids; checkDotId carries the plan dot's server id.
				d.setCheckDotId(d.getItemId());
				if (d.getId() == null) {
					d.setId(UUID.randomUUID().toString());
				} 
			}
			if (dot.getId() == null) {
				dot.setId(UUID.randomUUID().toString());
			}
			dot.setCheckDotId(dot.getItemId());
			dot.setInfo(step1_comment.getText().toString());

			// The lines are a copy of the child list with the parent dot appended, so it is sent
			// as one of the lines while the list shown on screen is left alone.
			ArrayList<Dot> lines = new ArrayList<Dot>(dotAdapterList);
			lines.add(dot);

			request.setLines(lines);

			// 检查图片是不是更新，新增， 并且为其设置明细id添加进集合
			for (Image img : dotImagesList) { 
				// An image counts as new when oldUrl differs from url. It is then tied to the head
				// dot's id, stamped with location and time, given a new id and encoded. Setting
				// oldUrl to url keeps later saves from encoding it again; other images are sent
				// unchanged.
				if (!img.getOldUrl().equals(img.getUrl())) {
					img.setItemId(dot.getId());
					img.setOldUrl(img.getUrl());
					img.setAddress(opcAplication.address);
					img.setCity(opcAplication.city);
					img.setCounty(opcAplication.district);
					img.setProvince(opcAplication.province);
					img.setlAT(opcAplication.latitudeStr);
					img.setlON(opcAplication.longitudeStr);
					img.setId(UUID.randomUUID().toString());
					img.setPhoto(PictureUtil.bitmapToString2(img.getUrl(),
							opcAplication));
					img.setPhotoDate(AllDate.get24DateTime());
				}
			}

			// 把图片集合添加进去
			request.setImages(dotImagesList);
			return request;
		}

		// 发送保存请求
		@Override
		protected void onPostExecute(SaveCheckDocRequest request) {
			super.onPostExecute(request);
			 
			// The empty before() leaves the progress dialog to onPreExecute, which has already
			// shown it.
			new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

				@Override
				public void before() {

				}

				@Override
				public void after(SaveResponse t) {
					// 取消进度条
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// A result of 1 means success. A null response shows no toast but still runs
					// the group switch below.
					if (t != null) {
						String result = t.getResult();
						showToast(result.equals("1") ? "成功" : "失败");
					}

					// 做再选择
					if (isSpinner) {
						//  清楚图片 
						if (dotImagesList != null) {
							// Clears the row down to the add button, so the next group's pictures
							// can be rebuilt from its list.
							image_LinearLayout.removeAllViews();
							image_LinearLayout.addView(addImage);
							imageCount = 0;
						} 
						// Makes sure the parent dot is not left in its own child list, then load
						// the newly selected group's lines, score, comment and images.
						dotAdapterList.remove(dot);
						dot = channelList.get(position);
						dotAdapterList = planMap.get(dot);
						dotImagesList = imageMap.get(dot);
						updateListView();
						store.setText(dot.getScore());
						step1_comment.setText(dot.getInfo());
						// 添加图片
						if (dotImagesList != null) {
							for (Image i : dotImagesList) {
								// Drops the encoded photo string left from an earlier save; since
								// oldUrl already matches url, saving does not encode this image
								// again.
								i.setPhoto(null);
								showImage2(i.getUrl(), i);
								// Counting after each showImage2 applies the same four-picture
								// rule as to pictures added by hand.
								imageCount++;
							}
						}
					}
				}
			}, opcAplication, "com.dortalio.response.SaveResponse")
					.execute(request);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示进度条
			if (dialog != null && !dialog.isShowing()) {
				// dialog exists once the plan load has called before(); it stays up until the save
				// reply dismisses it.
				dialog.show();
			}
		}

	}

	/**
	 * The adapter is created once with the first group's list; later calls swap in the current
	 * list and refresh.
	 */
	private void updateListView() {
		if (adapter == null) {
			adapter = new ClientStoreAddAdapter(this, dotAdapterList);
			listView.setAdapter(adapter);
		} else {
			adapter.setDotList(dotAdapterList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The id is ignored, so any showDialog call gets the date picker, which starts at today's date
	 * from initData.
	 */
	protected Dialog onCreateDialog(int id) {
		myDatePickerDialog = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// monthOfYear is 0-based, so 1 is added to match the year-month-day text
						// that initData writes.
						step2_date.setText(new StringBuilder().append(year)
								.append("-").append((monthOfYear + 1))
								.append("-").append(dayOfMonth));
					}
				}, year, month - 1, day);

		return myDatePickerDialog;
	}
}
