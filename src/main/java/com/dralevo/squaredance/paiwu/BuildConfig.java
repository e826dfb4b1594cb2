package com.dralevo.squaredance.paiwu;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.dralevo.squaredance.paiwu";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "qn10009";
	public static final int VERSION_CODE = 6;
	public static final String VERSION_NAME = "1.1.4";
}
