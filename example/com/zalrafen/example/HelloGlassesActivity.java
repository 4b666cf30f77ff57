/*
 * Shows one line of white text on the base activity's screen. On each tap it fetches the popup
 * manager from the system services and posts an alert titled "Tapped".
 */
package com.zalrafen.example;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrafen.activities.managers.EvsPopupManager;
import com.zalrafen.base.EvsBaseActivity;
import com.zalrafen.base.EvsContext;
import com.zalrafen.notifications.EvsAlertNotification;

/** A glasses app's screen: one line of text; a tap sends an alert popup. */
public class HelloGlassesActivity extends EvsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Hello from the glasses");
        text.setTextColor(Color.WHITE);
        text.setTextSize(32);
        // addContentView adds the text beside the views the base class already set up instead of
        // replacing them.
        addContentView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onTap() {
        // The base handler runs first, so EvsBaseActivity's own tap handling happens before the
        // popup.
        super.onTap();
        EvsPopupManager popups = (EvsPopupManager) getSystemService(EvsContext.POPUP_SERVICE_EVS);
        popups.notify(new EvsAlertNotification().setTitle("Tapped").setMessage("The glasses saw your tap"));
    }
}
