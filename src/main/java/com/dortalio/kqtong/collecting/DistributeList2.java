/*
 * Provides an advanced-search page for a customer list, writing every chosen filter into the
 * shared CustomMain object rather than returning it. The channel, status and category buttons
 * share one reusable dialog. Its option list is fetched from the enum server on first use and
 * cached in the matching list, and its height is cached per title. Picking a dialog row stores the
 * chosen id on CustomMain and keeps the name for the button label. The back and OK buttons copy
 * the text fields across and return the pager to page 0.
 */
package com.dortalio.kqtong.collecting;

import android.app.Dialog;
import android.content.Context;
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

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.InputForDealTotalAdapter;
import com.dortalio.kqtong.common.BaseMain;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DistributeList2 extends BaseMain {

	public Button back;
	public TextView title;
	public Button topButton;
	/**
	 * Title of the dialog now open; it also keys map2 and decides which enum list a picked row
	 * updates, so it is set before any fetch or show.
	 */
	String currentTitle = "";
	public TextView seqtv;

	DisplayMetrics dm;
	int screenHeigth;
	int screenWidth;

	LayoutInflater inflater;

	EditText from2;

	EditText to2;

	EditText provice;
	EditText city;
	EditText county;
	Button abc;
	Button channel;
	Button status;
	Button clear;

	CustomMain customMain;

	RadioButton radioDistance;
	RadioButton radioTime;
	RadioButton radioSeq;

	Dialog edialog;

	TextView inputTitle;

	ListView inputListView;

	RelativeLayout inputRelativeLayout;

	/**
	 * Position of the last picked dialog row, read from the radio button's tag.
	 */
	int index;

	List<OpcEnum> enumChannelList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumStatusList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumAbcList = new ArrayList<OpcEnum>();

	InputForDealTotalAdapter inputadapter;

	DealTotalAdapter adapter2;

	/**
	 * Labels for the three filter buttons; picks change them, but they reach the buttons only on
	 * the dialog's OK or on clear.
	 */
	String channelName = "所有渠道";
	String statusName = "所有状态";
	String abcName = "所有分类";
	/**
	 * Dialog height in pixels per dialog title, filled by calInputHeight and read by
	 * setInputHeight.
	 */
	HashMap<String, Integer> map2 = new HashMap<String, Integer>();

	/**
	 * Order matters: setListener and the later steps use the views that findView inflates.
	 */
	public DistributeList2(MainActivity mainActivity, CustomMain customMain) {
		this.activity = mainActivity;
		this.customMain = customMain;
		opcApplication = mainActivity.opcAplication;
		this.findView();
		this.setListener();
		this.initData();
	}

	@Override
	public void findView() {
		view = activity.getLayoutInflater().inflate(
				R.layout.position_distibuting_page2, null);

		clear = (Button) view.findViewById(R.id.query_distributelist_clear);
		channel = (Button) view.findViewById(R.id.query_distributelist_channel);
		status = (Button) view.findViewById(R.id.query_distributelist_status);
		abc = (Button) view.findViewById(R.id.query_distributelist_abc);
		
		from2=(EditText)view.findViewById(R.id.query_distributelist_from);
		to2=(EditText)view.findViewById(R.id.query_distributelist_to);
		
		provice=(EditText)view.findViewById(R.id.query_distributelist_provice);
		city=(EditText)view.findViewById(R.id.query_distributelist_city);
		county=(EditText)view.findViewById(R.id.query_distributelist_county);

		back = (Button) view.findViewById(R.id.top_one_button_back);
		title = (TextView) view.findViewById(R.id.top_one_button_title);
		topButton = (Button) view.findViewById(R.id.top_one_button__ok);

		radioDistance = (RadioButton) view
				.findViewById(R.id.query_distributelist_distance);
		radioTime = (RadioButton) view
				.findViewById(R.id.query_distributelist_createtime);
		radioSeq = (RadioButton) view.findViewById(R.id.query_distributelist_seq);
		seqtv = (TextView) view
				.findViewById(R.id.query_distributelist_seq_tv);

		topButton.setText("确定");
		title.setText("高级查找");

		// One translucent, title-less dialog is shared by all three filters; only its list, title
		// and height change.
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

		// Screen size is read once here; the dialog width and the row cap in calInputHeight both
		// depend on it.
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenHeigth = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void setListener() {
		clear.setOnClickListener(this);
		channel.setOnClickListener(this);
		status.setOnClickListener(this);
		abc.setOnClickListener(this);
		back.setOnClickListener(this);
		topButton.setOnClickListener(this);
		radioDistance.setOnClickListener(this);
		radioTime.setOnClickListener(this);
		radioSeq.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Resets the ids on CustomMain to null, restores the default labels, empties the text
		// fields and unchecks every cached option; the cached lists are kept, so dialogs reopen
		// without a new fetch.
		case R.id.query_distributelist_clear:
			customMain.channelId=null;
			customMain.statusId = null;
			customMain.abcId = null;
			channelName = "所有渠道";
			statusName = "所有状态";
			abcName = "所有分类";
			
			from2.setText("");
			to2.setText("");
			
			provice.setText("");
			city.setText("");
			county.setText("");

			channel.setText(channelName);
			abc.setText(abcName);
			status.setText(statusName);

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

		case R.id.query_distributelist_channel:

			this.currentTitle = "渠道筛选";

			// An empty list means no fetch has filled it yet; getEnumList then loads it and shows
			// the dialog asynchronously, otherwise the cached list is shown at once.
			if (this.enumChannelList.size() == 0) {
				this.getEnumList("Channel");
			} else {
				this.updateInputListView(this.enumChannelList);

				this.inputTitle.setText(currentTitle);

				setInputHeight();

				this.edialog.show();

			}
			break;
		case R.id.query_distributelist_abc:

			this.currentTitle = "分类筛选";

			if (this.enumAbcList.size() == 0) {
				this.getEnumList("CustABC");
			} else {
				this.updateInputListView(this.enumAbcList);

				this.inputTitle.setText(currentTitle);

				setInputHeight();

				this.edialog.show();
			}
			break;
		case R.id.query_distributelist_status:

			this.currentTitle = "状态筛选";

			if (this.enumStatusList.size() == 0) {
				this.getEnumList("CustStatus");
			} else {
				this.updateInputListView(this.enumStatusList);

				this.inputTitle.setText(currentTitle);

				setInputHeight();

				this.edialog.show();
			}

			break;
		case R.id.top_one_button_back:

		// The back case has no break, so back and OK both hide the keyboard, show the bottom bar,
		// copy the date and region fields onto CustomMain and return to page 0.
		case R.id.top_one_button__ok:
			this.closeInputMethod();
			activity.bottomLinearLayout.setVisibility(View.VISIBLE);
			customMain.from=this.from2.getText().toString();
			customMain.to=this.to2.getText().toString();
			
			customMain.provice=this.provice.getText().toString();
			customMain.city=this.city.getText().toString();
			customMain.county=this.county.getText().toString();
			
			customMain.mPager.setCurrentItem(0);

			break;

		case R.id.inputForDealTotal_ok:
			// Picked names reach the button labels only here; cancel dismisses without changing
			// labels, while ids set by picks stay on CustomMain.
			this.edialog.dismiss();
			channel.setText(channelName);
			abc.setText(abcName);
			status.setText(statusName);

			break;

		case R.id.inputForDealTotal_cannel:
			this.edialog.dismiss();
			break;

		case R.id.inputfordealtotal_item_radioButton:
			RadioButton radioButton = (RadioButton) v;
			// The tag is taken as the row's position in the list now shown; currentTitle decides
			// whether that is the channel, status or category list.
			index = (Integer) radioButton.getTag();

			OpcEnum opcEnume = null;
			List<OpcEnum> list = null;

			if (currentTitle.equals("渠道筛选")) {
				list = this.enumChannelList;
				opcEnume = this.enumChannelList.get(index);
				customMain.channelId = opcEnume.getId();
				channelName = opcEnume.getName();
			}

			if (currentTitle.equals("状态筛选")) {
				list = this.enumStatusList;
				opcEnume = this.enumStatusList.get(index);
				customMain.statusId = opcEnume.getId();
				statusName = opcEnume.getName();
			}

			if (currentTitle.equals("分类筛选")) {
				list = this.enumAbcList;
				opcEnume = this.enumAbcList.get(index);
				customMain.abcId = opcEnume.getId();
				abcName = opcEnume.getName();
			}

			// Keeps a single checked option: the picked entry is set, every other entry in the
			// same list is cleared, and the list is redrawn.
			opcEnume.setCkeck(true);
			for (OpcEnum o : list) {
				if (!o.equals(opcEnume)) {
					o.setCkeck(false);
				}
			}

			this.updateInputListView(list);

			break;
			
		// The three sort radios act as one group by hand: each sets orderType and unchecks the
		// other two.
		case R.id.query_distributelist_distance:
			customMain.orderType="distance";
			radioTime.setChecked(false);
			radioSeq.setChecked(false);
			
			break;
			
		case R.id.query_distributelist_createtime:
			customMain.orderType="createtime";
			radioDistance.setChecked(false);
			radioSeq.setChecked(false);
			
			break;
			
		case R.id.query_distributelist_seq:
			customMain.orderType="seq";
			radioDistance.setChecked(false);
			radioTime.setChecked(false);
			
			break;

		default:
			break;
		}

	}

	/**
	 * Sends a FindAll request for the given type code to the enum server as an OpcLoadData task;
	 * the result arrives in after, which does nothing when the response is null.
	 */
	public void getEnumList(final String enumType) {
		FindEnumRequest request = new FindEnumRequest();

		request.setTypeCode(enumType);
		request.setMethorName("FindAll");
		request.setServerName("enumserver");

		OpcLoadData<FindEnumResponse> task = new OpcLoadData<FindEnumResponse>(
				new LoadDataFromServer<FindEnumResponse>() {

					@Override
					public void before() {

					}

					@Override
					public void after(FindEnumResponse t) {

						if (t != null) {

							// Each branch replaces the cached list with the server result, inserts
							// a default all-options entry at position 0, refreshes the dialog list
							// and computes its height before showing.
							if (enumType.equals("Channel")) {
								currentTitle = "渠道筛选";
								enumChannelList = t.getResult();
								enumChannelList.add(0, new OpcEnum("所有渠道",
										true));
								updateInputListView(enumChannelList);
								calInputHeight(enumChannelList);
							}

							if (enumType.equals("CustStatus")) {
								currentTitle = "状态筛选";
								enumStatusList = t.getResult();
								enumStatusList.add(0, new OpcEnum("所有状态",
										true));
								updateInputListView(enumStatusList);
								calInputHeight(enumStatusList);
							}

							if (enumType.equals("CustABC")) {
								currentTitle = "分类筛选";
								enumAbcList = t.getResult();
								enumAbcList.add(0, new OpcEnum("所有分类", true));
								updateInputListView(enumAbcList);
								calInputHeight(enumAbcList);
							}
							// setInputHeight relies on the map2 entry that calInputHeight has just
							// stored for currentTitle.
							setInputHeight();

							edialog.show();

							inputTitle.setText(currentTitle);
						}

					}
				}, opcApplication, "com.dortalio.response.FindEnumResponse");

		task.execute(request);
	}

	/**
	 * The adapter is made on first use and then reused; later calls swap in the new list and
	 * notify, so one adapter serves all three filters.
	 */
	public void updateInputListView(List<OpcEnum> eList) {
		if (this.inputadapter == null) {
			inputadapter = new InputForDealTotalAdapter(this, eList);
			this.inputListView.setAdapter(inputadapter);
		} else {
			this.inputadapter.setEnumList(eList);
			inputadapter.notifyDataSetChanged();
		}

	}

	/**
	 * Height starts from 250 dp converted to pixels and grows by one 28 dp row for each index from
	 * 3 up to count, where count is how many rows fit in 40% of the screen height. Example: a 1920
	 * px screen with 84 px rows gives count 9; a 12-entry list adds rows for indices 3 to 9, so 7
	 * × 84 = 588 px are added to the base.
	 */
	public void calInputHeight(List<OpcEnum> list) {
		if (list != null) {

			int addHeigth = DisplayUtil.dip2px(
					((MainActivity) activity).opcAplication, 250);

			int itemHeigth = DisplayUtil.dip2px(
					((MainActivity) activity).opcAplication, 28);

			int count = (int) (this.screenHeigth * 0.4 / itemHeigth);

			for (int i = 0; i < list.size(); i++) {
				if (i <= count && i > 2) {
					addHeigth += itemHeigth;
				}
			}

			map2.put(currentTitle, addHeigth);
		}

	}

	/**
	 * Unboxes the map2 entry for currentTitle, so calInputHeight must have run for that title
	 * first; the width is 5/6 of the screen.
	 */
	private void setInputHeight() {

		int height = map2.get(currentTitle);

		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth * 5 / 6, height);

		this.inputRelativeLayout.setLayoutParams(params);

	}

	/**
	 * Hides the soft keyboard through to2's window token, but only when the input method manager
	 * reports itself active.
	 */
	private void closeInputMethod() {
		 
		InputMethodManager imm = ( InputMethodManager )
		activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen=imm.isActive();
		if(isOpen){
		imm.hideSoftInputFromWindow(to2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		}
}
