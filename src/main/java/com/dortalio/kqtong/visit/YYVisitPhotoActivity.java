/*
 * Runs one visit step in which each first-level item (a Dot) holds a comment, up to eight photos
 * and some second-level inputs, and a spinner picks the item being edited. initStep builds one
 * hidden photo row per item. The spinner handler swaps the comment, rebuilds the second-level
 * views and reloads that item's thumbnails on a background task. Photos come from the camera into
 * a file under the external dortalio_picture directory, using request code 1111, and are appended
 * to the current item. On pause, setData stamps ids and dates into the step, and SavePreAsyn
 * recomputes its status through checkIsNull and persists it.
 */
package com.dortalio.kqtong.visit;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForYYVisiting;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.kqtong.sp.PointListActivity;
import com.dortalio.myview.SecnodProjectView;
import com.dortalio.myview.SecondProjectSonView;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.pojo.Step;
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

public class YYVisitPhotoActivity extends BaseActivityForYYVisiting {

	ImageView takePicture;

	LinearLayout project;

	LinearLayout secnod;

	TextView selectDate;

	LinearLayout bottomLay;

	EditText comment;

	Spinner spinner;

	/**
	 * First-level items of the step, replaced by step.getDot() in initStep; spinner positions
	 * index straight into this list.
	 */
	List<Dot> firstProj = new ArrayList<Dot>();

	/**
	 * One photo row per first-level item, in the same order as firstProj, so a spinner position
	 * selects both the item and its row.
	 */
	List<LinearLayout> image_LinearLayoutList = new ArrayList<LinearLayout>();
	
	/**
	 * Alias of the selected item's own image list rather than a copy, so adding to it adds photos
	 * to that Dot.
	 */
	List<Image> dotImagesList = null;

	Bitmap bMap = null;

	/**
	 * Output slot of makeCurrPhoto, loadImage and showImage; the loader task reads it right after
	 * each decode and passes it on through publishProgress.
	 */
	Bitmap currPhoto;

	Dot currentDotInfo;

	LinearLayout currentLay;

	DisplayMetrics dm;

	File file;

	int imageCount;
	
	/**
	 * Thumbnail edge in pixels, recomputed in findView as one eighth of the screen width.
	 */
	int imagesWidth = 190;

	Button ok;
	Button canel;
	ImageView removeImageView;
	Dialog lDialog_remove;
	
	/**
	 * Keeps the first spinner selection from writing the comment box into an item before any item
	 * has been shown.
	 */
	boolean isFirstSpinner = true;

	ProgressDialog dialog;

