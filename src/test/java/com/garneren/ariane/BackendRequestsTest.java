/*
 * Robolectric tests of the screens that call the backend: enrolment, flight refresh and baggage
 * update. Each test sets device settings or edits the backend's flight 1001 record, clicks through
 * Phone, then waits for a screen text, a dialog or a recorded request. Tests that edit the shared
 * flight record put the original values back in finally, so later tests start from the same data.
 */
package com.garneren.ariane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.fragment.baggage.BaggageFragment;
import com.garneren.ariane.fragment.flight.FlightFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.backend.BackendServer;

/** The screens that call the backend, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestsTest {

    @Test
    public void enrolmentSendsTheFormUpperCasedWithTheDeviceHeaders() {
        MainActivity activity = Phone.launch();
        // A known ANDROID_ID makes the Mac header checkable.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Typed in lower case. The body must carry both fields upper-cased, under the form's field
        // names.
        BackendServer.Received request = Phone.enrol(activity, "martin", "abc123");

        assertEquals("/api/rest/resources/enrollments", request.path);
        assertEquals("{\"passengerLastName\":\"MARTIN\",\"passengerPNR\":\"ABC123\"}", request.body);
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), request.headers.get("Token"));
        assertEquals("a1b2c3d4", request.headers.get("Mac"));
        // The Lang header follows the default English locale.
        assertEquals("en", request.headers.get("Lang"));
    }

    @Test
    public void enrolmentWithAWrongBookingShowsTheFailureDialog() {
        MainActivity activity = Phone.launch();
        // ABC999 is a booking the backend doesn't know, so enrolment fails.
        Phone.enrol(activity, "MARTIN", "ABC999");
        Phone.awaitAlert(activity.getString(R.string.confirmation_dialog_text_fail));
    }

    @Test
    public void enrolmentAnswerAfterThePassengerLeftIsDropped() throws Exception {
        // A controller is used so the activity can be destroyed while the answer is still pending.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = Phone.screen(controller.get()).getView();
        ((EditText) screen.findViewById(R.id.lastnameField)).setText("MARTIN");
        ((EditText) screen.findViewById(R.id.pnrField)).setText("ABC999");
        int before = Phone.backend().received().size();
        screen.findViewById(R.id.validerInitButton).performClick();
        // Waits until the backend has received the request but before its answer is delivered.
        Phone.awaitRequestUndelivered(before);
        controller.pause().stop().destroy();
        // Delivering the answer to the destroyed activity must not throw; the test passes once
        // idle returns.
        Phone.idle();
    }

    private static View openFlightScreen(MainActivity activity) {
        Phone.click(Phone.screen(activity).getView(), R.id.flightInfoLayout);
        assertTrue(Phone.screen(activity) instanceof FlightFragment);
        return Phone.screen(activity).getView();
    }

    private static boolean highlighted(View screen, int id) {
        // A changed field is marked with red text; any other color counts as unchanged.
        return ((TextView) screen.findViewById(id)).getCurrentTextColor() == screen.getResources().getColor(R.color.colorRed);
    }

    @Test
    public void flightRefreshHighlightsWhatChangedThenHasNoNews() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        View screen = openFlightScreen(activity);
        JsonObject flight = Phone.backend().flight(1001);
        // Gate K52 and time 1115 must show as "Gate K52" and "11:15", both in red, while the
        // unchanged terminal stays unmarked.
        flight.addProperty("boardingGate", "K52");
        flight.addProperty("updatedDepFlightTime", "1115");
        try {
            Phone.click(screen, R.id.refreshButton);
            Phone.await(() -> "Gate K52".equals(((TextView) screen.findViewById(R.id.gateLabelView)).getText().toString()));
            assertEquals("11:15", ((TextView) screen.findViewById(R.id.departureTimeTextView)).getText().toString());
            assertTrue(highlighted(screen, R.id.gateLabelView));
            assertTrue(highlighted(screen, R.id.departureTimeTextView));
            assertTrue(!highlighted(screen, R.id.terminalLabelView));

            // The data is the same as the last refresh, so this one finds nothing new.
            Phone.click(screen, R.id.refreshButton);
            Phone.awaitAlert(activity.getString(R.string.no_news));
        } finally {
            // Puts back gate K40 and time 1030 for later tests.
            flight.addProperty("boardingGate", "K40");
            flight.addProperty("updatedDepFlightTime", "1030");
        }
    }

    @Test
    public void flightRefreshShowsTheFetchedAirportsAndStatusAndKeepsTheStoredIdWhenTheReplyHasNone() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        View screen = openFlightScreen(activity);
        TextView status = screen.findViewById(R.id.flightStatusTextView);
        JsonObject flight = Phone.backend().flight(1001);
        // The arrival airport EWR and the delayed flag must both reach the screen.
        flight.addProperty("airportArr", "EWR");
        flight.addProperty("isDelayed", true);
        try {
            Phone.click(screen, R.id.refreshButton);
            Phone.await(() -> activity.getString(R.string.flight_status_delayed).equals(status.getText().toString()));
            assertEquals("EWR", ((TextView) screen.findViewById(R.id.airportArrTextView)).getText().toString());

            flight.addProperty("isDelayed", false);
            Phone.click(screen, R.id.refreshButton);
            Phone.await(() -> activity.getString(R.string.flight_status_ontime).equals(status.getText().toString()));

            // With no techId in the reply, the renumbered dialog still shows, but the stored
            // FLIGHT_ID stays 1001.
            flight.remove("techId");
            Phone.click(screen, R.id.refreshButton);
            Phone.await(() -> Phone.dialogShowing(activity.getString(R.string.flight_renumbered)) != null);
            assertEquals(1001, activity.getSharedPreferences("FLIGHT", 0).getLong("FLIGHT_ID", 0));
        } finally {
            flight.addProperty("techId", 1001);
            flight.addProperty("airportArr", "JFK");
            flight.addProperty("isDelayed", false);
        }
    }

    @Test
    public void aFlightAnswerAfterTheScreenWasRecreatedIsDropped() throws Exception {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        View screen = openFlightScreen(activity);
        int before = Phone.backend().received().size();
        screen.findViewById(R.id.refreshButton).performClick();
        // The screen is recreated between the click and the reply, so the reply targets a screen
        // that no longer exists and must be dropped without error.
        activity.recreate();
        Phone.awaitRequestUndelivered(before);
        Phone.idle();
    }

    @Test
    public void flightRefreshWithANewTechIdShowsTheRenumberedDialogAndFollowsIt() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        View screen = openFlightScreen(activity);
        JsonObject flight = Phone.backend().flight(1001);
        // A new techId of 1003 must show the renumbered dialog and subscribe the device to topic
        // "1003".
        flight.addProperty("techId", 1003);
        try {
            Phone.click(screen, R.id.refreshButton);
            Phone.await(() -> Phone.dialogShowing(activity.getString(R.string.flight_renumbered)) != null);
            assertTrue(FirebaseMessaging.getInstance().getTopics().contains("1003"));
        } finally {
            flight.addProperty("techId", 1001);
        }
    }

    @Test
    public void baggageUpdateShowsTheNewMessageThenHasNoNews() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        Phone.click(Phone.screen(activity).getView(), R.id.bagInfoLayout);
        assertTrue(Phone.screen(activity) instanceof BaggageFragment);
        View screen = Phone.screen(activity).getView();
        TextView message = screen.findViewById(R.id.complInfoText);
        // Two bags and the stored English message show before any update.
        assertEquals("2", ((TextView) screen.findViewById(R.id.checkedInBagsText)).getText().toString());
        assertEquals("Your bags are on board.", message.getText().toString());

        JsonObject flight = Phone.backend().flight(1001);
        flight.addProperty("bagInfoMessageEN", "Your bags are at belt 5.");
        flight.addProperty("bagInfoMessageFR", "Vos bagages sont au tapis 5.");
        try {
            Phone.click(screen, R.id.updateBaggageInfoButton);
            Phone.await(() -> "Your bags are at belt 5.".equals(message.getText().toString()));
            // The new message is also stored, under BAG_MESSAGE_EN in the BAGS group.
            assertEquals("Your bags are at belt 5.", activity.getSharedPreferences("BAGS", 0).getString("BAG_MESSAGE_EN", null));
            // At this point the latest alert must not be the no-news one.
            assertNotEquals(activity.getString(R.string.no_news), String.valueOf(org.robolectric.Shadows.shadowOf(
                    org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

            // Nothing changed since the last update, so this click gets the no-news alert.
            Phone.click(screen, R.id.updateBaggageInfoButton);
            Phone.awaitAlert(activity.getString(R.string.no_news));
        } finally {
            // Puts back both bag messages for later tests.
            flight.addProperty("bagInfoMessageEN", "Your bags are on board.");
            flight.addProperty("bagInfoMessageFR", "Vos bagages sont à bord.");
        }
    }
}
