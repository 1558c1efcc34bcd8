/*
 * Shows a visit step's first-level check items in a spinner and writes user input straight back
 * into the step's Dot and Image objects: each item's comment, its second-level inputs and up to
 * eight photos. initDataCallBack builds one hidden photo row per item and fills the spinner. Each
 * spinner selection rebuilds the second-level views, shows that item's row and reloads its
 * thumbnails on a background task. The add-photo button starts the camera with a file name kept in
 * currentFileUrl, and onActivityResult turns the result into a thumbnail and an Image entry.
 * Pausing stamps ids and metadata onto the step, recomputes its status code and stores it, while
 * the next button first enforces the required fields.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.dao.VisitDao;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForVisiting;
import com.dortalio.kqtong.service.UpVisitDataService;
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
 * The spinner callback, the camera result, the thumbnail task and the save path all share these
 * fields, so currentDotInfo, dotImagesList and currentLay must refer to the same selected item for
 * photos and comments to land on the right Dot.
 */
@SuppressLint("InflateParams")
public class VisitPhotoActivity extends BaseActivityForVisiting {

	Button ok,canel;
	Dialog lDialog_remove;
	LinearLayout bottomLay,project,secnod;
	/**
	 * Replaced by step.getDot() in initDataCallBack, so it stays empty until data arrives; while
	 * it is empty, onPause and the add button do nothing.
	 */
	List<Dot> firstProj = new ArrayList<Dot>();
	ImageView takePicture;
	TextView selectDate;
	/**
	 * One horizontal photo row per first-level item, in firstProj order, so a spinner position is
	 * also the index of its row.
	 */
	List<LinearLayout> image_LinearLayoutList = new ArrayList<LinearLayout>();  
	EditText comment;
	/**
	 * The same list object as the selected Dot's images, so adding to it adds the photo to that
	 * Dot.
	 */
	List<Image> dotImagesList = null;
	Dot currentDotInfo;
	/**
	 * Scratch slot: the decoders write the latest bitmap here and callers copy it into the Image
	 * right after, both on the UI thread and in the background thumbnail task.
	 */
	Bitmap currPhoto,bMap = null; 
	DisplayMetrics dm;  
	Spinner spinner;
	int imagesWidth = 190;
	/**
	 * True until the first spinner callback, which has no previously selected item whose comment
	 * needs saving.
	 */
	boolean  isFirstSpinner=true;
	LinearLayout currentLay;
	int imageCount;
	/**
	 * Set by the first spinner selection; until then no row or image list is selected, so camera
	 * results are not shown.
	 */
	boolean isCallBack = false; 
	File file;
	ProgressDialog dialog;
 	/**
 	 * Binds the views and then measures the screen; dm must be filled before any thumbnail is
 	 * sized, since every thumbnail and decode size derives from dm.widthPixels/8.
 	 */
 	public void findView() {
		
		setContentView(R.layout.visiting_display);
		project = (LinearLayout)findViewById(R.id.visit_sign_project_LinearLayout);
		secnod = (LinearLayout)findViewById(R.id.visit_sign_secnod_LinearLayout);
		takePicture = (ImageView)findViewById(R.id.visit_sign_project_add);
		selectDate = (TextView)findViewById(R.id.visitstep_header_selectDate);
		bottomLay = (LinearLayout)findViewById(R.id.visit_sign_project_bottom);
		comment = (EditText)findViewById(R.id.visit_sign_project_comment);
		spinner = (Spinner)findViewById(R.id.visit_sign_project_spinner);
		super.findView();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts the width to dp, takes an eighth and converts it back to pixels.
		imagesWidth = DisplayUtil.dip2px(opcAplication, DisplayUtil.px2dip(opcAplication, dm.widthPixels)/8);
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Saving waits until the step's items have loaded, since setData and checkIsNull walk
		// firstProj and read step and point.
		if(firstProj!=null&&firstProj.size()!=0){
			// setData runs first so the comment, ids and item links are in the step before the
			// background save reads it.
			setData();
			save();
		}
	}

