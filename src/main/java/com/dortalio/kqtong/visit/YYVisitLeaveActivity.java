/*
 * Runs the sign-out step of a customer visit. It shows the leave time, finds the device location
 * through one of three providers, lets the user attach photos (the add button hides once eight
 * thumbnails are shown), and checks the distance to the customer against a limit before the step
 * is submitted. Each location lookup starts a service and a polling thread, which then hands off
 * to myHandler on the main thread; myHandler stores the fix in bdLat/bdLon and recomputes
 * distance. Camera photos pass through currentFileUrl into imagesList and the thumbnail row. Each
 * onPause with a customer chosen copies the screen state into step with setData and persists it in
 * SavePreAsyn, so finish() after a submit also triggers that save.
 */
package com.dortalio.kqtong.visit;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.entity.Channel;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForYYVisiting;
import com.dortalio.kqtong.service.AmapCurrentLocation;
import com.dortalio.kqtong.service.GetAddressService;
import com.dortalio.kqtong.service.TencentCurrentLocation;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.kqtong.sp.PointListActivity;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.Step;
import com.dortalio.util.AllDate;
import com.dortalio.util.BaiduLbsUtils;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Parsent;
import com.dortalio.util.PictureUtil;
import com.dortalio.util.TencentLbsUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 拜访-签退
 * 
 * @ClassName: YYVisitLeaveActivity
 */
public class YYVisitLeaveActivity extends BaseActivityForYYVisiting {

	TextView leavetime;
	ImageView takePicture;
	ImageView location;
	ProgressBar bar;
	TextView address;
	/**
	 * Target file handed to the camera as EXTRA_OUTPUT; it is created empty before the camera
	 * starts.
	 */
	File file;
	boolean isModify = false;
	/**
	 * Set once initImage has built the thumbnail row; onActivityResult only adds a new photo
	 * directly when this is true.
	 */
	boolean isCallBack = false;
	Bitmap bMap = null;
	// 照片导航布局
	LinearLayout image_LinearLayout;
	// 图片列表
	List<Image> imagesList;
	// 一行的图片大小
	int imagesWidth = 190;

	/**
	 * Thumbnail whose click opened the remove dialog; that dialog's OK button reads it.
	 */
	ImageView removeImageView;
	Button ok, canel;
	Dialog lDialog_remove;
	LinearLayout leave_LinearLayout;

	Button continueCommit, cannelUp;
	Dialog edialog;
	/**
	 * Set when the user chooses to continue despite the range warning; it is never reset, so later
	 * checks skip the outRail "1" warning.
	 */
	boolean isContinue = false;

	DisplayMetrics dm;
	ProgressDialog dialog;

	/**
	 * Latest accepted fix; both stay null when no fix came in or the fix was rejected as
	 * imprecise, and setData only writes them when non-null.
	 */
	String bdLat;
	String bdLon;
	/**
	 * Stays 0.0 until a distance is computed, so a range check against an uncomputed distance
	 * passes.
	 */
	double distance;
	/**
	 * Shared output of the decode helpers, overwritten on every decode; callers must read it right
	 * after the call that filled it.
	 */
	Bitmap currPhoto;
	/**
	 * Built lazily on first use and reused for every later tap.
	 */
	PopupWindow pwChoiceMapLoc;

	@Override
	public void findView() {

		// The layout must be set before the findViewById lookups below, which only find views
		// after setContentView.
		setContentView(R.layout.visit_leave);
		super.findView();
		stepCode = "Visit.Leave";

		leavetime = (TextView) findViewById(R.id.visit_visitzj_leavetime);
		takePicture = (ImageView) findViewById(R.id.visit_sign_project_add);
		location = (ImageView) findViewById(R.id.visit_sign_location);
		bar = (ProgressBar) findViewById(R.id.visit_sign_ProgressBar);
		address = (TextView) findViewById(R.id.visit_sign_address);
		image_LinearLayout = (LinearLayout) findViewById(R.id.visit_sign_project_bottom);
		leave_LinearLayout = (LinearLayout) findViewById(R.id.visit_visitzj_LinearLayout);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 一行放8张图片
		imagesWidth = DisplayUtil.dip2px(opcAplication, DisplayUtil
				.px2dip(opcAplication, dm.widthPixels) / 8);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Without a chosen customer there is nothing to attach the step to, so nothing is saved;
		// otherwise setData must fill step before SavePreAsyn writes it.
		if (point != null) {

			setData();
			save();
		}
	}

