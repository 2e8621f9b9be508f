/*
 * Gesture contract: takes MotionEvents, reports whether scaling is under way, and forwards
 * gestures to a listener.
 */
package com.miviren.flower.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);
}
