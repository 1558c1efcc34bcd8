/*
 * Runs the visit sign-in screen, where the user picks a customer point, records a location and
 * fills in per-item answers, photos and comments for the current step. A spinner selects one
 * first-level item at a time. Each selection saves the previous item's comment, rebuilds the
 * second-level input views and shows that item's own photo strip. Location lookups start a
 * service, poll a shared application flag on a worker thread and then post to myHandler, which
 * shows the address and computes the distance to the point. The next button runs checkIsNull("01")
 * to enforce the distance rule and required fields. onPause copies screen state into the step
 * through setData and persists it in the background through SavePreAsyn.
 */
package com.dortalio.kqtong.visit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForYYVisiting;
import com.dortalio.kqtong.service.AmapCurrentLocation;
import com.dortalio.kqtong.service.GetAddressService;
import com.dortalio.kqtong.service.TencentCurrentLocation;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.kqtong.sp.PointListActivity;
import com.dortalio.myview.SecnodProjectView;
import com.dortalio.myview.SecondProjectSonView;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.pojo.Step;
import com.dortalio.util.AllDate;
import com.dortalio.util.BaiduLbsUtils;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Parsent;
import com.dortalio.util.PictureUtil;
import com.dortalio.util.TencentLbsUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Relies on members inherited from BaseActivityForYYVisiting, such as step, point, opcAplication,
 * currentFileUrl, currentSpinnerItem and isClickNext, which it reads and writes throughout.
 */
public class YYVisitSignActivity extends BaseActivityForYYVisiting {

	/**
	 * Replaced in initStep by the step's first-level items; a position here matches both the
	 * spinner position and the index in image_LinearLayoutList.
	 */
	List<Dot> firstProj = new ArrayList<Dot>();
	LinearLayout project;
	LinearLayout secnod;
	ImageView takePicture;
	LinearLayout currentLay;
	Dialog edialog;
	/**
	 * One horizontal photo strip per first-level item, in the same order as firstProj; only the
	 * strip of the selected item is visible.
	 */
	List<LinearLayout> image_LinearLayoutList = new ArrayList<LinearLayout>();
	File file;
	Bitmap bMap = null;
	/**
	 * Shared scratch slot for the last decoded thumbnail, written by makeCurrPhoto, loadImage and
	 * showImage and read right after each of those calls.
	 */
	Bitmap currPhoto;
	Dialog lDialog_remove;
	ImageView removeImageView;
	/**
	 * Recomputed in findView as one eighth of the screen width.
	 */
	int imagesWidth = 190;
	DisplayMetrics dm;
	/**
	 * While true, a spinner selection does not save the comment box into the previously current
	 * item; initStep sets it before the adapter's first selection.
	 */
	boolean isFirstSpinner = true;
	/**
	 * Set when the user chooses to continue from the out-of-range dialog, which lets checkIsNull
	 * pass the distance check when the rail mode is "1".
	 */
	boolean isContinue = false;
	/**
	 * Becomes true on the first spinner selection; onActivityResult shows a new photo only after
	 * that, because showImage needs currentLay and dotImagesList.
	 */
	boolean isCallBack = false;
	TextView address;
	TextView signTime;
	EditText comment;
	PopupWindow pwChoiceMapLoc;
	LinearLayout bottomLay;
	/**
	 * Assigned from currentDotInfo.getImages() on each selection; the selection handler and
	 * showImage append new Image entries to it.
	 */
	List<Image> dotImagesList = null;
	/**
	 * Distance between the signed coordinates and the point's coordinates, compared against the
	 * rail radius in checkIsNull.
	 */
	double distance;
	ImageView location;
	Button ok;
	Button canel;
	Button continueCommit;
	Button cannelUp;
	ProgressDialog dialog;
	Dot currentDotInfo;
	ProgressBar bar;
	/**
	 * Set from the application by myHandler and cleared to null when the accuracy check fails, so
	 * setData then keeps the step's earlier address and coordinates.
	 */
	String bdLat;
	String bdLon;
	Spinner spinner;

