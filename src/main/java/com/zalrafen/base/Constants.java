/*
 * Holds the shared action names, extra keys, service and package names, and screen defaults that
 * components exchange through broadcast intents. Many actions are built by string concatenation,
 * so changing a prefix or suffix changes every name derived from it. In this document,
 * ControllersHandlerReceiver matches the plain button actions by exact string equality and
 * broadcasts TOUCH_OK_INTENT. EvsBaseActivity divides the configured screen size by SCREEN_WIDTH
 * and SCREEN_HEIGHT to get its content scale. The private constructor keeps the class from being
 * instantiated.
 */
package com.zalrafen.base;

public class Constants {
	/**
	 * Action of the location broadcast; LOCATION_EVENT_EXTRA names the extra that goes with it.
	 */
	public static final String LOCATION_INTENT = "evs.rflocation";
	public static final String LOCATION_EVENT_EXTRA = "location";
	
	/**
	 * The broadcast action ends in ".sys", the same suffix that SYSINT appends to the custom
	 * actions below.
	 */
	public static final String GPS_STATE_INTENT = "evs.gps.state.sys";
	public static final String GPS_STATE_SYSTEM_PROPERTY = "evs.usegps.type";
	
	public static final String MESSAGE_NOTIFICATION_FROM = "msg.notification.from";
	public static final String MESSAGE_NOTIFICATION_TITLE = "msg.notification.title";
	public static final String MESSAGE_NOTIFICATION_CONTENT = "msg.notification.content";
	public static final String MESSAGE_NOTIFICATION_APP_NAME = "msg.notification.app.name";
	
	public static final String ACTIVITY_INTET = "ACTIVITY.ACTION.INTENT";
	
	public static final String MY_GLASSES_SERVICE_UPDATED="com.zalrafen.my.glasses.service.updated";
	
	//////weather update event
	public static final String WEATHER_UPDATED_INTENT = "com.evs.weather.updated";
	/**
	 * Derived from the action, so the key reads "com.evs.weather.updated.RAW_DATA_KEY" and follows
	 * any change to WEATHER_UPDATED_INTENT.
	 */
	public static final String WEATHER_UPDATED_INTENT_KEY = WEATHER_UPDATED_INTENT + ".RAW_DATA_KEY";
	
	//////wifi scan results event
	public static final String WIFI_SCAN_RESULTS_INTENT = "WIFI_SCAN_RESULTS_INTENT";
	
	public static final String WIFI_CONNECTION_STATUS_INTENT = "WIFI_CONNECTION_STATUS_INTENT";

	
	
	/**
	 * ControllersHandlerReceiver broadcasts this action for every event it accepts, before it runs
	 * the listener callback.
	 */
	public static final String TOUCH_OK_INTENT = "com.evs.TOUCH_OK_INTENT";
	
	/**
	 * Unlike the reverse-domain actions around them, these names are bare upper-case strings, so
	 * they must match their receivers letter for letter.
	 */
	public static final String INT_ABOUT_TO_SHOTDOWN = "INT_ABOUT_TO_SHOTDOWN";
	public static final String INT_ABOUT_TO_REBOOT = "INT_ABOUT_TO_REBOOT";
	
	// hfp stuff
	public static final String ANSWER_CALL = "evs.hfp.answer";
	public static final String REJECT_CALL = "evs.hfp.reject";
	public static final String REDIAL_CALL = "evs.hfp.redial";
	public static final String HANG_CALL = "evs.hfp.hang";
	public static final String DO_CALL = "evs.hfp.call";
	public static final String HFP_SET_VOL = "evs.hfp.set_vol";
	public static final String EXTRA_CALL_NUMBER = "number";
	public static final String DO_TOAST = "evs.do.toast";
	public static final String EXTRA_MESSAGE = "message";
	public static final String SYSINT = ".sys";	// suffix appended to an intent to mark it as a system intent
	
