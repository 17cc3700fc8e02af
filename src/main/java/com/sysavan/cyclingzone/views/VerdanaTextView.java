/*
 * TextView that draws its text in the Verdana.ttf font loaded from the app's assets. Each of the
 * three standard view constructors loads the font and applies it, so it is set whether the view is
 * built in code or inflated from XML.
 */
package com.sysavan.cyclingzone.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerdanaTextView extends TextView {

    Typeface mTypeFace;

	public VerdanaTextView(Context context) {
		super(context);
		mTypeFace = Typeface.createFromAsset(context.getAssets(), "Verdana.ttf");
		setTypeface(mTypeFace);
	}
	
	public VerdanaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTypeFace = Typeface.createFromAsset(context.getAssets(), "Verdana.ttf");
		setTypeface(mTypeFace);
	}
	
	public VerdanaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTypeFace = Typeface.createFromAsset(context.getAssets(), "Verdana.ttf");
		setTypeface(mTypeFace);
	}
	
	@Override protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	}

}
