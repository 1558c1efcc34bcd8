/*
 * Downloads the app's base data on a background task in a fixed order: channel steps and enum
 * dictionaries, then customer points, then dynamics. Each stage sets its own success flag, which
 * is kept in memory and also written to the "loginvalue" preferences. Progress values 1, 2 and 3
 * update one status label per stage on the UI thread, and any failed stage shows the reload
 * button. A retry runs only the stages whose flags are still false. Once the last stage reports
 * and all four flags are true, the screen opens MainActivity and finishes.
 */
package com.dortalio.kqtong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortalio.dao.DynamicDao;
import com.dortalio.dao.EnumDao;
import com.dortalio.dao.OrderDao;
import com.dortalio.dao.PointDao;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.pojo.ChannelStep;
import com.dortalio.pojo.Dynamic;
import com.dortalio.request.BaseRequest;
import com.dortalio.request.FindDynamicRequest;
import com.dortalio.request.FindPointRequest;
import com.dortalio.response.FindDynamicResponse;
import com.dortalio.response.FindEnumByCodesResponse;
import com.dortalio.response.FindPointsResponse;
import com.dortalio.response.FindProductResponse;
import com.dortalio.response.InitStepResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.OpcLoadData3;
import com.dortalio.webservice.PointService;

import java.util.List;

/*初始化数据*/
public class InitDataActivity extends BaseActivity {
		SharedPreferences pre;
		ProgressBar bar;
		Button reload;
		TextView initBaseData;
		TextView initPoint;
		TextView initDynamic;
		/**
		 * The four flags start false and load() skips any stage whose flag is already true, so
		 * they carry success across retries. They are written on the worker thread and read in
		 * onProgressUpdate on the UI thread.
		 */
		boolean isLoadPointSuccess;
		boolean isLoadStepSuccess;
		boolean isLoadDynamicSuccess;
		boolean isLoadEunmSuccess;

		/**
		 * 获取资源
		 */
		@Override
		public void findView() {
				// The layout must be set before the findViewById lookups below, or they would find
				// no views.
				this.setContentView(R.layout.activity_initdata);
				this.bar = (ProgressBar) this.findViewById(R.id.initdata_bar);
				this.initBaseData = (TextView) this.findViewById(R.id.initbasedata_textview);
				this.initPoint = (TextView) this.findViewById(R.id.initpoint_textview);
				this.initDynamic = (TextView) this.findViewById(R.id.initdynamic_textview);
				this.reload = (Button) this.findViewById(R.id.initdata_reload);
				// The "IsLoad…Success" and "ModifiedOn…" keys are kept in this file.
				this.pre = this.getSharedPreferences("loginvalue", MODE_PRIVATE);
				super.findView();
		}

