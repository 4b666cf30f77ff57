package com.zalrafen.notifications;

parcelable EvsControlBarNotification;
