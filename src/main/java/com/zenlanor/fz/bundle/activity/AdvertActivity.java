/*
 * Plays full-screen adverts driven by Handler messages: MSG_CHANGE_PIC steps through the adverts
 * from IAdvert, MSG_COUNT_DOWN ticks a once-per-second counter image, and MSG_ENTER opens the main
 * activity named in the intent. Adverts that cannot be shown, or whose image the loader does not
 * return, are skipped. Each shown advert stays for its own showSec, and consecutive adverts
 * crossfade. The session ends when the countdown reaches zero or the list runs out, whichever
 * comes first, and the back key is ignored meanwhile.
 */
package com.zenlanor.fz.bundle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlanor.fz.bundle.api.IAdvert;
import com.zenlanor.fz.bundle.api.model.AdvertModel;
import com.zenlanor.fz.bundle.util.AsyncImageLoader;
import com.zenlanor.fz.bundle.util.BaseActivity;
import com.zenlanor.fz.bundle.util.BitmapUtil;
import com.zenlanor.fz.bundle.util.BundleDownloadUtil;
import com.zenlanor.fz.bundle.util.Config;
import com.zenlanor.fz.bundle.util.ImageHelper;
import com.zenlanor.fz.bundle.util.ImageLoadListener;
import com.zenlanor.fz.bundle.util.ReflectResource;

import java.util.ArrayList;

public class AdvertActivity extends BaseActivity implements ImageLoadListener, CompoundButton.OnCheckedChangeListener
{
	//进入主Activity
	private final static int MSG_ENTER = 1;
	//切换下一个页面
	private final static int MSG_CHANGE_PIC = 2;
	//秒计数
	private final static int MSG_COUNT_DOWN = 3;
	
	//图片切换速度
	private static final int PIC_SPEED = 500;
	
	//预备页面显示时间
	private static final int WELCOME_PIC_SHOW_TIME = 1500;
	
	/**
	 * Remaining countdown seconds, read from the showSec extra and lowered on each MSG_COUNT_DOWN;
	 * it bounds the whole advert session, not a single advert.
	 */
	private int PIC_TOTAL_SHOW_TIME = 0;
	
	/**
	 * Stops the first MSG_CHANGE_PIC from advancing AD_INDEX, so advert 0 is the first one tried.
	 */
	private boolean isFirst;
	
	//计数下标
	private int AD_INDEX = 0;
	
	private ImageView adImgsView;
	private ImageView adIndexImg;
	
	//图片缓存
	private BitmapDrawable previousDrawable;
	
	private AsyncImageLoader mAsyncImageLoader;
	
	private AdvertOprerateHandler mHandler;
	
	private ArrayList<AdvertModel> mAdvertList;
	private CheckBox adDownloadCheck;
	private LinearLayout adDownloadCheckLayout;
	
	private ReflectResource mEeflectResource;
	
	//桥接 主Activity class
	private Class mainActivityClass;
	
	//桥接 主bundle key
	private String bundleKey;
	
	//桥接 主bundle value
	private Bundle portalBundle;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Layouts, view ids and drawables are all looked up by name through ReflectResource.
		mEeflectResource = new ReflectResource(this);
		this.setContentView(mEeflectResource.getResApkLayoutView(this, "bundle_ad_activity"));
		mHandler = new AdvertOprerateHandler();
		mAsyncImageLoader = new AsyncImageLoader(this, true, "ad_img", false);
		initView();
		
		//获取预备页面展示时间
		PIC_TOTAL_SHOW_TIME = getIntent().getIntExtra("showSec", 0);
		
		//获取要跳转的主Activity class
		mainActivityClass = (Class)getIntent().getSerializableExtra("mainActivityClass");
		
		//获取Bundle key
		bundleKey = getIntent().getStringExtra("bundleKey");
		
		//获取Bundle value
		portalBundle = getIntent().getBundleExtra("bundleValue");
		
		// A null list makes the first change message go straight to MSG_ENTER.
		mAdvertList = IAdvert.getAllShowAdvert(this);
		
		isFirst = true;
		
