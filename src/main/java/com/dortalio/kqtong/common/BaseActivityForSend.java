/*
 * Shared base for screens that attach up to four photos and pick recipients and a job position
 * before sending. Taking or choosing a photo starts the camera or gallery for a result.
 * onActivityResult passes the path to a worker thread that builds a thumbnail, and the handler
 * then adds it to image_LinearLayout and imgUrl on the UI thread; tapping a thumbnail opens a
 * dialog that removes it. imageCount, imgUrl and the add button's position change together across
 * these steps. findView must run before any photo is shown, because it fills dm, and subclasses
 * must assign back and mPager before setListenner runs.
 */
package com.dortalio.kqtong.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.dao.OADao;
import com.dortalio.dto.PhotoDto;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.InputForDealTotalAdapter;
import com.dortalio.kqtong.office.SelectLinkOrgPage;
import com.dortalio.kqtong.office.SelectLinkPersonPage;
import com.dortalio.pojo.Contracts;
import com.dortalio.pojo.Note;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.SaveNoteRequest;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.PictureUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/*
 * 图片拍摄，选择，删除通用的父类。
 */
public class BaseActivityForSend extends BaseActivity {
	 // 图片及拍摄相关
	public LinearLayout linearLayout2;
	public LinearLayout image_LinearLayout;
	public LinearLayout image_LinearLayout3; //再次装载上面的
	public ImageView addImage; // 添加图片的 button
	public Button take; // 拍摄
	public Button select; // 选择
	public Dialog edialog;// 职位选择的弹出框
	public Dialog lDialog;// 拍摄和选择的弹出框
	public Dialog lDialog_remove;// 是否删除图片的弹出框
	public ImageView removeImageView;//要删除的图片
	
	// 删除图片弹出框的按钮
	public Button ok;
	public Button canel;
	
	
	/**
	 * Contacts preselected on pager page 2, and on page 1 when selectType is not "主送".
	 */
	public List<Contracts> selectContactsList = new ArrayList<Contracts>(); // 发送联系人
	/**
	 * Set to 1 or 2 by toPage1InitData and toPage2InitData.
	 */
	public int prepageNum = 1;
	public SelectLinkPersonPage sp;
	public SelectLinkOrgPage sp2;
	public ViewPager mPager;
	public Button send;
	/**
	 * "主送" makes page 1 preselect sp.selectContactsListZ and hide the org and all buttons; any
	 * other value uses selectContactsList.
	 */
	public String selectType = "主送";//选择选框
	public Button back;
	public TextView title;
	public TextView zsNameTextView;
	/**
	 * When true, onPause does not create a note.
	 */
	public boolean isCommit=false;
	
	
	public Note note; //留言的数据为
	public SaveNoteRequest request;
	public OADao dao;
	public String jobId; //选中项的id值
	public ProgressDialog dialog;
	public DisplayMetrics dm;
	/**
	 * Holds only the file name; the full path is rebuilt under dortalio_picture when the camera
	 * returns.
	 */
	public String currentFileUrl;//拍摄的路径
	public File file;
	public Bitmap bMap=null;
	/**
	 * Thumbnails counted by the handler and the remove dialog; 4 blocks the add button, and 3
	 * decides when the add button leaves or comes back.
	 */
	public int imageCount;
	/**
	 * Each thumbnail's tag is its path, so removing a thumbnail drops the same string from this
	 * list.
	 */
	public ArrayList<String> imgUrl=new ArrayList<String>(); //发送到服务端的数据
	
	
	
	
	
	
	int index;
	 ListView inputListView;
		RelativeLayout inputRelativeLayout;
		TextView inputTitle;
		InputForDealTotalAdapter inputadapter;
		int screenWidth;
		int screenHeigth;
		
	

