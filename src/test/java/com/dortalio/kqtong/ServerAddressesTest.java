package com.dortalio.kqtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dortalio.kqtong.message.DynamicBigImgActivity;
import com.dortalio.kqtong.message.DynamicReplyActivity;
import com.dortalio.kqtong.office.NoticeInfoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import companyserver.CompanyServer;

/** The server replacement answers on the port strings.xml names, so the app's photo and page addresses reach it. */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressesTest {
	/** a 1x1 PNG */
	static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.forgetAppSingletons();
	}

	@Test
	public void feedImageAndNoticePageLoadFromTheServer() throws Exception {
		// a colleague's message to the admin with a photo, as workrepserver/Save keeps it
		JsonObject n = new JsonObject();
		n.addProperty("Id", "M1");
		n.addProperty("TaskId", "M1");
		n.addProperty("CorpId", "C001");
		n.addProperty("Typecode", "01");
		n.addProperty("DocType", "消息");
		n.addProperty("Info", "门头照片");
		n.addProperty("EmployeeId", "E002");
		n.addProperty("Employee", "李娜");
		n.addProperty("RcvPsnId", "E001");
		n.addProperty("StatusCode", "01");
		n.addProperty("CreatedOn", "2024-10-01 09:00:00");
		n.addProperty("ModifiedOn", "2024-10-01 09:00:00");
		JsonObject img = new JsonObject();
		img.addProperty("Url", CompanyServer.store().savePhoto(PHOTO));
		JsonArray images = new JsonArray();
		images.add(img);
		n.add("Images", images);
		CompanyServer.store().put("Note", n);

		TestSupport.login(TestSupport.PHONE, TestSupport.PASSWORD);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicReplyActivity.class);
		i.putExtra("DynamicId", "M1");
		i.putExtra("DynamicType", "消息");
		i.putExtra("DynamicCode", "01");
		i.putExtra("StatusCode", "03");
		DynamicReplyActivity item = TestSupport.start(DynamicReplyActivity.class, i);
		final View image = item.findViewById(R.id.dynamic_item_parent_image_one);
		TestSupport.waitFor(() -> image.isShown());
		TestSupport.click(image);
		DynamicBigImgActivity big = TestSupport.next(DynamicBigImgActivity.class);
		final TextView state = (TextView) big.findViewById(R.id.dynamic_big_tv);
		TestSupport.waitFor(() -> state.getVisibility() == View.GONE || "图片加载失败".equals(state.getText().toString()));
		assertEquals(View.GONE, state.getVisibility());

		i = new Intent(RuntimeEnvironment.getApplication(), NoticeInfoActivity.class);
		i.putExtra("DynamicId", "N001");
		NoticeInfoActivity notice = TestSupport.start(NoticeInfoActivity.class, i);
		String url = shadowOf((WebView) notice.findViewById(R.id.office_about_webview)).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		String page = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains("关于国庆放假的通知"));
	}
}
