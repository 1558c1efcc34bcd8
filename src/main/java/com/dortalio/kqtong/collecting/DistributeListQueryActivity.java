/*
 * Screen that gathers filter choices (channel, customer status, ABC class and free from/to text)
 * and opens DistributeListActivity with them as intent extras, then finishes itself. initData
 * restores earlier choices from the intent, loads the three option lists from the local EnumDao in
 * the background, puts an "all" entry at the head of each, and caches a dialog height per list.
 * Each filter button shows one shared dialog filled with the matching list, or fetches that list
 * from the server first if it is still empty. currentTitle is the shared state that tells radio
 * clicks and height lookups which list is active.
 */
package com.dortalio.kqtong.collecting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.dao.EnumDao;
import com.dortalio.entity.Channel;
import com.dortalio.entity.PointEnums;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.InputForDealTotalAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.response.FindPointEmumsResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 铺货单查询
 */
public class DistributeListQueryActivity extends BaseActivityForOneButton {

	Button clear, channel, status, abc;
	EditText from, to;

	/**
	 * Holds the title of the list now shown in the dialog; it is compared by exact text to route
	 * radio clicks and is the key into map.
	 */
	String currentTitle = "";
	List<OpcEnum> enumChannelList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumStatusList = new ArrayList<OpcEnum>();
	List<OpcEnum> enumAbcList = new ArrayList<OpcEnum>();
	/**
	 * Selected option ids, null when no filter is chosen; they are sent as extras when the top
	 * button is pressed.
	 */
	String channelId, statusId, abcId;

	String channelName = "所有渠道";
	String statusName = "所有状态";
	String abcName = "所有分类";

	Dialog edialog;
	LayoutInflater inflater;
	TextView inputTitle;
	ListView inputListView;
	DealTotalAdapter adapter;
	InputForDealTotalAdapter inputadapter;
	RelativeLayout inputRelativeLayout;
	ProgressDialog dialog;

	DisplayMetrics dm;

	int screenHeigth;
	int screenWidth;

	/**
	 * Dialog height in pixels per filter title, written by calInputHeight and read by
	 * setInputHeight.
	 */
	HashMap<String, Integer> map = new HashMap<String, Integer>();

	@Override
	public void findView() {
		setContentView(R.layout.activity_distributelistquery);
		clear = (Button) findViewById(R.id.query_distributelist_clear);
		channel = (Button) findViewById(R.id.query_distributelist_channel);
		status = (Button) findViewById(R.id.query_distributelist_status);
		abc = (Button) findViewById(R.id.query_distributelist_abc);
		from = (EditText) findViewById(R.id.query_distributelist_from);
		to = (EditText) findViewById(R.id.query_distributelist_to);

		super.findView();

		// One translucent, untitled dialog is reused for all three filters; only its title, list
		// and height change.
		edialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.inputfordealtotal);

		Button cannel = (Button) edialog.findViewById(R.id.inputForDealTotal_cannel);
		Button ok = (Button) edialog.findViewById(R.id.inputForDealTotal_ok);
		inputTitle = (TextView) edialog.findViewById(R.id.inputForDealTotal_title);
		inputListView = (ListView) edialog.findViewById(R.id.inputForDealTotal_listView);
		inputRelativeLayout = (RelativeLayout) edialog.findViewById(R.id.inputForDealTotal_RelativeLayout);

		ok.setOnClickListener(this);
		cannel.setOnClickListener(this);

