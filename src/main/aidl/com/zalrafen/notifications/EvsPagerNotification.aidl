package com.zalrafen.notifications;

parcelable EvsPagerNotification;
