/*
 * Loads a key,value text configuration, either from a reader given at construction or from a file
 * path, into an in-memory map and shares changes with other apps through a permission-protected
 * broadcast. Each constructor parses once via LoadFile; setContext parses the source again, keeps
 * the application context and registers a receiver, and clearContext undoes this once every
 * setContext has been matched. Public updates store the value, notify ConfigurationChanged
 * listeners and broadcast. Updates that arrive through the receiver take the internal path, which
 * stores and notifies but never broadcasts, so a change is not echoed back and forth between apps.
 */
package com.zalrafen.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.zalrafen.base.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EvsConfigFile {
   public static final String CONFIG_SPLITTER = ",";
   /** signature permission that senders and receivers of configuration updates must hold */
   public static final String CONFIG_UPDATE_PERMISSION = "com.zalrafen.permission.CONFIG_UPDATE";
   protected static final String TAG = "EVSCONF";
    /** generic key value config map */
    protected Map<String, String> configMap = new HashMap<String, String>();
    /** full path of the configuration file - if not reading from assets */
    protected String _fileFullPath;

    /** the context, used for broadcasting configuration updates */
    protected Context _ctx = null;

    private BufferedReader _assetFile;


    private File configFile;

    /**
     * Listeners are kept in a HashSet, so adding the same listener twice registers it once, and
     * the order in which they are called is unspecified.
     */
    protected final Set<ConfigurationChanged> configurationListeners = new HashSet<ConfigurationChanged>();

    public void setContext(Context ctx){
        Log.d(TAG, "setContext");
        if (ctx == null){
            Log.d(TAG, "ERROR - CANNOT USE NULL CONTEXT");
            return;
        }
        // Every call is counted, not just the first, so each setContext needs a matching
        // clearContext before the context is released.
        contextRefCount++;
        Log.d(TAG, "setContext " + ctx + " contextRefCount: " + contextRefCount);
        if(_ctx == null){
            // Only the first context is kept, and it is stored as its application context, so the
            // field does not hold on to the caller's activity or service.
            _ctx = ctx.getApplicationContext();
            Log.d(TAG, "getApplicationContext" + _ctx);
        }

        BufferedReader br = null;
        // With a reader source, the reader given to the constructor is reused; with a file source,
        // a fresh reader is opened so that edits made on disk since the last load are picked up
        // and overwrite existing keys.
        if(_assetFile != null){
            br = _assetFile;
        }
        else {
            // the file is read again: drop the instruction lines of the previous read
            _instructionLines.clear();
            try {
                br = new BufferedReader(new FileReader(configFile));
            } catch (FileNotFoundException e) {
                Log.e(TAG, _fileFullPath + ": failed to load file - file not found or failed to open");
                e.printStackTrace();
            }
        }
        // LoadFile returns at once on a null reader, so a file that fails to open leaves the map
        // as it was.
        LoadFile(br);
        if(br != null) {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        IntentFilter f = new IntentFilter(Constants.INT_CONFIG_UPDATE_REQUEST_SYS);
        // Only broadcasts from senders that hold CONFIG_UPDATE_PERMISSION reach
        // configUpdateReceiver.
        _ctx.registerReceiver(configUpdateReceiver, f, CONFIG_UPDATE_PERMISSION, null);
    }

    /** number of setContext calls not yet matched by clearContext */
    private int contextRefCount = 0;
    public void clearContext(){
        Log.d(TAG, "clearContext");
        contextRefCount--;
        Log.d(TAG, "clearContext: contextRefCount: " + contextRefCount);
        // The count is clamped at zero so an extra clearContext cannot push it negative; for
        // example, two sets and then three clears leave it at 0, not -1.
        if(contextRefCount <= 0){
            contextRefCount = 0;
            if(_ctx != null) {
                try {
                    // The call is wrapped because unregisterReceiver throws
                    // IllegalArgumentException when the receiver is not registered.
                    _ctx.unregisterReceiver(configUpdateReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // last user released the context - clear it
                _ctx = null;
                // From here on, public updates still change the map and notify listeners, but
                // their broadcast is only logged.
                Log.d(TAG, "_ctx is set to null");
            }
        }
        else{
            Log.d(TAG, "clearContext: still using this context - not clearing");
        }
    }

    /** protected array containing all lines representing instructions to the parsing of the app */
    protected ArrayList<String> _instructionLines = new ArrayList<String>();

    private final BroadcastReceiver configUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // An intent without extras carries no keys, so nothing is stored and no listeners are
            // called.
            if(b == null || b.size() == 0){
                return;
            }
            String value;
            for(String k : b.keySet()){
                // Each extra is read as a string, and a non-string extra yields null, which is
                // stored as an empty value; listeners are notified once per key here, not once per
                // intent.
                value = b.getString(k);
                // do not 're-send' a local update request, it would create an infinite update loop.
                EvsConfigFile.this.UpdateLocalConfigInstance(k, value, true);
            }
        }
    };


    /** Constructor with parameter - asset
     * @param assetFile as BufferedReader */
    public EvsConfigFile(BufferedReader assetFile)
    {
        Log.i(TAG, "init config from asset");
        _assetFile = assetFile;
        // The reader is kept in _assetFile so that setContext later reads from it instead of
        // opening a file.
        LoadFile(assetFile);
    }

    /** Constructor with parameter
     * @param fileFullPath to open for read */
    public EvsConfigFile(String fileFullPath) throws FileNotFoundException {
        Log.i(TAG, "init config file " + fileFullPath);
        _fileFullPath = fileFullPath;
        configFile = new File(_fileFullPath);
        // A missing file makes the constructor throw FileNotFoundException instead of producing an
        // empty configuration.
        if (configFile == null || !configFile.exists()) {
            Log.e(TAG, _fileFullPath + " configuration file was not found");
            throw new FileNotFoundException(_fileFullPath);
        }

        BufferedReader br = null;
        try{
            br = new BufferedReader(new FileReader(configFile));
        }
        catch (FileNotFoundException e) {
            Log.e(TAG, _fileFullPath + ": failed to load file - file not found or failed to open");
            e.printStackTrace();
        }
        LoadFile(br);
        if(br != null) {
            try {
                br.close();
            } catch (IOException e) {
            }
        }

    }

    /** read load the file as trimmed lines and filter out unwanted lines
     * @param br, BufferedReader of either file or asset */
    protected void LoadFile(BufferedReader br) {
        if(br == null){
            Log.d(TAG, "Error loading config file BufferedReader is NULL!");
            return;
        }
        String line;
        try {
           while ((line = br.readLine()) != null) {
               // An exception on one line only skips that line, and reading continues with the
               // next one.
               try{
                   line = line.trim();
                   if (line.isEmpty())
                       continue;
                   // section headers and comment lines are skipped
                   if (line.startsWith("[") && line.endsWith("]") || line.startsWith("#") || line.startsWith("//"))
                       continue;
                   // special case of instruction lines - strip and add
                   if (line.length() > 1 && line.startsWith("%") && line.endsWith("%")) {
                       // For example, "%init%" is stored as "init"; the length check keeps a lone
                       // "%" from matching as both start and end, so it falls through and becomes
                       // the key "%".
                       _instructionLines.add(line.substring(1, line.length() - 1));
                       continue;
                   }
                   // split to parts
                   String[] csvFields = line.split(CONFIG_SPLITTER);
                   String key = csvFields[0].trim();
                   if (key.isEmpty())
                       continue;
                   // The value stays empty unless the line has exactly two fields, and a key
                   // repeated later in the file replaces the earlier value.
                   String value = "";
                   if (csvFields.length == 2)
                       value = csvFields[1].trim();
                   // put into the general map - even if there is no field
                   configMap.put(key, value);
               }
               catch (Exception e){
               }
           }
       } catch (IOException e) {
           // A read error stops parsing but keeps every key loaded before it.
           e.printStackTrace();
           Log.e(TAG, _fileFullPath + "Error reading file contents");
       }
    }



    /** register a listener for configuration updates */
    public void registerForConfigurationUpdates(ConfigurationChanged listener) {
        configurationListeners.add(listener);
    }

    public void unregisterFormConfigurationUpdates(ConfigurationChanged listener) {
        configurationListeners.remove(listener);
    }


    /** Update local config instance and broadcast the change to other apps
     * @param dataToUpdate HashMap<String, String> - the data to update with key to change and value to change to */
    public boolean UpdateLocalConfigInstance(HashMap<String, String> dataToUpdate){
        // This public entry always takes the non-internal path, so the change is also broadcast
        // when a context is set.
        return UpdateLocalConfigInstance(dataToUpdate, false);
    }

    private boolean UpdateLocalConfigInstance(HashMap<String, String> dataToUpdate, boolean internal) {
        // Null or empty input returns false without notifying anyone; otherwise true is returned
        // even if every key turned out blank and was skipped.
        if(dataToUpdate == null || dataToUpdate.size() < 1)
            return false;
        // if it is not an internal change, the function later calls the broadcast
        Intent i = new Intent(Constants.INT_CONFIG_UPDATE_REQUEST_SYS);
        String key, value;
        for(Map.Entry<String, String> entry : dataToUpdate.entrySet()){
            key = entry.getKey();
            value = entry.getValue();
            if (key == null) {
                continue;
            }
            // Keys are trimmed and blank ones skipped, so " mode " becomes mode. The stored value
            // is trimmed, but the intent carries the value as given, and receivers trim it again
            // when they store it.
            key = key.trim();
           if(key.isEmpty())
               continue;
            configMap.put(key, value == null ? "" : value.trim());
            i.putExtra(key, value);
        }
        // update the calling functions
        for(ConfigurationChanged l : configurationListeners){
            // Listeners run once after the whole batch, and an exception from one is only printed,
            // so the remaining listeners still run.
            try{
                l.onConfigurationChanged();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // if it is not an internal change, broadcast the update to the other apps.
        // if it is an internal change - do not re-send the change signal again to avoid an infinite loop
        if(false == internal){
            // the context must have been set in order to broadcast
            if(_ctx != null) {
                // Every matching receiver that holds the permission gets this broadcast, this
                // instance's own receiver included, which is why the receiver applies it through
                // the internal path.
                _ctx.sendBroadcast(i, CONFIG_UPDATE_PERMISSION);
            }else{
                Log.d(TAG, "ERRRRRRRRRRROOOOOORRRR IN CONFIG FILES!!!");
            }
        }
        return true;
    }

    public boolean UpdateLocalConfigInstance(String key, String value) {
        // Single-key form of the public update, taking the same broadcasting path.
        return UpdateLocalConfigInstance(key, value, false);
    }

    private boolean UpdateLocalConfigInstance(String key, String value, boolean internal) {
        // A null or blank key returns false with nothing stored, notified or broadcast; a null
        // value is stored as an empty string.
        if (key == null)
            return false;
        key = key.trim();
        if(key.isEmpty())
            return false;
        configMap.put(key, value == null ? "" : value.trim());
        // update the calling functions
        for(ConfigurationChanged l : configurationListeners){
            try{
                l.onConfigurationChanged();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // if it is not an internal change, broadcast the update to the other apps.
        // if it is an internal change - do not re-send the change signal again to avoid an infinite loop
        if(false == internal){
            // the context must have been set in order to broadcast
            if(_ctx != null) {
                Intent i = new Intent(Constants.INT_CONFIG_UPDATE_REQUEST_SYS);
                // The intent carries the trimmed key but the untrimmed value.
                i.putExtra(key, value);
                _ctx.sendBroadcast(i, CONFIG_UPDATE_PERMISSION);
            }else{
                Log.d(TAG, "ERRRRRRRRRRROOOOOORRRR IN CONFIG FILES!!!");
            }
        }
        return true;
    }

    public String GetCustom(String key){
        if(key == null)
            return null;
        // Returns null for an absent key and an empty string for a key listed without a value, so
        // callers can tell the two apart.
        return configMap.get(key.trim());
    }

    protected boolean parseBooleanValue(String value) {
        if(value == null)
            return false;
        // TODO: follow other boolean initialization definitions: "1" or "0", for example
        try{
            // Boolean.parseBoolean is true only for "true" in any letter case, so values such as
            // "1" or "yes" give false.
            return Boolean.parseBoolean(value);
        }
        catch (Exception e){
            Log.e(TAG,_fileFullPath+ ": config file, parse value failed");
            e.printStackTrace();
            return false;
        }
    }
}
