/*
 * Runs a visit sign-in screen. The step's first-level items fill a spinner, and each item gets its
 * own hidden photo strip inside bottomLay. Choosing an item rebuilds its second-level input
 * widgets in secnod and reloads its thumbnails on a background task. A location service is polled
 * from a thread, and the fix is passed to myHandler, which shows the address and the distance to
 * the customer point. Camera shots (request 1111) are added in onActivityResult. The next button
 * runs checkIsNull("01") before nextStep, and onPause copies the screen into step with setData and
 * stores it with SavePreAsyn.
 */
package com.dortalio.kqtong.collecting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.dao.VisitDao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForVisiting;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.myview.SecnodProjectView;
import com.dortalio.myview.SecondProjectSonView;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Parsent;
import com.dortalio.util.PictureUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint({ "SdCardPath", "InflateParams", "HandlerLeak", "ViewHolder" })
public class VisitSignActivity extends BaseActivityForVisiting {

	// secnod holds the second-level views of the selected item and is cleared and rebuilt on every
	// selection.
	LinearLayout project, secnod;
	ImageView takePicture;
	LinearLayout bottomLay, addressLinearLayout;
	TextView address, signTime;
	EditText comment;
	Spinner spinner;
	// Replaced by step.getDot() in initDataCallBack. Its indexes match the spinner positions and
	// image_LinearLayoutList.
	List<Dot> firstProj = new ArrayList<Dot>();
	// One photo strip per first-level item, in the same order as firstProj. Only the strip of the
	// selected item is visible.
	List<LinearLayout> image_LinearLayoutList = new ArrayList<LinearLayout>();
	// The image list returned by the selected item's getImages(). showImage and the camera
	// fallback in onItemSelected append to it.
	List<Image> dotImagesList = null;

	// Recycled by destoryBimap before each camera launch.
	Bitmap bMap = null;
	DisplayMetrics dm;
	// 当前照片
	Bitmap currPhoto;
	// The selected first-level item. The comment watcher writes every edit into it.
	Dot currentDotInfo;
	// Strip of the selected item, where showImage adds new thumbnails.
	LinearLayout currentLay;
	// Output file handed to the camera through EXTRA_OUTPUT.
	File file;
	ProgressBar bar;
	ProgressDialog dialog;
	// Thumbnail waiting for confirmation in the remove dialog.
	ImageView removeImageView;

	// 照片宽度
	int imagesWidth = 190;

	// 地址
	String bdLat, bdLon;
	// Lets the first selection skip saveCurrentProj, because no earlier item exists yet.
	boolean isFirstSpinner = true;
	// Set on the first selection. onActivityResult only shows a photo once this is true, because
	// currentLay is null before then.
	boolean isCallBack = false;
	// Set by the out-of-range dialog's continue button, so checkIsNull stops showing that dialog.
	boolean isContinue = false;
	// Written by the polling thread in getAddress, then read by myHandler and setData.
	CurrentLocation currentLocation;

	// Out-of-range dialog, built lazily once by createAlertDialog and reused.
	Dialog edialog;

	Button ok;
	Button canel;
	Button continueCommit;
	Button cannelUp;

	// 距离
	double distance;

	// Binds the views, then sizes thumbnails to about one eighth of the screen width through a
	// px→dip→px round trip. For example, on a 1080-px screen at density 3, 1080 px is 360 dip, /8
	// gives 45 dip, and that is 135 px, up to rounding in DisplayUtil.
	@Override
	public void findView() {
		setContentView(R.layout.visiting_signin);
		project = (LinearLayout) findViewById(R.id.visit_sign_project_LinearLayout);
		secnod = (LinearLayout) findViewById(R.id.visit_sign_secnod_LinearLayout);
		takePicture = (ImageView) findViewById(R.id.visit_sign_project_add);
		bottomLay = (LinearLayout) findViewById(R.id.visit_sign_project_bottom);
		addressLinearLayout = (LinearLayout) findViewById(R.id.visit_sign_addressLinearLayout);
		address = (TextView) findViewById(R.id.visit_sign_address);
		signTime = (TextView) findViewById(R.id.visit_sign_time);
		comment = (EditText) findViewById(R.id.visit_sign_project_comment);
		spinner = (Spinner) findViewById(R.id.visit_sign_project_spinner);
		bar = (ProgressBar) findViewById(R.id.visit_sign_ProgressBar);
		super.findView();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		imagesWidth = DisplayUtil.dip2px(opcAplication, DisplayUtil.px2dip(
				opcAplication, dm.widthPixels) / 8);
	}