	public void setListenner() {
		super.setListenner();
		takePicture.setOnClickListener(this);
		//一级项目批注
		comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// When fillSecnodProj calls comment.setText for a newly selected item, this
				// watcher fires again and writes the same text back to that item.
				if(currentDotInfo!=null){
					currentDotInfo.setInfo(s.toString());
				}
			}
		});
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				// Stored so that initDataCallBack can reselect the same item through
				// spinner.setSelection.
				currentSpinnerItem=position;
				// Must run before currentDotInfo is reassigned, so the comment box's text goes to
				// the item being left rather than the one being entered.
				if(!isFirstSpinner){
					saveCurrentProj();
				}
				currentDotInfo = firstProj.get(position);
				fillSecnodProj(position);
				
				currentLay = image_LinearLayoutList.get(position);
				isCallBack=true;
				// Shows only the selected item's row; the other rows stay in bottomLay but hidden.
				for(LinearLayout lay:image_LinearLayoutList){
					if(position==image_LinearLayoutList.indexOf(lay)){
						lay.setVisibility(View.VISIBLE);
					}else{
						lay.setVisibility(View.GONE);
					}
				}
				
				isFirstSpinner=false;
				dotImagesList = currentDotInfo.getImages();
				// A capture file name still pending at selection time is recorded against the
				// newly selected item with an /sdcard path and the current time, then cleared so
				// it is not added twice.
				if(currentFileUrl!=null){
					Image i = new Image();
					i.setId(UUID.randomUUID().toString());
					i.setOldUrl("");
					i.setUrl("/sdcard/dortalio_picture/"+currentFileUrl);
					currentFileUrl = null;
					i.setItemId(currentDotInfo.getId());
					i.setPhotoDate(AllDate.get24DateTime());
					dotImagesList.add(i);
				}
				// Eight photos is the cap: the add button is hidden at 8 or more and shown below
				// that.
				int imageCount = imageListValidSize(dotImagesList);
				if(imageCount>=8){
					takePicture.setVisibility(View.GONE);
				}else{
					takePicture.setVisibility(View.VISIBLE);
				}
				if(dotImagesList!=null&&imageListValidSize(dotImagesList)>0){
					// Decodes thumbnails off the UI thread. onPreExecute empties every row,
					// doInBackground decodes each image with a non-empty URL, and onProgressUpdate
					// adds one clickable thumbnail per decoded image to the row at the selected
					// position.
					new AsyncTask<Integer, Image, Void>(){
						// A copy, so photos added to dotImagesList while the task runs do not
						// disturb its iteration.
						final List<Image> images = new ArrayList<Image>(dotImagesList);
						protected void onPreExecute() {
							for(LinearLayout l:image_LinearLayoutList){
								l.removeAllViews();
							}
							
						};
						
						protected Void doInBackground(Integer... params) {
							for(Image i:images){
								if(i.getUrl()!=null&&!i.getUrl().equals("")){
									i.setPhoto(null);
									makeCurrPhoto(i.getUrl(),i);
									
									// Carries the spinner position passed to execute over to
									// onProgressUpdate, which runs on the UI thread.
									index=params[0];
									publishProgress(i);
								}
							}
							return null;
						};
						
						protected void onProgressUpdate(Image... values) {
							super.onProgressUpdate(values);
							final ImageView imageView = createImageView();
							imageView.setImageBitmap(values[0].getBitMap());
							image_LinearLayoutList.get(index).addView(imageView);
							imageView.setTag(values[0]);
							imageView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Records the tapped thumbnail as the one the remove dialog
									// acts on.
									removeImageView = imageView;
									createRemoveDialog();
								}
							});
						};
						int index = 0;
					}.execute(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Copies the comment box into the selected item; does nothing before any item is selected.
	 */
	protected void saveCurrentProj(){
		if(currentDotInfo!=null){
			currentDotInfo.setInfo(comment.getText().toString());
		}
	}

	/**
	 * Rebuilds the second-level inputs for currentDotInfo, one SecnodProjectView per Dot whose
	 * input mode is matched below; Dots with other modes get no view. Each view's listeners write
	 * straight into its Dot, so no separate save step is needed.
	 */
	protected void fillSecnodProj(int index){
		List<Dot> secnodProj = currentDotInfo.getDot();
		comment.setText(currentDotInfo.getInfo());
		secnod.removeAllViews();
		for (final Dot d : secnodProj) {
			// The two check boxes act as yes/no: yes stores isOk "1", no stores "0" and unticks
			// the other, and unticking either stores "", which checkIsNull treats as unanswered.
			if(d.getInputMode().equals("001")){   //001是复选框多选一
				final SecnodProjectView s1 = new SecnodProjectView(this,"001");

				s1.getCheckBox().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox)v;
						if(checkBox.isChecked()){
							d.setIsOk("1");
							s1.getCheckBoxNot().setChecked(false);
						}else{
							d.setIsOk("");
						}
					}
				});
				s1.getCheckBoxNot().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox)v;
						if(checkBox.isChecked()){
							d.setIsOk("0");
							s1.getCheckBox().setChecked(false);
						}else{
							d.setIsOk("");
						}
					}
				});
				if(d.getIsOk()!=null&&d.getIsOk().equals("1")){
					s1.getCheckBox().setChecked(true);
				}
				if(d.getIsOk()!=null&&d.getIsOk().equals("0")){
					s1.getCheckBoxNot().setChecked(true);
				}
				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}
			// Text modes keep the typed text in iDecimal; because the watcher is attached before
			// setText, loading the stored value writes it back to itself.
			if(d.getInputMode().equals("002")||d.getInputMode().equals("003")||d.getInputMode().equals("004")||d.getInputMode().equals("010")){
				final SecnodProjectView s1 = new SecnodProjectView(this,d.getInputMode());
				s1.getEdit().addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
			// Dropdown: the enum flagged isOk "1" becomes the initial selection. Each selection
			// resets every enum to "0", sets the chosen one to "1" and stores its id as
			// selectEnumId. Spinner also reports its initial selection once laid out, so when no
			// enum is flagged the first one becomes selected.
			if(d.getInputMode().equals("005")){   //005是下拉菜单
				final SecnodProjectView s1 = new SecnodProjectView(this,d.getInputMode());
				Spinner spinners = s1.getSpinner();
				final List<OpcEnum> enums = d.getEnums();
				if(enums!=null){ 
					ArrayAdapter adapter = getSecnodProjectSpinner(enums);
					spinners.setAdapter(adapter);
					// If several enums are flagged, the last one wins both the selection and
					// selectEnumId.
					for(OpcEnum e:enums){
						if("1".equals(e.getIsOk())){
							spinners.setSelection(enums.indexOf(e));
							d.setSelectEnumId(e.getId());
						}
					}
				}
				spinners.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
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
			// Mode 008 builds its view from the Dot itself and shows iDecimal; no listener is
			// attached here.
			if(d.getInputMode().equals("008")){
				final SecnodProjectView s1 = new SecnodProjectView(this,d);
				s1.setNameStr(d.getName());
				s1.getEdit().setText(d.getiDecimal());
				secnod.addView(s1);
			}
			// Check boxes that act as single choice with deselect: ticking one unticks all the
			// others and selects its enum, and tapping the selected enum clears every flag and
			// selectEnumId. Children of linearLayouts are added in enum order, so enums.indexOf
			// finds each enum's box.
			if(d.getInputMode().equals("006")||d.getInputMode().equals("007")){
				final SecnodProjectView s1 = new SecnodProjectView(this, d.getInputMode());
				final List<OpcEnum> enums =  d.getEnums();
				final LinearLayout linearLayouts = s1.getLinearLayout();
				if(enums!=null){
					for (final OpcEnum e:enums) {
						final SecondProjectSonView sonView = new SecondProjectSonView(this, d.getInputMode());
						sonView.getName().setText(e.getName());
						sonView.getCheckBox().setTag(e);
						sonView.getCheckBox().setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								OpcEnum clickE = (OpcEnum)v.getTag();
								if("1".equals(clickE.getIsOk())){
									for (OpcEnum ee : enums) {
										ee.setIsOk("0");
										SecondProjectSonView sonView = (SecondProjectSonView)linearLayouts.getChildAt(enums.indexOf(ee));
										CheckBox box = sonView.getCheckBox();
										box.setChecked(false);
										d.setSelectEnumId("");
									}
								}else{
									for (OpcEnum ee : enums) {
										ee.setIsOk("0");
										SecondProjectSonView sonView = (SecondProjectSonView)linearLayouts.getChildAt(enums.indexOf(ee));
										CheckBox box = sonView.getCheckBox();
										 box.setChecked(false);
									}
									clickE.setIsOk("1");
									d.setSelectEnumId(e.getId());
									((CheckBox)v).setChecked(true);
								}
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
	
	public void initData() {
		super.initData();
	}
	
	/**
	 * Runs once step and point have loaded and returns early otherwise. The rows must exist before
	 * the adapter is set, because the resulting selection callback indexes image_LinearLayoutList
	 * by position.
	 */
	public void initDataCallBack() {
		if(step==null||point==null){
			return;
		}
		// firstProj becomes the step's own list, so edits land on the step that save writes.
		firstProj = step.getDot();
		selectDate.setText(step.getDocDate());
		for (Dot dot : firstProj) {
			LinearLayout lay = new LinearLayout(this);
			lay.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lay.setLayoutParams(params);
			lay.setVisibility(View.GONE);
			image_LinearLayoutList.add(lay);
			bottomLay.addView(lay);
		}
		ArrayAdapter adapter = getFirstProjectSpinner(firstProj); //返回ArrayAdapter,层层调用，加载下拉列表内容函数
		spinner.setAdapter(adapter);
		spinner.setSelection(currentSpinnerItem);
	}
	
	/**
	 * getView inflates a new closed-state view every time, while getDropDownView reuses
	 * convertView; both show the Dot name. The drop-down reads firstProj rather than list, and the
	 * two are the same list when called from initDataCallBack.
	 */
	private ArrayAdapter getFirstProjectSpinner(final List<Dot> list){
		ArrayAdapter adapter = new ArrayAdapter(this,R.layout.opc_spinner_item_bg,list){
			@Override
			public View getDropDownView(final int position, View convertView,
					ViewGroup parent) {
				if(convertView==null){
					convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView)convertView.findViewById(R.id.opc_spinner_item_name);
				label.setText(firstProj.get(position).getName());
				return convertView;
			}
			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Dot dot = list.get(position);
				View view = LayoutInflater.from(opcAplication).inflate(R.layout.opc_spinner_item_bg, null);
				TextView text = (TextView)view.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(dot.getName());
				return view;
			}
		};
		return adapter;
	}
	/**
	 * Same pattern for a second-level dropdown, showing enum names.
	 */
	private ArrayAdapter getSecnodProjectSpinner(final List<OpcEnum> list){
		ArrayAdapter adapter = new ArrayAdapter(this,R.layout.opc_spinner_item_bg,list){
			@Override
			public View getDropDownView(final int position, View convertView,
					ViewGroup parent) {
				if(convertView==null){
					convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView)convertView.findViewById(R.id.opc_spinner_item_name);
				label.setText(list.get(position).getName());
				return convertView;
			}
			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				OpcEnum o = list.get(position);
				View view = LayoutInflater.from(opcAplication).inflate(R.layout.opc_spinner_item_bg, null);
				TextView text = (TextView)view.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(o.getName());
				return view;
			}
		};
		return adapter;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// Creates an empty .jpg named by the current milliseconds under the external storage
			// dortalio_picture folder and asks the camera to write there; the name stays in
			// currentFileUrl until onActivityResult or the next spinner selection uses it.
			case R.id.visit_sign_project_add:   //在图片ImageView中加号+
				if(firstProj==null||firstProj.size()==0){
					return;
				}
				destoryBimap();
				try {
					currentFileUrl = System.currentTimeMillis()+".jpg";
					String SDCARD = Environment.getExternalStorageDirectory() + "/";
	                String basePath = SDCARD + "dortalio_picture";
	                File dir = new File(basePath);
	                if (!dir.exists()) {
	                    // mkdir creates only the last folder, so the external storage root must
	                    // already exist.
	                    dir.mkdir();
	                }
	                file = new File(dir, currentFileUrl);
	                // Deleting first means createNewFile starts from an empty file, which is
	                // created only when storage is mounted.
	                file.delete();
	                if (!file.exists() && Environment.getExternalStorageState().equals(
	                        Environment.MEDIA_MOUNTED)) {
	 
	                    file.createNewFile();
	                } 
					Intent intent0 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent0.putExtra("return-data", true);
					intent0.putExtra("rotation", 90);
					intent0.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					// Request code 1111 is matched in onActivityResult. If createNewFile throws,
					// the camera is not started but currentFileUrl keeps the new name.
					startActivityForResult(intent0,1111);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case R.id.visiting_top_next:
				// With isClickNext set, checkIsNull marks the step complete ("1") when nothing
				// required is missing; the flag is reset when a required field blocks moving on.
				isClickNext=true;
				boolean isAccessMustCheck = checkIsNull("01");   //如果提示是必填项，则传递必填01 
				if(!isAccessMustCheck){
					nextStep();
				}else{
					isClickNext=false;
				}
				break;
		}
	}
	
	/**
	 * Walks every first-level item and its second-level items. With type "01" it stops at the
	 * first missing required entry, shows a toast naming it and returns true without touching the
	 * status. Otherwise it tracks isAllNull (nothing entered anywhere) and isAccessMustCheck (no
	 * required entry missing), updates the step's status code and returns false.
	 */
	private boolean checkIsNull(String type){  //如果提示是必填项，则传递必填01
		boolean isAllNull = true;
		boolean isAccessMustCheck = true;
		
		
		for (Dot d : firstProj) { //遍历firstproj集合中的所有Dot
			if(d.getInfo()!=null&&!d.getInfo().equals("")){  
				isAllNull = false;
			}else{
				// isNull "0" marks a required comment; isPhoto "1" further down marks a required
				// photo.
				if(d.getIsNull().equals("0")){  //若：下方Dot包含必填项，
					isAccessMustCheck = false;  //则：isAccessMustCheck为false
					if("01".equals(type)){    //若：Dot中name属性为必填项，弹出Toast
						showToast(d.getName()+"内容不能为空");
						return true;
					}
				}
			}
			List<Image> images = d.getImages();
			if(images!=null){
				boolean isAllUrlIsNull = true;
				for (Image i : images) {
					// A photo counts only if its URL is non-empty, so photos removed through the
					// dialog, whose URL is set to "", do not satisfy the requirement.
					if(i.getUrl()!=null&&!i.getUrl().equals("")){
						isAllUrlIsNull = false;
						isAllNull = false;
						break;
					}
				}
				if(isAllUrlIsNull&&d.getIsPhoto().equals("1")){
					isAccessMustCheck = false;
					if("01".equals(type)){
						showToast(d.getName()+"照片不能为空");
						return true;
					}
				}
			}else{
				if(d.getIsPhoto().equals("1")){     //若：下方图片ImageView（IsPhoto）为1，则必填
					isAccessMustCheck = false;
					if("01".equals(type)){ //弹出toast
						showToast(d.getName()+"照片不能为空");
						return true;
					}
				}
			}
			
			List<Dot> secnods = d.getDot();
			for (Dot dd : secnods) {
				// A second-level entry is empty only when iDecimal, isOk and selectEnumId are all
				// null or empty.
				if((dd.getiDecimal()==null||dd.getiDecimal().equals(""))&&(dd.getIsOk()==null||dd.getIsOk().equals(""))&&(dd.getSelectEnumId()==null||dd.getSelectEnumId().equals(""))){
					if(dd.getIsNull().equals("0")){ //若：二级目录中必填项为0
						isAccessMustCheck = false;
						if("01".equals(type)){ //若：Dot中name属性为必填项，弹出Toast
							showToast(d.getName()+dd.getName()+"不能为空");
							return true;
						}
					}
				}else{
					isAllNull = false;
				}
			}
		}
		
		// After pressing next the status is "1". Otherwise "-1" becomes "0" when everything is
		// empty, and "0" becomes "-1" once anything is filled. "1" falls back to "0" or "-1" when
		// a requirement is now unmet. Any other code becomes "1" if all requirements are met, else
		// "0" or "-1". For example, a stored "1" with a required photo removed but a comment kept
		// becomes "-1".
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
				if(!isAccessMustCheck){   //若：下方Dot包含必填项，则：isAccessMustCheck为false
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
	
	private void save(){
		new SavePreAsyn().execute();
	}
	
	/**
	 * Runs in the background. It recomputes the status with type "02", which never returns early
	 * or shows a toast, stores the step, and starts the upload service when a connection is
	 * reported. It then updates the point's today-visit record with the current time, visit id and
	 * upload flag.
	 */
	private class SavePreAsyn extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
			VisitDao visitDao = new VisitDao(opcAplication);
			checkIsNull("02");
			visitDao.updateStep(step);
			if(DisplayUtil.isConnect(opcAplication)){
				Intent serviceUpVisitData = new Intent(VisitPhotoActivity.this,UpVisitDataService.class);
				startService(serviceUpVisitData);
			}
			PointDao dao = new PointDao(opcAplication);
			dao.updateTodayVisitById(point.getId(), AllDate.getCurrentTime(), step.getVisitdailyId(), step.getIsUpLoad());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Fills the step with the point, the employee and current-time dates before storing;
	 * visitdailyId is generated only once. Dots and second-level dots get a random id only when
	 * they have none.
	 */
	private void setData(){
		if(currentDotInfo!=null){
			currentDotInfo.setInfo(comment.getText().toString());
		}
		step.setPointId(point.getId());
		step.setPoint(point.getName());
		step.setDocDate(AllDate.getCurrentTime());
		step.setVisitDocDate(AllDate.getCurrentTime());
		step.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		if(step.getVisitdailyId()==null){
			step.setVisitdailyId(UUID.randomUUID().toString());
		}
		for (Dot d : firstProj) {
			List<Image> imagesList = d.getImages();
			// Links each photo to its item, since showImage creates Images without an item id;
			// photoDate is reset to the current time on every call.
			for(Image img:imagesList){
				img.setItemId(d.getId());
				img.setId(img.getId()==null?UUID.randomUUID().toString():img.getId());
				img.setPhotoDate(AllDate.get24DateTime());
			}
			d.setImages(imagesList);
			List<Dot> secnods = d.getDot();
			d.setId(d.getId()==null?UUID.randomUUID().toString():d.getId());
			if(secnods!=null){
				for (Dot dd : secnods) {
					dd.setId(dd.getId()==null?UUID.randomUUID().toString():dd.getId());
				}
			}
		}
	}
	
	/**
	 * Adds the photo just captured to the selected item. A thumbnail decoded to an eighth of the
	 * screen width plus 20 px goes into currentLay, and an Image with the current location and
	 * time is appended to dotImagesList. At a 1080 px width the decode target is 155 px and the
	 * view is 125 px square.
	 */
	private void showImage(String picturePath){
		// Cleared first so a later spinner selection does not add the same file again.
		currentFileUrl=null;
		currPhoto = PictureUtil.resizeBitMapImage1(picturePath,dm.widthPixels/8+20, dm.widthPixels/8+20,opcAplication);
		final ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels/8-10,dm.widthPixels/8-10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ScaleType.CENTER);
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
		img.setId(img.getId()==null?UUID.randomUUID().toString():img.getId());
			
		dotImagesList.add(img);
		image.setTag(img);
		image.setImageBitmap(currPhoto);
		int imageCount = imageListValidSize(dotImagesList);
		// Only hides the button; the spinner callback or a removal shows it again.
		if(imageCount>=8){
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
	 * Same square thumbnail layout as showImage, used by the background loader.
	 */
	private ImageView createImageView(){
		final ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels/8-10,dm.widthPixels/8-10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ScaleType.CENTER);
		return image;
	}
	
	
	/**
	 * Paths containing "http" are downloaded by loadImage and others are decoded from local
	 * storage. Both go through the shared currPhoto field, so the Image gets a null bitmap when a
	 * download fails.
	 */
	private void makeCurrPhoto(String picturePath,Image img){
		if(!picturePath.contains("http")){
			currPhoto = PictureUtil.resizeBitMapImage2(picturePath,dm.widthPixels/8+20, dm.widthPixels/8+20,opcAplication);
			img.setBitMap(currPhoto);
		}else{
			currPhoto = null;
			loadImage(picturePath);
			img.setBitMap(currPhoto);
		}
	}
	
	
	/**
	 * Builds the thumbnail from the hard-coded /sdcard path plus the pending file name; isCallBack
	 * ensures a row and an image list are already selected.
	 */
	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture adds no thumbnail.
		if(requestCode==1111&&isHasSdcard()&&resultCode!=RESULT_CANCELED&&isCallBack){
			showImage("/sdcard/dortalio_picture/"+currentFileUrl);
			imageCount++;
		}else if(requestCode==1111&&resultCode==RESULT_CANCELED){
			// Clearing the pending name keeps the next spinner selection from recording the empty
			// file.
			currentFileUrl=null;
		}
	}

	public static boolean isHasSdcard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * 回收位图
	 */
	private void destoryBimap(){
		// Nulls the field after recycling so a second call does nothing.
		if(bMap!=null&&!bMap.isRecycled()){
			bMap.recycle();
			bMap = null;
		}
	}
	/**
	 * 删除图片
	 */
	ImageView removeImageView;
	/**
	 * Builds the dialog once and reuses it. Confirming removes removeImageView from its row and
	 * shows the add button again. It blanks the Image's URL instead of deleting the Image, so the
	 * Image stays in the item's list while checkIsNull and the thumbnail loader skip it.
	 */
	public void createRemoveDialog() {
		if(lDialog_remove == null){
			lDialog_remove =  new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog_remove.setContentView(R.layout.image_remove);
			ok = (Button)lDialog_remove.findViewById(R.id.image_remove_ok);
			canel = (Button)lDialog_remove.findViewById(R.id.image_remove_canel);
			ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(removeImageView!=null){
						LinearLayout layout = (LinearLayout) removeImageView.getParent();
						layout.removeView(removeImageView);
						((Image)removeImageView.getTag()).setUrl("");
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
	 * Downloads the image twice, first only its bounds and then the pixels with a power-of-two
	 * sample size, so only the reduced bitmap is held. The ratio uses integer division along
	 * whichever side differs more from the target of width/8+20. On a 1080 px screen the target is
	 * 155, so a 1600x1200 photo is scaled by width: 1600/155 = 10, rounded down to 8, decoding to
	 * 200x150.
	 */
	private void loadImage(String purl){
		try {
			int targetWidth = dm.widthPixels/8+20;
			int targetHeight = dm.widthPixels/8+20;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream boundsStream = new URL(purl).openStream();
			try {
				BitmapFactory.decodeStream(boundsStream, null,options);
			} finally {
				boundsStream.close();
			}
			double sampleSize = 0;
			Boolean scaleByHeight = Math.abs(options.outHeight-targetHeight)>=Math.abs(options.outWidth - targetWidth);
			// Below this area threshold the sample size stays 0, which BitmapFactory treats as 1.
			// An image smaller than the target gives a ratio of 0; its log is negative infinity
			// and the power becomes 0, so it is also decoded at full size.
			if(options.outHeight*options.outWidth*2>=1638){
				if(scaleByHeight){
					double sampleSize1 = options.outHeight/targetHeight;
					sampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize1)/Math.log(2d)));
				}
				else{
					double sampleSize2 = options.outWidth/targetWidth;
					sampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize2)/Math.log(2d)));
				}
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = (int) sampleSize;
			opt.inTempStorage = new byte[128];      
			InputStream photoStream = new URL(purl).openStream();
			try {
				currPhoto = BitmapFactory.decodeStream(photoStream, null, opt);
			} finally {
				photoStream.close();
			}
		} catch (Exception e) {
			// A failure in either download leaves currPhoto null.
			e.printStackTrace();
		}
		
	}
}
