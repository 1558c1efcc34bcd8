/*
 * Collects and sends a reply to the item identified by dynamicId: typed text, up to four photos
 * from the camera or gallery, an optional location, and an agree, disagree or pass-on choice.
 * findView builds a two-page ViewPager, with the form on page1 and a contact page taken from sp on
 * page2. setListenner wires the clicks, and initData merges intent extras with restored state
 * before initImage rebuilds the photo strip from imgUrl. Submitting goes through onClick's checks,
 * then FillDataAsyn, which builds a ReplyRequest off the UI thread, then sendReply, which posts it
 * and returns to a reply screen when the result is "1". imgUrl, imageCount and currentFileUrl are
 * shared by the strip, the camera round-trip and the saved instance state.
 */
package com.dortalio.kqtong.message;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.adapter.ViewPagerListAdapter;
import com.dortalio.dao.EnumDao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.InputForDealTotalAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.office.SelectLinkPersonPage2;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.dortalio.pojo.Contracts;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.pojo.TypeCodeEnum;
import com.dortalio.request.ReplyRequest;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Parsent;
import com.dortalio.util.PictureUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 申请回复页
 */
public class DynamicApproveCommitActivity extends BaseActivityForOneButton {
    Bitmap bMap = null;
    ImageView addImage;
    EditText info;
    LinearLayout image_LinearLayout, linearLayout2;
    TextView address;
    CheckBox noradio;
    LinearLayout radioGroup;
    /**
     * Paths of the attached pictures in the order they were added. Each thumbnail's tag holds its
     * path, and the remove dialog uses that tag to drop the entry. FillDataAsyn turns each entry
     * into one Image of the request.
     */
    ArrayList<String> imgUrl = new ArrayList<String>();
    int spinnerIndex = 0;// 记录spinner的选择值
    List<TypeCodeEnum> enums;
    /**
     * Either "1" or "6". onClick sets it to "6" when radioNext is checked just before saving, and
     * FillDataAsyn copies it into the request type.
     */
    String replyType = "1";
    /**
     * The thumbnail tapped most recently. It is set before createRemoveDialog so that the single
     * reused dialog knows which view its OK button removes.
     */
    ImageView removeImageView;
    Button ok, canel, take, select;
    Dialog lDialog_remove, lDialog;
    /**
     * Number of thumbnails now in the strip. It goes up in onProgressUpdate and showImage and down
     * in the remove dialog, and onClick refuses to open the picker when it equals 4.
     */
    int imageCount;
    /**
     * Progress dialog shared by FillDataAsyn, which shows it, and by sendReply, which dismisses it
     * in after().
     */
    public ProgressDialog dialog;
    File file;
    LayoutInflater inflater;
    String dynamicId;// 动态Id
    String dynamicType;// 动态类型
    String dynamicCode;
    /**
     * File name only, the current time in milliseconds plus ".jpg", of a camera shot waiting under
     * dortalio_picture on external storage. It is saved in the instance state so it survives
     * recreation while the camera app is open, and it is set to null once the shot has been
     * consumed.
     */
    String currentFileUrl;
    /**
     * Reply text read from saved state; initData copies it into the info field.
     */
    String infoString;
    ProgressBar bar;
    /**
     * String forms of currentLocation's coordinates, set in initData and in myHandler and copied
     * into every Image that FillDataAsyn builds.
     */
    String bdLat;
    String bdLon;
    /**
     * Null until a location arrives. While it is non-null, getAddress skips starting the location
     * service and the polling loop.
     */
    CurrentLocation currentLocation;
    DisplayMetrics dm;
    RelativeLayout addressLinearLayout, progress_RelativeLayout;
    /**
     * Set to true by initImage's background task after all saved paths are decoded.
     * onActivityResult shows a camera shot only once this is true.
     */
    boolean isCallBack = false;
    /**
     * Previous screen name, passed back as the "Activity" extra when this screen navigates away.
     */
    String activity;

    // 移交
    public ViewPager mPager;
    public Button choice;
    List<View> listViews;
    public Dialog edialog;
    View page1, page2;
    SelectLinkPersonPage2 sp;
    RelativeLayout inputRelativeLayout;
    TextView inputTitle;
    ListView inputListView;
    CheckBox radio, radioNext;

