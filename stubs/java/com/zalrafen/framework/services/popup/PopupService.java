// Stand-in for the glasses' popup service (package com.zalrafen.framework), which is not part of
// this repository: keeps the notifications it is given until they are cancelled.
package com.zalrafen.framework.services.popup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrafen.notifications.EvsAlertNotification;
import com.zalrafen.notifications.EvsControlBarNotification;
import com.zalrafen.notifications.EvsNotification;
import com.zalrafen.notifications.EvsPagerNotification;
import com.zalrafen.notifications.IPopupService;

import java.util.LinkedHashMap;
import java.util.Map;

public class PopupService extends Service {
    public final Map<Long, EvsNotification> shown = new LinkedHashMap<>();

    private long show(EvsNotification notification) {
        shown.put(notification.getId(), notification);
        return notification.getId();
    }

    private final IPopupService.Stub binder = new IPopupService.Stub() {
        @Override public long notifyAlert(EvsAlertNotification n) { return show(n); }
        @Override public long notifyControlBar(EvsControlBarNotification n) { return show(n); }
        @Override public long notifyPager(EvsPagerNotification n) { return show(n); }
        @Override public void cancel(long notificationId) { shown.remove(notificationId); }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
