/*
 * Loads enterprise options from the server, shows each one as a spinner, and saves the edited
 * choices back. findView builds seven spinners from fixed label lists. setListenner turns each
 * selected position into a code field. initData sends a GetOption request whose result reaches
 * after(Object), which stores the server codes and moves each spinner to the matching position.
 * The OK button builds a Paramter from the code fields and sends SaveOption, but only once a
 * non-null load response has cleared isLoading.
 */
package com.dortalio.kqtong.rest;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.pojo.Paramter;
import com.dortalio.request.BaseRequest;
import com.dortalio.response.ParamterResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置参数
 */
public class SetParamterActivity extends BaseActivityForOneButton implements LoadDataFromServer {
	Spinner product, mode, time, signinphoto, signoutphoto, photosy, photozl;
	/**
	 * Each code is the server-side value for the matching spinner's position. The label order in
	 * initSpinner, the switch cases in setListenner and the branches in fillSpinner must stay in
	 * step, or a label will be saved under another label's code.
	 */
	String productCode, modeCode, timeCode, signinphotoCode, signoutphotoCode, photosyCode, photozlCode;
	List<String> productList, modeList, timeList, signinphotoList, signoutphotoList, photosyList, photozlList;
	/**
	 * Stays true until after(Object) gets a non-null response. While it is true, the OK button
	 * only shows a toast, so unloaded codes are not sent.
	 */
	boolean isLoading = true;
	/**
	 * Created in before() on the first load and reused by the save callbacks, which only show or
	 * dismiss it.
	 */
	ProgressDialog dialog;

	@Override
	public void findView() {
		// The layout must be set before the findViewById calls. initSpinner runs before
		// super.findView, so every spinner already has an adapter when the base class continues.
		setContentView(R.layout.rest_setparamter);
		product = (Spinner) findViewById(R.id.setparamter_product);
		mode = (Spinner) findViewById(R.id.setparamter_mode);
		time = (Spinner) findViewById(R.id.setparamter_time);
		signinphoto = (Spinner) findViewById(R.id.setparamter_signinphoto);
		signoutphoto = (Spinner) findViewById(R.id.setparamter_signoutphoto);
		photosy = (Spinner) findViewById(R.id.setparamter_photosy);
		photozl = (Spinner) findViewById(R.id.setparamter_photozl);
		initSpinner();
		super.findView();
	}

	/**
	 * A label's index in its list is the position the listeners switch on. For example, timeList
	 * index 3 ("10分钟") becomes timeCode "10", and fillSpinner maps "10" back to index 3.
	 */
	private void initSpinner() {
		productList = new ArrayList<String>();
		productList.add("快消品拜访八步骤");
		productList.add("客户拜访与服务");
		ArrayAdapter productAdapter = getSpinnerAdapter(productList);
		product.setAdapter(productAdapter);

		modeList = new ArrayList<String>();
		modeList.add("签到后开始，签退后停止");
		modeList.add("不上报");
		modeList.add("始终上报");
		ArrayAdapter modeAdapter = getSpinnerAdapter(modeList);
		mode.setAdapter(modeAdapter);

		timeList = new ArrayList<String>();
		timeList.add("2分钟");
		timeList.add("3分钟");
		timeList.add("5分钟");
		timeList.add("10分钟");
		timeList.add("15分钟");
		timeList.add("30分钟");
		timeList.add("60分钟");
		ArrayAdapter timeAdapter = getSpinnerAdapter(timeList);
		time.setAdapter(timeAdapter);

		signinphotoList = new ArrayList<String>();
		signinphotoList.add("允许不拍照就签到");
		signinphotoList.add("必须拍照才能签到");
		ArrayAdapter signinphotoAdapter = getSpinnerAdapter(signinphotoList);
		signinphoto.setAdapter(signinphotoAdapter);

		signoutphotoList = new ArrayList<String>();
		signoutphotoList.add("允许不拍照就签退");
		signoutphotoList.add("必须拍照才能签退");
		ArrayAdapter signoutphotoAdapter = getSpinnerAdapter(signoutphotoList);
		signoutphoto.setAdapter(signoutphotoAdapter);

		photosyList = new ArrayList<String>();
		photosyList.add("加水印");
		photosyList.add("不加水印");
		ArrayAdapter photosyAdapter = getSpinnerAdapter(photosyList);
		photosy.setAdapter(photosyAdapter);

		photozlList = new ArrayList<String>();
		photozlList.add("高");
		photozlList.add("中");
		photozlList.add("低");
		ArrayAdapter photozlAdapter = getSpinnerAdapter(photozlList);
		photozl.setAdapter(photozlAdapter);
	}

