/*
 * Builds a dynamic task form inside the hosting SendMainRenwuActivity. On view creation it reads
 * the layout id from the activity's intent and requests the form layout from the server; the
 * before and after callbacks show a progress dialog and then add one SecnodProjectView per
 * returned FormLine, wired according to its input mode code. Image fields share currentView and
 * imgUrl, which are set when a field's add button is tapped and are read later by showImage, so a
 * tap must come before showImage. Camera and gallery requests are started on the activity, so
 * their results arrive there rather than in this fragment.
 */
package com.dortalio.kqtong.message;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dortalio.entity.Form;
import com.dortalio.entity.FormLine;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.EnumAdapter;
import com.dortalio.kqtong.common.OPCAplication;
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
import java.util.List;

public class SendRenwuFormFragment extends Fragment implements LoadDataFromServer, OnClickListener{

	//主容器
	LinearLayout activity_form_LinearLayout;

	//任务单布局参数
	List<FormLine> forms = new ArrayList<FormLine>();

	/**
	 * Form layout id, read from the activity intent's "Id" extra and sent as the request id.
	 */
	String layoutId;

	//application对象
	OPCAplication opcAplication;

	/**
	 * Form returned by the last successful load; its lines are copied into forms.
	 */
	Form form;

	/**
	 * Screen metrics, filled in onCreateView and used by showImage to size decoded images and
	 * slots.
	 */
	DisplayMetrics dm;

	//下一步
	Button next;

	//集合图片url
	List<String> imgUrl;

	//当前选择图片的控件
	SecnodProjectView currentView;

	//展示图片的容器
	LinearLayout image_LinearLayout;

	//当前选择图片的url
	String currentFileUrl;

	//单张图片
	Bitmap currPhoto;

	//当前file图片
	File file;

	//activity
	SendMainRenwuActivity activity;

	/**
	 * Camera-or-gallery chooser, built once in createDialog and reused.
	 */
	Dialog  lDialog;

	/**
	 * Delete-confirmation dialog, rebuilt for every tap on a shown image.
	 */
	Dialog lDialog_remove;
	//  选择对话框
	Button take;//拍照
	Button select;//本地
	Button ok;//是的
	Button canel;//取消
	// 加载对话框
	ProgressDialog dialog;
	/**
	 * Released by destoryBimap before a new camera capture starts.
	 */
	Bitmap bMap;

	/**
	 * Add-image button of the field whose image is being removed, set in the delete handler.
	 */
	ImageView addImage;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the returned view gets no layout params from container.
		View view = inflater.inflate(R.layout.activity_farenwu_form, null);
		//画布
		activity_form_LinearLayout = (LinearLayout) view.findViewById(R.id.activity_form_LinearLayout);
		next = (Button) view.findViewById(R.id.top_one_button__ok);
		//获得父窗口
		activity = (SendMainRenwuActivity)this.getActivity();

