/*
 * Runs a drawing screen where the user sketches a given subject on a square canvas and uploads the
 * picture. onCreate fills the width table, then builds the views and canvas, then the three
 * dropdown pickers and four dialogs, in that order: initViews needs mWidths already filled, and
 * initPopupWindows needs the background image views that initViews looks up. Toolbar and dialog
 * clicks all go through onClick, while onWidthSelected and onColorSelected take the tapped picker
 * view. They update the shared widthIndex, paintColorIndex and windowType and then push width,
 * color or eraser mode to the PaintView. upload sends the canvas bitmap with the subject and opens
 * the success or failure dialog from the response callbacks.
 */
package com.zenlanor.chengyu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.net.NetWorkApi;
import com.zenlanor.chengyu.net.ParamUtils;
import com.zenlanor.chengyu.utils.Utils;
import com.zenlanor.chengyu.views.ChengYuDialog;
import com.zenlanor.chengyu.views.DrawPopupWindow;
import com.zenlanor.chengyu.views.PaintView;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.sdk.network.synchttp.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout drawLayout;
    private ChengYuDialog successDialog;
    private ChengYuDialog failedDialog;
    private ChengYuDialog cleanDialog;
    private ChengYuDialog giveupDialog;
    private PaintView paintView;
    private LinearLayout colorView;
    private LinearLayout widthView;
    
    private DrawPopupWindow colorWindow;
    private DrawPopupWindow paintWindow;
    private DrawPopupWindow rubberWindow;
    
    private ImageView rubberWidthBackground;
    private ImageView paintWidthBackground;
    private ImageView paintColorBackground;
    
    private ImageButton rubberWidthBtn;
    private ImageButton paintWidthBtn;
    private ImageButton paintColorBtn;
    private ImageButton cleanBtn;
    private ImageButton submitBtn;
    private ImageButton titleBackBtn;
    
    private ChengyuApp mApp;
    
    private TextView drawSubject;
    private String subject;
    
    /**
     * Index into mColors for the current pen color; 6 is the last entry, opaque black, and matches
     * color_btn7 and the seventh child highlighted by showSelectedColor.
     */
    private int paintColorIndex = 6;
    /**
     * ARGB pen colors, ordered so entry i belongs to color_btn(i+1) in onColorSelected and to
     * child i of colorView.
     */
    private int[] mColors = new int[]{
            0xFFDD4601, 0xFFF6AF1F, 0xFFFAE7C9,
            0xFFB9DBCA, 0xFF508084, 0xFF2F4958,
            0xFF000000            
    };
    
    /**
     * Index into mWidths (0 to 3), shared by the pen and eraser, since both width windows show the
     * same widthView.
     */
    private int widthIndex = 0;
    private int[] mWidths = null;
    /**
     * Remembers which width window was opened last, so onWidthSelected knows whether a chosen
     * width applies to the eraser or the pen; while it is still 0, a selection only changes the
     * width.
     */
    private int windowType = 0;//0:初始，1：PAINT，2：RUBBER
    private final int PAINT = 1;
    private final int RUBBER = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        mApp = (ChengyuApp)getApplication();

        initPaintWidths();
        initViews();
        initPopupWindows();
        initDialogs();
    }
    
    private void initPaintWidths() {
        // getDimension returns pixels as a float, and the int cast truncates, so 4.5 becomes 4.
        mWidths = new int[] {
                (int)getResources().getDimension(R.dimen.paint_width1),
                (int)getResources().getDimension(R.dimen.paint_width2),
                (int)getResources().getDimension(R.dimen.paint_width3),
                (int)getResources().getDimension(R.dimen.paint_width4)
        };
    }
    
    private void initDialogs(){
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each dialog's buttons use this activity as their listener, so their ids are handled in
        // onClick alongside the toolbar buttons.
        successDialog = new ChengYuDialog(this);
        View successView = inflater.inflate(R.layout.dialog_upload_success, null);
        ImageButton okBtn = (ImageButton)successView.findViewById(R.id.dialog_ok_btn);
        okBtn.setOnClickListener(this);
        successDialog.setContentView(successView);
        
        failedDialog = new ChengYuDialog(this);
        View failedView = inflater.inflate(R.layout.dialog_upload_failed, null);
        ImageButton reSubmit = (ImageButton)failedView.findViewById(R.id.dialog_upload_resubmit_btn);
        ImageButton cancelBtn = (ImageButton)failedView.findViewById(R.id.dialog_upload_cancel);
        cancelBtn.setOnClickListener(this);
        reSubmit.setOnClickListener(this);
        failedDialog.setContentView(failedView);
        
        cleanDialog = new ChengYuDialog(this);
        View cleanView = inflater.inflate(R.layout.dialog_clean, null);
        ImageButton cleanConfirmBtn = (ImageButton)cleanView.findViewById(R.id.dialog_clean_btn);
        ImageButton cleanCancelBtn = (ImageButton)cleanView.findViewById(R.id.dialog_clean_cancel);
        cleanConfirmBtn.setOnClickListener(this);
        cleanCancelBtn.setOnClickListener(this);
        cleanDialog.setContentView(cleanView);
        
        giveupDialog = new ChengYuDialog(this);
        View giveupView = inflater.inflate(R.layout.dialog_giveup, null);
        ImageButton giveupBtn = (ImageButton)giveupView.findViewById(R.id.dialog_giveup_btn);
        ImageButton giveUpCancel = (ImageButton)giveupView.findViewById(R.id.dialog_giveup_cancel);
        giveupBtn.setOnClickListener(this);
        giveUpCancel.setOnClickListener(this);
        giveupDialog.setContentView(giveupView);
    }
    
    private void initViews() {
        drawLayout = (LinearLayout)findViewById(R.id.draw_layout);
        drawSubject = (TextView)findViewById(R.id.draw_subject);
        
        submitBtn = (ImageButton)findViewById(R.id.draw_submitBtn);
        titleBackBtn = (ImageButton)findViewById(R.id.draw_title_back);
        
        cleanBtn = (ImageButton)findViewById(R.id.draw_clean);
        paintColorBtn = (ImageButton)findViewById(R.id.draw_paint_color);
        paintColorBackground = (ImageView)findViewById(R.id.draw_paint_color_background);  
        paintWidthBtn = (ImageButton)findViewById(R.id.draw_paint_width);
        paintWidthBackground = (ImageView)findViewById(R.id.draw_paint_width_background);
        rubberWidthBackground = (ImageView)findViewById(R.id.draw_rubber_width_background);
        rubberWidthBtn = (ImageButton)findViewById(R.id.draw_rubber_width);
        
        titleBackBtn.setOnClickListener(this);
        rubberWidthBtn.setOnClickListener(this);
        paintWidthBtn.setOnClickListener(this);
        paintColorBtn.setOnClickListener(this);
        cleanBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
            
        Intent intent = getIntent();
        subject = intent.getStringExtra("subject"); 
        drawSubject.setText(subject);
            
        // The canvas is created in code and inserted at child index 6 of drawLayout, so the layout
        // must already hold at least six children or addView throws IndexOutOfBoundsException.
        paintView = new PaintView(this);
        paintView.setPaintWidth(mWidths[widthIndex]);
        int screen_width = mApp.getScreen_width();
        int screen_height = mApp.getScreen_height();
        
        LinearLayout.LayoutParams layoutParams =null;
        // A 320x480 screen gets a fixed 260x260 canvas centred horizontally; any other screen gets
        // a square as wide as the screen, for example 720x720 on a 720-pixel-wide display.
        if(screen_width==320  && screen_height==480){
            layoutParams = new LinearLayout.LayoutParams(260,260);
            layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
        }else{
            layoutParams = new LinearLayout.LayoutParams(screen_width,screen_width);
        }
        drawLayout.addView(paintView, 6, layoutParams);
    }
    
    private void initPopupWindows(){
        LayoutInflater inflater = LayoutInflater.from(this);
        colorView = (LinearLayout)inflater.inflate(R.layout.color_window, null);
        colorWindow = new DrawPopupWindow(colorView,paintColorBackground);
        
        widthView = (LinearLayout)inflater.inflate(R.layout.paint_window, null);
        paintWindow = new DrawPopupWindow(widthView,paintWidthBackground);
        
        // Reuses the same width picker view as paintWindow, so both windows show identical buttons
        // and the same highlight taken from widthIndex.
        rubberWindow = new DrawPopupWindow(widthView,rubberWidthBackground);
    }
    
    @Override
    protected void onActivityDestroy() {
        
    }
    
    @Override
    public void onClick(View v) {
        // Picker buttons toggle their window: a second click dismisses it, and opening it first
        // refreshes which option is highlighted.
        switch(v.getId()) {
            case R.id.draw_title_back:
                giveupDialog.show();
                break;
            case R.id.draw_paint_color:
                if(colorWindow!=null&&colorWindow.isShowing()){
                    colorWindow.dismiss();
                }else{
                    colorWindow.showAsDropDown(paintColorBtn, 0, -2);
                    showSelectedColor();
                }
                break;
            case R.id.draw_paint_width:
                // windowType is set even when this click only closes the window, so the last width
                // button pressed decides how a later width choice is applied.
                windowType = PAINT;
                if(paintWindow!=null&&paintWindow.isShowing()){
                    paintWindow.dismiss();
                }else{
                    paintWindow.showAsDropDown(paintWidthBtn, 0, -2);
                    showSelectedWidth();
                }
                break;
            case R.id.draw_rubber_width:
                windowType = RUBBER;
                if(rubberWindow!=null&&rubberWindow.isShowing()){
                    rubberWindow.dismiss();
                }else{
                    rubberWindow.showAsDropDown(rubberWidthBtn, 0, -2);
                    showSelectedWidth();
                }
                break;
            case R.id.draw_clean:
                // The confirmation dialog only appears when something has been drawn; on a blank
                // canvas the click does nothing.
                if(!paintView.isBlank()){
                    cleanDialog.show();
                }
                break;
            case R.id.draw_submitBtn:
                // A blank canvas is never uploaded; the user gets a short notice instead.
                if(paintView.isBlank()){
                    Toast.makeText(DrawActivity.this, getResources().getString(R.string.draw_notice_not_draw), Toast.LENGTH_SHORT).show();
                }else{
                    upload();
                }
                break;
            case R.id.dialog_clean_btn:
                paintView.clean();
                if(cleanDialog!=null&&cleanDialog.isShowing()){
                    cleanDialog.dismiss();
                }
                break;
            case R.id.dialog_clean_cancel:
                if(cleanDialog!=null&&cleanDialog.isShowing()){
                    cleanDialog.dismiss();
                }
                break;
            case R.id.dialog_giveup_btn:
                // finish runs only while the give-up dialog is actually showing, so a stray event
                // cannot close the screen.
                if(giveupDialog!=null&&giveupDialog.isShowing()){
                    giveupDialog.dismiss();
                    finish();
                }
                break;
            case R.id.dialog_giveup_cancel:
                if(giveupDialog!=null&&giveupDialog.isShowing()){
                    giveupDialog.dismiss();
                }
                break;
            case R.id.dialog_upload_resubmit_btn:
                if(failedDialog!=null&&failedDialog.isShowing()){
                    failedDialog.dismiss();
                }
                // Retries whether or not the dialog was showing; upload itself reopens the failure
                // dialog when there is still no connection.
                upload();
                break;
            case R.id.dialog_upload_cancel:
                if(failedDialog !=null&&failedDialog.isShowing()){
                    failedDialog.dismiss();
                }
                break;
            case R.id.dialog_ok_btn:
                if(successDialog!=null&&successDialog.isShowing()){
                    successDialog.dismiss();
                    finish();
                }
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Maps the tapped width button to widthIndex; an unrecognised id leaves the previous index in
     * place.
     */
    public void onWidthSelected(View view){
        switch(view.getId()){
        case R.id.width_btn1:
            widthIndex = 0;
            break;
        case R.id.width_btn2:
            widthIndex = 1;
            break;
        case R.id.width_btn3:
            widthIndex = 2;
            break;
        case R.id.width_btn4:
            widthIndex = 3;
            break;
        }
        // The width is applied first, then windowType picks the mode: RUBBER switches the canvas
        // to the eraser, PAINT reapplies the current mColors entry, and 0 changes only the width.
        paintView.setPaintWidth(mWidths[widthIndex]);
        if(windowType==RUBBER){
            paintView.useRubber();
            if(rubberWindow!=null&&rubberWindow.isShowing()){
                rubberWindow.dismiss();
            }
        }else if(windowType==PAINT){
            paintView.setPaintColor(mColors[paintColorIndex]);
            if(paintWindow!=null&&paintWindow.isShowing()){
                paintWindow.dismiss();
            }
        }
    }
    
    /**
     * Maps the tapped color button to both a toolbar background and paintColorIndex, for example
     * color_btn3 gives index 2 and pen color 0xFFFAE7C9.
     */
    public void onColorSelected(View view){
        int resId = 0;
        switch (view.getId()){
        case R.id.color_btn1:
            resId = R.drawable.draw_color_btn1;
            paintColorIndex = 0;
            break;
        case R.id.color_btn2:
            resId = R.drawable.draw_color_btn2;
            paintColorIndex = 1;
            break;
        case R.id.color_btn3:
            resId = R.drawable.draw_color_btn3;
            paintColorIndex = 2;
            break;
        case R.id.color_btn4:
            resId = R.drawable.draw_color_btn4;
            paintColorIndex = 3;
            break;
        case R.id.color_btn5:
            resId = R.drawable.draw_color_btn5;
            paintColorIndex = 4;
            break;
        case R.id.color_btn6:
            resId = R.drawable.draw_color_btn6;
            paintColorIndex = 5;
            break;
        case R.id.color_btn7:
            resId = R.drawable.draw_color_btn7;
            paintColorIndex = 6;
            break;
        }
        // If no case matched, resId stays 0, which removes the toolbar button's background while
        // paintColorIndex keeps its old value.
        paintColorBtn.setBackgroundResource(resId);
        if(colorWindow != null && colorWindow.isShowing()){
            colorWindow.dismiss();
        }
        paintView.setPaintColor(mColors[paintColorIndex]);
    }
    
    private void showSelectedColor(){
        // Assumes child i of colorView is the button for mColors[i]; the selected one gets the
        // checked drawable and all others the normal selector.
        int count = colorView.getChildCount();
        for(int i = 0;i<count;i++){
            View view = colorView.getChildAt(i);
            if(i == paintColorIndex){
                view.setBackgroundResource(R.drawable.color_btn_checked);
            }else{
                view.setBackgroundResource(R.drawable.color_btn_selector);
            }
        }
    }
    
    private void showSelectedWidth(){
        // Same highlighting for widths, assuming child i of widthView matches mWidths[i].
        int count = widthView.getChildCount();
        for(int i = 0;i<count;i++){
            View view = widthView.getChildAt(i);
            if(i == widthIndex){
                view.setBackgroundResource(R.drawable.color_btn_checked);
            }else{
                view.setBackgroundResource(R.drawable.color_btn_selector);
            }
        }
    }
    
    private void upload(){
        // With no connection, no request is made and the failure dialog opens straight away.
        if(!Utils.hasInternet(DrawActivity.this)){
            failedDialog.show();
            return;
        }
        // The loading dialog stays up until one of the callbacks below hides it.
        setLoadingDialogVisibility(true);
        Bitmap bitmap = paintView.getDrawingCache();
        NetWorkApi netApi = new NetWorkApi();
        // The request headers come from the shared preferences in mSp, and the body carries the
        // canvas bitmap together with the subject shown in the title.
        netApi.requestUploadImageData(ParamUtils.getRequestHeaders(mSp), ParamUtils.upLoadImageParams(bitmap, subject) ,new JsonHttpResponseHandler(){
            
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                // A failure with no JSON body is logged as the text "null".
                String errorMsg = errorResponse == null ? "null" : errorResponse.toString();
                CyouLog.e(DrawActivity.class, errorMsg);
                setLoadingDialogVisibility(false);
                failedDialog.show();
            }

            @Override
            protected void handleFailureMessage(Throwable e,
                    String responseBody) {
                setLoadingDialogVisibility(false);
                failedDialog.show();
                super.handleFailureMessage(e, responseBody);
            }

            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                setLoadingDialogVisibility(false);
                failedDialog.show();
                super.onFailure(e, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                CyouLog.e(DrawActivity.class, response.toString());
                boolean isSucess = false;
                // Only an explicit "success" of true opens the success dialog, and false gives a
                // toast; a reply without the key shows nothing but still hides the loading dialog.
                if(response!=null&&response.has("success")){
                    try {
                        isSucess = response.getBoolean("success");
                        if(isSucess){
                            successDialog.show();
                        }else{
                            Toast.makeText(DrawActivity.this, getResources().getString(R.string.draw_update_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                setLoadingDialogVisibility(false);
                super.onSuccess(statusCode, response);
            }
            
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the give-up dialog, so leaving always asks for
        // confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            giveupDialog.show();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
