package com.dortalio.kqtong;

import android.os.Bundle;

import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.message.adapter.DynamicAdapter;
import com.dortalio.pojo.Dynamic;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares an adapter field and an empty Dynamic list, but onCreate only calls BaseActivity and
 * getList has an empty body.
 */
public class MyTestActivity extends BaseActivity{
	DynamicAdapter adapter;
	List<Dynamic > parentList=new ArrayList<Dynamic>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void getList(){
	}
}
