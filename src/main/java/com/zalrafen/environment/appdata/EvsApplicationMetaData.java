package com.zalrafen.environment.appdata;

/**
 * This class should contain all the data that is related to a specific app
 */
public class EvsApplicationMetaData
{
    /**
     * New instances start as type 0 and not allowed to run in the background until the setters are
     * called.
     */
    private boolean _allowedToRunInBg = false;
    private int _appType = 0;

    public boolean isAllowedToRunInBg() { return _allowedToRunInBg; }
    public void setAllowedToRunInBg(boolean allowedToRunInBg) { this._allowedToRunInBg = allowedToRunInBg; }

    public int getAppType() { return _appType; }
    public void setAppType(int appType) { this._appType = appType; }
}
