/*
 * Static information screen whose body depends on the type string extra: "voucher" shows the
 * voucher rules layout, and any other value shows the membership text, each with its own title.
 * The right title button is hidden, and the left one, wired in initListener, acts as back. The
 * loading and parsing hooks are left empty.
 */
package com.qualetra.ihaoxue.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.qualetra.ihao.xue.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 说明界面的展示
 *
 */
public class BrodCastActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// INVISIBLE still reserves the button's space in the title bar, unlike the GONE used by
		// hidebtn_right.
		this.getbtn_right()
				.setVisibility(View.INVISIBLE);
		initListener();
		String mType = getIntent().getStringExtra("type");
		// equals is called on the extra itself, so the launching Intent has to supply type.
		if (mType.equals("voucher"))
		{// 代金券规则说明
			this.setContentLayout(R.layout.voucher_info);
			setTitle("代金券使用规则");
		} else
		{
			this.setContentLayout(R.layout.user_info_text);
			// 会员说明
			setTitle("会员说明");
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}

	@Override
	void initFindView()
	{

	}

	@Override
	void initListener()
	{
		this.getbtn_left()
				.setOnClickListener(this);
	}

	@Override
	void initHandler()
	{

	}

	@Override
	void initNetLoading()
	{

	}

	@Override
	ArrayList<? extends Object> getList(String result)
	{
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

	}

	@Override
	public void onClick(View v)
	{
		// Every click routed here is treated as back, since only the left button gets this
		// listener.
		onBackPressed();
	}

	@Override
	Map<String, ? extends Object> getMap(String result)
	{
		return null;
	}

}
