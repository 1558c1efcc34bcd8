/*
 * Edits an existing check document on two ViewFlipper pages: the first scores the items of one
 * group at a time, the second holds the document total, comment, date and responsible names.
 * initData asks the server for the document named by the intent's "CheckId"; after() fills the
 * screen, rebuilds the groups from the document's lines, then fetches the check project so groups
 * the document lacks are added with fresh items. The spinner switches groups, and each switch
 * after the first saves the current group and loads the next one in the save callback. A save
 * builds a SaveCheckDocRequest off the main thread, encodes only newly added photos, and sends it
 * with status "01" for save or "02" for commit. Each group can hold up to four photos from the
 * camera or gallery, shown as thumbnails in a row that ends with an add button.
 */
package com.dortalio.kqtong.collecting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientStoreAddAdapter;
import com.dortalio.kqtong.collecting.adapter.PlanAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.pojo.CheckProj;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.Image;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.request.SaveCheckDocRequest;
import com.dortalio.response.FindAllDotResponse;
import com.dortalio.response.FindCheckResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.PictureUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements LoadDataFromServer so the activity itself is the listener for the document load in
 * initData; its before() creates the progress dialog that every later callback dismisses.
 */
public class ClientStoreModifyActivity extends BaseActivity3 implements LoadDataFromServer{
    /**
     * Holds the two pages; step1_next and step2_pre move between them with showNext and
     * showPrevious.
     */
    ViewFlipper flipper;
    Button step1_next;
    Button step1_save;
    Button step2_save;
    Button step2_commit;
    Button step2_next;
    Button step2_pre;
    /**
     * step1_count and step2_count both show the document total and are kept equal in the score
     * dialog's OK handler; step2_count is the value sent on save.
     */
    TextView step1_count;
    /**
     * Shows the current group's total, which is also copied into the group root's score.
     */
    TextView store;
    TextView step2_count;
    Spinner spinner;
    /**
     * Lives inside the score input dialog edialog rather than on the page; it is the single
     * numeric field left visible there.
     */
    EditText step1_store;
    EditText step2_names;
    EditText step1_comment;
    EditText step2_comment;
    EditText step2_date;
    LinearLayout image_LinearLayout;
    ListView listView;
    Button ok;
    Button canel;
    AlertDialog.Builder builder;
    Intent intent;
    //存放项目树

    HashMap<Dot, ArrayList<Dot>> planMap = new HashMap<Dot, ArrayList<Dot>>();
    //存放图片
    HashMap<Dot, ArrayList<Image>> imageMap = new HashMap<Dot, ArrayList<Image>>();
    /**
     * Group roots in spinner order; each one is a key of planMap, which maps it to its child
     * items, and of imageMap, which maps it to its photos.
     */
    ArrayList<Dot> channelList = new ArrayList<Dot>();
    /**
     * dotAdapterList and dotImagesList hold the very lists stored in planMap and imageMap for the
     * current group, so edits through them change the maps.
     */
    ArrayList<Dot> dotAdapterList = null;
    ArrayList<Image> dotImagesList = null;
    /**
     * Root of the current group; it stays null until the spinner's first selection, which is why
     * save() refuses to run while it is null.
     */
    Dot dot;
    ProgressDialog dialog;
    /**
     * Camera output file, kept in a field so onActivityResult can read the same path after the
     * camera returns.
     */
    File file;
    /**
     * Number of thumbnails in the row for the current group; showImage, showImage2 and the remove
     * dialog rely on it to decide when the add button leaves or returns.
     */
    int imageCount;
    String currentFileUrl;
    private Dialog lDialog;
    ClientStoreAddAdapter adapter;
    Button take,select;
    /**
     * The item whose score dialog or check toggle was touched last; the dialog's OK handler writes
     * into it.
     */
    Dot itemDot=null;
    /**
     * True until the spinner's first callback, which only loads a group; every later callback
     * saves first.
     */
    protected boolean isFirst = true;
    /**
     * month is stored 1-based here and converted back to 0-based when passed to the picker.
     */
    int day,month,year;
    ImageView addImage;
    Dialog edialog;
    /**
     * id is the document id from the server; when it is null the first save assigns a random UUID
     * and keeps it for later saves.
     */
    String planCode,planId,planName,pointId,pointName,id;



