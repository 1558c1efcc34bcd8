/*
 * Drives the data entry screen for one visit step. A top spinner picks one of the step's top-level
 * Dot items. The screen then shows that item's comment, its child Dots as checkbox, text, spinner
 * or checkbox-list widgets chosen by input mode, and a row of photo thumbnails. Widgets write
 * straight into the Dot, OpcEnum and Image objects, so the step object is the shared state that
 * gets saved. initDataCallBack builds one hidden thumbnail row per item before the first
 * selection, and the camera adds photos through the file named in currentFileUrl. On pause,
 * setData stamps ids, then a background task recomputes the step's status with checkIsNull and
 * stores it.
 */
package com.dortalio.kqtong.collecting;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.dortalio.dao.VisitDao;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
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

@SuppressLint({"SdCardPath", "InflateParams"})
public class VisitDisplayActivity extends BaseActivityForVisiting {

	// Screen size, filled in findView; widthPixels/8 is the base for every thumbnail and decode
	// size below.
	DisplayMetrics dm;
	// Capture target file, created in onClick before the camera is launched.
	File file;
	LinearLayout project;
	LinearLayout secnod;
	ImageView takePicture;
	TextView selectDate;
	LinearLayout bottomLay;
	EditText comment;

	// Shared result slot: makeCurrPhoto and loadImage leave the decoded bitmap here for the caller
	// to read back, and showImage overwrites it with each new thumbnail.
	Bitmap currPhoto;

	ProgressDialog dialog;

	// Top-level Dot currently selected in the spinner; the comment watcher and saveCurrentProj
	// write into it.
	Dot currentDotInfo ;

	// Thumbnail row of the selected item; showImage adds new captures to it.
	LinearLayout currentLay;

	// Thumbnail the remove dialog acts on, set just before the dialog opens.
	ImageView removeImageView;

	Spinner spinner;

	// Top-level items of the step, in spinner order; onPause and the camera button do nothing
	// while it is empty.
	List<Dot> firstProj = new ArrayList<Dot>();
	// One thumbnail row per entry of firstProj, at the same index, so a spinner position picks
	// both the item and its row.
	List<LinearLayout> image_LinearLayoutList = new ArrayList<LinearLayout>();

	// Image list of the selected item, taken from getImages on each selection.
	List<Image> dotImagesList = null;

	Bitmap bMap = null;

	// Replaced in findView by one eighth of the screen width, converted to dp and back to px
	// through DisplayUtil.
	int imagesWidth = 190;

	// True until the first spinner selection, which skips saving the comment box into an item.
	boolean isFirstSpinner = true;

	// Set by the first spinner selection; before that there is no currentLay or dotImagesList, so
	// onActivityResult does not show a captured photo.
	boolean isCallBack = false;

