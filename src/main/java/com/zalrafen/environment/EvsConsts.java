/*
 * Holds fixed storage paths and file names for app data, media, rides and user profile files.
 * Every path except the profile directory is a fixed /sdcard or /storage string; the profile
 * directory is built from the platform's external storage root when the class loads.
 */
package com.zalrafen.environment;

import android.os.Environment;

public class EvsConsts {

	//main
	public static final String EVS_DIR = "/sdcard/" + "zalrafen";
	public static final String EVS_PICTURES_DIR = "/sdcard/Pictures";
	public static final String THUMBNAILS_FOLDER_NAME = ".thumbnails";
	public static final String EVS_VIDEO_DIR = "/sdcard/Movies";
	public static final String EVS_APPS = EVS_DIR + "/apps";
	public static final String EVS_MUSIC_DIR = "/sdcard/Music";
	public static final String EVS_RIDE_SUMMARY = "/sdcard/Rides";
	/**
	 * The only path here that ends with a slash, so names such as EVS_PROFILE_IMAGE_NAME can be
	 * appended to it directly.
	 */
	public static final String EVS_PROFILE_DIR = Environment.getExternalStorageDirectory() + "/zalrafen/UserProfile/";
	public static final String EVS_PROFILE_IMAGE_NAME = "profile.png";
	public static final String EVS_USER_PREFERENCES_FILE_NAME = "preferences.txt";
	public static final String EVS_USER_TOKEN_FILE_NAME = "token.txt";

	//sdcard
	public final static String EVS_SDCARD = "/storage/sdcard1";
}
