/*
 * Base screen for a multi-step visit flow. It keeps the chosen point, current step, file URL and
 * spinner position across recreation, wires the top back and next buttons and the customer picker,
 * and works out which Step to show. initData reads the launching intent, and if no step is held
 * yet, getStep loads the step table into the application-wide mapStep. It tries a local enum store
 * first and then the server, after which initStep picks the step whose form equals stepCode and
 * resets it. Once a point is chosen, fillStep fills the step in the background from VisitDao and
 * then runs initStep again.
 */
package com.dortalio.kqtong.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.dao.EnumDao;
import com.dortalio.dao.VisitDao;
import com.dortalio.entity.Header;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.pojo.ChannelStep;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.pojo.Step;
import com.dortalio.request.BaseRequest;
import com.dortalio.response.InitStepResponse;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BaseActivityForYYVisiting extends BaseActivity{
	public Button back, next;
	public RelativeLayout search;
	public TextView title, topTitle;
	public Point point;
	public String activity;
	public String pointId, pointName, info, docDate, nextPlan, nextDate, statusId, visitTypeId;
	public boolean isClickNext = false;
	public VisitDao visitDao;
	public int currentSpinnerItem;
	public String currentFileUrl;
	public String stepCode;
	public Step step;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the same keys as onSaveInstanceState; restoring ahead of super.onCreate means point
		// and step are already set during the base class's creation work.
		if (savedInstanceState != null) {
			currentFileUrl = savedInstanceState.getString("URL");
			activity = savedInstanceState.getString("Activity");
			point = (Point) savedInstanceState.getSerializable("Point");
			step = (Step) savedInstanceState.getSerializable("Step");
			currentSpinnerItem = savedInstanceState.getInt("CurrentSpinnerItem");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Activity", activity);
		outState.putString("URL", currentFileUrl);
		outState.putSerializable("Point", point);
		outState.putSerializable("Step", step);
		outState.putInt("CurrentSpinnerItem", currentSpinnerItem);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		activity = savedInstanceState.getString("Activity");
		currentFileUrl = savedInstanceState.getString("URL");
		point = (Point) savedInstanceState.getSerializable("Point");
		step = (Step) savedInstanceState.getSerializable("Step");
		currentSpinnerItem = savedInstanceState.getInt("CurrentSpinnerItem");
	}
	
	@Override
	public void findView() {
		back = (Button) findViewById(R.id.visiting_top_back);
		topTitle = (TextView) findViewById(R.id.visiting_top_title);
		next = (Button) findViewById(R.id.visiting_top_next);
		search = (RelativeLayout) findViewById(R.id.visit_signin_RelativeLayout);
		title = (TextView) findViewById(R.id.visit_select_pointname);
	}

	@Override
	public void setListenner() {
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		// With a restored point, the title is set and initStep shows the held step; a restored
		// step keeps its filled values because initStep clears only a step it newly picks.
		if (point != null) {
			if (visitDao == null) {
				visitDao = new VisitDao(opcAplication);
			}
			title.setText(point.getName());
			initStep();
		}
		Intent intent = getIntent();
		// An Activity extra from the intent overrides the saved value; without one, the restored
		// value stays.
		if(intent != null) {
			String activityName = intent.getStringExtra("Activity");
			activity = activityName != null ? activityName : activity;
		}
		// When the screen is opened from the query screen, the visit's stored values arrive as
		// extras and a Point is built from the id, name and status; fillStep later copies these
		// values into the step.
		if (activity != null && activity.equals("ClientVisitQueryActivity")) {
			pointId = intent.getStringExtra("PointId");
			pointName = intent.getStringExtra("PointName");
			info = intent.getStringExtra("Info");
			docDate = intent.getStringExtra("DocDate");
			nextPlan = intent.getStringExtra("NextPlan");
			nextDate = intent.getStringExtra("NextDate");
			statusId = intent.getStringExtra("StatusId");
			visitTypeId = intent.getStringExtra("VisitTypeId");
			point = new Point();
			point.setId(pointId);
			point.setName(pointName);
			point.setStatusId(statusId);
		}
		// The step table is loaded only when no step is held, so a restored step is not replaced.
		if (step == null) {
			getStep();
		}
	}
	
	/**
	 * Looks in the list filed under the empty key, which is where getStep files step lists that
	 * have a null channel id. A null stepCode matches nothing, so the screen finishes; if no list
	 * is filed there yet, nothing happens.
	 */
	public void initStep() {
		if (step == null) {
			List<Step> steps = opcAplication.mapStep.get("");
			if (steps != null) {
				for (Step s : steps) {
					if (stepCode != null && s.getForm().equals(stepCode)) {
						// The matched Step is the same object held in mapStep, so clearStep resets
						// that shared instance in place.
						step = s;
						clearStep(step);
						break;
					}
				}
				if (topTitle != null) {
					if (step != null) {
						topTitle.setText(step.getStep());
					} else {
						// 找不到对应步骤则结束
						finish();
					}
				} 
			}
		} else {
			topTitle.setText(step.getStep());
		}
	}

	/**
	 * 清空变量
	 */
	private void clearStep(Step step) {
		// Blanks every field a previous visit could have filled; images become new empty lists
		// rather than null.
		step.setAddress(null);
		step.setCity(null);
		step.setCounty(null);
		step.setCustStatusId(null);
		step.setQueryConditionDocDate(null);
		step.setDescription(null);
		step.setDocDate(null);
		step.setEnterDate(null); 
		step.setImages(new ArrayList<Image>());
		step.setlAT(null);
		step.setlON(null);
		step.setNextDate(null);
		step.setNextPlan(null);
		step.setOrg(null);
		step.setProvince(null); 
		step.setStatusCode(null);
		step.setTitle(null);
		step.setVisitdailyId(null);
		step.setVisitDocDate(null);
		step.setVisitTypeId(null);

		// For the Visit.Display form, each dot's dotId and name are taken from its category, and
		// its children's parent id is the category id; for other forms, the parent id is the dot's
		// own dotId.
		List<Dot> dots = step.getDot();
		for (Dot d : dots) {	
			if (step.getForm().equals("Visit.Display")) {
				d.setDotId(d.getCategoryId());
				d.setName(d.getCategory());
			}
			d.setiDecimal(null);
			d.setInfo(null);
			d.setIsOk(null);
			d.setItemId(null);
			d.setSelectEnumId(null);
			d.setImages(new ArrayList<Image>());
			List<Dot> sonList = d.getDot();
			// A new UUID on every clear gives each dot and child dot a distinct id for this run of
			// the step.
			d.setId(UUID.randomUUID().toString());
			for (Dot dd : sonList) {
				List<OpcEnum> enums = dd.getEnums();	
				if (enums != null) {
					for (OpcEnum oe : enums) {
						// Setting isOk to "0" marks every enum option of a child dot as
						// unselected.
						oe.setIsOk("0");
					}
				}
				if (step.getForm().equals("Visit.Display")) {
					dd.setParentNodeId(d.getCategoryId());
				} else {
					dd.setParentNodeId(d.getDotId());
				}
				dd.setiDecimal(null);
				dd.setInfo(null);
				dd.setIsOk(null);
				dd.setItemId(null);
				dd.setId(UUID.randomUUID().toString());
				dd.setSelectEnumId(null);
				dd.setImages(new ArrayList<Image>());
			}
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String which = intent.getStringExtra("Activity");
			// Only a return from PointListActivity takes the chosen point from opcAplication.point
			// and fills the step; any other intent clears the point and shows the prompt text.
			if (which != null && which.equals("PointListActivity")) {
				point = opcAplication.point;
				title.setText(point.getName());
				fillStep();
			} else {
				point = null;
				title.setText("请选择客户");
			}
		} else {
			point = null;
			title.setText("请选择客户");
		}
	}
	
	public void fillStep() {
		// Without a held step the screen closes, since there is nothing to fill.
		if (step == null) {
			finish();
		} else {
			new AsyncTask<Void, Void, Void> () {

				@Override
				protected Void doInBackground(Void... params) {
					if (visitDao == null) {
						visitDao = new VisitDao(opcAplication);
					}
					// Stamps the step with the employee, the point, status code "-1" and the query
					// date before VisitDao.findStep fills it.
					String eid = Header.getInstance(opcAplication).getEmployeeId();
					step.setEmployeeId(eid);
					step.setPointId(point.getId());
					step.setPoint(point.getName());
					step.setStatusCode("-1");
					step.setQueryConditionDocDate(docDate);
					visitDao.findStep(step);
					// For a visit opened from the query screen, the values from the intent
					// overwrite whatever findStep loaded.
					if (activity != null && activity.equals("ClientVisitQueryActivity")) {
						step.setVisitTypeId(visitTypeId);
						step.setCustStatusId(statusId);
						step.setNextPlan(nextPlan);
						step.setNextDate(nextDate);
						step.setDescription(info);
						step.setDocDate(docDate);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Runs on the UI thread; because step is now set, initStep only updates the
					// top title.
					initStep();
				}
			}.execute();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; next and the search area fall through to the
		// default branch.
		switch (v.getId()) {
		case R.id.visiting_top_back:
			isClickNext = false;
			finish();
			break;
		default:
			break;
		}
	}
	
	public void getStep() {
		// The table is loaded only while mapStep is empty; otherwise initStep runs at once with
		// what is already there.
		if (opcAplication.mapStep.size() == 0) {
			new AsyncTask<Void, Void, InitStepResponse>() {
	
				@Override
				protected InitStepResponse doInBackground(Void... arg0) {
					try {
						EnumDao enumDao = new EnumDao(opcAplication);
						String json = enumDao.getEnumDataByType("InitStep");
						// Requiring "{" skips cached data that is not a JSON object; any parse
						// failure is swallowed and returns null, which sends the load to the
						// server.
						if (json != null && json.contains("{")) {
							InitStepResponse response = GsonUtils.fromJson(json, InitStepResponse.class);
							return response;
						} else {
							return null;
						}
					} catch (Exception e) {
					}
					return null;
				}
	
				@Override
				protected void onPostExecute(InitStepResponse result) {
					super.onPostExecute(result);
					if (result != null) {
						List<ChannelStep> list = result.getResult();
						if (list != null && list.size() > 0) {
							for (ChannelStep cs : list) {
								// Null channel ids are filed under the empty key, the one that
								// initStep reads.
								opcAplication.mapStep.put(cs.getChannelId() == null ? "" : cs.getChannelId(), cs.getStepList());
							}
							initStep();
						} else {
							getStepFromServer();
						}
					} else {
						getStepFromServer();
					}
				}
				
			}.execute();
		} else {
			initStep();
		}
	}
	
	private void getStepFromServer() {
		BaseRequest request = new BaseRequest();
		request.setServerName("visitserver");
		request.setMethorName("InitStep");
		new OpcLoadData<InitStepResponse>(new LoadDataFromServer<InitStepResponse>() {

			@Override
			public void before() {
			}

			@Override
			public void after(InitStepResponse response) {
				if (response != null) {
					List<ChannelStep> list = response.getResult();
					// An empty list means no steps are configured, so the user is told and the
					// screen closes; a null list skips the fill and just runs initStep, while a
					// null response does nothing.
					if (list != null && list.size() == 0) {
						showToast("您未配置此步骤");
						finish();
					} else {
						if (list != null && list.size() > 0) {
							for (ChannelStep cs : list) {
								opcAplication.mapStep.put(cs.getChannelId() == null ? "" : cs.getChannelId(), cs.getStepList());
							}
						}
						initStep();
					}
				}
			}
		}, opcAplication, "com.dortalio.response.InitStepResponse").execute(request);
	}
	
	/**
	 * 验证该集合中有多少张有效图片
	 */
	public int imageListValidSize(List<Image> list) {
		// Counts images whose URL is neither null nor empty; a null list gives 0. For example,
		// URLs "a", "" and null give a count of 1.
		int count = 0;
		if (list != null) {
			for (Image image : list) {
				if (image.getUrl() != null && !image.getUrl().equals("")) {
					count ++;
				}
			}
			return count;
		}
		return count;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key resets isClickNext and finishes the screen, then passes the event on to
			// the superclass.
			isClickNext = false;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
