/*
 * Builds and sends a reply to one item, chosen by dynamicId, dynamicType and dynamicCode, with
 * text, an approve/reject choice, a progress value, a location and up to four pictures. Values
 * come from the saved Bundle in onCreate and then from Intent extras in initData, where the extras
 * win. dynamicCode decides which parts of the form are shown. The "02" form alone calls
 * getAddress, which loads the spinner values and the location on a worker thread and hands them to
 * myHandler. On submit, FillDataAsyn builds a ReplyRequest off the UI thread, and sendReply posts
 * it and returns to the previous screen on success. imgUrl, imageCount and currPhoto are shared by
 * the camera, gallery, thumbnail and request code.
 */
package com.dortalio.kqtong.message;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.EnumDao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.TypeCodeEnum;
import com.dortalio.request.ReplyRequest;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Parsent;
import com.dortalio.util.PictureUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 动态的回复界面
 */
public class DynamicReplyCommitActivity extends BaseActivityForOneButton{
	/**
	 * currPhoto holds the thumbnail decoded last. It is written by makeCurrPhoto on a background
	 * thread and by showImage on the UI thread. bMap is only ever released, in destoryBimap.
	 */
	Bitmap bMap = null,currPhoto;
	File file;
	Dialog lDialog,lDialog_remove;
	Button take,select;
	/**
	 * currentFileUrl is the bare file name of a pending camera photo, not a full path; it is
	 * expanded under dortalio_picture and then set to null. bdLat and bdLon are string copies of
	 * the location coordinates, and infoString holds restored reply text until initData puts it
	 * back.
	 */
	String currentFileUrl,dynamicId,dynamicType,dynamicCode,activity,progressId,bdLat,bdLon,infoString;
	ProgressDialog dialog;
	Button canel,ok;
	
	ImageView addImage;
	EditText info;
	ImageView removeImageView;
	LinearLayout image_LinearLayout,linearLayout2,radioGroup;
	/**
	 * Full paths of the attached pictures. Each entry becomes one Image in the request, and a
	 * removed thumbnail is matched back to its entry through its view tag.
	 */
	ArrayList<String> imgUrl = new ArrayList<String>();
	DisplayMetrics dm;
	/**
	 * Thumbnails currently in the row; the add button leaves the row at 4 and comes back when the
	 * count drops to 3.
	 */
	int imageCount;
	RelativeLayout addressLinearLayout,progress_RelativeLayout;
	Button progress_commit;
	
