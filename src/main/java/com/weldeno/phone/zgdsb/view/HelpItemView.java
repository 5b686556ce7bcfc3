/*
 * Shows one help page image. On the last page (finish true), a read button opens MainActivity and
 * closes the hosting activity with a slide transition, so the context must be an Activity.
 */
package com.weldeno.phone.zgdsb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldeno.phone.zgdsb.MainActivity;
import com.weldeno.phone.zgdsb.R;

public class HelpItemView extends LinearLayout {

	private Context mContext;

	public HelpItemView(Context context, Drawable drawable, boolean finish) {
		super(context);
		mContext = context;
		// 加载布局
		LayoutInflater.from(mContext).inflate(R.layout.help_item, this, true);
		// 初始化view
		ImageView img = (ImageView) findViewById(R.id.help_item_img);
		ImageView read = (ImageView) findViewById(R.id.help_item_read);
		img.setBackgroundDrawable(drawable);
		// Only the last page gets a working read button. On other pages it is hidden and disabled,
		// so it takes no space and cannot be tapped.
		if (finish) {
			read.setVisibility(VISIBLE);
			read.setEnabled(true);
			read.setImageResource(R.drawable.help_read);
			read.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(mContext,MainActivity.class);
					mContext.startActivity(intent);
					((Activity)mContext).finish();
					((Activity) mContext).overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out );
				}
			});
		} else {
			read.setVisibility(GONE);
			read.setEnabled(false);
		}
	}
}