	/**
	 * Binds the views and then calls super.findView. The eighth-of-width size is converted to dip
	 * and back so it is rounded through the display density.
	 */
	@Override
	public void findView() {

		setContentView(R.layout.visiting_display);
		stepCode = getIntent().getStringExtra("Form");
		project = (LinearLayout) this
				.findViewById(R.id.visit_sign_project_LinearLayout);
		secnod = (LinearLayout) this
				.findViewById(R.id.visit_sign_secnod_LinearLayout);
		takePicture = (ImageView) this
				.findViewById(R.id.visit_sign_project_add);
		selectDate = (TextView) this
				.findViewById(R.id.visitstep_header_selectDate);
		bottomLay = (LinearLayout) this
				.findViewById(R.id.visit_sign_project_bottom);
		comment = (EditText) this.findViewById(R.id.visit_sign_project_comment);
		spinner = (Spinner) this.findViewById(R.id.visit_sign_project_spinner);
		super.findView();

		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		imagesWidth = DisplayUtil.dip2px(opcAplication, (DisplayUtil.px2dip(
				opcAplication, dm.widthPixels) / 8));

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves only when a customer point and at least one item exist, because setData
		// dereferences point and the items.
		if (firstProj == null || firstProj.size() == 0 || point == null) {
		} else {
			setData();
			save();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a point, the comment box cannot take focus, and a tap goes to onClick, which
		// asks the user to choose a customer first.
		if (point == null) {
			comment.setFocusable(false);
			comment.setOnClickListener(this);
		} else {
			comment.setOnClickListener(null);
			comment.setFocusable(true);
			comment.setFocusableInTouchMode(true);
			comment.requestFocus();
		}
	}

	@Override
	public void initStep() {
		super.initStep();
		// Nothing is built until both a point and a step exist, and onPause then skips saving
		// because firstProj stays empty.
		if (point == null || step == null) {
			return;
		}
		firstProj = step.getDot();
		isFirstSpinner = true;
		for (Dot dot : firstProj) {
			LinearLayout lay = new LinearLayout(this);
			lay.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lay.setLayoutParams(params);
			// Rows start hidden; the spinner handler shows only the selected one.
			lay.setVisibility(View.GONE);
			image_LinearLayoutList.add(lay);
			bottomLay.addView(lay);
		}
		ArrayAdapter adapter = getFirstProjectSpinner(firstProj);
		spinner.setAdapter(adapter);
		// Setting the selection fires onItemSelected, which fills the views for the first shown
		// item.
		spinner.setSelection(currentSpinnerItem);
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors every edit into the selected item, so its info is current even before
				// saveCurrentProj or setData runs.
				if (currentDotInfo != null) {
					currentDotInfo.setInfo(s.toString());
				}
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the comment into the item being left before currentDotInfo moves to the
				// new position.
				if (isFirstSpinner != true) {
					saveCurrentProj();
				}
				currentDotInfo = firstProj.get(position);
				// 大项下面的小项
				fillSecnodProj(position);

				currentLay = image_LinearLayoutList.get(position);
				// Marks that an item and its row are ready, which onActivityResult requires before
				// it shows a new photo directly.
				isCallBack=true;
				for (LinearLayout lay : image_LinearLayoutList) {
					if (position == image_LinearLayoutList.indexOf(lay)) {
						lay.setVisibility(View.VISIBLE);
					} else {
						lay.setVisibility(View.GONE);
					}
				}
				isFirstSpinner = false;

				dotImagesList = currentDotInfo.getImages();
				// A capture file name that was never shown is still pending here, for example when
				// the result arrived before isCallBack was set. It is turned into an Image of the
				// newly selected item, and the name is cleared so it is added only once.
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
				// Eight valid photos is the limit: the add button is hidden from eight on and
				// shown again below that.
				if (imageCount >= 8) {
					takePicture.setVisibility(View.GONE);
				} else {
					takePicture.setVisibility(View.VISIBLE);
				}

				if (dotImagesList != null && imageCount > 0) {
					new AsyncTask<Integer, Object, Void>() {

						int index = 0;
						// The loader walks a snapshot, so photos added to the live list while it
						// runs do not disturb the iteration.
						final List<Image> images = new ArrayList<Image>(dotImagesList);

						@Override
						protected void onPreExecute() {
							// All rows are emptied on the UI thread first, so switching items does
							// not leave duplicate thumbnails from an earlier load.
							for (LinearLayout l : image_LinearLayoutList) {
								l.removeAllViews();
							}
						}

						@Override
						protected Void doInBackground(Integer... params) {

							for (Image i : images) {

								// Images with an empty url are ones removed through the dialog;
								// they stay in the list but are not drawn.
								if (i.getUrl() != null && !i.getUrl().equals("")) {
									i.setPhoto(null);
									makeCurrPhoto(i.getUrl(), i);
									// params[0] is the spinner position passed to execute, naming
									// the row that receives the thumbnails.
									index = params[0];
									publishProgress(i, currPhoto);
								}
							}

							return null;
						}

						// Runs on the UI thread once per decoded image; values[0] is the Image,
						// kept as the view's tag so removal can blank its url, and values[1] is
						// its bitmap.
						protected void onProgressUpdate(Object... values) {
							super.onProgressUpdate(values);
							final ImageView imageView = createImageView();
							imageView.setImageBitmap((Bitmap) values[1]);
							image_LinearLayoutList.get(index).addView(imageView);
							imageView.setTag(values[0]);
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
			public void onNothingSelected(AdapterView<?> parent) { // do nothing
																	// 不处理
			}
		});

	}

	protected void saveCurrentProj() {
		if (currentDotInfo != null) {
			currentDotInfo.setInfo(comment.getText().toString());
		}

	}

	/**
	 * Rebuilds the second-level views of currentDotInfo from scratch, one per item, chosen by its
	 * input mode, and binds each widget back to that Dot so edits land in the model immediately.
	 * The index argument is not read.
	 */
	protected void fillSecnodProj(int index) {
		// 把一级项下的二级项填充到二级项布局里面
		List<Dot> secnodProj = currentDotInfo.getDot();

		// Setting the text also triggers the comment watcher, which writes the same value back
		// into currentDotInfo.
		comment.setText(currentDotInfo.getInfo());

		secnod.removeAllViews();
		for (final Dot d : secnodProj) {
			// Mode 001 is a yes/no pair: checking one unchecks the other, isOk becomes "1" or "0",
			// and unchecking either clears isOk to "".
			if (d.getInputMode().equals("001")) {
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
				if (d.getIsOk() != null && d.getIsOk().equals("1")) {
					s1.getCheckBox().setChecked(true);
				}
				if (d.getIsOk() != null && d.getIsOk().equals("0")) {
					s1.getCheckBoxNot().setChecked(true);
				}

				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}

			// Modes 002, 003, 004 and 010 share a text field stored in iDecimal. The watcher is
			// attached before setText, so restoring the value writes the same string back.
			if (d.getInputMode().equals("002")
					|| d.getInputMode().equals("003")
					|| d.getInputMode().equals("004")
					|| d.getInputMode().equals("010")) {

				final SecnodProjectView s1 = new SecnodProjectView(this,
						d.getInputMode());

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

			// Mode 005 is a drop-down over the item's enums; the stored choice is the enum whose
			// isOk is "1", and if several are marked the last one wins the initial selection.
			if (d.getInputMode().equals("005")) {
				SecnodProjectView s1 = new SecnodProjectView(this,
						d.getInputMode());
				Spinner spinners = s1.getSpinner();
				final List<OpcEnum> enums = d.getEnums();

				if (enums != null) {
					ArrayAdapter adapter = getSecnodProjectSpinner(enums);
					spinners.setAdapter(adapter);
					for (OpcEnum e : enums) {
						if ("1".equals(e.getIsOk())) {
							spinners.setSelection(enums.indexOf(e));
							d.setSelectEnumId(e.getId());
						}
					}
				}

				spinners
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parent, View view,
									int position, long id) {
								// Exactly one enum ends up marked "1" and its id becomes
								// selectEnumId.
								OpcEnum e = enums.get(position);
								for (OpcEnum oe : enums) {
									oe.setIsOk("0");
								}

								e.setIsOk("1");
								d.setSelectEnumId(e.getId());
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {
							}
						});

				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}

			// Modes 006 and 007 show one checkbox per enum, acting as a single choice that can
			// also be cleared.
			if (d.getInputMode().equals("006")
					|| d.getInputMode().equals("007")) {
				SecnodProjectView s1 = new SecnodProjectView(this,
						d.getInputMode());
				final List<OpcEnum> enums = d.getEnums();
				final LinearLayout linearLayouts = s1.getLinearLayout();
				if (enums != null) {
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
										// Tapping the already-selected enum clears every box and
										// the selection. This relies on the child at index i of
										// the layout being the view for enums.get(i), since the
										// views are added in enum order.
										if ("1".equals(clickE.getIsOk())) {
											for (OpcEnum ee : enums) {
												ee.setIsOk("0");
												SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts
														.getChildAt(enums
																.indexOf(ee));
												CheckBox box = (CheckBox) sonView
														.getCheckBox();
												box.setChecked(false);
												d.setSelectEnumId("");
											}
											return;
										}

										// Otherwise every box is cleared and only the tapped enum
										// is marked and checked.
										for (OpcEnum ee : enums) {
											ee.setIsOk("0");

											SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts
													.getChildAt(enums
															.indexOf(ee));
											CheckBox box = (CheckBox) sonView
													.getCheckBox();
											box.setChecked(false);
										}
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
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.visit_signin_RelativeLayout:
			Intent intent = new Intent(YYVisitPhotoActivity.this,
					PointListActivity.class);
			intent.putExtra("Activity", "YYVisitPhotoActivity");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.visit_sign_project_add:

			// With no point the user is asked to choose a customer. With a point but no items the
			// camera still opens.
			if (firstProj == null || firstProj.size() == 0 || point == null) {
				if (point != null) {
					// 照相
				} else {
					showToast("请点击选择客户");
					break;
				}

			}
			destoryBimap();

			try {
				// The millisecond timestamp gives each capture a distinct file name, which is kept
				// in currentFileUrl until the result comes back.
				currentFileUrl = System.currentTimeMillis() + ".jpg";

				String SDCARD = Environment.getExternalStorageDirectory() + "/";
				// 在SDCard新建一个目录
				String basePath = SDCARD + "dortalio_picture";
				File dir = new File(basePath);
				if (!dir.exists())
					dir.mkdir();

				// 创建一个特定文件名的文件
				file = new File(dir, (currentFileUrl));
				// Any existing file of that name is deleted, and a new empty one is created only
				// when external storage is mounted.
				file.delete();
				if (!file.exists()
						&& Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
					file.createNewFile(); // 新建文件
				}
				Intent captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra("return-data", true);
				captureIntent.putExtra("rotation", 90);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));// 设置照片保存路径
				// Request code 1111 is the one onActivityResult handles.
				startActivityForResult(captureIntent, 1111);
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		case R.id.visiting_top_next:
			if (point == null) {
				showToast("请点击选择客户");
				break;
			}
			// isClickNext makes checkIsNull set the status to "1" when validation passes; it is
			// reset when a required field is missing.
			isClickNext = true;
			if (!checkIsNull("01")) {
				showToast("提交成功");
				// Finishing runs onPause, which stores the data and saves the step with the new
				// status.
				finish();
			} else {
				isClickNext = false;
			}

			break;
		case R.id.visit_sign_project_comment:
			if (point == null) {
				showToast("请点击选择客户");
			}
			break;
		}
	}

	// 检测提交的时候判断是否为必填
	private boolean checkIsNull(String type) {
		// isAllNull stays true only if no item has any text, valid photo or second-level value.
		// isAccessMustCheck turns false as soon as a required part is missing. With type "01" the
		// first missing part shows a message and returns true; any other type only updates the
		// step status and returns false.
		boolean isAllNull = true;
		boolean isAccessMustCheck = true;

		for (Dot d : firstProj) {
			if (d.getInfo() != null && !d.getInfo().equals("")) {
				isAllNull = false;
			} else if (d.getIsNull().equals("0")) {
				isAccessMustCheck = false;
				if ("01".equals(type)) {
					showToast(d.getName() + "内容不能为空");
					return true;
				}
			}

			List<Image> images = d.getImages();
			if (images != null) {
				boolean isAllUrlIsNull = true;
				for (Image i : images) {
					// Only images with a non-empty url count, so photos removed through the dialog
					// leave a required photo still missing.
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
				// A second-level item counts as filled if it has a decimal, a yes/no answer, or
				// a non-empty selected enum id.
				if ((dd.getiDecimal() == null || dd.getiDecimal().equals(""))
						&& (dd.getIsOk() == null || dd.getIsOk().equals(""))
						&& (dd.getSelectEnumId() == null || dd.getSelectEnumId().equals(""))) {
					if (dd.getIsNull().equals("0")) {
						isAccessMustCheck = false;
						if ("01".equals(type)) {
							showToast(d.getName() + dd.getName() + "不能为空");
							return true;
						}
					}

				} else {
					isAllNull = false;
				}
			}
		}

		// Status rules: next pressed gives "1". "-1" becomes "0" when everything is empty. "0"
		// becomes "-1" when anything is filled. "1" drops to "0" or "-1" when a required part is
		// missing. Any other value becomes "1" when nothing required is missing. Example: status
		// "1", the only photo of an item with isPhoto "1" removed and other fields filled gives
		// isAccessMustCheck false and isAllNull false, so the status becomes "-1".
		if (isClickNext) {
			step.setStatusCode("1");

		} else if (step.getStatusCode().equals("-1")) {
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
		return false;
	}

	private void save() {
		new SavePreAsyn().execute();
	}

	/**
	 * Prepares the step for saving: copies the comment into the current item, stamps point,
	 * employee and the current dates, and gives the step, items, sub-items and images an id if
	 * they lack one. The visit id is created only once.
	 */
	private void setData() {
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

		for (Dot d : firstProj) {
			List<Image> imagesList = d.getImages();
			for (Image img : imagesList) {
				img.setItemId(d.getId());
				img.setId(img.getId() == null ? UUID.randomUUID().toString()
						: img.getId());
				// Photo dates are overwritten with the current time on every save, not only when
				// the photo is taken.
				img.setPhotoDate(AllDate.get24DateTime());
			}

			d.setImages(imagesList);

			List<Dot> secnods = d.getDot();
			if (d.getId() == null) {
				d.setId(UUID.randomUUID().toString());
			}
			if (secnods != null) {
				for (Dot dd : secnods) {
					if (dd.getId() == null) {
						dd.setId(UUID.randomUUID().toString());
					}
				}
			}
		}
	}

	/**
	 * Shows a freshly captured photo in the current row and records it as a new Image of the
	 * current item, with the location fields taken from the application object. The thumbnail is
	 * decoded at width/8+20 and shown in a width/8-10 square. Example: on a 1080-pixel-wide screen
	 * that is a 155-pixel decode in a 125-pixel view.
	 */
	private void showImage(final String picturePath) {
		currentFileUrl = null;

		// 下面把图片显示到imageView当中
		currPhoto = PictureUtil.resizeBitMapImage1(picturePath,
				(dm.widthPixels / 8 + 20), (dm.widthPixels / 8 + 20),
				opcAplication);
		final ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels / 8 - 10,
				(dm.widthPixels / 8 - 10));// 这里注意单位为pixel,因此实际需要进行转换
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
		img.setId(img.getId() == null ? UUID.randomUUID().toString() : img
				.getId());
		dotImagesList.add(img);
		image.setTag(img);
		image.setImageBitmap(currPhoto);

		int imageCount = imageListValidSize(dotImagesList);
		// Only hides the add button; it is shown again by the remove dialog or by the next item
		// switch.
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

	private ImageView createImageView() {
		final ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels / 8 - 10,
				(dm.widthPixels / 8 - 10));// 这里注意单位为pixel,因此实际需要进行转换
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		return image;
	}

	/**
	 * Paths containing "http" are fetched over the network by loadImage; all others are decoded
	 * from local storage. Either way the bitmap is left in currPhoto, and the img argument is not
	 * used.
	 */
	private void makeCurrPhoto(String picturePath, Image img) {
		if (!picturePath.contains("http")) {
			
			
			currPhoto = PictureUtil.resizeBitMapImage2(picturePath,
					(dm.widthPixels / 8 + 20), (dm.widthPixels / 8 + 20),
					opcAplication);
		
		} else {
			loadImage(picturePath);
		}

	}

	boolean isCallBack=false;
	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture drops the pending file name. A successful one is shown only when
		// external storage is mounted and an item has been selected. Otherwise the name stays
		// pending for the spinner handler.
		if (requestCode == 1111) {
			// Cancelled captures are ignored and their file name is cleared.
			if (resultCode == RESULT_CANCELED) {
				currentFileUrl = null;
			}
			if (isHasSdcard() && resultCode != RESULT_CANCELED) {
				if (isCallBack) {
					showImage("/sdcard/dortalio_picture/" + currentFileUrl);
					imageCount++;
				}
			}
		}
	}

	public static boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * Recycles bMap only if it is set and not already recycled, then clears the reference.
	 */
	private void destoryBimap() {
		if (bMap != null && !bMap.isRecycled()) {
			bMap.recycle();
			bMap = null;
		}
	}

	/**
	 * The dialog is built once and reused. removeImageView, set just before each call, tells it
	 * which thumbnail to delete.
	 */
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
				public void onClick(View v) {
					// Removal takes the view out of its row and blanks the Image url instead of
					// deleting the Image, so the image no longer counts as a valid photo or gets
					// drawn. Going below the limit makes the add button visible again.
					if (removeImageView != null) {
						LinearLayout layout = (LinearLayout) removeImageView
								.getParent();
						layout.removeView(removeImageView);
						((Image)removeImageView.getTag()).setUrl("");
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
	 * Reads the URL twice: once for the image bounds only, then to decode with a power-of-two
	 * inSampleSize that brings the larger mismatch near the target edge. Example: a 1200x900 image
	 * with target 155 scales by width, since 1045 is bigger than 745. 1200/155 is 7 by integer
	 * division, rounded down to 4, which gives 300x225. On any exception currPhoto stays null.
	 */
	private void loadImage(String purl){		
	try {  
	     int targetWidth = (dm.widthPixels / 8 + 20);  
	     int targetHeight = targetWidth;  
	     BitmapFactory.Options options = new BitmapFactory.Options();  
	     options.inJustDecodeBounds = true;  
	     currPhoto = null;
	     InputStream in = new URL(purl).openStream();
	     BitmapFactory.decodeStream(in, null, options);
	     in.close();
	    double sampleSize = 0;  
	    Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math  
	            .abs(options.outWidth - targetWidth);  
	    // Below this pixel threshold sampleSize stays 0. An image smaller than the target also
	    // ends at 0 because log(0) is negative infinity, and BitmapFactory treats values below 1
	    // as no subsampling.
	    if (options.outHeight * options.outWidth * 2 >= 1638) {  
	        double sampleSize1 = scaleByHeight ? options.outHeight  
	                / targetHeight : options.outWidth / targetWidth;  
	        sampleSize = (int) Math.pow(2d,  
	                Math.floor(Math.log(sampleSize1) / Math.log(2d)));  
	    }  
	    BitmapFactory.Options opt = new BitmapFactory.Options();  
	    opt.inSampleSize = (int) sampleSize;  
	    opt.inTempStorage = new byte[128];  
	    in = new URL(purl).openStream();
	    currPhoto = BitmapFactory.decodeStream(in, null, opt);
	    in.close();
	} catch (Exception e) {  
	    e.printStackTrace();  
	}

	}

	
	/**
	 * Saves off the UI thread: recomputes the status without messages, writes the step, then
	 * updates the point's visit record.
	 */
	private class SavePreAsyn extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			checkIsNull("02");
			visitDao.updateStep(step);
			PointDao pointDao = new PointDao(opcAplication);

			// For a completed step, a step still waiting for upload means the point's last visit
			// is updated and the upload service is started when a network is available. Otherwise,
			// and for incomplete steps, today's visit is recorded with the visit id and upload
			// flag.
			if (step.getStatusCode().equals("1")) {
				Step s = visitDao
						.findIsCanUpSteps(Header
								.getInstance(opcAplication).getEmployeeId(),
								"");

				if (s.getVisitdailyId() != null) {// 有数据未上传完,创建上传任务
					pointDao.updateLastVisitById(point.getId(), AllDate
							.getCurrentTime());
					if (DisplayUtil.isConnect(opcAplication)) {
						Intent serviceUpVisitData = new Intent(
								YYVisitPhotoActivity.this,
								UpVisitDataService.class);
						startService(serviceUpVisitData);
					}

				} else {// 数据全部上传完毕 查询最后一次拜访信息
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

	/**
	 * Drop-down rows reuse convertView and read names from the firstProj field, which is the same
	 * list as the argument after initStep. The collapsed view is inflated anew on each call.
	 */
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
				TextView label = (TextView) convertView
						.findViewById(R.id.opc_spinner_item_name);
				label.setText(firstProj.get(position).getName());
				return convertView;
			}
			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Dot dot = list.get(position);

				LayoutInflater inflater = LayoutInflater.from(opcAplication);
				View view = inflater.inflate(R.layout.opc_spinner_item_bg,
						null);
				TextView text = (TextView) view
						.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(dot.getName());
				return view;

			}
		};

		return adapter;
	}

	/**
	 * Same row layouts as the first-level adapter, showing the names of the enums passed in.
	 */
	@SuppressLint("InflateParams")
	private ArrayAdapter getSecnodProjectSpinner(final List<OpcEnum> list) {

		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.opc_spinner_item_bg, list) {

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
			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				OpcEnum o = list.get(position);
				LayoutInflater inflater = LayoutInflater.from(opcAplication);
				View view = inflater.inflate(R.layout.opc_spinner_item_bg,
						null);
				TextView text = (TextView) view
						.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(o.getName());
				return view;
			}
		};

		return adapter;
	}
}
