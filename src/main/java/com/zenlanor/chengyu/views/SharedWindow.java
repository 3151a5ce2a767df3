/*
 * Shows a share popup with QZone, Sina, QQ, WeChat and WeChat Circle buttons plus a cancel button,
 * all routed through one click listener that picks the action by view id. QZone, Sina and QQ go
 * through ShareManager.share with the text and UMImage given at construction or set later with
 * setUMImage. WeChat sends the bitmap from setWxBitmap, and Circle sends the host activity's
 * current puzzle. Every button dismisses the popup. The overridden show and dismiss methods
 * register or remove the Umeng auth listener and report to an optional SharedWindowCallBack.
 */
package com.zenlanor.chengyu.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.activity.AnswerMainActivity2;
import com.zenlanor.chengyu.callback.SharedWindowCallBack;
import com.zenlanor.chengyu.library.sns.ShareManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

public class SharedWindow extends PopupWindow{
    
    Activity mActivity;
    String content;
    UMImage image;
    ShareManager shareManager;
    
    /**
     * Image for the WeChat button; while it is null, that button only closes the popup.
     */
    private Bitmap wxBitmap;
    
    LoadingDialog loadDialog;
    
    private SharedWindowCallBack mSharedWindowCallBack;
    
    public Bitmap getWxBitmap() {
        return wxBitmap;
    }

    public void setWxBitmap(Bitmap wxBitmap) {
        this.wxBitmap = wxBitmap;
    }

    /**
     * Replaces the constructor's image for later QZone, Sina and QQ shares.
     */
    public void setUMImage(UMImage umImage)
    {
        this.image = umImage;
    }
    public ShareManager getShareManager() {
        return shareManager;
    }

    public SharedWindow(Activity context, String content, UMImage image, int width, int height)
    {
        // PopupWindow needs a content view up front, so a bare View goes to super and is swapped
        // for the inflated share layout by setContentView at the end.
        super(new View(context), width, height);
        this.content = content;
        this.image   = image;
        mActivity    = context;
        shareManager = new ShareManager(mActivity);
        // The auth listener is registered on this Umeng service, and both show and dismiss read
        // its config, so it must be set before either runs.
        this.controller = shareManager.getController();
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View shartWindow = inflater.inflate(R.layout.shared_window, null);
        
        ImageButton qzone_share  = (ImageButton) shartWindow.findViewById(R.id.shared_qzone_btn);
        ImageButton sina_share   = (ImageButton) shartWindow.findViewById(R.id.shared_sina_btn);
        ImageButton qq_share     = (ImageButton) shartWindow.findViewById(R.id.shared_qq_btn);
        ImageButton weixin_share = (ImageButton) shartWindow.findViewById(R.id.shared_weixin_btn);
        ImageButton circle_share = (ImageButton) shartWindow.findViewById(R.id.shared_circle_btn);
        
        Button cancle_btn = (Button) shartWindow.findViewById(R.id.shared_cancle_btn);
        
        // The six buttons share one listener, which tells them apart by view id in onClick.
        cancle_btn.setOnClickListener(listener);
        qzone_share.setOnClickListener(listener);
        sina_share.setOnClickListener(listener);
        qq_share.setOnClickListener(listener);
        weixin_share.setOnClickListener(listener);
        circle_share.setOnClickListener(listener);
        
        setContentView(shartWindow);
        // Focusable lets the popup take key events, and outside-touchable lets it receive touches
        // beyond its bounds.
        setFocusable(true);  
        setOutsideTouchable(true);
    }
    
