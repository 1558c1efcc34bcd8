/*
 * Builds the advanced-filter page and one reusable pick-list dialog for four filters: line,
 * channel, status and ABC class. Tapping a filter button sets currentTitle, then either shows the
 * option list already fetched or loads it from the server. The load's callback stores the list,
 * computes the dialog height under the same title and shows the dialog. Row taps, confirm and
 * cancel all use currentTitle to find the list or activity field they act on. The back and confirm
 * buttons copy the text fields into the activity and return the pager to page 0.
 */
package com.dortalio.kqtong.collecting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.InputForDealTotalAdapter;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.request.FindIdNameRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Second pager page of AllClientActivity holding the advanced search filters. Choices confirmed in
 * the dialog are written straight into the activity's fields, and one shared dialog lists the
 * options for whichever filter was tapped last.
 */
public class AllClientPage2 implements View.OnClickListener {
	LayoutInflater inflater;
	public AllClientActivity activity;
	View view;
	DealTotalAdapter adapter2;
	InputForDealTotalAdapter inputadapter;
	Button clear;
	public Button back;
	public TextView title;
	public Button topButton;
	public TextView seqtv;
	Button employee;
	Button line;
	Button channel;
	Button status;
	Button abc;
	EditText from2;
	EditText to2;
	EditText provice;
	EditText city;
	EditText county;
	/**
	 * Names the filter whose dialog is open. It is the key for the option list, the activity field
	 * written on confirm, and the height stored in map2.
	 */
	String currentTitle = "";
	/**
	 * Position of the last tapped row, read from the radio button's tag.
	 */
	int index;
	Dialog edialog;
	TextView inputTitle;
	ListView inputListView;
	RelativeLayout inputRelativeLayout;
	/**
	 * Cached option lists, fetched once and reused; an empty list means the next tap on that
	 * filter fetches it from the server.
	 */
	List<OpcEnum> enumChannelList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumStatusList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumAbcList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumLineList = new ArrayList<OpcEnum>();
	String channelName = "所有渠道";
	String statusName = "所有状态";
	String abcName = "所有分类";
	String lineName = "所有线路";
	DisplayMetrics dm;
	int screenHeigth;
	int screenWidth;
	/**
	 * Dialog height in pixels for each filter, keyed by currentTitle; calInputHeight fills it and
	 * setInputHeight reads it.
	 */
	HashMap<String, Integer> map2 = new HashMap<String, Integer>();

	public AllClientPage2(final AllClientActivity activity) {

		this.activity = activity;
		
		view = activity.getLayoutInflater().inflate(
				R.layout.activity_allclient_page2, null);
		clear = (Button) view.findViewById(R.id.query_distributelist_clear);
		employee = (Button) view.findViewById(R.id.query_distributelist_employee);
		line = (Button) view.findViewById(R.id.query_distributelist_line);
		channel = (Button) view.findViewById(R.id.query_distributelist_channel);
		status = (Button) view.findViewById(R.id.query_distributelist_status);
		abc = (Button) view.findViewById(R.id.query_distributelist_abc);
		from2 = (EditText) view.findViewById(R.id.query_distributelist_from);
		to2 = (EditText) view.findViewById(R.id.query_distributelist_to);
		provice = (EditText)view.findViewById(R.id.query_distributelist_provice);
		city = (EditText)view.findViewById(R.id.query_distributelist_city);
		county = (EditText)view.findViewById(R.id.query_distributelist_county);
		back = (Button) view.findViewById(R.id.top_one_button_back);
		title = (TextView) view.findViewById(R.id.top_one_button_title);
		topButton = (Button) view.findViewById(R.id.top_one_button__ok);
		seqtv = (TextView) view.findViewById(R.id.query_distributelist_seq_tv);
		topButton.setText("确定");
		title.setText("高级查找");
		// One dialog is created here and refilled for every filter, so its title, list and height
		// must be reset before each show.
		edialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.inputfordealtotal);
		Button cannel = (Button) edialog
				.findViewById(R.id.inputForDealTotal_cannel);
		Button ok = (Button) edialog.findViewById(R.id.inputForDealTotal_ok);
		inputTitle = (TextView) edialog
				.findViewById(R.id.inputForDealTotal_title);
		inputListView = (ListView) edialog
				.findViewById(R.id.inputForDealTotal_listView);
		inputRelativeLayout = (RelativeLayout) edialog
				.findViewById(R.id.inputForDealTotal_RelativeLayout);
		ok.setOnClickListener(this);
		cannel.setOnClickListener(this);
		// Screen size is captured once here; calInputHeight and setInputHeight size the dialog
		// from it.
		dm=new DisplayMetrics(); 
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenHeigth = dm.heightPixels;
		screenWidth =dm.widthPixels;

