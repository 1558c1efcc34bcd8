/*
 * Feeds a list view with one row per Notice: its caption, its publication start date and, unless
 * its open status is "0", its HTML info shown in an embedded WebView. Rows are reused through a
 * Holder kept in the row's tag. Each row's RelativeLayout is tagged with its list position and
 * passes clicks to the owning OfficeNoticeActivity.
 */
package com.dortalio.kqtong.office.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.entity.Notice;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.office.OfficeNoticeActivity;

import java.util.ArrayList;

public class NoticeHeaderAdapter extends BaseAdapter {

	ArrayList<Notice> noticeList;
	LayoutInflater inflater;
	OfficeNoticeActivity activity;

	public ArrayList<Notice> getNoticeList() {
		return noticeList;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must trigger a
	 * redraw before counts and rows reflect it.
	 */
	public void setNoticeList(ArrayList<Notice> noticeList) {
		this.noticeList = noticeList;
	}

	public NoticeHeaderAdapter(OfficeNoticeActivity activity,
			ArrayList<Notice> noticeList) {
		this.activity = activity;
		this.noticeList = noticeList;
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return noticeList.size();
	}

	public Object getItem(int position) {
		return noticeList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		Notice notice = noticeList.get(position);
		Holder holer;
		String status = notice.getStatusOpen();
		notice.getStatus();
		// A new row is inflated with a null parent, so the root layout params in the XML are not
		// applied; the holder filled here is attached by setTag near the end.
		if (view == null) {
			holer = new Holder();
			view = inflater.inflate(R.layout.office_notice_header_item, null);
			holer.caption = (TextView) view
					.findViewById(R.id.office_notice_header_caption);
			holer.date = (TextView) view
					.findViewById(R.id.office_notice_header_date);
			holer.webView = (WebView) view
					.findViewById(R.id.office_notice_header_webview);
			holer.relativeLayout = (RelativeLayout) view
					.findViewById(R.id.office_notice_header_RelativeLayout);
		} else {
			holer = (Holder) view.getTag();
		}
		// A reused row keeps its old visibility and WebView content, so both branches must set
		// visibility. A "0" status hides the body; any other value reloads info as UTF-8 HTML.
		if (status.equals("0")) {
			holer.webView.setVisibility(View.GONE);
		} else {
			holer.webView.setVisibility(View.VISIBLE);
			holer.webView.loadDataWithBaseURL("about:blank",
					notice.getInfo(), "text/html", "utf-8", null);
		}
		holer.caption.setText(notice.getCaption());
		holer.date.setText(notice.getPubBeginDate());
		// The position tag gives the click handler, which receives this layout, an index into
		// noticeList.
		holer.relativeLayout.setTag(position);
		holer.relativeLayout.setOnClickListener(activity);
		view.setTag(holer);
		return view;
	}

	class Holder {
		TextView caption;
		TextView date;
		WebView webView;
		RelativeLayout relativeLayout;
	}
}
