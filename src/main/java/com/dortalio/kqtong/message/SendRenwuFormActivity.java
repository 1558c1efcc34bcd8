/*
 * Builds a form screen from a server-supplied layout and lets the user fill it in, including
 * attaching photos. initData sends a Find request for the "Id" extra, and the activity is its own
 * load callback: before() shows a progress dialog, and after() adds one SecnodProjectView per form
 * line, wiring each by its input-mode code. Date and time fields call showDialog with the line's
 * position in forms, and onCreateDialog reads the child at that position. Image rows copy their
 * count, container and path list into activity fields before the picker dialog opens.
 * onActivityResult and showImage then add the picture to that row and write the new count back.
 */
package com.dortalio.kqtong.message;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.dortalio.entity.Form;
import com.dortalio.entity.FormLine;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.EnumAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.myview.SecnodProjectView;
import com.dortalio.myview.SecondProjectSonView;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindIdNameRequest;
import com.dortalio.response.FindFormResponse;
import com.dortalio.util.PictureUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * OpcLoadData calls before() before the request and after() with the parsed FindFormResponse;
 * after() builds nothing when it receives null.
 */
public class SendRenwuFormActivity extends BaseActivityForOneButton implements LoadDataFromServer {

	LinearLayout activity_form_LinearLayout;
	/**
	 * Lines from each response are appended here, and a line's index in this list is the dialog id
	 * for its date or time picker.
	 */
	List<FormLine> forms = new ArrayList<FormLine>();
	Form form;
	
	ProgressDialog dialog;
	
