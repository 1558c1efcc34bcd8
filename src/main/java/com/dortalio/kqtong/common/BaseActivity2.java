/*
 * Adds the shared top and bottom bars of the visit screens. findView binds the previous, next,
 * search, title, back, visit and points views. setListenner sends clicks from five of them to
 * onClick, which opens a search list, the collection main screen or the client info screen.
 * initData copies the current point list and point id from the application, and falls back to
 * SharedPreferences for the id.
 */
package com.dortalio.kqtong.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientInfoActivity;
import com.dortalio.kqtong.collecting.CollectionMainActivity;
import com.dortalio.kqtong.collecting.DistributeListActivity;
import com.dortalio.kqtong.collecting.LinesVisitActivity;

import java.util.ArrayList;

public class BaseActivity2 extends BaseActivity {

	public Button visit;
	public Button points;
	public Button back;
	ImageView next;
	ImageView search;
	ImageView pre;
	public TextView title;
	public String currentPointId;
	public ArrayList<Point> currentPointList;
	Point point;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void findView() {
		pre = (ImageView) findViewById(R.id.collecting_visit_pre);
		next = (ImageView) findViewById(R.id.collecting_visit_next);
		search = (ImageView) findViewById(R.id.collecting_visit_search);
		title = (TextView) findViewById(R.id.collecting_visit_pointnametitle);
		back = (Button) findViewById(R.id.collecting_visitbefore_top_back);
		visit = (Button) findViewById(R.id.collecting_visitbeforebottom_visit);
		points = (Button) findViewById(R.id.collecting_visitbeforebottom_points);
		
		// The base findView is empty, so calling it after the lookups adds nothing to this binding
		// order.
		super.findView();
	}

	@Override
	public void setListenner() {
		// The visit button and the title get no listener here, and clicks on pre and next reach
		// onClick but match no case.
		pre.setOnClickListener(this);
		search.setOnClickListener(this);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		points.setOnClickListener(this);

		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.collecting_visit_search:
			// The search screen depends on visitEntry. "LinesVisitActivity" opens the lines list,
			// and any other value, including null, opens the distribute list.
			if (opcAplication.visitEntry != null
					&& opcAplication.visitEntry
							.equals("LinesVisitActivity")) {
				intent = new Intent(this, LinesVisitActivity.class);
			} else {
				intent = new Intent(this, DistributeListActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.collecting_visitbefore_top_back:
			intent = new Intent(this, CollectionMainActivity.class);
			startActivity(intent);
			break;
		case R.id.collecting_visitbeforebottom_points:
			intent = new Intent(this, ClientInfoActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		currentPointList = opcAplication.currentPointList;
		currentPointId = opcAplication.currentPointId;
		// When the application has no current point, the id is read from the "CurrentPointId"
		// preference. It is written back to the application so later screens see it, and it stays
		// null if nothing was saved.
		if(currentPointId==null)
		{
			SharedPreferences share=getSharedPreferences("CurrentPointId", MODE_PRIVATE);
			currentPointId=share.getString("CurrentPointId", null);
			opcAplication.currentPointId = currentPointId;
		}

	}
	

}
