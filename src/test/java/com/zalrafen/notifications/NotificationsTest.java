/*
 * Robolectric tests for the notification types. A pager of two alert pages and a control bar are
 * each written into an Android Parcel, read back through their CREATOR and compared field by
 * field, and a toast request is checked as the broadcast it sends.
 */
package com.zalrafen.notifications;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * A 4 by 4 ARGB bitmap, small enough to parcel cheaply; the tests only check that an icon
     * survives the round trip, never its pixels.
     */
    private static Bitmap icon() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void pagerWithAlertPageCrossesAParcelWhole() {
        // The title colour is set but the message colour is not, so the round trip must keep an
        // unset colour apart from a set one: hasMessageColor is expected false afterwards.
        EvsAlertNotification page = new EvsAlertNotification()
                .setTitle("Incoming").setMessage("Call from Dana").setTitleColor(0xFF00FF00)
                .setTapAction(icon(), "Answer", null);
        page.say("Dana is calling").setPriority(EvsNotification.NotificationPriority.Urgent);
        EvsPagerNotification pager = new EvsPagerNotification().addPage(new EvsAlertNotification().setTitle("first"))
                .addPage(page);
        // Index 1 picks the fully populated page rather than the bare first one, so
        // getSelectedPage after reading back proves that both the index and the page order
        // survived.
        pager.setSelectedPageIndex(1);
        pager.setTimeOut(9000);

        Parcel parcel = Parcel.obtain();
        pager.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at its end; without rewinding to 0,
        // createFromParcel would start reading past the data.
        parcel.setDataPosition(0);
        EvsPagerNotification back = EvsPagerNotification.CREATOR.createFromParcel(parcel);

        // Ids are compared with the originals, so reading back must restore the written id instead
        // of assigning a new one.
        assertEquals(pager.getId(), back.getId());
        assertEquals(9000, back.getTimeOut());
        assertEquals(2, back.getPagesCount());
        assertEquals(1, back.getSelectedPageIndex());
        EvsAlertNotification selected = (EvsAlertNotification) back.getSelectedPage();
        assertEquals(page.getId(), selected.getId());
        assertEquals("Incoming", selected.getTitle());
        assertEquals("Call from Dana", selected.getMessage());
        assertEquals(0xFF00FF00, selected.getTitleColor());
        assertFalse(selected.hasMessageColor());
        assertEquals("Dana is calling", selected.getSayText());
        assertEquals(EvsNotification.NotificationPriority.Urgent, selected.getPriority());
        assertEquals("Answer", selected.getTapAction().getTitle());
        assertNotNull(selected.getTapAction().getActionIcon());
        assertEquals("first", ((EvsAlertNotification) back.getPagePage(0)).getTitle());
        // neither carries a file descriptor, whatever its hash code
        assertEquals(0, pager.describeContents() | page.getTapAction().describeContents());
    }

    @Test
    public void controlBarKeepsItsActionsInTheirSlots() {
        // The null title and the null titles given for both actions are expected back as a single
        // space, not as null.
        EvsControlBarNotification bar = new EvsControlBarNotification().setTitle(null)
                .setFwdBackActions(icon(), null, icon(), null);
        bar.muteSound();

        Parcel parcel = Parcel.obtain();
        bar.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        EvsControlBarNotification back = EvsControlBarNotification.CREATOR.createFromParcel(parcel);

        assertEquals(" ", back.getTitle());
        assertNull(back.getTapAction());
        assertEquals(" ", back.getFwdAction().getTitle());
        assertEquals(" ", back.getBackAction().getTitle());
        assertTrue(back.hasActions());
        assertFalse(back.isSoundOn());
    }

    @Test
    public void toastIsAskedForByBroadcastWithCappedDuration() {
        // 60000 ms is more than DELAY_MAX, so the broadcast is expected to carry DELAY_MAX instead
        // of the requested duration.
        EvsToast.show(RuntimeEnvironment.getApplication(), "Saved", 60000);
        // Robolectric's shadow of the application records every broadcast sent; taking index 0
        // relies on show sending the first broadcast in this test.
        Intent toast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(EvsToast.INT_SHOW_TOAST, toast.getAction());
        assertEquals("Saved", toast.getStringExtra(EvsToast.EXT_TOAST_TEXT));
        assertEquals(EvsToast.DELAY_MAX, toast.getIntExtra(EvsToast.EXT_TOAST_MS, 0));
    }
}