	/**
	 * 初始化界面
	 */
	@Override
	public void initStep() {
		super.initStep();
		if (point != null) {
			// A stored step date wins; only a fresh step shows the current time.
			leavetime.setText(step.getStepDate() == null ? AllDate
					.get24DateTime() : step.getStepDate());

			// With no stored latitude a new lookup is started; otherwise the stored position is
			// reused and only the distance to the customer is recomputed.
			if (step.getlAT() == null || step.getlAT().equals("")) {
				getAddress();
			} else {
				distance = DisplayUtil.getShortDistance(Parsent.toDouble(step
						.getlON()), Parsent.toDouble(step.getlAT()), Parsent
						.toDouble(point.getLongitude()), Parsent.toDouble(point
						.getLatitude()));
				address.setText(step.getAddress());
			}
			imagesList = step.getImages();
			initImage();
		}

	}

	/**
	 * 添加监听
	 */
	@Override
	public void setListenner() {
		super.setListenner();
		takePicture.setOnClickListener(this);
		location.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.visit_signin_RelativeLayout:
			// 拜访-客户列表
			Intent i = new Intent(YYVisitLeaveActivity.this,
					PointListActivity.class);
			i.putExtra("Activity", "YYVisitLeaveActivity");
			startActivity(i);
			this.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);

			break;
		case R.id.visit_sign_project_add:

			// Photos belong to a customer visit, so a customer must be chosen first.
			if (point == null) {
				showToast("请点击选择客户");
				return;
			}

			destoryBimap();

