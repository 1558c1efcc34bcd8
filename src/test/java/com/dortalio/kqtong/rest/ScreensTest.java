package com.dortalio.kqtong.rest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortalio.dao.VisitDao;
import com.dortalio.entity.OffLineInfo;
import com.dortalio.pojo.Step;
import com.dortalio.kqtong.*;
import com.dortalio.kqtong.service.DownloadService;
import com.dortalio.kqtong.service.InitDataService;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.pojo.Dot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import companyserver.CompanyServer;

/** Jobs 62-64, 68-70: about, protocol, upload, offline maps, feedback, re-download, new version. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	Application app;
	MainActivity m;

	@Before
	public void setUp() {
		Rest.server();
		app = RuntimeEnvironment.getApplication();
		m = TestSupport.loginToMain();
	}

	static String page(String url) throws Exception {
		// the pages' host is the server replacement, on the port strings.xml names
		Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	@Test
	public void aboutAndProtocolShowTheServersPages() throws Exception {
		AboutActivity a = Rest.open(m, "About", AboutActivity.class);
		String url = shadowOf((WebView) a.findViewById(R.id.office_about_webview)).getLastLoadedUrl();
		assertEquals(app.getString(R.string.abouturl) + "4.2.1", url);
		assertFalse(page(url).isEmpty());
		ProtocolActivity p = Rest.open(m, "Protocol", ProtocolActivity.class);
		url = shadowOf((WebView) p.findViewById(R.id.office_about_webview)).getLastLoadedUrl();
		assertEquals(app.getString(R.string.protocol_url), url);
		assertFalse(page(url).isEmpty());
	}

	@Test
	public void uploadListsVisitsNotYetUploaded() {
		UpVisitDataActivity a = Rest.open(m, "Upload", UpVisitDataActivity.class);
		TestSupport.waitFor(() -> "没有未上传的拜访数据".equals(a.tv.getText().toString()));
		TestSupport.click(a, R.id.top_one_button__ok);
		assertEquals("没有需要上传的数据", ShadowToast.getTextOfLatestToast());
		// a visit step saved on the phone whose upload failed (status 3)
		Step s = new Step();
		s.setEmployeeId("E001");
		s.setPointId("P001");
		s.setPoint("华联超市(张江店)");
		s.setVisitDocDate("2024-03-01");
		s.setVisitdailyId("VD1");
		s.setStepId("S2");
		s.setStep("进店签到");
		s.setDot(new ArrayList<Dot>());
		VisitDao dao = new VisitDao(app);
		dao.saveStep(s);
		s.setStatusCode("3");
		s.setIsUpLoad("1");
		dao.updateStepStatus(s);
		final UpVisitDataActivity b = Rest.open(m, "Upload", UpVisitDataActivity.class);
		TestSupport.waitFor(() -> "共有1次拜访的数据未上传".equals(b.tv.getText().toString()));
		assertEquals(1, b.stepList.size());
		TestSupport.click(b, R.id.top_one_button__ok);
		Rest.started(UpVisitDataService.class);
	}

	/** The row of this city, scrolled onto the screen. */
	static View city(ExpandableListView lv, String name) {
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int c = 0; c < a.getChildrenCount(0); c++)
			if (name.equals(((OffLineInfo) a.getChild(0, c)).getRecord().cityName))
				return TestSupport.row(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, c)));
		return null;
	}

	@Test
	public void offlineCityIsDownloadedAndShownAndImportFindsNoPackage() {
		OfflineMap a = Rest.open(m, "DownMap", OfflineMap.class);
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.offline_map_listView);
		TestSupport.click(city(lv, "上海市").findViewById(R.id.map_down));
		TestSupport.settle(100);
		View row = city(lv, "上海市");
		assertEquals("上海市(已下载)", ((TextView) row.findViewById(R.id.map_cityName)).getText().toString());
		TestSupport.click(row.findViewById(R.id.map_down));
		BaseMapDemo map = TestSupport.next(BaseMapDemo.class);
		assertEquals(121473000, map.getIntent().getIntExtra("x", 0));
		assertEquals(31230000, map.getIntent().getIntExtra("y", 0));
		ImportMapActivity i = Rest.open(m, "ImportMap", ImportMapActivity.class);
		TestSupport.click(i, R.id.top_one_button__ok);
		assertEquals("没有导入离线包，这可能是离线包放置位置不正确，或离线包已经导入过", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsSent() {
		TellUsActivity a = Rest.open(m, "Idea", TellUsActivity.class);
		TestSupport.type(a, R.id.tellus_edit, "希望增加夜间模式");
		TestSupport.click(a, R.id.top_one_button__ok);
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("希望增加夜间模式", TestSupport.stored("Idea").get(0).getAsJsonObject().get("Message").getAsString());
	}

	@Test
	public void redownloadRefreshesLocalData() {
		CompanyServer.store().find("Point", "P002").addProperty("Name", "好德便利店(新)");
		CompanyServer.store().find("Point", "P002").addProperty("ModifiedOn", CompanyServer.store().now());
		final InitDataActivity2 a = Rest.open(m, "DownOffline", InitDataActivity2.class);
		Intent service = Rest.started(InitDataService.class);
		Robolectric.buildService(InitDataService.class, service).create().startCommand(0, 1);
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("好德便利店(新)", new com.dortalio.dao.PointDao(app).findPointById("P002").getName());
	}

	@Test
	public void newVersionIsShownAndDownloaded() {
		CompanyServer.store().obj("Version").addProperty("Version", "4.3.0");
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		final UpdateVersionActivity a = Rest.open(m, "NewVer", UpdateVersionActivity.class);
		TestSupport.waitFor(() -> "发现新版本:4.3.0".equals(a.tvVersionTitleUpdateVer.getText().toString()));
		Intent it = new Intent(a, DownloadService.class).setAction(a.APK_URL);
		service.onStartCommand(it, 0, 1);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(it, new ComponentName(a, DownloadService.class), service.onBind(it));
		TestSupport.click(a, R.id.btnUpdateVer);
		TestSupport.waitFor(() -> a.isFinishing());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "kqtong.apk").length() > 0);
	}
}
