/*
 * Drives the closing step of a client visit: it fills the summary, next-plan and next-date fields,
 * the visit-type and client-status spinners and a strip of up to eight photos from the current
 * visit step, then writes them back into that step. initDataCallBack loads the step's values,
 * works out the distance to the point, and starts enum and photo loading in the background.
 * onPause copies the screen into the step through setData and then saves it and its point off the
 * UI thread. The "next" button runs checkIsNull, which can block leaving when the leave position
 * is outside the allowed radius.
 */
package com.dortalio.kqtong.collecting;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.EnumDao;
import com.dortalio.dao.PointDao;
import com.dortalio.dao.VisitDao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.entity.Channel;
import com.dortalio.entity.Header;
import com.dortalio.entity.PointEnums;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForVisiting;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.pojo.Image;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.response.FindPointEmumsResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;
import com.dortalio.util.Parsent;
import com.dortalio.util.PictureUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

@SuppressLint("SdCardPath")
public class ClientVisitActivity  extends BaseActivityForVisiting implements LoadDataFromServer {
	EditText bfzj,          //拜访总结
			 xcrq,          //下次计划日期
			 nextPlan;       //下次计划
	
	TextView leavetime,    //离店时间
			 selectDate;
	
	LinearLayout image_LinearLayout , //保存照片
				 leave_LinearLayout ; //离店
	
	DisplayMetrics dm;
	String bdLat, //离店
		bdLon , //离店
		address , //离店
		provice , //省
		city , //市
		county; //区
	
	//离店判断
	double distance;
	
	/**
	 * Set in initDataCallBack from the current date; month is stored 1-based, so onCreateDialog
	 * subtracts one before handing it to the picker.
	 */
	int year , //来自于当前时间
		month , //来自于当前时间
		day; //来自于当前时间
	ImageView takePicture ,   //拍照
			  removeImageView;//删除显示的View
	
	Spinner spinner,        //拜访分类
			spinnerStatus; //客户状态
	/**
	 * Filled from the intent or the step, then overwritten by the spinner listeners; setData
	 * copies both ids into the step.
	 */
	String visitTypeId = "" , //拜访类型id
		visitStatusId = ""; //拜访状态Id
	List<Channel> opcEnumList; //拜访类型
	List<Channel > opcEnumStatusList; //客户状态
	Dialog lDialog_remove;//删除照片的dialog
	Button ok,  //删除对话框确认
		   canel; //删除对话框取消
	CurrentLocation currentLocation;//当前地址封装
	File file;//图片绘制文件
	/**
	 * isCallBack turns true only after the background photo load in initImage has finished, and
	 * onActivityResult adds a new photo at once only when it is true.
	 */
	boolean isModify = false  ,
			isCallBack = false; //已有图片是否加载完成
	Bitmap bMap = null;
	/**
	 * Roughly one eighth of the screen width, converted to dp and back to px.
	 */
	int imagesWidth = 190;
	
	/**
	 * The same list the step returns, so photos added or blanked here are what setData stamps and
	 * save stores.
	 */
	List<Image> imagesList ;
	
	MyDatePickerDialog myDatePickerDialog;
	
	/**
	 * Created lazily in before() and reused for each server request.
	 */
	ProgressDialog dialog ;     //异步处理进度对话框
	
