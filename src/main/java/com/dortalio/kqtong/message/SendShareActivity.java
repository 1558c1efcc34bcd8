/*
 * Runs a three-page pager screen for composing a shared post. The first page holds the text, a
 * type spinner, the location and photos, and the other two pages pick people or organisations.
 * initData shows the recipient list, loads a stored draft with doc type "05" in the background,
 * and fetches the share types from the server. Send validates the input, builds a SaveNoteRequest
 * through FillDataAsyn("commit"), and passes it to save(), which uploads it; a pause without a
 * successful commit stores the draft again through FillDataAsyn("save").
 */
package com.dortalio.kqtong.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.adapter.ViewPagerListAdapter;
import com.dortalio.dao.OADao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.entity.EmployeeCc;
import com.dortalio.entity.Header;
import com.dortalio.entity.WorkFlow;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForSend;
import com.dortalio.kqtong.message.adapter.ZCSendAdapter;
import com.dortalio.kqtong.office.SelectLinkOrgPage;
import com.dortalio.kqtong.office.SelectLinkPersonPage;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.dortalio.pojo.Contracts;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.Note;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.request.SaveNoteRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.Parsent;
import com.dortalio.util.PictureUtil;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SendShareActivity extends BaseActivityForSend {

	private List<View> listViews;
	ZCSendAdapter adapter;
	ListView zcsend_list;
	RelativeLayout csRelativeLayout;
	public TextView address;
	ImageView location;

	ProgressBar bar;

	EditText info;

	/**
	 * Share types from the server, replaced wholesale in getEnumList. Spinner positions index this
	 * list directly, so the adapter must always be built on the current list.
	 */
	List<OpcEnum> leaveList = new ArrayList<OpcEnum>();

	/**
	 * Id of the chosen share type. It is set from the draft, from the spinner, or defaulted to the
	 * first server entry.
	 */
	String shareType;
	String shareTypeName;
	Spinner spinner;

	View header;
	
	CurrentLocation currentLocation;
	LayoutInflater inflater;
	View page1;
	View page2;
	View page3;
	/**
	 * Created with the activity on the UI thread, so messages sent by getAddress's worker thread
	 * are handled there. Coordinates are copied only when a location object arrived. Either way
	 * the progress bar is hidden and the location icon comes back.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String compare = Parsent.compareBDGD(currentLocation);
			address.setText(compare);
			if (currentLocation != null) {
				bdLat = currentLocation.getBdLat() + "";
				bdLon = currentLocation.getBdLon() + "";
			}
			bar.setVisibility(View.GONE);
			location.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Kept as strings because they are copied as-is into the request and into each image.
	 */
	String bdLat;
	String bdLon;

	@Override
	public void findView() {
		setContentView(R.layout.activity_leave);
		mPager = (ViewPager) findViewById(R.id.office_viewPager);

		inflater = LayoutInflater.from(this);
		// The compose page; the header with text, spinner and address is inflated separately and
		// becomes the ListView header in updateSendListView.
		page1 = inflater.inflate(R.layout.office_send_leave_page1, null);

		sp = new SelectLinkPersonPage(this, "Share");
		sp2 = new SelectLinkOrgPage(this, "Share");

		page2 = sp.getView();
		page3 = sp2.getView();

		listViews = new ArrayList<View>();
		listViews.add(page1);
		listViews.add(page2);
		listViews.add(page3);

		header = inflater.inflate(R.layout.office_sennd_share_header, null);

		// Page 0 is the compose page, and pages 1 and 2 are the person and organisation pickers.
		mPager.setAdapter(new ViewPagerListAdapter(listViews, this));
		mPager.setCurrentItem(0);

		zcsend_list = (ListView) page1.findViewById(R.id.zcsend_list);
		title = (TextView) page1.findViewById(R.id.top_one_button_title);
		send = (Button) page1.findViewById(R.id.top_one_button__ok);
		back = (Button) page1.findViewById(R.id.top_one_button_back);
		addImage = (ImageView) page1
				.findViewById(R.id.office_note_add_image_add);
		linearLayout2 = (LinearLayout) page1
				.findViewById(R.id.office_note_add_image_LinearLayout2);
		image_LinearLayout = (LinearLayout) page1
				.findViewById(R.id.office_note_add_image_LinearLayout);
		info = (EditText) header.findViewById(R.id.office_note_add_info);
		csRelativeLayout = (RelativeLayout) header
				.findViewById(R.id.scsend_zend_csRelativeLayout);
		zsNameTextView = (TextView) header.findViewById(R.id.zcsend_zsend_tv);
		location = (ImageView) header.findViewById(R.id.send_share_location);
		bar = (ProgressBar) header.findViewById(R.id.send_share_ProgressBar);
		address = (TextView) header.findViewById(R.id.send_share_address);
		spinner = (Spinner) header.findViewById(R.id.leave_spinner);
		send.setText("发送");
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
		location.setOnClickListener(this);
		addImage.setOnClickListener(this);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as an index into leaveList, which holds because
				// the spinner adapter is built on that same list.
				shareType = leaveList.get(position).getId();
				shareTypeName = leaveList.get(position).getName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		csRelativeLayout.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		title.setText("拍照分享");
		// Attaches the header and adapter to the list before the draft loader and enum loader
		// write into the header's views.
		updateSendListView();
		getLocalInfo();
		getEnumList();
	}

	/**
	 * Reads the stored draft on a worker thread, then restores text, coordinates, address, type,
	 * recipients and photos on the UI thread. When no draft exists, only the dialog is dismissed.
	 */
	private void getLocalInfo() {

		new AsyncTask<Void, Void, Note>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(SendShareActivity.this);
					dialog.setMessage("请稍等...");
				}
				dialog.show();
			}

			@Override
			protected Note doInBackground(Void... params) {
				if (dao == null) {
					// Created lazily here; the same dao is later used to delete the draft after a
					// commit and to save it in saveLocal.
					dao = new OADao(opcAplication);
				}
				return dao.findNoteByType("05");
			}

			@Override
			protected void onPostExecute(Note result) {
				super.onPostExecute(result);
				note = result;
				if (note == null) {
					if (!isFinishing() && dialog.isShowing())
						dialog.dismiss();
				} else {
					request = note.getNoteSave();
					OpcEnum oe = null;
					if (request != null) {
						info.setText(request.getInfo());
						bdLat = request.getlAT();
						bdLon = request.getlON();
						address.setText(request.getAddress());

						shareType = request.getType2Id();

						// Matching only works if the share types have already arrived. Otherwise
						// getEnumList's after() does the selection, using the shareType set just
						// above.
						if (shareType != null && leaveList.size() > 0
								&& shareType != null) {
							for (OpcEnum op : leaveList) {
								if (op.getId().equals(shareType)) {
									oe = op;
									break;
								}
							}
							if (oe != null) {
								spinner.setSelection(leaveList.indexOf(oe));
							}
						}
						WorkFlow wf = request.getWorkflow();
						if (wf != null) {
							List<EmployeeCc> list = wf.getEmployeeCc();
							if (list != null) {
								for (EmployeeCc cc : list) {
									// 抄送人存在有本区可能抄送的是部门
									String s = cc.getEmployeeId() == null ? cc
											.getOrgId() : cc.getEmployeeId();
									selectContactsList
											.add(new Contracts(s, cc
													.getEmployeeName(), cc
													.getTel()));
								}
							}
						}
						List<Image> imageList = request.getImages();
						if (imageList != null) {
							for (Image i : imageList) {
								makeCurrentPhoto(i.getUrl());
							}
						}
					}
					if (!isFinishing() && dialog.isShowing())
						dialog.dismiss();
					// Refreshes the list so the recipients restored from the draft appear.
					updateSendListView();
				}
			}

		}.execute();
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.send_share_location:
			address.setText("");
			getAddress();
			break;
		case R.id.top_one_button_back:
			finish();
			break;
		case R.id.top_one_button__ok:
			// Checks run in order (empty text, failed location, no recipients); the first that
			// fails shows a toast and nothing is sent.
			if (info.getText().toString().trim().equals("")) {
				showToast("请输入内容");
			} else if (address.getText().toString().contains("重试")) {
				showToast("您的位置不符合要求");
			} else if (selectContactsList == null
					|| selectContactsList.size() == 0) {
				showToast("必须选择分享人");
			} else {
				saveInfo();
			}
			break;
		case R.id.scsend_zend_csRelativeLayout:
			selectType = "抄送";
			mPager.setCurrentItem(prepageNum, false);
			break;
		case R.id.sendmsg_item_del:
			// The row's tag holds its index in selectContactsList. The contact is unchecked before
			// removal so the person picker's list and gallery, refreshed below, agree with this
			// list.
			int index = (Integer) v.getTag();
			Contracts c = selectContactsList.get(index);
			c.setCheck(false);
			selectContactsList.remove(c);
			updateSendListView();
			sp.updateGalleyView();
			sp.updateListView();
			break;
		}
	}

	private void saveInfo() {
		new FillDataAsyn("commit").execute();
	}

	/**
	 * Asks enumserver with FindAll for the "ShareType" enums and rebuilds the spinner when they
	 * arrive.
	 */
	public void getEnumList() {
		FindEnumRequest request = new FindEnumRequest();

		request.setTypeCode("ShareType");
		request.setMethorName("FindAll");
		request.setServerName("enumserver");
		new OpcLoadData<FindEnumResponse>(
				new LoadDataFromServer<FindEnumResponse>() {

					@Override
					public void before() {
						if (dialog == null) {
							dialog = new ProgressDialog(SendShareActivity.this);
							dialog.setMessage("请稍等...");
						}
						if (!dialog.isShowing())
							dialog.show();
					}

					@Override
					public void after(FindEnumResponse result) {
						if (dialog.isShowing())
							dialog.dismiss();
						if (result != null) {
							leaveList = result.getResult();
							OpcEnum oe = null;
							// The adapter reads names from leaveList. getDropDownView reuses
							// convertView, while getView inflates a new row on every call.
							ArrayAdapter adapter = new ArrayAdapter(
									opcAplication,
									R.layout.opc_spinner_item_bg, leaveList) {

								@Override
								public View getDropDownView(int position,
										View convertView, ViewGroup parent) {
									if (convertView == null) {
										LayoutInflater layoutInflater = getLayoutInflater();
										convertView = layoutInflater.inflate(
												R.layout.opc_spinner_item,
												null);
									}
									TextView label = (TextView) convertView
											.findViewById(R.id.opc_spinner_item_name);
									label.setText(leaveList.get(position)
											.getName());
									return convertView;
								}

								public View getView(int position,
										View convertView, ViewGroup parent) {

									OpcEnum type = (OpcEnum) leaveList
											.get(position);

									View view = getLayoutInflater().inflate(
											R.layout.opc_spinner_item_bg, null);
									TextView text = (TextView) view
											.findViewById(R.id.opc_spinner_item_bg_name);
									text.setText(type.getName());
									return view;
								}
							};
							spinner.setAdapter(adapter);
							// If a draft already set shareType, the matching entry is selected.
							// Otherwise the first entry's id becomes the default, so a send
							// without touching the spinner still carries a type.
							if (leaveList != null && leaveList.size() > 0) {
								if (shareType != null) {
									for (OpcEnum op : leaveList) {
										if (op.getId().equals(shareType)) {
											oe = op;
											break;
										}
									}

									if (oe != null) {
										spinner.setSelection(leaveList.indexOf(oe));
									}
								} else {
									shareType = leaveList.get(0).getId();
								}
							}
						}
					}
				}, opcAplication, "com.dortalio.response.FindEnumResponse")
				.execute(request);
	}

	/**
	 * On the first call the header is added before setAdapter, the order older ListView versions
	 * require; later calls just swap the list into the existing adapter and redraw.
	 */
	public void updateSendListView() {
		if (adapter == null) {
			adapter = new ZCSendAdapter(SendShareActivity.this,
					selectContactsList);
			zcsend_list.addHeaderView(header);
			zcsend_list.setAdapter(adapter);
		} else {
			adapter.setList(selectContactsList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gets a fresh task id on every attempt. before() rebuilds the workflow: all selected contacts
	 * become copied recipients, and the first contact chosen in the person picker, if any, becomes
	 * the receiver.
	 */
	private void save() {
		request.setTaskId(UUID.randomUUID().toString());
		new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {
			@Override
			public void before() {
				WorkFlow wf = new WorkFlow();
				List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
				for (Contracts contracts : selectContactsList) {
					employeeIds.add(new EmployeeCc(contracts.getId(), contracts
							.getName(), contracts.getMobilePhone()));
				}
				wf.setEmployeeCc(employeeIds);
				if (sp.selectContactsListZ.size() > 0)
					wf.setRcvPsnId(sp.selectContactsListZ.get(0).getId());

				request.setWorkflow(wf);
			}

			public void after(SaveResponse result) {
				if (dialog.isShowing())
					dialog.dismiss();
				if (result != null) {
					String flag = result.getResult();
					// Only "1" counts as success. Any other result leaves isCommit false, so the
					// next onPause stores the draft again.
					if (flag.equals("1")) {
						isCommit = true;
						if (note != null) {
							// The draft is deleted off the UI thread, since it has now been sent.
							new Thread() {
								public void run() {
									dao.delete(note);
								};
							}.start();
						}
						Intent intent = new Intent(SendShareActivity.this,
								DynamicReplyActivity.class);
						intent.putExtra("DynamicId", request.getTaskId());
						intent.putExtra("DynamicType", "分享");
						intent.putExtra("DynamicCode", request.getTypecode());
						String rcvId = request.getWorkflow().getRcvPsnId();
						// StatusCode is "01" only when the current employee is also the receiver,
						// otherwise empty.
						intent.putExtra("StatusCode", Header
								.getInstance(opcAplication).getEmployeeId()
								.equals(rcvId) ? "01" : "");
						startActivity(intent);
						finish();
					}
				}
			}
		}, opcAplication, "com.dortalio.response.SaveResponse").execute(request);
	}

	/**
	 * Starts the location service and polls the shared application field every 200 ms. Once count
	 * passes 100 the loop gives up, about 101 × 200 ms ≈ 20 s, and hands whatever is present to
	 * myHandler.
	 */
	private void getAddress() {
		bar.setVisibility(View.VISIBLE);
		location.setVisibility(View.GONE);
		Intent i = new Intent(SendShareActivity.this,
				RequestCurrentLocation.class);
		startService(i);
		new Thread() {
			public void run() {

				try {
					int count = 0;
					while (opcAplication.currentLocation == null
							|| !opcAplication.currentLocation.isOver) {
						sleep(200);
						count++;
						if (count > 100) {
							break;
						}
					}
					currentLocation = opcAplication.currentLocation;
					// Cleared so the next lookup waits for a new result instead of reusing this
					// one.
					opcAplication.currentLocation = null;
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					opcAplication.currentLocation = null;
					myHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * Stores only when a draft note was loaded by getLocalInfo; with no note, nothing is kept
	 * locally. Doc type "05" matches the lookup in getLocalInfo.
	 */
	public void saveLocal() {
		if (note != null) {
			new Thread() {
				@Override
				public void run() {
					note.setInfo(request.getInfo());

					WorkFlow wf = new WorkFlow();
					List<EmployeeCc> employeeIds = new ArrayList<EmployeeCc>();
					for (Contracts contracts : selectContactsList) {
						employeeIds.add(new EmployeeCc(contracts.getId(),
								contracts.getName(), contracts
										.getMobilePhone()));
					}
					wf.setEmployeeCc(employeeIds);
					request.setWorkflow(wf);
					// The type name is stored next to the id already set in FillDataAsyn.
					request.setType2(shareTypeName);
					note.setDocType("05");
					note.setNoteSave(request);
					dao.saveOrUpdate(note);
				}
			}.start();
		}
	}

	/**
	 * Runs on every pause until a commit succeeds. The success path sets isCommit before finish(),
	 * so the final pause does not store the draft again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!isCommit) {
			new FillDataAsyn("save").execute();
		}
	}

	/**
	 * savetype "commit" leads to upload through save(); any other value stores locally through
	 * saveLocal().
	 */
	private class FillDataAsyn extends AsyncTask<Void, Void, SaveNoteRequest> {
		String savetype;

		FillDataAsyn(String type) {
			savetype = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears only for a commit, and only if getLocalInfo or getEnumList has
			// already created it.
			if (dialog != null && !dialog.isShowing()
					&& savetype.equals("commit"))
				dialog.show();
		}

		@Override
		protected SaveNoteRequest doInBackground(Void... params) {
			// The draft's request is reused when present, so fields not set here, such as type2
			// and the workflow, are kept.
			if (request == null)
				request = new SaveNoteRequest();
			request.setServerName("workrepserver");
			request.setAddress(address.getText().toString());
			request.setCity(opcAplication.city);
			request.setCounty(opcAplication.district);
			request.setProvince(opcAplication.province);
			request.setlAT(bdLat);
			request.setlON(bdLon);
			request.setInfo(info.getText().toString());
			request.setType2Id(shareType);

			// Images are rebuilt from imgUrl with new ids each time. Photo data is encoded only
			// for a commit, so stored drafts keep just the URLs.
			if (imgUrl.size() > 0) {
				ArrayList<Image> imageList = new ArrayList<Image>();

				for (String url : imgUrl) {
					Image img = new Image();
					img.setUrl(url);
					img.setAddress(opcAplication.address);
					img.setCity(opcAplication.city);
					img.setCounty(opcAplication.district);
					img.setProvince(opcAplication.province);
					img.setlAT(bdLat);
					img.setlON(bdLon);
					img.setId(UUID.randomUUID().toString());
					if (savetype.equals("commit"))
						img.setPhoto(PictureUtil.bitmapToString2(
								url, opcAplication));
					img.setPhotoDate(AllDate.get24DateTime());
					imageList.add(img);
				}
				request.setImages(imageList);
			} else {
				request.setImages(null);
			}

			request.setInfo(info.getText().toString());
			// A new id on each build, so every commit or stored draft carries a different id.
			request.setId(UUID.randomUUID().toString());
			request.setMethorName("Save");
			request.setTypecode("05");
			return request;
		}

		@Override
		protected void onPostExecute(SaveNoteRequest result) {
			super.onPostExecute(result);
			if (savetype.equals("commit")) {
				save();
			} else {
				saveLocal();
			}
		}
	}
}