    @Override
    public void findView() {
        setContentView(R.layout.collecting_store_choice_add);
        flipper = (ViewFlipper) findViewById(R.id.collecting_store_choice_add_ViewFlipper);
        step1_next = (Button) findViewById(R.id.collecting_store_choice_add_step1_next);
        step1_save = (Button) findViewById(R.id.collecting_store_choice_add_step1_save);
        step2_save = (Button) findViewById(R.id.collecting_store_choice_add_step2_save);
        step2_commit = (Button) findViewById(R.id.collecting_store_choice_add_step2_commit);
        step2_next = (Button) findViewById(R.id.collecting_store_choice_add_step2_next);
        step2_pre = (Button) findViewById(R.id.collecting_store_choice_add_step2_pre);
        step1_count = (TextView) findViewById(R.id.collecting_store_choice_add_step1_count);
        store = (TextView) findViewById(R.id.collecting_store_choice_add_step1_store);
        step2_count = (TextView) findViewById(R.id.collecting_store_choice_add_step2_count);
        spinner = (Spinner) findViewById(R.id.collecting_store_choice_add_step1_Spinner);
        addImage = (ImageView) findViewById(R.id.office_note_add_image_add);
        step1_comment = (EditText) findViewById(R.id.collecting_store_choice_add_step1_comment);
        step2_date = (EditText) findViewById(R.id.collecting_store_choice_add_step2_date);
        step2_comment = (EditText) findViewById(R.id.collecting_store_choice_add_step2_comment);
        step2_names =  (EditText) findViewById(R.id.collecting_store_choice_add_step2_names);
        listView =(ListView) findViewById(R.id.collecting_store_choice_add_step1_ListView);
        image_LinearLayout =(LinearLayout) findViewById(R.id.office_note_add_image_LinearLayout);
        // The score dialog is built once here; its second input and label are hidden so only one
        // number is entered, and its OK and cancel buttons go through onClick by view id.
        edialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        edialog.setContentView(R.layout.input);
        Button cannel  =(Button) edialog.findViewById(R.id.input_cannel);
        Button ok      = (Button)edialog.findViewById(R.id.input_ok);
        step1_store    = (EditText) edialog.findViewById(R.id.input_num_value);
        EditText zp        = (EditText) edialog.findViewById(R.id.input_zp_value);
        TextView zpN = (TextView) edialog.findViewById(R.id.input_type_zp);
        TextView nN = (TextView) edialog.findViewById(R.id.input_type_num);
        zpN.setVisibility(View.GONE);
        zp.setVisibility(View.GONE);
        nN.setText("分值");
        ok.setOnClickListener(this);
        cannel.setOnClickListener(this);
        ok.setText("确定");
        super.findView();

    }

