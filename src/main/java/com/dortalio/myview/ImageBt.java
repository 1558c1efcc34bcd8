/*
 * A LinearLayout, horizontal by default, that is built in code and holds an image followed by a
 * text label. The stored msrc and mtext values are never passed to the children, so only
 * setImageResource and setTextViewText change what is shown.
 */
package com.dortalio.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//图文按钮
public class ImageBt extends LinearLayout {
    private ImageView imageView ;
    private TextView textView  ;

    /**
     * Kept only for callers. setValue does not change the picture; use setImageResource for that.
     */
    private int msrc;
    private String mtext;

    public String getMtext() {
        return mtext;
    }

    public void setMtext(String mtext) {
        this.mtext = mtext;
    }

    public  int getValue() {
        return msrc;
    }

    public void setValue(int value) {
        this.msrc = value;
    }


    public ImageBt(Context context) {
        this(context, null);
    }

    public ImageBt(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        textView = new TextView(context);
        // The image is added before the text, so it comes first, on the left in the default
        // horizontal orientation.
        addView(imageView);
        addView(textView);
    }

    public void setImageResource(int resId){
        imageView.setImageResource(resId);
    }

    public void setTextViewText(String text){
        textView.setText(text);
    }

}
