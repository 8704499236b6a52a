/*
 * Shows an HTML string passed in the "neirong" extra as styled text, hides the right title button
 * and makes the left one act as Back. Every other BaseActivity hook is empty, and the list and map
 * parsers return null, so this screen loads nothing from the network.
 */
package com.qualetra.ihaoxue.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qualetra.ihao.xue.R;

import java.util.ArrayList;
import java.util.Map;

public class MoreXQActivity extends BaseActivity {
	private String neirong;
	private TextView tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.morexq);
		neirong = getIntent().getStringExtra("neirong");
		getbtn_right().setVisibility(View.GONE);
		tv = (TextView) findViewById(R.id.more_tv);
		// Html.fromHtml turns the markup into spans, so tags in the extra show as formatting
		// rather than as raw text.
		tv.setText(Html.fromHtml(neirong));
		getbtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
	}

	@Override
	void initFindView() {
	}

	@Override
	void initListener() {
	}

	@Override
	void initHandler() {
	}

	@Override
	void initNetLoading() {
	}

	@Override
	ArrayList<? extends Object> getList(String result) {
		return null;
	}

	@Override
	Map<String, ? extends Object> getMap(String result) {
		return null;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
