/*
 * Callback interface that receives a key-down code and KeyEvent and answers with a boolean.
 */
package com.dralevo.squaredance.paiwu;

import android.view.KeyEvent;

public interface OnKeyEventListener {
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);
}
