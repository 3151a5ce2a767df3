/*
 * Dialog built from the update_dialog layout with a title, a message, an OK button and a cancel
 * button. Callers fill in the texts and attach the button listeners, and the buttons do nothing
 * until a listener is set.
 */
package com.zenlanor.chengyu.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.utils.Utils;

public class UpdateDialog extends Dialog{

    private Context mContext;
    public TextView title;
    public TextView message;
    public Button ok_btn;
    public Button cancle_btn;
    
    public UpdateDialog(Context context) {
        super(context);
        mContext = context;
        setContentView(R.layout.update_dialog);
        
        // initView must follow setContentView, because findViewById searches the layout set there.
        initView();
    }
    
    public void initView() {
        title = (TextView) findViewById(R.id.update_dialog_title);
        message = (TextView) findViewById(R.id.update_dialog_message);
        ok_btn = (Button) findViewById(R.id.update_dialog_btn_ok);
        cancle_btn = (Button) findViewById(R.id.update_dialog_btn_cancle);
    }
    
    /**
     * Overloads Dialog.setTitle(CharSequence) for String only and writes to the layout's title
     * view, not the window title; text that Utils.isNotEmpty rejects leaves the layout's own text.
     */
    public void setTitle(String title) {
        if (Utils.isNotEmpty(title)) {
            this.title.setText(title);
        }
    }
    
    public void setMsg(String msg) {
        if (Utils.isNotEmpty(msg)) {
            message.setText(msg);
        }
    }
    
    public void setOkButtonClick(View.OnClickListener listener) {
        ok_btn.setOnClickListener(listener);
    }
    
    public void setCancleButtonClick(View.OnClickListener listener) {
        cancle_btn.setOnClickListener(listener);
    }
}
