/*
 * Shares content from an Activity to social platforms in two ways. The first is a Umeng social
 * service configured for Sina, Tencent Weibo, QZone, WeChat, WeChat Moments and QQ. The second
 * builds messages directly with the WeChat SDK. share hands text and an image to the Umeng
 * service, while shareToWX and shareToWXCircle first check that WeChat is installed and show a
 * toast if it is not. The hosting Activity has to forward its activity results to onSsoResult for
 * SSO authorization to finish.
 */
package com.zenlanor.chengyu.library.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.Toast;

import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

public class ShareManager {
	
	private Activity mActivity;
    /**
     * Exposed through a getter and setter so callers can configure or replace the service; share
     * and onSsoResult use whatever instance is set here.
     */
    private UMSocialService mController;
	
    
    public UMSocialService getController() {
		return mController;
	}

	public void setController(UMSocialService controller) {
		this.mController = controller;
	}

	public ShareManager(Activity activity) {
    	this.mActivity = activity;
    	mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);
		mController.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		mController.getConfig().setTencentWBSsoHandler(new TencentWBSsoHandler());

		mController.getConfig().setQZoneSsoHandler(new QZoneSsoHandler(activity));
		
		// 添加微信平台
		mController.getConfig().supportWXPlatform(activity, "YOUR_WX_APP_ID", "http://app.share-site.example/chengyu/");
		// 支持微信朋友圈
		mController.getConfig().supportWXCirclePlatform(activity, "YOUR_WX_APP_ID", "http://app.share-site.example/chengyu/");

		// 支持QQ平台
		mController.getConfig().supportQQPlatform(activity, "http://app.share-site.example/chengyu/");

    }
    
    
    /**
     * Content and image must be set on the service before directShare, which sends them to the
     * single platform given and reports the result to listener.
     */
    public void share(SHARE_MEDIA shareMedia, String content, UMImage image, SocializeListeners.SnsPostListener listener){
    	mController.setShareContent(content);
		mController.setShareMedia(image);
		mController.directShare(mActivity, shareMedia, listener);
    }
    
    public void shareToWX(Bitmap bitmap){

	    // A fresh WeChat API handle is created and registered on each call, so no WeChat state is
	    // kept between shares.
	    IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", true);

		api.registerApp("YOUR_WX_APP_ID");

		    boolean isWXInstalled = api.isWXAppInstalled();
			if (isWXInstalled) {
				// The full bitmap is sent as the image, and a copy scaled to half its width and
				// height is compressed into the thumbnail; for example, an 800x600 bitmap gives a
				// 400x300 thumbnail.
				WXImageObject imgObj = new WXImageObject(bitmap);
	
				Matrix matrix = new Matrix();  
				matrix.postScale(0.5f, 0.5f);
				Bitmap thumbBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				
				byte[] thumbBuffer = Utils.compressBitmap2Byte(thumbBmp, 32);
				
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				msg.thumbData = thumbBuffer;
	
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds is used as the transaction id, which gives each
				// request a distinct tag unless two requests are sent in the same millisecond.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;  
	
				// Unlike in shareToWXCircle, no scene is set here, so the request goes with the
				// SDK's default scene.
				api.sendReq(req);
			}else{
		    	Toast.makeText(mActivity, mActivity.getResources().getString(R.string.notice_no_weixin), Toast.LENGTH_SHORT).show();
		    }
    }
    
    /**
     * 分享到朋友圈
     * @param bitmap
     * @param title
     * @param description
     */
    public void shareToWXCircle(Bitmap bitmap, String title, String description){

    	IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", true);

    	api.registerApp("YOUR_WX_APP_ID");
	    
    	boolean isWXInstalled = api.isWXAppInstalled();
		if (isWXInstalled) {
	    
			// The Moments share sends a link card instead of the image: the page URL, title and
			// description are set here, and the bitmap is used only as an unscaled thumbnail.
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://app.share-site.example/chengyu/";
			WXMediaMessage msg = new WXMediaMessage(webpage);  
			msg.description = description;
			msg.title = title;
			
			byte[] thumbBuffer = Utils.compressBitmap2Byte(bitmap, 32);
			msg.thumbData = thumbBuffer;
	
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;  
			// 1 表示朋友圈
			req.scene = 1;

			api.sendReq(req);
		}else{
	    	Toast.makeText(mActivity, mActivity.getResources().getString(R.string.notice_no_weixin), Toast.LENGTH_SHORT).show();
	    }
    }
    
    
    /**
     * Forwards an activity result to the SSO handler that this service registered for the request
     * code; other codes are ignored.
     */
    public void onSsoResult(int requestCode, int resultCode, Intent data) {
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
