package com.crittercism.unityplugin;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
