/*
 * Base activity for query screens with a back button and a spinner of four query types. Choosing a
 * type opens its query activity, but the isFinnished flag skips the first selection event. The
 * back button returns to a main screen picked by the class name of the running subclass, and
 * existing activities above it are cleared.
 */
package com.dortalio.kqtong.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientSoQueryActivity;
import com.dortalio.kqtong.collecting.ClientStoreQueryActivity;
import com.dortalio.kqtong.collecting.ClientVisitQueryActivity;
import com.dortalio.kqtong.collecting.CollectionMainActivity;
import com.dortalio.kqtong.office.NoteActivity;
import com.dortalio.kqtong.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity4 extends BaseActivity {

	public Button back;
	public Spinner spinner;
	ArrayAdapter adapter;
	/**
	 * Setting the adapter makes the spinner report its first item once. The flag turns that first
	 * callback into a no-op, so the screen does not navigate away right after opening.
	 */
	public boolean isFinnished=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void findView() {
		back = (Button) findViewById(R.id.unvisit_top_query_back);
		spinner = (Spinner) findViewById(R.id.unvisit_top_query_spinner);

		super.findView();
	}

	@Override
	public void initData() {
		super.initData();
		// The order of these labels fixes the positions 0 to 3 that the switch in onItemSelected
		// maps to activities.
		list.add("拜访查询");
		list.add("日报查询");
		list.add("订单查询");
		list.add("巡店查询");
		// The list field is filled by its initializer when the object is built, so it already
		// exists here even though it is declared at the end of the class.
		adapter = new ArrayAdapter<String>(this, R.layout.myspinner_picturetype,
				R.id.myspinner_picturetype_name, list);
		spinner.setAdapter(adapter);
	}

	@Override
	public void setListenner() {

		super.setListenner();
		back.setOnClickListener(this);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent;
				// Every branch sets isFinnished, so only the very first selection is ignored,
				// whatever item it is.
				switch (arg2) {
				case 0:
					if(isFinnished){
						intent = new Intent(BaseActivity4.this,
								ClientVisitQueryActivity.class);
						// Only the first two cases pass the position as "QueryType", which is 0 or
						// 1 here.
						intent.putExtra("QueryType", arg2);
						startActivity(intent);
					}
					isFinnished=true;
					break;
				case 1:
					if(isFinnished){
						intent = new Intent(BaseActivity4.this, NoteActivity.class);
						intent.putExtra("QueryType", arg2);
						startActivity(intent);
					}
					isFinnished=true;
					break;
				case 2:
					if(isFinnished){
					intent = new Intent(BaseActivity4.this,
							ClientSoQueryActivity.class);
					startActivity(intent);
					
					}
					isFinnished=true;
					break;
				case 3:
					if(isFinnished){
					intent = new Intent(BaseActivity4.this,
							ClientStoreQueryActivity.class);
					startActivity(intent);
					
					}
					isFinnished=true;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.unvisit_top_query_back:
			Intent intent = null;
			// Checks run in order, and a later match overwrites an earlier one. For example, a
			// name containing both "office" and "collecting" goes to CollectionMainActivity.
			if (getClass().getName().contains("office")) {
				intent = new Intent(this, MainActivity.class);
			}
			if (getClass().getName().contains("rest")) {
				intent = new Intent(this, MainActivity.class);
			}
			if (getClass().getName().contains("collecting")) {
				intent = new Intent(this, CollectionMainActivity.class);
			}
			if (getClass().getName().contains("position")) {
				intent = new Intent(this, CollectionMainActivity.class);
			}
			// Needs a match above, because intent stays null when the class name contains none of
			// the four words. CLEAR_TOP finishes the activities stacked above an existing instance
			// of the target.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		}

	}
	List<String> list = new ArrayList<String>();

}
