/*
 * A dialog that cannot be cancelled and sizes its window when content is set: 90% of the screen
 * width held by the app object, and 83% of that width in height.
 */
package com.zenlanor.chengyu.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.R;

public class ChengYuDialog extends Dialog {
	
	private ChengyuApp app;

	public ChengYuDialog(Activity context) {
		super(context,R.style.Dialog);
		app=(ChengyuApp)context.getApplication();
		setCancelable(false);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// For a width of 1080: width = 972 and height = (int)(972 * 0.83) = 806.
		int width = (int)(app.getScreen_width() * 0.9f);
		int height=(int)(width*0.83f);
		params.width = width;
		params.height=height;
		dialogWindow.setAttributes(params);
	}
}
