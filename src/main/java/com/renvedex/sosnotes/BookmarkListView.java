package com.renvedex.sosnotes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

/*
 * ListView that adds divider lines
 */
public class BookmarkListView  extends ListView {

	Paint paint = new Paint();

	public BookmarkListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onDraw(Canvas c) {
	    super.onDraw(c);
	    Resources r = this.getResources();

	    // change the color of the divider
	    paint.setColor(r.getColor(R.color.divider));

	    // change the thickness of the divider
	    paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,r.getDisplayMetrics()));

	    // draw divider lines in the empty area below the visible rows
	    float listItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,55,r.getDisplayMetrics());
		for (float y= ((getChildCount()+1) * listItemHeight) ; y<c.getHeight();y+=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,56,r.getDisplayMetrics()))
		{
			c.drawLine(0, y, c.getWidth(), y, paint);
		}
	}
}
