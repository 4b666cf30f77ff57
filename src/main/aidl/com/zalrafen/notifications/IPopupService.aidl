package com.zalrafen.notifications;

import com.zalrafen.notifications.EvsAlertNotification;
import com.zalrafen.notifications.EvsControlBarNotification;
import com.zalrafen.notifications.EvsPagerNotification;

interface IPopupService {
    long notifyAlert(in EvsAlertNotification notification);
    long notifyControlBar(in EvsControlBarNotification notification);
    long notifyPager(in EvsPagerNotification notification);
    void cancel(long notificationId);
}
