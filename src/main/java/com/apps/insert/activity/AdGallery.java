/*
 * A Gallery that moves exactly one item per fling. It reads the fling direction from the two touch
 * points and sends a left or right key press in place of the normal velocity-based scroll.
 */
package com.apps.insert.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class AdGallery extends Gallery
{
	
	public AdGallery(Context context)
	{
		this(context, null);
	}
	
	public AdGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	private boolean isSwipeRight(MotionEvent e1, MotionEvent e2)
	{
		// Equal x positions count as a leftward swipe, so the gallery moves to the next item.
		if (e2.getX() > e1.getX())
		{
			
			return true;
		}
		else
		{
			
			return false;
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// 每次滑动只移动一项
		if (isSwipeRight(e1, e2)) onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		else
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