    private android.view.View.OnClickListener listener = new android.view.View.OnClickListener(){
        @Override
        public void onClick(View v) {
            SHARE_MEDIA platform = null;
            switch (v.getId()) {
            case R.id.shared_qzone_btn:
                platform = SHARE_MEDIA.QZONE;
                break;
            case R.id.shared_weixin_btn:
                // With no bitmap set through setWxBitmap nothing is sent, but the popup still
                // closes.
                if (wxBitmap != null) {
                    shareManager.shareToWX(wxBitmap);
                }
                dismiss();
                return;
            case R.id.shared_circle_btn:
                // This cast requires the window to have been built with an AnswerMainActivity2.
                Bitmap bitmap = ((AnswerMainActivity2)(mActivity)).getCurrentPuzzle();
                shareManager.shareToWXCircle(bitmap, mActivity.getResources().getString(R.string.share_content), 
                        mActivity.getResources().getString(R.string.app_name));
                dismiss();
                return;
            case R.id.shared_qq_btn:
                platform = SHARE_MEDIA.QQ;
                break;
            case R.id.shared_sina_btn:
                platform = SHARE_MEDIA.SINA;
                break;
            case R.id.shared_cancle_btn:
                dismiss();
                return;
            default:
                break;
            }
            // The popup closes before the share starts, and this dismiss already reports
            // onDismissWindow to the callback.
            dismiss();
            // Only Sina and QZone get a loading dialog. It is closed in onComplete below, or in
            // authListener on error or cancel, registered again here since dismiss removed it.
            if (platform == SHARE_MEDIA.SINA || platform == SHARE_MEDIA.QZONE)
            {
                loadDialog = new LoadingDialog(mActivity);
                loadDialog.show();
                controller.registerListener(authListener);
            }
            // QQ gets here without a loading dialog, and all three platforms report their result
            // through this post listener.
            shareManager.share(platform, content, image, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.sns_share_start), 
                            Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode,
                        SocializeEntity entity) {
                    // Only 200 counts as success; any other code shows the failure toast, and the
                    // dialog is closed either way.
                    if (eCode != 200) {
                        Toast.makeText(mActivity, mActivity.getResources().
                                getString(R.string.sns_share_failed), Toast.LENGTH_SHORT).show();
                    }
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    // This dismiss also removes authListener if it is still registered.
                    dismiss();
                }
            });
        }
    };
        
        /**
         * Set in the constructor from shareManager; the listeners and the show and dismiss
         * overrides below all rely on it.
         */
        private UMSocialService controller;
        /**
         * Registered in showAtLocation and again when a Sina or QZone share starts. Each result
         * unregisters it, and error or cancel also closes the loading dialog.
         */
        private SocializeListeners.UMAuthListener authListener = new SocializeListeners.UMAuthListener(){

            @Override
            public void onStart(SHARE_MEDIA platform) {
                
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss(); 
                }
                controller.unregisterListener(this);
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                controller.unregisterListener(this);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss(); 
                }
                controller.unregisterListener(this);
            }};
        
    @Override
    public void dismiss() {
        super.dismiss();
        // contains returns a count, so unregistering happens only when authListener is present in
        // the config.
        if (controller.getConfig().contains(authListener) > 0) {
            controller.unregisterListener(authListener);
        }
        if (mSharedWindowCallBack != null) {
            mSharedWindowCallBack.onDismissWindow();
        }
    }
    
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        if (mSharedWindowCallBack != null) {
            mSharedWindowCallBack.onStartWindowShow();
        }
    }
    
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        if (mSharedWindowCallBack != null) {
            mSharedWindowCallBack.onStartWindowShow();
        }
    }
    
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y)
    {
        super.showAtLocation(parent, gravity, x, y);
        // Checking for zero stops a repeated show from registering the same listener twice.
        if (controller.getConfig().contains(authListener) == 0) {
            controller.registerListener(authListener);
        }
        if (mSharedWindowCallBack != null) {
            mSharedWindowCallBack.onStartWindowShow();
        }
    }
    
    /**
     * Optional; while it is null, show and dismiss skip the callback.
     */
    public void setShareWindowLintener(SharedWindowCallBack callback) {
        this.mSharedWindowCallBack = callback;
    }
}
