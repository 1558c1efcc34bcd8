package com.dortalio.kqtong.message;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;

/**
 * 查看大图：extra "Url" 为图片的完整地址，点击图片关闭
 */
public class DynamicBigImgActivity extends BaseActivity {

	ImageView image;
	ProgressBar bar;
	TextView tv;

	@Override
	public void findView() {
		setContentView(R.layout.activity_dynamic_big_image);
		image = (ImageView) findViewById(R.id.dynamic_big_ImageView);
		bar = (ProgressBar) findViewById(R.id.dynamic_big_ProgressBar);
		tv = (TextView) findViewById(R.id.dynamic_big_tv);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		image.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		String url = getIntent().getStringExtra("Url");
		new AQuery(this).id(image).progress(bar).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				if (bm != null) {
					iv.setImageBitmap(bm);
					tv.setVisibility(View.GONE);
				} else {
					tv.setText("图片加载失败");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dynamic_big_ImageView:
			finish();
			break;
		}
	}
}
