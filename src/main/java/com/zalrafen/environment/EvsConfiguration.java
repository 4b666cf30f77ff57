/*
 * Exposes the ROM configuration file in the EVS directory as typed settings, through one lazily
 * created shared instance. Each getter looks up its key in the inherited configMap and returns a
 * fixed or Constants default when the key is absent. Otherwise it parses the string with the
 * inherited parseBooleanValue, or as an int, long or float, or returns it unchanged. Writes go
 * through UpdateLocalConfigInstance, which clamps or rejects screen-origin values against bounds
 * built from the configured and physical screen sizes, then hands them to the superclass. The
 * physical display size is read from the window manager only when an update finds it unset.
 */
package com.zalrafen.environment;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zalrafen.base.Constants;

import java.io.FileNotFoundException;

/**
 * The constructor is private, so the only way to get an instance is Default(), which keeps it in
 * _instance.
 */
public class EvsConfiguration extends EvsConfigFile {

	/**
	 * Stays null after a failed load, so the next Default() call tries to open the file again.
	 */
	private static EvsConfiguration _instance;

	/**
	 * Default() passes this path to the superclass constructor.
	 */
	public static final String ROM_CONFIG_PATH = EvsConsts.EVS_DIR + "/romConfig.txt";

	// build types
    public static final String TARGET_BETA = "beta";
    public static final String TARGET_BETA_PLUS = "betaPlus";

	// general app configuration keys
	public static final String SCREEN_HEIGHT = "ScreenHeight";
	/**
	 * Each name below is a key looked up in configMap; when the key is missing, the matching
	 * getter returns its own default instead.
	 */
	public static final String SCREEN_WIDTH = "ScreenWidth";
	public static final String SHOW_BORDERS = "ShowBorders";
	public static final String USE_KEYS_SIMULATOR = "UseKeysSimulator";
	public static final String USE_PROXIMITY = "UseProximity";
    public static final String SIMULATE_TOUCH_EVENTS = "SimulateTouchEvents";
    public static final String SCREEN_AUTO_LOCK = "ScreenAutoLock";
	public static final String USE_LOS_SENSORS = "UseLosSensors";
	public static final String UI_AUTO_TRANSITION_TIMEOUT = "UiAutoTransitionTimeout";
	public static final String SCREEN_OFF_TIMEOUT_MS = "ScreenOffTimeoutMs";
	public static final String SCREEN_ORIGIN_X = "ScreenOriginX";
    public static final String SCREEN_ORIGIN_Y = "ScreenOriginY";
    public static final String POPUP_TIMEOUT_MS = "PopupTimeoutMs";
    public static final String PHONE_NAME = "PhoneName";
    public static final String PHONE_TYPE = "PhoneType";
    public static final String PHONE_ADDRESS = "PhoneAddress";
	public static final String BLE_RETRY_INTERVAL_MS = "BleRetryIntervalMs";
	public static final String FORCE_BEARING = "ForceBearing";
	public static final String TURN_WIFI_OFF_UPON_STARTUP = "TurnWifiOffUponStartup";
	public static final String CAMERA_OPEN_TIMEOUT_MS = "CameraOpenTimeoutMs";
	public static final String CAMERA_SAVE_ORIENTATION = "CameraSaveOrientation";
    public static final String PIXELS_MOVE_ON_BOOT = "PixelsMoveOnBoot";
	public static final String MAX_VIDEO_LENGTH_SEC = "MaxVideoLengthSec";
    public static final String VIDEO_TARGET_BIT_RATE_MBIT = "VideoTargetBitRateMbit";
    public static final String SAVE_THUMBNAILS = "SaveThumbnails";
    public static final String UNPINK_IMAGES = "unpinkImages";
    public static final String MIN_BATTERY_LEVEL_CAMERA_ONE_STREAM = "MinBatteryLevelForCameraOneStream";
    public static final String MIN_BATTERY_LEVEL_CAMERA_TWO_STREAM = "MinBatteryLevelForCameraTwoStream";
    public static final String MIN_BATTERY_LEVEL_CAMERA_STILLS = "MinBatteryLevelForCameraStills";


