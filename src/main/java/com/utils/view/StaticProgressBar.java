/*
 * An image view whose drawable is a layer list; setProgress sets the level of layer 1 when that
 * layer is a clip or scale drawable.
 */
package com.utils.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StaticProgressBar extends ImageView{
	private int progressCount=100;
	public StaticProgressBar (Context context,AttributeSet attrs){
		super(context,attrs);
	}
	public StaticProgressBar(Context context){
		this(context,null);
	}
	
	public void setProgressCount(int progressCount){
		this.progressCount = progressCount;
	}
	public int getProgressCount(){
		return progressCount;
	}
	
	public void setProgress(int progress){
		Drawable layerDrawable  = getDrawable();
		if(layerDrawable instanceof LayerDrawable){
			Drawable upDrawable = ((LayerDrawable)layerDrawable).getDrawable(1);
			// Integer division, then a float: count 100 gives a unit of 100, so progress 40 sets
			// level 4000 of the 10000 maximum. Count 3 gives 3333, so full progress is 9999, and a
			// count of 0 throws ArithmeticException.
			float unit = 10000/progressCount;
			if(upDrawable instanceof ClipDrawable){
				((ClipDrawable) upDrawable).setLevel((int)unit * progress);
			}else if(upDrawable instanceof ScaleDrawable){
				((ScaleDrawable) upDrawable).setLevel((int)unit * progress);
			}
		}
	}

}
