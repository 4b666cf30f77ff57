package com.zalrafen.notifications;

/**
 * A notification that can stand as one page of an {@link EvsPagerNotification}.
 */
public abstract class EvsNotificationPage extends EvsNotification
{
}