	@Override
	public void findView() {
		setContentView(R.layout.visiting_display);
		project = (LinearLayout) findViewById(R.id.visit_sign_project_LinearLayout);
		secnod = (LinearLayout) findViewById(R.id.visit_sign_secnod_LinearLayout);
		takePicture = (ImageView) findViewById(R.id.visit_sign_project_add);
		selectDate = (TextView) findViewById(R.id.visitstep_header_selectDate);
		bottomLay = (LinearLayout)findViewById(R.id.visit_sign_project_bottom);
		comment = (EditText) findViewById(R.id.visit_sign_project_comment);
		spinner = (Spinner) findViewById(R.id.visit_sign_project_spinner);
		super.findView();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080 px screen at density 3 is 360 dp, 360 / 8 = 45 dp, which maps back to
		// 135 px.
		imagesWidth = DisplayUtil.dip2px(opcAplication,DisplayUtil.px2dip(opcAplication,dm.widthPixels) / 8);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Saving is skipped when the step has no items. setData runs on the UI thread so the
		// comment text and ids are in place before save hands the step to its background task.
		if(firstProj == null || firstProj.size() == 0){
			return;
		}
		setData();
		save();
	}
	@Override
	public void setListenner() {
		super.setListenner();
		takePicture.setOnClickListener(this);
		comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on user edits and on the setText in fillSecnodProj; by then currentDotInfo
				// already points to the new item, so each item keeps its own text.
				if(currentDotInfo != null){
					currentDotInfo.setInfo(s.toString());
				}
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView <?> arg0,
					View arg1,
					int position,
					long arg3) {
				// Remembered so initDataCallBack can restore this selection.
				currentSpinnerItem = position;
				if(!isFirstSpinner){
					// Writes the comment box into the item being left, before currentDotInfo moves
					// on.
					saveCurrentProj();
				}
				// Must change before fillSecnodProj, whose setText on the comment box triggers the
				// watcher that writes into currentDotInfo.
				currentDotInfo = firstProj.get(position);

				fillSecnodProj(position);
				currentLay = image_LinearLayoutList.get(position);
				isCallBack = true;
				// Only the selected item's row stays visible; indexOf finds each row because every
				// row is a distinct object.
				for (LinearLayout lay : image_LinearLayoutList) {
					if(position == image_LinearLayoutList.indexOf(lay)){
						lay.setVisibility(View.VISIBLE);
					}else{
						lay.setVisibility(View.GONE);
					}
				}
				isFirstSpinner = false;

				dotImagesList = currentDotInfo.getImages();

				// A capture name still pending in currentFileUrl is recorded as an image of the
				// newly selected item and cleared so it is added once; showImage and a cancelled
				// capture clear it instead.
				if(currentFileUrl!= null){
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
				if(imageCount >= 8){
					takePicture.setVisibility(View.GONE);
				}else{
					takePicture.setVisibility(View.VISIBLE);
				}

				// Thumbnails are decoded off the UI thread; when there are no counted images the
				// rows are left as they are.
				if( dotImagesList != null && imageListValidSize(dotImagesList) > 0){

					new AsyncTask<Integer, Image, Void>() {
						int index = 0;
						// A copy, so images added to dotImagesList while the task runs do not
						// disturb its loop.
						final List<Image> images = new ArrayList<Image>(dotImagesList);
						@Override
						protected void onPreExecute() {
							// Every row is emptied, not only this item's, before the selected row
							// is refilled.
							for (LinearLayout l : image_LinearLayoutList) {
								l.removeAllViews();
							}

						};
						@Override
						protected Void doInBackground(Integer... params) {
							for (Image i : images) {
								// Entries whose url was blanked by the remove dialog are skipped.
								if(i.getUrl() != null && !i.getUrl().equals("")){
									i.setPhoto(null);
									makeCurrPhoto(i.getUrl(), i);
									// index is the spinner position passed to execute, telling
									// onProgressUpdate which row gets the thumbnail.
									index = params[0];
									publishProgress(i);
								}
							}
							return null;
						}

						protected void onProgressUpdate(Image... values) {
							super.onProgressUpdate(values);
							final ImageView imageView = createImageView();
							imageView.setImageBitmap(values[0].getBitMap());
							image_LinearLayoutList.get(index).addView(imageView);
							// The Image is the view's tag so the remove dialog can blank its url.
							imageView.setTag(values[0]);
							imageView.setOnClickListener(new View.OnClickListener() {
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
		if(currentDotInfo != null){
			currentDotInfo.setInfo(comment.getText().toString());
		}
	}

	// Rebuilds the child widgets of currentDotInfo in secnod from scratch. Each child is checked
	// against the input-mode tests below; a mode that matches none gets no widget.
	protected void fillSecnodProj(int index) {
		List<Dot> secnodProj = currentDotInfo.getDot();
		comment.setText(currentDotInfo.getInfo());
		secnod.removeAllViews();
		for (final Dot d : secnodProj) {
			// Two checkboxes acting as a pair: checking one sets getIsOk to "1" or "0" and
			// unchecks the other, and unchecking leaves it empty.
			if(d.getInputMode().equals("001")){
				final SecnodProjectView s1 = new SecnodProjectView(this, "001");
				CheckBox checkBox = s1.getCheckBox();
				checkBox.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						if(checkBox.isChecked()){
							d.setIsOk("1");
							s1.getCheckBoxNot().setChecked(false);
						}else{
							d.setIsOk("");
						}
					}
				});
				CheckBox checkBoxNot = s1.getCheckBoxNot();
				checkBoxNot.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						if(checkBox.isChecked()){
							d.setIsOk("0");
							s1.getCheckBox().setChecked(false);
						}else{
							d.setIsOk("");
						}
					}
				});
				// Restores the saved answer; a null or empty value leaves both boxes clear.
				if(d.getIsOk() != null && d.getIsOk().equals("1")){
					s1.getCheckBox().setChecked(true);
				}
				if(d.getIsOk() != null && d.getIsOk().equals("0")){
					s1.getCheckBoxNot().setChecked(true);
				}

				s1.setNameStr(d.getName());
				secnod.addView(s1);

			}
			// These modes edit getiDecimal as text. The watcher is added before setText, so
			// filling the box writes the same value back into the Dot.
			if(d.getInputMode().equals("002") || d.getInputMode().equals("003") || d.getInputMode().equals("004")|| d.getInputMode().equals("010")){

				final SecnodProjectView s1 = new SecnodProjectView(this, d.getInputMode());
				EditText edit = s1.getEdit();
				edit.addTextChangedListener(new TextWatcher() {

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
						d.setiDecimal(s.toString());
					}
				});
				edit.setText(d.getiDecimal());
				s1.setNameStr(d.getName());
				secnod.addView(s1);

			}
			// A spinner over the enums. The enum marked "1" is preselected and its id copied into
			// selectEnumId; if several are marked, the last one wins.
			if(d.getInputMode().equals("005")){
				final SecnodProjectView s1 = new SecnodProjectView(this, d.getInputMode());
				Spinner spinners = s1.getSpinner();
				final List<OpcEnum> enums = d.getEnums();
				if(enums != null){
					ArrayAdapter adapter = getSecnodProjectSpinner(enums);
					spinners.setAdapter(adapter);
					for (OpcEnum e : enums) {
						if("1".equals(e.getIsOk())){
							spinners.setSelection(enums.indexOf(e));
							d.setSelectEnumId(e.getId());
						}
					}
				}
				spinners.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						OpcEnum e = enums.get(position);
						// After a selection exactly one enum is marked "1".
						for (OpcEnum oe : enums) {
							oe.setIsOk("0");
						}
						e.setIsOk("1");
						d.setSelectEnumId(e.getId());
					}
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}
			// The view is built from the Dot itself and only the stored getiDecimal is shown; no
			// watcher is attached here.
			if(d.getInputMode().equals("008")){
				final SecnodProjectView s1 = new SecnodProjectView(this,d);
				s1.setNameStr(d.getName());
				EditText edit = s1.getEdit();
				edit.setText(d.getiDecimal());
				secnod.addView(s1);
			}
			// One checkbox per enum, behaving as a single choice that can be cleared.
			if(d.getInputMode().equals("006")||d.getInputMode().equals("007")){
				final SecnodProjectView s1 = new SecnodProjectView(this, d.getInputMode());
				final List<OpcEnum> enums = d.getEnums();
				final LinearLayout linearLayouts = s1.getLinearLayout();
				if(enums != null){
					for (final OpcEnum e : enums) {
						SecondProjectSonView sonView = new SecondProjectSonView(this, d.getInputMode());
						sonView.getName().setText(e.getName());
						sonView.getCheckBox().setTag(e);
						sonView.getCheckBox().setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										OpcEnum clickE = (OpcEnum) v.getTag();
										// Clicking the already marked enum clears every box and
										// empties selectEnumId.
										if("1".equals(clickE.getIsOk())){
											for (OpcEnum ee : enums) {
												ee.setIsOk("0");
												// Child views are looked up by enum index, which
												// relies on the son views having been added in enum
												// order.
												SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts.getChildAt(enums.indexOf(ee));
												CheckBox box =sonView.getCheckBox();
												box.setChecked(false);
												d.setSelectEnumId("");
											}
											return;
										}

										// Otherwise every box is cleared first and only the
										// clicked one is marked and checked.
										for (OpcEnum ee : enums) {
											ee.setIsOk("0");
											SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts.getChildAt(enums.indexOf(ee));
											CheckBox box =sonView.getCheckBox();
											box.setChecked(false);
										}
										clickE.setIsOk("1");
										d.setSelectEnumId(e.getId());
										((CheckBox) v).setChecked(true);
									}
								});
						if("1".equals(e.getIsOk())){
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

	@Override
	public void initDataCallBack() {
		// Nothing is built until both step and point are available.
		if(step ==null ||point == null){
			return;
		}
		firstProj = step.getDot();
		selectDate.setText(step.getDocDate());
		// Rows are created in firstProj order so indexes match; they start hidden and the spinner
		// selection shows one.
		for (Dot dot : firstProj) {
							LinearLayout lay = new LinearLayout(this);
							lay.setOrientation(LinearLayout.HORIZONTAL);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							lay.setLayoutParams(params);
							lay.setVisibility(View.GONE);
							image_LinearLayoutList.add(lay);
							bottomLay.addView(lay);
		}

		ArrayAdapter adapter = getFirstProjectSpinner(firstProj);
		spinner.setAdapter(adapter);
		// The selection reaches onItemSelected, which fills the rest of the screen.
		spinner.setSelection(currentSpinnerItem);
	}

	@SuppressLint("ViewHolder")
	private ArrayAdapter getFirstProjectSpinner(final List<Dot> list) {

		ArrayAdapter adapter = new ArrayAdapter(this,R.layout.opc_spinner_item_bg,list){
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item,null);
				}
				TextView label = (TextView)convertView.findViewById(R.id.opc_spinner_item_name);
				label.setText(firstProj.get(position).getCategory());
				return convertView;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				Dot dot = list.get(position);
				View view = LayoutInflater.from(opcAplication).inflate(R.layout.opc_spinner_item_bg, null);
				TextView text = (TextView)view.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(dot.getCategory());
				return view;
			};
		};
		return adapter;

	}

	@SuppressLint("ViewHolder")
	private ArrayAdapter getSecnodProjectSpinner(final List<OpcEnum> list) {

		ArrayAdapter adapter = new ArrayAdapter(this,R.layout.opc_spinner_item_bg,list){
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item,null);
				}
				TextView label = (TextView)convertView.findViewById(R.id.opc_spinner_item_name);
				OpcEnum opcEnum = list.get(position);
				label.setText(opcEnum.getName());
				return convertView;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				OpcEnum o = list.get(position);
				View view = LayoutInflater.from(opcAplication).inflate(R.layout.opc_spinner_item_bg, null);
				TextView text = (TextView)view.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(o.getName());
				return view;
			};
		};
		return adapter;

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.visit_sign_project_add:
			// The camera needs items to exist, since the picture goes into a selected item's row.
			if(firstProj== null ||firstProj.size() == 0){
				return;
			}
			destoryBimap();

			try {
				// Name is the current time in milliseconds plus ".jpg"; it stays in currentFileUrl
				// until the result arrives.
				currentFileUrl = System.currentTimeMillis()+".jpg";
				String SDCARD =Environment.getExternalStorageDirectory()+"/";
				String basePath = SDCARD + "dortalio_picture";
				File dir = new File (basePath);
				if(!dir.exists()){
					dir.mkdir();
				}
				file = new File(dir, currentFileUrl);
				// Any file with the same name is deleted and, with storage mounted, an empty one
				// is created for the camera to write into.
				file.delete();
				if(!file.exists() && Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
					file.createNewFile();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				intent.putExtra("return-data",true);
				intent.putExtra("rotation",90);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 1111 is matched in onActivityResult.
				startActivityForResult(intent, 1111);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.visiting_top_next:
			// Set before the check so a passing check makes the status "1"; reset when a required
			// field is missing, so later saves recompute the status instead.
			isClickNext = true;
			boolean isAllNull = checkIsNull("01");
			if(!isAllNull){
				nextStep();
			}else{
				isClickNext = false;
			}
			break;
		default:
			break;
		}
	}

	// Scans every top-level item, its images and its children. isAllNull stays true only if
	// nothing is filled; isAccessMustCheck stays true only if every required field is filled. A
	// field is required when getIsNull is "0", and a photo when getIsPhoto is "1". With type "01"
	// the first missing required field shows a toast and returns true, leaving the status
	// unchanged; any other type only updates the status code and returns false.
	private boolean checkIsNull(String type) {
		boolean isAllNull = true;
		boolean isAccessMustCheck = true;
		for (Dot d : firstProj) {
			if((d.getInfo() != null && !d.getInfo().equals(""))){
				isAllNull = false;
			}else{
				if(d.getIsNull().equals("0")){
					isAccessMustCheck = false;
					if("01".equals(type)){
						showToast(d.getName()+"内容不能为空");
						return true;
					}
				}
			}

			List<Image> images = d.getImages();
			if(images != null){
				boolean isAllUrlIsNull = true;
				for (Image i : images) {
					// An image counts only while its url is non-empty, so blanked images do not
					// satisfy a photo requirement.
					if(i.getUrl() != null && !i.getUrl().equals("")){
						isAllUrlIsNull = false;
						isAllNull = false;
						break;
					}
				}
				if(isAllUrlIsNull && d.getIsPhoto().equals("1")){
					isAccessMustCheck = false;
					if("01".equals(type)){
						showToast(d.getName()+"照片不能为空");
						return true;
					}
				}

			}else{
				if(d.getIsPhoto().equals("1")){
					isAccessMustCheck = false;
					if("01".equals(type)){
						showToast(d.getName()+"照片不能为空");
						return true;
					}
				}
			}

			List<Dot> secnods = d.getDot();
			for (Dot dd : secnods) {
				// A child counts as filled when it has a number or text, a yes/no answer or a
				// non-empty enum choice.
				if((dd.getiDecimal() != null && !dd.getiDecimal().equals(""))||(dd.getIsOk() != null && !dd.getIsOk().equals(""))||(dd.getSelectEnumId()!= null && !dd.getSelectEnumId().equals(""))){
					isAllNull = false;
				}else{
					if(dd.getIsNull().equals("0")){
						isAccessMustCheck = false;
						if("01".equals(type)){
							showToast(d.getName()+dd.getName()+"不能为空");
							return true;
						}
					}
				}
			}
		}
		// After a passing next click the status is "1". Otherwise "-1" becomes "0" when nothing is
		// filled, "0" becomes "-1" once anything is filled, and "1" drops to "0" or "-1" when a
		// required field is missing; example: status "1", a required comment cleared but a photo
		// kept, gives "-1". Any other status becomes "1" if all required fields are filled.
		if(isClickNext){
			step.setStatusCode("1");
		}else{
			if(step.getStatusCode().equals("-1")){
				if(isAllNull){
					step.setStatusCode("0");
				}
			}else if(step.getStatusCode().equals("0")){
				if(!isAllNull){
					step.setStatusCode("-1");
				}
			}else if(step.getStatusCode().equals("1")){
				if(!isAccessMustCheck){
					if(isAllNull){
						step.setStatusCode("0");
					}else{
						step.setStatusCode("-1");
					}
				}
			}else{
				if(!isAccessMustCheck){
					if(isAllNull){
						step.setStatusCode("0");
					}else{
						step.setStatusCode("-1");
					}
				}else{
					step.setStatusCode("1");
				}
			}
		}

		return false;
	}

	private void save() {
		new SavePreAsyn().execute();
	}
	private class SavePreAsyn extends AsyncTask<String, Void, Void>{


		@Override
		protected Void doInBackground(String... params) {
			VisitDao visitDao = new VisitDao(opcAplication);
			// Type "02" never shows a toast or stops early; it only recomputes the status before
			// the step is stored.
			checkIsNull("02");
			visitDao.updateStep(step);

			PointDao dao = new PointDao(opcAplication);
			// Records the visit against the point with the current time, the step's visitdailyId
			// and its upload flag.
			dao.updateTodayVisitById(point.getId(), AllDate.getCurrentTime(),step.getVisitdailyId(),step.getIsUpLoad());
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	// Fills in the step's point, employee and dates, and gives every item, child and image an id
	// if it lacks one. visitdailyId is created once and kept on later saves.
	private void setData() {
		if(currentDotInfo != null){
			currentDotInfo.setInfo(comment.getText().toString());
		}
		step.setPointId(point.getId());
		step.setPoint(point.getName());
		step.setDocDate(AllDate.getCurrentTime());
		step.setVisitDocDate(AllDate.getCurrentTime());
		step.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		if(step.getVisitdailyId() == null){
			step.setVisitdailyId(UUID.randomUUID().toString());
		}

		for (Dot d : firstProj) {
			List<Image> imagesList = d.getImages();
			for (Image img : imagesList) {
				// Each save resets every image's item id to its owner and its photo date to now.
				img.setItemId(d.getId());
				img.setId(img.getId() ==null?UUID.randomUUID().toString():img.getId());
				img.setPhotoDate(AllDate.get24DateTime());
			}
			d.setImages(imagesList);
			List<Dot> secnods = d.getDot();
			if(d.getId() == null){
				d.setId(UUID.randomUUID().toString());
			}
			if(secnods != null){
				for (Dot dd : secnods) {
					if(dd.getId() == null){
						dd.setId(UUID.randomUUID().toString());
					}
				}
			}
		}

	}


	// Decodes a thumbnail of a fresh capture into currentLay and appends a new Image, carrying the
	// application's current location fields, to dotImagesList.
	private void showImage(String picturePath) {

		// Cleared first so a later spinner selection does not record the same capture again.
		currentFileUrl = null;
		// Decoded at widthPixels/8 + 20 into a view of widthPixels/8 - 10; on a 1080 px screen
		// that is 155 px shown centred, unscaled, in 125 px.
		currPhoto = PictureUtil.resizeBitMapImage1(
				picturePath,
				dm.widthPixels/8 + 20,
				dm.widthPixels/8 + 20,
				opcAplication);
		final ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels/8-10,dm.widthPixels/8-10);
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
		img.setId(img.getId() ==null?UUID.randomUUID().toString():img.getId());
		dotImagesList.add(img);

		image.setTag(img);
		image.setImageBitmap(currPhoto);
		int imageCount = imageListValidSize(dotImagesList);
		// Hidden at eight images; it comes back through the remove dialog or a new selection.
		if(imageCount >= 8){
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

	// Same size and margins as the view built in showImage; used by the background loader.
	private ImageView createImageView() {
		ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels/8-10,dm.widthPixels/8-10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		return image;
	}


	private void makeCurrPhoto(String picturePath,Image img) {
		// Paths containing "http" are fetched through loadImage, others decoded from the local
		// file; a failed fetch leaves the bitmap null.
		if(!picturePath.contains("http")){
			currPhoto = PictureUtil.resizeBitMapImage2(
					picturePath,
					dm.widthPixels / 8 + 20,
					dm.widthPixels/8 + 20,
					opcAplication);
			img.setBitMap(currPhoto);
		}else{
			currPhoto = null;
			loadImage(picturePath);
			img.setBitMap(currPhoto);
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shown only for request 1111, with storage mounted, a result other than cancel, and after
		// a selection has set currentLay and dotImagesList.
		if (requestCode == 1111 && isHasSdcard() && resultCode != Activity.RESULT_CANCELED && isCallBack) {
			showImage("/sdcard/dortalio_picture/"+currentFileUrl);
		} else if (requestCode == 1111 && resultCode == Activity.RESULT_CANCELED) {
			// A cancelled capture drops the pending name so it is never recorded.
			currentFileUrl = null;
		}
	}

	public static boolean isHasSdcard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	private void destoryBimap(){
		if(bMap != null && !bMap.isRecycled()){
			bMap.recycle();
			bMap = null;
		}
	}

	Dialog lDialog_remove ;
	Button ok,canel;


	public void createRemoveDialog() {
		// The dialog and its buttons are built once and reused; removeImageView must be set before
		// show.
		if (lDialog_remove == null) {
			lDialog_remove = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
			lDialog_remove.setContentView(R.layout.image_remove);
			ok = (Button) lDialog_remove.findViewById(R.id.image_remove_ok);
			canel = (Button) lDialog_remove.findViewById(R.id.image_remove_canel);

			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(removeImageView != null){
						LinearLayout layout = (LinearLayout) removeImageView.getParent();
						layout.removeView(removeImageView);
						((Image)removeImageView.getTag()).setUrl("");
						lDialog_remove.dismiss();
						// One removal brings the count below eight, so the camera button returns.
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

	// Opens the URL twice: first to read only the image size, then to decode with a power-of-two
	// sample size. Errors are printed and leave currPhoto unchanged.
	private void loadImage(String purl) {
		try {
			int targetWidth = dm.widthPixels / 8 + 20;
			int targetHeight = targetWidth;
			// First pass reads only the image bounds to pick a sample size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream boundsStream = new URL(purl).openStream();
			try {
				BitmapFactory.decodeStream(boundsStream,null,options);
			} finally {
				boundsStream.close();
			}
			// The dimension further from the target decides the scale.
			boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);
			double sampleSize =0.0;
			// Example: on a 1080 px screen the target is 155; a 1240 x 620 image differs more in
			// width, 1240 / 155 = 8, log2 gives 3, so it decodes at sample size 8, 155 x 77. Below
			// the size check, or when the integer ratio is 0, the sample size is 0, which
			// BitmapFactory treats like 1.
			if(options.outHeight * options.outWidth * 2 >= 1638){
				sampleSize = (int) Math.pow(2d, Math.floor(Math.log(scaleByHeight ? options.outHeight / targetHeight : options.outWidth / targetWidth) / Math.log(2d)));
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = (int) sampleSize;
			opt.inTempStorage = new byte[128];
			InputStream imageStream = new URL(purl).openStream();
			try {
				currPhoto = BitmapFactory.decodeStream(imageStream,null,opt);
			} finally {
				imageStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