		// Must be filled before any image is shown, because showImage divides its widthPixels.
		dm = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//获得application
		opcAplication = (OPCAplication) activity.getApplication();
		//初始化数据
		initData();
		setListener();
		return view;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	private void setListener(){
		// The hosting activity, not this fragment, handles taps on the next button.
		next.setOnClickListener(activity);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Camera button of the chooser: the photo is written to a new timestamped file in the
		// dortalio_picture folder on external storage.
		case R.id.iamge_select_take:
			destoryBimap();
			if (lDialog!=null) {
				lDialog.dismiss();
			}
			try { 
				currentFileUrl = System.currentTimeMillis() + ".jpg"; 
				String SDCARD = Environment.getExternalStorageDirectory()+"/";
				String dir = SDCARD + "dortalio_picture"; 
				File folder = new File(dir);
				if (!folder.exists()) {  
					folder.mkdir();  
				}
				file = new File(folder, currentFileUrl); 
				// Deletes any file with the same name, then creates an empty one only when
				// external storage is mounted.
				file.delete();
				if (!file.exists() && isHasSdcard()){  
					file.createNewFile();  
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("return-data", true);
				intent.putExtra("rotation", 90);
				// MediaStore.EXTRA_OUTPUT参数不设置时,系统会自动生成一个uri,但是只会返回一个缩略图  
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));  
				// Started on the activity with request code 1111, so the activity's result handler
				// receives the capture.
				activity.startActivityForResult(intent, 1111); 
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.iamge_select_select://本地
		// The gallery button and the add-camera-images view share this path: close the chooser and
		// ask for any image with request code 0.
		case R.id.office_note_add_camera_images://添加图片
		{
			if (lDialog!=null) {
				lDialog.dismiss();
			}
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 0);
		}
		break;
		}
	}


	//初始化数据
	public void initData(){
		Intent intent = activity.getIntent();
		//获得布局id
		layoutId = intent.getStringExtra("Id");

		//发起http请求
		getLayoutList(layoutId);
	}



	private void getLayoutList(String id){

		//创建一个请求对象
		FindIdNameRequest requst = new FindIdNameRequest();

		//设置服务器名称
		requst.setServerName("layoutserver");
		//设置方法名称
		requst.setMethorName("Find");

		//设置id
		requst.setId(id);
		//设置表单编码
		requst.setFormCode("OPC.WorkReport.Task.Edit");

		//发起http请求
		new OpcLoadData<Object>(this, opcAplication, "com.dortalio.response.FindFormResponse").execute(requst);
	}



	@Override
	public void before() {
		// The progress dialog is created only on the first load and reused after that.
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage("请稍等...");
		}
		dialog.show();
	}

	//结束执行对象
	@Override
	public void after(Object t) {
		// Relies on before having created dialog.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// A null result only closes the progress dialog; no views are built.
		if (t != null) {
			//获得返回值
			FindFormResponse response = (FindFormResponse) t;
			//获得对象
			form = response.getResult();
			//获得单据行
			List<FormLine> list = form.getLine();
			//不为空	装在数据集合
			if (list != null) {
				// New lines are appended to forms; the date editors below use each line's index in
				// this list.
				forms.addAll(list);
			}
			//循环数据源
			for (final FormLine f : forms) {

				final SecnodProjectView view;

				view = new SecnodProjectView(activity, f.getInputMode());
				//设置编码
				view.setCode(f.getCode());
				//设置是否系统自带
				view.setIsSys(f.getIsSys());
				//设置是必填项
				view.setIsNull(f.getIsNull());

				//开关处理
				if ("001".equals(f.getInputMode())) {
					view.setNameStr(f.getName());
					//第一个开关处理
					view.getCheckBox().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox checkBox = (CheckBox)v;
							if (checkBox.isChecked()) {
								view.getCheckBoxNot().setChecked(false);
							}
						}
					});


					//第二个開關處理
					view.getCheckBoxNot().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox checkBox = (CheckBox)v;
							if (checkBox.isChecked()) {
								view.getCheckBox().setChecked(false);
							}
						}
					});

				}

				//输入框  数字框+多行
				if ("002".equals(f.getInputMode())
						||"003".equals(f.getInputMode())
						||"004".equals(f.getInputMode())
						||"010".equals(f.getInputMode())) {
					view.setNameStr(f.getName());
				}

				//下拉框
				if ("005".equals(f.getInputMode())) {
					view.setNameStr(f.getName());
					Spinner spinners = view.getSpinner();
					final List<OpcEnum> enums = f.getEnums();
					if (enums!=null) {
						//设置适配器
						final EnumAdapter enumAdapter = new EnumAdapter(opcAplication, enums);
						spinners.setAdapter(enumAdapter);
					}

					// The selected position indexes the same enums list given to the adapter, so
					// the field's id value becomes that enum's id.
					spinners.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							view.setIdValue(enums.get(arg2).getId());
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}

				//单选  多选
				if ("006".equals(f.getInputMode())
						||"007".equals(f.getInputMode())) {
					//设置标题
					view.setNameStr(f.getName());

					final List<OpcEnum> enums = f.getEnums();

					final LinearLayout linearLayouts = view.getLinearLayout();

					if (enums!=null) {
						for (OpcEnum e : enums) {
							//单选
							SecondProjectSonView sonView = new SecondProjectSonView(activity, f.getInputMode());
							sonView.getName().setText(e.getName());
							sonView.getCheckBox().setTag(e);
							sonView.getCheckBox().setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									final CheckBox clickBox = (CheckBox) v;
									if (clickBox.isChecked()) {
										OpcEnum clickE = (OpcEnum)v.getTag();
										for (OpcEnum ee : enums) {
											// Relies on the rows being added in the same order as
											// enums, with no other children in the layout.
											SecondProjectSonView sonView = (SecondProjectSonView) linearLayouts.getChildAt(enums.indexOf(ee));
											CheckBox box = sonView.getCheckBox();
											box.setChecked(false);
										}
										CheckBox checkBox = (CheckBox)v;
										checkBox.setChecked(true);
										view.setIdValue(clickE.getId());
									}
									else {
										clickBox.setChecked(false);
										view.setIdValue("");
									}
								}
							});
							linearLayouts.addView(sonView);
						}
					}
				}
				//时间  到期时间
				if ("008".equals(f.getInputMode())
						||"009".equals(f.getInputMode())) {
					view.setNameStr(f.getName());

					//时间控件
					final EditText edit = view.getEdit();
					edit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog id is the line's position in forms; for example, the
							// third line opens dialog 2, which the activity builds.
							activity.showDialog(forms.indexOf(f));
						}
					});
				}

				//图片
				if ("020".equals(f.getInputMode())) {
					view.setNameStr(f.getName());

					final ImageView addImage = view.getAddImageView();

					// The field view is stored as the tag so the click can record it as
					// currentView.
					addImage.setTag(view);

					addImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//获得当前控件
							currentView = (SecnodProjectView) v.getTag();
							//获得图片容器	
							image_LinearLayout = view.getImageLinearLayout();
							//获得存放控件url的容器
							imgUrl = view.getImgUrl();
							//创建选择dialog
							createDialog();
						}
					});
				}

				activity_form_LinearLayout.addView(view);
			}
		}
	}



	/**
	 * 展示图片
	 * @param myPicturePath
	 */
	public void showImage(final String myPicturePath) {
		if (myPicturePath!=null&&!myPicturePath.equals("")) {
			// Decodes the picture at a quarter of the screen width plus 20 px on each side; at 720
			// px wide that is 200 × 200.
			currPhoto = PictureUtil.resizeBitMapImage1(myPicturePath,(dm.widthPixels/4+20),(dm.widthPixels/4+20),opcAplication);
			//为空返回
			if (currPhoto==null) {
				return ;
			}

			//图片url存入控件
			imgUrl.add(myPicturePath);

			ImageView newImage = null;

			// A field holds up to four images, shown in the first hidden slot. Reaching four hides the
			// add button, so normally no fifth path is added.
			if (imgUrl.size() <= 4) {
				// Takes the first of the four slots that is not visible, so a gap left by a
				// deletion is filled before later slots.
				for (int i = 0; i < 4; i++) {
					ImageView slot = (ImageView) currentView.getImageViews().get(i);
					if (slot.getVisibility() != View.VISIBLE) {
						newImage = slot;
						break;
					}
				}
			}
			if (newImage == null) {
				return;
			}
			// The add button is hidden once the field holds four paths and stays visible below
			// that.
			currentView.getAddImageView().setVisibility(imgUrl.size() == 4 ? View.GONE : View.VISIBLE);
			newImage.setVisibility(View.VISIBLE);

			// Each slot is a quarter of the screen width minus 16 px; at 720 px wide that is 164 ×
			// 164, with 5 px margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels/4-10-6, dm.widthPixels/4-10-6);
			params.setMargins(5, 5, 5, 0);
			newImage.setLayoutParams(params);
			newImage.setScaleType(ScaleType.CENTER);
			newImage.setTag(currentView);
			newImage.setImageBitmap(currPhoto);
			// Captured so later taps on this image act on this field even after currentView moves
			// to another field.
			final SecnodProjectView owner = currentView;
			//设置点击事件，弹出删除对话框
			newImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replaces the tag with the picture path, which the delete handler uses to
					// find the path to remove.
					v.setTag(myPicturePath);
					ImageView imageView = (ImageView) v;
					owner.setRemoveImageView(imageView);
					createRemoveDialog(owner);
				}
			});
		}
	}

	/**
	 * 判断是否有sd卡
	 * @return
	 */
	public boolean isHasSdcard(){
		// True only when external storage is mounted.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}


	/**
	 * 弹出删除图片
	 */
	public void createRemoveDialog(final SecnodProjectView sv){
		lDialog_remove = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

		lDialog_remove.setContentView(R.layout.image_remove);
		ok = (Button) lDialog_remove.findViewById(R.id.image_remove_ok);
		canel = (Button) lDialog_remove.findViewById(R.id.image_remove_canel);

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//获得被点击的imageview
				ImageView removeImageView = sv.getRemoveImageView();

				if (removeImageView!=null) {
					List<String> urlList = sv.getImgUrl();
					addImage = sv.getAddImageView();
					//获取url,移除改url
					urlList.remove((String) removeImageView.getTag());
					removeImageView.setImageBitmap(null);
					removeImageView.setVisibility(View.GONE);

					lDialog_remove.dismiss();

					// Removing a path frees room, so the add button is shown again below four
					// images.
					if (urlList.size()<4) {
						addImage.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		canel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog_remove.cancel();
			}
		});
		lDialog_remove.show();
	}

	/**
	 * 选择对话框
	 */
	public void createDialog(){
		// The chooser is built once; its take and select buttons route to this fragment's onClick.
		if (lDialog==null) {
			lDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.setContentView(R.layout.image_select);
			take = (Button) lDialog.findViewById(R.id.iamge_select_take);
			select = (Button) lDialog.findViewById(R.id.iamge_select_select);
			take.setOnClickListener(this);
			select.setOnClickListener(this);
		}
		lDialog.show();
	}

	//销毁bitmap
	private void destoryBimap()
	{
		// Recycles the bitmap once and drops the reference, so calling again does nothing.
		if (bMap != null && !bMap.isRecycled()) {
			bMap.recycle();
			bMap = null;
		}
	}
}
