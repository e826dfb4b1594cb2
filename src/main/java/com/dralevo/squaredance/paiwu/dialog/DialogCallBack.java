/*
 * Receives the zero-based list index of the option button tapped in ActionSheetDialog.
 */
package com.dralevo.squaredance.paiwu.dialog;

public interface DialogCallBack {
    void onClick(int position);
}
