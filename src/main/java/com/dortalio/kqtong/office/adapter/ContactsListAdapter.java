/*
 * Binds contact records to rows showing the name, organization, job and mobile phone, reusing
 * views through a Holder stored as the row tag. The row body, the phone icon and the message icon
 * each carry the row position as their tag. All three send clicks to ContactsActivity, which by
 * these calls must be a View.OnClickListener and reads the position from whichever view was
 * clicked.
 */
package com.dortalio.kqtong.office.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.office.ContactsActivity;
import com.dortalio.pojo.Contracts;

import java.util.ArrayList;

public class ContactsListAdapter extends BaseAdapter {

	ArrayList<Contracts> contactsList;
	ContactsActivity activity;
	LayoutInflater infalter;

	public ContactsListAdapter(ContactsActivity activity,ArrayList<Contracts> contactsList) {
		this.contactsList = contactsList;
		this.activity = activity;
		this.infalter = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return contactsList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return contactsList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		Holder holder;
		Contracts contacts = contactsList.get(position);
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder's references.
		if(view == null){
			holder = new Holder();
			view = infalter.inflate(R.layout.office_contacts_list_item, null);
			holder.name = (TextView)view.findViewById(R.id.office_contacts_list_item_name);
			holder.orgFullName = (TextView)view.findViewById(R.id.office_contacts_list_item_orgFullName);
			holder.position = (TextView)view.findViewById(R.id.office_contacts_list_item_position);
			holder.tel = (TextView)view.findViewById(R.id.office_contacts_list_item_tel);
			holder.relativeLayout = (RelativeLayout)view.findViewById(R.id.office_contacts_list_item_RelativeLayout);
			holder.phone = (ImageView)view.findViewById(R.id.office_contacts_list_item_phone);
			holder.mesg = (ImageView)view.findViewById(R.id.office_contacts_list_item_mesg);
		}else{
			holder = (Holder)view.getTag();
		}
		// Tags and listeners are set again on every bind, because a recycled row may now show a
		// different position.
		holder.relativeLayout.setTag(position);
		holder.relativeLayout.setOnClickListener(activity);
		holder.phone.setTag(position);
		holder.phone.setOnClickListener(activity);
		holder.mesg.setTag(position);
		holder.mesg.setOnClickListener(activity);
		holder.name.setText(contacts.getName());
		holder.orgFullName.setText(contacts.getOrgFullName());
		holder.position.setText(contacts.getJob());
		holder.tel.setText(contacts.getMobilePhone());
		view.setTag(holder);
		return view;
	}
	
	public ArrayList<Contracts> getContactsList() {
		return contactsList;
	}

	/**
	 * Replaces only the backing list reference. notifyDataSetChanged is still needed before the
	 * list redraws.
	 */
	public void setContactsList(ArrayList<Contracts> contactsList) {
		this.contactsList = contactsList;
	}

	class Holder{
		TextView name;
		TextView orgFullName;
		TextView position;
		TextView tel;
		ImageView phone;
		ImageView mesg;
		RelativeLayout relativeLayout;
	}
}