	@Override
	public void setListenner() {
		// Each listener writes only its own code field. A position outside its cases leaves the
		// field unchanged. Selections set by fillSpinner can also reach these listeners, and they
		// re-derive the same code.
		photozl.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					photozlCode = "H";
					break;
				case 1:
					photozlCode = "M";
					break;
				case 2:
					photozlCode = "L";
					break;

				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The code here is the reverse of the index: position 0 saves "1" and position 1 saves
		// "0".
		photosy.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					photosyCode = "1";
					break;
				case 1:
					photosyCode = "0";
					break;

				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		signoutphoto.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					signoutphotoCode = "0";
					break;
				case 1:
					signoutphotoCode = "1";
					break;

				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		signinphoto.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					signinphotoCode = "0";
					break;
				case 1:
					signinphotoCode = "1";
					break;

				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		time.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					timeCode = "2";
					break;
				case 1:
					timeCode = "3";
					break;
				case 2:
					timeCode = "5";
					break;
				case 3:
					timeCode = "10";
					break;
				case 4:
					timeCode = "15";
					break;
				case 5:
					timeCode = "30";
					break;
				case 6:
					timeCode = "60";
					break;

				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		product.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					productCode = "FMCG";
					break;
				case 1:
					productCode = "Trad";
					break;

				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Codes do not follow the index: position 0 is "1", position 1 is "0" and position 2 is
		// "2". fillSpinner applies the same mapping in reverse.
		mode.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					modeCode = "1";
					break;
				case 1:
					modeCode = "0";
					break;
				case 2:
					modeCode = "2";
					break;

				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		super.setListenner();
	}

	@Override
	public void initData() {
		// getInfo starts an asynchronous load with this activity as the listener. Its progress and
		// result therefore arrive in before() and after(Object) below.
		title.setText("企业参数");
		getInfo();
		super.initData();
	}

	private void getInfo() {
		BaseRequest request = new BaseRequest();
		request.setServerName("corpserver");
		request.setMethorName("GetOption");
		// The response class name passed here matches the cast made in after(Object).
		new OpcLoadData<ParamterResponse>(this, opcAplication, "com.dortalio.response.ParamterResponse").execute(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			// Blocks saving until the initial load has returned data, so the server's values are
			// not overwritten with codes the user never saw.
			if (isLoading) {
				showToast("从服务器获取参数未完成，请稍后再提交");
				break;
			}
			Paramter p = new Paramter();
			p.setMethorName("SaveOption");
			p.setServerName("corpserver");
			p.setCorpBiz(productCode);
			p.setIsSignInPhoto(signinphotoCode);
			p.setIsSignMark(modeCode);
			p.setIsSignOutPhoto(signoutphotoCode);
			p.setIsWaterMark(photosyCode);
			p.setPhotoSize(photozlCode);
			p.setSignTimer(timeCode);
			// The save uses its own anonymous callback, so its result goes to this
			// after(SaveResponse) rather than the activity's after(Object). before() shows the
			// existing dialog only if it was created and is not already showing.
			new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

				@Override
				public void before() {
					if (dialog != null && !dialog.isShowing())
						dialog.show();

				}

				@Override
				public void after(SaveResponse t) {
					if (dialog.isShowing())
						dialog.dismiss();
					if (t == null)
						showToast("保存失败");
					else {
						String status = t.getStatus();
						// Status "1" means the save succeeded, and the toast says a new login is
						// needed for it to take effect. Any other status shows the server's result
						// text instead.
						showToast(status.equals("1") ? "保存成功,重新登录生效" : t.getResult());
					}

				}
			}, opcAplication, "com.dortalio.response.SaveResponse").execute(p);
			break;

