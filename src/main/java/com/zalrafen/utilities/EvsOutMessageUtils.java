/*
 * Packs outgoing messages into intents with the action OUTMESSAGE. A body is a 4-byte JSON length,
 * the Gson-serialized object, then any raw bytes, and the message type travels as its enum
 * ordinal. The createEventResultOutIntent overloads first wrap result, message and content into an
 * EvsEventResult. Every overload ends in the four-argument createOutIntent, which puts bodies
 * under 256 KiB inline and writes larger or forced ones to a temp file in the IPC cache directory,
 * sending only its path. getMessageType and getMessageData read the type and the inline body back
 * out of the extras.
 */
package com.zalrafen.utilities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;

public class EvsOutMessageUtils
{
    /**
     * The directory must already exist: createTempFile does not create it, and the intent is then
     * sent without a body.
     */
    public static final String IPC_CACHE_DIR             = "/sdcard/zalrafen/system/ipcCache";

    public static final String INTENT_OUT_MESSAGE        = "OUTMESSAGE";
    public static final String INTENT_EXTRA_DATA         = "data";
    public static final String INTENT_EXTRA_JSON_DATA    = "jsonData";
    public static final String INTENT_EXTRA_DATA_FROMFILE= "data_from_file";
    public static final String INTENT_METADATA_SIZE      = "INTENT_METADATA_SIZE";
    public static final String INTENT_EXTRA_MSG_TYPE     = "type";


    private static String TAG = "EvsOutMessage";

    /**
     * Ordinals are sent across processes, so new entries belong at the end and existing ones must
     * keep their order, or receivers decode the wrong type.
     */
    public enum messageType {
        routesListResult,
        routeUploadResult,
        routeDeleteResult,
        previewImage,
        rideSetupFile,
        rideActivities,
        rideActivityGpx,
        rideActivityDeleteResult,
        imalive,
        openUrl,
        hotspotDataResult,
        mediaFilesListResult,
        wifiListResult,
        wifiConnectionResult,
        bugReportResult,
        canGenerateBugReportResult,
        phoneNotificationResult,
        rideFileActivitySummaryResult,
        rideUnSyncedActivitiesResult,
        systemInformationResult,
        getHTTP,
        gpsFileSaveResult,
        batteryState,
        rideState,
        cameraState,
        cyclingSingleSensorState,
        cyclingFullSensorsState,
        otaState,
        glassesStorageState,
        gpsState,
        friendsLocationShareState,
        AdjustmentState,
        workoutListResult,
        workoutUploadResult,
        workoutDeleteResult,
        workoutDataRequestResult,
        filesCountRequestResult
    }

    static public class EvsEventResult
    {
        public String result;
        public String message;
        public JsonElement content;

        /**
         * Only the exact string "OK" counts as success; a null result is not ok.
         */
        public boolean isOk() { return result != null && result.equals("OK"); }
    }
    static private final Gson gson = new Gson();

    private static EvsEventResult createEventResultInternal(String result,
                                                            String message,
                                                            Object content)
    {
        EvsEventResult    eventRes  = new EvsEventResult();
        // The content is turned into a JsonElement tree now, so the whole result later serializes
        // as nested JSON.
        eventRes.content            = gson.toJsonTree(content);
        eventRes.result             = result;
        eventRes.message            = message;
        return eventRes;
    }

    public static Intent createEventResultOutIntent(EvsOutMessageUtils.messageType type,EvsEventResult eventResult)
    {
        // Null data means the body holds only the length-prefixed JSON.
        return createOutIntent(type,eventResult,null,false);
    }

    public static Intent createEventResultOutIntent(EvsOutMessageUtils.messageType type,
                                                            String result,
                                                            String message,
                                                            Object content,
                                                            byte[] data,
                                                            boolean forceFilePath)
    {
        EvsEventResult eventRes  = createEventResultInternal(result,message,content);
        return createOutIntent(type,eventRes,data, forceFilePath);
    }

    public static Intent createEventResultOutIntent(EvsOutMessageUtils.messageType type,
                                                            String result,
                                                            String message,
                                                            Object content,
                                                            byte[] data)
    {
        EvsEventResult eventRes  = createEventResultInternal(result,message,content);
        return createOutIntent(type,eventRes,data,false);
    }

    public static Intent createEventResultOutIntent(EvsOutMessageUtils.messageType type,
                                                            String result,
                                                            String message,
                                                            Object content)
    {
        EvsEventResult eventRes  = createEventResultInternal(result,message,content);
        // Goes through the three-argument createOutIntent, which supplies an empty byte array
        // before reaching the four-argument form.
        return createOutIntent(type,eventRes,false);
    }

    public static Intent createOutIntent(EvsOutMessageUtils.messageType type, byte[] data)
    {
        // With a null object the body is a zero length prefix followed by the raw bytes.
        return createOutIntent(type,null, data, false);
    }

    public static Intent createOutIntent(EvsOutMessageUtils.messageType type, byte[] data, boolean forceFilePath)
    {
        return createOutIntent(type,null, data, forceFilePath);
    }

