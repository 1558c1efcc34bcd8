/*
 * Builds a four-page onboarding pager from three full-screen images and a final page with a button
 * that opens LoginActivity and closes this activity with a fade. findView builds every page and
 * hands the list to ViewPagerListAdapter. readBitMap decodes each drawable with a sample size
 * computed against an 800x1200 target to limit bitmap memory.
 */
package com.dortalio.kqtong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortalio.adapter.ViewPagerListAdapter;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.util.PictureUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private List<View> listViews;
	public ViewPager mPager;

	@Override
	public void findView() {
		setContentView(R.layout.activity_guide);
		this.mPager = (ViewPager) findViewById(R.id.guide_viewPager);

		// The order in which pages are added to this list is the order in which they are paged.
		listViews = new ArrayList<View>();
		// 定义布局参数
		LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// 添加控件
		ImageView iv = new ImageView(this);
		// FIT_XY stretches the image to fill the view and ignores its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageBitmap(readBitMap(this, R.drawable.guid_1));
		ImageView iv2 = new ImageView(this);
		iv2.setScaleType(ImageView.ScaleType.FIT_XY);
		iv2.setImageBitmap(readBitMap(this, R.drawable.guid_2));
		ImageView iv3 = new ImageView(this);
		iv3.setScaleType(ImageView.ScaleType.FIT_XY);

		iv3.setImageBitmap(readBitMap(this, R.drawable.guid_3));

		// 为控件添加布局参数
		iv.setLayoutParams(paramsL);
		iv2.setLayoutParams(paramsL);
		iv3.setLayoutParams(paramsL);

		// The last page uses the fourth image as its background and holds the entry button.
		RelativeLayout rl = new RelativeLayout(this);
		rl.setBackground(new BitmapDrawable(getResources(), readBitMap(this,
				R.drawable.guid_4)));
		Button button = new Button(this);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideActivity.this,
						LoginActivity.class);
				startActivity(intent);
				GuideActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		button.setText("立即体验");
		button.setBackgroundResource(R.drawable.base_button_selector);
		button.setTextColor(getResources().getColor(R.color.white));
		button.setTextSize(16);
		// The 120 height and the margins are raw pixels, because LayoutParams takes pixel values.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 120);
		params.leftMargin = 30;
		params.rightMargin = 30;
		params.bottomMargin = 90;
		// 按钮对齐父布局底部
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 30);
		button.setLayoutParams(params);
		rl.addView(button);

		listViews.add(iv);
		listViews.add(iv2);
		listViews.add(iv3);
		listViews.add(rl);
		// Keeps one page on each side of the current page alive.
		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(new ViewPagerListAdapter(listViews, this));
		// Passing false shows the first page without a scroll animation.
		mPager.setCurrentItem(0, false);
	}

	@Override
	public void setListenner() {

	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Decodes a drawable in passes. Bounds-only passes read the size, then the final pass decodes
	 * at the sample size PictureUtil computes. A sample size of 2 halves both sides, so a
	 * 1600x2400 image decodes at 800x1200.
	 */
	public Bitmap readBitMap(Context context, int resId) {

		int reqWidth =800;

		int reqHeight = 1200;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 仅仅解码边缘区域
		options.inJustDecodeBounds = true;
		// 读取图片长宽
		BitmapFactory.decodeResource(getResources(), resId, options);
		int height = options.outHeight;
		int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			Math.round((float)height / (float)reqHeight);
			Math.round((float)width / (float)reqWidth);
		}
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId,
				options);
		options.inSampleSize = PictureUtil.calculateInSampleSize(options,
				reqWidth, reqHeight);
		// Must be reset to false, because with it true decodeResource fills only the bounds and
		// returns no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(),
				resId, options);

	}
}