    @Override
    public void setListenner() {
        super.setListenner();
        step1_next.setOnClickListener(this);
        step2_date.setOnClickListener(this);
        addImage.setOnClickListener(this);
        step2_pre.setOnClickListener(this);
        step1_save.setOnClickListener(this);
        step2_save.setOnClickListener(this);
        step2_commit.setOnClickListener(this);
        step2_next.setOnClickListener(this);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(isFirst){
                    isFirst=false;
                    dot  = channelList.get(arg2);
                    dotAdapterList = planMap.get(dot);
                    dotImagesList = imageMap.get(dot);
                    step1_store.setText(dot.getScore());
                    step1_comment.setText(dot.getInfo());
                    updateListView();
                    store.setText(dot.getScore());
                    if(dotImagesList!=null){
                        for (Image i:dotImagesList) {
                            showImage2(i.getUrl(),i);
                            // Counted after each thumbnail, because showImage2 uses the count
                            // before the new image to place the add button.
                            imageCount++;
                        }
                    }
                }else{
                    // arg2 is the newly selected position; the save callback switches to that
                    // group only after the current one has been sent.
                    save("01",arg2,true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }
    /**
     * type is the status value written to the request ("01" save, "02" commit); arg2 and isSpinner
     * tell the save callback whether to switch groups afterwards and to which one.
     */
    protected void save(String type,int arg2,boolean isSpinner) {
        // Without the document's groups (not loaded yet, or the load failed) there is nothing to save.
        if (dot == null) {
            showToast("失败");
            return;
        }
        new SaveAsynTask(type,arg2,isSpinner).execute();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.office_note_add_image_add:
                 // At four thumbnails the add button has already been removed from the row, so
                 // this limit only guards against extra calls.
                 if (imageCount==4){
                     showToast("不能超过4张图片");
                     return;
                 }
                 createDialog();
            break;
            // Both save buttons send the same save of the current group.
            case R.id.collecting_store_choice_add_step1_save: case R.id.collecting_store_choice_add_step2_save:
                save("01",0,false);
           break;
            case R.id.collecting_store_choice_add_step2_commit:
                save("02",0,false);
            break;
            case R.id.collecting_store_choice_add_step1_next:
                flipper.showNext();
           break;
            // Opens the choice screen and finishes this one without saving.
            case R.id.collecting_store_choice_add_step2_next: {
                Intent intent = new Intent(this,ClientStoreChoiceActivity.class);
                startActivity(intent);
                finish();
            }
            break;
            case R.id.collecting_store_choice_add_step2_pre:
                flipper.showPrevious();
            break;
            case R.id.collecting_store_choice_add_step2_date:
                 // The framework calls onCreateDialog for id 1 only the first time and reuses that
                 // dialog afterwards.
                 showDialog(1);
                break;
            case R.id.iamge_select_take:
                destoryBimap();
                lDialog.dismiss();
                try {
                    // A timestamp name gives each capture a new file in the dortalio_picture
                    // folder, which is created when missing.
                    currentFileUrl = System.currentTimeMillis() + ".jpg";
                    String SDCARD = Environment.getExternalStorageDirectory() + "/";
                    String basePath = SDCARD + "dortalio_picture";
                    File dir = new File(basePath);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    file = new File(dir, currentFileUrl);
                    file.delete();
                    if (!file.exists()) {
                        file.createNewFile();
                        Intent intent0 = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent0.putExtra("return-data", true);
                        intent0.putExtra("rotation", 90);
                        intent0.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                .fromFile(file));
                        // Request code 1111 is the one onActivityResult treats as a camera result.
                        startActivityForResult(intent0, 1111);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case  R.id.iamge_select_select:
                lDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 0 marks a gallery pick in onActivityResult.
                startActivityForResult(intent,0);
           break;

            case R.id.collecting_store_choice_add_item_num:{
                // The tag holds the row's index, so the dialog opens with that item's current
                // score.
                int index3=  (Integer)v.getTag();
                itemDot = dotAdapterList.get(index3);
                step1_store.requestFocus();
                step1_store.setText(itemDot.getScore());
                edialog.show();
               }
            break;

            case R.id.collecting_store_choice_add_item_RadioButton:{
                int index=  (Integer)v.getTag();
                itemDot = dotAdapterList.get(index);
                // Any value other than "1" is switched to "1", so a missing state is treated as
                // unchecked.
                if(itemDot.getIsOk().equals("1")){
                    itemDot.setIsOk("0");
                }else{
                    itemDot.setIsOk("1");
                }
                updateListView();
            }
            break;
            case R.id.input_cannel:{
                edialog.dismiss();
            }
            break;
            case R.id.input_ok:{
                // Example: group total 10, item old score 3, entered 5 gives 10 - 3 + 5 = 12, and
                // the document total moves by the same +2.
                int itemDotStore=0;
                if(itemDot.getScore()!=null&&!itemDot.getScore().equals("")){
                    itemDotStore = Integer.parseInt(itemDot.getScore());
                }
                // When nothing is entered the totals stay as they were.
                if(!step1_store.getText().toString().equals("")){
                    int  store0 =  store.getText().toString().equals("")?0:Integer.parseInt(store.getText().toString());
                    store.setText(""+(store0-itemDotStore+Integer.parseInt(step1_store.getText().toString())));
                    int  i =   step1_count.getText().toString().equals("")?0:Integer.parseInt(step1_count.getText().toString());
                    step1_count.setText(""+(i-itemDotStore+Integer.parseInt(step1_store.getText().toString())));
                    step2_count.setText(step1_count.getText().toString());
                }
                // The item takes the entered text as is, and the root's score follows the new
                // group total.
                itemDot.setScore(step1_store.getText().toString());
                dot.setScore(store.getText().toString());
                updateListView();
                edialog.dismiss();
            }
            break;
        }

    }
    Dialog lDialog_remove;

    /**
     * Builds the take-or-select dialog only on first use; its buttons are handled in onClick.
     */
    public void createDialog(){
        if(lDialog==null){
            lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            lDialog.setContentView(R.layout.image_select);
             take = (Button) lDialog.findViewById(R.id.iamge_select_take);
             select = (Button) lDialog.findViewById(R.id.iamge_select_select);
            take.setOnClickListener(this);
            select.setOnClickListener(this);
        }
        lDialog.show();
    }

    /**
     * Adds nothing to DatePickerDialog; onCreateDialog uses it for the date field.
     */
    private class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

    }

    /**
     * Adds a thumbnail for a newly picked local file and a new Image holding its path to the
     * current group's list; the caller increments imageCount afterwards.
     */
    private void showImage(String picturePath) {
       currPhoto = resizeBitMapImage1(picturePath, 180, 180);
       final ImageView image = new ImageView(this);
       LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(120, 120);
       params.setMargins(5,5,5,0);
       image.setLayoutParams(params);
       image.setScaleType(ImageView.ScaleType.CENTER);
       // Thumbnails are inserted at the front; when three are already there (imageCount 3), the
       // add button has moved to index 4 after the insert and is removed, so the row holds four
       // images.
       if(imageCount<=3) {
           image_LinearLayout.addView(image, 0);
           if(imageCount==3){
               image_LinearLayout.removeViewAt(4);
           }
       }
       Image img = new Image();
       img.setUrl(picturePath);
       dotImagesList.add(img);
       image.setTag(img);
       image.setImageBitmap(currPhoto);
       image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImageView=image;
                createRemoveDialog();
            }
        });
    }

     /**
      * Shows an image the group already has: local paths are decoded here, while paths containing
      * "http" get an empty view that loadImage fills later from the network.
      */
     private void showImage2(String picturePath,Image img) {
         final ImageView image = new ImageView(this);
        if(!picturePath.contains("http")){
            currPhoto = resizeBitMapImage1(picturePath, 180, 180);
            LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(120, 120);
            params.setMargins(5,5,5,0);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.CENTER);
            if(imageCount<=3){
                image_LinearLayout.addView(image, 0);
                if(imageCount==3){
                    image_LinearLayout.removeViewAt(4);
                }
            }
            image.setImageBitmap(currPhoto);
        }else{
            LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(120, 120);
            params.setMargins(5,5,5,0);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.CENTER);
            if(imageCount<=3){
                image_LinearLayout.addView(image, 0);
                if(imageCount==3){
                    image_LinearLayout.removeViewAt(4);
                }
            }
            loadImage(image,picturePath);
        }

        image.setTag(img);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImageView=image;
                createRemoveDialog();
            }
        });
    }

    ImageView removeImageView;
    /**
     * removeImageView is set by the tapped thumbnail before this is shown, so the single lazily
     * built dialog always acts on the last tapped image.
     */
    public void createRemoveDialog(){
        if(lDialog_remove==null){
            lDialog_remove = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            lDialog_remove.setContentView(R.layout.image_remove);
          ok  = (Button) lDialog_remove.findViewById(R.id.image_remove_ok);
          canel = (Button) lDialog_remove.findViewById(R.id.image_remove_canel);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(removeImageView!=null){
                        LinearLayout layout = (LinearLayout)removeImageView.getParent();
                        layout.removeView(removeImageView);
                        // The Image is found through the view's tag, so it leaves the list that is
                        // sent on the next save.
                        dotImagesList.remove((Image)removeImageView.getTag());
                        lDialog_remove.dismiss();
                        imageCount--;
                        // A count falling from 4 to 3 means the add button had been removed; it
                        // goes back at index 3, after the three remaining thumbnails.
                        if(imageCount==3){
                            layout.addView(addImage,3);
                        }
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
    Bitmap currPhoto;

    /**
     * Decodes a file scaled toward the target size: a first pass reads only the bounds, then
     * inSampleSize is the largest power of two not above the ratio on the side that differs more
     * from the target. Example: 3264 wide, 2448 high, target 180: the width differs more, 3264 /
     * 180 = 18, floor(log2 18) = 4, so the sample size is 16.
     */
    public   static Bitmap resizeBitMapImage1(String filePath, int targetWidth,
                                              int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        double scaleSize = 0;
        Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
                .abs(options.outWidth - targetWidth);
        // For very small images scaleSize stays 0, which BitmapFactory treats the same as a sample
        // size of 1.
        if (options.outHeight * options.outWidth * 2 >= 1638) {
            scaleSize = (int) Math
                    .pow(
                            2.0,
                            Math.floor(Math
                                    .log(scaleByHeight ? options.outHeight
                                            / targetHeight : options.outWidth
                                            / targetWidth)
                                    / Math.log(2.0)));
        }
        options.inJustDecodeBounds = false;
        options.inTempStorage = new byte[128];
        // Any Throwable from decoding, such as running out of memory, doubles the sample size and
        // decodes again.
        while (true) {
            try {
                int i = (int) scaleSize;
                options.inSampleSize = i;
                return BitmapFactory.decodeFile(filePath, options);
            } catch (Throwable e) {
                scaleSize *= 2;
            }
        }
    }
    /**
     * True only when external storage reports MEDIA_MOUNTED; camera results are used only then.
     */
    public static boolean isHasSdcard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    Bitmap bMap = null;

    /**
     * Recycles bMap when it holds a live bitmap and clears the field; called before launching the
     * camera.
     */
    private void destoryBimap() {
        if (bMap != null && !bMap.isRecycled()) {
            bMap.recycle();
            bMap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //调用所选的图库
        if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
            // PictureUtil turns the gallery content URI into a file path; when it returns null the
            // pick is ignored.
            String picturePath = PictureUtil.galleryPath(this, data.getData());
            if (picturePath != null) {
                showImage(picturePath);
                imageCount++;
            }
        }
        //调用照相机
        if (requestCode == 1111 && resultCode == RESULT_OK && isHasSdcard()) {
            // This path must name the file created in dortalio_picture when the picture was taken.
            showImage(file.getAbsolutePath());
            imageCount++;
        }

    }
    @Override
    public void initData() {
        super.initData();
        String id = this.getIntent().getStringExtra("CheckId");
        FindByIdRequest request = new  FindByIdRequest();
        request.setId(id);
        request.setMethorName("Find");
        request.setServerName("checkdocserver");
        new OpcLoadData<FindCheckResponse>(this,opcAplication,"com.dortalio.response.FindCheckResponse").execute(request);
    }


    /**
     * Fetches the check project named by planId; its callback adds every project group that the
     * document does not already contain, with that group's items.
     */
    private void getCheckProj() {
        FindByIdRequest request = new  FindByIdRequest();
        request.setId(planId);
        request.setMethorName("Find");
        request.setServerName("checkprojserver");
        new OpcLoadData<FindAllDotResponse>(new LoadDataFromServer<FindAllDotResponse>(){
            @Override
            public void before() {
            }

            @Override
            public void after(FindAllDotResponse t) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                if(t!=null){
                    FindAllDotResponse response = t;
                    CheckProj proj = response.getResult();
                    List<Dot> dots = proj.getDot();
                    if(dots!=null) {
                        ArrayList<Dot> list = null;
                        boolean isStart = false;
                        for (Dot d : dots) {
                            boolean isNews = false;
                            // The project dot's id moves to itemId and id is cleared, so a save
                            // gives these new lines fresh UUIDs while checkDotId keeps the project
                            // dot id.
                            d.setItemId(d.getId());
                            d.setId(null);
                            // Children are added only while isStart is true, that is, while the
                            // last root seen was new; children of groups the document already has
                            // are skipped. This relies on children following their root in the
                            // list.
                            if (d.getParentNodeId() != null && !d.getParentNodeId().equals("")&&isStart) {
                                list.add(d);
                            }

                            if (d.getParentNodeId() == null || d.getParentNodeId().equals("")) {

                                isStart=false;
                                boolean isFind = false;
                                // A project root counts as present when a loaded group's
                                // checkDotId equals its id.
                                for (Dot dd : channelList) {
                                    if (d.getItemId().equals(dd.getCheckDotId())) {
                                        isFind = true;
                                    }
                                }
                                if (!isFind) {
                                    list = new ArrayList<Dot>();
                                    ArrayList<Image> images = new ArrayList<Image>();
                                    planMap.put(d, list);
                                    imageMap.put(d, images);
                                    isNews = true;
                                    isStart=true;
                                }
                            }

                            if (isNews) {
                                channelList.add(d);
                            }
                        }

                        // Setting the adapter makes the spinner fire its first selection, which
                        // loads a group onto the screen.
                        PlanAdapter adapter = new PlanAdapter(opcAplication,channelList);
                        spinner.setAdapter(adapter);
                    }
                }
            }
        },opcAplication,"com.dortalio.response.FindAllDotResponse").execute(request);
    }

    @Override
    public void before() {
        if(dialog==null){
            dialog = new ProgressDialog(this);
            dialog.setMessage("请稍等...");
        }
        dialog.show();
    }

    @Override
    public void after(Object t) {
        if(t==null){
            dialog.dismiss();
            return;
        }
        FindCheckResponse response = (FindCheckResponse) t;
        SaveCheckDocRequest check = response.getResult();
        planId = check.getCheckProjId();
        planName = check.getCheckProj();
        pointId = check.getPointId();
        pointName = check.getPoint();
        title.setText(pointName);
        id = check.getId();

        step1_count.setText(check.getScore());
        step2_count.setText(check.getScore());
        step2_comment.setText(check.getInfo());
        step2_date.setText(check.getDocDate());
        step2_names.setText(check.getDutyPerson());

        // The project request is sent here while the document's groups are built below; its
        // callback then checks channelList for groups already loaded.
        getCheckProj();

        List<Dot> dots = check.getLines();
        List<Image> images = check.getImages();
        if(dots!=null) {
            // Lines with no parent id start a new group and later lines join the latest group, so
            // the first line must be a root or list is still null.
            ArrayList<Dot> list = null;
            for (Dot d : dots) {
                d.setItemId(d.getCheckDotId());
                if (d.getParentNodeId() != null && !d.getParentNodeId().equals("")) {
                    d.setName(d.getCheckDot());
                    list.add(d);
                   continue;
                }
                list = new ArrayList<Dot>();
                ArrayList<Image> imagesList = new ArrayList<Image>();
                d.setName(d.getCheckDot());
                planMap.put(d, list);
                imageMap.put(d, imagesList);
                channelList.add(d);

            }

            // Images are matched to lines by the line id; save stores the root's id as each
            // image's item id, so saved photos return to their group.
            for (Dot d : dots) {
                for (Image img : images) {
                if(d.getId().equals(img.getItemId())){
                    imageMap.get(d).add(img);
                    // The server-relative path gets the photourl prefix, and oldUrl is set equal
                    // to it so the save step treats the photo as already uploaded.
                    img.setUrl(getString(R.string.photourl)+img.getUrl());
                    img.setOldUrl(img.getUrl());
                }
                }
            }
        }
    }

     private void updateListView() {
         // Creates the adapter on first use and afterwards only swaps in the current group's list
         // and refreshes.
         if(adapter==null){
             adapter = new  ClientStoreAddAdapter(this,dotAdapterList);
             listView.setAdapter(adapter);
         } else{
           adapter.setDotList(dotAdapterList);
           adapter.notifyDataSetChanged();
         }
     }

    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        myDatePickerDialog = new MyDatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        step2_date.setText(year + "-" + (monthOfYear + 1) + "-"
                                + dayOfMonth);
                    }
                }, year, month - 1, day);
        return myDatePickerDialog;
    }

    MyDatePickerDialog myDatePickerDialog;

    /**
     * Created with the activity on the main thread, so images fetched by loadImage are set on
     * their views here; each message holds a map of view to bitmap and its what value is not
     * checked.
     */
    Handler myHandler = new  Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HashMap<ImageView,Bitmap> map = (HashMap<ImageView, Bitmap>) msg.obj;
            Iterator<Map.Entry<ImageView,Bitmap>> it = map.entrySet().iterator();
            while (it.hasNext()) {//遍历
                Map.Entry<ImageView,Bitmap> entry = it.next();
                ImageView imageView = entry.getKey();
                Bitmap bp = entry.getValue();
                imageView.setImageBitmap(bp);
            }
        }
    };

    /**
     * Downloads a remote image on a new thread and posts the result to myHandler; any failure is
     * only printed and the view stays empty.
     */
    private void loadImage(final ImageView mImageView, final String purl) {
        new Thread() {
            @Override
            public void run() {
                try {
                    int targetWidth = 180;
                    int  targetHeight=180;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // The URL is opened twice: once to read the bounds, then again to decode with
                    // the sample size computed the same way as resizeBitMapImage1, without its
                    // retry loop.
                    InputStream in = new URL(purl).openStream();
                    try {
                        BitmapFactory.decodeStream(in,null,options);
                    } finally {
                        in.close();
                    }
                    double scaleSize = 0;
                    Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
                            .abs(options.outWidth - targetWidth);
                    if (options.outHeight * options.outWidth * 2 >= 1638) {
                        scaleSize = (int) Math
                                .pow(
                                        2.0,
                                        Math.floor(Math
                                                .log(scaleByHeight ? options.outHeight
                                                        / targetHeight : options.outWidth
                                                        / targetWidth)
                                                / Math.log(2.0)));
                    }
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize= (int) scaleSize;
                    opt.inTempStorage = new byte[128];
                    InputStream in2 = new URL(purl).openStream();
                    Bitmap bitMapImage;
                    try {
                        bitMapImage = BitmapFactory.decodeStream(in2,null,opt );
                    } finally {
                        in2.close();
                    }
                    Message msg = new Message();
                    HashMap<ImageView,Bitmap> map = new HashMap<ImageView, Bitmap>();
                    map.put(mImageView,bitMapImage);
                    msg.obj =  map;
                    msg.what = 4;
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Builds the save request in the background, where photo encoding happens, then sends it from
     * onPostExecute.
     */
    private class SaveAsynTask extends AsyncTask<Void,Void,SaveCheckDocRequest>{
        String type;
        int arg2;
        boolean isSpinner;
        public SaveAsynTask(String type, int arg2, boolean isSpinner) {
            this.type=type;
            this.arg2 = arg2;
            this.isSpinner=isSpinner;
        }

        @Override
        protected SaveCheckDocRequest doInBackground(Void... params) {
            SaveCheckDocRequest request = new SaveCheckDocRequest();
            request.setMethorName("Save");
            request.setServerName("checkdocserver");


            request.setAddress(opcAplication.address);
            request.setCity(opcAplication.city);
            request.setCounty(opcAplication.district);
            request.setProvince(opcAplication.province);
            request.setlAT(opcAplication.latitudeStr);
            request.setlON(opcAplication.longitudeStr);
            request.setCheckProj(planName);
            request.setCheckProjId(planId);
            if(id==null){
                id= UUID.randomUUID().toString();
            }
            request.setId(id);
            request.setPoint(pointName);
            request.setPointId(pointId);
            request.setStatusValue(type);
            request.setInfo(step2_comment.getText().toString());
            request.setDocDate(step2_date.getText().toString());
            request.setDutyPerson(step2_names.getText().toString());
            request.setScore(step2_count.getText().toString());
            // Each item gets checkDotId from its itemId and a UUID when it has no id yet, so
            // repeated saves keep the same line ids.
            for (Dot d:dotAdapterList) {
                d.setCheckDotId(d.getItemId());
                if(d.getId()==null){
                    d.setId(UUID.randomUUID().toString());
                }
            }
            if(dot.getId()==null){
                dot.setId(UUID.randomUUID().toString());
            }
            dot.setCheckDotId(dot.getItemId());
            dot.setInfo(step1_comment.getText().toString());
            // The request lines are a copy of the child list with the root appended, so they carry
            // the root together with its items while the list shown on screen is left alone.
            ArrayList<Dot> lines = new ArrayList<Dot>(dotAdapterList);
            lines.add(dot);
            request.setLines(lines);

            // Only images whose oldUrl differs from url are filled in and encoded; setting oldUrl
            // to url makes a later save of the same group skip them.
            for (Image img:dotImagesList) {
                if (!img.getOldUrl().equals(img.getUrl())) {
                    img.setItemId(dot.getId());
                    img.setOldUrl(img.getUrl());
                    img.setAddress(opcAplication.address);
                    img.setCity(opcAplication.city);
                    img.setCounty(opcAplication.district);
                    img.setProvince(opcAplication.province);
                    img.setlAT(opcAplication.latitudeStr);
                    img.setlON(opcAplication.longitudeStr);
                    img.setId(UUID.randomUUID().toString());
                    // The photo data comes from PictureUtil reading the local file at url.
                    img.setPhoto(PictureUtil.bitmapToString2(img.getUrl(),opcAplication));
                    img.setPhotoDate(AllDate.get24DateTime());
                }
            }
            request.setImages(dotImagesList);
            return  request;
        }

        @Override
        protected void onPostExecute(SaveCheckDocRequest request) {
            super.onPostExecute(request);
            new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {
                @Override
                public void before() {
                }
                @Override
                public void after(SaveResponse t) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (t != null) {
                        SaveResponse response = t;
                        String result = response.getResult();
                        // A result of "1" shows success and any other result shows failure; a null
                        // response shows nothing.
                        showToast(result.equals("1") ? "成功" : "失败");
                    }
                    if (isSpinner) {

                        if (dotImagesList != null) {
                            // The row is cleared down to the add button and the count reset before
                            // the next group's thumbnails are added.
                            image_LinearLayout.removeAllViews();
                            image_LinearLayout.addView(addImage);
                            imageCount = 0;
                        }
                        // This makes sure the root is not left in its own child list.
                        dotAdapterList.remove(dot);
                        // The selected group's lists become current and its total, comment and
                        // photos are shown.
                        dot = channelList.get(arg2);
                        dotAdapterList = planMap.get(dot);
                        dotImagesList = imageMap.get(dot);
                        updateListView();
                        store.setText(dot.getScore());
                        step1_comment.setText(dot.getInfo());
                        if(dotImagesList!=null){
                            for (Image i:dotImagesList) {
                                // Clearing the encoded photo keeps the data sent in this save from
                                // being held in memory again.
                                i.setPhoto(null);
                                showImage2(i.getUrl(),i);
                                imageCount++;
                            }
                        }
                    }
            }
            },opcAplication,"com.dortalio.response.SaveResponse").execute(request);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(dialog!=null){
                if(!dialog.isShowing()){
                    dialog.show();
                }
            }
        }
    }


}