		// Screen size in pixels drives the dialog width and caps how many rows add to its height.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeigth = dm.heightPixels;
		screenWidth = dm.widthPixels;

	}

	@Override
	public void setListenner() {
		clear.setOnClickListener(this);
		channel.setOnClickListener(this);
		status.setOnClickListener(this);
		abc.setOnClickListener(this);
		super.setListenner();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.query_distributelist_clear:
			// Clear drops every id and restores the default labels, then unchecks every entry,
			// including the head "all" entries.
			channelId = null;
			statusId = null;
			abcId = null;
			channelName = "所有渠道";
			statusName = "所有状态";
			abcName = "所有分类";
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
			currentTitle = "渠道筛选";
			// An empty list means it has not been loaded yet; getEnumList fetches it and shows the
			// dialog itself once the response arrives.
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
			currentTitle = "ABC筛选";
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
		// The top button sends the current ids and the raw text of both fields, then closes this
		// screen.
		case R.id.top_one_button__ok:
			Intent intent = new Intent(DistributeListQueryActivity.this, DistributeListActivity.class);
			intent.putExtra("ChannelId", channelId);
			intent.putExtra("StatusId", statusId);
			intent.putExtra("ABCId", abcId);
			intent.putExtra("From", from.getText().toString());
			intent.putExtra("To", to.getText().toString());
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
			break;
		// Names are already updated by radio clicks, so OK only copies them onto the three
		// buttons.
		case R.id.inputForDealTotal_ok:
			edialog.dismiss();
			channel.setText(channelName);
			abc.setText(abcName);
			status.setText(statusName);
			break;
		// Cancel only hides the dialog; ids and names set by radio clicks stay as they are.
		case R.id.inputForDealTotal_cannel:
			edialog.dismiss();
			break;
		// The radio tag holds the row position in the list now shown, so index 0 is the head "all"
		// entry.
		case R.id.inputfordealtotal_item_radioButton:
			RadioButton radioButton = (RadioButton) v;
			int index = (Integer) radioButton.getTag();
			OpcEnum opcEnume = null;
			List<OpcEnum> list = null;
			if (currentTitle.equals("渠道筛选")) {
				list = enumChannelList;
				opcEnume = enumChannelList.get(index);
				channelId = opcEnume.getId();
				channelName = opcEnume.getName();
			}
			if (currentTitle.equals("状态筛选")) {
				list = enumStatusList;
				opcEnume = enumStatusList.get(index);
				statusId = opcEnume.getId();
				statusName = opcEnume.getName();
			}
			if (currentTitle.equals("ABC筛选")) {
				list = enumAbcList;
				opcEnume = enumAbcList.get(index);
				abcId = opcEnume.getId();
				abcName = opcEnume.getName();
			}
			// Marks the picked entry and clears the rest by equals, then refreshes the adapter so
			// only one row appears checked.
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

		// Every click, handled here or not, is also passed to the base class.
		super.onClick(v);
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("高级查询");
		topButton.setText("确定");

		Intent intent = getIntent();

		// Earlier filter ids arrive here and are matched against the loaded lists in
		// onPostExecute.
		channelId = intent.getStringExtra("ChannelId");
		statusId = intent.getStringExtra("StatusId");
		abcId = intent.getStringExtra("ABCId");

		new AsyncTask<String, Void, FindPointEmumsResponse>() {

			@Override
			protected FindPointEmumsResponse doInBackground(String... params) {

				// One local query fetches four type codes; entries whose type code is not one of
				// the three handled below are skipped.
				String json = new EnumDao(opcAplication).getEnumDataByType("Channel,CustStatus,CustABC,VisitFreq");

				FindPointEmumsResponse response = GsonUtils.fromJson(json, FindPointEmumsResponse.class);

				return response;
			}

			@Override
			protected void onPostExecute(FindPointEmumsResponse result) {
				super.onPostExecute(result);
				if (result != null) {
					List<PointEnums> enums = result.getResult();
					for (PointEnums em : enums) {
						if ("Channel".equals(em.getTypeCode())) {
							List<Channel> list = em.getValueList();
							for (Channel c : list) {
								enumChannelList.add(new OpcEnum(c.getId(), c.getName()));
							}
							// The "all" entry is inserted at index 0 after the loop, shifting each
							// loaded entry down by one position.
							enumChannelList.add(0, new OpcEnum("所有渠道", true));
						}

						if ("CustStatus".equals(em.getTypeCode())) {
							List<Channel> list = em.getValueList();
							for (Channel c : list) {
								enumStatusList.add(new OpcEnum(c.getId(), c.getName()));
							}
							enumStatusList.add(0, new OpcEnum("所有状态", true));
						}

						if ("CustABC".equals(em.getTypeCode())) {
							List<Channel> list = em.getValueList();
							for (Channel c : list) {
								enumAbcList.add(new OpcEnum(c.getId(), c.getName()));
							}
							enumAbcList.add(0, new OpcEnum("所有分类", true));
						}

					}

					// the dialog height is cached per title, so currentTitle is switched before each calculation
					currentTitle = "渠道筛选";
					calInputHeight(enumChannelList);
					currentTitle = "状态筛选";
					calInputHeight(enumStatusList);
					currentTitle = "ABC筛选";
					calInputHeight(enumAbcList);

					// Entries whose id equals the restored id get checked and lend their name to
					// the button.
					for (OpcEnum o : enumChannelList) {
						if (o.getId().equals(channelId)) {
							channel.setText(o.getName());
							o.setCkeck(true);
						}
					}

					for (OpcEnum o : enumStatusList) {
						if (o.getId().equals(statusId)) {
							status.setText(o.getName());
							o.setCkeck(true);
						}
					}
					for (OpcEnum o : enumAbcList) {
						if (o.getId().equals(abcId)) {
							abc.setText(o.getName());
							o.setCkeck(true);
						}
					}

				}
			}

		}.execute();

		// From and to are restored right away, without waiting for the background load.
		String fromStr = intent.getStringExtra("From");
		String toStr = intent.getStringExtra("To");

		from.setText(fromStr);
		to.setText(toStr);
	}

	/**
	 * The adapter is created once; later calls swap in the new list and notify it.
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

	/**
	 * Builds a FindAll request for one type code on the enum server; the response is handled in
	 * after().
	 */
	public void getEnumList(String enumType) {
		FindEnumRequest request = new FindEnumRequest();
		request.setTypeCode(enumType);
		request.setMethorName("FindAll");
		request.setServerName("enumserver");
		new OpcLoadData<>(
				new LoadDataFromServer<FindEnumResponse>() {

					@Override
					public void before() {

						// The progress dialog is created on first use and reused afterwards.
						if (dialog == null) {
							dialog = new ProgressDialog(DistributeListQueryActivity.this);
							dialog.setMessage("请稍等...");
						}
						dialog.show();

					}

					@Override
					public void after(FindEnumResponse t) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}

						if (t != null) {
							FindEnumResponse response = t;

							if (enumType.equals("Channel")) {
								currentTitle = "渠道筛选";
								// The loaded list replaces the field, gains its "all" head entry,
								// and gets its height cached under the matching title.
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
								currentTitle = "ABC筛选";
								enumAbcList = response.getResult();
								enumAbcList.add(0, new OpcEnum("所有分类", true));
								updateInputListView(enumAbcList);
								calInputHeight(enumAbcList);
							}

							// Runs after calInputHeight so that map already holds the height for
							// currentTitle.
							setInputHeight();
							edialog.show();
							inputTitle.setText(currentTitle);

						}
					}

				}, opcAplication, "com.dortalio.response.FindEnumResponse").execute(request);

	}

	public void calInputHeight(List<OpcEnum> list) {
		if (list != null) {
			int addHeigth = DisplayUtil.dip2px(opcAplication, 250);
			int itemHeigth = DisplayUtil.dip2px(opcAplication, 28);
			// Row i adds one item height only when 3 <= i <= count. With itemHeigth 56 px and
			// screenHeigth 1280, count is 9; a six-entry list adds indices 3 to 5, so the base
			// grows by 168 px.
			int count = (int) (screenHeigth * 0.4 / itemHeigth);
			for (int i = 0; i < list.size(); i++) {
				if (i <= count && i > 2) {
					addHeigth += itemHeigth;
				}
			}

			map.put(currentTitle, addHeigth);

		}
	}

	private void setInputHeight() {
		// Reads the height cached for currentTitle and sets the width to five sixths of the
		// screen, e.g. 900 px on a 1080 px screen.
		int height = map.get(currentTitle);
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth * 5 / 6, height);
		inputRelativeLayout.setLayoutParams(params);
	}
}
