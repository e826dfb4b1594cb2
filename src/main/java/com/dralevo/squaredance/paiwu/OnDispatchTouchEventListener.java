/*
 * Callback interface that receives a dispatched MotionEvent and answers with a boolean.
 */
package com.dralevo.squaredance.paiwu;

import android.view.MotionEvent;

public interface OnDispatchTouchEventListener {
	public abstract boolean onDispatch(MotionEvent event);
}
