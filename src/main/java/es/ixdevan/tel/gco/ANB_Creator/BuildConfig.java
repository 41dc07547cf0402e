package es.ixdevan.tel.gco.ANB_Creator;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
