/*
 * Callback that receives the object bound to a clicked text span.
 */
package com.dralevo.squaredance.paiwu.spanable;

public interface IObjectClick {
    public void onClick(Object obj);
}
