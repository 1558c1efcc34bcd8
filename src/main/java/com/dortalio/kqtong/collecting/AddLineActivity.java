/*
 * Edits one visit route: its name, visit type, weekly cycle and the ordered points it contains. At
 * startup the activity reads Mode and LineId from the intent. An AsyncTask then loads the route
 * and the other points from the server or from local storage, and fills the two spinners and a
 * drag-sort list. The list shows either pointListIn (draggable, so it can be reordered) or
 * pointListOut, and the add and remove buttons move a point from one list to the other.
 * saveFillData copies the screen state into lineSchedule and saves it locally; back saves locally
 * only, while submit also sends the route to the server.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.EnumDao;
import com.dortalio.dao.LineScheduleDao;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.LinePointListViewAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.myview.DragSortListView;
import com.dortalio.pojo.LinePoint;
import com.dortalio.pojo.LineSchedule;
import com.dortalio.pojo.TypeCodeEnum;
import com.dortalio.request.FindIdNameRequest;
import com.dortalio.response.BaseResponse;
import com.dortalio.response.FindLineByIdResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddLineActivity extends BaseActivityForOneButton {
	DragSortListView listView;
	Button lineIn,lineOut;
	EditText lineName;
	LinePointListViewAdapter adapter;
	/**
	 * Which list the shared list view shows: "In" for points in the route, with dragging on, or
	 * "Out" for the others. The same string is passed to the adapter as its type.
	 */
	String lineInOrOut="In";
	/**
	 * Points outside the route; the add button moves a point from here into pointListIn, and
	 * remove moves it back.
	 */
	List<LinePoint> pointListOut=new ArrayList<LinePoint>();
	/**
	 * Points in the route, in visit order; saveFillData numbers them by their position in this
	 * list.
	 */
	List<LinePoint> pointListIn=new ArrayList<LinePoint>();
	LineScheduleDao dao;
	/**
	 * One progress dialog shared by all three background tasks; it is created on first use and
	 * reused afterwards.
	 */
	ProgressDialog dialog; 
	LineSchedule lineSchedule;
	String mode;//"News","Local","Server"
	//路线id
	String lineId;
	Spinner spinner;
	String lineTypeId,lineTypeName;
	//循环类型枚举
	List<TypeCodeEnum> enums;
	/**
	 * Index into seqList as a string: "0" for the cycle entry and "1" to "7" for Monday to Sunday,
	 * so picking Wednesday gives "3".
	 */
	String seqNum;
	List<String> seqList;
	Spinner spinner_seq;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("LineId", lineId);
		outState.putString("Mode", mode);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		lineId=savedInstanceState.getString("LineId");
		mode=savedInstanceState.getString("Mode");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores both values before the superclass call, so they are set before anything
		// super.onCreate runs; initData later reads them again from the intent.
		if(savedInstanceState!=null){
			lineId=savedInstanceState.getString("LineId");
			mode=savedInstanceState.getString("Mode");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findView() {
		setContentView(R.layout.activity_line_edit);
		listView=(DragSortListView) findViewById(R.id.line_manager_listView);
		// The inflated header holds the name field, the two buttons and both spinners, so they
		// scroll together with the points.
		View header=LayoutInflater.from(getApplicationContext()).inflate(R.layout.line_edit_header, null);
		listView.addHeaderView(header);
		lineName=(EditText) header.findViewById(R.id.line_edit_header_lineName);
		lineIn=(Button) header.findViewById(R.id.line_edit_header_line_in);
		lineOut=(Button) header.findViewById(R.id.line_edit_header_line_out);
		spinner=(Spinner) header.findViewById(R.id.line_edit_type_spinner);
		spinner_seq=(Spinner) header.findViewById(R.id.line_edit_seq_spinner);
		super.findView();
	}
	@Override
	public void setListenner() {
		super.setListenner();
		lineIn.setOnClickListener(this);
		lineOut.setOnClickListener(this);
		//拜访类型spinner
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// The position matches enums because getSpinner builds the adapter straight from
				// that list.
				lineTypeId=enums.get(position).getId();
				lineTypeName=enums.get(position).getName();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		//循环类型spinner
		spinner_seq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				seqNum=position+"";
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//提交远程
		case R.id.top_one_button__ok:
			saveServer();
			break;
		//点击返回
		case R.id.top_one_button_back:
			//修改本地
			if(mode!=null&&mode.equals("News")){
				if(!lineName.getText().toString().trim().equals(""))saveLocal();
			}else {
				saveLocal();
			}
			Intent intent=new Intent(this, LineManagerActivity.class);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
			break;
		//点击调整到拖拽listview
		case R.id.line_edit_header_line_in:
			// Switching acts only on a real change. Dragging is enabled only for the in-route
			// list, because that list's order becomes the visit sequence.
			if(!lineInOrOut.equals("In"))
			{
				listView.setDragEnabled(true);
				lineInOrOut="In";
				lineOut.setBackgroundResource(R.drawable.base_button_selector);
				lineIn.setBackgroundResource(R.color.gree5);
				updateListView(pointListIn);
			}
			break;
		//点击调整出拖拽listview
		case R.id.line_edit_header_line_out:
			if(!lineInOrOut.equals("Out"))
			{
				listView.setDragEnabled(false);
				lineInOrOut="Out";
				lineIn.setBackgroundResource(R.drawable.base_button_selector);
				lineOut.setBackgroundResource(R.color.gree5);
				updateListView(pointListOut);
			}
			break;
		//点击拖拽listian的item的删除按钮，从拖拽listview中移除
		case R.id.line_point_remove:
			// Each row's button carries its LinePoint as the tag. The in list stays on screen
			// after the point is moved out.
			LinePoint p=(LinePoint) v.getTag();
			pointListOut.add(p);
			pointListIn.remove(p);
			updateListView(pointListIn);
			break;
		//点击拖拽listview外item的添加按钮，从拖拽listview中增加
		case R.id.line_point_add:
			// The mirror of remove: the point moves into the route, and the out list stays shown.
			LinePoint pp=(LinePoint) v.getTag();
			pointListIn.add(pp);
			pointListOut.remove(pp);
			updateListView(pointListOut);
			break;
		default:
			break;
		}
	}
	@Override
	public void initData() {
		super.initData();
		title.setText("线路规划");
		topButton.setText("提交");
		Intent intent=this.getIntent();
		//获取启动参数
		if(intent==null)this.finish();else{
			mode=intent.getStringExtra("Mode");
			lineId=intent.getStringExtra("LineId");
			if(mode==null)finish();else{
				//初始化循环类型的spinner
				setSeqNumSpinner();
				//从前一个页面的adpter得到启动参数
				if(mode.equals("Server"))getInfoFromServer();
				else if(mode.equals("Local"))getInfoFromLocal();
				else {
					lineId=UUID.randomUUID().toString();
					getInfoFromLocal();
				}
			}
		}
	}
	//从本地获取路线数据和所有拜访点数据
	private void getInfoFromLocal(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				//加载提示界面
				if(dialog==null){
					dialog=new ProgressDialog(AddLineActivity.this);
					dialog.setMessage("请稍等...");
				}
				if(!dialog.isShowing())
					dialog.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				//拜访类型
				EnumDao edao=new EnumDao(opcAplication);
				enums=edao.getEnumByTypeCode("VisitMode");
				// enums is ready at this point, so the visit-type spinner gets its adapter on the
				// UI thread before the slower route lookup ends.
				publishProgress((Void[])null);
				//先获取线路数据
				if(dao==null)dao=new LineScheduleDao(opcAplication);
				// Looks the route up by lineId for the current employee, then copies its points
				// into pointListIn.
				lineSchedule=dao.findLineScheduleById(lineId, Header.getInstance(opcAplication).getEmployeeId());
				List<LinePoint> list=lineSchedule.getLinePointList();
				if(list!=null)pointListIn.addAll(list);
				//获取所有拜访点后剔除包含的
				getLineOutList(null);
				return null;
			}

			@Override
			protected void onProgressUpdate(Void[] values) {
				spinner.setAdapter(getSpinner());
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if(dialog!=null&&!AddLineActivity.this.isFinishing())dialog.dismiss();
				fillSpinner();
				updateListView(pointListIn);
			}
		}.execute(new Void[0]);
	}
	//获取所有拜访点，old是线路已包含的拜访点的id集合
	void getLineOutList(List<String> old){
		if(dao==null)dao=new LineScheduleDao(opcAplication);
		List<LinePoint> list=dao.findLineOutList(Header.getInstance(opcAplication).getEmployeeId(), old);
		if(list!=null&&list.size()>0){
			pointListOut.addAll(list);
		}
	}
	//从服务器获取数据
	private void getInfoFromServer(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				//加载提示界面
				if(dialog==null){
					dialog=new ProgressDialog(AddLineActivity.this);
					dialog.setMessage("请稍等...");
				}
				if(!dialog.isShowing())
					dialog.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				//拜访类型
				EnumDao edao=new EnumDao(opcAplication);
				enums=edao.getEnumByTypeCode("VisitMode");
				publishProgress((Void[])null);
				//网络获取数据
				FindIdNameRequest request=new FindIdNameRequest();
				@SuppressWarnings({ "rawtypes", "unchecked" })
				OpcLoadData3<BaseResponse> server=new OpcLoadData3(opcAplication,"com.dortalio.response.FindLineByIdResponse");
				request.setServerName("pointserver");
				request.setMethorName("FindLineById");
				request.setId(lineId);
				// Called directly, so the request runs synchronously on this task's worker thread.
				BaseResponse response=server.doInBackground(request);
				if(response!=null)
				{
					FindLineByIdResponse r=(FindLineByIdResponse) response;
					lineSchedule = r.getResult();
					if(lineSchedule!=null){
						lineTypeId=lineSchedule.getVisitType();
						lineTypeName=lineSchedule.getVisitTypeName();
						seqNum=lineSchedule.getVisitSeq();
					}
					// Points are loaded only when the server returned a route with an id. The DAO
					// fills the point list first, and the points' ids are then passed to
					// getLineOutList as the ids the route already holds.
					if(lineSchedule!=null&&lineSchedule.getId()!=null)
					{
						if(dao==null)dao=new LineScheduleDao(opcAplication);
						List<LinePoint> list=lineSchedule.getLinePointList();
						if(list!=null){
							dao.fillLinePointList(list);
							pointListIn.addAll(list);
							List<String> ids=new ArrayList<String>();
							for(LinePoint p:list)
							{
								ids.add(p.getId());
							}
							
							//获取所有拜访点后剔除包含的
							getLineOutList(ids);
							
						}
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Void[] values) {
				spinner.setAdapter(getSpinner());
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if(dialog!=null&&!AddLineActivity.this.isFinishing())dialog.dismiss();
				// Rebuilds the cycle spinner before fillSpinner selects the saved entry in it.
				setSeqNumSpinner();
				fillSpinner();
				updateListView(pointListIn);
			}
		}.execute(new Void[0]);
	}
	//更新显示列表
	protected void updateListView(List<LinePoint> list){
		// The first call creates the adapter, sets it as the drop listener and fills the name
		// field from lineSchedule. Later calls only swap the list and the type, so text the user
		// typed in the name field is kept.
		if(adapter==null){
			adapter=new LinePointListViewAdapter(list, this, lineInOrOut);
			listView.setDropListener(adapter);
	        listView.setAdapter(adapter);
	        if(lineSchedule!=null)lineName.setText(lineSchedule.getName());
		}else{
			adapter.setType(lineInOrOut);
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}
	//提交到服务器
	void saveServer(){
		new AsyncTask<Void, Void,BaseResponse >() {

			@Override
			protected void onPreExecute() {
				//加载提示界面
				if(dialog==null){
					dialog=new ProgressDialog(AddLineActivity.this);
					dialog.setMessage("请稍等...");
				}
				if(!dialog.isShowing())
					dialog.show();
			}

			@Override
			protected BaseResponse doInBackground(Void... params) {
				// With no loaded route there is nothing to send; the null result leads to the
				// failure toast in onPostExecute.
				if(lineSchedule==null)return null;
				@SuppressWarnings({ "unchecked", "rawtypes" })
				OpcLoadData3<BaseResponse> server=new OpcLoadData3(opcAplication,"com.dortalio.response.SaveResponse");
				lineSchedule.setServerName("pointserver");
				lineSchedule.setMethorName("SaveLine");
				// A route with a null or empty id gets a random UUID before it is saved.
				if(lineSchedule.getId()==null||lineSchedule.getId().equals(""))lineSchedule.setId(UUID.randomUUID().toString());
				// saveFillData also saves locally, so a submit writes local storage before the
				// server call.
				saveFillData();
				BaseResponse response=server.doInBackground(lineSchedule);
				return response;
			}
			
			@Override
			protected void onPostExecute(BaseResponse result) {
				if(dialog!=null&&!AddLineActivity.this.isFinishing())dialog.dismiss();
				if(result==null)showToast("提交失败");
				SaveResponse res=(SaveResponse) result;
				if(res==null)showToast("提交失败");
				else if(res.getStatus()!=null&&res.getStatus().equals("1"))finish();
				else showToast(res.getMsg()+"...");
			}

			
			
		}.execute(new Void[0]);
	}
	void saveLocal(){
		new Thread(){
			@Override
			public void run() {
				// Runs off the UI thread, and a route that never loaded is skipped.
				if(lineSchedule!=null)saveFillData();
			}
		}.start();
	}
	//退出的时候，保存到本地
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same save rule as the back button. Afterwards the key is still passed to the superclass,
		// which handles it as usual.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			//修改本地
			if(mode!=null&&mode.equals("News")){
				if(!lineName.getText().toString().trim().equals(""))saveLocal();
			}else {
				saveLocal();
			}
			Intent intent=new Intent(this, LineManagerActivity.class);
			startActivity(intent);
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	//数据填充
	private void saveFillData(){
		for(LinePoint p:pointListIn)
		{
			// The sequence number is the 1-based position in pointListIn, so the order left after
			// dragging is the one saved: the third point gets "3".
			p.setSeqNum((pointListIn.indexOf(p)+1)+"");
			p.setLineId(lineSchedule.getId());
		}
		if(dao==null)dao=new LineScheduleDao(opcAplication);
		// Copies the name, points, cycle and visit type from the screen into lineSchedule, then
		// saves it for the current employee.
		lineSchedule.setName(lineName.getText().toString());
		lineSchedule.setLinePointList(pointListIn);
		lineSchedule.setVisitSeq(seqNum);
		lineSchedule.setVisitType(lineTypeId);
		lineSchedule.setVisitTypeName(lineTypeName);
		dao.saveOrUpdate(lineSchedule,Header.getInstance(opcAplication).getEmployeeId());
	}
	//拜访类型spinner的布局导入
	ArrayAdapter getSpinner() {
		// Built on enums as it stands. The drop-down reuses convertView, while getView inflates a
		// fresh view on every call.
		ArrayAdapter adapter=new ArrayAdapter<TypeCodeEnum>(this.opcAplication, R.layout.opc_spinner_item_bg,enums) {
					@Override
					public View getDropDownView(int position,View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
						}
						TextView label = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
						label.setText(enums.get(position).getName());
						return convertView;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TypeCodeEnum type=enums.get(position);
						View view = getLayoutInflater().inflate(R.layout.opc_spinner_item_bg, null);
						TextView text=(TextView) view.findViewById(R.id.opc_spinner_item_bg_name);
						text.setText(type.getName());			
						return view;
					}
				};
				return adapter;
	}
	//拜访类型循环方式
	void fillSpinner(){
		// A saved sequence selects its spinner entry. Without one, seqNum is set to the first
		// entry's index.
		if(lineSchedule==null)return;
		seqNum=lineSchedule.getVisitSeq();
		if(seqNum!=null){
			spinner_seq.setSelection(Parsent.intStrToInteger(seqNum));
		}else{
			//默认是循环分类
			seqNum="0";
		}


		// Selects the enum whose id matches the saved type; with no saved type, the first enum's
		// id is used. If no id matches, lineTypeId keeps the saved value and the selection is not
		// changed.
		lineTypeId=lineSchedule.getVisitType();
		//类型，默认填充第一项
		if(enums!=null&&enums.size()>0){
			if(lineTypeId!=null)for(TypeCodeEnum oe:enums)
			{
				if(oe.getId().equals(lineTypeId)){
					spinner.setSelection(enums.indexOf(oe));
					break;
				}
			}
			else lineTypeId=enums.get(0).getId();
		}
	}
	//循环选择spinner
	void setSeqNumSpinner(){
		// The entry order fixes the seqNum codes: 0 for the cycle entry, then 1 to 7 for Monday to
		// Sunday.
		seqList=new ArrayList<String>();
		seqList.add("循环");
		seqList.add("星期一");
		seqList.add("星期二");
		seqList.add("星期三");
		seqList.add("星期四");
		seqList.add("星期五");
		seqList.add("星期六");
		seqList.add("星期日");
		ArrayAdapter seqAdapter=getSpinnerAdapter(seqList);
		spinner_seq.setAdapter(seqAdapter);
	}
	private ArrayAdapter getSpinnerAdapter(final List<String> list) {
		// Only the drop-down rows are customised; the closed view uses ArrayAdapter's own handling
		// of the given layout.
		ArrayAdapter adapter = new ArrayAdapter<String>(this,R.layout.opc_spinner_item_bg, list) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView) convertView
						.findViewById(R.id.opc_spinner_item_name);
				label.setText(list.get(position));
				return convertView;
			}
		};
		return adapter;
	}
}