		setListener();
	}

	public void setListener() {
		clear.setOnClickListener(this);
		channel.setOnClickListener(this);
		line.setOnClickListener(this);
		employee.setOnClickListener(this);
		status.setOnClickListener(this);
		abc.setOnClickListener(this);
		back.setOnClickListener(this);
		topButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_distributelist_clear:
			// The line list is emptied rather than unchecked because it was fetched for the old
			// employee; the next line tap fetches it again. The other lists keep their entries and
			// only lose every check mark, the first entry's included.
			enumLineList.clear();
			activity.employeeId = null;
			activity.employeeName = null;
			activity.channelId = null;
			activity.statusId = null;
			activity.abcId = null;
			activity.vistLineId = null;
			channelName = "所有渠道";
			statusName = "所有状态";
			abcName = "所有分类";
			lineName = "所有线路";
			from2.setText("");
			to2.setText("");
			provice.setText("");
			city.setText("");
			county.setText("");
			channel.setText(channelName);
			abc.setText(abcName);
			status.setText(statusName);
			line.setText(lineName);
			employee.setText("选择业务员");
			for (OpcEnum o : enumChannelList) {
				o.setCkeck(false);
			}
			for (OpcEnum o : enumStatusList) {
				o.setCkeck(false);
			}
			for (OpcEnum o : enumAbcList) {
				o.setCkeck(false);
			}
			break;
		case R.id.query_distributelist_employee:
			Intent intent = new Intent(activity,
					MyEmployeeListActivity.class);
			// Passes the current selection so the employee list can start from it.
			intent.putExtra("EmployeeId", activity.employeeId);
			activity.startActivity(intent);
			activity.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.query_distributelist_line:
			// The title is set before the branch, because both the fetch callback and
			// setInputHeight key on it.
			currentTitle = "线路筛选";
			if (enumLineList.size() == 0) {
				getLineList();
			} else {
				updateInputListView(enumLineList);
				inputTitle.setText(currentTitle);
				// Reads map2 under currentTitle, so it relies on calInputHeight having stored a
				// height for this title when the list was fetched.
				setInputHeight();
				edialog.show();
			}
			break;
		case R.id.query_distributelist_channel:
			currentTitle = "渠道筛选";
			if (enumChannelList.size() == 0) {
				getEnumList("Channel");
			} else {
				updateInputListView(enumChannelList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			break;
		case R.id.query_distributelist_abc:
			currentTitle = "分类筛选";
			if (enumAbcList.size() == 0) {
				getEnumList("CustABC");
			} else {
				updateInputListView(enumAbcList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			
			break;
		case R.id.query_distributelist_status:
			currentTitle = "状态筛选";
			if (enumStatusList.size() == 0) {
				getEnumList("CustStatus");
			} else {
				updateInputListView(enumStatusList);
				inputTitle.setText(currentTitle);
				setInputHeight();
				edialog.show();
			}
			
			break;
		case R.id.top_one_button_back:
		// Back and confirm do the same thing, so leaving with back also keeps whatever was typed
		// in the text fields.
		case R.id.top_one_button__ok:
			closeInputMethod();
			activity.from = from2.getText().toString();
			activity.to = to2.getText().toString();
			activity.provice = provice.getText().toString();
			activity.city = city.getText().toString();
			activity.county = county.getText().toString();
			activity.mPager.setCurrentItem(0);
			break;
		case R.id.inputForDealTotal_ok:
			// Confirm writes the entry checked in the dialog's list to the activity and copies the
			// chosen names onto the filter buttons.
			edialog.dismiss();
			// Reads the adapter's current list, which is whichever list updateInputListView was
			// last given, not a fixed field.
			for (OpcEnum o : inputadapter.getEnumList()) {
				if (!o.isCkeck())
					continue;
				if (currentTitle.equals("渠道筛选")) {
					activity.channelId = o.getId();
					channelName = o.getName();
				}
				if (currentTitle.equals("状态筛选")) {
					activity.statusId = o.getId();
					statusName = o.getName();
				}
				if (currentTitle.equals("分类筛选")) {
					activity.abcId = o.getId();
					abcName = o.getName();
				}
				if (currentTitle.equals("线路筛选")) {
					activity.vistLineId = o.getId();
					lineName = o.getName();
				}
			}
			// Appending an empty string turns a null name into the text "null" instead of passing
			// null to setText.
			channel.setText(channelName+"");
			abc.setText(abcName+"");
			status.setText(statusName+"");
			line.setText(lineName+"");
			break;
		case R.id.inputForDealTotal_cannel:
			edialog.dismiss();
			// Cancel takes back the taps: the check marks return to the filters in force (an
			// unset id is the "all" entry's "").
			for (OpcEnum o : enumChannelList) {
				o.setCkeck((activity.channelId == null ? "" : activity.channelId).equals(o.getId()));
			}
			for (OpcEnum o : enumStatusList) {
				o.setCkeck((activity.statusId == null ? "" : activity.statusId).equals(o.getId()));
			}
			for (OpcEnum o : enumAbcList) {
				o.setCkeck((activity.abcId == null ? "" : activity.abcId).equals(o.getId()));
			}
			for (OpcEnum o : enumLineList) {
				o.setCkeck((activity.vistLineId == null ? "" : activity.vistLineId).equals(o.getId()));
			}
			break;
		case R.id.inputfordealtotal_item_radioButton:

			RadioButton radioButton = (RadioButton) v;
			// The row's radio button carries its list position as an Integer tag. Index is looked
			// up in the list chosen by currentTitle, so the tag and the shown list must match.
			index = (Integer) radioButton.getTag();
			OpcEnum opcEnume = null;
			List<OpcEnum> list = null;
			if (currentTitle.equals("渠道筛选")) {
				list = enumChannelList;
				opcEnume = enumChannelList.get(index);
			}
			if (currentTitle.equals("状态筛选")) {
				list = enumStatusList;
				opcEnume = enumStatusList.get(index);
			}
			if (currentTitle.equals("分类筛选")) {
				list = enumAbcList;
				opcEnume = enumAbcList.get(index);
			}
			if (currentTitle.equals("线路筛选")) {
				list = enumLineList;
				opcEnume = enumLineList.get(index);
			}
			// Single choice: the tapped entry becomes the only checked one in its list. The
			// activity takes it on confirm.
			opcEnume.setCkeck(true);
			for (OpcEnum o : list) {
				if (!o.equals(opcEnume)) {
					o.setCkeck(false);
				}
			}
			updateInputListView(list);
			break;
		default:
			break;
		}

	}


	/*
	 * 获取线路的id name
	 */
	private void getLineList() {
		// Lines depend on the employee, so without one no request is sent and only a toast is
		// shown.
		if (activity.employeeId == null) {
			activity.showToast("请先选择业务员");
		} else {
			FindIdNameRequest request = new FindIdNameRequest();
			request.setEmployeeId(activity.employeeId);
			request.setMethorName("FindLine");
			request.setServerName("pointserver");
			new OpcLoadData<FindEnumResponse>(new LoadDataFromServer<FindEnumResponse>() {

				@Override
				public void before() {
					// The progress dialog belongs to page1 and is shown only when it exists and
					// the activity is not finishing.
					if (activity.page1.dialog != null) {
						if (!activity.isFinishing()) {
							activity.page1.dialog.show();
						}
					}
				}

				@Override
				public void after(FindEnumResponse t) {
					if (!activity.isFinishing()) {
						activity.page1.dialog.dismiss();
					}
					// The title is set again because the user may have opened another filter while
					// the request was pending. The dialog title and height key must match the line
					// list shown here.
					currentTitle = "线路筛选";
					enumLineList.clear();
					enumLineList.add(0, new OpcEnum("所有线路", true));
					// The height is stored before the result is checked, so map2 always has an
					// entry for the line title. When the response is null the dialog is not shown,
					// and the list keeps only the "all" entry, so the next tap shows that single
					// entry without fetching again.
					calInputHeight(enumLineList);
					if(t != null){
						enumLineList.addAll(t.getResult());
						updateInputListView(enumLineList);
						calInputHeight(enumLineList);
						setInputHeight();
						edialog.show();
						inputTitle.setText(currentTitle);
					}
				}

			}, activity.opcAplication,
					"com.dortalio.response.FindEnumResponse")
					.execute(request);

		}

	}

	/*
	 * 获取枚举的id name
	 */
	public void getEnumList(final String enumType) {
		FindEnumRequest request = new FindEnumRequest();
		request.setTypeCode(enumType);
		request.setMethorName("FindAll");
		request.setServerName("enumserver");
		new OpcLoadData<FindEnumResponse>(new LoadDataFromServer<FindEnumResponse>() {

			@Override
			public void before() {
				if (activity.page1.dialog != null) {
					if (!activity.isFinishing()) {
						activity.page1.dialog.show();
					}
				}
			}

			@Override
			public void after(FindEnumResponse t) {
				if (activity.page1.dialog != null) {
					if (!activity.isFinishing()) {
						activity.page1.dialog.dismiss();
					}
				}
				if(t != null){
					FindEnumResponse response = t;
					if (enumType.equals("Channel")) {
						currentTitle = "渠道筛选";
						// The response's own list object is kept and changed in place by the add
						// below, instead of being copied.
						enumChannelList = response.getResult();
						enumChannelList.add(0, new OpcEnum("所有渠道", true));
						updateInputListView(enumChannelList);
						calInputHeight(enumChannelList);
					}
					if (enumType.equals("CustStatus")) {
						currentTitle = "状态筛选";
						enumStatusList = response.getResult();
						enumStatusList.add(0, new OpcEnum("所有状态", true));
						updateInputListView(enumStatusList);
						calInputHeight(enumStatusList);
					}
					if (enumType.equals("CustABC")) {
						currentTitle = "分类筛选";
						enumAbcList = response.getResult();
						enumAbcList.add(0, new OpcEnum("所有分类", true));
						updateInputListView(enumAbcList);
						calInputHeight(enumAbcList);
					}
					// Runs after the branch for enumType has set currentTitle and stored its
					// height. An enumType matching none of the three branches would look up
					// whatever title was current before.
					setInputHeight();
					
					if (!activity.isFinishing()) {
						edialog.show();
						inputTitle.setText(currentTitle);
					}
				}
				
			}

		}, activity.opcAplication,
				"com.dortalio.response.FindEnumResponse").execute(request);
	
	}

	/**
	 * The first call creates the adapter and passes this page to it; onClick has a case for the
	 * row radio-button id. Later calls swap the list into the same adapter and refresh it.
	 */
	public void updateInputListView(List<OpcEnum> eList) {
		if (inputadapter == null) {
			inputadapter = new InputForDealTotalAdapter(this, eList);
			inputListView.setAdapter(inputadapter);
		} else {
			inputadapter.setEnumList(eList);
			inputadapter.notifyDataSetChanged();
		}
	}
	
	/***
	 * 计算高度
	 */
	public void calInputHeight(List<OpcEnum> list){
		
		if(list != null){
			// 中间内容高
			int addHeigth = DisplayUtil.dip2px(activity.opcAplication, 250);
			int itemHeigth = DisplayUtil.dip2px(activity.opcAplication, 28);
			int count = (int) (screenHeigth*0.4/itemHeigth);//列表部分最多占屏幕高度的0.4
			for (int i =0;i<list.size();i++) {
				if(i <=count && i>2){
					addHeigth += itemHeigth;
				}
			}
			map2.put(currentTitle, addHeigth);
		}
	}
	
	/***
	 * 设置高度
	 */
	private void setInputHeight() {
		// Unboxing fails if no height was stored for currentTitle.
		int height = map2.get(currentTitle);
		// The width is five sixths of the screen, e.g. 900px on a 1080px-wide screen.
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth*5/6, height);
		inputRelativeLayout.setLayoutParams(params);
	}
	
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			  // Any view in the page's window gives the token needed. to2 is used, and the
			  // keyboard is hidden whichever field had focus.
			  imm.hideSoftInputFromWindow(to2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
	}
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

}
