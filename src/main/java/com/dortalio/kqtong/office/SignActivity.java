/*
 * Runs a check-in or check-out screen: initData reads the SignType extra, shows the time and
 * starts a location lookup. Each lookup starts a location service, then a background thread polls
 * opcAplication.currentLocation until it is marked over or times out. It stores the result in
 * currentLocation and posts to MyHandler, which writes the address into addressText on the UI
 * thread. The camera saves an optional photo under dortalio_picture on external storage, and
 * currentFileUrl keeps its file name across state saves. The submit button checks location and
 * photo rules, then commit sends a SaveSignRequest on an AsyncTask and cancels the matching
 * reminder alarm on success.
 */
package com.dortalio.kqtong.office;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dortalio.dao.SignInfoDao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.service.AmapCurrentLocation;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.dortalio.kqtong.service.SignAlertService;
import com.dortalio.kqtong.service.TencentCurrentLocation;
import com.dortalio.pojo.Image;
import com.dortalio.request.SaveSignRequest;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.BaiduLbsUtils;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Parsent;
import com.dortalio.util.PictureUtil;
import com.dortalio.util.TencentLbsUtils;
import com.dortalio.webservice.SignService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Fields are shared between the UI thread, the lookup threads and commit's background task; of
 * these, only lookupId is volatile.
 */
public class SignActivity extends BaseActivityForOneButton {
	CurrentLocation currentLocation;
	SaveSignRequest request;
	// 提交时的等待框
	ProgressDialog dialog;
	Bitmap bMap = null;
	SharedPreferences pre;
	/**
	 * Holds only the file name, not a path; null means no photo, which both the submit checks and
	 * commit use to decide whether a photo is missing or attached.
	 */
	String currentFileUrl; // 拍照返回路径
	/**
	 * Replaced by the SignType extra in initData; "1" is sign-out, and every other value, null
	 * included, is treated as sign-in.
	 */
	String signTypeStr = "0";
	/**
	 * Set when commit starts and cleared in onPostExecute, so taps on submit are ignored while a
	 * request is in flight.
	 */
	boolean isRequesting = false;
	/**
	 * Incremented for every lookup; a polling thread whose captured id no longer matches drops its
	 * result, so only the newest lookup updates currentLocation.
	 */
	volatile int lookupId = 0;
	File file;
	RelativeLayout addressRelativeLayout;
	RelativeLayout take;
	TextView addressText;
	TextView timeText;
	TextView signType;
	TextView openGps;
	EditText info;
	ProgressBar bar;
	MyHandler myHadler = null;
	ImageView imageView; // 签到拍照ImageView
	PopupWindow pwChoiceMapLoc;  // 选择百度、高德或腾讯定位

