package com.zalrafen.notifications;

parcelable EvsAlertNotification;