		/**
		 * 设置监听
		 */
		@Override
		public void setListenner() {
				super.setListenner();
				this.reload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								// The button stays hidden during a retry and comes back from
								// onProgressUpdate only if some stage fails again.
								InitDataActivity.this.reload.setVisibility(View.GONE);
								// One label covers both the step and the enum stages, so it is
								// reset if either of them failed.
								if(!InitDataActivity.this.isLoadStepSuccess || !InitDataActivity.this.isLoadEunmSuccess) {
										InitDataActivity.this.initBaseData.setText("正在下载");
								}
								if(!InitDataActivity.this.isLoadPointSuccess) {
										InitDataActivity.this.initPoint.setText("正在下载");
								}
								if(!InitDataActivity.this.isLoadDynamicSuccess) {
										InitDataActivity.this.initDynamic.setText("正在下载");
								}
								// Each retry builds a new AsyncTask, because one AsyncTask
								// instance can be executed only once.
								InitDataActivity.this.load();
						}
				});
		}

		/**
		 * 加载数据
		 */
		@Override
		public void initData() {
				super.initData();
				// The first download starts as soon as the screen sets up its data.
				this.load();
		}

		/**
		 * 初始化数据
		 */
		private void load() {
				// The progress integer is the stage number: 1 after steps and enums, 2 after
				// points, 3 after dynamics. doInBackground runs on a worker thread and
				// onProgressUpdate on the UI thread.
				new AsyncTask<Void, Integer, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
								if(!InitDataActivity.this.isLoadStepSuccess) {
										InitDataActivity.this.isLoadStepSuccess = InitDataActivity.this.initStep();
								}
								if(!InitDataActivity.this.isLoadEunmSuccess) {
										InitDataActivity.this.isLoadEunmSuccess = InitDataActivity.this.initEmunForPoint();
								}
								// Stage 1 is reported whatever its result, and the later stages
								// still run after an earlier failure.
								this.publishProgress(1);
								if(!InitDataActivity.this.isLoadPointSuccess) {
										InitDataActivity.this.isLoadPointSuccess = InitDataActivity.this.initPoints();
								}
								this.publishProgress(2);
								if(!InitDataActivity.this.isLoadDynamicSuccess) {
										InitDataActivity.this.isLoadDynamicSuccess = InitDataActivity.this.initDynamic();
								}
								this.publishProgress(3);
								return null;
						}

						@Override
						protected void onProgressUpdate(Integer... values) {
								super.onProgressUpdate(values);
								// Example: steps succeed and enums fail. Value 1 shows 下载失败 and
								// the reload button; values 2 and 3 update their own labels; at 3
								// no navigation happens because the enum flag is false.
								if(values[0] == 1) {
										if(InitDataActivity.this.isLoadStepSuccess && InitDataActivity.this.isLoadEunmSuccess) {
												InitDataActivity.this.initBaseData.setText("下载完成");
										} else {
												InitDataActivity.this.initBaseData.setText("下载失败");
												InitDataActivity.this.reload.setVisibility(View.VISIBLE);
										}
								} else if(values[0] == 2) {
										if(InitDataActivity.this.isLoadPointSuccess) {
												InitDataActivity.this.initPoint.setText("下载完成");
										} else {
												InitDataActivity.this.initPoint.setText("下载失败");
												InitDataActivity.this.reload.setVisibility(View.VISIBLE);
										}
								} else if(values[0] == 3) {
										if(InitDataActivity.this.isLoadDynamicSuccess) {
												InitDataActivity.this.initDynamic.setText("下载完成");
										} else {
												InitDataActivity.this.initDynamic.setText("下载失败");
												InitDataActivity.this.reload.setVisibility(View.VISIBLE);
										}
								}
								// Only when all four flags are true does the screen open
								// MainActivity and close itself. This check runs only after
								// the last progress value.
								if(values[0] == 3 && InitDataActivity.this.isLoadStepSuccess && InitDataActivity.this.isLoadEunmSuccess && InitDataActivity.this.isLoadPointSuccess && InitDataActivity.this.isLoadDynamicSuccess) {
										final Intent intent = new Intent(InitDataActivity.this, MainActivity.class);
										InitDataActivity.this.startActivity(intent);
										// Fade transition, and finish() below, so Back in
										// MainActivity does not return to this screen.
										InitDataActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
										InitDataActivity.this.finish();
								}
						}
				}.execute();
		}

		/**
		 * 下载动态
		 */
		protected boolean initDynamic() {
				FindDynamicRequest request = new FindDynamicRequest();
				request.setPageIndex("-1");
				request.setPageSize("-1");
				request.setStatus("");
				request.setDocType("");
				// The last-modified value is looked up under "ModifiedOnDynamic" plus the employee
				// id, and null is sent when nothing is stored yet.
				request.setModifiedOn(InitDataActivity.this.pre.getString("ModifiedOnDynamic" + Header.getInstance(this.opcAplication).getEmployeeId(), null));
				request.setMethorName("FindAll");
				request.setServerName("taskserver");
				// The method returns true for any non-null response; the contents of the result
				// list are not checked here.
				final boolean boo = true;
				// 查询
				OpcLoadData3<FindDynamicResponse> data = new OpcLoadData3<FindDynamicResponse>(this.opcAplication, "com.dortalio.response.FindDynamicResponse");
				// doInBackground is called directly, so the request runs synchronously on the
				// calling worker thread.
				FindDynamicResponse response = data.doInBackground(request);
				if(response != null) {
						final List<Dynamic> list = response.getResult();
						final DynamicDao dao = new DynamicDao(this.opcAplication);
						dao.saveOrUpdateDynamicList(list, Header.getInstance(this.opcAplication).getEmployeeId(), response.getMsg());
						// commit() writes the preference synchronously, which happens here on the
						// worker thread.
						InitDataActivity.this.pre.edit().putBoolean("IsLoadDynamicSuccess", true).commit();
				} else {
						return false;
				}
				return boo;
		}

		/**
		 * 下载客户
		 */
		private boolean initPoints() {
				FindPointRequest request = new FindPointRequest();
				request.setMethorName("FindAll");
				request.setServerName("pointserver");
				request.setPageIndex("-1");
				request.setPageSize("-1");
				// This key is built from "ModifiedOn", the app version and the employee id, so
				// each app version and each employee has its own value.
				request.setModifiedOn(InitDataActivity.this.pre.getString("ModifiedOn" + DisplayUtil.getVersion(this.opcAplication) + Header.getInstance(this.opcAplication).getEmployeeId(), null));
				request.setEmployeeId(Header.getInstance(this.opcAplication).getEmployeeId());
				final boolean boo = true;
				// 查询
				OpcLoadData3<FindPointsResponse> data = new OpcLoadData3<FindPointsResponse>(this.opcAplication, "com.dortalio.response.FindPointsResponse");
				FindPointsResponse response = data.doInBackground(request);
				if(response != null) {
						final PointDao dao = new PointDao(this.opcAplication);
						// The whole result list is handed to saveOrReplace without further checks
						// here.
						dao.saveOrReplace(response.getResult());
						InitDataActivity.this.pre.edit().putBoolean("IsLoadPointSuccess", true).commit();
				} else {
						return false;
				}
				return boo;
		}

		/**
		 * 下载产品
		 */
		private void initProducts() {
				FindPointRequest request = new FindPointRequest();
				request.setMethorName("FindAll");
				request.setServerName("productserver");
				request.setPageIndex("-1");
				request.setPageSize("-1");
				// The product timestamp key is "ModifiedOnProduct" plus the app version and the
				// employee id. The request reuses FindPointRequest but targets "productserver".
				request.setModifiedOn(InitDataActivity.this.pre.getString("ModifiedOnProduct" + DisplayUtil.getVersion(this.opcAplication) + Header.getInstance(this.opcAplication).getEmployeeId(), null));
				request.setEmployeeId(Header.getInstance(this.opcAplication).getEmployeeId());
				// 查询
				OpcLoadData3<FindProductResponse> data = new OpcLoadData3<FindProductResponse>(this.opcAplication, "com.dortalio.response.FindProductResponse");
				// This method returns nothing and, unlike the other loaders, reports no success
				// flag.
				FindProductResponse response = data.doInBackground(request);
				final OrderDao dao = new OrderDao(this.opcAplication);
				dao.saveOrReplace(response.getResult(), Header.getInstance(this.opcAplication).getEmployeeId());
		}

		/**
		 * 下载步骤
		 */
		private boolean initStep() {
				boolean boo;
				final BaseRequest request = new BaseRequest();
				request.setServerName("visitserver");
				request.setMethorName("InitStep");
				// 查询
				OpcLoadData3<InitStepResponse> data = new OpcLoadData3<InitStepResponse>(this.opcAplication, "com.dortalio.response.InitStepResponse");
				InitStepResponse response = data.doInBackground(request);
				if(response != null) {
						final EnumDao dao = new EnumDao(this.opcAplication);
						// The whole response is stored as JSON under "InitStep", together with its
						// class name.
						dao.insertEmum(GsonUtils.toJson(response), "InitStep", "com.dortalio.response.InitStepResponse");
						final List<ChannelStep> list = response.getResult();
						// A null or empty step list leaves mapStep untouched but still counts as
						// success.
						if(list != null && list.size() > 0) {
								for(ChannelStep cs : list) {
										// Steps are keyed by channel id, and a null id is stored
										// under the empty-string key.
										this.opcAplication.mapStep.put(cs.getChannelId() == null ? "" : cs.getChannelId(), cs.getStepList());
								}
						}
						boo = true;
						InitDataActivity.this.pre.edit().putBoolean("IsLoadStepSuccess", true).commit();
				} else {
						boo = false;
				}
				return boo;
		}

		/**
		 * 下载数据字典
		 */
		private boolean initEmunForPoint() {
				// Stays false until all four groups pass, so every early return reports failure.
				boolean boo = false;
				final EnumDao dao = new EnumDao(this.opcAplication);
				String str;
				// The four enum groups are fetched in order, and the first failure stops the rest.
				// Groups already inserted stay stored. For example, if group 2 fails, groups 0 and
				// 1 are saved, the flag stays false, and a retry starts again from group 0.
				for(int i = 0; i < 4; i++) {
						switch(i) {
								case 0:
										// 客户相关下载
										str = PointService.getInstance(this.opcAplication).getChanelList3("Channel,CustStatus,CustABC,VisitFreq");
										// A reply counts as usable only if it is non-null and
										// contains "{"; no other check is made before insertion.
										if(str == null || !str.contains("{")) {
												return boo;
										}
										dao.insertEmum(str, "Channel,CustStatus,CustABC,VisitFreq", "com.dortalio.response.FindPointEmumsResponse");
										break;
								case 1:
										// 外勤相关下载
										str = PointService.getInstance(this.opcAplication).getChanelList3("VisitType,CustStatus");
										if(str == null || !str.contains("{")) {
												return boo;
										}
										dao.insertEmum(str, "VisitType,CustStatus", "com.dortalio.response.FindPointEmumsResponse");
										break;
								case 2:
										// 订货相关下载
										str = PointService.getInstance(this.opcAplication).getChanelList3("ProductLine,OrderCategory");
										if(str == null || !str.contains("{")) {
												return boo;
										}
										dao.insertEmum(str, "ProductLine,OrderCategory", "com.dortalio.response.FindPointEmumsResponse");
										break;
								case 3:
										// 其他数据下载
										try {
												str = PointService.getInstance(this.opcAplication).getChanelList3("VisitMode,TaskSubStatus");
												if(str == null || !str.contains("{")) {
														return boo;
												}
												final FindEnumByCodesResponse response = GsonUtils.fromJson(str, FindEnumByCodesResponse.class);
												// A null parse result inserts nothing but still lets
												// the loop finish as success.
												if(response != null) {
														dao.insertEmum2(response.getResult());
												}
										} catch(final Exception e) {
												return boo;
										}
										break;
						}
				}
				boo = true;
				// The flag is persisted only after all four groups succeed.
				InitDataActivity.this.pre.edit().putBoolean("IsLoadEunmSuccess", true).commit();
				return boo;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back moves the whole task to the background instead of finishing this activity,
				// and returning true consumes the key.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
						this.moveTaskToBack(true);
				} else {
						// Every other key gets the default handling.
						return super.onKeyDown(keyCode, event);
				}
				return true;
		}
}