	// custom intents
	public static final String CUSTOM_INTENT_PREFIX = "vg.custom.intent.action";
	/**
	 * Each action is the prefix plus a suffix, for example "vg.custom.intent.action.forward".
	 * ControllersHandlerReceiver compares incoming actions against forward, backward, button_up,
	 * button_down and bottom_tap with exact equals.
	 */
	public static final String IN_CUSTOM_INTENT_BOTTOM_FORWARD = CUSTOM_INTENT_PREFIX+".forward";
	public static final String IN_CUSTOM_INTENT_BOTTOM_BACKWARD = CUSTOM_INTENT_PREFIX+".backward";
	public static final String IN_CUSTOM_INTENT_BUTTOM_UP = CUSTOM_INTENT_PREFIX+".button_up";
	public static final String IN_CUSTOM_INTENT_BUTTOM_DOWN = CUSTOM_INTENT_PREFIX+".button_down";
	public static final String IN_CUSTOM_INTENT_BOTTOM_LONG_TAP = CUSTOM_INTENT_PREFIX+".bottom_long_tap";
	public static final String IN_CUSTOM_INTENT_BOTTOM_TAP = CUSTOM_INTENT_PREFIX+".bottom_tap";
    public static final String IN_CUSTOM_INTENT_BOTTOM_DOUBLE_TAP = CUSTOM_INTENT_PREFIX+".bottom_double_tap";
    public static final String IN_CUSTOM_INTENT_SHORT_PROX = CUSTOM_INTENT_PREFIX+".short_prox";	
	public static final String IN_CUSTOM_INTENT_VOICE_TRIGGER = CUSTOM_INTENT_PREFIX+".voice_trigger";	
    public static final String IN_CUSTOM_INTENT_KEY_EVENT = CUSTOM_INTENT_PREFIX+".key_event";
    public static final String IN_CUSTOM_INTENT_CRASH_DIALOG = CUSTOM_INTENT_PREFIX+".crash_dialog";
	/**
	 * Key name for the key code extra, kept separate from the action strings.
	 */
	public static final String KEY_EVENT_CODE_EXTRA_KEY = "KEY_EVENT_CODE_EXTRA_KEY";
	
	
	/**
	 * Each system variant is the plain action plus SYSINT, for example
	 * "vg.custom.intent.action.forward.sys". It never equals its plain action, so
	 * ControllersHandlerReceiver's equality checks do not dispatch it.
	 */
	public static final String IN_CUSTOM_INTENT_BOTTOM_FORWARD_SYS = IN_CUSTOM_INTENT_BOTTOM_FORWARD + SYSINT;
	public static final String IN_CUSTOM_INTENT_BOTTOM_BACKWARD_SYS = IN_CUSTOM_INTENT_BOTTOM_BACKWARD + SYSINT;
	public static final String IN_CUSTOM_INTENT_BUTTOM_UP_SYS = IN_CUSTOM_INTENT_BUTTOM_UP + SYSINT;
	public static final String IN_CUSTOM_INTENT_BUTTOM_DOWN_SYS = IN_CUSTOM_INTENT_BUTTOM_DOWN + SYSINT;
	public static final String IN_CUSTOM_INTENT_BOTTOM_LONG_TAP_SYS = IN_CUSTOM_INTENT_BOTTOM_LONG_TAP + SYSINT;
	public static final String IN_CUSTOM_INTENT_BOTTOM_TAP_SYS = IN_CUSTOM_INTENT_BOTTOM_TAP + SYSINT;
    public static final String IN_CUSTOM_INTENT_BOTTOM_DOUBLE_TAP_SYS = IN_CUSTOM_INTENT_BOTTOM_DOUBLE_TAP + SYSINT;	
	/**
	 * These system actions have no plain counterpart, so ".sys" is written into the literal
	 * instead of being appended from SYSINT; the resulting names have the same shape.
	 */
	public static final String IN_CUSTOM_INTENT_OPEN_CAMERA_SYS = CUSTOM_INTENT_PREFIX+".openCamera.sys";	
	public static final String IN_CUSTOM_INTENT_CLOSE_CAMERA_SYS = CUSTOM_INTENT_PREFIX+".closeCamera.sys";	
	public static final String IN_CUSTOM_INTENT_OPEN_VIDEO_SYS = CUSTOM_INTENT_PREFIX+".openVideo.sys";	
	public static final String IN_CUSTOM_INTENT_CLOSE_VIDEO_SYS = CUSTOM_INTENT_PREFIX+".closeVideo.sys";
	public static final String IN_CUSTOM_INTENT_TAKE_PICTURE_SYS = CUSTOM_INTENT_PREFIX+".takePicture.sys";
	public static final String IN_CUSTOM_INTENT_POWER_LONG_PRESS_SYS = CUSTOM_INTENT_PREFIX+".long_press_power.sys";
	public static final String IN_CUSTOM_INTENT_SHORT_PROX_SYS = IN_CUSTOM_INTENT_SHORT_PROX + SYSINT;		
	public static final String IN_CUSTOM_INTENT_VOICE_TRIGGER_SYS = IN_CUSTOM_INTENT_VOICE_TRIGGER + SYSINT;
	public static final String IN_CUSTOM_INTENT_SCREEN_ON_SYS = CUSTOM_INTENT_PREFIX+".screen_on.sys";
	public static final String IN_CUSTOM_INTENT_KEY_EVENT_SYS  = IN_CUSTOM_INTENT_KEY_EVENT + SYSINT;
	public static final String IN_CUSTOM_INTENT_CRASH_DIALOG_SYS = IN_CUSTOM_INTENT_CRASH_DIALOG + SYSINT;
	
