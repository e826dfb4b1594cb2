package com.lidroid.xutils.exception;

/**
 * Replacement for xUtils 2's DbException (xUtils is not served by any registry): the checked
 * error of every database call of DbUtils.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
