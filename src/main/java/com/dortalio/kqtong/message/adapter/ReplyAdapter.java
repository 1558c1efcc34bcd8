/*
 * Binds replies into rows showing the author, date, text and up to four image thumbnails. The
 * constructor sizes every thumbnail once from the screen width into shared layout params. getView
 * resets all four image slots, fills one slot per image that has a URL, and hands each slot to
 * setImageHeight, which loads it asynchronously with AQuery. Each thumbnail's tag holds its full
 * URL, which lets the load callback drop bitmaps meant for a view since rebound, and the activity
 * is set as each shown thumbnail's click listener.
 */
package com.dortalio.kqtong.message.adapter;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dortalio.entity.Reply;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.Image;
import com.dortalio.util.DisplayUtil;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {
    List<Reply> replyList;
    LayoutInflater inflater;
    String baseUrl;
    BaseActivity actiivty;
    DisplayMetrics dm;
    int width;
    android.widget.LinearLayout.LayoutParams params;
    final AQuery aq;

    public ReplyAdapter(BaseActivity activity, List<Reply> replyList) {
        this.actiivty = activity;
        this.aq = new AQuery(activity);
        this.replyList = replyList;
        this.inflater = LayoutInflater.from(activity);
        // Image paths in replies are relative; this base from the string resources is prefixed to
        // each one.
        baseUrl = activity.getString(R.string.photourl);
        dm =new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Four square thumbnails share a row: each is a quarter of the screen width in pixels,
        // less 10 pixels and less 5 dp converted to pixels. On a 1080-pixel-wide screen that is
        // 270 - 10 = 260, minus the converted 5 dp.
        width = dm.widthPixels/4 -10
                - DisplayUtil.dip2px(activity.opcAplication,5.0f);
        // One params object is shared by all thumbnails, so changing it resizes every image view
        // using it; margins are 3 pixels on the left, top and right and none at the bottom.
        params =new LinearLayout.LayoutParams(width, width);
        params.setMargins(3, 3, 3, 0);
    }

    @Override
    public int getCount() {
        return replyList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return replyList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h = null;
        Reply reply = replyList.get(position);
        List<Image> jo = reply.getImage();

        // The holder is attached as the view's tag only at the end of getView, for new and
        // recycled views alike.
        if (convertView == null) {
            h = new Holder();
            convertView = inflater.inflate(R.layout.activity_dynamic_reply_item, null);
            h.name = (TextView) convertView.findViewById(R.id.dynamic_reply_item_name);
            h.date = (TextView) convertView.findViewById(R.id.dynamic_reply_item_date);
            h.info = (TextView) convertView.findViewById(R.id.dynamic_reply_item_info);
            //初始化图片对象
            h.one = (ImageView) convertView.findViewById(R.id.dynamic_item_son_image_ryone);
            h.two = (ImageView) convertView.findViewById(R.id.dynamic_item_son_image_rytwo);
            h.three = (ImageView) convertView.findViewById(R.id.dynamic_item_son_image_rythree);
            h.four = (ImageView) convertView.findViewById(R.id.dynamic_item_son_image_ryfour);
        }else
            h = (Holder) convertView.getTag();
        //初始化图片
        h.one.setImageDrawable(null);
        h.two.setImageDrawable(null);
        h.three.setImageDrawable(null);
        h.four.setImageDrawable(null);
        h.one.setVisibility(View.GONE);
        h.two.setVisibility(View.GONE);
        h.three.setVisibility(View.GONE);
        h.four.setVisibility(View.GONE);

        if (jo != null && jo.size() > 0) {
            // i counts only images with a URL, so an image without one leaves no gap: images
            // [null, a, b] fill slots one and two. A fifth or later image matches no slot and is
            // not shown.
            int i = 0;
            for (Image image : jo) {
                if (image.getUrl() != null) {
                    if (i == 0) {
                        h.one.setVisibility(View.VISIBLE);
                        // The full URL is stored as the tag before loading so the load callback
                        // can compare against it.
                        String url = baseUrl + image.getUrl();
                        h.one.setTag(url);
                        setImageHeight(h.one,url);

                        if(actiivty!=null){
                            h.one
                                    .setOnClickListener(actiivty);
                        }else{
                            h.one
                                    .setOnClickListener(actiivty);
                        }

                    }
                    if (i == 1) {
                        h.two.setVisibility(View.VISIBLE);
                        String url = baseUrl + image.getUrl();
                        h.two.setTag(url);
                        setImageHeight(h.two,url);
                        if(actiivty!=null){
                            h.two
                                    .setOnClickListener(actiivty);
                        }else{
                            h.two
                                    .setOnClickListener(actiivty);
                        }
                    }
                    if (i == 2) {
                        h.three.setVisibility(View.VISIBLE);
                        String url = baseUrl + image.getUrl();
                        h.three.setTag(url);
                        setImageHeight(h.three,url);

                        if(actiivty!=null){
                            h.three
                                    .setOnClickListener(actiivty);
                        }else{
                            h.three
                                    .setOnClickListener(actiivty);
                        }
                    }
                    if (i == 3) {
                        h.four.setVisibility(View.VISIBLE);
                        String url = baseUrl + image.getUrl();
                        h.four.setTag(url);
                        setImageHeight(h.four, url);
                        if(actiivty!=null){
                            h.four
                                    .setOnClickListener(actiivty);
                        }else{
                            h.four
                                    .setOnClickListener(actiivty);
                        }

                    }
                    i++;
                }
            }
        }
        h.name.setText(reply.getEmployee() + ":");
        h.date.setText(reply.getCreatedOn());
        h.info.setText(reply.getReply());
        convertView.setTag(h);
        return convertView;
    }

	/**
	 * Applies the shared square size and centred scaling to the view, then loads the URL through
	 * AQuery with memory and file caching requested and the thumbnail width as target width.
	 */
	public void setImageHeight(ImageView image, String url) {
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER);

        aq.id(image).image(url, true, true, width, 0,
                new BitmapAjaxCallback() {

                    @Override
                    protected void callback(String imageUrl, ImageView iv,
                                            Bitmap bm, AjaxStatus status) {
                        // By the time the bitmap arrives the view may have been rebound to another
                        // reply with a different tag; only a matching URL sets the image, so a
                        // late load does not overwrite a newer row.
                        if (imageUrl.equals(iv.getTag())) {
                            image.setImageBitmap(bm);

                        }
                    }
                });
    }


    /**
     * Views of one row, found once at inflation and reused while the row is recycled.
     */
    class Holder {
        TextView name, date, info;
        ImageView one, two, three, four;
    }
}
