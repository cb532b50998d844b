package com.wellazo.webwrapper;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