    /**
     * Reset to 1 each time toPage1InitData runs.
     */
    public int prepageNum = 1;
    /**
     * Contacts that toPage1InitData preselects when selectType is not "主送".
     */
    public List<Contracts> selectContactsList = new ArrayList<Contracts>();
    /**
     * Chooses which contact list toPage1InitData preselects, and whether sp.orgButton and sp.all
     * are shown.
     */
    public String selectType = "主送";
    /**
     * Id of the job picked in edialog, taken from sp.enumJobList.
     */
    public String jobId;
    String progressId;
    /**
     * Screen size in pixels, read once in findView and used by calInputHeight.
     */
    int screenWidth, screenHeigth;
    InputForDealTotalAdapter inputadapter;

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. Info is taken live from
     * the text field, and CurrentLocation goes in with putSerializable, so the location object
     * must stay Serializable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("URL", currentFileUrl);
        outState.putString("DynamicId", dynamicId);
        outState.putString("DynamicType", dynamicType);
        outState.putString("DynamicCode", dynamicCode);
        outState.putString("PreActivity", activity);
        outState.putString("Info", info.getText().toString());
        outState.putInt("SpinnerIndex", spinnerIndex);
        outState.putStringArrayList("ImgUrlList", imgUrl);
        outState.putSerializable("CurrentLocation", currentLocation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the same keys that onCreate already read when the bundle was non-null, so those fields
     * end up with the bundle's values.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentFileUrl = savedInstanceState.getString("URL");
        dynamicId = savedInstanceState.getString("DynamicId");
        dynamicType = savedInstanceState.getString("DynamicType");
        dynamicCode = savedInstanceState.getString("DynamicCode");
        imgUrl = savedInstanceState.getStringArrayList("ImgUrlList");
        currentLocation = (CurrentLocation) savedInstanceState
                .getSerializable("CurrentLocation");
        spinnerIndex = savedInstanceState.getInt("SpinnerIndex");
        infoString = savedInstanceState.getString("Info");
    }

    /**
     * Restores the saved fields before super.onCreate, so they are already set when the base
     * class's onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentFileUrl = savedInstanceState.getString("URL");
            dynamicId = savedInstanceState.getString("DynamicId");
            dynamicType = savedInstanceState.getString("DynamicType");
            dynamicCode = savedInstanceState.getString("DynamicCode");
            imgUrl = savedInstanceState.getStringArrayList("ImgUrlList");
            currentLocation = (CurrentLocation) savedInstanceState
                    .getSerializable("CurrentLocation");
            spinnerIndex = savedInstanceState.getInt("SpinnerIndex");
            infoString = savedInstanceState.getString("Info");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the screen inside a ViewPager: page1 is inflated from approve_commit and page2 is the
     * view supplied by sp. Every form view is looked up in page1 rather than in the activity's own
     * content. It also builds the job-picker dialog edialog and the progress dialog, and measures
     * the screen.
     */
    @Override
    public void findView() {
        // 移交
        setContentView(R.layout.activity_approve_commit);
        mPager = (ViewPager) findViewById(R.id.office_viewPager);
        inflater = LayoutInflater.from(this);
        page1 = inflater.inflate(R.layout.approve_commit, null);
        sp = new SelectLinkPersonPage2(this);
        page2 = sp.getView();

        addImage = (ImageView) page1
                .findViewById(R.id.office_note_add_image_add);
        info = (EditText) page1.findViewById(R.id.office_note_add_info);
        image_LinearLayout = (LinearLayout) page1
                .findViewById(R.id.office_note_add_image_LinearLayout);
        addressLinearLayout = (RelativeLayout) page1
                .findViewById(R.id.reply_addressLinearLayout);
        progress_RelativeLayout = (RelativeLayout) page1
                .findViewById(R.id.pifu_progress_RelativeLayout);
        linearLayout2 = (LinearLayout) page1
                .findViewById(R.id.office_note_add_image_LinearLayout2);
        radioGroup = (LinearLayout) page1.findViewById(R.id.pifu_radioGroup);
        bar = (ProgressBar) page1.findViewById(R.id.reply_ProgressBar);
        address = (TextView) page1.findViewById(R.id.reply_address);
        choice = (Button) page1.findViewById(R.id.approve_commit_choice);
        radio = (CheckBox) page1.findViewById(R.id.pifu_agree);
        radioNext = (CheckBox) page1.findViewById(R.id.pifu_agree_next);
        noradio = (CheckBox) page1.findViewById(R.id.pifu_noagree);
        // back, title and topButton are inherited fields, filled here from page1's header views
        // rather than from the activity layout.
        back = (Button) page1.findViewById(R.id.top_one_button_back);
        title = (TextView) page1.findViewById(R.id.top_one_button_title);
        topButton = (Button) page1.findViewById(R.id.top_one_button__ok);

        listViews = new ArrayList<View>();
        listViews.add(page1);
        listViews.add(page2);
        // Page index 0 is the form and index 1 is sp's view. MyOnPageChangeListener keys on these
        // indexes.
        mPager.setAdapter(new ViewPagerListAdapter(listViews, this));
        mPager.setCurrentItem(0);

        // Full-screen translucent dialog that lists jobs. Its OK and cancel buttons both just
        // dismiss it. Taps on its rows reach onClick under the inputfordealtotal_item ids.
        edialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        edialog.setContentView(R.layout.inputfordealtotal);
        Button cannel = (Button) edialog
                .findViewById(R.id.inputForDealTotal_cannel);
        Button button = (Button) edialog
                .findViewById(R.id.inputForDealTotal_ok);
        inputTitle = (TextView) edialog
                .findViewById(R.id.inputForDealTotal_title);
        inputListView = (ListView) edialog
                .findViewById(R.id.inputForDealTotal_listView);
        inputRelativeLayout = (RelativeLayout) edialog
                .findViewById(R.id.inputForDealTotal_RelativeLayout);
        cannel.setOnClickListener(this);
        button.setOnClickListener(this);
        inputTitle.setText("请选择职位");

        // dm.widthPixels sets the thumbnail size: views are a quarter of the width minus 10, and
        // bitmaps are decoded at a quarter plus 20.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeigth = dm.heightPixels;
        screenWidth = dm.widthPixels;
        dialog = new ProgressDialog(this);
        dialog.setMessage("请稍等...");
    }

