package com.elmeren.shopping_list;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * The main list. While the preference check_drag_coche is on, pressing a row and moving drags
 * it: releasing over a row calls the drop listener with (from, to), releasing outside the list
 * calls the remove listener. A press without a move stays a tap or a long press.
 */
public class DragListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private int mFrom = INVALID_POSITION;
	private float mStartY;
	private boolean mDragging;
	private final int mTouchSlop;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean drag = PreferenceManager.getDefaultSharedPreferences(getContext())
					.getBoolean("check_drag_coche", true);
			mFrom = drag ? pointToPosition(x, y) : INVALID_POSITION;
			mStartY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mFrom != INVALID_POSITION && Math.abs(y - mStartY) > mTouchSlop) {
				mDragging = true;
				// the list forgets the press: no tap, long press or scroll comes of this gesture
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mDragging)
				return true;
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
					if (mRemoveListener != null)
						mRemoveListener.remove(mFrom);
				} else {
					int to = pointToPosition(x, y);
					if (to != INVALID_POSITION && mDropListener != null)
						mDropListener.drop(mFrom, to);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