	/**
	 * Keeps the photo file name in the saved state, so onActivityResult can still find the picture
	 * if the activity is recreated while the camera is in front.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("URL", currentFileUrl);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 如果屏幕转向改变，这里可以添加一些特殊处理
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentFileUrl = savedInstanceState.getString("URL");
	}

	/**
	 * pre and myHadler are assigned before calling super.onCreate, so any setup run from the base
	 * class can already use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currentFileUrl = savedInstanceState.getString("URL");
			Log.i("Test", "onCreate" + currentFileUrl);
		}
		if (myHadler == null) {
			myHadler = new MyHandler(this);
		}
		pre = getSharedPreferences("loginvalue", MODE_PRIVATE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findView() {
		setContentView(R.layout.activity_sign);
		take = (RelativeLayout) findViewById(R.id.sign_take);
		timeText = (TextView) findViewById(R.id.sign_time);
		signType = (TextView) findViewById(R.id.sign_type);
		openGps = (TextView) findViewById(R.id.open_gps);
		addressText = (TextView) findViewById(R.id.sign_address);
		addressRelativeLayout = (RelativeLayout) findViewById(R.id.sign_RelativeLayoutAddress);
		info = (EditText) findViewById(R.id.sign_info);
		bar = (ProgressBar) findViewById(R.id.sign_progressbar);
		imageView = (ImageView) findViewById(R.id.sign_image);
		// The preview stays hidden until a photo comes back with RESULT_OK.
		imageView.setVisibility(View.GONE);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		take.setOnClickListener(this);
		openGps.setOnClickListener(this);
		addressRelativeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the switch then adds the GPS settings, submit,
		// provider chooser and camera actions.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.open_gps:
			// 跳转GPS设置界面
			Intent callGPSSettingIntent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(callGPSSettingIntent);
			break;
		case R.id.top_one_button__ok:
			// 提交签到
			if (!isRequesting) {
				// An address text containing "重试" is treated like a missing location and blocks
				// submission.
				if (currentLocation == null
						|| addressText.getText().toString().contains("重试")) {
					showToast("您的位置不符合要求");
					return;
				}
				// 签到
				if ("1".equals(signTypeStr)) {
					if ("1".equals(opcAplication.isSignOutPhoto)) {
						if (currentFileUrl == null) {
							showToast("您还未拍照");
							break;
						}
					}
				} else {
					if ("1".equals(opcAplication.isSignInPhoto)) {
						if (currentFileUrl == null) {
							showToast("您还未拍照");
							break;
						}
					}
				}
				// Empty text means a lookup has cleared the field and has not yet filled it.
				if (addressText.getText().toString().equals("")) {
					showToast("您还没有定位成功,不允许上报");
					break;
				}
				commit();
			}
			break;
		case R.id.sign_RelativeLayoutAddress:
			showChoiceMapLoc(v);
			break;
		case R.id.sign_take:
			try {
				// Each shot gets a new file name from the current millis, e.g. 1234567 gives
				// 1234567.jpg. The file is created empty and its Uri is passed as EXTRA_OUTPUT, so
				// the camera writes the full image there; request code 1111 is matched in
				// onActivityResult.
				destoryBimap();
				currentFileUrl = System.currentTimeMillis() + ".jpg";
				String SDCARD = Environment.getExternalStorageDirectory() + "/";
				String pathName = SDCARD + "dortalio_picture";
				File path = new File(pathName);
				if (!path.exists()) {
					path.mkdir();
				}
				file = new File(path, currentFileUrl);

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
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("Test", "异常了");
				currentFileUrl = null;
				showToast("无法打开相机");
			}
			break;
		}
	}

	/** 选择百度、高德或腾讯定位 */
	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void showChoiceMapLoc(View v) {
		if (pwChoiceMapLoc == null) {
			View vChoiceMapLoc = LayoutInflater.from(this).inflate(R.layout.activity_office_map_choice_popwindow, null);
			TextView tvBaiduMapLoc = (TextView) vChoiceMapLoc.findViewById(R.id.tvBaiduMapLoc);
			TextView tvAmapMapLoc = (TextView) vChoiceMapLoc.findViewById(R.id.tvAmapMapLoc);
			TextView tvTencentMapLoc = (TextView) vChoiceMapLoc.findViewById(R.id.tvTencentMapLoc);
			android.widget.LinearLayout.LayoutParams lpChoiceMapLoc = 
					new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(opcAplication, 35));
			tvBaiduMapLoc.setLayoutParams(lpChoiceMapLoc);
			tvBaiduMapLoc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pwChoiceMapLoc.dismiss();
					getAddress();
				}
			});
			tvAmapMapLoc.setLayoutParams(lpChoiceMapLoc);
			tvAmapMapLoc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pwChoiceMapLoc.dismiss();
					getRelocationAddress(AmapCurrentLocation.class);
				}
			});
			tvTencentMapLoc.setLayoutParams(lpChoiceMapLoc);
			tvTencentMapLoc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pwChoiceMapLoc.dismiss();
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
		// Shown below addressText, shifted 100 px to the right.
		pwChoiceMapLoc.showAsDropDown(addressText, 100, 0);
	}
	/*** 提交 */
	private void commit() {
		isRequesting = true;
		request = new SaveSignRequest();
		new AsyncTask<Void, Void, SaveResponse>() {
			@Override
			protected SaveResponse doInBackground(Void... params) {
				request.setServerName("employeeserver");
				request.setMethorName("SignMark");
				request.setAddress(addressText.getText().toString());
				// The submitted time is the text captured in initData, not the moment of
				// submission.
				request.setDateTime(timeText.getText().toString() );
				request.setType(signTypeStr);
				// Region and coordinates come from currentLocation's Bd fields; after a relocation
				// these hold the values converted by transCoordinateToBaidu.
				request.setCity(currentLocation.getBdCity());
				request.setCounty(currentLocation.getBdCountry());
				request.setlAT(currentLocation.getBdLat()+"");
				request.setlON(currentLocation.getBdLon()+"");
				request.setProvince(currentLocation.getBdProvince());
				request.setModel(currentLocation.getLocationType());
				request.setBaiduAddr(currentLocation.getBdAddress() + currentLocation.getBdLat() + "--" + currentLocation.getBdLon());
				request.setGaodeAddr(currentLocation.getGdAddress() + currentLocation.getGdLat() + "--" + currentLocation.getGdLon());
				request.setSimModel(DisplayUtil.getSimCardInfo(opcAplication));
				request.setMobileModel(DisplayUtil.getMobileModel(opcAplication)	+ DisplayUtil.getIMei(opcAplication));

				request.setInfo(info.getText().toString());
				// The photo entry takes its location fields from opcAplication, not from
				// currentLocation, and reads the picture from the same path the camera wrote to.
				if (currentFileUrl != null) {
					Image img = new Image();
					img.setAddress(opcAplication.address);
					img.setCity(opcAplication.city);
					img.setCounty(opcAplication.district);
					img.setProvince(opcAplication.province);
					img.setlAT(opcAplication.latitudeStr);
					img.setlON(opcAplication.longitudeStr);
					img.setId(UUID.randomUUID().toString());
					img.setPhoto(PictureUtil.bitmapToString2(Environment
							.getExternalStorageDirectory()
							+ "/dortalio_picture/"
							+ currentFileUrl,opcAplication));
					img.setPhotoDate(AllDate.get24DateTime());
					List<Image> images = new ArrayList<Image>();
					images.add(img);
					request.setImage(images);
				}
				// 范围内为1，范围外为0
				boolean iscan_old = pre.getBoolean("IsCanLocation", true);
				changeUpLocationStatus(signTypeStr.equals("0") ? "1" :"0");
				boolean iscan = pre.getBoolean("IsCanLocation",true);
				request.setInOut(iscan?"1":"0");
				
				SignService signService = new SignService(opcAplication);
				SaveResponse ss = signService.sign2(request);
				// Success cancels the pending reminder for this sign type, records an analytics
				// event and stores the current HH:MM in the local sign table under "In" or "Out".
				if (ss != null && "1".equals(ss.getResult())) {
					// 此处调用关闭闹钟方法
					closeAlarm(signTypeStr.equals("0") ? "sign_once_alert_in":"sign_once_alert_out");
					
					MobclickAgent.onEvent(opcAplication, "SignIn");
					SignInfoDao dao = new SignInfoDao(opcAplication);
					String s  = signTypeStr.equals("0") ? "In" : "Out" ;
					String employeeId = Header.getInstance(opcAplication).getEmployeeId();
					dao.updateSignInfoByTimeAndType(employeeId, AllDate.getCurrentHH_MM(), s);
				} else {
					pre.edit().putBoolean("IsCanLocation", iscan_old)
								.commit();
				}
				return ss;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is created once and reused for later submits.
				if (dialog == null) {
					dialog = new ProgressDialog(SignActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

			@Override
			protected void onPostExecute(SaveResponse result) {
				super.onPostExecute(result);
				isRequesting = false;
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// A null response shows no message; the user can submit again, since isRequesting
				// is already cleared.
				if (result != null) {
					if ("1".equals(result.getResult())) {
						showToast(result.getMsg());
						finish();
					} else {
						showToast(result.getMsg());
					}

				}
			}
		}.execute();
	}

	@Override
	public void initData() {
		super.initData();
		signTypeStr = getIntent().getStringExtra("SignType");
		if( "1".equals(signTypeStr) ) {
			title.setText("下班签退");
			signType.setText("签退");
		}else {
			title.setText("上班签到");
			signType.setText("签到");
		}
		timeText.setText(AllDate.get24DateTime());
		getAddress();
	}

	/**
	 * When the system mock_location setting is "1", no lookup starts and only a toast is shown.
	 * Otherwise the address is hidden behind the progress bar and the thread polls every 200 ms.
	 * Once count passes 150 (about 30 s), it stores a CurrentLocation marked as timed out.
	 */
	private void getAddress() {
		String t = Settings.Secure.getString(getContentResolver(),
				"mock_location");
		if ("1".equals(t)) {
			showToast("请关闭允许模拟位置");
		} else {
			addressText.setText("");
			bar.setVisibility(View.VISIBLE);
			addressText.setVisibility(View.GONE);
			// 开启后台线程定位
			final int myId = ++lookupId;
			Intent intent = new Intent(this, RequestCurrentLocation.class);
			startService(intent);
			// 线程查询定位
			new Thread() {
				@Override
				public void run() {
					int count = 0;
					boolean isTimeOut = false;
					try {
						CurrentLocation found;
						while ((found = opcAplication.currentLocation) == null
								|| !found.isOver) {
							Thread.sleep(200);
							count++;
							if (count > 150) {
								isTimeOut = true;
								break;
							}
						}
						// A newer lookup has started meanwhile; returning here keeps a stale
						// thread from overwriting that lookup's location or clearing the shared
						// slot.
						if (myId != lookupId) {
							return;
						}
						if (isTimeOut) {
							currentLocation = new CurrentLocation();
							currentLocation.setTimeOut(isTimeOut);
						} else {
							currentLocation = found;
						}
						// 给当前精确定位赋空，否则按多次就不行了
						opcAplication.currentLocation = null;
						myHadler.sendEmptyMessage(0);
					} catch (Exception e) {
						if (myHadler != null) {
							myHadler.sendEmptyMessage(0);
						}
					}
				}
			}.start();
		}
	}
	/** cls为AmapCurrentLocation或者TencentCurrentLocation */
	private void getRelocationAddress(final Class<?> cls) {
		String t = Settings.Secure.getString(getContentResolver(),
				"mock_location");
		if ("1".equals(t)) {
			showToast("请关闭允许模拟位置");
		} else {
			addressText.setText("");
			bar.setVisibility(View.VISIBLE);
			addressText.setVisibility(View.GONE);
			// 开启后台线程定位
			final int myId = ++lookupId;
			Intent intent = new Intent(this, cls);
			startService(intent);
			// 线程查询定位
			new Thread() {
				@Override
				public void run() {
					int count = 0;
					boolean isTimeOut = false;
					try {
						CurrentLocation found;
						while ((found = opcAplication.currentLocation) == null
								|| !found.isOver) {
							Thread.sleep(200);
							count++;
							if (count > 150) {
								isTimeOut = true;
								break;
							}
						}
						if (myId != lookupId) {
							return;
						}
						if (isTimeOut) {
							currentLocation = new CurrentLocation();
							currentLocation.setTimeOut(isTimeOut);
						} else {
							currentLocation = found;
							
							if(currentLocation != null) {
								String lbsType = currentLocation.getLbsType();
								if(lbsType!=null && lbsType.trim().length() > 0) { // 只有是高德或者腾讯才需要做转换
									double lat = currentLocation.getBdLat();
									double lng = currentLocation.getBdLon();
									if("Tencent".equals(lbsType)) {
										currentLocation.setBdAddress(TencentLbsUtils.getAddressByXY(lat, lng));
										transCoordinateToBaidu(lat, lng);
									} else if("Amap".equals(lbsType)) {
										transCoordinateToBaidu(lat, lng);
									}
								}
							}
						}
						// 给当前精确定位赋空，否则按多次就不行了
						opcAplication.currentLocation = null;
						myHadler.sendEmptyMessage(0);
					} catch (Exception e) {
						if (myHadler != null) {
							myHadler.sendEmptyMessage(0);
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * Leaves the coordinates unchanged when the conversion returns null or an empty map; key "x"
	 * is written to latitude and "y" to longitude.
	 */
	private void transCoordinateToBaidu(double lat, double lng) {
		// 换算到百度地图坐标
		Map<String, Double> bdXyMap = BaiduLbsUtils.getBaiduXYByGcj02(lat, lng);
		if(bdXyMap != null && bdXyMap.size() > 0) {
			currentLocation.setBdLat(bdXyMap.get("x"));
			currentLocation.setBdLon(bdXyMap.get("y"));
		}
	}

	// handler解决handler泄露问题
	static class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			SignActivity activity = (SignActivity) mActivityReference.get();

			if (activity != null) {
				// The address text depends on lbsType: "Amap" and "Tencent" have their own
				// comparisons, and any other value, null included, uses compareBDGD.
				String result = null;
				String lbsType = activity.currentLocation.getLbsType();
				if(lbsType != null) {
					if("Amap".equals(lbsType)) { // 高德
						result = Parsent.compareAmapAddress(activity.currentLocation);
					} else if("Tencent".equals(lbsType)) { // 腾讯
						result = Parsent.compareTencentAddress(activity.currentLocation);
					} else { // 百度
						result = Parsent.compareBDGD(activity.currentLocation);
					}
				} else {
					result = Parsent.compareBDGD(activity.currentLocation);
				}
				activity.addressText.setText(result);
				activity.bar.setVisibility(View.GONE);
				activity.addressText.setVisibility(View.VISIBLE);
			}
		}
	}

	// 显示拍照图像
	private void showImage(String picturePath) {
		bMap = PictureUtil.resizeBitMapImage1(picturePath, 400, 400,opcAplication);
		if (bMap != null) {
			imageView.setImageBitmap(bMap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1111) {
			// 照相返回时 如果返回码等于-1时
			if (resultCode == Activity.RESULT_OK) {
				if (isHasSdcard()) {
					imageView.setVisibility(View.VISIBLE);
					showImage(Environment.getExternalStorageDirectory()
							+ "/dortalio_picture/" + currentFileUrl);
				}
			} else {
				currentFileUrl = null;
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true only for MEDIA_MOUNTED; read-only and all other states count as no card.
	 */
	public boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Drops the reference to the preview bitmap; called before each new shot and on destroy.
	 */
	private void destoryBimap() {
		if (bMap != null && (!bMap.isRecycled())) {
			bMap = null;
		}
	}
	
	/**
	 * Maps IsSignMark (default "1") and myToday to IsCanLocation: "0" gives true, "1" gives true
	 * only when myToday is "1", and any other value gives false. commit passes "1" for sign-in and
	 * "0" for sign-out, so with the default a sign-in sends InOut "1" and a sign-out sends "0".
	 */
	public void changeUpLocationStatus(String myToday){
		String isSignMark = pre.getString("IsSignMark", "1");
		//不签到
		if("0".equals(isSignMark)){
			pre.edit().putBoolean("IsCanLocation", true).commit();
		}else if("1".equals(isSignMark)){
			if("1".equals(myToday)){
				pre.edit().putBoolean("IsCanLocation", true).commit();
			}else{
				pre.edit().putBoolean("IsCanLocation", false).commit();
			}
		}else{
			//不签到
			pre.edit().putBoolean("IsCanLocation", false).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
		if (myHadler != null) {
			myHadler = null;
		}
		destoryBimap();
	}
	
	/**
	 * Cancels only an alarm whose PendingIntent matches: the same SignAlertService component, the
	 * same action and request code 2. The action chooses between the sign-in and sign-out
	 * reminder.
	 */
	private void closeAlarm(String action){
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		// 关闭某个闹钟
		Intent intent_sign_out = new Intent(SignActivity.this, SignAlertService.class);
		intent_sign_out.setAction(action);
		PendingIntent pendIntent_sign_out = PendingIntent.getService(SignActivity.this, 2, intent_sign_out, 0);
		alarmMgr.cancel(pendIntent_sign_out);
	}
	
}
