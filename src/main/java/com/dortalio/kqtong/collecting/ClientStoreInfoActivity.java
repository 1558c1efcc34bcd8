/*
 * Loads one inspection document by its "CheckId" extra and shows it as an always-expanded tree of
 * checked items under a header of document fields. initData sends a Find request; before() shows a
 * dialog; after() turns the reply's lines and images into DotInfo groups, builds the header view
 * and binds ClientStoreInfoAdapter.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientStoreInfoAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.DotInfo;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.StoreInfo;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.request.SaveCheckDocRequest;
import com.dortalio.response.FindCheckResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class ClientStoreInfoActivity extends BaseActivity3 implements LoadDataFromServer{

	ExpandableListView expandListView;
	ClientStoreInfoAdapter adapter;
	StoreInfo storeInfo;
	ProgressDialog dialog;
	
	@Override
	public void findView() {
		setContentView(R.layout.collecting_store_info);
		expandListView = (ExpandableListView) findViewById(R.id.collecting_store_info_ExpandableListView);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("巡店单");
		// The id comes from the screen that opened this one; ClientStoreQueryActivity passes it
		// under this key.
		String id = getIntent().getStringExtra("CheckId");
		FindByIdRequest request = new FindByIdRequest();
		request.setId(id);
		request.setMethorName("Find");
		request.setServerName("checkdocserver");
		new OpcLoadData<FindCheckResponse>(this, opcAplication, "com.dortalio.response.FindCheckResponse").execute(request);
	}

	@Override
	public void before() {
		if(dialog == null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		dialog.show();
	}

	@Override
	public void after(Object t) {
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		if(t!=null){
			FindCheckResponse response = (FindCheckResponse)t;
			SaveCheckDocRequest check = response.getResult();
			List<DotInfo> dotInfoList = new ArrayList<DotInfo>();
			List<Dot> dots = check.getLines();
			List<Image> images = check.getImages();
			List<DotInfo> dotInfoSonList = null;
			//加载资源项
			if(dots != null){
				// Lines are read in order: a line without a parent id starts a new group, and each
				// later line with a parent id is added to the most recent group, whatever id it
				// names. For lines A, a1, a2, B, b1 this gives A{a1, a2} and B{b1}.
				for (Dot d : dots) {
					if(d.getParentNodeId() == null || d.getParentNodeId().equals("")){
						DotInfo dotInfo = new DotInfo();
						dotInfo.setComment(d.getInfo());
						dotInfo.setId(d.getId());
						dotInfo.setName(d.getCheckDot());
						dotInfo.setScore(d.getScore());
						dotInfoSonList = new ArrayList<DotInfo>();
						dotInfo.setSonDotList(dotInfoSonList);
						dotInfoList.add(dotInfo);
					}else{
						// Child items keep their pass flag but get no id, since only groups are
						// matched against images.
						DotInfo dotInfo = new DotInfo();
						dotInfo.setComment(d.getInfo());
						dotInfo.setName(d.getCheckDot());
						dotInfo.setIsOk(d.getIsOk());
						dotInfo.setScore(d.getScore());
						dotInfoSonList.add(dotInfo);
					}
				}
			}
			//讲所有图片装入项中
			if(images != null){
				// Each group gets a fresh list of the images whose itemId equals its id, and a
				// group with no match gets an empty list. Every image is checked against every
				// group.
				for (DotInfo dotInfo : dotInfoList) {
					List<Image> sonImageList = new ArrayList<Image>();
					for (Image i : images) {
						if(dotInfo.getId().equals(i.getItemId())){
							sonImageList.add(i);
						}
					}
					dotInfo.setSonImageList(sonImageList);
				}
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout view = (LinearLayout) inflater.inflate(R.layout.collecting_store_info_header, null);
			TextView xdr = (TextView) view.findViewById(R.id.collecting_store_info_header_xdr);
			TextView date = (TextView) view.findViewById(R.id.collecting_store_info_header_date);
			TextView store = (TextView) view.findViewById(R.id.collecting_store_info_header_store);
			TextView point = (TextView) view.findViewById(R.id.collecting_store_info_header_point);
			TextView dbr = (TextView) view.findViewById(R.id.collecting_store_info_header_dbr);

			xdr.setText(check.getEmployee());
			store.setText(check.getScore());
			date.setText(check.getDocDate());
			point.setText(check.getPoint());
			dbr.setText(check.getDutyPerson());
			
			// The header is added before setAdapter, the order that older ListView versions
			// require.
			expandListView.addHeaderView(view);
			adapter = new ClientStoreInfoAdapter(this, dotInfoList);
			expandListView.setAdapter(adapter);
			// All groups are opened at once, and the collapse listener below reopens any group the
			// user closes, so the children always stay visible.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				expandListView.expandGroup(i);
			}
			//组被折叠时监听,强制始终显示所有子节点
			expandListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					expandListView.expandGroup(groupPosition);
				}
			});
			
		}
	}

}