    public static Intent createOutIntent(EvsOutMessageUtils.messageType type, Object obj)
    {
        // An empty array gives a JSON-only body, the same as null data.
        return createOutIntent(type,obj, new byte[0], false);
    }

    public static Intent createOutIntent(EvsOutMessageUtils.messageType type,
                                          Object obj,
                                          boolean forceFilePath)
    {
        return createOutIntent(type,obj, new byte[0], forceFilePath);
    }

    // Small messages go inline in the intent; large ones (or forced) are passed through a temp file.
    public static Intent createOutIntent(EvsOutMessageUtils.messageType type,
                                          Object obj,
                                          byte[] data,
                                          boolean forceFilePath)
    {
        byte[] bytes = createMessageBody(obj, data);
        Intent i  = new Intent(EvsOutMessageUtils.INTENT_OUT_MESSAGE);

        if ( bytes != null )
        {
            // 262144 bytes is 256 KiB. Example: a 300000-byte body goes to a file, and a 1000-byte
            // body goes inline unless forceFilePath is set.
            if (bytes.length < 262144 && !forceFilePath)
            {
                i.putExtra(INTENT_EXTRA_DATA, bytes);
            }
            else
            {
                try
                {
                    // The millisecond timestamp is only a prefix; createTempFile adds a unique
                    // part, so two calls in the same millisecond still get separate files.
                    File tmpFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".ipc",
                                                       new File(IPC_CACHE_DIR));
                    try (FileOutputStream stream = new FileOutputStream(tmpFile))
                    {
                        stream.write(bytes);
                        stream.flush();
                    }
                    // Receivers find the body through this path; nothing here deletes the file
                    // afterwards.
                    i.putExtra(INTENT_EXTRA_DATA_FROMFILE,tmpFile.getAbsolutePath());
                }
                catch (Exception e)
                {
                    // On failure the intent still goes out, but carries only the type.
                    Log.d(TAG, "IPC TEMP FILE ERROR - MESSAGE WILL FAIL!! - > " + type.toString());
                    e.printStackTrace();
                }
            }
        }

        // The type is set even when the body could not be attached.
        i.putExtra(EvsOutMessageUtils.INTENT_EXTRA_MSG_TYPE, type.ordinal());

        return i;
    }

    /**
     * Layout is [4-byte length N][N bytes of JSON][remaining binary]. Example: JSON of 7 bytes
     * plus 3 data bytes gives a 14-byte array with 7 encoded at the start. intToByteArray must
     * return exactly 4 bytes, because the buffer reserves 4 while the copies use the array's
     * actual length.
     */
    private static byte[] createMessageBody(Object jsonMetaData, byte[] binaryData)
    {
        byte[] bJsonMetaData = null;
        byte[] data;

        if(jsonMetaData != null)
        {
            //Create a json string.
            Gson gson = new Gson();
            String jsonObjectAsStr = gson.toJson(jsonMetaData);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            bJsonMetaData = jsonObjectAsStr.getBytes();
        }

        //We have both an object splitProps and a binary array of bytes.
        if(bJsonMetaData != null && binaryData != null && binaryData.length > 0)
        {
            //int - jsonSize
            //byte[] JSon
            //byte[] data.
            data = new byte[4 + bJsonMetaData.length + binaryData.length];
            byte[] jsonSize = DataUtils.intToByteArray(bJsonMetaData.length);
            System.arraycopy(jsonSize, 0, data, 0, jsonSize.length);
            System.arraycopy(bJsonMetaData, 0, data, jsonSize.length, bJsonMetaData.length);
            System.arraycopy(binaryData, 0, data, jsonSize.length + bJsonMetaData.length, binaryData.length);
        }
        //We have just a object splitProps
        else if(bJsonMetaData != null)
        {
            //int - jsonSize
            //byte[] JSon
            byte[] jsonSize = DataUtils.intToByteArray(bJsonMetaData.length);
            data = new byte[4 + bJsonMetaData.length];
            System.arraycopy(jsonSize, 0, data, 0, jsonSize.length);
            System.arraycopy(bJsonMetaData, 0, data, jsonSize.length, bJsonMetaData.length);
        }
        else //We have binary only array of bytes.
        {
            //int - jsonSize (0)
            //byte[] data.
            data = new byte[4 + binaryData.length];
            byte[] jsonSize = DataUtils.intToByteArray(0);
            System.arraycopy(jsonSize, 0, data, 0, jsonSize.length);
            System.arraycopy(binaryData, 0, data, jsonSize.length, binaryData.length);
        }

        return data;
    }

    public static EvsOutMessageUtils.messageType getMessageType(Bundle b)
    {
        int e = b.getInt(INTENT_EXTRA_MSG_TYPE);
        // The ordinal indexes values(). A missing extra reads as 0, the first type, and an
        // out-of-range value throws.
        return EvsOutMessageUtils.messageType.values()[e];
    }

    public static byte[] getMessageData(Bundle b)
    {
        // Returns only the inline body. Messages sent through a file carry their path under
        // data_from_file instead, so this returns null for them.
        return b.getByteArray(INTENT_EXTRA_DATA);
    }

}
