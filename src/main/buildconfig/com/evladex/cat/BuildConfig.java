package com.evladex.cat;

/**
 * Auto-generated build configuration.
 */
public final class BuildConfig {

	public static final boolean DEBUG = Boolean.parseBoolean("true");
	public static final String APPLICATION_ID = "com.evladex.cat";
	public static final String BUILD_TYPE = "debug";
	public static final int VERSION_CODE = 5;
	public static final String VERSION_NAME = "2.0.0";
	public static final String GOOGLE_WEB_CLIENT_ID = "${google.web.client.id}";
	public static final String MESSENGER_WSS = "${messenger.wss}";
}