    /**
     * Private keys can be read only through the getters of this class.
     */
    private static final String PHONE_NUMBER_DEBUG = "DefaultPhoneNumber";

	private static final String SCREENSHOT_WITH_PICTURE = "ScreenshotWithPicture";

	private static final String EXTERNAL_CAMERA_PASSWORD = "ExternalCameraPassword";
	private static final String EXTERNAL_CAMERA_SSID = "ExternalCameraSSID";
	private static final String UNITS = "Units";

    public static final String LOG_RIDE_ENABLE = "LogRideEnable";
    private static final String SAVE_LOGCAT = "SaveLogcat";
    private static final String SAVE_TRACE1 = "SaveTrace1";
    private static final String SAVE_KMSG = "SaveKmsg";
    private static final String SAVE_BAT = "SaveBat";
    private static final String SAVE_TOP = "SaveTop";
	private static final String REVERSE_CAROUSEL = "ReverseCarousel";
    private static final String SHOW_HR_INDICATION = "ShowHrIndication";
    public static final String IS_BLE_APP_BOUNDED = "IsBleAppBounded";
    public static final String HAS_FINISHED_SETUP = "hasFinishedSetup";
    public static final String SYSTEM_MESSAGES_HYSTERESIS_SEC = "systemMessagesHysteresisSec";
    public static final String LAST_DOWNLOAD_MEDIA_TS = "lastDownloadedMediaTs";
    public static final String AP_SSID = "ApSsid";
    public static final String AP_PASS = "ApPass";
    public static final String GPS_MODE = "GPSMode";
    private static final String USE_MAGNETIC_NORTH_FIX = "UseMagneticNorthFix";
    private static final String USE_GLOBAL_BUSY = "UseGlobalBusy";
    public static final String FORCE_MAP_LAYER_VISIBLE = "ForceMapLayerVisible";
    public static final String FORCE_MAP_LAYER_VISIBLE_OPACITY = "ForceMapLayerVisibleOpacity";

    public static final String MAX_ALLOW_PATH_ERROR_METERS = "MaxAllowPathErrorMeters";
    public static final String MAX_MAJOR_ALLOW_PATH_ERROR_METERS = "MaxMajorAllowPathErrorMeters";
	/**
	 * getCurrentGlassesTargetType returns this value as stored, with no check against the build
	 * type names above.
	 */
	public static final String TARGET_TYPE = "targetType";
	public static final String CAMERA_MODE = "cameraMode";
	public static final String DEBUG_MENUS = "DebugMenus";

    public static final String USE_TTS = "UseTTS";
    public static final String TTS_SPEECH_RATE = "TtsSpeechRate";
    public static final String TTS_PITCH = "TtsPitch";

	private static final String IS_BLUETOOTH_MENU_IN_SETTINGS_ENABLED = "isBluetoothMenuInSettingsEnabled";
	private static final String BASE_SERVER_URL = "baseServerUrl";
    public static final String RECORD_VIDEO_STREAM_OVERLAY = "RecordVideoStreamOverlay";
    /**
     * The record flags below default to true when their key is missing.
     */
    public static final String RECORD_SECOND_VIDEO_STREAM = "RecordSecondVideoStream";
    public static final String RECORD_FIRST_VIDEO_STREAM = "RecordFirstVideoStream";
    public static final String RECORD_60FPS_VIDEO_STREAM = "RecordVideo60fps";

    private static final String SHOULD_MOVE_VIDEO_TO_BACKGROUND_ON_START_VIDEO = "shouldMoveVideoToBackgroundOnStartVideo";


	/**
	 * Passes on the FileNotFoundException from the superclass constructor; Default() turns it into
	 * a null result.
	 */
	private EvsConfiguration(String fileFullPath) throws FileNotFoundException {
		super(fileFullPath);
	}

    /**
     * Physical display size in pixels. 0 means not yet read, and UpdateLocalConfigInstance then
     * calls getScreenSize before it computes bounds.
     */
    private int _physicalScreenWidth = 0;
    private int _physicalScreenHight = 0;

