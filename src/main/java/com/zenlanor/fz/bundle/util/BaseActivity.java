package com.zenlanor.fz.bundle.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base of the bundle's screens: they fill the whole screen.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
