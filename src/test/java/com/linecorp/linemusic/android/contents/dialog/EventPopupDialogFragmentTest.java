/*
 * Shows EventPopupDialogFragment over the app's MainFragmentActivity and checks that its single
 * event button shows its text, closes the popup when clicked and moves the main screen to the
 * search tab. The service binders are registered before the activity is built, so the binds the
 * activity makes on start are answered. The event is assembled by hand from EventMessage and
 * ButtonInfo fields rather than read from a server.
 */
package com.linecorp.linemusic.android.contents.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.model.event.ButtonInfo;
import com.linecorp.linemusic.android.model.event.EventMessage;
import com.linecorp.linemusic.android.playback.service.PartnerPlaybackService;
import com.linecorp.linemusic.android.playback.service.PlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The event popup the home shows when the server has an event: its button opens the event's link.
 * The services the main screen binds are created and handed back as Android would. The app's own
 * MusicApplication runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPopupDialogFragmentTest {

    @Test
    public void theButtonClosesThePopupAndOpensItsLink() {
        Application app = RuntimeEnvironment.getApplication();
        // Each service is created through setupService, so its onCreate has run. The binder from
        // its onBind is registered for the component, and a bindService aimed at that component
        // gets that binder.
        for (Class<? extends Service> type : new Class[]{CacheService.class, PlaybackService.class, PartnerPlaybackService.class}) {
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                    Robolectric.setupService(type).onBind(new Intent(app, type)));
        }
        // This must come after the registrations above, so binds made while the activity starts
        // receive the registered binders.
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Runs work the activity posted to the main looper during setup before the popup is shown.
        ShadowLooper.idleMainLooper();
        EventMessage event = new EventMessage();
        // The popup is given the "custom" dialog type with one button in its buttons list.
        event.dialogType = "custom";
        event.title = "Search week";
        ButtonInfo button = new ButtonInfo();
        button.buttonText = "Search now";
        // Colours are given as six-digit hex strings without a leading '#'.
        button.buttonColor = "00c300";
        button.buttonPressedColor = "009900";
        button.buttonTextColor = "ffffff";
        // The link uses the app's own scheme. The assertion at the end shows that following it
        // leaves the main screen on the SEARCH tab.
        button.linkUrl = "linemusic://open?target=search";
        event.buttons = new ArrayList<>();
        event.buttons.add(button);

        // Unlike the other dialog builders, this one takes the activity.
        EventPopupDialogFragment popup = new EventPopupDialogFragment.Builder(activity).setEventMessage(event).create();
        popup.show(activity.getSupportFragmentManager(), "event");
        ShadowLooper.idleMainLooper();
        // getView() is non-null only after the idle above has run the show transaction.
        TextView shown = (TextView) popup.getView().findViewById(R.id.eventpopup_button);
        assertEquals("Search now", shown.getText().toString());

        shown.performClick();
        ShadowLooper.idleMainLooper();

        // Clicking the button both dismisses the popup and acts on the link. The two assertions
        // check each effect.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("event"));
        assertEquals(MainTabFragment.GnbTab.SEARCH, activity.getGnbTab());
    }
}