    /**
     * Reads the default display size into the two fields. When the inherited _ctx is null, nothing
     * changes and both stay 0, so the lookup is tried again on the next update.
     */
    private void getScreenSize() {
        if(_ctx != null) {
            WindowManager wm = (WindowManager) _ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            _physicalScreenWidth = size.x;
            _physicalScreenHight = size.y;
        }
    }

    public boolean reverseCarousel()
	{
		String value = configMap.get(REVERSE_CAROUSEL);
		if (value == null)
		{
			return false;
		}

		return parseBooleanValue(value);
	}

	public boolean useTTS()
	{
        String value = configMap.get(USE_TTS);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
	}

    /**
     * A malformed stored value throws NumberFormatException to the caller; only a missing key
     * gives the 1.1 default.
     */
    public float ttsSpeechRate()
    {
        String val = configMap.get(TTS_SPEECH_RATE);
        if(val == null){
            return 1.1f;
        }
        return Float.parseFloat(val);
    }

    public float ttsPitch()
    {
        String val = configMap.get(TTS_PITCH);
        if(val == null){
            return 1.5f;
        }
        return Float.parseFloat(val);
    }

    public boolean useMagneticNorthFix()
    {
        String value = configMap.get(USE_MAGNETIC_NORTH_FIX);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

    public boolean useGlobalBusy()
    {
        String value = configMap.get(USE_GLOBAL_BUSY);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

    @Override
    public boolean UpdateLocalConfigInstance(String key, String value) {
        try {
            if(_physicalScreenWidth < 1 || _physicalScreenHight < 1)
                getScreenSize();

            // The configured screen size relative to the base size in Constants; it is parsed from
            // configMap on every call.
            float ScaleX = getScreenWidth() / (float) Constants.SCREEN_WIDTH;
            float ScaleY = getScreenHeight() / (float) Constants.SCREEN_HEIGHT;
            float maxScale = Math.max(ScaleX, ScaleY);
            // Capped at 1, so a configured screen larger than the base never widens the range;
            // only shrinking moves the bounds.
            float ScaleFactor = Math.min(1, maxScale);
            // Half the pixels freed by shrinking, always 0 or negative, which lets the origin move
            // left by that much. At scale 1 it is 0.
            int MinX = Math.min(0, (int)((Constants.SCREEN_WIDTH * ScaleFactor - Constants.SCREEN_WIDTH) / 2));
            int MinY = Math.min(0, (int)((Constants.SCREEN_HEIGHT * ScaleFactor - Constants.SCREEN_HEIGHT) / 2));
            // Extra slack on the right and bottom edges, only while the screen is scaled down.
            int aproxPixelError = ScaleFactor < 1 ? 10 : 0;
            // The right edge of the range: physical width minus the base width, widened by the
            // negative MinX and the slack.
            int MaxX = _physicalScreenWidth - Constants.SCREEN_WIDTH - MinX + aproxPixelError;
            int MaxY = _physicalScreenHight - Constants.SCREEN_HEIGHT - MinY + aproxPixelError;


            if (key.equals(SCREEN_ORIGIN_X)) {
                int x = Integer.parseInt(value);
                Log.d("RomConfig","MIN X: " + MinX + ", SCREEN_ORIGIN_X x = " + x +",getScreenWidth() = " + getScreenWidth() + ", prevX = " + getScreenOriginX() + ", _physicalScreenWidth = " + _physicalScreenWidth);
                // Values below the minimum are clamped and stored instead of rejected, so the
                // method still returns the superclass result.
                if ( x < MinX)
                {
                    x = MinX;
                    value = "" + x;
                    Log.d("RomConfig","SCREEN_ORIGIN_X force 0");
                }
                else if (x > MaxX && x > getScreenOriginX())
                {
                    // Rejected only when x is past MaxX and also further right than the stored
                    // origin. A move back to the left from an origin already out of range still
                    // succeeds.
                    Log.d("RomConfig","SCREEN_ORIGIN_X is too right");
                    return false;
                }
            }
            else if (key.equals(SCREEN_ORIGIN_Y))
            {
                int y = Integer.parseInt(value);
                Log.d("RomConfig","MIN Y: " + MinY + ", SCREEN_ORIGIN_Y y = " + y +",getScreenHeight() = " + getScreenHeight() + ", prevY = " + getScreenOriginY() + ", _physicalScreenWidth = " + _physicalScreenHight);
                if ( y < MinY)
                {
                    y = MinY;
                    value = "" + y;
                    Log.d("RomConfig","SCREEN_ORIGIN_Y force 0");
                }
                else if (y > MaxY && y > getScreenOriginY())
                {
                    Log.d("RomConfig","SCREEN_ORIGIN_Y is too low");
                    return false;
                }
            }

        } catch (Exception e) {
            // Any failure, such as a non-numeric value, leaves the stored configuration unchanged
            // and returns false.
            e.printStackTrace();
            return false;
        }
        Log.d("RomConfig","set: " + key + "=" + value);
        // Reached for every key that was not rejected, with value replaced by the clamped number
        // where a clamp applied.
        return super.UpdateLocalConfigInstance(key, value);
    }

    /**
     * Logcat and kmsg saving default to true; the trace, bat and top savers below default to
     * false.
     */
    public boolean saveLogcat()
    {
        String value = configMap.get(SAVE_LOGCAT);
        if (value == null) {
            return true;
        }

        return parseBooleanValue(value);
    }

    public boolean saveKmsg()
	{
        String value = configMap.get(SAVE_KMSG);
        if (value == null) {
            return true;
        }

        return parseBooleanValue(value);
	}

    public boolean saveTrace1Saver()
    {
        String value = configMap.get(SAVE_TRACE1);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

    public boolean saveSystemBat()
	{
        String value = configMap.get(SAVE_BAT);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
	}

    public boolean saveSystemTop()
    {
        String value = configMap.get(SAVE_TOP);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

	public boolean screenshotWithPicture() {
		String value = configMap.get(SCREENSHOT_WITH_PICTURE);
		if (value == null) {
			return false;
		}

		return parseBooleanValue(value);
	}

    public boolean saveThumbnails() {
        String value = configMap.get(SAVE_THUMBNAILS);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

    /**
     * Defaults to true when the key is missing, unlike most flags here.
     */
    public boolean unpinkImages() {
        String value = configMap.get(UNPINK_IMAGES);
        if (value == null) {
            return true;
        }

        return parseBooleanValue(value);
    }

    public boolean logRideEnable() {
        String value = configMap.get(LOG_RIDE_ENABLE);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

	/**
	 * 60 seconds when unset. A non-numeric value throws NumberFormatException, as in the other
	 * numeric getters except PopupTimeoutMs.
	 */
	public int MaxVideoLengthSec() {
		String value = configMap.get(MAX_VIDEO_LENGTH_SEC);
		if (value == null) {
			return 60;
		}

		return Integer.parseInt(value);
	}

    /**
     * 0 when no timestamp has been stored.
     */
    public long LastDownloadedMediaTs() {
        String value = configMap.get(LAST_DOWNLOAD_MEDIA_TS);
        if (value == null) {
            return 0l;
        }
        return Long.parseLong(value);
    }

    public int SystemMessagesHysteresisSec() {
        String value = configMap.get(SYSTEM_MESSAGES_HYSTERESIS_SEC);
        if (value == null) {
            return 15;
        }

        return Integer.parseInt(value);
    }

    public int VideoTargetBitRateMbit() {
        String value = configMap.get(VIDEO_TARGET_BIT_RATE_MBIT);
        if (value == null) {
            return 25;
        }

        return Integer.parseInt(value);
    }

    public int PixelsMoveOnBoot() {
        String value = configMap.get(PIXELS_MOVE_ON_BOOT);
        if (value == null) {
            return 0;
        }

        return Integer.parseInt(value);
    }

	public int CameraOpenTimeoutMs() {
		String value = configMap.get(CAMERA_OPEN_TIMEOUT_MS);
		if (value == null) {
			return 10000;
		}

		return Integer.parseInt(value);
	}

    public boolean CameraSaveOriantation() {
        String value = configMap.get(CAMERA_SAVE_ORIENTATION);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

	/**
	 * Synchronized so that concurrent first calls build only one instance. Returns null if the
	 * file cannot be opened, and callers must handle that.
	 */
	public static synchronized EvsConfiguration Default() {
		if (_instance != null) {
			return _instance;
		}

		try {
			_instance = new EvsConfiguration(ROM_CONFIG_PATH);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		return _instance;
	}

    /**
     * An empty string counts as missing here, so both give true; for most other flags only a
     * missing key selects the default.
     */
    public boolean RecordSecondVideoStream() {
        String value = configMap.get(RECORD_SECOND_VIDEO_STREAM);
        if ((value == null) || (value.length() <= 0)) {
            return true;
        } else {
            return parseBooleanValue(value);
        }
    }

    public boolean RecordFirstVideoStream() {
        String value = configMap.get(RECORD_FIRST_VIDEO_STREAM);
        if ((value == null) || (value.length() <= 0)) {
            return true;
        } else {
            return parseBooleanValue(value);
        }
    }

    public boolean RecordVideoStreamOverlay() {
        String value = configMap.get(RECORD_VIDEO_STREAM_OVERLAY);
        if ((value == null) || (value.length() <= 0)) {
            return true;
        } else {
            return parseBooleanValue(value);
        }
    }


    /**
     * Defaults to true, so Wi-Fi is turned off at startup unless the key says otherwise.
     */
    public boolean TurnWifiOffUponStartup() {

		String value = configMap.get(TURN_WIFI_OFF_UPON_STARTUP);
		if (value == null) {
			return true;
		}

		return parseBooleanValue(value);
	}

	public boolean ShowBorders() {
		String showBorders = configMap.get(SHOW_BORDERS);
		if (showBorders == null) {
			return false;
		}

		return parseBooleanValue(showBorders);
	}

	public boolean UseKeysSimulator() {
		String useKeysSimulator = configMap.get(USE_KEYS_SIMULATOR);
		if (useKeysSimulator == null) {
			return false;
		}

		return parseBooleanValue(useKeysSimulator);
	}

	public boolean UseProximity() {
		String useProximity = configMap.get(USE_PROXIMITY);
		if (useProximity == null) {
			return false;
		}

		return parseBooleanValue(useProximity);
	}

    public boolean ScreenAutoLock() {
        String value = configMap.get(SCREEN_AUTO_LOCK);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

	public boolean UseLosSensors() {
		String useLosSensors = configMap.get(USE_LOS_SENSORS);
		if (useLosSensors == null) {
			return false;
		}

		return parseBooleanValue(useLosSensors);
	}

	public boolean ForceBearing() {
		String forceBearing = configMap.get(FORCE_BEARING);
		if (forceBearing == null) {
			return false;
		}

		return parseBooleanValue(forceBearing);
	}

	public int BleRetryIntervalMs() {
		String value = configMap.get(BLE_RETRY_INTERVAL_MS);
		if (value == null) {
			return 20000;
		}

		return Integer.parseInt(value);
	}

	/**
	 * 0 when unset; the value is returned without any range check.
	 */
	public int UiAutoTransitionTimeout() {
		String UiTransitionTimeout = configMap.get(UI_AUTO_TRANSITION_TIMEOUT);
		if (UiTransitionTimeout == null) {
			return 0;
		}

		return Integer.parseInt(UiTransitionTimeout);
	}

	public int ScreenOffTimeoutMs() {
		String ScreenOffTimeoutMs = configMap.get(SCREEN_OFF_TIMEOUT_MS);
		if (ScreenOffTimeoutMs == null) {
			return Constants.SCREEN_OFF_TIMEOUT_MS_DEFAULT;
		}

		return Integer.parseInt(ScreenOffTimeoutMs);
	}

	/**
	 * The only numeric getter that swallows a parse failure and falls back to the default instead
	 * of throwing.
	 */
	public int PopupTimeoutMs() {
        String value = configMap.get(POPUP_TIMEOUT_MS);
        if (value == null) {
            return Constants.POPUP_TIMEOUT_MS_DEFAULT;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return Constants.POPUP_TIMEOUT_MS_DEFAULT;
        }
	}

    /**
     * These string getters call the inherited GetCustom rather than reading configMap directly.
     */
    public String getDebugDefaultPhoneNumber() {
        return GetCustom(PHONE_NUMBER_DEBUG);
    }

    public String getPhoneName() {
        return GetCustom(PHONE_NAME);
    }

    public String getPhoneType() {
        return GetCustom(PHONE_TYPE);
    }

    public String getPhoneAddress() {
        return GetCustom(PHONE_ADDRESS);
    }

    public boolean isBleAppBounded() {
        String value = configMap.get(IS_BLE_APP_BOUNDED);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

    /**
     * Reports only whether the key exists: null when absent, otherwise an empty string whatever
     * the stored value is.
     */
    public String hasFinishedSetupFlag() {
        String value = configMap.get(HAS_FINISHED_SETUP);
        if (value == null) {
            return null;
        }

        return "";
    }

    public boolean hasFinishedSetup() {
        String value = configMap.get(HAS_FINISHED_SETUP);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

	// x
	public int getScreenOriginX() {
		// UpdateLocalConfigInstance also uses this as the previous origin when it decides whether
		// a move to the right is allowed.
		String screenOriginX = configMap.get(SCREEN_ORIGIN_X);
		if (screenOriginX == null) {
			return Constants.SCREEN_ORIGIN_X;
		}

		return Integer.parseInt(screenOriginX);
	}

    public int getScreenOriginY() {
        String screenOriginY = configMap.get(SCREEN_ORIGIN_Y);
        if (screenOriginY == null) {
            return Constants.SCREEN_ORIGIN_Y;
        }

        return Integer.parseInt(screenOriginY);
    }

	public boolean IsTargetHardware() {

		// A literal key with no named constant; it defaults to true.
		String value = configMap.get("IsTargetHardware");
		if (value == null) {
			return true;
		}

		return parseBooleanValue(value);
	}

	public boolean SimulateTouchEvents() {

		String value = configMap.get(SIMULATE_TOUCH_EVENTS);
		if (value == null) {
			return false;
		}

		return parseBooleanValue(value);
	}

	public int getScreenWidth() {
		// The configured logical width, which UpdateLocalConfigInstance divides by the base width
		// to get the scale.
		String screenWidth = configMap.get(SCREEN_WIDTH);
		if (screenWidth == null) {
			return Constants.SCREEN_WIDTH;
		}

		return Integer.parseInt(screenWidth);
	}

	public int getScreenHeight() {
		String screenHeight = configMap.get(SCREEN_HEIGHT);
		if (screenHeight == null) {
			return Constants.SCREEN_HEIGHT;
		}

		return Integer.parseInt(screenHeight);
	}

	/**
	 * Returns the text "UNDEFINED" when unset, so callers should compare against it rather than
	 * null.
	 */
	public String getExternalWifiCameraSSID() {
        String externalCameraSSID = configMap.get(EXTERNAL_CAMERA_SSID);
		if (externalCameraSSID == null) {
			return "UNDEFINED";
		}

		return externalCameraSSID;
	}

	public String getExternalWifiCameraPassword() {
        String externalCameraPassword = configMap.get(EXTERNAL_CAMERA_PASSWORD);
        if (externalCameraPassword == null) {
			return "UNDEFINED";
		}

		return externalCameraPassword;
	}

	/**
	 * A missing key or a name that matches no UnitsType constant gives imperial. The match is
	 * case-sensitive, so "Metric" also falls back.
	 */
	public UnitsType getUnitsType() {
        String units = configMap.get(UNITS);
        if (units == null) {
			return UnitsType.imperial;
		}

		try {
            return UnitsType.valueOf(units);
		} catch (Exception e) {
			e.printStackTrace();
			return UnitsType.imperial;
		}
	}

    public boolean ShowHrIndication() {

        String value = configMap.get(SHOW_HR_INDICATION);
        if (value == null) {
            return true;
        }

        return parseBooleanValue(value);
    }

    public boolean ForceMapLayerVisible() {

        String value = configMap.get(FORCE_MAP_LAYER_VISIBLE);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

    /**
     * 0.5 when unset; the parsed value is not clamped to any range.
     */
    public float ForceMapLayerVisibleOpacity() {

        String opacity = configMap.get(FORCE_MAP_LAYER_VISIBLE_OPACITY);
        if (opacity == null) {
            return 0.5f;
        }

        return Float.parseFloat(opacity);
    }

    public int getMaxAllowPathErrorMeters() {
        String value = configMap.get(MAX_ALLOW_PATH_ERROR_METERS);
        if (value == null) {
            return 10;
        }

        return Integer.parseInt(value);
    }

    public int getMaxMajorAllowPathErrorMeters() {
        String value = configMap.get(MAX_MAJOR_ALLOW_PATH_ERROR_METERS);
        if (value == null) {
            return 50;
        }

        return Integer.parseInt(value);
    }

	public String getCurrentGlassesTargetType() {

		String glassesTargetType = configMap.get(TARGET_TYPE);
		if (glassesTargetType == null) {
			return "UNDEFINED";
		}

		return glassesTargetType;
	}

	public String getBaseServerUrl() {

		String value = configMap.get(BASE_SERVER_URL);
		if (value == null) {
			return "http://go.glasses.example";
		}

		return value;
	}

	public int cameraMode() {

		String cameraMode = configMap.get(CAMERA_MODE);
		if (cameraMode == null) {
			return 1;
		}

		return Integer.parseInt(cameraMode);
	}

	public boolean useDebugMenus() {

		String value = configMap.get(DEBUG_MENUS);
		if (value == null) {
			return false;
		}

		return parseBooleanValue(value);
	}

    /**
     * Unlike most getters, these two return null when the key is missing.
     */
    public String getApSSID() {
        return configMap.get(AP_SSID);
    }

    public String getApPass() {
        return configMap.get(AP_PASS);
    }

    /**
     * Falls back to "force_phone" and returns any stored string without checking it.
     */
    public String GPSMode() {
        String value = configMap.get(GPS_MODE);
        if (value == null) {
            return "force_phone";
        }

        return value;
    }

	public boolean isBluetoothMenuInSettingsEnabled() {

		String val = configMap.get(IS_BLUETOOTH_MENU_IN_SETTINGS_ENABLED);
		if (val == null) {
			return false;
		}

		return parseBooleanValue(val);
	}

	/**
	 * Reads the shared Default() instance, not this object, and returns true whenever the base
	 * server URL does not contain the default host name.
	 */
	public boolean isDeveloperMode(){
		return !Default().getBaseServerUrl().contains("go.glasses.example");
	}

    public boolean shouldMoveVideoToBackgroundOnStartVideo() {
        String value = configMap.get(SHOULD_MOVE_VIDEO_TO_BACKGROUND_ON_START_VIDEO);
        if (value == null) {
            return false;
        }

        return parseBooleanValue(value);
    }

    /**
     * 60 fps recording is on unless the key says otherwise.
     */
    public boolean record60FPS() {
        String value = configMap.get(RECORD_60FPS_VIDEO_STREAM);
        if (value == null) {
            return true;
        }

        return parseBooleanValue(value);
    }

    /**
     * Default battery thresholds: 15 for one stream, 20 for two streams, 10 for stills.
     */
    public int MinBatteryLevelForCameraOneStream() {
        String value = configMap.get(MIN_BATTERY_LEVEL_CAMERA_ONE_STREAM);
        if (value == null) {
            return 15;
        }

        return Integer.parseInt(value);
    }

    public int MinBatteryLevelForCameraTwoStream() {
        String value = configMap.get(MIN_BATTERY_LEVEL_CAMERA_TWO_STREAM);
        if (value == null) {
            return 20;
        }

        return Integer.parseInt(value);
    }

    public int MinBatteryLevelForCameraStills() {
        String value = configMap.get(MIN_BATTERY_LEVEL_CAMERA_STILLS);
        if (value == null) {
            return 10;
        }

        return Integer.parseInt(value);
    }
}
