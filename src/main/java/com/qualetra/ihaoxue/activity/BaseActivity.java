/*
 * Abstract base screen that installs a shared layout: a title bar with title text, left and right
 * buttons and a tip dot, plus a content area into which subclasses inflate or add their own views.
 * It also builds background Runnables that download a URL with HttpDownload, pass the text to the
 * subclass's getList or getMap, and post the result to a caller's Handler as CONTENT_END, or
 * CONNECT_ERROR on a download failure. Most title-bar helpers check their view for null first, so
 * they do nothing when the layout lacks it. Views are looked up in onCreate, so subclasses must
 * call super.onCreate before using any helper.
 */
package com.qualetra.ihaoxue.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.util.AsyncImageLoader;
import com.qualetra.ihaoxue.util.HttpDownload;
import com.qualetra.ihaoxue.util.HttpDownloadException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener
{
	/**
	 * Message.what codes posted by the parser runnables: CONNECT_ERROR is sent empty, and
	 * CONTENT_END carries the parsed list or map in obj.
	 */
	public static final int CONNECT_ERROR = 3001;
	public static final int CONTENT_END = 3007;
	
	
	/**
	 * Set in onCreate; getStr(int) reads it, so that method cannot work before onCreate.
	 */
	Resources res;
	/**
	 * Loading, retry and no-data panels; null until initLoading inflates them, and the matching
	 * getters return null until then.
	 */
	private RelativeLayout netloading;
	private RelativeLayout regainDate;
    private RelativeLayout noDataLoading;
	// 根布局设置
	private RelativeLayout mTitleLayout;
	private TextView mTitle;
	private Button mBack;
	private Button mSearch;
	private ProgressDialog mDialog;
	private LinearLayout mContentLayout;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/**
	 * Saved and restored under the two STATE_ keys; the restore defaults match these initial
	 * values.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	private View contentView;
	private ImageView mTips;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before super.onCreate and setContentView, because the platform rejects window
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.base_activity);
		// Runs right after the base layout is set, so code after super.onCreate in a subclass can
		// use the title-bar helpers.
		initFindview();
		res=getResources();
		// The window pans instead of resizing when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	private void initFindview()
	{
		mTitle = (TextView) findViewById(R.id.title_name);  //题目
		mBack = (Button) findViewById(R.id.category_btn);//返回
		mSearch = (Button) findViewById(R.id.search_class_btn);//搜索
		mTips = (ImageView) findViewById(R.id.tip);
		mTitleLayout = (RelativeLayout) findViewById(R.id.location);
		mContentLayout = (LinearLayout) findViewById(R.id.content);
	}

	/**
	 * 加载中间层
	 * @param layoutID
	 */
	public void setContentLayout(int layoutID)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no parent, the layout params of the XML root are ignored, so MATCH_PARENT params
		// are set explicitly below.
		contentView = inflater.inflate(layoutID, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		contentView.setBackgroundDrawable(null);
		if (mContentLayout != null)
		{
			// Each call appends another child to the content area; earlier children are not
			// removed.
			mContentLayout.addView(contentView);
		}
	}

	/**
	 * Activity 解析二级页面，但是返回的类型为ARraylist
	 * @param mHandler
	 * @param url
	 * @return
	 */
	public Runnable parserRunnable(final Handler mHandler, final String url)
	{
		// The returned task does blocking network I/O in run() and reaches the caller's thread
		// only through mHandler.
		return new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpDownload downloader = new HttpDownload(url);
					String result = downloader.getContent();
					// Parsing is left to the subclass; whatever getList returns, null included, is
					// sent as obj. Unchecked exceptions thrown by getList are not caught here.
					ArrayList<? extends Object> list = getList(result);
					Message msg = new Message();
					msg.what = CONTENT_END;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} catch (MalformedURLException e)
				{
					// All three download failure types become the same empty CONNECT_ERROR
					// message.
					mHandler.sendEmptyMessage(CONNECT_ERROR);
				} catch (IOException e)
				{
					mHandler.sendEmptyMessage(CONNECT_ERROR);
				} catch (HttpDownloadException e)
				{
					mHandler.sendEmptyMessage(CONNECT_ERROR);
				}
			}
		};
	}

	/**
	 * Activity 解析二级页面，但是返回的类型为Map
	 * @param mHandler
	 * @param url
	 * @return
	 */
	public Runnable parserMapRunnable(final Handler mHandler, final String url)
	{
		// Same flow as parserRunnable, but the body is parsed with getMap.
		return new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					HttpDownload downloader = new HttpDownload(url);
					String result = downloader.getContent();
					Map<String, ? extends Object> list = getMap(result);
					Message msg = new Message();
					msg.what = CONTENT_END;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} catch (MalformedURLException e)
				{
					mHandler.sendEmptyMessage(CONNECT_ERROR);
				} catch (IOException e)
				{
					mHandler.sendEmptyMessage(CONNECT_ERROR);
				} catch (HttpDownloadException e)
				{
					mHandler.sendEmptyMessage(CONNECT_ERROR);
				}
			}
		};
	}

	/**
	 * 从网络加载图片
	 * @param url
	 * @param mImageView
	 */
	public void setImage(String url, final ImageView mImageView)
	{
		// If loadDrawable already returns a bitmap it is shown at once; the callback sets the
		// image when a load finishes later.
		Bitmap bitmap = AsyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback()
		{
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl)
			{
				mImageView.setImageBitmap(imageDrawable);
			}
		});

		if (bitmap != null)
		{
			mImageView.setImageBitmap(bitmap);
		}
		
	}
	

	public RelativeLayout getNetlLayout()
	{
		if (netloading != null)
		{
			return netloading;
		} else
		{
			return null;
		}
	}
	public RelativeLayout getRegain()
	{
		if (regainDate != null)
		{
			return regainDate;
		} else
		{
			return null;
		}
	}
	public RelativeLayout getNodata()
	{
		if (noDataLoading != null)
		{
			return noDataLoading;
		} else
		{
			return null;
		}
	}
	
	
	public void initLoading(Context context)
	{
		// Each call inflates new copies with no parent; the caller must attach them itself.
		netloading = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.net_loading, null);
		regainDate = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.regain_data, null);
		noDataLoading = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.nodata_loading, null);
		
	}

	/**
	 * These hooks are package-private, so a concrete subclass must be in this package to override
	 * them.
	 */
	abstract ArrayList<? extends Object> getList(String result);

	abstract Map<String, ? extends Object> getMap(String result);

	abstract void initFindView();

	abstract void initHandler();

	abstract void initListener();

	/**
	 * Every concrete subclass must implement it, though nothing in this class calls it.
	 */
	abstract void initNetLoading();

	public RelativeLayout getTitleLayout()
	{
		if (mTitleLayout != null)
		{
			return mTitleLayout;
		} else
		{
			return null;
		}
	}

	/**
	 * 重新加载布局文件
	 * @param view
	 */
	public void setContentLayout(View view)
	{
		// Adds the view after any content already present; nothing is removed first.
		if (mContentLayout != null)
		{
			mContentLayout.addView(view);
		}
	}

	/**
	 * 获取布局文件
	 * @return
	 */
	public View getLyContentView()
	{
		// Only the view inflated by the last setContentLayout(int) call; null before that, and
		// setContentLayout(View) does not change it.
		return contentView;
	}

	public Button getbtn_left()
	{
		return mBack;
	}

	public Button getbtn_right()
	{
		return mSearch;
	}

	/**
	 * 设置标题
	 * @param string
	 */
	public void setTitle(String string)
	{
		if (mTitle != null)
		{
			mTitle.setText(string);
		}
	}
	/**
	 * 显示消息小红色小点
	 */
	public void showTips(){
		// Nothing in this class hides the tip dot again once it is shown.
		if (mTips!=null) {
			mTips.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置标题
	 * @param resResource
	 *            资源ID
	 */
	@Override
	public void setTitle(int resResource)
	{
		// Writes into the custom title bar and does not call the superclass, so the window's own
		// title is not set.
		if (mTitle != null)
		{
			mTitle.setText(this.getString(resResource));
		}
	}
	/**
	 * 获取标题的TextView
	 * @return TextView
	 */
	public TextView getTextView()
	{
		if (mTitle != null)
		{
			return mTitle;
		} else
		{
			return null;
		}
	}

	/**
	 * 设置左侧按钮的背景
	 * @param resResource
	 *            资源ID
	 */
	public void setbtn_leftRes(int resResource)
	{
		if (mBack != null)
		{
			mBack.setBackgroundResource(resResource);
		}
	}

	/**
	 * 设置左侧按钮的背景
	 * @param bitmap
	 *            Drawable
	 */
	public void setbtn_leftRes(Drawable bitmap)
	{
		if (mBack != null)
		{
			mBack.setBackgroundDrawable(bitmap);
		}
	}

	/**
	 * 设置右侧按钮的背景
	 * @param resResource
	 *            资源ID
	 */
	public void setbtn_rightRes(int resResource)
	{
		if (mSearch != null)
		{
			mSearch.setBackgroundResource(resResource);
		}
	}

	/**
	 * 设置右侧按钮的背景
	 * @param bitmap
	 *            Drawable
	 */
	public void setbtn_rightRes(Drawable bitmap)
	{
		if (mSearch != null)
		{
			mSearch.setBackgroundDrawable(bitmap);
		}
	}

	/**
	 * 隐藏左侧按钮
	 */
	public void hidebtn_left()
	{
		if (mBack != null)
		{
			mBack.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏右侧按钮
	 */
	public void hidebtn_right()
	{
		if (mSearch != null)
		{
			mSearch.setVisibility(View.GONE);
		}
	}


	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return
	 */
	public boolean isNull(String str)
	{

		// True for null, the empty string, and the word null in any letter case: "NULL" and "Null"
		// count as empty, but " " does not.
		return str == null || "".equals(str) || "null".equalsIgnoreCase(str) ? true : false;
	}

	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return
	 */
	public boolean isStr(String str)
	{

		return !isNull(str);
	}
	
	/**
	 * 跳转页面且不让类在堆栈中被实例化
	 * @param cls
	 */
	public void gotoExistActivity(Class<?> cls )
	{
		Intent intent = new Intent(this, cls);
		// REORDER_TO_FRONT brings an existing instance of cls in this task to the front instead of
		// stacking a new one; if none exists, one is started.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * 跳转页面
	 * @param cls
	 */
	public void gotoActivity(Class<?> cls )
	{
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * 短时间吐司
	 * @param id
	 *            资源ID
	 * @param duration
	 *            0 or 1
	 */
	public void toast(int id, int duration)
	{
		// duration is a Toast constant: LENGTH_SHORT (0) or LENGTH_LONG (1).
		Toast.makeText(this, id, duration).show();
	}

	/**
	 * 短时间吐司
	 * @param text
	 * @param duration
	 */
	public void toast(String text, int duration)
	{
		Toast.makeText(this, text, duration).show();
	}

	/**
	 * 显示对话框
	 * @param text
	 */
	public void dialogShow(String text)
	{
		// Each call creates a new dialog and overwrites mDialog, so cancelDialog dismisses only
		// the latest one.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(text);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 环形显示
		// 显示
		mDialog.show();
	}

	/**
	 * 取消对话框
	 */
	public void cancelDialog()
	{
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
	}

	/**
	 * 获取资源ID对应的字符串
	 * @param id
	 * @return
	 */
	public String getStr(int id)
	{
		return res.getString(id);
	}

	/**
	 * 获取EditText里的String
	 * @param text
	 * @return
	 */
	public String getStr(EditText text)
	{
		return text.getText().toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// The back key finishes the screen, and the event is still passed to the
				// superclass afterwards.
				finish();
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// A bundle without these keys falls back to the same defaults as the field initialisers.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);

		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	private void applyScrollListener()
	{

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);

		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);

	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		/**
		 * Static and synchronized, so every listener instance on any thread shares it for the life
		 * of the process; nothing clears it, so each URI fades in only once.
		 */
		static final List<String> displayedImages =Collections.synchronizedList(
				new LinkedList<String>());


		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				// contains on a LinkedList scans every URI recorded so far.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					// A 500 ms fade is applied only on first display; later loads of the same URI
					// appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