			try {
				// A millisecond timestamp names the file, and onActivityResult and initImage
				// rebuild the same path from this name.
				currentFileUrl = System.currentTimeMillis() + ".jpg";
				String SDCARD = Environment.getExternalStorageDirectory() + "/";
				String basePath = SDCARD + "dortalio_picture";
				File mFile = new File(basePath);
				if (!mFile.exists()) {
					mFile.mkdir();
				}

				file = new File(mFile, currentFileUrl);
				// Any earlier file with this name is removed; an empty one is then created only
				// when external storage is mounted.
				file.delete();
				if (!file.exists()
						&& Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
					file.createNewFile();
				}

				Intent resultCapt = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				resultCapt.putExtra("return-data", true);
				resultCapt.putExtra("rotation", 90);
				resultCapt.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 1111 is the one onActivityResult checks for.
				YYVisitLeaveActivity.this.startActivityForResult(resultCapt,
						1111);

			} catch (Exception e) {
				e.printStackTrace();
				new Thread() {
					public void run() {

					};
				}.start();
			}
			break;
		case R.id.visit_visitzj_LinearLayout:
			// Tapping the leave-time row resets the shown time to now.
			leavetime.setText(AllDate.get24DateTime());
			break;
		case R.id.dialog_checkupdate_ok:
			if (edialog != null) {
				edialog.dismiss();
			}
			// Setting isContinue lets checkIsNull pass the outRail "1" warning, and isClickNext
			// makes it mark the step with status "1".
			isContinue = true;
			isClickNext = true;
			boolean flag = checkIsNull("01");
			if (!flag) {
				showToast("提交成功");
				// finish() leads to onPause, which saves the step, so the submit is persisted
				// there.
				finish();
			}
			break;
		case R.id.dialog_checkupdate_cannel:
			if (edialog != null) {
				edialog.dismiss();
			}
			break;
		case R.id.visit_sign_location://添加定位地址
			if (point != null) {
				// Relocating is allowed while the step is uncommitted (null or "0") or when the
				// address text reports a failure ("失败").
				if (step.getIscommited() == null
						|| step.getIscommited().equals("0")
						|| address.getText().toString().contains("失败")) {

					showChoiceMapLoc(v);

				} else {
					showToast("您已经确认过地址了");
				}
			} else {
				showToast("请点击选择客户");
			}
			break;
		case R.id.visiting_top_next://下一步直接跳转
			if (point == null) {

				showToast("请点击选择客户");
			} else {
				isClickNext = true;
				boolean flag2 = checkIsNull("01");// 是否越限

				if (!flag2) {
					showToast("提交成功");
					finish();
				}
			}
			break;

		}

	}

	/**
	 * 显示百度、高德或者腾讯定位选择窗口
	 * @param v
	 */
	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void showChoiceMapLoc(View v) {
		// Baidu uses getAddress with its own service; Amap and Tencent share getRelocationAddress
		// and differ only in the service class.
		if (pwChoiceMapLoc == null) {
			View vChoiceMapLoc = LayoutInflater.from(YYVisitLeaveActivity.this)
					.inflate(R.layout.activity_office_map_choice_popwindow,
							null);
			TextView tvBaiduMapLoc = (TextView) vChoiceMapLoc
					.findViewById(R.id.tvBaiduMapLoc);
			TextView tvAmapMapLoc = (TextView) vChoiceMapLoc
					.findViewById(R.id.tvAmapMapLoc);
			TextView tvTencentMapLoc = (TextView) vChoiceMapLoc
					.findViewById(R.id.tvTencentMapLoc);
			LinearLayout.LayoutParams lpChoiceMapLoc = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DisplayUtil.dip2px(opcAplication, 35));
			tvBaiduMapLoc.setLayoutParams(lpChoiceMapLoc);
			tvBaiduMapLoc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pwChoiceMapLoc.dismiss();
					getAddress();
				}
			});
			tvAmapMapLoc.setLayoutParams(lpChoiceMapLoc);
			tvAmapMapLoc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pwChoiceMapLoc.dismiss();
					//高德地图定位
					getRelocationAddress(AmapCurrentLocation.class);
				}
			});
			tvTencentMapLoc.setLayoutParams(lpChoiceMapLoc);
			tvTencentMapLoc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pwChoiceMapLoc.dismiss();
					//腾讯地图定位
					getRelocationAddress(TencentCurrentLocation.class);
				}
			});

			pwChoiceMapLoc = new PopupWindow(vChoiceMapLoc,
					DisplayUtil.dip2px(opcAplication, 160),
					DisplayUtil.dip2px(opcAplication, 135));
			pwChoiceMapLoc.setFocusable(true);
			pwChoiceMapLoc.setOutsideTouchable(true);
			pwChoiceMapLoc.setBackgroundDrawable(new BitmapDrawable());
		}
		// The popup is anchored below the location button.
		pwChoiceMapLoc.showAsDropDown(location);

	}

	/**
	 * 第三方地图定位
	 * @param cls
	 */
	private void getRelocationAddress(final Class<?> cls) {
		// The address is cleared and the button swapped for the spinner until myHandler restores
		// them.
		this.address.setText("");
		bar.setVisibility(View.VISIBLE);
		location.setVisibility(View.GONE);
		Intent iTencent = new Intent(YYVisitLeaveActivity.this, cls);
		startService(iTencent);
		@SuppressWarnings("deprecation")
		Thread t = new Thread() {
			public void run() {

				try {
					int count = 0;
					// Polls every 200 ms until the service publishes a finished fix; after 101
					// sleeps (about 20 s) it gives up and uses whatever is there.
					while (opcAplication.currentLocation == null
							|| !opcAplication.currentLocation.isOver) {
						Thread.sleep(200);
						count++;
						if (count > 100) {
							break;
						}
					}
					CurrentLocation cl = opcAplication.currentLocation;
					if (cl != null) {
						String lbsType = cl.getLbsType();
						double lat = cl.getBdLat();
						double lng = cl.getBdLon();
						// The fix's getBdLat/getBdLon values are the source for conversion; with
						// an empty lbsType, latitudeStr and longitudeStr keep their earlier
						// values.
						if (null != lbsType && lbsType.trim().length() > 0) {
							// 调用腾讯地图-通过经度和纬度获取详细地址
							if ("Tencent".equals(lbsType)) {
								cl.setBdAddress(TencentLbsUtils.getAddressByXY(
										lat, lng));
								transCoordinateToBaidu(lat, lng);
							} else if ("Amap".equals(lbsType)) {
								transCoordinateToBaidu(lat, lng);
							}
						}
						opcAplication.gdLat = cl.getGdLat();
						opcAplication.gdLon = cl.getGdLon();
						opcAplication.address = cl.getBdAddress();
					}
					// Clearing the shared fix makes the next lookup wait for a new one instead of
					// reusing this one.
					opcAplication.currentLocation = null;
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					// The message is still sent on failure so myHandler hides the spinner and
					// shows the button again.
					myHandler.sendEmptyMessage(0);
				}
			};
		};
		t.start();
	}

	/**
	 * 定位转换为百度坐标下经纬度
	 * @param lat
	 * @param lng
	 */
	private void transCoordinateToBaidu(double lat, double lng) {
		Map<String, Double> bdXyMap = BaiduLbsUtils.getBaiduXYByGcj02(lat,
				lng);
		// An empty or null result falls back to the unconverted coordinates.
		if (bdXyMap != null && bdXyMap.size() > 0) {
			// The "x" entry is stored as latitudeStr and "y" as longitudeStr.
			opcAplication.latitudeStr = "" + String.valueOf(bdXyMap.get("x"));
			opcAplication.longitudeStr = "" + String.valueOf(bdXyMap.get("y"));
		} else {// 无法将原始的坐标类型转换为百度坐标
			opcAplication.latitudeStr = lat + "";
			opcAplication.longitudeStr = lng + "";
		}
	}

	/**
	 * 检测是否为空或者越限
	 * 
	 * @param type
	 * @return
	 */
	private boolean checkIsNull(String type) {
		// Type "01" runs the range check; any other type, as used by SavePreAsyn with "02", only
		// applies the status update below.
		if (type.equals("01")) {// 检查越线
			String outRail = Header.getInstance(opcAplication).getIsOutRail();
			// isOutRail "0" turns the range check off; "1" warns and "2" blocks. For example, with
			// outRailR "500" and a distance of 620, "1" shows the dialog, "2" shows the toast, and
			// a distance of 480 passes either way.
			if (!outRail.equals("0")) {// 防止拜访越限
				String outRailR = Header.getInstance(opcAplication)
						.getOutRailR();
				float rail = Parsent.toFloat(outRailR);

				if (distance > rail) {

					if (outRail.equals("1") && !isContinue) {// 越线警示
																// (弹出对话框,提示是否继续提交)

						if (edialog == null) {
							createAlertDialog();
						}
						edialog.show();
						isClickNext = false;
						// Returning true tells the caller not to finish, and clearing isClickNext
						// keeps the step status unchanged.
						return true;

					} else if (outRail.equals("2")) {// 越线不准提交
						showToast("您已超出了范围,请核对地址后再进行离店");
						isClickNext = false;
						return true;
					}
				}
			}
		}

		// Status "1" marks the step as submitted; it is set only after a Next or Continue click
		// has passed the checks.
		if (this.isClickNext) {
			step.setStatusCode("1");
		}
		return false;
	}

	/**
	 * 保存拜访
	 */
	private void save() {
		// A new task per save, because an AsyncTask instance runs only once.
		SavePreAsyn savePreAsyn = new SavePreAsyn();
		savePreAsyn.execute();

	}

	/**
	 * 初始化图片
	 */
	private void initImage() {

		new AsyncTask<Void, Object, Void>() {

			@Override
			protected void onPreExecute() {
				// The row is rebuilt from scratch with the add button kept at index 0.
				image_LinearLayout.removeAllViews();

				image_LinearLayout.addView(takePicture, 0);
			}

			@Override
			@SuppressLint("SdCardPath")
			protected Void doInBackground(Void... params) {

				// A photo name still pending from a camera result that came back before isCallBack
				// was set is added to the list here, then cleared so it is not added twice.
				if (currentFileUrl != null) {
					Image i = new Image();
					i.setId(UUID.randomUUID().toString());
					i.setOldUrl("");
					i.setItemId(step.getVisitdailyId());
					i.setUrl("/sdcard/dortalio_picture/" + currentFileUrl);
					currentFileUrl = null;
					i.setPhotoDate(AllDate.get24DateTime());
					imagesList.add(i);
				}

				for (final Image i : imagesList) {
					// Removed images keep their entry with an empty url, so they are skipped here.
					if (i.getUrl() != null && !i.getUrl().equals("")) {
						Log.i("Test", i.getUrl());
						i.setPhoto(null);
						makeCurrPhoto(i.getUrl(), i);
						// currPhoto is passed by value at this moment, so the next decode
						// overwriting the field does not change the bitmap sent to the UI.
						publishProgress(i, currPhoto);

					}
				}
				// From now on onActivityResult adds new photos directly via showImage.
				isCallBack = true;
				return null;
			}

			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);

				final ImageView i = createImageView();
				i.setImageBitmap((Bitmap) values[1]);
				image_LinearLayout.addView(i);
				i.setTag(values[0]);
				// Nine children means the add button plus eight thumbnails, so the button is
				// hidden.
				if (image_LinearLayout.getChildCount() >= 9) {
					takePicture.setVisibility(View.GONE);
				}
				i.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						removeImageView = i;
						createRemoveDialog();

					}
				});
			}
		}.execute();

	}

	/**
	 * 显示图片
	 * 
	 * @param picturePath
	 */
	private void showImage(String picturePath) {
		// Clearing the pending name first keeps initImage from adding this photo again.
		currentFileUrl = null;

		// 获取图片
		currPhoto = PictureUtil.resizeBitMapImage1(picturePath,
				dm.widthPixels / 8 + 20, dm.widthPixels / 8 + 20, opcAplication);
		final ImageView image = new ImageView(YYVisitLeaveActivity.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels / 8 - 10, dm.widthPixels / 8 - 10);
		params.setMargins(5, 5, 5, 0);// 设置margin
		image.setLayoutParams(params);
		image.setScaleType(ScaleType.CENTER);
		image_LinearLayout.addView(image);

		Image img = new Image();
		// Each new photo records the location currently held by the application object, not the
		// step's.
		img.setAddress(opcAplication.address);
		img.setCity(opcAplication.city);
		img.setCounty(opcAplication.district);
		img.setProvince(opcAplication.province);
		img.setlAT(opcAplication.latitudeStr);
		img.setlON(opcAplication.longitudeStr);
		img.setUrl(picturePath);
		img.setTime(AllDate.get24DateTime());
		img.setId(img.getId() == null ? UUID.randomUUID().toString() : img
				.getId());
		imagesList.add(img);

		image.setTag(img);
		image.setImageBitmap(currPhoto);
		// Same eight-thumbnail limit as in initImage.
		if (image_LinearLayout.getChildCount() >= 9) {
			takePicture.setVisibility(View.GONE);
		}
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeImageView = image;
				createRemoveDialog();

			}
		});

	}

	/**
	 * 创建ImageView
	 * 
	 * @return
	 */
	private ImageView createImageView() {

		ImageView image = new ImageView(YYVisitLeaveActivity.this);
		// Each slot is a width/8 − 10 square plus 5 px margins left and right; on a 1080 px screen
		// that is 125 + 10 = 135 px, and 8 × 135 = 1080, so eight fit on one row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels / 8 - 10, dm.widthPixels / 8 - 10);
		params.setMargins(5, 5, 5, 0);// 设置margin
		image.setLayoutParams(params);
		image.setScaleType(ScaleType.CENTER);
		return image;
	}

	/**
	 * 形成ImageView
	 * 
	 * @param imgUrl
	 * @param img
	 */
	private void makeCurrPhoto(String imgUrl, Image img) {

		// Any url containing "http" counts as remote and is downloaded; anything else is decoded
		// as a local file.
		if (!imgUrl.contains("http")) {
			// 获取图片
			currPhoto = PictureUtil.resizeBitMapImage2(imgUrl,
					dm.widthPixels / 8 + 20, dm.widthPixels / 8 + 20,
					opcAplication);

		} else {// 图片来自于服务器
			loadImage(imgUrl);

		}

	}

	/**
	 * 拍照取得照片地址
	 */
	@Override
	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are used only for request 1111 and only while external storage is mounted.
		if (requestCode == 1111 && isHasSdcard()) {
			// 照片
			if (resultCode != RESULT_CANCELED) {
				// Before initImage has finished, the name stays in currentFileUrl so initImage's
				// loop picks it up.
				if (isCallBack) {

					if (currentFileUrl != null) {
						// 回调过了 可以生产
						showImage("/sdcard/dortalio_picture/" + currentFileUrl);
					}
				}
			} else {
				// A cancelled capture drops the pending name so it is not added later.
				currentFileUrl = null;
			}
		}
	}

	public static boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 释放内存
	 */
	private void destoryBimap() {
		// The bitmap is nulled after recycling, so a second call does nothing.
		if (this.bMap != null && !this.bMap.isRecycled()) {
			this.bMap.recycle();
			this.bMap = null;
		}
	}

	/** 创建删除对话框 */
	public void createRemoveDialog() {

		// Built once; later calls only show it again, and the OK handler reads whichever thumbnail
		// is in removeImageView at that moment.
		if (lDialog_remove == null) {
			lDialog_remove = new Dialog(YYVisitLeaveActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar);
			lDialog_remove.setContentView(R.layout.image_remove);
			ok = (Button) lDialog_remove.findViewById(R.id.image_remove_ok);
			canel = (Button) lDialog_remove
					.findViewById(R.id.image_remove_canel);

			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (removeImageView != null) {
						LinearLayout layout = (LinearLayout) removeImageView
								.getParent();
						// The view is removed but its Image stays in imagesList with an empty url,
						// which the load loop then skips.
						layout.removeView(removeImageView);
						((Image) removeImageView.getTag()).setUrl("");
						lDialog_remove.dismiss();
						// One fewer thumbnail means the row is below the limit again.
						takePicture.setVisibility(View.VISIBLE);
					}
				}
			});

			canel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					lDialog_remove.cancel();
				}
			});
		}
		lDialog_remove.show();

	}

	private void setData() {

		// The doc dates are set to the current time on every save.
		step.setPointId(point.getId());
		step.setPoint(point.getName());
		step.setDocDate(AllDate.getCurrentTime());
		step.setVisitDocDate(AllDate.getCurrentTime());
		// Null coordinates (no fix or a rejected one) leave the stored position untouched; the
		// address is written only together with a longitude.
		if (bdLat != null) {
			step.setlAT(bdLat);
		}
		if (bdLon != null) {
			step.setlON(bdLon);
			step.setAddress(address.getText().toString());
		}
		// Until the step is committed, the stored leave time moves to the moment of each save.
		if (step.getIscommited() == null || step.getIscommited().equals("0")) {

			step.setStepDate(AllDate.get24DateTime());
		}

		step.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		// The visit id is created once and then shared by all images through their item id.
		if (step.getVisitdailyId() == null) {
			step.setVisitdailyId(UUID.randomUUID().toString());
		}
		for (Image img : imagesList) {
			img.setItemId(step.getVisitdailyId());
			img.setId(img.getId() == null ? UUID.randomUUID().toString() : img
					.getId());
			// Every save also resets each image's photo date to now.
			img.setPhotoDate(AllDate.get24DateTime());
		}

	}

	/**
	 * 保存拜访任务
	 */
	private class SavePreAsyn extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			// Called with "02", so no range check runs; status becomes "1" only if isClickNext was
			// set.
			checkIsNull("02");
			visitDao.updateStep(step);
			PointDao pd = new PointDao(opcAplication);
			if (step.getStatusCode().equals("1")) {
				Step ste = visitDao.findIsCanUpSteps(Header.getInstance(
						opcAplication).getEmployeeId(), "");
				// With an uploadable step, the last-visit time is updated and the upload service
				// is started when online. Otherwise today's visit is recorded from this step.
				if (ste.getVisitdailyId() != null) {
					// The point's last-visit time is updated, and the upload service starts only
					// when connected.
					pd.updateLastVisitById(point.getId(),
							AllDate.getCurrentTime());
					// 连接网络上传数据
					if (DisplayUtil.isConnect(opcAplication)) {
						Intent iUpVisitData = new Intent(
								YYVisitLeaveActivity.this,
								UpVisitDataService.class);
						startService(iUpVisitData);
					}

				} else {

					// Records today's visit on the point with this step's id and upload flag.
					pd.updateTodayVisitById(point.getId(),
							AllDate.getCurrentTime(), step.getVisitdailyId(),
							step.getIsUpLoad());
				}

			} else {

				pd.updateTodayVisitById(point.getId(), AllDate.getCurrentTime(),
						step.getVisitdailyId(), step.getIsUpLoad());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/** 以最省内存的方式读取网络图片 */
	private void loadImage(String purl) {
		try {
			// The decode target is the screen width / 8 + 20 in both directions.
			int targetWidth = dm.widthPixels / 8 + 20;
			int targetHeight = dm.widthPixels / 8 + 20;

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size without allocating pixels, so the stream is
			// opened twice.
			options.inJustDecodeBounds = true;
			InputStream boundsStream = new URL(purl).openStream();
			try {
				BitmapFactory.decodeStream(boundsStream, null, options);
			} finally {
				boundsStream.close();
			}

			double sampleSize = 0;
			// Scales by the dimension further from its target; ties go to height.
			Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
					.abs(options.outWidth - targetWidth);
			int nBinSizeU = options.outHeight * options.outWidth * 2;
			int nBinSizeL = 1638;
			// For example, a 3000 × 4000 photo on a 1080 px screen gives a target of 155; height
			// wins (3845 ≥ 2845), 4000 / 155 = 25, rounded down to a power of two gives 16, and
			// the result is about 188 × 250.
			if (nBinSizeU >= nBinSizeL) {
				sampleSize = (scaleByHeight) ? options.outHeight / targetHeight
						: options.outWidth / targetWidth;
				sampleSize = (int) Math.pow(2.0d,
						Math.floor(Math.log(sampleSize) / Math.log(2.0d)));
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// If the image is smaller than the target, the ratio 0 gives log −∞ and 2^−∞ = 0, and
			// BitmapFactory treats a sample size of 0 like 1 (no scaling).
			opt.inSampleSize = (int) sampleSize;

			// A 128-byte scratch buffer for decoding.
			opt.inTempStorage = new byte[128];
			InputStream photoStream = new URL(purl).openStream();
			try {
				currPhoto = BitmapFactory.decodeStream(photoStream, null, opt);
			} finally {
				photoStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the thumbnail gets a null bitmap.
			currPhoto = null;
		}
	}

	@SuppressWarnings("rawtypes")
	@SuppressLint("InflateParams")
	private ArrayAdapter getSpinnerAdapter(final List<Channel> list) {
		ArrayAdapter adapter = new ArrayAdapter(YYVisitLeaveActivity.this,
				R.layout.opc_spinner_item_bg, list) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				// Drop-down rows reuse convertView; getView below inflates a fresh view every
				// time.
				View view = convertView;
				if (view == null) {
					LayoutInflater mInflater = getLayoutInflater();
					view = mInflater
							.inflate(R.layout.opc_spinner_item, null);
				}
				final TextView label = (TextView) view
						.findViewById(R.id.opc_spinner_item_name);
				label.setText(list.get(position).getName());
				return view;
			}

			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Channel o = list.get(position);
				View view = LayoutInflater
						.from(opcAplication)
						.inflate(R.layout.opc_spinner_item_bg, null);
				final TextView text = (TextView) view
						.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(o.getName());
				return view;
			}
		};

		return adapter;
	}

	/**
	 * 获取地址
	 */
	private void getAddress() {

		this.address.setText("");
		bar.setVisibility(View.VISIBLE);
		location.setVisibility(View.GONE);
		Intent i = new Intent(YYVisitLeaveActivity.this, GetAddressService.class);
		// The flag is reset before the service starts so the polling loop waits for this run
		// rather than a finished earlier one.
		opcAplication.IsAddressServiceOver = false;
		startService(i);
		@SuppressWarnings("deprecation")
		Thread t = new Thread() {
			public void run() {

				try {
					int count = 0;
					// Same 200 ms polling with a limit of about 20 s as getRelocationAddress.
					while (!opcAplication.IsAddressServiceOver) {
						Thread.sleep(200);
						count++;
						if (count > 100) {
							break;
						}

					}
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {

					myHandler.sendEmptyMessage(0);
				}
			};
		};
		t.start();

	}

	/**
	 * Created on the main thread, so it can touch views that the polling threads cannot.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bdLat = opcAplication.latitudeStr;
			bdLon = opcAplication.longitudeStr;
			double gdLat = opcAplication.gdLat;
			double gdLon = opcAplication.gdLon;
			// An imprecise fix is dropped by nulling bdLat/bdLon, so setData keeps the earlier
			// stored position.
			if (Parsent.compareBDGDIsTooBig(bdLat, bdLon, gdLat, gdLon)) {// 定位不精确则不记录
				bdLat = null;
				bdLon = null;
				address.setText("定位精度过大,请重试,建议您打开GPS");
			} else {
				address.setText(opcAplication.address);
			}
			// The distance is recomputed only when the customer has coordinates; otherwise the
			// previous value stays.
			if (point.getLongitude() != null
					&& !point.getLongitude().equals("")) {
				distance = DisplayUtil.getShortDistance(Parsent.toDouble(bdLon),
						Parsent.toDouble(bdLat), Parsent.toDouble(point
								.getLongitude()), Parsent.toDouble(point
								.getLatitude()));
			}
			// Restores the location button hidden when the lookup started.
			bar.setVisibility(View.GONE);
			location.setVisibility(View.VISIBLE);
		};
	};

	/**
	 * @说明： 绑定起始时间dialog
	 */
	private class MyDatePickerDialog extends DatePickerDialog {
		/**
		 * Only forwards its arguments to DatePickerDialog.
		 */
		public MyDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
	}

	private void createAlertDialog() {

		// The buttons are routed to this activity's onClick, which handles dialog_checkupdate_ok
		// as continue and dialog_checkupdate_cannel as cancel.
		edialog = new Dialog(YYVisitLeaveActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.dialog_checkupdate);
		continueCommit = (Button) edialog
				.findViewById(R.id.dialog_checkupdate_ok);
		cannelUp = (Button) edialog
				.findViewById(R.id.dialog_checkupdate_cannel);
		TextView info = (TextView) edialog
				.findViewById(R.id.dialog_checkupdate_info);
		TextView title = (TextView) edialog
				.findViewById(R.id.dialog_checkupdate_title);

		title.setText("");
		info.setText("您的离店位置超出了规定的范围,建议您更正位置后再提交数据");
		continueCommit.setText("继续提交");
		cannelUp.setText("取消提交");
		cannelUp.setOnClickListener(this);
		continueCommit.setOnClickListener(this);
	}
}
