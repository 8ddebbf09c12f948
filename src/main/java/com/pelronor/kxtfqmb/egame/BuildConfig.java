package com.pelronor.kxtfqmb.egame;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