	@Override
	public void findView() {
		// The layout must be set before the base class looks up its own views.
		setContentView(R.layout.collecting_clientvisit);
		super.findView();
		bfzj = (EditText) findViewById(R.id.collecting_clientvisit_bfzj);
		xcrq = (EditText) findViewById(R.id.collecting_clientvisit_date);
		nextPlan = (EditText) findViewById(R.id.collecting_clientvisit_dbsx);
		spinner = (Spinner) findViewById(R.id.collecting_clientvisit_bffl);
		spinnerStatus =(Spinner) findViewById(R.id.collecting_clientvisit_khzt);
		selectDate = (TextView) findViewById(R.id.visitstep_header_selectDate);
		

		leavetime = (TextView) findViewById(R.id.visit_visitzj_leavetime); //离店时间设置
		
		takePicture = (ImageView) findViewById(R.id.visit_sign_project_add); //照片
		image_LinearLayout = (LinearLayout) findViewById(R.id.visit_sign_project_bottom); //照片
		
		leave_LinearLayout = (LinearLayout) findViewById(R.id.visit_visitzj_LinearLayout);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// For a 1080 px wide screen at density 3, px2dip gives 360, one eighth is 45 dp, and
		// dip2px turns that back into about 135 px.
		imagesWidth = DisplayUtil.dip2px(opcAplication, DisplayUtil.px2dip(opcAplication, dm.widthPixels) / 8);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both point and step come from the base class; without them there is nothing to save, so
		// pausing early does nothing.
		if (point != null && step != null) {
			setData();
			save();
		}
	}

	
	@Override
	public void setListenner() {
		super.setListenner();
		xcrq.setOnClickListener(this);
		takePicture.setOnClickListener(this);
		// Each selection copies the chosen item's id, so the id field always follows the spinner
		// rather than the stored step value.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The position indexes opcEnumList, which initSpinner sets together with the
				// adapter, so both lists hold the same items.
				visitTypeId = opcEnumList.get(arg2).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinnerStatus.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				visitStatusId = opcEnumStatusList.get(arg2).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		// Taking a photo: frees the old bitmap, builds a time-stamped file name, and launches the
		// camera with that file as output.
		case R.id.visit_sign_project_add:
			destoryBimap();
			try {
				// define the file-name to save photo taken by Camera activity
				currentFileUrl = System.currentTimeMillis() + ".jpg" ;
				String SDCARD = Environment.getExternalStorageDirectory() +"/";
				String basePath = SDCARD + "dortalio_picture";
				File dir = new File(basePath);
				if (!dir.exists()) {
					dir.mkdir();
				}
				file = new File(dir, currentFileUrl );
				// Deleting first and then creating an empty file only while external storage is
				// mounted leaves a fresh file for the camera to fill.
				file.delete();
				if (!file.exists()) {
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						file.createNewFile();
					}
					
				}
				Intent captureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra("return-data", true);
				captureIntent.putExtra("rotation", 90);
				// The camera writes to this Uri, and onActivityResult rebuilds the same path from
				// the pending file name.
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 1111 is the value onActivityResult checks to know the result came
				// from this capture.
				startActivityForResult(captureIntent, 1111);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.visit_visitzj_LinearLayout:
			leavetime.setText(AllDate.get24DateTime());
			break;
		case R.id.collecting_clientvisit_date:
			showDialog(1);
			break;
		// "Continue" in the out-of-range dialog: isContinue stays true for the rest of the
		// activity, so later checkIsNull calls skip the prompt.
		case R.id.dialog_checkupdate_ok:
			if(edialog != null){
				edialog.dismiss();
			}
			isContinue = true;
			isClickNext=true;
			if(!checkIsNull("01")){
				nextStep();
			}else{
				isClickNext=false;
			}
			break;
		case R.id.dialog_checkupdate_cannel:
			if(edialog != null){
				edialog.dismiss();
			}
			break;
		// The next button: isClickNext makes checkIsNull mark the step done; if leaving is blocked
		// the flag is reset so a later save does not mark it done.
		case R.id.visiting_top_next:
			isClickNext=true;
			if(!checkIsNull("01")){
				nextStep();
			}else{
				isClickNext=false;
			}
			
			break;
		}
	}
	
	/**
	 * Returns true when leaving must be stopped, false when it may go on; as a side effect it sets
	 * the step's status code. Type "01" also runs the leave-radius check, any other type only
	 * updates the status.
	 */
	private boolean checkIsNull( String type){
		if(type.equals("01")){
			String isOutRail = Header.getInstance(opcAplication).getIsOutRail();
			// Rail mode "0" skips the check. Mode "1" shows the confirm dialog once until the user
			// picks continue, mode "2" always blocks with a toast, and other non-zero modes let
			// the step through.
			if(!isOutRail.equals("0")){
				String outRailR  = Header.getInstance(opcAplication).getOutRailR();//离店范围
				float rail = Parsent.toFloat(outRailR);
				// distance comes from initDataCallBack or the location handler and stays 0 until
				// one of them sets it, so an unknown position never counts as out of range.
				if(distance > rail){//超出范围
					if(isOutRail.equals("1")){
						if(!isContinue){
							//判断能否提交
							if(edialog == null){
								createAlertDialog();
							}
							// Returning true here stops nextStep; the dialog's buttons come back
							// through onClick.
							edialog.show();
							return true;
						}
					}else if(isOutRail.equals("2")){
						showToast("您已超出了范围,请核对地址后再进行离店");
						return true;
					}
				}
			}
		}
		// Status "1" marks a finished step. "-1" marks a step with some text typed but not
		// finished, and a step with no text keeps its old code.
		if(isClickNext){
			step.setStatusCode("1");
		}else if( !xcrq.getText().toString().equals("")||
				  !nextPlan.getText().toString().equals("")||
				  !bfzj.getText().toString().equals("")){
			// Reached when the next date, the plan or the summary is non-empty, for example when
			// pausing with only a summary typed.
			step.setStatusCode("-1");
		}
		return false;
	}
	
	private void save(){
		// A new task each time; onPause is the only caller shown.
		new SavePreAsyn().execute();
		
	}
	
	/**
	 * Writes the step and its point on a background thread so onPause does not wait on the
	 * database.
	 */
	private class SavePreAsyn extends AsyncTask<String,Void,Void>{

		@Override
		protected Void doInBackground(String... params) {
			
			//拜访部分
			//装载具体的数据
			VisitDao visitDao = new VisitDao(opcAplication);
			if(point != null && step != null){
				// Type "02" skips the radius check and only refreshes the status code before the
				// step is stored.
				checkIsNull("02");
				//保存拜访,客户到基础数据
				visitDao.updateStep(step);
				//上传到服务器
				boolean isConn=DisplayUtil.isConnect(opcAplication);
				// The upload service is started only when a network connection is present;
				// otherwise the stored step waits for a later upload.
				if(isConn){
					Intent serviceUpVisitData = new Intent(ClientVisitActivity.this,
					UpVisitDataService.class);
					startService(serviceUpVisitData);
				}
				PointDao dao = new PointDao(opcAplication);
				// Records today's visit time, the visit id and the upload flag on the point row so
				// the point list shows it as visited.
				dao.updateTodayVisitById(point.getId(),AllDate.getCurrentTime(),step.getVisitdailyId(),step.getIsUpLoad());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initDataCallBack() {
		// Runs after the base class has loaded step and point; without both, the screen stays
		// empty.
		if(step != null && point != null  ){
			
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			int monthIndex = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			// Calendar months start at 0, so for March monthIndex is 2 and month becomes 3.
			month = monthIndex + 1;
			
			Intent intent = getIntent();
			boolean isSkip = false;
			// Intent extras fill the fields first; they stay only when IsSkip is true, otherwise
			// the step's own values below replace them.
			if(intent != null ){
				String descriptionStr = intent.getStringExtra("Description");    //拜访总结
				String nextPlanStr = intent.getStringExtra("NextPlan");         //下次拜访描述
				String nextDateStr = intent.getStringExtra("NextDate");         //下次拜访时间
				String visitDocDate = intent.getStringExtra("VisitDocDate");    //拜访日期
				visitTypeId = intent.getStringExtra("VisitTypeId");
				isSkip = intent.getBooleanExtra("IsSkip", false);
				xcrq.setText(nextDateStr);
				bfzj.setText(descriptionStr);
				nextPlan.setText(nextPlanStr);
				selectDate.setText(visitDocDate);
				leavetime.setText(step.getStepDate());
			}
			// With IsSkip false, the step's saved values win, including the spinner ids, so
			// reopening a saved visit shows what was stored.
			if(!isSkip){
				leavetime.setText(step.getStepDate());
				xcrq.setText(step.getNextDate());
				bfzj.setText(step.getDescription());
				nextPlan.setText(step.getNextPlan());
				visitTypeId = step.getVisitTypeId();
				visitStatusId = step.getCustStatusId();
				selectDate.setText(step.getDocDate());
			}
			// A stored latitude gives the distance at once; otherwise a location lookup runs and
			// the handler fills in the distance later.
			if(step.getlAT() != null && !step.getlAT().equals("")){
				distance =DisplayUtil.getShortDistance(Parsent.toDouble(
						step.getlON()), Parsent.toDouble(step.getlAT()), 
						Parsent.toDouble(point.getLongitude()), Parsent.toDouble(point.getLatitude()));
			}else{
				//查找地址
				getAddress();
			}
			// Spinners and photos load after the ids and the list are in place, because
			// initSpinner selects by visitTypeId and initImage walks imagesList.
			imagesList = step.getImages();
			getEnumList();
			initImage();
		}
	}
	
	private void initImage(){// 初始化图片加载
		// Decodes photos off the UI thread and adds each one to the strip as soon as it is ready.
		new AsyncTask<Void, Image, Void>(){
			
			@Override
			protected void onPreExecute() {
				// Clearing and then putting the add button back at index 0 keeps it first and
				// stops photos from piling up when this runs again.
				image_LinearLayout.removeAllViews();
				image_LinearLayout.addView(takePicture, 0);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// A photo taken before this load finished is still pending by name; it joins the
				// list here with the visit id as its item id.
				if (currentFileUrl != null) {
					Image i1 = new Image();
					i1.setId(UUID.randomUUID().toString());
					i1.setOldUrl("");
					i1.setItemId(step.getVisitdailyId());
					i1.setUrl("/sdcard/dortalio_picture/" + currentFileUrl);
					currentFileUrl = null;
					i1.setPhotoDate(AllDate.get24DateTime());
					imagesList.add(i1);
				}
				// Photos whose URL is empty were removed by the user and are skipped, so they stay
				// in the list but get no view.
				for(final Image i : imagesList){
					if(i.getUrl() !=null &&!i.getUrl().equals("")){
						i.setPhoto(null);
						makeCurrPhoto(i.getUrl() , i);
						publishProgress(i);//使用publishProgress刷新UI
					}
				}
				// From here onActivityResult shows a new photo directly instead of leaving it
				// pending.
				isCallBack = true;
				return null;
			}
			@Override
			protected void onProgressUpdate(final Image... values) {
				super.onProgressUpdate(values);
				// Runs on the UI thread for each publishProgress, so views are only touched here.
				final ImageView imageView = createImageView();
				imageView.setImageBitmap(values[0].getBitMap());
				image_LinearLayout.addView(imageView);
				imageView.setTag(values[0]);
				//判断个数,以判断是否达到九个照片
				if(image_LinearLayout.getChildCount() >= 9 ){
					takePicture.setVisibility(View.GONE);
				}
				//加入删除功能
				imageView.setOnClickListener(new OnClickListener() {
					// Remembers which view was tapped so the shared delete dialog knows what to
					// remove.
					@Override
					public void onClick(View v) {
						removeImageView =  imageView;
						createRemoveDialog();
					}
				}); 
			}
		}.execute();
	}
	
	//获取拜访类型以及拜访状态
	public void getEnumList(){
		// The same type codes are used for the local lookup and the server request, so both paths
		// give the same response shape.
		EnumDao enumDao=new EnumDao(opcAplication);
		String str = enumDao.getEnumDataByType("VisitType,CustStatus");
	    FindPointEmumsResponse findPointEmumsResponse = GsonUtils.fromJson(str, FindPointEmumsResponse.class);
	    initSpinner(findPointEmumsResponse);//如果本地取得到就走本地
	    // initSpinner ignores a null response, so the spinners stay empty until after() receives
	    // the server result.
	    if(findPointEmumsResponse==null){//如果本地取不到就从服务器取
			FindEnumRequest findEnumRequest = new FindEnumRequest();
			findEnumRequest.setTypeCode("VisitType,CustStatus");//调用列表
			findEnumRequest.setMethorName("FindAll2");
			findEnumRequest.setServerName("enumserver");
			// This activity is the LoadDataFromServer callback: before() runs when the request
			// starts and after() gets the parsed response.
			new OpcLoadData<FindPointEmumsResponse>(this , opcAplication , "com.dortalio.response.FindPointEmumsResponse")
			.execute(findEnumRequest);
		}
	   
	}

	
	@Override
	public void before() {
		// One progress dialog is reused across requests.
		if(dialog == null ){
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		dialog.show();
	}

	@Override
	public void after(Object t) {
		// before() has always run first, so the dialog exists here.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		if(t != null ){
			FindPointEmumsResponse response = (FindPointEmumsResponse) t;
			initSpinner(response);
		}
	}
	
	/**
	 * Each enum group fills one spinner: "CustStatus" goes to the status spinner, any other type
	 * code to the visit-type spinner.
	 */
	private void initSpinner(FindPointEmumsResponse response){
		
		if(response != null){
			List<PointEnums> enums = response.getResult();
			if(enums != null){
				for(PointEnums em : enums){
					// Selects the step's stored status; if the step has none, the point's current
					// status is selected instead.
					if(em.getTypeCode().equals("CustStatus")){
						opcEnumStatusList = em.getValueList();
						ArrayAdapter adapter = getSpinnerAdapter(opcEnumStatusList);
						spinnerStatus.setAdapter(adapter);
						String custStatus = step.getCustStatusId();
						for (Channel e : opcEnumStatusList){
							// True when the step has no status yet, so the point's own status
							// decides the selection.
							if(!(custStatus != null && !custStatus.equals(""))){
								if(e.getId().equals(point.getStatusId())){
									spinnerStatus.setSelection(opcEnumStatusList.indexOf(e));
									break;
								}
							}else{
								if(e.getId().equals(custStatus)){
									spinnerStatus.setSelection(opcEnumStatusList.indexOf(e));
									break;
								}
							}
						}
						
					}else{
						// The visit-type selection matches visitTypeId, which initDataCallBack set
						// from the intent or the step.
						opcEnumList = em.getValueList();
						ArrayAdapter adapter = getSpinnerAdapter(opcEnumList);
						spinner.setAdapter(adapter);
						for(Channel e : opcEnumList){
							if(e.getId().equals(visitTypeId)){
								spinner.setSelection(opcEnumList.indexOf(e));
								break;
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Id 1 comes from the next-date field; the picker opens on today's date because month is
	 * 1-based and is reduced by one.
	 */
	protected Dialog onCreateDialog(final int id) {
		myDatePickerDialog = new MyDatePickerDialog(
				this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The date is written without zero padding: month index 2 and day 5 give a
						// value ending in "-3-5".
						if (id != 0) {
							xcrq.setText(new StringBuilder()
								.append(year).append("-")
								.append((monthOfYear + 1)).append("-")
								.append(dayOfMonth));
						}
					}
				}, year, month - 1, day);
		return myDatePickerDialog;
	}

	/**
	 * Appends the text to a file named after the current time under an error folder, creating
	 * folders and file as needed; any exception is ignored.
	 */
	private void saveSdcard(String str) {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				final String path = "/sdcard/51外勤/error/";
				String name = AllDate.getCurrentTime() + ".txt";
				File mobileLogs = new File(path);
				if (!mobileLogs.exists()) {
					mobileLogs.mkdirs();
				}
				File mobilelog = new File(path + name);
				if (!mobilelog.exists()) {
					mobilelog.createNewFile();
				}
				// Append mode keeps earlier lines when the same time-stamped name is used twice.
				FileWriter fileWriter = new FileWriter(path + name, true);
				PrintWriter out = new PrintWriter(fileWriter);
				out.println(str);
				out.close();
				fileWriter.close();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Adds a newly captured photo straight to the strip when the initial load is done, tagging it
	 * with the last known location.
	 */
	private void showImage(String picturePath )  {
		currentFileUrl = null;
		// The thumbnail is decoded a little larger than the view: on a 1080 px screen, 155 px for
		// a 125 px square.
		currPhoto = PictureUtil.resizeBitMapImage1(picturePath, dm.widthPixels / 8 + 20, dm.widthPixels / 8 + 20, opcAplication);
		final ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LayoutParams(dm.widthPixels / 8 - 10 , dm.widthPixels / 8 - 10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ScaleType.CENTER);
		image_LinearLayout.addView(image);
		Image img = new Image();
		img.setCity(city);
		img.setCounty(county);
		img.setProvince(provice);
		img.setlAT(bdLat);
		img.setlON(bdLon);
		img.setUrl(picturePath);
		img.setTime(AllDate.get24DateTime());
		// A new Image has no id yet, so a random UUID is given here.
		img.setId((img.getId() == null) ? UUID.randomUUID().toString() : img.getId());
		imagesList.add(img);
		image.setTag(img);
		image.setImageBitmap(currPhoto);
		// The same nine-child limit as initImage, so the add button hides after the eighth photo.
		if(image_LinearLayout.getChildCount() >= 9 ){
			takePicture.setVisibility(View.GONE);
		}
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeImageView =  image;
				createRemoveDialog();
			}
		});
			
	}
	/**
	 * Builds the square thumbnail view used for photos loaded in initImage; showImage sets up the
	 * same layout itself.
	 */
	private ImageView createImageView(){
		final ImageView image = new ImageView(this);
		LinearLayout.LayoutParams params = new LayoutParams(dm.widthPixels / 8 - 10 , dm.widthPixels / 8 - 10);
		params.setMargins(5, 5, 5, 0);
		image.setLayoutParams(params);
		image.setScaleType(ScaleType.CENTER);
		return image;
	}

	
	
	/**
	 * Paths containing "http" are fetched over the network, others are read from local storage;
	 * both set the shared currPhoto field, then copy it to the image.
	 */
	private void makeCurrPhoto(String picturePath , Image img){
		// currPhoto is cleared before a network load, so a failed download leaves the image
		// without a bitmap rather than with the previous one.
		if (!picturePath.contains("http")) {
			currPhoto = PictureUtil.resizeBitMapImage2(picturePath, dm.widthPixels / 8 + 20, dm.widthPixels / 8 + 20, opcAplication);
			img.setBitMap(currPhoto);
		} else {
			currPhoto = null;
			loadImage(picturePath);
			img.setBitMap(currPhoto);
		}
	}
	/**
	 * Only the camera request 1111 is handled; every other result goes to the base class alone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if( requestCode == 1111){
			if (isHasSdcard()) {
				// A cancelled capture drops the pending name.
				if (resultCode == RESULT_CANCELED) {
					currentFileUrl = null;
				} else if(isCallBack)  {
					// If the first load is still running, the name stays pending and initImage
					// picks it up on its next run.
					showImage("/sdcard/dortalio_picture/" + currentFileUrl);
				}
			} else {
				currentFileUrl = null;
			}
		}
	}
	
	/**
	 * True only while external storage is mounted.
	 */
	public static boolean isHasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断sdcard是否存在
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Recycles bMap only once and clears it so a second call does nothing.
	 */
	private void destoryBimap(){// 清除bitmap
		if (bMap != null && !bMap.isRecycled()) {
			bMap.recycle();
			bMap = null;
		}
	}

	
	/**
	 * The dialog is built once and reused; removeImageView, set by each thumbnail's click, decides
	 * which photo the confirm button removes.
	 */
	public void createRemoveDialog(){
		if(lDialog_remove == null){
			lDialog_remove = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog_remove.setContentView(R.layout.image_remove);
			
			ok =(Button) lDialog_remove.findViewById(R.id.image_remove_ok);
			canel = (Button)lDialog_remove.findViewById(R.id.image_remove_canel);
			
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {  //照片删除的确认按钮
					// Blanking the URL rather than removing the Image keeps the list intact while
					// making initImage skip the photo from then on.
					if(removeImageView != null){
						LinearLayout l = (LinearLayout) removeImageView.getParent();
						l.removeView(removeImageView);
						Image image = (Image) removeImageView.getTag();
						image.setUrl("");
						lDialog_remove.dismiss();
						// After a removal there are at most seven photos, so the add button is
						// shown again.
						takePicture.setVisibility(View.VISIBLE);
					}
				}
			});
			
			canel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) { //照片删除的取消按钮
					lDialog_remove.cancel();
				}
			});
		}
		lDialog_remove.show();
	}
	
	/**
	 * Copies the screen into the step before each save. Visit dates use the current time, and an
	 * id is created once so the step and its photos share it.
	 */
	private void setData(){
		step.setPointId(point.getId());
		step.setPoint(point.getName());
		step.setDocDate(AllDate.getCurrentTime());//拜访日期
		step.setVisitDocDate(AllDate.getCurrentTime());//日期
		
		step.setNextDate(xcrq.getText().toString());//下次拜访日期
		step.setNextPlan(nextPlan.getText().toString());//下次计划
		step.setDescription(bfzj.getText().toString());//拜访总结
		step.setVisitTypeId(visitTypeId);//拜访类型Id
		step.setCustStatusId(visitStatusId);//拜访状态Id
		
		// Location fields are written only after a lookup succeeded, so a failed lookup keeps the
		// step's earlier position.
		if(bdLat != null && bdLon != null){
			step.setlAT(bdLat);
			step.setlON(bdLon);
			step.setAddress(address);
			step.setCity(city);
			step.setCounty(county);
			step.setProvince(provice);
		}
		// The leave time moves on only while the step is not committed ("0" or null); a committed
		// step keeps its time.
		if(step.getIscommited()==null || step.getIscommited().equals("0")){
			step.setStepDate(AllDate.get24DateTime());
		}
		step.setEmployeeId(Header.getInstance(opcAplication).getEmployeeId());
		if(step.getVisitdailyId()==null){
			step.setVisitdailyId(UUID.randomUUID().toString());
		}
		// Every photo is linked to the visit id and its photo date is reset to now on each save.
		for(Image img : imagesList){
			img.setItemId(step.getVisitdailyId());
			img.setId(img.getId() == null ? UUID.randomUUID().toString() : img.getId());
			img.setPhotoDate(AllDate.get24DateTime());
		}
		
		
		
	}
	
	/**
	 * Downloads a remote photo twice: once to read its size, once to decode it shrunk to near
	 * thumbnail size into currPhoto; any error leaves currPhoto null.
	 */
	private void loadImage(String purl){
		try {
			int targetWidth = dm.widthPixels / 8 + 20 ;
			int targetHeight = targetWidth;
			Options options = new Options();
			// This pass reads only width and height, so no pixel memory is used.
			options.inJustDecodeBounds = true;
			URL url = new URL(purl);
			InputStream in = url.openStream();
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			// 计算SampleSize
			double sampleSize = 0;
			// The side that is further from the target decides the scale.
			Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
					.abs(options.outWidth - targetWidth);
			// Below this size sampleSize stays 0, which BitmapFactory treats as no downscaling.
			if (options.outHeight * options.outWidth * 2 >= 1638) {
				// 在内存中只加载1/targetSize像素
				sampleSize = (scaleByHeight) ? options.outHeight / targetHeight
						: options.outWidth / targetWidth;
				// Rounds down to a power of two. Example: a 1240x930 image with a 155 px target
				// scales by width, 1240/155 = 8, and log2 gives 3, so the sample size is 8.
				sampleSize = (int) Math.pow(
						2,
						Math.floor(Math.log(sampleSize) / Math.log(2))); // 取2的幂
			}

			// 用相同的路径对图片再取样一次，加载大小为targetSize的内存
			Options opt = new Options();
			// The second stream is needed because the first one was read and closed while getting
			// the bounds.
			opt.inSampleSize = (int) sampleSize;
			opt.inTempStorage = new byte[128];
			URL url1 = new URL(purl);
			InputStream in1 = url1.openStream();
			try {
				currPhoto = BitmapFactory.decodeStream(in1, null, opt);
			} finally {
				in1.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Spinner adapter showing each Channel's name, with one layout for the drop-down rows and
	 * another for the selected view.
	 */
	@SuppressLint("InflateParams") private ArrayAdapter getSpinnerAdapter(final List<Channel> list ){
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.opc_spinner_item_bg, list){

			public android.view.View getDropDownView(int position, android.view.View convertView, ViewGroup parent) {
					  
				// Drop-down rows reuse convertView; getView below inflates a new view each call.
				if(convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
				}
				
				TextView label = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
				label.setText(list.get(position).getName());
				return convertView;
			};
			  
			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				Channel o = list.get(position);
				
				View view = LayoutInflater.from(opcAplication).inflate(R.layout.opc_spinner_item_bg, null);
				
				TextView text = (TextView) view.findViewById(R.id.opc_spinner_item_bg_name);
				
				text.setText(o.getName());
				
				return view;
			}
			  
		};
		return adapter;
	}
	
	/**
	 * Shared between showImage, makeCurrPhoto and loadImage; whoever decodes last holds the value,
	 * so it is copied into the Image right away.
	 */
	Bitmap currPhoto;
	Button continueCommit,//继续提交
		   cannelUp; //取消提交
	/**
	 * Starts the location service, then waits on a worker thread for the shared location in the
	 * application object and hands it to myHandler on the UI thread.
	 */
	private void getAddress(){
		Intent intent = new Intent(this,
				RequestCurrentLocation.class);
		startService(intent);
		/*get current location*/
		new Thread(){
			@Override
			public void run() {
				// The loop sleeps 200 ms each pass and gives up after about 100 passes, roughly 20
				// seconds.
				int i=0;
				try{
					// Waits until a location exists and says it is finished.
					while(opcAplication.currentLocation == null || (opcAplication.currentLocation != null && !opcAplication.currentLocation.isOver)){
						Thread.sleep(200);
						if(++i>100){
							break;
						}
					}
					// The shared value is taken and then cleared so the next lookup does not read
					// this old one; on a timeout currentLocation may still be null.
					currentLocation=opcAplication.currentLocation;
					opcAplication.currentLocation=null;
					myHandler.sendEmptyMessage(0);
					
				}catch(Exception e){
					// On an error the handler still runs, but it sees whatever currentLocation
					// held before.
					opcAplication.currentLocation=null;
					myHandler.sendEmptyMessage(0);
				}
			}	
		}.start();
	}
	
	/**
	 * Built on the UI thread with the activity, so handleMessage can set fields read by setData
	 * and checkIsNull without crossing threads.
	 */
	@SuppressLint("HandlerLeak") Handler myHandler=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Computed before the null check; only used when a location is present.
			String result = Parsent.compareBDGD(currentLocation);
			if(currentLocation != null){
				 bdLat = currentLocation.getBdLat() + "";
				 bdLon = currentLocation.getBdLon() + "";
				 address =  result; //地址
				 provice = currentLocation.getBdProvince(); //省
				 city = currentLocation.getBdCity(); //市
				 county = currentLocation.getBdCountry(); //区
				 
				 // The distance is updated only when the point has stored coordinates; otherwise
				 // it keeps its earlier value.
				 if(point.getLongitude() !=null&&!point.getLongitude().equals("")){
					 distance =DisplayUtil.getShortDistance(currentLocation.getBdLon(),
							 currentLocation.getBdLat(),
							 Parsent.toDouble(point.getLongitude()) , Parsent.toDouble(point.getLatitude()));
				 }
			}
		}
	};
	

	
	/**
	 * The out-of-range prompt, built once by createAlertDialog and reused by checkIsNull.
	 */
	Dialog edialog;
	/**
	 * Both buttons send clicks to this activity's onClick, where their ids lead to continue or
	 * dismiss.
	 */
	private void createAlertDialog(){
		edialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.dialog_checkupdate);
		
		continueCommit = (Button)edialog.findViewById(R.id.dialog_checkupdate_ok);
		cannelUp = (Button)edialog.findViewById(R.id.dialog_checkupdate_cannel);
		TextView info = (TextView) edialog.findViewById(R.id.dialog_checkupdate_info);
		TextView title = (TextView) edialog.findViewById(R.id.dialog_checkupdate_title);
		title.setText("");
		info.setText("您的离店位置超出了规定的范围,建议您更正位置后再提交数据");
		continueCommit.setText("继续提交");
		cannelUp.setText("取消提交");
		
		// Using the activity as listener keeps the continue logic in onClick next to the
		// next-button logic.
		cannelUp.setOnClickListener(this);
		continueCommit.setOnClickListener(this);
	}
	
	/**
	 * Plain subclass that adds no behaviour and passes its arguments straight to DatePickerDialog.
	 */
	private class MyDatePickerDialog extends DatePickerDialog{
		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
	}
	/**
	 * Starts false so the first out-of-range leave asks; the continue button sets it true, and it
	 * never goes back to false.
	 */
	boolean isContinue = false;//用户选择继续提交,默认为不提交
}