	// Opening the camera also pauses this activity, so state is saved before every capture as well
	// as when leaving. Nothing is saved while no items have loaded.
	@Override
	protected void onPause() {
		super.onPause();
		// 数据不为空时保存
		if (firstProj != null && firstProj.size() != 0) {
			setData();
			save();
		}
	}

	@Override
	public void setListenner() {
		super.setListenner();
		takePicture.setOnClickListener(this);
		addressLinearLayout.setOnClickListener(this);
		comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Keeps the selected item's info equal to the comment box on every keystroke.
			@Override
			public void afterTextChanged(Editable s) {
				if (currentDotInfo != null) {
					currentDotInfo.setInfo(s.toString());
				}
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// The order matters. The old item's comment is saved, currentDotInfo is switched, and
			// only then is the new item's widgets and text filled.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					final int position, long arg2) {
				currentSpinnerItem = position;
				if (!isFirstSpinner) {
					// 保存上一个一级项目的备注
					saveCurrentProj();
				}
				// This must happen before fillSecnodProj. comment.setText there fires the watcher,
				// which writes into currentDotInfo, so assigning afterwards would copy the new
				// item's text into the previous item.
				currentDotInfo = firstProj.get(position);
				// 填充二级项目
				fillSecnodProj(position);
				// 最下角填充图片的LinearLayout
				currentLay = image_LinearLayoutList.get(position);
				isCallBack = true;
				// Shows only the strip at the selected position and hides all the others.
				for (LinearLayout lay : image_LinearLayoutList) {
					if (position == image_LinearLayoutList.indexOf(lay)) {
						lay.setVisibility(View.VISIBLE);
					} else {
						lay.setVisibility(View.GONE);
					}
				}
				isFirstSpinner = false;
				// 填充照片
				dotImagesList = currentDotInfo.getImages();
				
				// A completed capture whose result never reached showImage leaves currentFileUrl set. The
				// file is attached here to the newly selected item, and the name is cleared so it
				// is added only once.
				if (currentFileUrl != null) {
					Image i = new Image();
					i.setId(UUID.randomUUID().toString());
					i.setOldUrl("");
					i.setUrl("/sdcard/dortalio_picture/"+currentFileUrl);
					currentFileUrl = null;
					i.setItemId(currentDotInfo.getId());
					i.setPhotoDate(AllDate.get24DateTime());
					dotImagesList.add(i);
				}
				
				// The camera button is hidden once imageListValidSize reports 8 or more images and
				// shown again below that.
				int imageCount = imageListValidSize(dotImagesList);
				if (imageCount >= 8) {
					takePicture.setVisibility(View.GONE);
				} else {
					takePicture.setVisibility(View.VISIBLE);
				}
				// Thumbnails reload only when the item has at least one counted image. If it has
				// none, the strips keep whatever they already show.
				if (dotImagesList != null && imageCount > 0) {
					new AsyncTask<Integer, Image, Void>() {
						int index = 0;
						// A snapshot copy, so photos appended to dotImagesList on the UI thread
						// while loading cannot disturb this background loop.
						final List<Image> images = new ArrayList<Image>(dotImagesList);

						@Override
						protected void onPreExecute() {
							// Empties every strip first, so reselecting an item does not add its
							// thumbnails twice.
							for (LinearLayout l : image_LinearLayoutList) {
								l.removeAllViews();
							}
						}

						@Override
						protected Void doInBackground(Integer... params) {
							// Removed photos keep their Image entry with an empty url, so this
							// check skips them.
							for (Image i : images) {
								if (i.getUrl() != null
										&& !i.getUrl().equals("")) {
									i.setPhoto(null);
									makeCurrPhoto(i.getUrl(), i);
									// params[0] is the spinner position passed to execute, so the
									// thumbnails go to the strip of the item that started the
									// task.
									index = params[0]; // 记录是哪个一级项目的ImageLinearLayout
									publishProgress(i);
								}
							}
							return null;
						}

						@Override
						protected void onProgressUpdate(Image... values) {
							super.onProgressUpdate(values);
							final ImageView imageView = createImageView();
							imageView.setImageBitmap(values[0].getBitMap());
							imageView.invalidate();
							// Added on the UI thread as each decoded image is published, one
							// thumbnail per publishProgress call.
							image_LinearLayoutList.get(index).addView(imageView);
							imageView.setTag(values[0]); // 将image传进ImageView.tag,删除图片时使用
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									removeImageView = imageView;
									createRemoveDialog();
								}
							});

						}

					}.execute(position);

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	/**
	 * 保存当前一级项目
	 */
	protected void saveCurrentProj() {
		// Called before currentDotInfo changes, so the text still belongs to the previous item.
		if (currentDotInfo != null) {
			currentDotInfo.setInfo(comment.getText().toString());
		}
	}