  /**
   * Built during field setup of the activity, so handleMessage runs on that thread and the
   * thumbnail worker threads post their results here.
   */
  public Handler handler=new Handler(){  //下面进行图片的显示
	  @Override
	    public void handleMessage(Message msg) {
		 super.handleMessage(msg);
		 ImageView image=new ImageView(BaseActivityForSend.this);
		 // Thumbnails are square, a quarter of the screen width less 20 px; with widthPixels 1080
		 // that is 250 px.
		 LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(dm.widthPixels/4-20,dm.widthPixels/4-20);
		 param.setMargins(5,5,5,0);	
		 image.setLayoutParams(param);
		 image.setScaleType(ImageView.ScaleType.CENTER);
		// With three thumbnails shown, the new one goes to index 0 and pushes the add button from
		// index 3 to 4, where removeViewAt(4) takes it out. This relies on the layout holding only
		// thumbnails followed by the add button.
		if(imageCount<=3){    //如果有3张图片，===再增加一个,就去除加号
		image_LinearLayout.addView(image,0);
		if(imageCount==3){
			 image_LinearLayout.removeViewAt(4);
		}
		}
		
		PhotoDto dto=(PhotoDto)msg.obj;
		String picturePath=dto.getUrl();
		imgUrl.add(picturePath);
		image.setTag(picturePath);	
		image.setImageBitmap(dto.getBitmap());
		image.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				removeImageView=image;
				createRemoveDialog();
	    	}
		});
		imageCount++;
	 }
  };
  
 //横屏切换时
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		 // The camera result rebuilds its path from this name, so it must survive the activity
		 // being recreated while the camera is open.
		 outState.putString("URL", currentFileUrl);	
	
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
		@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
       currentFileUrl= savedInstanceState.getString("URL");
	}
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the same key as onRestoreInstanceState, so the name is already set during
		// creation.
		if(savedInstanceState != null){
        	currentFileUrl= savedInstanceState.getString("URL");
        	Log.i("Test", "ssss");
        } 
		super.onCreate(savedInstanceState);
	}
	public void findView(){
	    super.findView();
		// The job dialog is built once here; its ok and cancel buttons go through onClick, which
		// only dismisses it.
		edialog=new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.inputfordealtotal);
		Button  cannel=(Button)edialog.findViewById(R.id.inputForDealTotal_cannel);
		Button	button=(Button)edialog.findViewById(R.id.inputForDealTotal_ok);
		inputTitle=(TextView)edialog.findViewById(R.id.inputForDealTotal_title);
		inputListView=(ListView)edialog.findViewById(R.id.inputForDealTotal_listView);
		inputRelativeLayout=(RelativeLayout)edialog.findViewById(R.id.inputForDealTotal_RelativeLayout);
		cannel.setOnClickListener(this);
		button.setOnClickListener(this);
		inputTitle.setText("请选择职位");
		// The handler and the thumbnail threads read dm, so it must be filled before any photo is
		// loaded.
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeigth=dm.heightPixels;
		screenWidth=dm.widthPixels;
		dialog=new ProgressDialog(this);
		dialog.setMessage("请稍等...");
	}
	public void setListenner(){
		super.setListenner();
		back.setOnClickListener(this);
	  
	   // back and mPager must already be assigned by the subclass, or these calls throw.
	   mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.unvisit_top_back: //返回
			finish();
			break;
		case R.id.office_note_add_image_add: //拍摄添加图片
		// Four is the limit; the handler removes the add button at that point, and this check
		// covers the same limit from the click.
		if(imageCount==4){
			showToast("不能超过4张图片");
		}else{
			createDialog();
		}
			break;
		case R.id.iamge_select_take:
		case R.id.office_note_add_camera_take://拍摄
			destoryBimap();
			if(lDialog!=null){//关闭dialog
				lDialog.dismiss();
			}
			try {
				// The file name comes from the current millis. Only the name is kept, because
				// onActivityResult rebuilds the full path under dortalio_picture.
				currentFileUrl = System.currentTimeMillis()
						+ ".jpg";
				// The camera writes into this file through EXTRA_OUTPUT; any old file of the same
				// name is deleted, and an empty one is created only if external storage is
				// mounted.
				String SDCARD = Environment.getExternalStorageDirectory() + "/", pathName = SDCARD
						+ "dortalio_picture";// 文件夹名
				File path = new File(pathName);
				if (!path.exists()) {
					path.mkdir();
				}
				file = new File(path, currentFileUrl);
				file.delete();
				if (!file.exists()) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						file.createNewFile();
					}
				}
				Intent getImageByCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				getImageByCamera.putExtra("return-data", true);
				getImageByCamera.putExtra("rotation", 90);
				Uri uri = Uri.fromFile(file);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Request code 1111 is matched in onActivityResult to load the file taken here.
				startActivityForResult(getImageByCamera, 1111);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			break;
		case R.id.iamge_select_select: //选择相册
		case R.id.office_note_add_camera_images:
           if(lDialog!=null){//关闭dialog
				lDialog.dismiss();
			}
           Intent intent = new Intent(Intent.ACTION_GET_CONTENT);   
	            intent.setType("image/*");                             
	             // Request code 0 is matched in onActivityResult for gallery picks.
	             startActivityForResult(intent, 0);   	  	   
			break;
		case R.id.inputForDealTotal_ok:
		case R.id.inputForDealTotal_cannel:
			edialog.dismiss();
			break;
	 //职位（单选）
		case R.id.inputfordealtotal_item_radioButton://内容列表
		case R.id.inputfordealtotal_item_name:
		    // The clicked row's tag holds its index in sp.enumJobList.
		    int index = (Integer)v.getTag();
		    OpcEnum opcEnume = sp.enumJobList.get(index);
		    jobId = opcEnume.getId();
		    sp.position.setText(opcEnume.getName());
			opcEnume.setCkeck(true);
		    // Single choice: every other entry is unchecked so only the picked job stays marked.
		    for(OpcEnum o: sp.enumJobList){
		    	if(!o.equals(opcEnume))
		    	o.setCkeck(false);
		    	}
			edialog.dismiss();
			updateInputListView(sp.enumJobList);
			//每次点击进行一次刷新
			sp.pageIndex = 0;
	 		sp.isFirst = true;
	 		sp.getList();
			break;	
		default:
			break;
		}
 		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back on pager page 1 or later returns to page 0 without animation and returns false
		// instead of leaving the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && (mPager != null && mPager.getCurrentItem() >= 1)){
			mPager.setCurrentItem(0, false);
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	 //职位数据
	 public void updateInputListView(List<OpcEnum> eList){
		 // The adapter is made on the first call only; later calls swap in the new list and
		 // notify.
		 if(inputadapter==null){
			 inputadapter=new InputForDealTotalAdapter(this, eList);
			inputListView.setAdapter(inputadapter);
		 }else{
			 inputadapter.setEnumList(eList);
			 inputadapter.notifyDataSetChanged();
		 }
	 }
	 //调整选择框的高度
	 public void calInputHeight(List<OpcEnum> list){
		 if(list!=null){
			int addHeigth=DisplayUtil.dip2px(opcAplication, 250);
			int itemHeigth=DisplayUtil.dip2px(opcAplication, 28);
			// Counts how many rows fit in 40% of the screen height; e.g. height 1920 px and a 28
			// dp row of 84 px give 768/84, truncated to 9.
			int count=(int)((screenHeigth*0.4)/itemHeigth);
			for(int i=0;i<list.size();i++){
				// Only rows with index 3 up to count add height; in the example, 12 rows add
				// indices 3 to 9, that is 7 × 84 px on top of the 250 dp base.
				if(i<=count&&i>2){
					addHeigth=addHeigth+itemHeigth;
				}
			}
				ViewGroup.LayoutParams  params=new RelativeLayout.LayoutParams(screenWidth*5/6,addHeigth);
				inputRelativeLayout.setLayoutParams(params);
		 }
	 }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
	        String picturePath = PictureUtil.galleryPath(this, data.getData());
	        System.out.println("<><>test<><>"+picturePath);
            selectPhoto(picturePath);//选择图片进行显示
		      }
		 if(requestCode == 1111 && isHasSdcard()) { //拍摄
	   		 showImage(Environment.getExternalStorageDirectory()+"/dortalio_picture/"+currentFileUrl);     
		    } 
		 // imageCount only counts thumbnails the handler has already added; the photo just
		 // returned may still be decoding on its worker thread.
		 if(imageCount>0){
		    	 linearLayout2.setVisibility(View.VISIBLE);
		    }
	   
	}
	
	
   public void createDialog(){
	   // The chooser dialog is built on first use and reused; its two buttons route to onClick.
	   if(lDialog==null){
	      lDialog=new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
	      lDialog.setContentView(R.layout.image_select);
	      take=(Button)lDialog.findViewById(R.id.iamge_select_take);
          select=(Button)lDialog.findViewById(R.id.iamge_select_select);
	      take.setOnClickListener(this);
	      select.setOnClickListener(this);
	    }
	     lDialog.show();
    }
   
   //显示图片
   public void showImage(final String picturePath){
	   if(picturePath!=null&&!picturePath.equals("")){
		   // Decoding runs off the UI thread; if the resize returns null, nothing is posted and no
		   // thumbnail is added.
		   new Thread(){
			   public void run() {
				   // The decoded size is a quarter of the screen width plus 20 px, e.g. 290 px for
				   // widthPixels 1080, a little larger than the 250 px view.
				   Bitmap currPhoto = PictureUtil
						.resizeBitMapImage1( picturePath, dm.widthPixels/4+20,
				       dm.widthPixels/4+20,opcAplication);	
				    if(currPhoto!=null){
				    	Message mes= new Message();
				    	PhotoDto dto=new PhotoDto();
				    	dto.setBitmap(currPhoto);
				    	dto.setUrl(picturePath);
				    	mes.obj=dto;
				    	handler.sendMessage(mes);  //迅速显示图片
					}
			   };
		   }.start();
	   }   
   }
   
   //刚拍摄的图片显示
   public void makeCurrentPhoto(final String picturePath){
	   if(picturePath!=null&&!picturePath.equals("")){
		   // Same flow as showImage, but decodes with resizeBitMapImage2.
		   new Thread(){
			   public void run() {
				   Bitmap currPhoto = PictureUtil
						.resizeBitMapImage2( picturePath, dm.widthPixels/4+20,
				       dm.widthPixels/4+20,opcAplication);
				   
				  if(currPhoto!=null){
				    	Message mes= new Message();
				    	PhotoDto dto=new PhotoDto();
				    	dto.setBitmap(currPhoto);
				    	dto.setUrl(picturePath);
				    	mes.obj=dto;
				    	handler.sendMessage(mes);  //迅速显示图片
				    }
			   };
		   }.start();
	   }
   }
   
   //从相册中选择显示
  public void selectPhoto(final String picturePath) {
	   if(picturePath!=null&&!picturePath.equals("")){
		   // Same flow as showImage for a gallery path, decoding with resizeBitMapImage3.
		   new Thread(){
			   public void run() {
				   Bitmap currPhoto = PictureUtil
						.resizeBitMapImage3( picturePath, dm.widthPixels/4+20,
				       dm.widthPixels/4+20,opcAplication);	
				   if(currPhoto!=null){
				    	Message mes= new Message();
				    	PhotoDto dto=new PhotoDto();
				    	dto.setBitmap(currPhoto);
				    	dto.setUrl(picturePath);
				    	mes.obj=dto;
				    	handler.sendMessage(mes);  //迅速显示图片
				    }
			   };
		   }.start();
	   }  
	   
  }
   
   
   
   
   //点击图片弹出确定删除对话框
   public void createRemoveDialog(){
	   // Built once; the listeners read removeImageView when clicked, so one dialog serves every
	   // thumbnail.
	   if(lDialog_remove==null){
		   lDialog_remove=new Dialog(this,  android.R.style.Theme_Translucent_NoTitleBar);
		   lDialog_remove.setContentView(R.layout.image_remove);
		   ok=(Button)lDialog_remove.findViewById(R.id.image_remove_ok);
		   canel=(Button)lDialog_remove.findViewById(R.id.image_remove_canel);
		   ok.setOnClickListener(new View.OnClickListener(){
			   public void onClick(View v) {
				   if(removeImageView!=null){
					 LinearLayout layout=(LinearLayout)removeImageView.getParent();
					 layout.removeView(removeImageView);
					 imgUrl.remove((String)removeImageView.getTag());
					 lDialog_remove.dismiss();
					 imageCount--;
					 // Going from four thumbnails to three brings the add button back at index 3,
					 // right after the remaining three.
					 if(imageCount==3){
					     layout.addView(addImage,3);
					 }
				   }
			    }
		   });
		   canel.setOnClickListener(new View.OnClickListener(){
			   public void onClick(View v) {
				   lDialog_remove.cancel();
			    }
		   });
	   }
	   lDialog_remove.show();
   }
   
   //判断当前是否有sdcard
   public boolean isHasSdcard() {  
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			return true;
		} 
		return false;
   }
   public void destoryBimap() {

		if (bMap != null && !bMap.isRecycled()) {
			bMap.recycle();
			bMap = null;
		}
	}
   
   
   //尚未提交时初始化留言数据
   @Override
   protected void onPause(){
	   super.onPause();
	    // The note is created on the first pause only; later pauses see it non-null and keep it.
	    if(note==null&&!isCommit){
		   note=new Note();
		   // Each note gets a new random UUID as its id.
		   note.setoAId(UUID.randomUUID().toString());
		   note.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		   note.setEmployee(Header.getInstance(opcAplication).getEmployeeName());
		   note.setCreateTime(AllDate.get24DateTime());
		   dao=new OADao(opcAplication); 	   

	   }
   
   }
   
   
   
   
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog so its window is not left attached to a finished activity.
		if(dialog!=null){
			dialog.dismiss();
		}
	
	}
	
	public void toPage1InitData(){
		prepageNum = 1;
		
		// Flags are cleared before the list is emptied, so contacts picked earlier do not stay
		// marked.
		for (Contracts c : sp.preselector) {
			c.setCheck(false);
			c.setCheckZ(false);
		}
		sp.preselector.clear();
		if(selectType.equals("主送")){
			sp.orgButton.setVisibility(View.GONE);
			sp.all.setVisibility(View.GONE);
			for (Contracts c : sp.selectContactsListZ) {
				c.setCheckZ(true);
			}
			sp.preselector.addAll(sp.selectContactsListZ);
		}else{
			sp.orgButton.setVisibility(View.VISIBLE);
			sp.all.setVisibility(View.VISIBLE);
			for (Contracts c : selectContactsList) {
				c.setCheck(true);
			}
			sp.preselector.addAll(selectContactsList);
		}
	   // Both sp views are redrawn after the preselection is rebuilt.
	   sp.updateGalleyView();
	   sp.updateListView();
	}
	  
        public void toPage2InitData(){
        	prepageNum = 2;
        	// Same reset as page 1, but sp2 always preselects selectContactsList.
        	for (Contracts c : sp2.preselector) {
    			c.setCheck(false);
    			c.setCheckZ(false);
    		}
        	sp2.preselector.clear();
    			for (Contracts c : selectContactsList) {
    				c.setCheck(true);
    			}
    			sp2.preselector.addAll(selectContactsList);
    		
        	sp2.updateGalleyView();
    		sp2.updateListView();
        }

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Page 0 needs no setup; on pages 1 and 2 the first visit calls initData, and later
			// visits rebuild the preselection.
			switch (position) {
			case 1:
				// 第一屏
				if(selectType.equals("主送")){
					sp.orgButton.setVisibility(View.GONE);
					sp.all.setVisibility(View.GONE);
					
				}else{
					sp.orgButton.setVisibility(View.VISIBLE);
					sp.all.setVisibility(View.VISIBLE);
				}
				if (sp.isInited) {
					toPage1InitData();
				} else {
					sp.initData();
				}
				break;
			case 2:
				// 第二屏
				if (sp2.isInited) {
					toPage2InitData();
				}else{
					sp2.initData();
				}
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}
	


}
