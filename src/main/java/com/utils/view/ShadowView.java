/*
 * Draws a dark translucent triangle with corners (0,0), (w, h-15) and (0,h). It is filled with a
 * black gradient that fades from alpha 0x8F to 0x2F along the diagonal and repeats every 100 px;
 * setSize sets w and h and redraws.
 */
package com.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View{
	private int h,w;
	private Context mContext;

	public ShadowView(Context context) {
		super(context);
		mContext = context;
	}
    
	public ShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public ShadowView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		mContext = context;
	}
	
	/**
	 * Until this is called w and h are 0 and the triangle has no area, so nothing shows.
	 */
	public void setSize(int height,int width){
		h=height;
		w=width;
		this.invalidate();
	}
    @Override   
    protected void onDraw(Canvas canvas) {   
        super.onDraw(canvas);   
        Paint paint=new Paint();   
        paint.setAntiAlias(true);   
        Shader mShader=new LinearGradient(0, 0, 100, 100, 
                new int[]{ 0x8F000000,0x6F000000, 0x4F000000, 0x2F000000},null,Shader.TileMode.REPEAT);
        paint.setShader(mShader);   
        Path path = new Path();   
        path.moveTo(0,  0);   
        path.lineTo(w, h-15);   
        path.lineTo(0, h);   
        path.close();
        canvas.drawPath(path, paint);   
    }   
}
