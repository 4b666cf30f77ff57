package com.zalrafen.activitymanagerservice;

interface IEvsActivityManagerService {
    String getLastRunningApp();
    void showSytemScreen(String systemScreenIntentAction);
    void onWindowResumed(String windowID);
    void onWindowDestroyed(String windowID);
    void reportLauncherVisibilityState(boolean isVisible);
    void requestMoveToFront(String packageName);
    void registerNewRunningActivity(String packageName, boolean isBackgroundApp);
    void onActivityPaused(String packageName);
    void onActivityResumed(String packageName);
    void onActivityFinished(String packageName);
    void requestActivityClose(String packageName);
    String[] getActiveBackgroundApps();
    void killActivity(String packageName);
}