	@Override
	public void findView() {
		setContentView(R.layout.visiting_signin);
		stepCode = "Visit.Sign";
		project = (LinearLayout) findViewById(R.id.visit_sign_project_LinearLayout);
		secnod = (LinearLayout) findViewById(R.id.visit_sign_secnod_LinearLayout);
		takePicture = (ImageView) findViewById(R.id.visit_sign_project_add);
		bottomLay = (LinearLayout) findViewById(R.id.visit_sign_project_bottom);
		location = (ImageView) findViewById(R.id.visit_sign_location);
		address = (TextView) findViewById(R.id.visit_sign_address);
		signTime = (TextView) findViewById(R.id.visit_sign_time);
		comment = (EditText) findViewById(R.id.visit_sign_project_comment);
		spinner = (Spinner) findViewById(R.id.visit_sign_project_spinner);
		bar = (ProgressBar) findViewById(R.id.visit_sign_ProgressBar);
		super.findView();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts the screen width to dp, takes an eighth and converts back, e.g. 1080 px at
		// density 3 gives 360 dp, then 45 dp, then 135 px.
		imagesWidth = DisplayUtil.dip2px(opcAplication,
				(DisplayUtil.px2dip(opcAplication, dm.widthPixels) / 8));
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (firstProj != null && firstProj.size() != 0 && point != null) {
			setData();
			save();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (point == null) {
			comment.setFocusable(false);
			comment.setOnClickListener(this);
		}else{
			comment.setOnClickListener(null);
			comment.setFocusable(true);
			comment.setFocusableInTouchMode(true);
			comment.requestFocus();
		}
	}

	@Override
	public void initStep() {
		super.initStep();
		firstProj = step.getDot();
		if (point != null) {
			if (step.getStepDate() != null) {
				signTime.setText(step.getStepDate());
				address.setText(step.getAddress());
				if (point.getLongitude() != null
						&& !point.getLongitude().equals("")) {
					if(step.getlON() == null){
						getAddress();
					}else{
						// Arguments go in longitude-then-latitude order for both ends, matching
						// the call in myHandler.
						distance = DisplayUtil.getShortDistance(Parsent
								.toDouble(step.getlON()),
								Parsent.toDouble(step.getlAT()), Parsent
										.toDouble(point.getLongitude()),
								Parsent.toDouble(point.getLatitude()));
					}
				}
			} else {
				getAddress();
				signTime.setText(AllDate.get24DateTime());
			}
			// Reset so the selection caused by setAdapter and setSelection below does not save the
			// comment box into a stale item.
			isFirstSpinner = true;
			for (Dot _dot : firstProj) {
				LinearLayout lay = new LinearLayout(this);
				lay.setOrientation(LinearLayout.HORIZONTAL);
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lay.setLayoutParams(params);
				lay.setVisibility(View.GONE);
				image_LinearLayoutList.add(lay);
				bottomLay.addView(lay);
			}
			ArrayAdapter adapter = getFirstProjectSpinner(firstProj);
			spinner.setAdapter(adapter);
			spinner.setSelection(currentSpinnerItem);
		}
	}

	@Override
	public void setListenner() {
		super.setListenner();
		takePicture.setOnClickListener(this);
		location.setOnClickListener(this);
		// Writes every edit of the comment box straight into the current item's info, so nothing
		// is lost between selections.
		comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (currentDotInfo != null) {
					currentDotInfo.setInfo(s.toString());
				}
			}
		});
		// The order matters. The old item's comment is saved first, then currentDotInfo is
		// switched, and only then does fillSecnodProj set the comment text. That text change fires
		// the comment watcher, which therefore writes into the new item rather than the old one.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isFirstSpinner) {
					saveCurrentProj();
				}
				currentDotInfo = firstProj.get(position);
				fillSecnodProj(position);
				currentLay = image_LinearLayoutList.get(position);
				isCallBack = true;
				// Shows only the strip at the selected position and hides all others.
				for (LinearLayout _lay : image_LinearLayoutList) {
					if (position == image_LinearLayoutList.indexOf(_lay)) {
						_lay.setVisibility(View.VISIBLE);
					} else {
						_lay.setVisibility(View.GONE);
					}
				}
				isFirstSpinner = false;
				dotImagesList = currentDotInfo.getImages();
				// A camera file name still pending here was not displayed by onActivityResult
				// because isCallBack was false. It is attached as an image of the newly selected
				// item and cleared so it is added only once.
				if (currentFileUrl != null) {
					Image i = new Image();
					i.setId(UUID.randomUUID().toString());
					i.setOldUrl("");
					i.setUrl("/sdcard/dortalio_picture/" + currentFileUrl);
					currentFileUrl = null;
					i.setItemId(currentDotInfo.getId());
					i.setPhotoDate(AllDate.get24DateTime());
					dotImagesList.add(i);
				}
				// At eight or more counted images the add-photo button is hidden; otherwise it is
				// shown again.
				int imageCount = imageListValidSize(dotImagesList);
				if (imageCount >= 8) {
					takePicture.setVisibility(View.GONE);
				} else {
					takePicture.setVisibility(View.VISIBLE);
				}
				if (dotImagesList != null
						&& imageListValidSize(dotImagesList) > 0) {
					// Loads thumbnails off the main thread. The image list is copied so later
					// appends don't disturb the loop. Every strip is emptied in onPreExecute, each
					// image with a URL is decoded in the background, and each bitmap is published
					// to the UI thread, where it is added to the strip at the position passed to
					// execute.
					new AsyncTask<Integer, Object, Void>() {
						int index = 0;
						final List<Image> images = new ArrayList<Image>(dotImagesList);

						@Override
						protected void onPreExecute() {
							for (LinearLayout l : image_LinearLayoutList) {
								l.removeAllViews();
							}
						};

						@Override
						protected Void doInBackground(Integer... params) {
							for (Image i : images) {
								if (i.getUrl() != null && !i.getUrl().equals("")) {
									i.setPhoto(null);
									makeCurrPhoto(i.getUrl(), i);
									// currPhoto is sent in the progress values at publish time
									// because the next loop pass overwrites the field.
									index = params[0];
									publishProgress(i, currPhoto);
								}
							}

							return null;
						}

						protected void onProgressUpdate(Object... values) {
							super.onProgressUpdate(values);
							final ImageView imageView = createImageView();
							imageView.setImageBitmap((Bitmap) values[1]);
							image_LinearLayoutList.get(index).addView(imageView);
							// The tag carries the Image so the remove dialog can blank its URL.
							imageView.setTag(values[0]);
							imageView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											removeImageView = imageView;
											createRemoveDialog();
										}
									});
						};

					}.execute(position);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	protected void saveCurrentProj() {
		if (currentDotInfo != null)
			currentDotInfo.setInfo(comment.getText().toString());
	}

	/**
	 * Rebuilds the second-level panel for currentDotInfo, one view per sub-item chosen by input
	 * mode. Mode "001" is a yes/no checkbox pair storing isOk as "1", "0" or "". Modes "002",
	 * "003", "004" and "010" are a text field stored in iDecimal. Mode "005" is a spinner. Modes
	 * "006" and "007" are a checkbox list used as a single choice. A mode outside these gets no
	 * view.
	 */
	protected void fillSecnodProj(int index) {
		if (point == null) {
			showToast("请点击选择客户");
			return;
		}
		final List<Dot> secnodProj = currentDotInfo.getDot();
		comment.setText(currentDotInfo.getInfo());
		secnod.removeAllViews();
		SecnodProjectView s1;
		for (final Dot d : secnodProj) {
			if (d.getInputMode().equals("001")) {
				final SecnodProjectView s= new SecnodProjectView(this,"001" );
				s1 = s;
				// The two boxes exclude each other: ticking one sets isOk and unticks the other,
				// and unticking clears isOk to "".
				s1.getCheckBox().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox)v ;
						if(checkBox.isChecked() ){
							d.setIsOk("1");
							s.getCheckBoxNot().setChecked(false);
						}else{
							d.setIsOk("");
						}
						
					}
				});
				s1.getCheckBoxNot().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox)v ;
						if(checkBox.isChecked() ){
							d.setIsOk("0");
							s.getCheckBox().setChecked(false);
						}else{
							d.setIsOk("");
						}
						
					}
				});
				// Restores the saved answer into the boxes when the panel is rebuilt.
				if(d.getIsOk() != null&&d.getIsOk().equals("1")){
					s1.getCheckBox().setChecked(true);
				}
				if(d.getIsOk() != null&&d.getIsOk().equals("0")){
					s1.getCheckBoxNot().setChecked(true);
				}

				
				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}
			if (d.getInputMode().equals("002")
					|| d.getInputMode().equals("003")
					|| d.getInputMode().equals("004")
					|| d.getInputMode().equals("010")) {
				s1 = new SecnodProjectView(this, d.getInputMode());
				// The watcher is attached before setText, so the initial fill writes back too; a
				// null value comes back as an empty string, which checkIsNull still counts as
				// unanswered.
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
				s1.getEdit().setText(d.getiDecimal());
				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}
			if (d.getInputMode().equals("005")) {
				s1 = new SecnodProjectView(this, d.getInputMode());
				Spinner spinners = s1.getSpinner();
				final List<OpcEnum> enums = d.getEnums();
				if (enums != null) {
					ArrayAdapter adapter = getSecnodProjectSpinner(enums);
					spinners.setAdapter(adapter);
					// Preselects the entry flagged "1" and records its id; if several are flagged,
					// the last one wins.
					for (OpcEnum e : enums) {
						if ("1".equals(e.getIsOk())) {
							spinners.setSelection(enums.indexOf(e));
							d.setSelectEnumId(e.getId());
						}
					}
				}

				spinners.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Keeps exactly one entry flagged "1", the one picked, and stores its id
						// as the sub-item's selection.
						OpcEnum e = enums.get(position);
						for (OpcEnum oe : enums) {
							oe.setIsOk("0");
						}
						e.setIsOk("1");
						d.setSelectEnumId(e.getId());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}
			if (d.getInputMode().equals("006")
					|| d.getInputMode().equals("007")) {
				s1 = new SecnodProjectView(this, d.getInputMode());
				final List<OpcEnum> enums = d.getEnums();
				final LinearLayout linearLayouts = s1.getLinearLayout();
				if (enums != null) {
					// Child views are added in enum order, so child index equals enum index, which
					// the click handler relies on through getChildAt(enums.indexOf(ee)).
					for (final OpcEnum e : enums) {
						SecondProjectSonView sonView = new SecondProjectSonView(
								this, d.getInputMode());
						sonView.getName().setText(e.getName());
						sonView.getCheckBox().setTag(e);
						sonView.getCheckBox().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										OpcEnum clickE = (OpcEnum) v.getTag();
										// Clicking the already-selected entry clears every flag
										// and box and empties selectEnumId. Otherwise all are
										// cleared and the clicked one is selected. For example,
										// with A, B, C and B selected, clicking C selects C;
										// clicking C again leaves none.
										if ("1".equals(clickE.getIsOk())) {
											for (OpcEnum ee : enums) {
												ee.setIsOk("0");
												SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts
														.getChildAt(enums
																.indexOf(ee));
												CheckBox box = sonView
														.getCheckBox();
												box.setChecked(false);
												d.setSelectEnumId("");
											}
											return;
										}
										for (OpcEnum ee : enums) {
											ee.setIsOk("0");
											SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts
													.getChildAt(enums
															.indexOf(ee));
											CheckBox box = sonView
													.getCheckBox();
											box.setChecked(false);
										}
										// The clicked box is forced checked because the click
										// itself may have toggled it off during the clearing loop.
										clickE.setIsOk("1");
										d.setSelectEnumId(e.getId());
										((CheckBox) v).setChecked(true);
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

	@SuppressLint("InflateParams")
	private ArrayAdapter getFirstProjectSpinner(final List<Dot> list) {
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.opc_spinner_item_bg, list) {
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.opc_spinner_item, null);
				}
				final TextView label = (TextView) convertView
						.findViewById(R.id.opc_spinner_item_name);
				label.setText(firstProj.get(position).getName());

				return convertView;
			}

			@SuppressLint("ViewHolder")
			public View getView(int position, View convertView, ViewGroup parent) {
				Dot dot = list.get(position);

				View view = LayoutInflater.from(opcAplication).inflate(
						R.layout.opc_spinner_item_bg, null);

				TextView text = (TextView) view
						.findViewById(R.id.opc_spinner_item_bg_name);

				text.setText(dot.getName());

				return view;
			}

		};
		return adapter;
	}

	@SuppressLint("InflateParams")
	private ArrayAdapter getSecnodProjectSpinner(final List<OpcEnum> list) {
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.opc_spinner_item_bg, list) {
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.opc_spinner_item, null);
				}
				final TextView label = (TextView) convertView
						.findViewById(R.id.opc_spinner_item_name);
				label.setText(list.get(position).getName());

				return convertView;
			}

			@SuppressLint("ViewHolder")
			public View getView(int position, View convertView, ViewGroup parent) {
				OpcEnum o = list.get(position);

				View view = LayoutInflater.from(opcAplication).inflate(
						R.layout.opc_spinner_item_bg, null);

				TextView text = (TextView) view
						.findViewById(R.id.opc_spinner_item_bg_name);

				text.setText(o.getName());

				return view;
			}

		};
		return adapter;
	}

	/**
	 * Starts the address service and waits for it on a worker thread, checking every 200 ms. The
	 * loop stops when the service sets IsAddressServiceOver or after 101 sleeps, about 20 seconds.
	 * Either way message 0 goes to myHandler, which restores the progress bar and locate button.
	 */
	private void getAddress() {
		address.setText("");
		bar.setVisibility(View.VISIBLE);
		location.setVisibility(View.GONE);
		Intent intent = new Intent(this, GetAddressService.class);
		// Cleared before the service starts so a true left over from an earlier lookup can't end
		// the wait at once.
		opcAplication.IsAddressServiceOver = false;
		startService(intent);
		new Thread() {
			public void run() {
				try {
					int count = 0;
					while (!opcAplication.IsAddressServiceOver) {
						Thread.sleep(200);
						count++;
						if (count > 100) {
							break;
						}
					}
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					// Failures also notify the handler so the progress bar does not stay visible.
					myHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bdLat = opcAplication.latitudeStr;
			bdLon = opcAplication.longitudeStr;
			double gdLat = opcAplication.gdLat;
			double gdLon = opcAplication.gdLon;
			if (Parsent.compareBDGDIsTooBig(bdLat, bdLon, gdLat, gdLon)) {
				bdLat = null;
				bdLon = null;
				address.setText("定位精度过大,请重试,建议您打开GPS");
			} else {
				address.setText(opcAplication.address);
			}
			if (point.getLongitude() != null
					&& !point.getLongitude().equals("")) {
				distance = DisplayUtil.getShortDistance(
						Parsent.toDouble(bdLon), Parsent.toDouble(bdLat),
						Parsent.toDouble(point.getLongitude()),
						Parsent.toDouble(point.getLatitude()));
			}
			bar.setVisibility(View.GONE);
			location.setVisibility(View.VISIBLE);
		};
	};

	@Override
	public void onClick(View v) {
		// super.onClick runs first so the base class can handle its own views before the cases
		// here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.visit_signin_RelativeLayout:
			Intent intent = new Intent(this, PointListActivity.class);
			// The extra tells PointListActivity which screen opened it.
			intent.putExtra("Activity", "YYVisitSignActivity");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.visit_sign_project_add:
			// Photos need at least one item and a chosen point; without a point the user is also
			// prompted.
			if (firstProj == null || firstProj.size() == 0 || point == null) {
				if (point == null) {
					showToast("请点击选择客户");
				}
				return;
			}
			destoryBimap();
			try {
				// The file name is the current time in milliseconds. onActivityResult rebuilds the
				// path under /sdcard/dortalio_picture, which must match the directory made here.
				currentFileUrl = System.currentTimeMillis() + ".jpg";
				String SDCARD = Environment.getExternalStorageDirectory() + "/";
				String basePath = SDCARD + "dortalio_picture";
				File dir = new File(basePath);
				if (!dir.exists()) {
					dir.mkdir();
				}
				file = new File(dir, currentFileUrl);
				// Any file with the same name is deleted and an empty one created, but only while
				// storage is mounted. The camera then writes into it via EXTRA_OUTPUT.
				file.delete();
				if (!file.exists()) {
					if (Environment.getExternalStorageState().equals("mounted")) {
						file.createNewFile();
					}
				}
				Intent inten = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				inten.putExtra("return-data", true);
				inten.putExtra("rotation", 90);
				inten.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 1111 is the one onActivityResult checks for.
				startActivityForResult(inten, 1111);
			} catch (Exception e) {
				e.printStackTrace();
				currentFileUrl = null;
				showToast("无法打开相机");
				new Thread() {
					public void run() {
						
					};
				}.start();
			}
			break;
		case R.id.dialog_checkupdate_ok:
			if (edialog != null) {
				edialog.dismiss();
			}
			// Continuing from the out-of-range dialog sets isContinue so the distance check
			// passes, then follows the same submit path as the next button.
			isContinue = true;
			isClickNext = true;
			if (!checkIsNull("01")) {
				showToast("提交成功");
				finish();
			} else {
				// Reset after a failed check so later background saves compute the status normally
				// instead of forcing "1".
				isClickNext = false;
			}
			break;
		case R.id.dialog_checkupdate_cannel:
			if (edialog != null) {
				edialog.dismiss();
			}
			break;
		case R.id.visit_sign_location:
			if (point == null) {
				showToast("请点击选择客户");
				return;
			}
			// Once the step is committed, relocating is refused unless the shown address contains
			// the failure text tested here.
			if (step.getIscommited() != null
					&& !step.getIscommited().equals("0")
					&& !(address.getText().toString()).contains("失败")) {
				showToast("您已经确认过地址了");
				return;
			}
			showChoiceMapLoc(v);
			break;
		case R.id.visit_sign_project_comment:
			if (point == null) {
				showToast("请点击选择客户");
				return;
			}
			break;
		case R.id.visiting_top_next:
			if (point == null) {
				showToast("请点击选择客户");
				return;
			}
			// isClickNext makes checkIsNull mark the step complete when every check passes.
			isClickNext = true;
			if (!checkIsNull("01")) {
				showToast("提交成功");
				finish();
			} else {
				isClickNext = false;
			}
			break;
		}
	}
	
	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void showChoiceMapLoc(View v) {
		if (pwChoiceMapLoc == null) {
			View vChoiceMapLoc = LayoutInflater.from(YYVisitSignActivity.this).inflate(R.layout.activity_office_map_choice_popwindow, null);
			TextView tvBaiduMapLoc = (TextView) vChoiceMapLoc.findViewById(R.id.tvBaiduMapLoc);
			TextView tvAmapMapLoc = (TextView) vChoiceMapLoc.findViewById(R.id.tvAmapMapLoc);
			TextView tvTencentMapLoc = (TextView) vChoiceMapLoc.findViewById(R.id.tvTencentMapLoc);
			LinearLayout.LayoutParams lpChoiceMapLoc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(opcAplication, 35));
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
					DisplayUtil.dip2px(opcAplication, 160), DisplayUtil.dip2px(opcAplication, 135));
			pwChoiceMapLoc.setFocusable(true);
			pwChoiceMapLoc.setOutsideTouchable(true);
			pwChoiceMapLoc.setBackgroundDrawable(new BitmapDrawable());
		}
		pwChoiceMapLoc.showAsDropDown(location);
	}
	
	/**
	 * Starts the chosen location service and polls every 200 ms, for about 20 seconds at most,
	 * until opcAplication.currentLocation exists and reports isOver. A Tencent result gets its
	 * address through TencentLbsUtils and its coordinates converted by transCoordinateToBaidu; an
	 * Amap result only has its coordinates converted. Any other type leaves latitudeStr and
	 * longitudeStr as they were.
	 */
	private void getRelocationAddress(final Class<?> cls) {
		address.setText("");
		bar.setVisibility(View.VISIBLE);
		location.setVisibility(View.GONE);
		Intent intent = new Intent(this, cls);
		startService(intent);
		new Thread() {
			public void run() {
				try {
					int count = 0;
					while (opcAplication.currentLocation == null || !opcAplication.currentLocation.isOver) {
						Thread.sleep(200);
						count++;
						if (count > 100) {
							break;
						}
					}
					
					CurrentLocation cl = opcAplication.currentLocation;
					if(cl != null) {
						String lbsType = cl.getLbsType();

						double lat = cl.getBdLat();
						double lng = cl.getBdLon();

						if (lbsType != null && lbsType.trim().length() > 0) {
							if ("Tencent".equals(lbsType)) {
								cl.setBdAddress(TencentLbsUtils.getAddressByXY(lat, lng));
								transCoordinateToBaidu(lat, lng);
							} else if ("Amap".equals(lbsType)) {
								transCoordinateToBaidu(lat, lng);
							}
						}
						opcAplication.gdLat = cl.getGdLat();
						opcAplication.gdLon = cl.getGdLon();
						opcAplication.address = cl.getBdAddress();
					}
					// Cleared after use so the next relocation waits for a fresh result instead of
					// reading this one.
					opcAplication.currentLocation = null;
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}
	
	/**
	 * Stores the converted map's "x" value as the latitude string and "y" as the longitude string;
	 * a null or empty result falls back to the input values unchanged.
	 */
	private void transCoordinateToBaidu(double lat, double lng) {
		Map<String, Double> bdXyMap = BaiduLbsUtils.getBaiduXYByGcj02(lat, lng);
		if (bdXyMap != null && bdXyMap.size() > 0) {
			opcAplication.latitudeStr = "" + String.valueOf(bdXyMap.get("x"));
			opcAplication.longitudeStr = "" + String.valueOf(bdXyMap.get("y"));
		} else {
			opcAplication.latitudeStr = lat + "";
			opcAplication.longitudeStr = lng + "";
		}
	}

	// Returns true when a check failed (a message or dialog was shown); otherwise updates the step status.
	private boolean checkIsNull(String type) {
		// Type "01" is an interactive submit: the first failing rule shows a toast or dialog and
		// returns true. Other types, such as the "02" used by SavePreAsyn, show nothing and only
		// update the status. Rail mode "0" skips the distance check. Beyond the radius, mode "1"
		// warns once unless isContinue is set, and mode "2" blocks. For example, with radius "500"
		// and distance 620, mode "1" shows the dialog until the user continues.
		if (type.equals("01")) {
			String inRail = Header.getInstance(opcAplication).getIsInRail();
			if (!inRail.equals("0")) {
				String inRailR = Header.getInstance(opcAplication).getInRailR();
				float rail = Parsent.toFloat(inRailR);
				if (distance > rail) {
					if (inRail.equals("1") && !isContinue) {
						if (edialog == null) {
							createAlertDialog();
						}
						edialog.show();
						return true;
					} else if (inRail.equals("2")) {
						showToast("您已超出了范围,请核对地址后再进行签到");
						return true;
					}
				}
			}
		}
		// isAllNull stays true only if no item has info, a photo URL or a sub-answer.
		// isAccessMustCheck turns false when any required field is missing: an info with isNull
		// "0", photos with isPhoto "1", or a sub-item with isNull "0".
		boolean isAllNull = true;
		boolean isAccessMustCheck = true;
		for (Dot d : firstProj) {
			if (d.getInfo() != null && !d.getInfo().equals("")) {
				isAllNull = false;
			} else {
				if (d.getIsNull().equals("0")) {
					isAccessMustCheck = false;
					if ("01".equals(type)) {
						showToast(d.getName() + "内容不能为空");
						return true;
					}
				}
			}
			List<Image> images = d.getImages();
			if (images != null) {
				boolean isAllUrlIsNull = true;
				for (Image i : images) {
					if (i.getUrl() != null && !i.getUrl().equals("")) {
						isAllUrlIsNull = false;
						isAllNull = false;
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
			} else {
				if (d.getIsPhoto().equals("1")) {
					isAccessMustCheck = false;
					if ("01".equals(type)) {
						showToast(d.getName() + "照片不能为空");
						return true;
					}
				}
			}
			List<Dot> secnods = d.getDot();
			for (Dot dd : secnods) {
				// A sub-item counts as answered with a decimal, a non-empty isOk, or a non-empty
				// selectEnumId. The empty string set when a 006/007 choice is cleared does not count.
				if ((dd.getiDecimal() != null && !dd.getiDecimal().equals(""))
						|| ((dd.getIsOk() != null && !dd.getIsOk().equals("")) || (dd
								.getSelectEnumId() != null && !dd.getSelectEnumId().equals("")))) {
					isAllNull = false;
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
		// Without a click on next, the status moves as data changes. "-1" becomes "0" when
		// everything is empty, and "0" becomes "-1" once anything is filled. "1" falls back to "0"
		// or "-1" when a required field goes missing. Any other status becomes "1" if all required
		// fields are present. For example, "0" plus a typed comment becomes "-1", and stays there
		// until next is clicked.
		if (isClickNext) {
			step.setStatusCode("1");
		} else {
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

	/**
	 * Persists the step off the main thread after re-evaluating its status with type "02". For a
	 * complete step, it looks up an uploadable step for the employee. If that step has a
	 * visitdailyId, it records the point's last-visit time and starts the upload service when
	 * online. Otherwise, and for incomplete steps, it records today's visit with this step's
	 * visitdailyId and upload flag.
	 */
	private class SavePreAsyn extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			checkIsNull("02");
			visitDao.updateStep(step);
			PointDao pointDao = new PointDao(opcAplication);
			if (step.getStatusCode().equals("1")) {
				Step _step = visitDao.findIsCanUpSteps(Header.getInstance(
						opcAplication).getEmployeeId(), "");
				if (_step.getVisitdailyId() != null) {
					pointDao.updateLastVisitById(point.getId(), AllDate
							.getCurrentTime());
					if (DisplayUtil.isConnect(opcAplication)) {
						Intent serviceUpVisitData = new Intent(
								YYVisitSignActivity.this,
								UpVisitDataService.class);
						startService(serviceUpVisitData);
					}
				} else {
					pointDao.updateTodayVisitById(point.getId(), AllDate
							.getCurrentTime(), step.getVisitdailyId(), step
							.getIsUpLoad());
				}
			} else {
				pointDao.updateTodayVisitById(point.getId(), AllDate
						.getCurrentTime(), step.getVisitdailyId(), step
						.getIsUpLoad());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	private void save() {
		new SavePreAsyn().execute();
	}

	/**
	 * Shows a freshly taken photo. It clears currentFileUrl first so the selection handler won't
	 * attach it again. For a 1080 px screen, the bitmap is decoded toward 155 px and the view is
	 * 125 px square with 5 px margins. The new Image carries the application's current address and
	 * coordinates, is appended to the current item's list, and is tagged onto the view for
	 * removal.
	 */
	private void showImage(String picturePath) {
		currentFileUrl = null;
		currPhoto = PictureUtil.resizeBitMapImage1(picturePath,
				dm.widthPixels / 8 + 20, dm.widthPixels / 8 + 20, opcAplication);
		final ImageView image = new ImageView(YYVisitSignActivity.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels / 8 - 10, dm.widthPixels / 8 - 10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		currentLay.addView(image);
		Image img = new Image();
		img.setAddress(opcAplication.address);
		img.setCity(opcAplication.city);
		img.setCounty(opcAplication.district);
		img.setProvince(opcAplication.province);
		img.setlAT(opcAplication.latitudeStr);
		img.setlON(opcAplication.longitudeStr);
		img.setUrl(picturePath);
		img.setTime(AllDate.get24DateTime());
		// A random UUID is assigned unless the Image already reports an id.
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

	/**
	 * Uses the same size and margins as showImage so loaded and freshly taken thumbnails line up.
	 */
	private ImageView createImageView() {
		ImageView image = new ImageView(YYVisitSignActivity.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels / 8 - 10, dm.widthPixels / 8 - 10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		return image;
	}

	private void makeCurrPhoto(String picturePath, Image img) {
		// Paths containing "http" are fetched over the network by loadImage; anything else is
		// decoded as a local file. Either way the result lands in currPhoto.
		if (!picturePath.contains("http")) {
			currPhoto = PictureUtil.resizeBitMapImage2(picturePath,
					dm.widthPixels / 8 + 20, dm.widthPixels / 8 + 20,
					opcAplication);
		} else {
			loadImage(picturePath);
		}
	}

	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a cancel the pending file name is dropped. On success before any spinner selection,
		// the name is kept so the first selection attaches it. Otherwise the photo is shown at
		// once. Without mounted storage the name is dropped.
		if (requestCode == 1111) {
			if (YYVisitSignActivity.isHasSdcard()) {
				if (resultCode == RESULT_CANCELED || !isCallBack) {
					if (resultCode == RESULT_CANCELED) {
						currentFileUrl = null;
					}
				} else {
					showImage("/sdcard/dortalio_picture/" + currentFileUrl);
				}
			} else {
				currentFileUrl = null;
			}
		}
	}

	public static boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	private void destoryBimap() {
		if (bMap != null) {
			if (!bMap.isRecycled()) {
				bMap.recycle();
				bMap = null;
			}
		}
	}

	public void createRemoveDialog() {
		// The dialog is built once and reused; each thumbnail's click handler sets removeImageView
		// before calling this.
		if (lDialog_remove == null) {
			lDialog_remove = new Dialog(YYVisitSignActivity.this,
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
						// The view leaves its strip, and the Image stays in its list with an empty
						// URL. The loader, the photo checks and the image count all skip entries
						// whose URL is empty.
						layout.removeView(removeImageView);
						((Image) removeImageView.getTag()).setUrl("");
						lDialog_remove.dismiss();
						takePicture.setVisibility(View.VISIBLE);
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
	 * Copies screen state into step before saving. Address and latitude are written only when
	 * bdLat is set, and longitude only when bdLon is set. The step date is restamped only while
	 * the step is uncommitted, and visitdailyId is generated once. Each image has its item id set
	 * and its photoDate restamped to now on every save. Missing ids on items and sub-items are
	 * filled with UUIDs.
	 */
	private void setData() {
		if (currentDotInfo != null)
			currentDotInfo.setInfo(comment.getText().toString());
		step.setCity(opcAplication.city);
		step.setCounty(opcAplication.district);
		step.setProvince(opcAplication.province);
		if (bdLat != null) {
			step.setAddress(address.getText().toString());
			step.setlAT(bdLat);
		}
		if (bdLon != null)
			step.setlON(bdLon);
		step.setPointId(point.getId());
		step.setPoint(point.getName());
		step.setDocDate(AllDate.getCurrentTime());
		if (step.getIscommited() == null || step.getIscommited().equals("0")) {
			step.setStepDate(AllDate.get24DateTime());
		}
		step.setVisitDocDate(AllDate.getCurrentTime());
		step.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		if(step.getVisitdailyId() == null) {
			step.setVisitdailyId(UUID.randomUUID().toString());
		}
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
			if (d.getId() == null) {
				d.setId(UUID.randomUUID().toString());
			}
			if (secnods != null) {
				for (Dot dd : secnods) {
					if (dd.getId() == null)
						dd.setId(UUID.randomUUID().toString());
				}
			}
		}
	}

	/**
	 * Decodes a remote image in two passes over two separate streams: a bounds-only pass to read
	 * the size, then a decode at a power-of-two sample size. Any failure leaves currPhoto null.
	 */
	private void loadImage(String purl) {
		try {
			int targetWidth = dm.widthPixels / 8 + 20;
			int targetHeight = dm.widthPixels / 8 + 20;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = new URL(purl).openStream();
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			double sampleSize = 0;
			// Scales along whichever side is further from the target. For example, 2000x1500
			// against 155 scales by width: 2000/155 = 12, whose largest power of two is 8, giving
			// about 250x188.
			Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
					.abs(options.outWidth - targetWidth);
			// Below this size product no sampling is computed, and a sample size of 0 makes
			// BitmapFactory decode at full size.
			if (options.outHeight * options.outWidth * 2 >= 1638) {
				sampleSize = scaleByHeight ? options.outHeight / targetHeight
						: options.outWidth / targetWidth;
				sampleSize = (int) Math.pow(2d,
						Math.floor(Math.log(sampleSize) / Math.log(2d)));
			}

			// Do the actual decoding
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = (int) sampleSize;
			opt.inTempStorage = new byte[128];
			in = new URL(purl).openStream();
			try {
				currPhoto = BitmapFactory.decodeStream(in, null, opt);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			currPhoto = null;
		}
	}

	@SuppressLint("SdCardPath")
	private void saveSdcard(String message) {
		try {
			if (Environment.getExternalStorageState().equals("mounted")) {
				String path = "/sdcard/51外勤/error/";
				String name = AllDate.getCurrentTime() + ".txt";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(path + name);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileWriter fileWriter = new FileWriter(path + name, true);
				PrintWriter out = new PrintWriter(fileWriter);
				out.println(message);
				out.close();
				fileWriter.close();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the out-of-range dialog. checkIsNull creates it only once, and both of its buttons
	 * are handled by this activity's onClick.
	 */
	private void createAlertDialog() {
		edialog = new Dialog(YYVisitSignActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.dialog_checkupdate);
		continueCommit = (Button) edialog
				.findViewById(R.id.dialog_checkupdate_ok);
		cannelUp = (Button) edialog.findViewById(R.id.dialog_checkupdate_cannel);
		TextView info = (TextView) edialog
				.findViewById(R.id.dialog_checkupdate_info);
		TextView title = (TextView) edialog
				.findViewById(R.id.dialog_checkupdate_title);
		title.setText("");
		info.setText("您的签到的位置超出了规定的范围,建议您更正位置后再提交数据");
		continueCommit.setText("继续提交");
		cannelUp.setText("取消提交");
		cannelUp.setOnClickListener(this);
		continueCommit.setOnClickListener(this);
	}

}
