/*
 * A gallery cell that shows a ChengyuItem's photo and, when the item has a user, that user's name
 * and icon. initializeWidget looks up the three views inside the layout added by inflateLayout,
 * and setData binds them.
 */
package com.zenlanor.chengyu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.User;
import com.zenlanor.sdk.view.BaseLinearItemView;

public class GuessGalleryItem extends BaseLinearItemView {
	    
	   	private ImageView mUserIcon;
	   	private ImageView mChengyuPhoto;
	   	private TextView mUserName;
	   	private View mMainView;

		public GuessGalleryItem(Context context) {
			super(context);
		}
		
		public GuessGalleryItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			
		}
		
		public GuessGalleryItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		protected void inflateLayout() {
			mMainView = mInflater.inflate(R.layout.guess_gallery_item, null);
			addView(mMainView);
		}

		@Override
		protected void initializeWidget() {
			mUserIcon=(ImageView)findViewById(R.id.question_user_icon);
			mChengyuPhoto=(ImageView)findViewById(R.id.guess_gallery_item_photo);
			mUserName=(TextView)findViewById(R.id.question_user_name);
		}
		
		@Override
		public void setData(Object data) {
			 ChengyuItem item=(ChengyuItem)data;
			 // A null item leaves all three views as they were.
			 if (item!=null) {
				 User user=item.getUser();
				 // With no user, the name and icon are left unchanged and keep whatever they
				 // showed before; only the photo is updated.
				 if (user!=null) {
					 setTextString(mUserName, user.getUsername());
					 setImagePic(mUserIcon, user.getImage_url());
				}
				 setImagePic(mChengyuPhoto, item.getPhotoUrl());
			}
		}

}
