/*
 * Wraps one named private SharedPreferences file behind the SharedPreferences interface so that
 * subclasses can build on it. Every interface method forwards unchanged to the wrapped instance,
 * and subclasses reach it through getSharedPref and _context. from is shorthand for the
 * constructor.
 */
package com.zalrafen.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class EvsSharedPref implements SharedPreferences
{
  private final static String TAG = "EvsSharedPref";

  public static EvsSharedPref from(Context context, String prefName)
  {
    return new EvsSharedPref(context,prefName);
  }

  protected Context           _context;
  private SharedPreferences  _preference;
  private String             _prefName;

  protected SharedPreferences getSharedPref() { return _preference; }

  public EvsSharedPref(Context context, String prefName)
  {
    _context = context;
    _prefName = prefName;
    // The name selects the backing file, so instances created with the same name share the same
    // data. MODE_PRIVATE keeps the file to this app.
    _preference = _context.getSharedPreferences(_prefName, Context.MODE_PRIVATE);
    // Only logs; construction continues either way.
    if ( null == _preference ) {
      Log.d(TAG, prefName +": pref not found");
    }
  }

  @Override
  public Map<String, ?> getAll() { return _preference.getAll(); }

  @Override
  public String getString(String key, String defValue) { return _preference.getString(key, defValue); }

  @Override
  public Set<String> getStringSet(String key, Set<String> defValues) { return _preference.getStringSet(key, defValues); }

  @Override
  public int getInt(String key, int defValue) { return _preference.getInt(key, defValue); }

  @Override
  public long getLong(String key, long defValue) { return _preference.getLong(key, defValue); }

  @Override
  public float getFloat(String key, float defValue) { return _preference.getFloat(key, defValue); }

  @Override
  public boolean getBoolean(String key, boolean defValue) { return _preference.getBoolean(key, defValue); }

  @Override
  public boolean contains(String key) { return _preference.contains(key); }

  /**
   * The editor writes to the wrapped file, and its changes take effect only after commit or apply.
   */
  @Override
  public SharedPreferences.Editor edit() { return _preference.edit(); }

  @Override
  public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    _preference.registerOnSharedPreferenceChangeListener(listener);
  }

  @Override
  public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener){
    _preference.unregisterOnSharedPreferenceChangeListener(listener);
  }
}
