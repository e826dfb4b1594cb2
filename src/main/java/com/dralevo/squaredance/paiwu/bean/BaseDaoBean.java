/*
 * Gives each subclass an int id and a creation timestamp in milliseconds.
 */
package com.dralevo.squaredance.paiwu.bean;

import java.io.Serializable;

public class BaseDaoBean implements Serializable {
    public int id;
    public long longtime=System.currentTimeMillis();
}