		//开始预备页面展示
		sendPictrueMsg(0);
	}
	
	//初始化控件
	private void initView()
	{
		adImgsView = (ImageView)findViewById(mEeflectResource.getResApkWidgetViewID("bundle_ad_imgs"));
		adIndexImg = (ImageView)findViewById(mEeflectResource.getResApkWidgetViewID("bundle_ad_index"));
		adDownloadCheck = (CheckBox)findViewById(mEeflectResource.getResApkWidgetViewID("bundle_ad_download_check"));
		adDownloadCheckLayout = (LinearLayout)findViewById(mEeflectResource.getResApkWidgetViewID("bundle_ad_download_check_layout"));
		
		adIndexImg.setBackgroundDrawable(mEeflectResource.getResApkDrawable("bundle_sec_bg"));
		adDownloadCheckLayout.setBackgroundDrawable(mEeflectResource.getResApkDrawable("bundle_ad_download_check_bg"));
		adDownloadCheck.setButtonDrawable(mEeflectResource.getResApkDrawable("bundle_download_check_btn"));
		adDownloadCheck.setText("安装到手机");
		adDownloadCheck.setOnCheckedChangeListener(this);
	}
	
	//发送进入APP消息
	private void sendEnterMainMsg(long delay)
	{
		Message msg = Message.obtain();
		msg.what = MSG_ENTER;
		mHandler.sendMessageDelayed(msg, delay);
	}
	//发送图片切换消息
	private void sendPictrueMsg(long delay)
	{
		Message msg = Message.obtain();
		msg.what = MSG_CHANGE_PIC;
		mHandler.sendMessageDelayed(msg, delay);
	}
	
	/*
	 * 是否展示广告判断
	 * */
	private void handleChangePic()
	{	
		// Past the end, AD_INDEX is pulled back to the last advert, which keeps later reads of the
		// current advert in range when the list is not empty.
		if(mAdvertList == null||AD_INDEX >= mAdvertList.size())
		{
			if(mAdvertList != null)
			{
				AD_INDEX = mAdvertList.size() -1;
			}
			sendEnterMainMsg(0);
			return;
		}
		
		AdvertModel advert = mAdvertList.get(AD_INDEX);
		
		if(advert.isCanShow())
		{
			// When the one-argument get returns null the advert is skipped at once; otherwise the
			// listener form delivers the bitmap to onLoadSuccess or onLoadFailed.
			if(mAsyncImageLoader.get(advert.getImgUrl()) == null)
			{
				sendPictrueMsg(0);
			}
			else
			{
				mAsyncImageLoader.get(advert.getImgUrl(), this);
			}
		}
		else
		{
			sendPictrueMsg(0);
		}
	}
	
	//加载广告位图片
	private void showAdSpace(Bitmap bitmap, int showTime)
	{
		BitmapDrawable currentDrawable;
		//加载720p背景图片
		try 
		{
			// The bitmap is scaled for a 720 by 1280 screen, and if that throws, the advert is
			// skipped.
			currentDrawable = new BitmapDrawable(BitmapUtil.scaleBitmapByDip(this, bitmap, 720, 1280));
		}
		catch (Exception e) 
		{
			sendPictrueMsg(0);
			return;
		}
		
		// A crossfade needs a previous image, so the first advert shown (index 0, or any advert
		// with nothing before it) sets the background directly and starts the countdown instead.
		if(AD_INDEX != 0 && previousDrawable != null)
		{
			TransitionDrawable transition= new TransitionDrawable(new Drawable[] {  
                    previousDrawable, currentDrawable }); 
			adImgsView.setBackgroundDrawable(transition);
			transition.startTransition(PIC_SPEED);
		}
		else
		{
			adIndexImg.setImageBitmap(getSecondImg(PIC_TOTAL_SHOW_TIME));
			countdown();
			adImgsView.setBackgroundDrawable(currentDrawable);
		}
		adDownloadCheck.setVisibility(View.VISIBLE);
		adDownloadCheck.setTextColor(getResources().getColor(android.R.color.white));
		// setChecked fires onCheckedChanged only when the state changes, and that listener writes
		// the same flag back.
		adDownloadCheck.setChecked(mAdvertList.get(AD_INDEX).isdownload());	
		
		// The next advert crossfades from this drawable.
		previousDrawable = currentDrawable;
		//秒控制
		sendPictrueMsg(showTime * 1000);
	}
	
	//秒倒计时
	private void countdown()
	{
		// The handler reschedules this message once per second for as long as seconds remain.
		Message countdown = Message.obtain();
		countdown.what = MSG_COUNT_DOWN;
		mHandler.sendMessageDelayed(countdown, 1000);
	}
	
	//加载成功
	@Override
	public void onLoadSuccess(Bitmap bitmap, String imageUrl)
	{
		// Example: with showSec 5 in the intent and adverts lasting 2 s each, pictures change at 2
		// s and 4 s, and the countdown opens the main activity 5 s after the first advert appears.
		showAdSpace(bitmap, mAdvertList.get(AD_INDEX).getShowSec());
	}

	//加载失败
	@Override
	public void onLoadFailed(Bitmap defaultImage)
	{
		// The change message moves on to the next advert.
		sendPictrueMsg(0l);
	}
	
	//禁用返回键
	@Override
	public void onBackPressed(){}

	//返回对应秒数的图片
	private Bitmap getSecondImg(int second)
	{
		Bitmap bitmap;
		// Seconds 1 to 9 each have their own image; 0, negatives and anything above 9 fall back to
		// the one-second image.
		switch (second) 
		{
		case 1:
			bitmap = ImageHelper.drawableToBitmap(mEeflectResource.getResApkDrawable("bundle_sec_01"));
			break;
		case 2:
			bitmap = ImageHelper.drawableToBitmap(mEeflectResource.getResApkDrawable("bundle_sec_02"));
			break;
		case 3:
			bitmap = ImageHelper.drawableToBitmap(mEeflectResource.getResApkDrawable("bundle_sec_03"));
			break;
		case 4:
			bitmap = ImageHelper.drawableToBitmap(mEeflectResource.getResApkDrawable("bundle_sec_04"));
			break;
		case 5:
			bitmap = ImageHelper.drawableToBitmap(mEeflectResource.getResApkDrawable("bundle_sec_05"));
			break;
		case 6:
			bitmap = ImageHelper.drawableToBitmap(mEeflectResource.getResApkDrawable("bundle_sec_06"));
			break;
		case 7:
			bitmap = ImageHelper.drawableToBitmap(mEeflectResource.getResApkDrawable("bundle_sec_07"));
			break;
		case 8:
			bitmap = ImageHelper.drawableToBitmap(mEeflectResource.getResApkDrawable("bundle_sec_08"));
			break;
		case 9:
			bitmap = ImageHelper.drawableToBitmap(mEeflectResource.getResApkDrawable("bundle_sec_09"));
			break;
		default:
			bitmap = ImageHelper.drawableToBitmap(mEeflectResource.getResApkDrawable("bundle_sec_01"));
			break;
		}
		return bitmap;
	}
	
	//广告下载按钮勾选
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Saves the flag on whichever advert AD_INDEX points at when the box changes.
		AdvertModel advert = mAdvertList.get(AD_INDEX);
		advert.setIsdownload(isChecked);
		IAdvert.modifyIdentity(this, advert);
	}
	
	private class AdvertOprerateHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages are ignored once the activity is finishing, so if the countdown and the end
			// of the list both send MSG_ENTER, the main activity starts only once.
			if(!isFinishing())
			{
				switch (msg.what) 
				{
				case MSG_ENTER:
					if(Config.IS_DOWMLOAD_ADVERT_APP)
					{
						BundleDownloadUtil.startDownloadApp(getApplicationContext(), mainActivityClass);
					}
					 
					Intent intent = new Intent(AdvertActivity.this, mainActivityClass);
					// The portal Bundle is passed on under the key taken from the intent.
					intent.putExtra(bundleKey, portalBundle);
					startActivity(intent);
					// Finishing removes this screen, so back from the main activity does not
					// return to it.
					finish();
					break;
				case MSG_CHANGE_PIC:
					if(!isFirst)
						AD_INDEX += 1;
					isFirst = false;
					handleChangePic();
					break;
					
				case MSG_COUNT_DOWN:
					// Example: from 3 the ticks show 2, 1, then 0 (drawn with the one-second
					// image) and send MSG_ENTER; with showSec 0 the first tick reaches -1 and
					// enters after one second.
					adIndexImg.setImageBitmap(getSecondImg(--PIC_TOTAL_SHOW_TIME));
					if(PIC_TOTAL_SHOW_TIME > 0)
					{
						countdown();
					}
					else
					{
						sendEnterMainMsg(0);
					}
					break;

				default:
					break;
				}
			}
			
		}
	}
}
