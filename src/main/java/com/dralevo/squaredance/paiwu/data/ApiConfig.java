/*
 * Root server URL, kept in a non-final static field so it can be reassigned.
 */
package com.dralevo.squaredance.paiwu.data;

/**
 * 网页地址的根
 */
public class ApiConfig {

    public static String baseUrl = "https://api.dance-platform.example/";
}