    @Override
    public void setListenner() {
        super.setListenner();
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        addImage.setOnClickListener(this);
        addressLinearLayout.setOnClickListener(this);
        choice.setOnClickListener(this);
        // 单选按钮的监听
        noradio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v).setChecked(true);
                radio.setChecked(false);
                radioNext.setChecked(false);
            }
        });
        radio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v).setChecked(true);
                noradio.setChecked(false);
                radioNext.setChecked(false);
            }
        });
        radioNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v).setChecked(true);
                radio.setChecked(false);
                noradio.setChecked(false);
            }
        });
    }

    /**
     * Fills the header and the restored state into the views. Each intent extra takes priority,
     * and the value restored from the bundle is used only when the extra is missing. For example,
     * with no "DynamicId" extra but "DynamicId" in the saved state, dynamicId keeps the saved
     * value.
     */
    @Override
    public void initData() {
        super.initData();
        topButton.setText("完成");
        info.setText(infoString);
        // A location restored from saved state is shown at once, so getAddress does not need to
        // run again.
        if (currentLocation != null) {
            bdLat = String.valueOf(currentLocation.getBdLat());
            bdLon = String.valueOf(currentLocation.getBdLon());
            address.setText(Parsent.compareBDGD(currentLocation));
        }
        Intent intent = getIntent();
        if (intent != null) {
            String dId = intent.getStringExtra("DynamicId");
            if (dId == null)
                dId = dynamicId;
            dynamicId = dId;
            String dType = intent.getStringExtra("DynamicType");
            if (dType == null)
                dType = dynamicType;
            dynamicType = dType;
            String dCode = intent.getStringExtra("DynamicCode");
            if (dCode == null)
                dCode = dynamicCode;
            dynamicCode = dCode;
            String preActivity = intent.getStringExtra("PreActivity");
            if (preActivity == null)
                preActivity = activity;
            activity = preActivity;

        }
        // The title defaults to dynamicType. Codes "03", "04" and "06" replace it with a fixed
        // title, show the agree/disagree group and hide the address row. These same three codes
        // are the ones allowed to submit empty text.
        title.setText(dynamicType);
        if ("03".equals(dynamicCode)) {
            title.setText("审批批复");
            radioGroup.setVisibility(View.VISIBLE);
            DisplayUtil.dip2px(opcAplication, 90f + 75f);
            addressLinearLayout.setVisibility(View.GONE);
        } else if ("04".equals(dynamicCode)) {
            title.setText("请假批复");
            radioGroup.setVisibility(View.VISIBLE);
            DisplayUtil.dip2px(opcAplication, 90f + 75f);
            addressLinearLayout.setVisibility(View.GONE);
        } else if ("06".equals(dynamicCode)) {
            title.setText("出差申请批复");
            radioGroup.setVisibility(View.VISIBLE);
            DisplayUtil.dip2px(opcAplication, 90f + 75f);
            addressLinearLayout.setVisibility(View.GONE);
        }
        // Runs after the extras are merged, so any pending camera file name is already in
        // currentFileUrl.
        initImage();
    }

    /**
     * Rebuilds the thumbnail strip. On the UI thread it clears the strip, puts the add button back
     * at index 0, appends any pending camera file to imgUrl and takes a snapshot of the list. It
     * then decodes each path in the background and publishes (path, bitmap) pairs, and
     * onProgressUpdate appends one thumbnail for each pair.
     */
    private void initImage() {
        new AsyncTask<Void, Object, Void>() {
            // A copy of imgUrl, so the background loop never iterates the list that the UI thread
            // may change meanwhile.
            final List<String> paths = new ArrayList<String>();

            @Override
            protected void onPreExecute() {
                image_LinearLayout.removeAllViews();
                image_LinearLayout.addView(addImage, 0);
                // A camera shot taken before the activity was recreated is added here, and then
                // cleared so that it is not added a second time.
                if (currentFileUrl != null) {
                    imgUrl.add(Environment.getExternalStorageDirectory() + "/dortalio_picture/" + currentFileUrl);
                    currentFileUrl = null;
                }
                paths.addAll(imgUrl);
            }

            @Override
            protected Void doInBackground(Void... params) {
                Iterator<String> iterator = paths.iterator();
                while (iterator.hasNext()) {
                    String i = iterator.next();
                    // Null or empty paths are skipped and produce no thumbnail.
                    if (i != null && !i.equals("")) {
                        // makeCurrPhoto writes the shared field currPhoto, and publishProgress
                        // passes the bitmap reference it holds at that moment.
                        makeCurrPhoto(i);
                        publishProgress(i, currPhoto);
                    }
                }
                isCallBack = true;
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                // Thumbnails are appended after the add button here, while showImage inserts new
                // ones at index 0.
                final ImageView iv = createImageView();
                iv.setImageBitmap((Bitmap) values[1]);
                image_LinearLayout.addView(iv);
                // The path is kept as the tag so that the remove dialog can find and delete the
                // matching imgUrl entry.
                iv.setTag(values[0]);
                imageCount++;
                // Five children means the add button plus four images, so the add button is taken
                // out once the strip is full.
                if (image_LinearLayout.getChildCount() >= 5) {
                    image_LinearLayout.removeView(addImage);
                }

                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeImageView = iv;
                        createRemoveDialog();
                    }
                });
            }
        }.execute();
    }

    // 移交
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.office_note_add_image_add:
                // imageCount counts the images in the strip; four is the most the strip may
                // hold.
                if (imageCount == 4) {
                    showToast("不能超过4张图片");
                } else {
                    createDialog(); // 添加图片
                }
                break;

            case R.id.reply_addressLinearLayout:
                getAddress();
                break;

            case R.id.office_note_add_camera_take: // 照相
            case R.id.iamge_select_take:
                // Each shot gets a new file named from the current time in milliseconds, and the
                // name is kept in currentFileUrl for onActivityResult or for initImage after
                // recreation.
                destoryBimap();
                if (lDialog != null) {
                    lDialog.dismiss();
                }
                try {
                    currentFileUrl = System.currentTimeMillis() + ".jpg";
                    String SDCARD = Environment.getExternalStorageDirectory()
                            + "/";
                    String basePath = SDCARD + "dortalio_picture";
                    // mkdir creates only the last folder; its parent is the external storage root.
                    File dir = new File(basePath);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    file = new File(dir, currentFileUrl);
                    // Any file with the same name is deleted first, and an empty one is created
                    // only when storage is mounted.
                    file.delete();
                    if (!file.exists()) {
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            file.createNewFile();
                        }
                    }
                    // EXTRA_OUTPUT makes the camera write the full picture into file. The result
                    // returns under request code 1111.
                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra("return-data", true);
                    cameraIntent.putExtra("rotation", 90);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(file));
                    startActivityForResult(cameraIntent, 1111);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.office_note_add_camera_images: // 选择 照片
            case R.id.iamge_select_select:
                if (lDialog != null) {
                    lDialog.dismiss();
                }
                // The gallery result returns under request code 0 and is read in onActivityResult.
                Intent selectIntent = new Intent(Intent.ACTION_GET_CONTENT);
                selectIntent.setType("image/*");
                startActivityForResult(selectIntent, 0);
                break;

            case R.id.top_one_button_back:
                Intent intent;
                // Code "02" returns to DynamicReplyRenWuActivity and every other code to
                // DynamicReplyActivity. StatusCode "01" marks leaving without saving, while
                // sendReply sends "00" after a save.
                if (dynamicCode.equals("02")) {
                    intent = new Intent(this, DynamicReplyRenWuActivity.class);
                } else {
                    intent = new Intent(this, DynamicReplyActivity.class);
                }
                intent.putExtra("DynamicId", dynamicId);
                intent.putExtra("DynamicType", dynamicType);
                intent.putExtra("DynamicCode", dynamicCode);
                intent.putExtra("StatusCode", "01");
                intent.putExtra("Activity", activity);
                startActivity(intent);
                finish();
                break;

            // There is no break, so this case falls through into the OK case, which sets replyType
            // again from the same checkbox.
            case R.id.reply_progress_commit:
                if (radioNext.isChecked()) {
                    replyType = "6";
                } else {
                    replyType = "1";
                }
                // 继续执行提交逻辑
            case R.id.top_one_button__ok:
                // Empty text is rejected unless dynamicCode is "03", "04" or "06". An address text
                // containing "重试" also blocks the save.
                if (info.getText().toString().trim().equals("")
                        && !"03".equals(dynamicCode)
                        && !"04".equals(dynamicCode)
                        && !"06".equals(dynamicCode)) {
                    showToast("请输入内容");
                } else if (address.getText().toString().contains("重试")) {
                    showToast("您的位置不符合要求");
                } else {
                    // Passing on requires at least one contact in sp.selectContactsListZ. Without
                    // one it returns early and nothing is sent.
                    if (radioNext.isChecked()) {
                        if (sp.selectContactsListZ.size() == 0) {
                            showToast("审批人不能为空");
                            return;
                        } else {
                            replyType = "6";
                        }
                    } else {
                        replyType = "1";
                    }
                    // 接口请求
                    saveInfo();
                }
                break;

            // Ticks the pass-on box and moves the pager to index 1, which triggers
            // MyOnPageChangeListener's contact setup.
            case R.id.approve_commit_choice: // 点击移交
                radioNext.setChecked(true);
                radio.setChecked(false);
                noradio.setChecked(false);
                mPager.setCurrentItem(1);
                break;

            case R.id.inputForDealTotal_ok:
            case R.id.inputForDealTotal_cannel:
                edialog.dismiss();
                break;

            // The row's tag is its index in sp.enumJobList. The chosen job is marked, every other
            // entry is unmarked, the list is refreshed, and sp restarts from page 0 before
            // sp.getList runs.
            case R.id.inputfordealtotal_item_name:
            case R.id.inputfordealtotal_item_radioButton:
                int index = (Integer) v.getTag();
                OpcEnum opcEnume = sp.enumJobList.get(index);
                jobId = opcEnume.getId();
                sp.position.setText(opcEnume.getName());
                opcEnume.setCkeck(true);
                // equals on OpcEnum decides which entries count as the chosen one.
                for (OpcEnum o : sp.enumJobList) {
                    if (!o.equals(opcEnume)) {
                        o.setCkeck(false);
                    }
                }
                edialog.dismiss();
                updateInputListView(sp.enumJobList);
                sp.pageIndex = 0;
                sp.isFirst = true;
                sp.getList();
                break;

            default:
                break;
        }

    }

    /**
     * All request work happens in FillDataAsyn, which hands the result to sendReply.
     */
    private void saveInfo() {
        new FillDataAsyn().execute();
    }

    /**
     * Builds the remove dialog once and reuses it. OK takes removeImageView out of its parent and
     * removes its tagged path from imgUrl. When imageCount falls to 3, the add button is put back
     * at index 3, because it was removed when the strip held four images.
     */
    public void createRemoveDialog() {
        if (lDialog_remove == null) {
            lDialog_remove = new Dialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar);
            lDialog_remove.setContentView(R.layout.image_remove);
            ok = (Button) lDialog_remove.findViewById(R.id.image_remove_ok);
            canel = (Button) lDialog_remove
                    .findViewById(R.id.image_remove_canel);
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != removeImageView) {
                        LinearLayout layout = (LinearLayout) removeImageView
                                .getParent();
                        layout.removeView(removeImageView);
                        imgUrl.remove((String) removeImageView.getTag());
                        lDialog_remove.dismiss();
                        imageCount--;
                        // Example: with four images and no add button, one removal leaves 3
                        // children, so the add button goes to index 3, the end of the strip.
                        if (imageCount == 3) {
                            layout.addView(addImage, 3);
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
        }
        lDialog_remove.show();
    }

    /**
     * Request 0 is a gallery pick: with RESULT_OK and data, the content Uri is turned into a file
     * path and shown as "select". Request 1111 is the camera: this branch does not read resultCode
     * and rebuilds the path from currentFileUrl.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
            String picturePath = PictureUtil.galleryPath(this, data.getData());
            showImage(picturePath, "select");
        }
        if (requestCode == 1111) {
            if (isHasSdcard()) {
                // isCallBack turns true only when initImage's background task has finished. Until
                // then the shot is not shown here.
                if (isCallBack) {
                    showImage(Environment.getExternalStorageDirectory() + "/dortalio_picture/" + currentFileUrl, "");
                }
            } else {
                currentFileUrl = null;
            }
        }
    }

    /**
     * Square thumbnail view with 5-pixel margins on the left, top and right. Example: 1080-pixel
     * width gives 1080/4 - 10 = 260 pixels. Bitmaps are decoded for 290 pixels, and
     * ScaleType.CENTER draws them centred and unscaled, so their edges are cut off.
     */
    private ImageView createImageView() {
        ImageView image = new ImageView(this);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                dm.widthPixels / 4 - 10, dm.widthPixels / 4 - 10);
        params.setMargins(5, 5, 5, 0);
        image.setLayoutParams(params);
        image.setScaleType(ScaleType.CENTER);
        return image;
    }

    /**
     * Shared field written by makeCurrPhoto on the background thread and by showImage on the UI
     * thread.
     */
    Bitmap currPhoto;

    private void makeCurrPhoto(String picturePath) {
        currPhoto = PictureUtil.resizeBitMapImage2(picturePath, dm.widthPixels
                / 4 + 20, dm.widthPixels / 4 + 20, opcAplication);
    }

    /**
     * Adds one picked or photographed image. currentFileUrl is cleared first so that initImage
     * cannot add the same shot again. "select" decodes with resizeBitMapImage3 and any other type
     * with resizeBitMapImage1. When decoding returns null, no view is made and the path is not
     * recorded.
     */
    private void showImage(final String picturePath, String type) {
        currentFileUrl = null;
        if (picturePath != null && !picturePath.equals("")) {
            if (type.equals("select")) {
                currPhoto = PictureUtil
                        .resizeBitMapImage3(picturePath, dm.widthPixels / 4
                                + 20, dm.widthPixels / 4 + 20, opcAplication);
            } else {
                currPhoto = PictureUtil
                        .resizeBitMapImage1(picturePath, dm.widthPixels / 4
                                + 20, dm.widthPixels / 4 + 20, opcAplication);
            }
            if (currPhoto != null) {
                final ImageView image = new ImageView(this);
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                        dm.widthPixels / 4 - 10, dm.widthPixels / 4 - 10);
                params.setMargins(5, 5, 5, 0);
                image.setLayoutParams(params);
                image.setScaleType(ScaleType.CENTER);

                // The view is added only while imageCount is 3 or less, at index 0, so the newest
                // image appears first. Example: imageCount 3 means this image is the fourth, so
                // the add button is removed.
                if (imageCount <= 3) {
                    image_LinearLayout.addView(image, 0);
                    if (imageCount == 3) {
                        image_LinearLayout.removeView(addImage);
                    }
                }
                imgUrl.add(picturePath);
                image.setTag(picturePath);
                image.setImageBitmap(currPhoto);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeImageView = image;
                        createRemoveDialog();
                    }
                });
                imageCount++;
            }
        }
    }

    /**
     * True only while external storage reports MEDIA_MOUNTED, which the camera branch needs before
     * it reads the saved file.
     */
    public boolean isHasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Recycles bMap only when it is set and not yet recycled, then drops the reference so a second
     * call does nothing.
     */
    private void destoryBimap() {
        if (bMap != null && !bMap.isRecycled()) {
            bMap.recycle();
            bMap = null;
        }
    }

    /**
     * Builds the take/select dialog once. Its two buttons route to onClick under the iamge_select
     * ids, and those cases dismiss it.
     */
    public void createDialog() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts the request through OpcLoadData. before() shows the shared dialog if it is not already
     * showing, and after() dismisses it unless the activity is finishing. A result of "1" opens
     * the reply screen with StatusCode "00" and closes this one, any other result shows a toast,
     * and a null response only closes the dialog.
     */
    private void sendReply(ReplyRequest request) {
        new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {
            @Override
            public void before() {
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }

            @Override
            public void after(SaveResponse t) {
                if (!isFinishing()) {
                    dialog.dismiss();
                }
                if (t != null) {
                    if ("1".equals(t.getResult())) {
                        Intent intent;
                        if (dynamicCode.equals("02")) {
                            intent = new Intent(DynamicApproveCommitActivity.this,
                                    DynamicReplyRenWuActivity.class);
                        } else {
                            intent = new Intent(DynamicApproveCommitActivity.this,
                                    DynamicReplyActivity.class);
                        }
                        intent.putExtra("Activity", activity);
                        intent.putExtra("DynamicId", dynamicId);
                        intent.putExtra("DynamicType", dynamicType);
                        intent.putExtra("DynamicCode", dynamicCode);
                        intent.putExtra("StatusCode", "00");
                        startActivity(intent);
                        finish();
                    } else {
                        showToast("失败");
                    }
                }
            }
        }, opcAplication, "com.dortalio.response.SaveResponse").execute(request);
    }

    /**
     * Back key goes to the same screen as the header back button, chosen by dynamicCode "02", but
     * without a StatusCode extra. It then finishes and still returns the base class result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent;
            if (dynamicCode.equals("02")) {
                intent = new Intent(this, DynamicReplyRenWuActivity.class);
                intent.putExtra("DynamicId", dynamicId);
                intent.putExtra("DynamicType", dynamicType);
                intent.putExtra("DynamicCode", dynamicCode);
            } else {
                intent = new Intent(this, DynamicReplyActivity.class);
                intent.putExtra("DynamicId", dynamicId);
                intent.putExtra("DynamicType", dynamicType);
                intent.putExtra("DynamicCode", dynamicCode);
            }
            intent.putExtra("Activity", activity);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests a location if none is held, by showing the progress bar and starting
     * RequestCurrentLocation. A worker thread loads the "TaskSubStatus" enums for getSpinner and
     * sends message 1, which myHandler ignores. Then, if needed, it polls for the location and
     * sends message 0 to update the address row.
     */
    private void getAddress() {
        if (currentLocation == null) {
            bar.setVisibility(View.VISIBLE);
            address.setVisibility(View.GONE);
            Intent intent = new Intent(this, RequestCurrentLocation.class);
            startService(intent);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    EnumDao edao = new EnumDao(opcAplication);
                    enums = edao.getEnumByTypeCode("TaskSubStatus");
                    Message m;
                    m = new Message();
                    m.what = 1;
                    myHandler.sendMessage(m);
                    if (currentLocation == null) {
                        int count = 0;
                        // Polls every 200 ms until opcAplication.currentLocation exists and isOver
                        // is true. count breaks out after its 101st sleep, about 20 seconds, and
                        // whatever is there, possibly null, is then taken.
                        while (null == opcAplication.currentLocation
                                || !opcAplication.currentLocation.isOver) {
                            Thread.sleep(200);
                            count++;
                            if (count > 100) {
                                break;
                            }
                        }
                        currentLocation = opcAplication.currentLocation;
                        // The shared application field is cleared after being copied, so a later
                        // request does not reuse an old result.
                        opcAplication.currentLocation = null;
                        m = new Message();
                        m.what = 0;
                        myHandler.sendMessage(m);
                    }
                } catch (Exception e) {
                    opcAplication.currentLocation = null;
                    Message m = new Message();
                    m.what = 0;
                    myHandler.sendMessage(m);
                }
            }
        }.start();
    }

    /**
     * Created when the activity is constructed, so it handles messages on the main thread. Message
     * 1 is ignored; any other message hides the progress bar, shows the address view, and updates
     * the text and the coordinates only when currentLocation is non-null.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null || msg.what != 1) {
                bar.setVisibility(View.GONE);
                address.setVisibility(View.VISIBLE);
                String result = Parsent.compareBDGD(currentLocation);
                if (currentLocation != null) {
                    bdLat = currentLocation.getBdLat() + "";
                    bdLon = currentLocation.getBdLon() + "";
                    address.setText(result);
                }
            }
        }
    };

    /**
     * Adapter over enums, which getAddress's thread loads. The drop-down rows reuse convertView,
     * while getView inflates a new row on every call.
     */
    ArrayAdapter getSpinner() {
        ArrayAdapter adapter = new ArrayAdapter(opcAplication,
                R.layout.opc_spinner_item_bg, this.enums) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.opc_spinner_item, null);
                }

                TextView label = (TextView) convertView
                        .findViewById(R.id.opc_spinner_item_name);
                label.setText(enums.get(position).getName());
                return convertView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TypeCodeEnum type = enums.get(position);
                View view = getLayoutInflater().inflate(
                        R.layout.opc_spinner_item_bg, null);
                TextView text = (TextView) view
                        .findViewById(R.id.opc_spinner_item_bg_name);
                String value = type.getName();
                text.setText(value);
                return view;
            }
        };
        return adapter;
    }

    // 更新职位选择列表
    public void updateInputListView(List<OpcEnum> eList) {
        if (inputadapter == null) {
            inputadapter = new InputForDealTotalAdapter(this, eList);
            inputListView.setAdapter(inputadapter);
        } else {
            inputadapter.setEnumList(eList);
            inputadapter.notifyDataSetChanged();
        }
    }

    // 到page1的时候，初始化它的数据
    public void toPage1InitData() {
        // 先把选择数据清空
        prepageNum = 1;
        for (Contracts c : sp.preselector) {
            c.setCheck(false);
            c.setCheckZ(false);
        }
        // 清空
        sp.preselector.clear();

        if (selectType.equals("主送")) {
            sp.orgButton.setVisibility(View.GONE);
            sp.all.setVisibility(View.GONE);
            for (Contracts c : sp.selectContactsListZ) {
                c.setCheckZ(true);
            }
            sp.preselector.addAll(sp.selectContactsListZ);
        } else {
            sp.orgButton.setVisibility(View.VISIBLE);
            sp.all.setVisibility(View.VISIBLE);
            for (Contracts c : selectContactsList) {
                c.setCheck(true);
            }
            sp.preselector.addAll(selectContactsList);
        }

        sp.updateGalleyView();
        sp.updateListView();
    }

    // 处理背景板的高度
    public void calInputHeight(List<OpcEnum> list) {
        if (list != null) {
            int addHeigth = DisplayUtil.dip2px(opcAplication, 250);
            int itemHeigth = DisplayUtil.dip2px(opcAplication, 28);
            int count = (int) (screenHeigth * 0.4 / itemHeigth);
            for (int i = 0; i < list.size(); i++) {
                if (i <= count && i > 2) {
                    addHeigth += itemHeigth;
                }
            }
            // Width is five sixths of the screen, for example 900 pixels on a 1080-pixel screen.
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth * 5 / 6,
                    addHeigth);
            inputRelativeLayout.setLayoutParams(params);
        }
    }

    /**
     * Only page selection matters here: selecting index 1 sets the org and all buttons from
     * selectType, then runs sp.initData the first time and toPage1InitData on later visits.
     */
    private class MyOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 1:
                    if (selectType.equals("主送")) {
                        sp.orgButton.setVisibility(View.GONE);
                        sp.all.setVisibility(View.GONE);
                    } else {
                        sp.orgButton.setVisibility(View.VISIBLE);
                        sp.all.setVisibility(View.VISIBLE);
                    }
                    if (sp.isInited) {
                        toPage1InitData();
                    } else {
                        sp.initData();
                    }
                    break;
                case 0:
                default:
                    break;
            }
        }
    }

    /**
     * Builds the ReplyRequest in the background and sends it from onPostExecute. onPreExecute
     * recreates the progress dialog if it is null and shows it, so sendReply's before() finds it
     * already showing.
     */
    private class FillDataAsyn extends AsyncTask<Void, Void, ReplyRequest> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null) {
                dialog = new ProgressDialog(DynamicApproveCommitActivity.this);
                dialog.setMessage("请稍等...");
            }
            dialog.show();
        }

        @Override
        protected ReplyRequest doInBackground(Void... params) {
            ReplyRequest request = new ReplyRequest();
            request.setReply(info.getText().toString());
            request.setTaskId(dynamicId);
            request.setMethorName("Reply");
            request.setType(replyType);
            request.setStatus2Id(progressId);
            // "0" when disagree is checked, otherwise "1", which also covers agree, pass-on and no
            // box checked.
            request.setResult(noradio.isChecked() ? "0" : "1");
            request.setServerName("taskserver");

            // Only the first contact in sp.selectContactsListZ is sent as the employee.
            if (sp.selectContactsListZ.size() > 0) {
                request.setEmployeeId(sp.selectContactsListZ.get(0).getId());
            }
            request.setAddress(address.getText().toString());
            // With no images the request is returned without an image list. Otherwise each path
            // becomes an Image with a fresh UUID, the encoded photo, the current time and the
            // address text. City, county, province and coordinates are added only when
            // currentLocation is set.
            if (imgUrl.size() > 0) {
                ArrayList<Image> imageList = new ArrayList<Image>();
                Iterator<String> iterator = imgUrl.iterator();
                while (iterator.hasNext()) {
                    String url = iterator.next();
                    Image img = new Image();
                    img.setAddress(address.getText().toString());
                    if (currentLocation != null) {
                        img.setCity(currentLocation.getBdCity());
                        img.setCounty(currentLocation.getBdCountry());
                        img.setProvince(currentLocation.getBdProvince());
                        img.setlAT(bdLat);
                        img.setlON(bdLon);
                    }
                    img.setId(UUID.randomUUID().toString());
                    img.setPhoto(PictureUtil.bitmapToString2(url, opcAplication));
                    img.setPhotoDate(AllDate.get24DateTime());
                    imageList.add(img);
                }
                request.setImage(imageList);
                return request;
            } else {
                return request;
            }
        }

        /**
         * Runs on the UI thread, so sendReply and its callbacks start from there.
         */
        @Override
        protected void onPostExecute(ReplyRequest result) {
            super.onPostExecute(result);
            sendReply(result);
        }
    }
}