		default:
			break;
		}
		// The base class handling runs for every click, including after the OK branch has started
		// a save.
		super.onClick(v);
	}

	@Override
	public void before() {
		// Only the first call creates the dialog; later loads and saves reuse the same instance.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		dialog.show();
	}

	@Override
	public void after(Object t) {
		if (dialog.isShowing())
			dialog.dismiss();
		// A null result leaves isLoading true, so the OK button keeps refusing to save and the
		// spinners keep their initial positions.
		if (t != null) {
			isLoading = false;
			ParamterResponse response = (ParamterResponse) t;
			fillSpinner(response.getResult());
		}
	}

	/**
	 * Copies the raw server codes into the fields first, then picks each spinner position. Any
	 * null or unknown code falls to the last branch. For example, timeCode "45" or null selects
	 * position 6 ("60分钟"), and a null productCode selects position 1. The field keeps the raw
	 * value until a listener overwrites it.
	 */
	private void fillSpinner(Paramter response) {
		productCode = response.getCorpBiz();
		modeCode = response.getIsSignMark();
		timeCode = response.getSignTimer();
		signinphotoCode = response.getIsSignInPhoto();
		signoutphotoCode = response.getIsSignOutPhoto();
		photosyCode = response.getIsWaterMark();
		photozlCode = response.getPhotoSize();
		if (productCode != null && productCode.equals("FMCG"))
			product.setSelection(0);
		else
			product.setSelection(1);
		if (modeCode != null && modeCode.equals("1"))
			mode.setSelection(0);
		else if (modeCode != null && modeCode.equals("0"))
			mode.setSelection(1);
		else
			mode.setSelection(2);
		if (timeCode != null && timeCode.equals("2"))
			time.setSelection(0);
		else if (timeCode != null && timeCode.equals("3"))
			time.setSelection(1);
		else if (timeCode != null && timeCode.equals("5"))
			time.setSelection(2);
		else if (timeCode != null && timeCode.equals("10"))
			time.setSelection(3);
		else if (timeCode != null && timeCode.equals("15"))
			time.setSelection(4);
		else if (timeCode != null && timeCode.equals("30"))
			time.setSelection(5);
		else
			time.setSelection(6);
		if (signinphotoCode != null && signinphotoCode.equals("0"))
			signinphoto.setSelection(0);
		else
			signinphoto.setSelection(1);
		if (signoutphotoCode != null && signoutphotoCode.equals("0"))
			signoutphoto.setSelection(0);
		else
			signoutphoto.setSelection(1);
		if (photosyCode != null && photosyCode.equals("1"))
			photosy.setSelection(0);
		else
			photosy.setSelection(1);
		if (photozlCode != null && photozlCode.equals("H"))
			photozl.setSelection(0);
		else if (photozlCode != null && photozlCode.equals("M"))
			photozl.setSelection(1);
		else
			photozl.setSelection(2);

	}

	/**
	 * The closed spinner uses opc_spinner_item_bg through the ArrayAdapter default. Drop-down rows
	 * inflate opc_spinner_item once per recycled view, and each time take their text from the
	 * captured list at the given position.
	 */
	private ArrayAdapter getSpinnerAdapter(final List<String> list) {
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.opc_spinner_item_bg, list) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.opc_spinner_item, null);
				}
				TextView label = (TextView) convertView.findViewById(R.id.opc_spinner_item_name);
				label.setText(list.get(position));
				return convertView;
			}
		};
		return adapter;
	}
}