	@Override
	public void findView() {
		setContentView(R.layout.activity_farenwu_form);
		activity_form_LinearLayout = (LinearLayout) findViewById(R.id.activity_form_LinearLayout);
		// Measured before super.findView; showImage sizes each thumbnail from widthPixels.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The camera writes the full-size photo to a timestamped file under dortalio_picture;
		// onActivityResult rebuilds that path from currentFileUrl.
		case R.id.iamge_select_take:
			destoryBimap();
			if (lDialog != null) {
				lDialog.dismiss();
			}
			try {
				currentFileUrl = System.currentTimeMillis() + ".jpg";
				String SDCARD = Environment.getExternalStorageDirectory() + "/";
				String basePath = SDCARD + "dortalio_picture";
				File dir = new File(basePath);
				if (!dir.exists())
					dir.mkdir();
				file = new File(dir, currentFileUrl);
				// Any leftover file with this name is deleted, and an empty one is created only
				// while external storage is mounted.
				file.delete();
				if (!file.exists()
						&& Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED))
					file.createNewFile();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("return-data", true);
				intent.putExtra("rotation", 90);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, CAMERA);
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		// Both ids open the content chooser with request code 0, which onActivityResult treats as
		// a gallery pick.
		case R.id.office_note_add_camera_images:
		case R.id.iamge_select_select:
			if (lDialog != null) {
				lDialog.dismiss();
			}
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 0);

			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		String id = this.getIntent().getStringExtra("Id");
		getLayoutList(id);
	}

	/**
	 * The form code and server method are fixed, so only the passed id changes which layout comes
	 * back.
	 */
	private void getLayoutList(String id) {
		FindIdNameRequest requst = new FindIdNameRequest();
		requst.setServerName("layoutserver");
		requst.setMethorName("Find");
		requst.setId(id);
		requst.setFormCode("OPC.WorkReport.Task.Edit");

		new OpcLoadData<FindFormResponse>(this, opcAplication, "com.dortalio.response.FindFormResponse").execute(requst);
	}

	@Override
	public void before() {
		// The progress dialog is built once and reused on later loads.
		if(dialog == null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		dialog.show();
	}

	@Override
	public void after(Object t) {
		// The progress dialog is dismissed before parsing, so it closes even when the result is
		// null.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		if (t != null) {
			FindFormResponse response = (FindFormResponse) t;
			form = response.getResult();
			List<FormLine> list = form.getLine();
			if (list != null) {
				forms.addAll(list);
			}
			// Every line gets exactly one view, added in forms order; a mode code that matches no
			// branch below still adds a view but sets no label.
			for (final FormLine f : forms) {
				final SecnodProjectView view = new SecnodProjectView(this, f.getInputMode());
				if ("001".equals(f.getInputMode())) {
					// 是否类型

					view.setNameStr(f.getName());
					// The yes and no boxes exclude each other only when one is checked; unchecking
					// leaves both clear.
					view.getCheckBox().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox checkBox = (CheckBox) v;
							if (checkBox.isChecked()) {
								view.getCheckBoxNot().setChecked(false);
							}
						}
					});
					view.getCheckBoxNot().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox checkBox = (CheckBox) v;
							if (checkBox.isChecked()) {
								view.getCheckBox().setChecked(false);

							}
						}
					});
				}
				if ("002".equals(f.getInputMode())) {
					// 文字类型//int int2 int3 int4型
					view.setNameStr(f.getName());
				}
				if ("003".equals(f.getInputMode())) {
					// 文字类型//int int2 int3 int4型
					view.setNameStr(f.getName());
				}
				if ("004".equals(f.getInputMode()) || "010".equals(f.getInputMode())) {
					// 文字类型//int int2 int3 int4型
					view.setNameStr(f.getName());
				}
				if ("005".equals(f.getInputMode())) {
					// 枚举类型
					view.setNameStr(f.getName());
					Spinner spinners = view.getSpinner();
					final List<OpcEnum> enums = f.getEnums();
					if (enums != null) {
						EnumAdapter enumAdapter = new EnumAdapter(opcAplication, enums);
						spinners.setAdapter(enumAdapter);
					}
					// The selected position indexes enums directly, so the adapter must list the
					// enums in the same order.
					spinners.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
							view.setIdValue(enums.get(position).getId());
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}
				// Modes 006 and 007 are wired the same way: checking one box clears every other
				// box in the row and stores the clicked enum's id.
				if ("006".equals(f.getInputMode()) || "007".equals(f.getInputMode())) {
					// 多选或单选类型
					view.setNameStr(f.getName());
					final List<OpcEnum> enums = f.getEnums();
					final LinearLayout linearLayouts = view.getLinearLayout();
					if (enums != null) {

						for (OpcEnum e : enums) {
							final SecondProjectSonView sonView = new SecondProjectSonView(this, f.getInputMode());
							sonView.getName().setText(e.getName());
							sonView.getCheckBox().setTag(e);
							sonView.getCheckBox().setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									CheckBox clickBox = (CheckBox) v;
									if (clickBox.isChecked()) {
										// 获得潜号 让其他所有都设置为false
										OpcEnum clickE = (OpcEnum) v.getTag();
										// Child views are found by the enum's index, which holds
										// because one son view is added per enum, in order, into
										// an empty container.
										for (OpcEnum ee : enums) {
											SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts
													.getChildAt(enums.indexOf(ee));
											CheckBox box = sonView.getCheckBox();
											box.setChecked(false);
										}
										((CheckBox) v).setChecked(true);
										view.setIdValue(clickE.getId());
									} else {
										// Unchecking the only checked box clears the stored id to
										// an empty string.
										clickBox.setChecked(false);
										view.setIdValue("");
									}
								}
							});
							linearLayouts.addView(sonView);
						}
					}
				}
				if ("008".equals(f.getInputMode()) || "009".equals(f.getInputMode())) {
					// 选择器 008日期 009时间
					view.setNameStr(f.getName());
					view.getEdit().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The line's index in forms becomes the dialog id; onCreateDialog uses
							// it as the child index in activity_form_LinearLayout.
							showDialog(forms.indexOf(f));
						}
					});
				}
				if ("020".equals(f.getInputMode())) {
					view.setNameStr(f.getName());
					ImageView add = view.getAddImageView();
					add.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The row's state is copied into the shared fields here, and showImage
							// uses them when the picture comes back.
							currentView = view;
							image_LinearLayout = view.getImageLinearLayout();
							imageCount = view.getImageCount();
							// At four images the picker is not opened, so showImage never sees a
							// fifth.
							if (imageCount == 4) {
								showToast("不能超过4张图片");
							} else {
								imgUrl = view.getImgUrl();
								createDialog();
							}
						}
					});

				}
				activity_form_LinearLayout.addView(view);
			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery result is turned into a file path through the DATA column; a provider
		// without a row or that column yields no image.
		if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
			String picturePath = PictureUtil.galleryPath(this, data.getData());
			showImage(picturePath);
		}
		if (requestCode == CAMERA && isHasSdcard()) {
			showImage(Environment.getExternalStorageDirectory() + "/dortalio_picture/" + currentFileUrl);

		}
	}

	private void showImage(final String picturePath) {
		// A null or empty path, or a bitmap that fails to decode, adds nothing and leaves the
		// count unchanged.
		if (picturePath != null && !picturePath.equals("")) {
			// On a 1080-pixel-wide screen the bitmap is decoded for 290 by 290, then shown in a
			// 254 by 254 box with 5-pixel margins.
			currPhoto = PictureUtil.resizeBitMapImage1(picturePath,
					dm.widthPixels / 4 + 20, dm.widthPixels / 4 + 20,
					opcAplication);
			if (currPhoto == null) {

			} else {
				final ImageView image = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						dm.widthPixels / 4 - 10 - 6,
						dm.widthPixels / 4 - 10 - 6);
				params.setMargins(5, 5, 5, 0);
				image.setLayoutParams(params);
				image.setScaleType(ScaleType.CENTER);
				// New images go in front. With three images and the add view already in the row,
				// the insert makes five children, and the last one, at index 4, is removed.
				if (imageCount <= 3) {
					image_LinearLayout.addView(image, 0);
					if (imageCount == 3) {
						image_LinearLayout.removeViewAt(4);
					}
				}
				// The path is appended to the row's own list, because imgUrl holds the list
				// returned by view.getImgUrl().
				imgUrl.add(picturePath);
				image.setTag(currentView);
				image.setImageBitmap(currPhoto);
				// the tag is replaced by the path on click, so keep the owning view here
				final SecnodProjectView imageOwner = currentView;
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SecnodProjectView sv = imageOwner;
						removeImageView = image;
						removeImageView.setTag(picturePath);
						sv.setRemoveImageView(removeImageView);
						createRemoveDialog(sv);
					}
				});

				// The incremented count is written back to the row so the next tap on its add view
				// sees it.
				imageCount++;
				currentView.setImageCount(imageCount);
			}
		}
	}
	
	/**
	 * Camera results use this code; gallery picks use 0.
	 */
	static final int CAMERA = 1111;
	Bitmap currPhoto;
	
	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED.
	 */
	public boolean isHasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The fields below hold the state of the image row last tapped, and the remove dialog reloads
	 * them from the row it is given.
	 */
	SecnodProjectView currentView;

	LinearLayout image_LinearLayout;

	int imageCount;

	List<String> imgUrl;

	Button ok;

	Button canel;

	public void createRemoveDialog(final SecnodProjectView sv) {
		// The remove dialog and its cancel handler are built once; cancel only hides the dialog.
		if (lDialog_remove == null) {
			lDialog_remove = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog_remove.setContentView(R.layout.image_remove);
			ok = (Button) lDialog_remove.findViewById(R.id.image_remove_ok);
			canel = (Button) lDialog_remove.findViewById(R.id.image_remove_canel);
			canel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					lDialog_remove.cancel();
				}
			});
		}
		// rebound on every call so the current view is used
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image to remove is read from the row when OK is pressed, not when the dialog
				// is opened.
				removeImageView = sv.getRemoveImageView();
				if (removeImageView != null) {
					imgUrl = sv.getImgUrl();
					addImage = sv.getAddImageView();
					imageCount = sv.getImageCount();
					LinearLayout layout = (LinearLayout) removeImageView.getParent();
					layout.removeView(removeImageView);
					// The click handler replaced the image's tag with its path, so this removes
					// the first equal path from the row's list.
					imgUrl.remove((String) removeImageView.getTag());
					lDialog_remove.dismiss();
					imageCount--;
					sv.setImageCount(imageCount);
					// Dropping from four images to three puts the add view back at index 3, after
					// the three remaining images.
					if (imageCount == 3) {
						layout.addView(addImage, 3);
					}
				}
			}
		});
		lDialog_remove.show();
	}

	public void createDialog() {
		// Built once, with both buttons routed to this activity's onClick.
		if (lDialog == null) {
			lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.setContentView(R.layout.image_select);
			take = (Button) lDialog.findViewById(R.id.iamge_select_take);
			select = (Button) lDialog.findViewById(R.id.iamge_select_select);
			take.setOnClickListener(this);
			select.setOnClickListener(this);
		}
		lDialog.show();
	}
	
	String currentFileUrl;
	File file;
	Bitmap bMap;

	/**
	 * The field is cleared after recycling, so a second call does nothing.
	 */
	private void destoryBimap() {
		if (bMap != null && !bMap.isRecycled()) {
			bMap.recycle();
			bMap = null;
		}
	}

	Button select;

	Button take;

	DisplayMetrics dm;

	ImageView addImage;

	Dialog lDialog;

	Dialog lDialog_remove;

	ImageView removeImageView;

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		// Android's managed showDialog calls this only the first time each id is shown, so the
		// initial date or time is taken when the dialog is first created.
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// This +1 and the later month-1 cancel out, so the picker opens on the current month.
		month = month + 1;
		final SecnodProjectView sv = (SecnodProjectView) activity_form_LinearLayout.getChildAt(id);
		AlertDialog dialog = null;
		// Any child mode other than 008 gets a time picker.
		if ("008".equals(sv.getInputModel())) {
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, so the 5th of March is written as year-3-5.
					String date = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
					sv.getEdit().setText(date);
				}
			}, year, month-1, day);
		} else {
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMinute = c.get(Calendar.MINUTE);
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker arg0, int hourOfDay, int minute) {
					// Only minutes are zero-padded, so 9:05 shows as "9:05" in 24-hour form.
					sv.getEdit().setText(
							new StringBuilder().append(hourOfDay).append(":")
									.append(minute < 10 ? "0" + minute : minute));
				}
			}, mHour, mMinute, true);

		}
		return dialog;
	}
}