	/**
	 * 填充二级项目
	 */
	protected void fillSecnodProj(int index) {
		// 得到二级项目集合
		List<Dot> secnodProj = currentDotInfo.getDot();
		comment.setText(currentDotInfo.getInfo());
		// 清空二级项目布局
		secnod.removeAllViews();
		for (final Dot d : secnodProj) {
			// 是/否 勾选类型
			if (d.getInputMode().equals("001")) {
				// Two checkboxes that exclude each other. Checking one stores "1" or "0" in isOk
				// and unchecks the other, and unchecking either clears isOk to "".
				final SecnodProjectView s1 = new SecnodProjectView(this, "001");
				s1.getCheckBox().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						if (checkBox.isChecked()) {
							d.setIsOk("1");
							s1.getCheckBoxNot().setChecked(false);
						} else {
							d.setIsOk("");
						}
					}
				});
				s1.getCheckBoxNot().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						if (checkBox.isChecked()) {
							d.setIsOk("0");
							s1.getCheckBox().setChecked(false);
						} else {
							d.setIsOk("");
						}
					}
				});
				// Restores a stored answer when the view is rebuilt.
				if (d.getIsOk() != null && d.getIsOk().equals("1")) {
					s1.getCheckBox().setChecked(true);
				}

				if (d.getIsOk() != null && d.getIsOk().equals("0")) {
					s1.getCheckBoxNot().setChecked(true);
				}

				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}
			// 输入框类型
			if (d.getInputMode().equals("002") || d.getInputMode().equals("003")
					|| d.getInputMode().equals("004")
					|| d.getInputMode().equals("010")) {
				// Text-entry modes, where every edit is copied into iDecimal.
				final SecnodProjectView s1 = new SecnodProjectView(this, d.getInputMode());
				s1.getEdit().addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						d.setiDecimal(s.toString());
					}
				});
				// The text is set after the watcher is attached, so the watcher writes the same
				// value back into the Dot.
				s1.getEdit().setText(d.getiDecimal());
				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}
			// 如果是 枚举 类型
			if (d.getInputMode().equals("005")) {
				final SecnodProjectView s1 = new SecnodProjectView(this, d.getInputMode());
				Spinner spinner = (Spinner) s1.getSpinner();
				final List<OpcEnum> list = d.getEnums();
				if (list != null) {
					// 自定义布局
					ArrayAdapter adapter = getSecnodProjectSpinner(list);
					spinner.setAdapter(adapter);
					// 设置默认选择
					for (OpcEnum e : list) {
						if ("1".equals(e.getIsOk())) {
							spinner.setSelection(list.indexOf(e));
							d.setSelectEnumId(e.getId());
						}
					}
				}
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						OpcEnum e = list.get(arg2);
						for (OpcEnum oe : list) {
							oe.setIsOk("0");
						}
						e.setIsOk("1");
						d.setSelectEnumId(e.getId());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}

			// The view gets the whole Dot. This method only restores the text here and attaches no
			// listener.
			if (d.getInputMode().equals("008")) {
				SecnodProjectView s1 = new SecnodProjectView(this, d);
				s1.setNameStr(d.getName());
				s1.getEdit().setText(d.getiDecimal());
				secnod.addView(s1);
			}

			// 选项列表类型,同时只能勾选一项
			if (d.getInputMode().equals("006") || d.getInputMode().equals("007")) {
				SecnodProjectView s1 = new SecnodProjectView(this, d.getInputMode());
				final List<OpcEnum> list = d.getEnums();
				final LinearLayout linearLayouts = (LinearLayout) s1.getLinearLayout();
				if (list != null) {
					for (final OpcEnum e : list) {
						// Child views are added in list order. The click handler relies on this,
						// because it finds each checkbox with getChildAt(list.indexOf(ee)).
						SecondProjectSonView sonView = new SecondProjectSonView(
								this, d.getInputMode());
						sonView.getName().setText(e.getName());
						sonView.getCheckBox().setTag(e);
						sonView.getCheckBox().setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										OpcEnum clickE = (OpcEnum) v.getTag();
										// Clicking the already selected entry clears all entries
										// and sets selectEnumId to "". Clicking any other entry
										// clears all, then marks only the clicked one. The clicked
										// entry is e itself, because the tag holds e.
										if ("1".equals(clickE.getIsOk())) {
											for (OpcEnum ee : list) {
												ee.setIsOk("0");
												SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts
														.getChildAt(list.indexOf(ee));
												CheckBox box = sonView
														.getCheckBox();
												box.setChecked(false);
												d.setSelectEnumId("");
											}
										} else {
											for (OpcEnum ee : list) {
												ee.setIsOk("0");
												SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts
														.getChildAt(list.indexOf(ee));
												CheckBox box = sonView
														.getCheckBox();
												box.setChecked(false);
											}
											clickE.setIsOk("1");
											d.setSelectEnumId(e.getId());
											((CheckBox) v).setChecked(true);
										}
									}
								});
						if ("1".equals(e.getIsOk())) {
							sonView.getCheckBox().setChecked(true);
						}
						linearLayouts.addView(sonView);
					}
				}
				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}
		}
	}

	@Override
	public void initData() {
		super.initData();

	}

	// Returns without building anything if step or point is missing. If the step has a stored
	// time, the stored time and address are shown and the distance comes from the stored
	// coordinates. Otherwise a new fix is requested and the current time is shown.
	@Override
	public void initDataCallBack() {
		// 获取数据
		if (step == null || point == null) {
			return;
		}
		firstProj = step.getDot();
		if (step.getStepDate() != null) {
			signTime.setText(step.getStepDate());
			address.setText(step.getAddress());
			// The distance is computed only when both a longitude and an address are stored;
			// otherwise a new fix is requested.
			if (step.getlON() != null && step.getAddress() != null) {
				distance = DisplayUtil.getShortDistance(Parsent.toDouble(step
																						.getlON()),
																						Parsent.toDouble(step.getlAT()),
																						Parsent.toDouble(point.getLongitude()),
																						Parsent.toDouble(point.getLatitude()));
			} else {
				getAddress();
			}
		} else {
			getAddress();
			signTime.setText(AllDate.get24DateTime());
		}

		// The strips must exist before the adapter is set, because the selection that follows runs
		// onItemSelected, which reads image_LinearLayoutList.get(position).
		for (Dot dd : firstProj) {
			Log.i("Test", "firstProj" + dd.getName());
			LinearLayout lay = new LinearLayout(this);
			lay.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lay.setLayoutParams(params);
			lay.setVisibility(View.GONE);
			image_LinearLayoutList.add(lay);
			bottomLay.addView(lay);
		}

		ArrayAdapter adapter = getFirstProjectSpinner(firstProj);
		spinner.setAdapter(adapter);
		spinner.setSelection(currentSpinnerItem);
	}

	// 一级项目
	private ArrayAdapter getFirstProjectSpinner(final List<Dot> list) {
		ArrayAdapter adapter;
		adapter = new ArrayAdapter(this, R.layout.opc_spinner_item_bg, list) {
			@Override
			@SuppressLint("ViewHolder")
			public View getView(int position, View convertView,
					ViewGroup parent) {
				Dot dot = list.get(position);
				LayoutInflater inflater = LayoutInflater
						.from(opcAplication);
				View view = inflater.inflate(
						R.layout.opc_spinner_item_bg, null);
				TextView text = (TextView) view
						.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(dot.getName());
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView) convertView
						.findViewById(R.id.opc_spinner_item_name);
				label.setText(firstProj.get(position).getName());
				return convertView;

			}
		};
		return adapter;
	}

	// 二级项目枚举
	private ArrayAdapter getSecnodProjectSpinner(final List<OpcEnum> list) {
		ArrayAdapter adapter;
		adapter = new ArrayAdapter(this, R.layout.opc_spinner_item_bg, list) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				OpcEnum o = list.get(position);
				LayoutInflater inflater = LayoutInflater
						.from(opcAplication);
				View view = inflater.inflate(R.layout.opc_spinner_item_bg, null);
				TextView text = (TextView) view.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(o.getName());
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView) convertView
						.findViewById(R.id.opc_spinner_item_name);
				label.setText(list.get(position).getName());
				return convertView;

			}
		};
		return adapter;
	}

	// 获取位置信息
	private void getAddress() {
		bar.setVisibility(View.VISIBLE);
		address.setVisibility(View.GONE);
		Intent intent = new Intent(this, RequestCurrentLocation.class);
		startService(intent);
		new Thread() {
			@Override
			public void run() {
				try {
					int count = 0;
					while (opcAplication.currentLocation == null
							|| !opcAplication.currentLocation.isOver) {
						Thread.sleep(200);
						count++;
						if (count > 100) {
							break;
						}
					}
					// After a timeout this copies whatever is present, possibly null or
					// unfinished. Clearing the shared field makes the next request wait for a new
					// fix.
					currentLocation = opcAplication.currentLocation;
					opcAplication.currentLocation = null;
					// Hands the result to the main thread, because views cannot be touched from
					// this thread.
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					opcAplication.currentLocation = null;
					myHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	// Turns currentLocation into address text through Parsent.compareBDGD, null included. A
	// non-null fix also sets the coordinate strings used by setData and recomputes distance, but
	// only when the point has a longitude. The progress bar is hidden in both cases.
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = Parsent.compareBDGD(currentLocation);
			if (currentLocation == null) {
				address.setText(result);
				bar.setVisibility(View.GONE);
				address.setVisibility(View.VISIBLE);
			}
			// 如果位置信息不为空 则更新地址和距离
			if (currentLocation != null) {
				bdLat = currentLocation.getBdLat() + "";
				bdLon = currentLocation.getBdLon() + "";
				address.setText(result);
				if (point.getLongitude() != null
						&& !point.getLongitude().equals("")) {
					distance = DisplayUtil
							.getShortDistance(currentLocation.getBdLon(),
									currentLocation.getBdLat(), Parsent
											.toDouble(point.getLongitude()),
									Parsent.toDouble(point.getLatitude()));
				}
				bar.setVisibility(View.GONE);
				address.setVisibility(View.VISIBLE);

			}
		};
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Names the photo after the current millis and creates the folder if needed. It removes
		// any file of that name, then creates an empty one when storage is mounted. The camera
		// writes the image there, and the result arrives in onActivityResult with 1111.
		case R.id.visit_sign_project_add: // 添加图片
			if (firstProj == null || firstProj.size() == 0)
				return;
			destoryBimap();
			try {
				/**************************************
				 * 
				 * 使用相机拍照 
				 * 判断是否有SD卡 
				 * 
				 **************************************/
				currentFileUrl = System.currentTimeMillis() + ".jpg";

				String SDCARD = Environment.getExternalStorageDirectory() + "/";
				String basePath = SDCARD + "dortalio_picture";
				File dir = new File(basePath);
				if (!dir.exists()) {
					dir.mkdir();
				}

				file = new File(dir, currentFileUrl);
				file.delete();
				if (!file.exists()
						&& Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
					file.createNewFile();
				}
				Intent captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra("return-data", true);
				captureIntent.putExtra("rotation", 90);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
				startActivityForResult(captureIntent, 1111);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Continue in the out-of-range dialog. isContinue lets the range check pass. isClickNext
		// is reset when validation fails, so later background saves do not force status "1".
		case R.id.dialog_checkupdate_ok:
			if (edialog != null) {
				edialog.dismiss();
			}
			isContinue = true;
			isClickNext = true;
			if (!checkIsNull("01")) {
				nextStep();
			} else {
				isClickNext = false;
			}
			break;
		case R.id.dialog_checkupdate_cannel:
			if (edialog != null) {
				edialog.dismiss();
			}
			break;
		case R.id.visit_sign_addressLinearLayout:
			if (point == null) {
				showToast("请先选择客户");
				return;
			}
			// A new fix is refused once the step is committed (iscommited not null and not "0"),
			// unless the shown address contains the failure text.
			if (step.getIscommited() != null
					&& !step.getIscommited().equals("0")
					&& !address.getText().toString().contains("失败")) {
				showToast("您已经确认过地址了");
				return;
			}
			getAddress();
			break;
		case R.id.visiting_top_next:
			isClickNext = true;
			if (!checkIsNull("01")) {
				nextStep();
			} else {
				isClickNext = false;
			}
			break;
		}
	}

	// Returns true to block sign-in, which happens only for type "01" and after a toast or dialog.
	// Otherwise it updates step's status code and returns false. The range check runs when
	// isInRail is not "0" and distance exceeds the inRailR radius. A value of "1" shows the dialog
	// until the user continues. A value of "2" refuses outright.
	private boolean checkIsNull(String type) {

		if (type.equals("01")) {
			// 签到范围校验
			String inRail = Header.getInstance(opcAplication)
					.getIsInRail();
			if (!inRail.equals("0")) {
				String inRailR = Header.getInstance(opcAplication)
						.getInRailR();
				float rail = Parsent.toFloat(inRailR);
				// 超出距离
				if (distance > rail) {
					if (inRail.equals("1") && !isContinue) {
						if (edialog == null) {
							createAlertDialog();
						}
						edialog.show();
						return true;
					}
					if (inRail.equals("2")) {
						showToast("您已超出了范围,请核对地址后再进行签到");
						return true;
					}
				}
			}
		}

		// isAllNull stays true only if no item has info, a photo url or a second-level value.
		// isAccessMustCheck turns false on any missing required entry. With type "02" the scan
		// always runs to the end.
		boolean isAllNull = true;
		boolean isAccessMustCheck = true;
		// 验证是否有必填项都填写完
		for (Dot d : firstProj) {
			// 如果内容为空
			if (d.getInfo() == null || d.getInfo().equals("")) {
				// 必填项为空
				if (d.getIsNull().equals("0")) {
					isAccessMustCheck = false;
					if ("01".equals(type)) {
						showToast(d.getName() + "内容不能为空");
						return true;
					}
				}
			} else {
				isAllNull = false;
			}
			List<Image> images = d.getImages();
			if (images != null) {
				boolean isAllUrlIsNull = true;
				for (Image i : images) {
					if (i.getUrl() != null && !i.getUrl().equals("")) {
						isAllNull = false;
						isAllUrlIsNull = false;
						break;
					}
				}
				if (isAllUrlIsNull && d.getIsPhoto().equals("1")) {
					isAccessMustCheck = false;
					if ("01".equals(type)) {
						showToast(d.getName() + "照片不能为空");
						return true;
					}
				}
			} else if (d.getIsPhoto().equals("1")) {
				isAccessMustCheck = false;
				if ("01".equals(type)) {
					showToast(d.getName() + "照片不能为空");
					return true;
				}
			}
			List<Dot> secnods = d.getDot();
			for (Dot dd : secnods) {
				// A second-level item counts as filled if it has text, a yes/no answer, or a
				// non-empty enum id.
				if ((dd.getiDecimal() != null && !dd.getiDecimal().equals(""))
						|| (dd.getIsOk() != null && !dd.getIsOk().equals(""))
						|| (dd.getSelectEnumId() != null && !dd.getSelectEnumId().equals(""))) {
					isAllNull = false;
					continue;
				} else {
					if (dd.getIsNull().equals("0")) {
						isAccessMustCheck = false;
						if ("01".equals(type)) {
							showToast(d.getName() + dd.getName() + "不能为空");
							return true;
						}
					}
				}
			}
		}
		// Status trace. Pressing next sets "1". Otherwise a null status becomes "0", and "-1"
		// returns to "0" only when everything is empty. "0" becomes "-1" once anything is filled.
		// "1" drops to "0" or "-1" only when a required entry is missing. Any other value becomes
		// "1" if all required entries are filled, else "0" or "-1". For example, status "0" with
		// one comment typed gives "-1".
		if (isClickNext) {
			step.setStatusCode("1");
		} else {
			if (step.getStatusCode() == null) {
				step.setStatusCode("0");
			}
			if (step.getStatusCode().equals("-1")) {
				if (isAllNull) {
					step.setStatusCode("0");
				}
			} else if (step.getStatusCode().equals("0")) {
				if (!isAllNull) {
					step.setStatusCode("-1");
				}
			} else if (step.getStatusCode().equals("1")) {

				if (!isAccessMustCheck) {
					if (isAllNull) {
						step.setStatusCode("0");
					} else {
						step.setStatusCode("-1");
					}
				}
			} else {
				if (!isAccessMustCheck) {
					if (isAllNull) {
						step.setStatusCode("0");
					} else {
						step.setStatusCode("-1");
					}
				} else {
					step.setStatusCode("1");
				}
			}
		}
		return false;
	}

	// 保存到DB
	private void save() {
		new SavePreAsyn().execute();
	}

	// 显示图片
	private void showImage(String picturePath) {
		currentFileUrl = null;
		currPhoto = PictureUtil.resizeBitMapImage1(picturePath,
												   dm.widthPixels / 8 + 20,
												   dm.widthPixels / 8 + 20,
												   opcAplication);
		final ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels / 8 - 10, dm.widthPixels / 8 - 10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		currentLay.addView(image);

		Image img = new Image();

		// 手机路径
		img.setUrl(picturePath);
		img.setTime(AllDate.get24DateTime());
		// A fresh UUID is assigned unless the new Image already carries an id.
		img.setId(img.getId() == null ? UUID.randomUUID().toString() : img
				.getId());

		dotImagesList.add(img);
		image.setTag(img);
		image.setImageBitmap(currPhoto);

		int imageCount = imageListValidSize(dotImagesList);
		if (imageCount >= 8) {
			takePicture.setVisibility(View.GONE);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeImageView = image;
				createRemoveDialog();
			}
		});
	}

	// 创建显示图片的ImageView
	private ImageView createImageView() {
		ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels / 8 - 10, dm.widthPixels / 8 - 10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		return image;
	}

	// 取的当前Image的bitmap
	private void makeCurrPhoto(String picturePath, Image img) {
		// 本地图片
		if (!picturePath.contains("http")) {
			currPhoto = PictureUtil.resizeBitMapImage2(picturePath,
					dm.widthPixels / 8 + 20, dm.widthPixels / 8 + 20,
					opcAplication);
			img.setBitMap(currPhoto);
		} else { // 在线地址需要网络访问
			currPhoto = null;
			loadImage(picturePath);
			img.setBitMap(currPhoto);
		}
	}

	// A cancelled capture adds nothing. isCallBack ensures a first-level item, and with it
	// currentLay, has already been selected.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled capture adds nothing. isCallBack ensures a first-level item,
		// and with it currentLay, has already been selected.
		if (requestCode == 1111 && isHasSdcard() && resultCode != RESULT_CANCELED && isCallBack) {
			// 压缩并显示图片
			showImage("/sdcard/dortalio_picture/"+currentFileUrl);
		} else if (requestCode == 1111 && resultCode == RESULT_CANCELED) {
			currentFileUrl = null;
		}
	}

	public static boolean isHasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private void destoryBimap() {
		if (bMap != null && !bMap.isRecycled()) {
			bMap.recycle();
			bMap = null;
		}
	}

	Dialog lDialog_remove;

	// The dialog is built once and reused. Confirming removes the thumbnail from its strip and
	// blanks the tagged Image's url instead of deleting the entry. Validation and reloading then
	// skip it, and the camera button comes back.
	public void createRemoveDialog() {
		if (lDialog_remove == null) {
			lDialog_remove = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
			lDialog_remove.setContentView(R.layout.image_remove);
			ok = (Button) lDialog_remove.findViewById(R.id.image_remove_ok);
			canel = (Button) lDialog_remove
					.findViewById(R.id.image_remove_canel);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (removeImageView != null) {
						LinearLayout layout = (LinearLayout) removeImageView
								.getParent();
						layout.removeView(removeImageView);
						((Image) removeImageView.getTag()).setUrl(""); // 将图片路径置为空
						lDialog_remove.dismiss();
						takePicture.setVisibility(View.VISIBLE);
					}
				}
			});

			canel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					lDialog_remove.cancel();
				}
			});

		}
		lDialog_remove.show();

	}

	// Copies the screen into step: the comment, the region from the fix, and the address with
	// latitude once a fix arrived. stepDate is overwritten only while the step is uncommitted
	// (iscommited null or "0"), so the original sign-in time is kept after commit.
	private void setData() {
		if (currentDotInfo != null) {
			currentDotInfo.setInfo(comment.getText().toString());
		}
		if (currentLocation != null) {
			step.setCity(currentLocation.getBdCity());
			step.setCounty(currentLocation.getBdCountry());
			step.setProvince(currentLocation.getBdProvince());
		}

		if (bdLat != null) {
			step.setAddress(address.getText().toString());
			step.setlAT(bdLat);
		}

		if (bdLon != null) {
			step.setlON(bdLon);
		}

		step.setPointId(point.getId());
		step.setPoint(point.getName());
		step.setDocDate(AllDate.getCurrentTime());
		if (step.getIscommited() == null || step.getIscommited().equals("0")) {
			step.setStepDate(AllDate.get24DateTime());
		}
		step.setVisitDocDate(AllDate.getCurrentTime());
		step.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		if (step.getVisitdailyId() == null) {
			step.setVisitdailyId(UUID.randomUUID().toString());
		}
		// Fills in missing ids for each item, its children and its images, and stamps every
		// image's photoDate with the save time.
		for (Dot d : firstProj) {
			List<Image> imagesList = d.getImages();
			for (Image img : imagesList) {
				img.setItemId(d.getId());
				img.setId(img.getId() == null ? UUID.randomUUID().toString()
						: img.getId());
				img.setPhotoDate(AllDate.get24DateTime());
			}
			d.setImages(imagesList);
			List<Dot> secnods = d.getDot();
			d.setId(d.getId() == null ? UUID.randomUUID().toString() : d
					.getId());
			if (secnods != null) {
				for (Dot dd : secnods) {
					dd.setId(dd.getId() == null ? UUID.randomUUID().toString()
							: dd.getId());
				}
			}
		}
	}

	private void closeStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Opens the url twice. The first pass decodes only the bounds, and the second decodes with a
	// power-of-two sample size. Errors are printed and leave currPhoto unchanged.
	private void loadImage(String purl) {
		InputStream boundsIn = null;
		InputStream in = null;
		try {
			int targetWidth = dm.widthPixels / 8 + 20;
			int targetHeight = targetWidth;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			boundsIn = new URL(purl).openStream();
			BitmapFactory.decodeStream(boundsIn, null, options);
			double sampleSize = 0;
			// 这里是计算 获得的bitmap 与 imageview的宽高 要做对比
			Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
																					   .abs(options.outWidth - targetWidth);
			// Below this pixel-count threshold sampleSize stays 0. BitmapFactory treats an
			// inSampleSize of 1 or less as no subsampling.
			if (options.outHeight * options.outWidth * 2 >= 1638) {
				// 按比例求和 因为得到的 bitmap 比 控件要大 所以 就当bitmap与控件吧大小对比就得到它们大致的参数
				sampleSize = scaleByHeight ? options.outHeight / targetHeight : options.outWidth / targetWidth;
				sampleSize = (int) Math.pow(2.0d,Math.floor(Math.log(sampleSize) / Math.log(2.0d)));
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = (int) sampleSize;

			// inTempStorage will be used to store the significant data of the
			// bitmap,which reduces the number of garbage collectors.
			opt.inTempStorage = new byte[128];
			in = new URL(purl).openStream();
			currPhoto = BitmapFactory.decodeStream(in,
				null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(boundsIn);
			closeStream(in);
		}
	}
	
	// Appends content as one line to a text file named by the current time, creating the folder
	// and file if needed. It does nothing when storage is not mounted, and it swallows any error.
	private void saveSdcard(String content) {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = "/sdcard/51外勤/error/";
				String name = AllDate.getCurrentTime() + ".txt";
				File dir = new File(path);// 指定目录
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(path + name);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileWriter fileWriter = new FileWriter(path + name, true);
				PrintWriter out = new PrintWriter(fileWriter);
				out.println(content);
				out.close();
				fileWriter.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 设置提交时弹框
	 */
	private void createAlertDialog() {
		edialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.dialog_checkupdate);
		continueCommit = (Button) edialog.findViewById(R.id.dialog_checkupdate_ok);
		cannelUp = (Button) edialog.findViewById(R.id.dialog_checkupdate_cannel);
		TextView info, title;
		info = (TextView) edialog.findViewById(R.id.dialog_checkupdate_info);
		title = (TextView) edialog.findViewById(R.id.dialog_checkupdate_title);
		title.setText("");
		info.setText("您的签到的位置超出了规定的范围,建议您更正位置后再提交数据");
		continueCommit.setText("继续提交");
		cannelUp.setText("取消提交");
		cannelUp.setOnClickListener(this);
		continueCommit.setOnClickListener(this);
	}

	/**
	 * 保存到DB异步
	 */
	private class SavePreAsyn extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			VisitDao visitDao = new VisitDao(opcAplication);
			checkIsNull("02");
			visitDao.updateStep(step);
			// 如果网络是通的 启动传输
			if (DisplayUtil.isConnect(opcAplication)) {
				Intent serviceUpVisitData = new Intent(VisitSignActivity.this,UpVisitDataService.class);
				startService(serviceUpVisitData);
			}
			PointDao dao = new PointDao(opcAplication);
			// 当前日期，有拜访记录，已上传
			dao.updateTodayVisitById(point.getId(), AllDate.getCurrentTime(),step.getVisitdailyId(),step.getIsUpLoad());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}
}
