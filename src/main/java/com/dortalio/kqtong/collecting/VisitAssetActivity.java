/*
 * Drives one visit step that records a checklist of first-level dots, each with a comment,
 * second-level inputs and up to eight photos. initDataCallBack builds one hidden thumbnail row per
 * dot and fills the spinner. Each spinner selection moves the comment editor, the second-level
 * views and the visible photo row to that dot. Photos come from the camera through onClick and
 * onActivityResult, or are reloaded in the background from stored paths or http URLs. onPause
 * writes the edits back into the step through setData, then SavePreAsyn recomputes the step status
 * with checkIsNull("02") and stores it through the DAOs.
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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.dao.VisitDao;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.EnumAdapter;
import com.dortalio.kqtong.collecting.adapter.FirstProjAdapter;
import com.dortalio.kqtong.common.BaseActivityForVisiting;
import com.dortalio.myview.SecnodProjectView;
import com.dortalio.myview.SecondProjectSonView;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.PictureUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The dot at a given spinner position, its row in image_LinearLayoutList and its slot in firstProj
 * all share the same index, and the handlers rely on that.
 */
public class VisitAssetActivity extends BaseActivityForVisiting {

	LinearLayout project;
	LinearLayout secnod;
	LinearLayout bottomLay;
	ImageView takePicture;
	TextView selectDate;
	EditText comment;
	List<Dot> firstProj = new ArrayList<Dot>();
	/**
	 * Holds one horizontal thumbnail row per first-level dot, in firstProj order. Only the row of
	 * the selected dot is visible.
	 */
	List<LinearLayout> image_LinearLayoutList = new ArrayList<LinearLayout>();
	Spinner spinner;
	int imageCount;
	DisplayMetrics dm;
	/**
	 * Aliases the selected dot's own image list, so adding to it changes the dot directly.
	 */
	List<Image> dotImagesList = null;
	Dot currentDotInfo;
	ProgressDialog dialog;
	/**
	 * Thumbnail row of the selected dot. showImage appends new camera thumbnails here.
	 */
	LinearLayout currentLay;
	Dialog lDialog_remove;
	ImageView removeImageView;
	Button ok, canel;
	File file;
	Bitmap bMap = null, currPhoto;
	int imagesWidth = 190;
	/**
	 * isFirstSpinner stops the first selection from writing the still-empty editor into a dot.
	 * isCallBack becomes true once a selection has set currentLay and dotImagesList, which
	 * onActivityResult needs.
	 */
	boolean isFirstSpinner = true, isCallBack = false;