	/**
	 * These two carry no ".sys" suffix, even though they share the custom prefix.
	 */
	public static final String IN_CUSTOM_INTENT_FINISH_ACTVITY = CUSTOM_INTENT_PREFIX+".finish_activity";
	public static final String IN_CUSTOM_INTENT_CONTROLS_ACTIVATION = CUSTOM_INTENT_PREFIX+".controls_activation";



	/**
	 * Extra key for a package name passed along with an intent.
	 */
	public static final String INTENT_PACKAGE_NAME = "packageName";
	
	// meta-data
	public static final String META_APP_RUN_IN_BG = "app_run_in_bg";
	public static final String META_APP_TYPE = "app_is_vg";


	// video & images
	public static final String VideoRecordedIntent 				= "com.evs.video.recording.ended.intent";
	/**
	 * Derived, so it reads "com.evs.video.recording.ended.intent.path.key".
	 */
	public static final String VideoRecordedIntentVideoPathKey 	= VideoRecordedIntent + ".path.key";
	public static final String PictureTakenIntent				= "com.evs.picture.taken..intent";
	/**
	 * Written out in full rather than derived from PictureTakenIntent, so changing one string does
	 * not change the other.
	 */
	public static final String PictureTakenIntentPicturePathKey	= "com.evs.picture.taken.intent.path.key";
	
	
/// services
	public static final String ACTIVITY_SERVICE_INTENT = "com.evs.activitymanager.service.EvsActivityManagerService";
	public static final String CONTROLS_SERVICE_INTENT = "vg.com.services.ControlsService";
	public static final String SYSTEM_LOGGING_SERVICE = "evs.com.services.systemlogging";
	public static final String POPUP_SERIVCE_INTENT = "vg.com.popup.service.PopupService";
    public static final String BT_SERIVCE_INTENT = "com.zalrafen.services.EvsBluetoothService";
    public static final String SPEECH_RECOGNITION_INTENT = "com.zalrafen.services.SpeechRecognitionService";
    public static final String PACKAGE_OPEN_INTENT = "com.zalrafen.services.packageOpen";
    public static final String ACTIVATE_CONTROLS_INTENT = "com.zalrafen.services.activate.controls";

	
	/// APP PAGE TYPES (APP_TYPE)
	public static final int APPTYPE_EVS = 0;
	public static final int APPTYPE_USER = 1;
	public static final int APPTYPE_NA = 2;

	// screen off timeout
	public static final int SCREEN_OFF_TIMEOUT_MS_DEFAULT = 30000;
	public static final int POPUP_TIMEOUT_MS_DEFAULT = 5000;
	
