/*
 * Edits one visit step: a top spinner picks a first-level Dot from the inherited step, and the
 * screen then shows that Dot's comment, builds its second-level input widgets by input mode, and
 * shows its photos in a per-item horizontal strip. initDataCallBack builds one hidden strip per
 * first-level Dot and selects a spinner item, and each selection refills the form. Widget
 * listeners write straight into the Dot and OpcEnum objects, so the model is always current
 * without a separate collect pass. Photos are taken with the camera into external storage and
 * added in onActivityResult, and onPause stamps ids and header fields before saving in the
 * background. The next button runs checkIsNull("01"), which stops at the first missing required
 * entry.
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

public class VisitCompeteActivity extends BaseActivityForVisiting{
	
	/**
	 * Reassigned on every spinner selection; the comment watcher and saveCurrentProj write into
	 * whichever Dot it holds.
	 */
	Dot currentDotInfo;//当前一级拜访步骤
	/**
	 * Replaced by step.getDot() in initDataCallBack; its indexes match spinner positions and
	 * image_LinearLayoutList. While it stays empty, onPause skips saving.
	 */
	List<Dot> firstProj=new ArrayList<Dot>();//记录每次操作的拜访内容
	/**************用于存储每个拜访步骤的照片所在的LAYOUT
	 * 与spinner的item一一对应，每次要显示或是填充图片\
	 * 都从这里拿到相应的LinearLayout
	 */
	List<LinearLayout> image_LinearLayoutList=new ArrayList<LinearLayout>();
	/**
	 * The same list object that currentDotInfo.getImages() returns, so adding an Image here adds
	 * it to the Dot itself.
	 */
	List<Image> dotImagesList=null;//用于存储每一个一级拜访步骤 的图片，每次选择一个item时都将其赋值
	
	
	Bitmap bMap=null;
	int imagesWidth=190;//图片显示的大小，为屏幕宽度的1/8，单位为dp,所以需要调用DisplayUtil相应的方法 做一个转换
	ProgressDialog dialog;
	FirstProjAdapter adapter;//一级拜访的适配器
	LinearLayout project;//一级拜访显示的layout
	LinearLayout secnod;//二级拜访显示的LAYOUT
	ImageView takePicture;//拍照照片
	Button compete_add;//增加其他照片
	LinearLayout bottomLay;//存放照片layout的LAYOUT
	EditText comment;//评论框
	Spinner spinner;//一级拜访的选择框
	TextView selectDate;
	/**
	 * Cleared after the first spinner selection, so the first selection does not copy the comment
	 * box into a Dot before any Dot has been shown.
	 */
	boolean isFirstSpinner=true;/**
	 * 判断是否第一次spinner，如果是 ，则不需保存当前的页面
	 */
	boolean isCallBack=false;/**
	 * 当确定current数据加载完毕后 才允许进行拍照添加
	 */

	LinearLayout currentLay;/**
	 * 用于放当前一级拜访步骤所要添加的图片，如拜访步骤1，放到layout1中，拜访步骤2放到layout2中，
	 * 这样就不会出现拍照混乱的问题了，不能依靠spinner selected之后进行替换了
	 */

	File file;//照片

	/**
	 * Built lazily on first use and reused afterwards, so its button listeners are attached only
	 * once.
	 */
	Dialog lDialog_remove;
	Button ok,canel;

	/**
	 * Holds the thumbnail whose click opened the remove dialog; the dialog's OK button acts on it.
	 */
	ImageView removeImageView;//当前要删除的图片ImageView
	
	DisplayMetrics dm;//密度相关

	/**
	 * 已拍照片的计数，每次拍照返回后自增
	 */
	int imageCount;
	
	@Override
	public void findView() {
		// setContentView must come before the findViewById calls, otherwise they return null.
		setContentView(R.layout.visiting_compete);
		
		project=(LinearLayout)findViewById(R.id.visit_sign_project_LinearLayout);
		secnod=(LinearLayout)findViewById(R.id.visit_sign_secnod_LinearLayout);
		takePicture=(ImageView)findViewById(R.id.visit_sign_project_add);
		selectDate=(TextView)findViewById(R.id.visitstep_header_selectDate);
		compete_add=(Button)findViewById(R.id.visit_photo_add);
		bottomLay=(LinearLayout)findViewById(R.id.visit_sign_project_bottom);
		comment=(EditText)findViewById(R.id.visit_sign_project_comment);
		spinner=(Spinner)findViewById(R.id.visit_sign_project_spinner);
		super.findView();
		
		// dm must be filled before any thumbnail is built, because showImage, createImageView,
		// makeCurrPhoto and loadImage all size bitmaps and views from dm.widthPixels.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts the screen width to dp, takes an eighth and converts back to pixels, so the
		// width is one eighth of the screen on any density.
		this.imagesWidth=DisplayUtil.dip2px(opcAplication, (DisplayUtil.px2dip(opcAplication, dm.widthPixels)/8));
	}
	@Override
	protected void onPause() {
		super.onPause();
		// setData runs before save so that the comment, header fields and any missing ids are on
		// the step before the background task writes it.
		if (this.firstProj!=null&&this.firstProj.size()!=0) {
			setData();//设置数据
			save();//保存数据
		}
	}
	@Override
	public void setListenner() {
		super.setListenner();
		takePicture.setOnClickListener(this);
		// Every edit of the comment box is copied into the selected Dot at once, so switching
		// items or pausing never loses typed text.
		comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (currentDotInfo!=null) {
					currentDotInfo.setInfo(s.toString());
				}
			}
		});
		compete_add.setOnClickListener(this);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			@SuppressLint("SdCardPath")
			public void onItemSelected(AdapterView<?> parent, View view,final int position, long id) {
				// Stored so that initDataCallBack can restore the same item through setSelection.
				currentSpinnerItem=position;//得到要选择的item
				if (!isFirstSpinner) {
					saveCurrentProj();//如果不是第一次，则要保存,由于第一次进来，数据未加载，所以不需要保存
				}
				// currentDotInfo must change before fillSecnodProj, which reads it. The setText
				// inside fillSecnodProj fires the comment watcher, which writes the same text back
				// into the new Dot, turning a null comment into "".
				currentDotInfo=firstProj.get(position);//得到当前的一级拜访 如选择第一个 则拿到List的第一个项目
				fillSecnodProj(position);//填充相应此一级拜访下的二级拜访项目
				currentLay=image_LinearLayoutList.get(position);//得到当前一级拜访步骤下的layout，之后直接获取currentLay,就可以对相应的layout进行操作
	
				isCallBack=true;//表明当前已在进行操作，可以进行拍照操作，此时情况为改变了 一级拜访的项目之后
				
				// Only the selected item's strip is visible; the others stay attached but GONE, so
				// their thumbnails survive switching.
				for (LinearLayout lay : image_LinearLayoutList) {//只显示当前选择项对应的layout，其余隐藏
					if (position==image_LinearLayoutList.indexOf(lay)) {
						lay.setVisibility(View.VISIBLE);
					}else {
						lay.setVisibility(View.GONE);
					}
				}
				isFirstSpinner=false;//改变值，从而在后面的选择时会进行保存
				
				dotImagesList=currentDotInfo.getImages();//获得当前选择的一级拜访步骤下的图片
			
				
				// A non-null currentFileUrl means a capture was taken but its result was never
				// shown. The file is recorded under the step just selected, and the name is
				// cleared so it is not added twice.
				if (VisitCompeteActivity.this.currentFileUrl!=null) {//这里用于解决，当我们拍完照片之后，没有选择是否使用或是重新拍照 直接去选择其他项目的情况
					Image i=new Image();
					i.setId(java.util.UUID.randomUUID().toString());
					i.setOldUrl("");
					i.setUrl("/sdcard/dortalio_picture/"+currentFileUrl);
					currentFileUrl=null;
					i.setItemId(currentDotInfo.getId());
					i.setPhotoDate(AllDate.get24DateTime());
					dotImagesList.add(i);
				}
				// The camera button hides once the selected item has 8 images that count as valid,
				// and reappears when it has fewer.
				int imageCount=VisitCompeteActivity.this.imageListValidSize(dotImagesList);
				if (imageCount>=8) {
					takePicture.setVisibility(View.GONE);
				}else {
					takePicture.setVisibility(View.VISIBLE);
				}
				
				if (dotImagesList!=null&&VisitCompeteActivity.this.imageListValidSize(dotImagesList)>0) {//当这个拜访步骤下的图片为空时，直接跳过
					// Loads the selected item's thumbnails off the UI thread. The execute argument
					// is the spinner position, which decides the strip that receives the views.
					new AsyncTask<Integer, Image, Void>(){
						int index=0;
						// A copy, so images added to dotImagesList while the task runs do not
						// disturb the background iteration.
						List<Image> images=new ArrayList<Image>(dotImagesList);
						@Override
						protected void onPreExecute() {
							// Clears every strip, not just the selected one; only the selected
							// strip is refilled, and unselected strips are refilled when they are
							// selected.
							for (LinearLayout l : image_LinearLayoutList) {
								l.removeAllViews();//提前将所有的layout里的imageview移除
							}
						}
						@Override
						protected Void doInBackground(Integer... params) {
							for (Image i : images) {
									// Images with an empty URL are skipped; the remove dialog
									// blanks URLs instead of deleting entries.
									if (i.getUrl()!=null&&!i.getUrl().equals("")) {
										i.setPhoto(null);
										// Decodes a bitmap and stores it on the Image, so
										// onProgressUpdate can read it from the published value.
										makeCurrPhoto(i.getUrl(),i);
										index=params[0];
										publishProgress(i);
									}
							}
							return null;
						}
						@Override
						protected void onProgressUpdate(final Image... values) {
							super.onProgressUpdate(values);
							final ImageView imageView= createImageView();
							imageView.setImageBitmap(values[0].getBitMap());
							image_LinearLayoutList.get(index).addView(imageView);
							imageView.setTag(values[0]);
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									removeImageView=imageView;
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
	protected void saveCurrentProj() {
		// Copies the comment box into the Dot that was shown before the new selection replaces
		// currentDotInfo.
		if (this.currentDotInfo!=null) {
			this.currentDotInfo.setInfo(this.comment.getText().toString());//设置上一次一级拜访的步骤的评论内容
		}
	}
	protected void fillSecnodProj(int index) {
		// Builds one widget per second-level Dot into secnod, choosing the widget by input mode.
		// Modes not tested below add nothing. Each second-level Dot needs a non-null input mode
		// because equals is called on it.
		List<Dot> secnodProj=this.currentDotInfo.getDot();//得到二级拜访项目
		comment.setText(currentDotInfo.getInfo());//若有评论则直接填充评论
		secnod.removeAllViews();
		for (final Dot d : secnodProj) {
			// Yes/no pair: isOk holds "1" for yes, "0" for no and "" when neither box is checked.
			if (d.getInputMode().equals("001")) {//判断类型 如果是选择框类型
				final SecnodProjectView s1=new SecnodProjectView(VisitCompeteActivity.this, "001");
				s1.getCheckBox().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox)v;
						// Checking one box unchecks the other, so at most one of the pair is ever
						// checked.
						if (checkBox.isChecked()) {
							d.setIsOk("1");
							s1.getCheckBoxNot().setChecked(false);
						}else {
							d.setIsOk("");
						}
					}
				});
				s1.getCheckBoxNot().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox)v;
						if (checkBox.isChecked()) {
							d.setIsOk("0");
							s1.getCheckBox().setChecked(false);
						}else {
							d.setIsOk("");
						}
					}
				});
				// setChecked does not fire the OnClickListener, so restoring the saved state does
				// not write back into d.
				if (d.getIsOk()!=null&&d.getIsOk().equals("1")) {
					s1.getCheckBox().setChecked(true);
				}
				if (d.getIsOk()!=null&&d.getIsOk().equals("0")) {
					s1.getCheckBoxNot().setChecked(true);
				}
				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}
			// Free-text modes: every edit is stored in iDecimal.
			if (d.getInputMode().equals("002")||d.getInputMode().equals("003")||d.getInputMode().equals("004")||d.getInputMode().equals("010")) {//判断类型 如果是录入类型
				final SecnodProjectView s1=new SecnodProjectView(VisitCompeteActivity.this, d.getInputMode());
				s1.getEdit().addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}
					public void afterTextChanged(Editable s) {
						d.setiDecimal(s.toString());
					}
				});
				// The watcher is attached first, so prefilling writes the value straight back; a
				// null iDecimal becomes "".
				s1.getEdit().setText(d.getiDecimal());
				s1.setNameStr(d.getName());
				secnod.addView(s1);
			}
			
			// This view is built from the Dot itself, not from the mode string, and only its text
			// is prefilled here.
			if (d.getInputMode().equals("008")) {//判断类型 如果是录入类型
				final SecnodProjectView s1=new SecnodProjectView(VisitCompeteActivity.this, d);
				s1.setNameStr(d.getName());
				s1.getEdit().setText(d.getiDecimal());
				secnod.addView(s1);
			}
			// Drop-down mode: the choice is kept both as isOk flags on each OpcEnum and as
			// selectEnumId on d.
			if (d.getInputMode().equals("005")) {//判断类型 如果是选择类型
				final SecnodProjectView s1=new SecnodProjectView(VisitCompeteActivity.this, d.getInputMode());
				final Spinner spinners=s1.getSpinner();
				final List<OpcEnum> enums=d.getEnums();
				
				if (enums!=null) {//当没有选择的内容时，有的时候项目下没有内容选项，那么就直接跳过，显示当前空的spinner即可
					ArrayAdapter adapter=getSecnodProjectSpinner(enums);
					spinners.setAdapter(adapter);
					// Restores the spinner to the enum flagged "1"; if several are flagged, the
					// last one wins.
					for (OpcEnum e : enums) {
						if ("1".equals(e.getIsOk())) {
							spinners.setSelection(enums.indexOf(e));
							d.setSelectEnumId(e.getId());
						}
					}
				}
				spinners.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						// Resets every flag to "0" and then marks the picked enum, so after any
						// selection event exactly one enum is flagged "1".
						OpcEnum e=enums.get(position);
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
			final List<OpcEnum> enums;
			// Checkbox list that acts as a single choice which can also be cleared.
			if (d.getInputMode().equals("006")||d.getInputMode().equals("007")) {//判断类型 如果是006 或是007 则为单选框列表
				final SecnodProjectView s1=new SecnodProjectView(VisitCompeteActivity.this, d.getInputMode());
				enums=d.getEnums();
				final LinearLayout linearLayouts=s1.getLinearLayout();
				if (enums!=null) {//有的时候项目下没有内容选项，那么就直接跳过，显示当前空的列表即可
					for (final OpcEnum e : enums) {
						SecondProjectSonView sonView=new SecondProjectSonView(VisitCompeteActivity.this, d.getInputMode());
						sonView.getName().setText(e.getName());
						sonView.getCheckBox().setTag(e);
						sonView.getCheckBox().setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								OpcEnum clickE=(OpcEnum)v.getTag();
								// Decides from the model flag, not from the box, which has already
								// toggled by the time onClick runs. Clicking the chosen entry
								// clears every box and selectEnumId; clicking another entry clears
								// all boxes and then checks only that one.
								if ("1".equals(clickE.getIsOk())) {
									for (OpcEnum ee : enums) {
										ee.setIsOk("0");
										// getChildAt relies on the child views having been added
										// in the same order as enums, one per enum.
										SecondProjectSonView sonView=(SecondProjectSonView) linearLayouts.getChildAt(enums.indexOf(ee));
										CheckBox box=sonView.getCheckBox();
										box.setChecked(false);
										d.setSelectEnumId("");
									}
								}else {
									for (OpcEnum ee : enums) {
										ee.setIsOk("0");
										SecondProjectSonView sonView=(SecondProjectSonView) linearLayouts.getChildAt(enums.indexOf(ee));
										CheckBox box=sonView.getCheckBox();
										box.setChecked(false);
									}
									clickE.setIsOk("1");
									// e is the enum this listener was built for; it is the same
									// object as the tag read into clickE.
									d.setSelectEnumId(e.getId());
									CheckBox b1=(CheckBox) v;
									b1.setChecked(true);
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
	@Override
	public void initDataCallBack() {
		// Nothing is built until both step and point are present.
		if (this.step==null||this.point==null) {
			return;
		}
		this.firstProj=this.step.getDot();
		selectDate.setText(this.step.getDocDate());
		// One hidden strip per first-level Dot, added in list order, so strip index equals spinner
		// position.
		for (Dot dot : this.firstProj) {//初始化一级拜访的View布局
			LinearLayout lay=new LinearLayout(this);
			lay.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lay.setLayoutParams(params);
			lay.setVisibility(View.GONE);//全部隐藏
			image_LinearLayoutList.add(lay);
			bottomLay.addView(lay);
			
		}
		ArrayAdapter adapter=getFirstProjectSpinner(this.firstProj);
		spinner.setAdapter(adapter);
		// Setting the adapter and the selection makes the spinner report a selection, and that
		// report fills the form for the first time.
		spinner.setSelection(this.currentSpinnerItem);
	}
	
	@SuppressLint("InflateParams")
	private ArrayAdapter getFirstProjectSpinner(final List<Dot> list){
		// The closed spinner inflates a fresh view on every call; the drop-down reuses convertView
		// and reads names from firstProj, the same list passed in by initDataCallBack.
		ArrayAdapter adapter=new ArrayAdapter(this, R.layout.opc_spinner_item_bg, list){
			@Override
			public View getDropDownView(int position, View convertView,ViewGroup parent) {
				if(convertView == null) {
		            convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
		        }
		        TextView label = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
		        label.setText(firstProj.get(position).getName());
		        return convertView;
			}
			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Dot dot=list.get(position);
				View view=LayoutInflater.from(opcAplication).inflate(R.layout.opc_spinner_item_bg, null);
				TextView text=(TextView) view.findViewById(R.id.opc_spinner_item_bg_name);
				text.setText(dot.getName());
				return view;
			}
		};
		return adapter;
	}
	
	@SuppressLint("InflateParams")
	private ArrayAdapter getSecnodProjectSpinner(final List<OpcEnum> list){
		// Same layout scheme as the first-level spinner, but it lists the OpcEnum options of one
		// second-level item.
		ArrayAdapter adapter=new ArrayAdapter(this, R.layout.opc_spinner_item_bg, list){
			@Override
			public View getDropDownView(int position, View convertView,ViewGroup parent) {
				if(convertView == null) {
		            convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
		        }
		        TextView label = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
		        label.setText(list.get(position).getName());
		        return convertView;
			}
			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				OpcEnum o=list.get(position);
				View view=LayoutInflater.from(opcAplication).inflate(R.layout.opc_spinner_item_bg, null);
				TextView text=(TextView) view.findViewById(R.id.opc_spinner_item_bg_name);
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
			case R.id.visit_sign_project_add:
				// Photos are only taken once first-level items exist, since each photo is filed
				// under the selected item.
				if (this.firstProj==null||this.firstProj.size()==0) {
					return;
				}
				destoryBimap();
				Intent intent=null;
				try {
					// The file name is the current time in milliseconds plus ".jpg". It stays in
					// currentFileUrl until the camera returns or another spinner item is selected.
					this.currentFileUrl=System.currentTimeMillis()+".jpg";
				    String SDCARD = Environment.getExternalStorageDirectory() + "/";
					String basePath=SDCARD+"dortalio_picture";
					File dir = new File(basePath);
					if(!dir.exists()){
						dir.mkdir();  
					}
					file=new File(dir,this.currentFileUrl);
					// Any existing file of that name is deleted, and an empty one is created only
					// while storage is mounted; the camera app then writes into it through
					// EXTRA_OUTPUT.
					this.file.delete();
					if (!file.exists()) {
						 if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED )){
							 file.createNewFile();
						 }
					}
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);     
					intent.putExtra("return-data", true);      
					intent.putExtra("rotation",90);   
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				    // Request code 1111 is the one onActivityResult checks.
				    startActivityForResult(intent, 1111); 
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case R.id.visit_photo_add:
				Intent intent1=new Intent(this, VisitCompeteAddActivity.class);
				intent1.putExtra("ChannelId", this.point.getChannelId());
				this.startActivity(intent1);
				// Finishing this screen triggers onPause, which saves the step before the add
				// screen takes over.
				finish();
				break;
			case R.id.visiting_top_next:
				// Set before checkIsNull so that a pass marks the step complete; it is reset when
				// a required entry is missing.
				this.isClickNext=true;
				if (!(checkIsNull("01"))) {
					nextStep();
				}else {
					this.isClickNext=false;
				}
				break;
		}		
	}
	
	private boolean checkIsNull(String type) {
		// Returns true only in mode "01", at the first missing required entry, after a toast; that
		// early return skips the status update. Mode "02" never returns early, so both flags
		// reflect every item.
		boolean isAllNull=true;//用于判断一个完成的拜访下 是否内容全空 2、当此次为下一步 并且都没有填写内容 那么直接禁止选择完成
		boolean isAccessMustCheck=true;//用于检测 是否有必填项为空 允许选择完成
		for (Dot d : firstProj) {
			// A comment is required when the first-level isNull is "0".
			if (d.getInfo()==null||d.getInfo().equals("")) {//一级拜访备注为空
				if (d.getIsNull().equals("0")) {
					isAccessMustCheck=false;
					if ("01".equals(type)) {
						this.showToast(d.getName()+"内容不能为空");
						return true;
					}
				}
			}else {
				isAllNull=false;
			}
			
			// Photos are required when isPhoto is "1"; only images with a non-empty URL count, so
			// removed photos do not satisfy the rule.
			List<Image> images=d.getImages();
			if (images!=null) {
				boolean isAllUrlIsNull=true;
				for (Image i : images) {
					if (i.getUrl()!=null&&!i.getUrl().equals("")) {
						isAllUrlIsNull=false;
						isAllNull=false;
						break;//有一张照片不为空，则跳出循环
					}
				}
				if (isAllUrlIsNull&&d.getIsPhoto().equals("1")) {
					isAccessMustCheck=false;
					if ("01".equals(type)) {
						this.showToast(d.getName()+"照片不能为空");
						return true;
					}
				}
			}else {
				if (d.getIsPhoto().equals("1")) {
					isAccessMustCheck=false;
					if ("01".equals(type)) {
						this.showToast(d.getName()+"照片不能为空");
						return true;
					}
				}
			}
			
			List<Dot> secnods=d.getDot();
			for (Dot dd : secnods) {
				// A second-level item is empty only when iDecimal, isOk and selectEnumId are all
				// null or empty.
				if ((dd.getiDecimal()==null||dd.getiDecimal().equals(""))
					&&(dd.getIsOk()==null||dd.getIsOk().equals(""))&&(dd.getSelectEnumId()==null||dd.getSelectEnumId().equals(""))) {
					if (dd.getIsNull().equals("0")) {
						isAccessMustCheck=false;
						if ("01".equals(type)) {
							this.showToast(d.getName()+dd.getName()+"不能为空");
							return true;
						}
					}
				}else{
					isAllNull=false;
				}
			}
			
		}
		// Status codes: "0" not done, "-1" partly done, "1" done. Example: status "0" with one
		// comment filled becomes "-1"; status "1" after a required photo was removed, with other
		// content left, becomes "-1".
		if (isClickNext) {
			 this.step.setStatusCode("1");//点击了下一步，表示都已填写完成     0未完成 1完成 -1部分完成
		}else {
			// A "-1" step falls back to "0" only when everything is empty. It is never promoted to
			// "1" here, even when all required entries are filled.
			if (step.getStatusCode().equals("-1")) {//如果状态为部分完成
				if (isAllNull) {
					this.step.setStatusCode("0");//都为空，则改为未完成
				}
			}else if (step.getStatusCode().equals("0")) {//如果状态为未完成
				if (!isAllNull) {
					this.step.setStatusCode("-1");//都不为空，则改为部分完成
				}
			}else if (step.getStatusCode().equals("1")) {//如果状态为完成
				if (!isAccessMustCheck) {
					if (isAllNull) {
						this.step.setStatusCode("0");//都为空，则改为未完成
					}else {
						this.step.setStatusCode("-1");//有必填项为空，则改为部分完成
					}
				}
			}else {
				// Any other non-null code is set from scratch: "1" when all required entries are
				// filled, otherwise "0" or "-1" depending on whether anything is filled.
				if (!isAccessMustCheck) {
					if (isAllNull) {
						this.step.setStatusCode("0");//都为空，则改为未完成
					}else {
						this.step.setStatusCode("-1");//有必填项为空，则改为部分完成
						}
				}else {
					this.step.setStatusCode("1");//必填项都不为空 ，则设置为已完成
				}
			}
		}
		return false;
	}
	
	/**
	 * 保存步骤，在后台由 {@link SavePreAsyn} 执行
	 */
	private void save() {
		new SavePreAsyn().execute();
	}
	
	/**
	 * Runs off the UI thread on the shared step: it recomputes the status in mode "02" without
	 * toasts, writes the step, then updates the point's visit record with the current time, visit
	 * id and upload flag.
	 */
	private class SavePreAsyn extends  AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
			VisitDao visitDao=new VisitDao(opcAplication);
			checkIsNull("02");
			visitDao.updateStep(step);
			PointDao dao=new PointDao(opcAplication);
			dao.updateTodayVisitById(point.getId(), AllDate.getCurrentTime(), step.getVisitdailyId(), step.getIsUpLoad());
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	private void setData() {
		//设置一级拜访的评论内容
		if(currentDotInfo!=null){
			// Copies the comment box once more, in case the watcher has not yet captured the text
			// shown.
			this.currentDotInfo.setInfo(this.comment.getText()+"");
		}
		//设置其他相关基本数据
		step.setPointId(point.getId());
		step.setPoint(point.getName());
		step.setDocDate(AllDate.getCurrentTime());
		step.setVisitDocDate(AllDate.getCurrentTime());
		step.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		// The visit id is created only once, so repeated saves keep updating the same visit
		// record.
		if (step.getVisitdailyId()==null){
			step.setVisitdailyId(java.util.UUID.randomUUID().toString());
		}
		
		//处理一级拜访项目
		for (Dot d : this.firstProj) {
			//一级拜访项目的照片
			List<Image> imagesList=d.getImages();
			// Every save restamps photoDate with the current time and fills itemId and any missing
			// id, including for photos added by showImage, which sets neither itemId nor
			// photoDate.
			for (Image img : imagesList) {
				img.setItemId(d.getId());
				img.setId(img.getId()==null?java.util.UUID.randomUUID().toString():img.getId());
				img.setPhotoDate(AllDate.get24DateTime());
			}
			d.setImages(imagesList);
			List<Dot> secnods=d.getDot();
			// Missing ids are filled before the DAO write, so each Dot has an id once saved.
			if (d.getId()==null) {
				d.setId(java.util.UUID.randomUUID().toString());
			}
			/*-----------------一级拜访项目ID设置 结束---------------------*/
			//处理 二级拜访项目
			if (secnods==null) {
				continue;
			}
			for (Dot dd : secnods) {
				if (dd.getId()==null) {
					dd.setId(java.util.UUID.randomUUID().toString());
				}	
			}
			/*-----------------二级拜访项目ID设置 结束---------------------*/
		}
	}
	
	private void showImage(final String picturePath) {
		// Clearing the name first keeps the spinner handler from recording the same photo a second
		// time.
		this.currentFileUrl=null;
		// The bitmap is decoded to bounds of width/8+20 while the view is width/8-10; for a 1080
		// px screen that is 155 px decoded into a 125 px view.
		this.currPhoto=PictureUtil.resizeBitMapImage1(picturePath, dm.widthPixels/8+20, dm.widthPixels/8+20,opcAplication);
		final ImageView image=new ImageView(this);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dm.widthPixels/8-10, dm.widthPixels/8-10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		this.currentLay.addView(image);
		Image img=new Image();
		// Location fields are copied from the application object at the moment the photo result
		// arrives.
		img.setAddress(opcAplication.address);
		img.setCity(opcAplication.city);
		img.setCounty(opcAplication.district);
		img.setProvince(opcAplication.province);
		img.setlAT(opcAplication.latitudeStr);
		img.setlON(opcAplication.longitudeStr);
		img.setUrl(picturePath);
		img.setTime(AllDate.get24DateTime());
		img.setId(img.getId()==null?java.util.UUID.randomUUID().toString():img.getId());
		// Appending here also appends to the selected Dot's image list, since both refer to the
		// same list.
		this.dotImagesList.add(img);
		image.setTag(img);
		image.setImageBitmap(currPhoto);
		int imageCount=VisitCompeteActivity.this.imageListValidSize(dotImagesList);
		// Hides the camera button at 8 valid photos; the remove dialog shows it again.
		if (imageCount>=8) {
			takePicture.setVisibility(View.GONE);
		}
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeImageView=image;
				createRemoveDialog();
			}
		});
	}
	
	private ImageView createImageView(){
		ImageView image=new ImageView(this);
		// Same size and margins as showImage, so loaded and newly taken thumbnails line up.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dm.widthPixels/8-10, dm.widthPixels/8-10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		return image;
	}
	
	Bitmap currPhoto;
	/**
	 * Called from the background task; currPhoto is the shared hand-off between the decoder and
	 * this Image. Paths containing "http" are fetched over the network, all others are decoded
	 * from local storage.
	 */
	private void makeCurrPhoto(String picturePath,Image img) {
		if (picturePath.contains("http")) {
			this.currPhoto=null;
			loadImage(picturePath);
			img.setBitMap(currPhoto);
		}else {
			this.currPhoto=PictureUtil.resizeBitMapImage2(picturePath, dm.widthPixels/8+20, dm.widthPixels/8+20,opcAplication);
			img.setBitMap(currPhoto);
		}
	}
	
	@SuppressLint("SdCardPath")
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		// Reacts only to the camera request and only while external storage is mounted.
		if (requestCode==1111&&isHasSdcard()) {  
			// If a result arrives before any spinner selection, the name is kept, and the next
			// selection records it through the path in the spinner handler.
			if (resultCode != RESULT_CANCELED&&this.isCallBack) {  
				 showImage("/sdcard/dortalio_picture/"+currentFileUrl);
				 imageCount++;
			}else if (resultCode == RESULT_CANCELED) {
				// A cancelled capture clears the name, so the empty file is never recorded.
				currentFileUrl=null;
			}  
		}  
	} 
	
	public static boolean isHasSdcard() {   
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
	} 
	
	private void destoryBimap() {
		// Recycles bMap only when it is held and not already recycled, then drops the reference.
		if (bMap != null && !bMap.isRecycled()) { 
			bMap.recycle(); 
			bMap = null; 
		} 
	}
	
	
	public void createRemoveDialog(){
		if (lDialog_remove==null) {
			lDialog_remove=new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog_remove.setContentView(R.layout.image_remove);
			ok=(Button)lDialog_remove.findViewById(R.id.image_remove_ok);
			canel=(Button)lDialog_remove.findViewById(R.id.image_remove_canel);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The view is removed from whatever strip holds it. The Image stays in the
					// list with a blank URL, so loaders, valid counts and checkIsNull all skip it.
					if (removeImageView!=null) {
						LinearLayout layout=(LinearLayout)removeImageView.getParent();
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
	 * 通过网络加载图片
	 * @param purl 网络地址
	 */
	private void loadImage(String purl){
		 try {  
			 int targetWidth = dm.widthPixels/8+20;  
		     int targetHeight = dm.widthPixels/8+20;  
		     //Get exact size  
		     BitmapFactory.Options options = new BitmapFactory.Options();  
		     options.inJustDecodeBounds = true;  
		     //解码图片流     
		     InputStream in=new URL(purl).openStream();
		     try {
		    	 BitmapFactory.decodeStream(in, null, options);
		     } finally {
		    	 in.close();
		     }
		     double sampleSize = 0;  
		     // Scales by the side that is farther from its target. Example: 2000x1500 with target
		     // 155 gives |1500-155|=1345 < |2000-155|=1845, so width is used: 2000/155 is 12 by
		     // integer division, which rounds down to the power of two 8.
		     Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);  
		     // Very small images skip scaling and keep sampleSize 0, which decodes at full size.
		     // An image narrower than the target gives a ratio of 0; log(0) is negative infinity
		     // and 2 to that power is 0, so it also decodes at full size.
		     if (options.outHeight * options.outWidth * 2 >= 1638) {  
		    	 sampleSize = (scaleByHeight) ? options.outHeight / targetHeight : options.outWidth / targetWidth;  
		    	 sampleSize = (int) Math.pow(2.0d, Math.floor(Math.log(sampleSize) / Math.log(2.0d)));  
		     }  
		     //Get image thumbnail  
		     BitmapFactory.Options opt = new BitmapFactory.Options();  
		     opt.inSampleSize = (int)sampleSize;  
		     opt.inTempStorage = new byte[128];  
		     //解码图片流  
		     
		     InputStream in2=new URL(purl).openStream();
		     try {
		    	 this.currPhoto=BitmapFactory.decodeStream(in2, null, opt);
		     } finally {
		    	 in2.close();
		     }
	        } catch (Exception e) {  
	        	// Any network or decode failure leaves currPhoto null, because makeCurrPhoto
	        	// cleared it before the call, so the Image gets no bitmap.
	        	e.printStackTrace();
	        }  
	}
}