	@Override
	public void findView() {
		setContentView(R.layout.visiting_display);
		project = (LinearLayout) findViewById(R.id.visit_sign_project_LinearLayout);
		secnod = (LinearLayout) findViewById(R.id.visit_sign_secnod_LinearLayout);
		takePicture = (ImageView) findViewById(R.id.visit_sign_project_add);
		selectDate = (TextView) findViewById(R.id.visitstep_header_selectDate);
		bottomLay = (LinearLayout) findViewById(R.id.visit_sign_project_bottom);
		comment = (EditText) findViewById(R.id.visit_sign_project_comment);
		spinner = (Spinner) findViewById(R.id.visit_sign_project_spinner);
		super.findView();
		// The screen width in dm sizes every thumbnail. With widthPixels 720, views are 720/8-10 =
		// 80 px square and bitmaps are decoded toward 720/8+20 = 110 px.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		imagesWidth = DisplayUtil.dip2px(opcAplication, DisplayUtil.px2dip(
				opcAplication, dm.widthPixels) / 8);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves only when a step was loaded with at least one dot. setData must run first so the
		// current comment and generated ids are in the step before the background save.
		if (firstProj != null && firstProj.size() != 0) {
			setData();
			save();
		}
	}

	@Override
	public void setListenner() {
		super.setListenner();
		takePicture.setOnClickListener(this);
		comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (currentDotInfo != null) {
					currentDotInfo.setInfo(s.toString());
				}
			}
		});
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				currentSpinnerItem = position;
				if (!isFirstSpinner) {
					saveCurrentProj();
				}
				currentDotInfo = firstProj.get(position);
				fillSecnodProj(position);
				currentLay = image_LinearLayoutList.get(position);
				isCallBack = true;

				// Shows only the row whose index equals the selected position and hides all
				// others.
				for (LinearLayout lay : image_LinearLayoutList) {
					if (position == image_LinearLayoutList.indexOf(lay))
						lay.setVisibility(View.VISIBLE);
					else
						lay.setVisibility(View.GONE);
				}
				isFirstSpinner = false;
				dotImagesList = currentDotInfo.getImages();
				// A capture file name that is still pending is attached to the newly selected dot
				// as an image with a fresh id and the current time, then cleared.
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
				int imageCount = imageListValidSize(dotImagesList);
				// Eight valid images is the limit at which the camera button is hidden.
				if (imageCount >= 8) {
					takePicture.setVisibility(View.GONE);
				} else {
					takePicture.setVisibility(View.VISIBLE);
				}
				if (dotImagesList != null
						&& imageListValidSize(dotImagesList) > 0) {
					// Rebuilds the thumbnails of the selected dot. The rows are cleared on the UI
					// thread first, then bitmaps are decoded in the background. Each one is
					// published to be added on the UI thread.
					new AsyncTask<Integer, Image, Void>() {
						int index = 0;
						// Iterates a copy, so later additions to the dot's list do not affect this
						// pass.
						final List<Image> images = new ArrayList<Image>(dotImagesList);

						@Override
						protected void onPreExecute() {
							for (LinearLayout l : image_LinearLayoutList) {
								l.removeAllViews();
							}
						}

						@Override
						protected Void doInBackground(final Integer... params) {
							for (final Image i : images) {
								// Images with an empty URL have been removed by the user, so they
								// are skipped and get no thumbnail.
								if (i.getUrl() != null && !i.getUrl().equals("")) {
									i.setPhoto(null);
									makeCurrPhoto(i.getUrl(), i);
									// The index is the spinner position passed to execute. Every
									// thumbnail from this task therefore goes into that dot's row.
									index = params[0];
									publishProgress(i);
								}
							}
							return null;
						}

						@Override
						protected void onProgressUpdate(final Image... values) {
							super.onProgressUpdate(values);
							final ImageView imageView = createImageView();
							imageView.setImageBitmap(values[0].getBitMap());
							image_LinearLayoutList.get(index).addView(
									imageView);
							// The tag carries the Image so the remove dialog can blank its URL.
							imageView.setTag(values[0]);
							imageView
									.setOnClickListener(new OnClickListener() {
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
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Copies the editor text into the dot being left. It is called before currentDotInfo changes.
	 */
	protected void saveCurrentProj() {
		if (currentDotInfo != null) {
			currentDotInfo.setInfo(comment.getText().toString());
		}

	}

	/**
	 * Clears and rebuilds the second-level views of the selected dot. The inputMode code picks the
	 * widget, and each widget writes straight back into its Dot. Codes that match no branch get no
	 * view.
	 */
	protected void fillSecnodProj(final int index) {
		final List<Dot> secnodProj = currentDotInfo.getDot();
		comment.setText(currentDotInfo.getInfo());
		secnod.removeAllViews();
		for (final Dot d : secnodProj) {
			if (d.getInputMode().equals("001")) {
				final SecnodProjectView sectionView = new SecnodProjectView(
						VisitAssetActivity.this, "001");
				sectionView.getCheckBox().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CheckBox checkBox = (CheckBox) v;

								// The two checkboxes act as a yes/no pair. Checking one sets isOk
								// to "1" or "0" and unchecks the other. Unchecking leaves isOk
								// empty.
								if (checkBox.isChecked()) {
									d.setIsOk("1");
									sectionView.getCheckBoxNot().setChecked(
											false);
								} else
									d.setIsOk("");
							}
						});
				sectionView.getCheckBoxNot().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CheckBox checkBox = (CheckBox) v;

								if (checkBox.isChecked()) {
									d.setIsOk("0");
									sectionView.getCheckBox()
											.setChecked(false);
								} else
									d.setIsOk("");
							}
						});
				// Restores the saved yes/no state when the view is rebuilt.
				if (d.getIsOk() != null && d.getIsOk().equals("1")) {
					sectionView.getCheckBox().setChecked(true);
				}
				if (d.getIsOk() != null && d.getIsOk().equals("0")) {
					sectionView.getCheckBoxNot().setChecked(true);
				}
				sectionView.setNameStr(d.getName());
				secnod.addView(sectionView);
			}

			if (d.getInputMode().equals("002")
					|| d.getInputMode().equals("003")
					|| d.getInputMode().equals("004")
					|| d.getInputMode().equals("010")) {
				SecnodProjectView sectionView = new SecnodProjectView(
						VisitAssetActivity.this, d.getInputMode());

				sectionView.getEdit().addTextChangedListener(new TextWatcher() {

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

						// Every text mode stores its value as a string in iDecimal, with no
						// parsing here.
						d.setiDecimal(s.toString());
					}
				});

				sectionView.getEdit().setText(d.getiDecimal());
				sectionView.setNameStr(d.getName());
				secnod.addView(sectionView);
			}

			if (d.getInputMode().equals("005")) {
				SecnodProjectView sectionView = new SecnodProjectView(
						VisitAssetActivity.this, d.getInputMode());
				Spinner spinners = sectionView.getSpinner();
				final List<OpcEnum> enums = d.getEnums();
				if (enums != null) {
					EnumAdapter enumAdapter = new EnumAdapter(opcAplication,
							enums);
					spinners.setAdapter(enumAdapter);
					// The enum marked "1" becomes the initial selection. If several are marked,
					// the last one wins.
					for (OpcEnum e : enums) {
						if ("1".equals(e.getIsOk())) {
							spinners.setSelection(enums.indexOf(e));
							d.setSelectEnumId(e.getId());
						}
					}
				}
				spinners.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						OpcEnum e = enums.get(position);
						// Only the chosen enum stays marked "1". Its id becomes the dot's
						// selectEnumId.
						for (OpcEnum oe : enums)
							oe.setIsOk("0");
						e.setIsOk("1");
						d.setSelectEnumId(e.getId());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				sectionView.setNameStr(d.getName());
				secnod.addView(sectionView);
			}

			if (d.getInputMode().equals("008")) {
				SecnodProjectView sectionView = new SecnodProjectView(
						VisitAssetActivity.this, d);
				sectionView.setNameStr(d.getName());
				sectionView.getEdit().setText(d.getiDecimal());
				secnod.addView(sectionView);
			}

			if (d.getInputMode().equals("006")
					|| d.getInputMode().equals("007")) {
				SecnodProjectView sectionView = new SecnodProjectView(
						VisitAssetActivity.this, d.getInputMode());
				final List<OpcEnum> enums = d.getEnums();
				final LinearLayout linearLayouts = sectionView.getLinearLayout();
				if (enums != null) {
					// Each enum gets a child row in the same order as the list. This lets the
					// click handler find a checkbox with getChildAt(enums.indexOf(e1)).
					for (OpcEnum e : enums) {
						SecondProjectSonView sonView = new SecondProjectSonView(
								VisitAssetActivity.this, d.getInputMode());
						sonView.getName().setText(e.getName());
						sonView.getCheckBox().setTag(e);
						sonView.getCheckBox().setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										OpcEnum e = (OpcEnum) v.getTag();
										// Clicking the marked option clears every option and
										// selectEnumId. Clicking another option clears all, then
										// marks only that one. So at most one option is selected.
										if ("1".equals(e.getIsOk())) {
											for (OpcEnum e1 : enums) {
												e1.setIsOk("0");
												SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts
														.getChildAt(enums
																.indexOf(e1));
												CheckBox box = sonView
														.getCheckBox();
												box.setChecked(false);
												d.setSelectEnumId("");
											}
										} else {
											for (OpcEnum e1 : enums) {
												e1.setIsOk("0");
												SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts
														.getChildAt(enums
																.indexOf(e1));
												CheckBox box = sonView
														.getCheckBox();
												box.setChecked(false);

											}

											e.setIsOk("1");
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
				sectionView.setNameStr(d.getName());
				secnod.addView(sectionView);
			}

		}
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initDataCallBack() {
		// Does nothing until the base class has loaded both step and point.
		if (step == null || point == null)
			return;
		firstProj = step.getDot();
		selectDate.setText(step.getDocDate());

		// Creates one hidden thumbnail row per first-level dot, so row indexes line up with
		// spinner positions.
		for (Dot dot : firstProj) {
			LinearLayout lay = new LinearLayout(this);
			lay.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lay.setLayoutParams(params);
			lay.setVisibility(View.GONE);
			image_LinearLayoutList.add(lay);
			bottomLay.addView(lay);
		}

		FirstProjAdapter adapter = new FirstProjAdapter(opcAplication,
				firstProj);
		spinner.setAdapter(adapter);
		// Selecting a position fires the spinner handler, which shows the dot's fields and photos.
		spinner.setSelection(currentSpinnerItem);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Ignored while no dots are loaded. Otherwise a timestamped empty file is prepared in
		// dortalio_picture and the camera is asked to write there. Request code 1111 is matched in
		// onActivityResult.
		case R.id.visit_sign_project_add:
			if (firstProj == null || firstProj.size() == 0)
				break;
			destoryBimap();
			try {
				// The spinner handler and onActivityResult rebuild the path as
				// "/sdcard/dortalio_picture/" plus this name, so they only find the file where the
				// external storage directory is /sdcard.
				currentFileUrl = System.currentTimeMillis() + ".jpg";
				String SDCARD = Environment.getExternalStorageDirectory() + "/";
				String basePath = SDCARD + "dortalio_picture";
				File dir = new File(basePath);
				if (!dir.exists()) {
					dir.mkdir();
				}
				file = new File(dir, currentFileUrl);
				// Any file with the same name is deleted first. The new one is only created when
				// external storage is mounted.
				file.delete();
				if (!file.exists()
						&& Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
					file.createNewFile();
				}
				Intent intent0 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent0.putExtra("return-data", true);
				intent0.putExtra("rotation", 90);
				intent0.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
				startActivityForResult(intent0, 1111);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			break;
		// Moves to the next step only when no required field is empty. isClickNext stays true
		// while checkIsNull runs, so the status becomes "1".
		case R.id.visiting_top_next:
			isClickNext = true;
			if(!checkIsNull("01"))
				nextStep();
			else
				isClickNext = false;
			break;
		default:
			break;
		}

	}

	/**
	 * With type "01" it stops at the first required item that is empty, shows a toast naming it
	 * and returns true. With any other type it scans everything, only updates the step status code
	 * and returns false. isAllNull means nothing at all was filled. isAccessMustCheck becomes
	 * false when any required item is empty.
	 */
	private boolean checkIsNull(String type) {
		boolean isAllNull = true;
		boolean isAccessMustCheck = true;
		for (Dot d : firstProj) {
			if (d.getInfo() == null || d.getInfo().equals("")) {
				// An isNull value of "0" marks the comment as required.
				if (d.getIsNull().equals("0")) {
					isAccessMustCheck = false;
					if("01".equals(type)){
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
						isAllUrlIsNull = false;
						isAllNull = false;
						break;
					}
				}
				// When isPhoto is "1", at least one image with a non-empty URL is required. A
				// missing list counts as no photos.
				if (isAllUrlIsNull && d.getIsPhoto().equals("1")) {
					isAccessMustCheck = false;
					if("01".equals(type)){
						showToast(d.getName() + "照片不能为空");
						return true;	
					}
					
				}

			} else {
				if (d.getIsPhoto().equals("1")) {
					isAccessMustCheck = false;
					if("01".equals(type)){
						showToast(d.getName() + "照片不能为空");
						return true;
					}

				}
			}
			List<Dot> secnods = d.getDot();
			for (Dot dd : secnods) {
				// A second-level value is empty only when iDecimal, isOk and selectEnumId are all
				// null or empty.
				if ((dd.getiDecimal() == null || dd.getiDecimal().equals(""))
						&& (dd.getIsOk() == null || dd.getIsOk().equals(""))
						&& (dd.getSelectEnumId() == null || dd.getSelectEnumId().equals(""))) {
					if (dd.getIsNull().equals("0")) {
						isAccessMustCheck = false;
						if("01".equals(type)){
							showToast(d.getName() + dd.getName() + "不能为空");
							return true;
						}
					}
				} else {
					isAllNull = false;
				}
			}
		}
		// Status transitions when not advancing: "-1" becomes "0" if everything is empty. "0"
		// becomes "-1" once anything is filled. For example, a step at "0" with one comment typed
		// moves to "-1". "1" drops to "0" or "-1" only if a required item is now empty. Any other
		// code becomes "1" when every required item is filled.
		if(isClickNext){
			step.setStatusCode("1");
		}else{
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
					} else
						step.setStatusCode("-1");
		
				} else
					step.setStatusCode("1");
		
			}
		}
		return false;

	}

	/**
	 * Runs the database write off the UI thread. It is called from onPause after setData.
	 */
	private void save() {
		new SavePreAsyn().execute();
	}

	/**
	 * 设置 数据到 Document
	 */
	private void setData() {
		// Captures the latest comment, then stamps the step with the point, current dates and
		// employee. A visit daily id is generated once and kept afterwards.
		if (currentDotInfo != null) {
			currentDotInfo.setInfo(comment.getText().toString());
		}
		step.setPointId(point.getId());
		step.setPoint(point.getName());
		step.setDocDate(AllDate.getCurrentTime());
		step.setVisitDocDate(AllDate.getCurrentTime());
		step.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		if (step.getVisitdailyId() == null) {
			step.setVisitdailyId(UUID.randomUUID().toString());
		}

		// Gives every image its owner dot id, a UUID when it has none and a new photo date. Dots
		// and second-level dots also receive UUIDs when missing.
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

	/**
	 * 动态创建一个imagView 加入到 布局当中
	 * 
	 * @param picturePath
	 */
	private void showImage(String picturePath) {
		// Clears the pending file name so the spinner handler does not attach the same photo
		// again. It then adds a thumbnail to the current row and records location data and the
		// path in a new Image.
		currentFileUrl = null;
		currPhoto = PictureUtil.resizeBitMapImage1(picturePath, dm.widthPixels
				/ 8 + 20, dm.widthPixels / 8 + 20, opcAplication);
		final ImageView image = new ImageView(VisitAssetActivity.this);
		LayoutParams params = new LayoutParams(dm.widthPixels / 8 - 10,
				dm.widthPixels / 8 - 10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ScaleType.CENTER);
		currentLay.addView(image);

		final Image img = new Image();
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
		dotImagesList.add(img);
		image.setTag(img);
		image.setImageBitmap(currPhoto);
		// Reaching eight valid images hides the camera button. Removing an image shows it again.
		int imageCount = imageListValidSize(dotImagesList);
		if (imageCount >= 8) {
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
	 * Builds the same square thumbnail view as showImage, without a bitmap.
	 */
	private ImageView createImageView() {
		ImageView image = new ImageView(VisitAssetActivity.this);
		LayoutParams params = new LayoutParams(dm.widthPixels / 8 - 10,
				dm.widthPixels / 8 - 10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ScaleType.CENTER);
		return image;
	}

	/**
	 * Local paths are decoded by PictureUtil. Any path containing "http" is fetched by loadImage,
	 * which leaves its result in currPhoto. The bitmap is then attached to the Image for
	 * onProgressUpdate.
	 */
	private void makeCurrPhoto(String picturePath, Image img) {
		if (!picturePath.contains("http")) {
			currPhoto = PictureUtil.resizeBitMapImage2(picturePath,
					dm.widthPixels / 8 + 20, dm.widthPixels / 8 + 20,
					opcAplication);
			img.setBitMap(currPhoto);
		} else {
			currPhoto = null;
			loadImage(picturePath);
			img.setBitMap(currPhoto);
		}
	}
	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A photo is shown only for request 1111 when storage is mounted, the camera was not
		// cancelled and a dot has been selected. A cancel drops the pending file name.
		if (requestCode == 1111 && isHasSdcard() && resultCode != RESULT_CANCELED && isCallBack) {
			showImage("/sdcard/dortalio_picture/" + currentFileUrl);
			imageCount++;
		} else if (requestCode == 1111 && resultCode == RESULT_CANCELED) {
			currentFileUrl = null;
		}
	}

	public static boolean isHasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Releases the last bitmap held in bMap before a new capture.
	 */
	private void destoryBimap() {
		if (bMap != null && !bMap.isRecycled()) {
			bMap.recycle();
			bMap = null;
		}
	}

	/**
	 * 删除图片 对话框
	 */
	public void createRemoveDialog() {
		// The dialog is built once and reused. Each click only updates removeImageView before
		// showing it.
		if (lDialog_remove == null) {
			lDialog_remove = new Dialog(VisitAssetActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar);
			lDialog_remove.setContentView(R.layout.image_remove);
			ok = (Button) lDialog_remove.findViewById(R.id.image_remove_ok);
			canel = (Button) lDialog_remove
					.findViewById(R.id.image_remove_canel);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the thumbnail and blanks the Image URL instead of deleting the
					// entry. checkIsNull, the reload task and the valid-size count then treat it
					// as absent.
					if (removeImageView != null) {
						LinearLayout l = (LinearLayout) removeImageView
								.getParent();
						l.removeView(removeImageView);
						((Image) removeImageView.getTag()).setUrl("");
						lDialog_remove.dismiss();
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

	/**
	 * 加载网络图片
	 * 
	 * @param purl
	 */
	private void loadImage(String purl) {
		// Downloads the image twice. The first decode reads only the dimensions. The second
		// decodes with a power-of-two sample size computed from them. Any failure is printed and
		// leaves currPhoto unchanged.
		try {
			int targetHeight = dm.widthPixels / 8 + 20;
			int targetWidth = dm.widthPixels / 8 + 20;
			int sampleSize;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap img;
			InputStream in = new URL(purl).openStream();
			try {
				img = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			double widthFactor, heightFactor;
			// Scales along the side farther from its target. Example with target 110: a 1000x800
			// image gives |800-110| = 690 < |1000-110| = 890, so the width is used. 1000/110 is 9
			// in integer division, floor(log2 9) = 3, giving a sample size of 8.
			Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
					.abs(options.outWidth - targetWidth);
			if (options.outHeight * options.outWidth * 2 >= 1638) {
				if (scaleByHeight == true) {
					heightFactor = options.outHeight / targetHeight;
					sampleSize = (int) Math.pow(
							2.0d,
							Math.floor(Math.log(heightFactor) / Math.log(2.0d)));
				} else {
					widthFactor = options.outWidth / targetWidth;
					sampleSize = (int) Math.pow(
							2.0d,
							Math.floor(Math.log(widthFactor) / Math.log(2.0d)));
				}
			} else {
				// Small images get a sample size of 0, which BitmapFactory handles like 1.
				sampleSize = 0;
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = sampleSize;
			opt.inTempStorage = new byte[128];
			in = new URL(purl).openStream();
			try {
				img = BitmapFactory.decodeStream(in, null, opt);
			} finally {
				in.close();
			}
			currPhoto = img;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/***
	 * 开启一个 线程 用于 保存 当前信息
	 */
	private class SavePreAsyn extends AsyncTask<String, Void, Void> {
		/**
		 * Recomputes the status with type "02" before writing the step, so the stored status
		 * matches the current contents. It then updates the point's visit record with the same
		 * visit daily id.
		 */
		@Override
		protected Void doInBackground(String... params) {
			VisitDao visitDao = new VisitDao(opcAplication);
			checkIsNull("02");
			visitDao.updateStep(step);
			PointDao dao = new PointDao(opcAplication);
			dao.updateTodayVisitById(point.getId(), AllDate.getCurrentTime(),
					step.getVisitdailyId(), step.getIsUpLoad());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

}