	// screen size 640/480
	public static final int SCREEN_WIDTH = 640;
	public static final int SCREEN_HEIGHT = 480;
	
	// screen origin
	public static final int SCREEN_ORIGIN_X = 50;
	public static final int SCREEN_ORIGIN_Y = 50;
	
	
	// Calls
	public static final String INCOMING_CALL_MSG = "Incoming Call";
	
// power off action to glasses
	public static final String INT_POWEROFF = "INT_ENT_EVS_POWER_OFF";

	/**
	 * Bare action strings with the shared "INT_ENT_EVS_" prefix for power, launcher and time
	 * commands.
	 */
	public static final String INT_REBOOT = "INT_ENT_EVS_REBOOT";
	public static final String INT_SHOTDOWN = "INT_ENT_EVS_SHOTDOWN";
	public static final String INT_SHOW_LAUNCHER = "INT_ENT_EVS_SHOW_LAUNCHER";
	public static final String INT_SET_TIME = "INT_ENT_EVS_SET_TIME";
	
	public static final String INT_CONFIG_UPDATE_REQUEST_SYS = "INT_CONFIG_UPDATE_REQUEST_SYS";
    public static final String INT_COM_EVS_BLE_CONFIG_DEVICE_CHANGED = "com.evs.ble.config.device.changed";
	
	public static final String INT_SCREEN_CONFIG_UPDATE_SYS = "INT_SCREEN_CONFIG_UPDATE_SYS";
	/**
	 * Extra keys for the origin values carried by INT_SCREEN_CONFIG_UPDATE_SYS.
	 */
	public static final String INT_SCREEN_CONFIG_EXTRA_ORIGIN_X = "ScreenOriginX";
	public static final String INT_SCREEN_CONFIG_EXTRA_ORIGIN_Y = "ScreenOriginY";
	
	// open system screen
	public static final String INT_ACTION_OPEN_SYSTEM_SCREEN_PREFIX = "com.zalrafen.action.open_system_screen.";
	/**
	 * The prefix ends in a dot, so appending a screen name yields, for example,
	 * "com.zalrafen.action.open_system_screen.OtaActivity".
	 */
	public static final String INT_ACTION_OPEN_SYSTEM_SCREEN_OTA_UPDATE_FINISHED = INT_ACTION_OPEN_SYSTEM_SCREEN_PREFIX + "OtaUpdateFinished";
	public static final String INT_ACTION_OPEN_SYSTEM_SCREEN_NOTIFICATION_CENTER = INT_ACTION_OPEN_SYSTEM_SCREEN_PREFIX + "NotificationCenterActivity";
	public static final String INT_ACTION_OPEN_SYSTEM_SCREEN_OTA = INT_ACTION_OPEN_SYSTEM_SCREEN_PREFIX + "OtaActivity";
	
	
	// ota update event
	public static final String INT_ACTION_OPEN_SYSTEM_SCREEN_OTA_EVENT = "com.zalrafen.ota.update";
	
	// packages
	public static final String LAUNCHER_PACKAGE_NAME = "com.zalrafen.launcher";
	public static final String FRAMEWORK_SERVICES_PACKAGE_NAME = "com.zalrafen.framework";
	public static final String SYSTEM_SCREENS_PACKAGE_NAME = "com.zalrafen.systemscreens";
	

    // adjustment state
	public static final String ADJUSTEMENT_STATE_UPDATE_INTENT = "evs.com.adjustmen.updated";

    // friends location
    public static final String FRIENDS_LOCATION_SHARE_STATE_INTENT = "evs.com.friends.location.share.state.updated";
    /**
     * Friends location and info events use separate actions, so receivers register for each one
     * they need.
     */
    public static final String FRIENDS_LOCATION_EVENT_INTENT = "evs.com.friends.location.event.intent";
    public static final String FRIENDS_INFO_EVENT_INTENT = "evs.com.friends.info.event.intent";

	/**
	 * Private, so the class serves only as a holder of static constants.
	 */
	private Constants() {}
}