	TextView address;
	Spinner spinner;
	/**
	 * Spinner position, saved across recreation and re-applied when myHandler installs the
	 * adapter.
	 */
	int spinnerIndex = 0;
	CheckBox radio,noradio;
	ProgressBar bar;
	List<TypeCodeEnum> enums;
	CurrentLocation currentLocation;
	/**
	 * Sent as the request type: "5" when the progress commit button submits, "1" when the top
	 * button does.
	 */
	String replyType = "1";
	/**
	 * Becomes true once initImage's background pass ends; a camera result is turned into a
	 * thumbnail only after that.
	 */
	boolean isCallBack = false;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// currentFileUrl is saved too, so a camera photo whose result arrives after the activity
		// was rebuilt can still be attached by initImage.
		super.onSaveInstanceState(outState);
		outState.putString("URL", currentFileUrl);
		outState.putString("DynamicId", dynamicId);
		outState.putString("DynamicType", dynamicType);
		outState.putString("DynamicCode", dynamicCode);
		outState.putString("PreActivity", activity);
		outState.putString("Info", info.getText().toString());
		outState.putInt("SpinnerIndex", spinnerIndex);
		outState.putStringArrayList("ImgUrlList", imgUrl);
		outState.putSerializable("CurrentLocation", currentLocation);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the same keys as onCreate; Android calls this after onStart, and only when saved
		// state exists.
		super.onRestoreInstanceState(savedInstanceState);
		currentFileUrl = savedInstanceState.getString("URL");
		dynamicId = savedInstanceState.getString("DynamicId");
		dynamicType = savedInstanceState.getString("DynamicType");
		dynamicCode = savedInstanceState.getString("DynamicCode");
		imgUrl = savedInstanceState.getStringArrayList("ImgUrlList");
		currentLocation = (CurrentLocation)savedInstanceState.getSerializable("CurrentLocation");
		spinnerIndex = savedInstanceState.getInt("SpinnerIndex");
		infoString = savedInstanceState.getString("Info");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Fields are restored before super.onCreate runs; initData falls back to them whenever the
		// intent lacks an extra.
		if(null != savedInstanceState){
			currentFileUrl = savedInstanceState.getString("URL");
			dynamicId = savedInstanceState.getString("DynamicId");
			dynamicType = savedInstanceState.getString("DynamicType");
			dynamicCode = savedInstanceState.getString("DynamicCode");
			imgUrl = savedInstanceState.getStringArrayList("ImgUrlList");
			currentLocation = (CurrentLocation)savedInstanceState.getSerializable("CurrentLocation");
			spinnerIndex = savedInstanceState.getInt("SpinnerIndex");
			infoString = savedInstanceState.getString("Info");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findView() {
		// dm receives the screen size, and every thumbnail size in this class is derived from its
		// widthPixels.
		setContentView(R.layout.activity_dynamic_reply_commit);
		addImage = (ImageView) findViewById(R.id.office_note_add_image_add);
		info = (EditText) findViewById(R.id.office_note_add_info);
		image_LinearLayout = (LinearLayout) findViewById(R.id.office_note_add_image_LinearLayout);
		addressLinearLayout = (RelativeLayout) findViewById(R.id.reply_addressLinearLayout);
		progress_RelativeLayout = (RelativeLayout) findViewById(R.id.pifu_progress_RelativeLayout);
		linearLayout2 =  (LinearLayout) findViewById(R.id.office_note_add_image_LinearLayout2);
		radioGroup = (LinearLayout) findViewById(R.id.pifu_radioGroup);
		bar = (ProgressBar) findViewById(R.id.reply_ProgressBar);
		address = (TextView) findViewById(R.id.reply_address);
		progress_commit = (Button) findViewById(R.id.reply_progress_commit);
		radio = (CheckBox) findViewById(R.id.pifu_agree);
		noradio = (CheckBox) findViewById(R.id.pifu_noagree);
		spinner = (Spinner) findViewById(R.id.pifu_progress_spinner);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The base findView runs only after this layout has been set.
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		addImage.setOnClickListener(this);
		progress_commit.setOnClickListener(this);
		// progressId is looked up in enums at the same position, so enums must already be loaded;
		// getAddress loads it before the adapter is set.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				spinnerIndex = arg2;
				progressId = enums.get(arg2).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
			
		});
		addressLinearLayout.setOnClickListener(this);
		// Whatever the new state is, tapping "noradio" leaves it checked and radio unchecked, so
		// tapping the checked box keeps it checked.
		noradio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox box = (CheckBox)v;
				if(!box.isChecked()){
					box.setChecked(true);
					radio.setChecked(false);
				}else{
					noradio.setChecked(true);
					radio.setChecked(false);
				}
			}
		});
		// Unchecking radio checks noradio and checking radio unchecks it, so after any tap exactly
		// one of the pair is checked. The request later sends "1" when radio is checked and "0"
		// otherwise.
		radio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox box = (CheckBox)v;
				if(!box.isChecked()){
					box.setChecked(false);
					noradio.setChecked(true);
				}else{
					noradio.setChecked(false);
					radio.setChecked(true);
				}
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		topButton.setText("完成");
		
		info.setText(infoString);
		// A restored location refills the coordinates and the address without a new lookup.
		if(null != currentLocation){
			bdLat = currentLocation.getBdLat() + "";
			bdLon = currentLocation.getBdLon() + "";
			address.setText(Parsent.compareBDGD(currentLocation));
		}
		Intent intent = getIntent();
		// Each extra overrides the restored value; a missing extra keeps what onCreate restored.
		if (intent != null) {
			String dId = intent.getStringExtra("DynamicId");
			if(null == dId){
				dId = dynamicId;
			}
			dynamicId = dId;
			String dType = intent.getStringExtra("DynamicType");
			if(null == dType){
				dType = dynamicType;
			}
			dynamicType = dType;
			String dCode = intent.getStringExtra("DynamicCode");
			if(null == dCode){
				dCode = dynamicCode;
			}
			dynamicCode = dCode;
			
			String preActivity = intent.getStringExtra("PreActivity");
			if(null == preActivity){
				preActivity = activity;
			}
			activity = preActivity;
		}
		
		title.setText(dynamicType);
		int height;
		height = DisplayUtil.dip2px(opcAplication, DisplayUtil.px2dip(
				opcAplication,dm.widthPixels) / 4);
		// "02" shows the progress spinner, the address row and the commit button, hides the
		// approval boxes and starts getAddress. "03", "04" and "06" show the approval boxes and
		// hide the address. "10" and any other code hide both, and "10" also changes the hint.
		if ("02".equals(dynamicCode)) {
			progress_RelativeLayout.setVisibility(View.VISIBLE);
			title.setText("汇报结果");
			height = DisplayUtil.dip2px(opcAplication, 110);
			addressLinearLayout.setVisibility(View.VISIBLE);
			progress_commit.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.GONE);
			getAddress();
		} else if ("03".equals(dynamicCode)) {
			title.setText("审批批复");
			
			radioGroup.setVisibility(View.VISIBLE);
			height = DisplayUtil.dip2px(opcAplication, 165);
			addressLinearLayout.setVisibility(View.GONE);
		}else if ("04".equals(dynamicCode)) {
			title.setText("请假批复");
			
			radioGroup.setVisibility(View.VISIBLE);
			height = DisplayUtil.dip2px(opcAplication, 165);
			addressLinearLayout.setVisibility(View.GONE);
		}else if ("06".equals(dynamicCode)) {
			title.setText("出差申请批复");
			
			radioGroup.setVisibility(View.VISIBLE);
			height = DisplayUtil.dip2px(opcAplication, 165);
			addressLinearLayout.setVisibility(View.GONE);
		}else if("10".equals(dynamicCode)){
			title.setText("日报点评");
			info.setHint("请输入点评内容");
			height = DisplayUtil.dip2px(opcAplication, 65);
			radioGroup.setVisibility(View.GONE);
			addressLinearLayout.setVisibility(View.GONE);
		}else {
			title.setText("日报点评");
			height = DisplayUtil.dip2px(opcAplication, 65);
			radioGroup.setVisibility(View.GONE);
			addressLinearLayout.setVisibility(View.GONE);
		}
		// The thumbnail row is rebuilt only after the form layout is chosen.
		initImage();
	}

	private void initImage() {
		// The row is cleared down to the add button, and any pending camera file is appended to
		// imgUrl. Each path is decoded on a background thread, and every bitmap is added as a
		// thumbnail on the UI thread.
		new AsyncTask<Void, Object, Void>(){
			final List<String> paths = new ArrayList<String>();

			@Override
			protected void onPreExecute() {
				image_LinearLayout.removeAllViews();
				image_LinearLayout.addView(addImage, 0);
				if(null != currentFileUrl){
					// The bare name is expanded to its full path and cleared, so a later pass
					// cannot add it twice.
					imgUrl.add(Environment.getExternalStorageDirectory() + "/dortalio_picture/" + currentFileUrl);
					currentFileUrl = null;
				}
				// The background pass walks this copy, so a picture added meanwhile on the UI
				// thread does not change the list under it.
				paths.addAll(imgUrl);
			}

			@Override
			protected Void doInBackground(Void... params) {
				for (String i : paths) {
					if (null != i && !i.equals("")) {
						// Each image is decoded into the shared currPhoto before publishProgress,
						// and that bitmap is passed with its path to fill the new view.
						makeCurrPhoto(i);
						publishProgress(i, currPhoto);
					}
				}
				// Camera results may now be shown, because initImage has finished placing the
				// restored pictures.
				isCallBack = true;
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				final ImageView iv = createImageView();
				iv.setImageBitmap((Bitmap) values[1]);
				// The view goes just before the last child, which is the add button while fewer
				// than four pictures are shown. For example, with the add button and two
				// thumbnails (3 children), the new one lands at index 2.
				image_LinearLayout.addView(iv, image_LinearLayout.getChildCount() - 1);
				// The path tag lets the remove dialog delete the matching imgUrl entry.
				iv.setTag(values[0]);
				imageCount++;
				// Four images is the limit, so the add button is taken out of the row.
				if(imageCount >= 4){
					image_LinearLayout.removeView(addImage);
				}
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The remove dialog acts on whichever view was tapped last.
						removeImageView = iv;
						createRemoveDialog();
					}
				});
			}
			
		}.execute();
		
	}

	@Override
	public void onClick(View v) {
		// Also handles the image-select dialog's buttons, because createDialog registers this
		// activity as their listener.
		switch (v.getId()) {
		case R.id.office_note_add_image_add:				//点击添加图片
			// Only a count of exactly 4 blocks adding.
			if (imageCount == 4) {
				showToast("不能超过4张图片");
			}else{
				createDialog();
			}
			break;
		case R.id.reply_addressLinearLayout:
			getAddress();
			break;
		case R.id.reply_progress_commit:					//汇报结果
			// This case falls through into the save case, where replyType is set again from the
			// view id.
			replyType = "5";
		case R.id.top_one_button__ok:						//保存信息
			replyType = v.getId() == R.id.reply_progress_commit ? "5" : "1";
			// Text is required, except for "03", "04" and "06", where the approve/reject choice
			// alone may be sent.
			if (!info.getText().toString().trim().equals("") || 
					"03".equals(dynamicCode)||"04".equals(dynamicCode)||"06".equals(dynamicCode)) {
				// Saving is refused while the address text contains the retry wording.
				if (address.getText().toString().contains("重试")) {
					showToast("您的位置不符合要求");
				} else {
					saveInfo();
				}
			}else{
				showToast("请输入内容");
			}
			break;
		case R.id.top_one_button_back:						//返回的按钮
			Intent intent;
			// "02" returns to DynamicReplyRenWuActivity and every other code returns to
			// DynamicReplyActivity, with StatusCode "01". dynamicCode must be non-null at this
			// point.
			if (dynamicCode.equals("02")) {
				intent = new Intent(this,DynamicReplyRenWuActivity.class);
			}else{
				intent = new Intent(this,DynamicReplyActivity.class);
			}
			intent.putExtra("DynamicId", dynamicId);
			intent.putExtra("DynamicType", dynamicType);
			intent.putExtra("DynamicCode", dynamicCode);
			intent.putExtra("StatusCode", "01");
			intent.putExtra("Activity", activity);
			startActivity(intent);
			finish();
			break;
		case R.id.iamge_select_take:						//创建图片选择的对话框的之摄像机按钮
		case R.id.office_note_add_camera_take:
			destoryBimap();
			if (lDialog != null) {
				lDialog.dismiss();
			}
			try {
				// The file name is the current time in milliseconds plus ".jpg", for example
				// "1700000000000.jpg", under dortalio_picture on external storage.
				currentFileUrl = System.currentTimeMillis() + ".jpg";
				//创建folder来存放拍照的图片
				String SDCARD = Environment.getExternalStorageDirectory()+"/";
				// mkdir creates only this last folder level.
				String basePath = SDCARD+"dortalio_picture";
				File dir = new File(basePath);
				if(!dir.exists())
					dir.mkdir();  //创建文件夹来存放照相的相片
				file = new File(dir,currentFileUrl);
				// Any old file with this name is deleted, and an empty one is created only while
				// storage is mounted. An IOException is printed and no camera is started.
				file.delete();
				if(!file.exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					file.createNewFile();	//创建新文件
	            Intent intent0  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	            intent0.putExtra("return-data", true);
	            intent0.putExtra("rotation", 90);
	            // The camera writes the full picture into this file, and onActivityResult finds it
	            // again through currentFileUrl under request code 1111.
	            intent0.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
	            startActivityForResult(intent0, 1111);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.office_note_add_camera_images:
		case R.id.iamge_select_select:						//创建图片选择的对话框的之图片库按钮
			if(lDialog != null){
				lDialog.dismiss();
			}
			
			 Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
			 intent2.setType("image/*");
			 // Request code 0 marks a gallery pick in onActivityResult.
			 startActivityForResult(intent2, 0);
			 break;
		}
	}
	
	//保存信息
	private void saveInfo(){
		// FillDataAsyn builds the request in the background and then passes it to sendReply.
		new FillDataAsyn().execute();
	}

	/**
	 * 点击要移除的图片的弹出框
	 * */
	public void createRemoveDialog(){
		// The dialog is built once and reused; its buttons act on removeImageView, which is set
		// just before show.
		if(lDialog_remove == null){
			lDialog_remove = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
			lDialog_remove.setContentView(R.layout.image_remove);
			ok = (Button) lDialog_remove.findViewById(R.id.image_remove_ok);
			canel = (Button) lDialog_remove.findViewById(R.id.image_remove_canel);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != removeImageView) {
						LinearLayout layout = (LinearLayout) removeImageView.getParent();
						layout.removeView(removeImageView);
						// List.remove drops only the first entry equal to the tag, so with
						// duplicate paths one copy stays.
						imgUrl.remove((String)removeImageView.getTag());
						lDialog_remove.dismiss();
						imageCount--;
						// Going from 4 pictures to 3 puts the add button back at index 3, after
						// the three remaining thumbnails.
						if(imageCount == 3){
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked content URI is turned into a file path through the MediaStore DATA column.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			String picturePath = PictureUtil.galleryPath(this, data.getData());
			showImage(picturePath,"select");
		}
		// The photo is attached only if storage is still mounted and initImage has finished;
		// without storage the pending name is dropped.
		if (requestCode == 1111) {			
			if (isHasSdcard()) {
				if(isCallBack){
					showImage(Environment.getExternalStorageDirectory() + "/dortalio_picture/" + currentFileUrl,"");
				}

			} else{
				currentFileUrl = null;
			}
		}
	}

	/**
	 * Square view of a quarter of the screen width minus 10, for example 260 px on a 1080 px
	 * screen. CENTER does not scale, so the slightly larger bitmap shows only its middle.
	 */
	private ImageView createImageView(){
		ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels / 4 - 10, dm.widthPixels / 4 - 10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		return image;
	}

	private void makeCurrPhoto(String picturePath) {
		// The decode size is a quarter of the width plus 20, for example 290 px on a 1080 px
		// screen.
		currPhoto = PictureUtil.resizeBitMapImage2(picturePath,
				dm.widthPixels / 4 + 20, dm.widthPixels / 4 + 20,opcAplication);

	}
	
	private void showImage(String picturePath,String type){
		// Clearing the pending name first keeps a later initImage from adding the same photo
		// again.
		currentFileUrl = null;
		ImageView image = null;
		if ((null != picturePath) && (!picturePath.equals(""))) {

			// "select" marks a gallery pick, and any other type a camera file; each uses a
			// different PictureUtil decoder.
			if (type.equals("select")) {
				currPhoto = PictureUtil.resizeBitMapImage3(picturePath,
						dm.widthPixels / 4 + 20, dm.widthPixels / 4 + 20,opcAplication);
			} else {
				currPhoto = PictureUtil.resizeBitMapImage1(picturePath,
						dm.widthPixels / 4 + 20, dm.widthPixels / 4 + 20,opcAplication);
			}
			if (null != currPhoto) {
				image = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						dm.widthPixels / 4 - 10, dm.widthPixels / 4 - 10);
				params.setMargins(5, 5, 5, 0);
				image.setLayoutParams(params);
				image.setScaleType(ImageView.ScaleType.CENTER);
				// New pictures go in at index 0, so the add button stays last. At a count of 3,
				// the row then has five children and index 4 is the add button, which is removed.
				if (imageCount <= 3) {
					image_LinearLayout.addView(image, 0);
					if(imageCount == 3){
						image_LinearLayout.removeViewAt(4);
					}
				}
				
				imgUrl.add(picturePath);
				image.setTag(picturePath);
				image.setImageBitmap(currPhoto);
				final ImageView img = image;
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeImageView = img;
						createRemoveDialog();
					}
				});
				// The count rises only when a bitmap was decoded; a failed decode adds nothing.
				imageCount++;
			}
		}
	}
	

	public boolean isHasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 释放bitmap
	 */
	private void destoryBimap() {
		// recycle is skipped for a bitmap that is already recycled.
		if (bMap != null && !bMap.isRecycled()) {
			bMap.recycle();
			bMap = null;
		}
	}
	/**
	 * 创建图片选择的对话框
	 */
	public void createDialog(){
		// Built once; both buttons send their clicks to this activity's onClick.
		if(lDialog == null){
			lDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.setContentView(R.layout.image_select);
			take = (Button)lDialog.findViewById(R.id.iamge_select_take);
			select = (Button)lDialog.findViewById(R.id.iamge_select_select);
			take.setOnClickListener(this);
			select.setOnClickListener(this);
		}
		lDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void sendReply(ReplyRequest request) {
		// before shows the progress dialog if it is not already visible. after dismisses it unless
		// the activity is finishing. A result of "1" returns to the previous screen with
		// StatusCode "00", while any other result shows a failure toast. A null response only
		// dismisses the dialog.
		new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

			@Override
			public void before() {
				if (null != dialog && !dialog.isShowing()) {
					dialog.show();
				}

			}

			@Override
			public void after(SaveResponse t) {
				if (!isFinishing()) {
					dialog.dismiss();
				}

				if (t != null) {
					if ("1".equals(t.getResult())) {
						Intent intent;
						if (dynamicCode.equals("02")) {
							intent = new Intent(DynamicReplyCommitActivity.this,DynamicReplyRenWuActivity.class);
						} else {
							intent = new Intent(DynamicReplyCommitActivity.this,DynamicReplyActivity.class);
						}
						intent.putExtra("Activity", activity);
						intent.putExtra("DynamicId", dynamicId);
						intent.putExtra("DynamicType", dynamicType);
						intent.putExtra("DynamicCode", dynamicCode);
						intent.putExtra("StatusCode", "00");
						startActivity(intent);
						finish();
					} else {
						showToast("失败");
					}
				}
			}
		}, opcAplication, "com.dortalio.response.SaveResponse").execute(request);
	}

	/**
	 * Builds the ReplyRequest off the UI thread, because every picture is encoded here, and then
	 * hands it to sendReply on the UI thread.
	 */
	private class FillDataAsyn extends AsyncTask<Void, Void, ReplyRequest> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is created once and then reused by sendReply.
			if (null == dialog) {
				dialog = new ProgressDialog(DynamicReplyCommitActivity.this);
				dialog.setMessage("请稍等...");
			}
			dialog.show();
		}

		@Override
		protected ReplyRequest doInBackground(Void... params) {
			ReplyRequest request = new ReplyRequest();
			request.setReply(info.getText().toString());
			request.setTaskId(dynamicId);
			request.setMethorName("Reply");
			request.setType(replyType);
			// progressId stays null unless the spinner was filled, which only the "02" form does.
			request.setStatus2Id(progressId);
			request.setResult(radio.isChecked() ? "1" : "0");
			request.setServerName("taskserver");
			request.setAddress(address.getText().toString());
			// Each path gets a new UUID, an encoded photo and a timestamp. Province, city, county
			// and coordinates are filled only when a location exists.
			if (imgUrl.size() > 0) {
				ArrayList<Image> imageList = new ArrayList<Image>();
				Image img;
				for (String url : imgUrl) {
					img = new Image();
					img.setAddress(address.getText().toString());
					if(null != currentLocation){
						img.setCity(currentLocation.getBdCity());
						img.setCounty(currentLocation.getBdCountry());
						img.setProvince(currentLocation.getBdProvince());
						img.setlAT(bdLat);
						img.setlON(bdLon);
					}
					img.setId(UUID.randomUUID().toString());
					img.setPhoto(PictureUtil.bitmapToString2(url,opcAplication));
					img.setPhotoDate(AllDate.get24DateTime());
					imageList.add(img);
				}
				request.setImage(imageList);
				return request;
			}
			return request;
		}

		@Override
		protected void onPostExecute(ReplyRequest result) {
			super.onPostExecute(result);
			sendReply(result);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leads to the same screen as the back button, but without a StatusCode.
		// super.onKeyDown still runs afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent;
			if(dynamicCode.equals("02")){
				intent =new Intent(DynamicReplyCommitActivity.this,DynamicReplyRenWuActivity.class);
				
				intent.putExtra("DynamicId", dynamicId);
				intent.putExtra("DynamicType", dynamicType);
				intent.putExtra("DynamicCode", dynamicCode);
			}else{
				intent =new Intent(DynamicReplyCommitActivity.this,DynamicReplyActivity.class);
				intent.putExtra("DynamicId", dynamicId);
				intent.putExtra("DynamicType", dynamicType);
				intent.putExtra("DynamicCode", dynamicCode);
			}
			intent.putExtra("Activity", activity);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
   /**
     * 获取当前位置
     */
	private void getAddress() {
		// Without a location, the progress bar replaces the address text and
		// RequestCurrentLocation is started. The spinner values are loaded either way.
		if (null == currentLocation) {
			bar.setVisibility(View.VISIBLE);
			address.setVisibility(View.GONE);
			Intent intent = new Intent(this, RequestCurrentLocation.class);
			     startService(intent);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					EnumDao edao = new EnumDao(opcAplication);
					// Message 1 tells myHandler to fill the spinner from these values.
					enums = edao.getEnumByTypeCode("TaskSubStatus");
					Message m = new Message();
					m.what = 1;
					myHandler.sendMessage(m);
					if(null == currentLocation){
						int count = 0;
						// wait up to about 20 seconds for the location service result
						while ((opcAplication.currentLocation == null) || (!opcAplication.currentLocation.isOver)) {
							sleep(200);
							count++;
							if (count > 100) {
								break;
							}
						}
						// Whatever the shared field holds after the wait is taken, even null or
						// unfinished, and the field is then cleared so the next lookup starts
						// fresh.
						currentLocation = opcAplication.currentLocation;
						opcAplication.currentLocation = null;
						Message m2 = new Message();
						m2.what = 0;
						myHandler.sendMessage(m2);
					}
				} catch (Exception e) {
					// Any failure clears the shared location and sends message 0, so the UI leaves
					// its loading state.
					opcAplication.currentLocation = null;
					Message m2 = new Message();
					m2.what = 0;
					myHandler.sendMessage(m2);
				}
			}
		}.start();
	}
	
	
	/**
	 * Message 1 installs the spinner adapter and restores spinnerIndex. Any other message hides
	 * the bar and shows the address, filling coordinates and text only when a location exists.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if ((null == msg) || (msg.what != 1)) {
				bar.setVisibility(View.GONE);
				address.setVisibility(View.VISIBLE);
				// compareBDGD is called even with a null location, but its result is used only
				// when a location exists.
				String result = Parsent.compareBDGD(currentLocation);
				if (null != currentLocation) {
					bdLat = currentLocation.getBdLat() + "";
					bdLon = currentLocation.getBdLon() + "";
					address.setText(result);
				}
			}else{
				spinner.setAdapter(getSpinner());
				spinner.setSelection(spinnerIndex);
			}
		}
	};
	
	/**
	 * Both views read names from enums by position. getView inflates a new row each time, while
	 * getDropDownView reuses convertView when it is given one.
	 */
	ArrayAdapter getSpinner(){
		ArrayAdapter adapter = new ArrayAdapter(opcAplication,R.layout.opc_spinner_item_bg, enums){
			
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
				label.setText(enums.get(position).getName());
				return convertView;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TypeCodeEnum type = enums.get(position);
				View view = getLayoutInflater().inflate(R.layout.opc_spinner_item_bg,null);
				TextView text = (TextView)view.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(type.getName());
				return view;
			}
		};
		return adapter;
	}
	
}
