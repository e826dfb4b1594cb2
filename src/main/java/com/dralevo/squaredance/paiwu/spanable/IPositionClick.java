/*
 * Callback that receives the integer position bound to a clicked span.
 */
package com.dralevo.squaredance.paiwu.spanable;

public interface IPositionClick {
    public void onClick(int position);
}
