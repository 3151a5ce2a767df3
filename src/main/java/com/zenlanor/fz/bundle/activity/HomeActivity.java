/*
 * Screen that MainActivity hands to BundleUtil as its target; it only shows the activity_hero
 * layout.
 */
package com.zenlanor.fz.bundle.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zenlanor.chengyu.R;

public class HomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hero);
	}
}
