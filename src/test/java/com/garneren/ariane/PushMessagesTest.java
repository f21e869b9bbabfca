/*
 * Sends each push type the backend can send after INIT through the app's push service and checks
 * its effects. These are the notification, the dialog shown, the screen its Display button opens,
 * the preferences written and, for questions, the answer posted back. Every test starts from
 * launchAfterInit. Flights taken from the backend are deep-copied before any change, so the
 * backend's stored copy stays as it was.
 */
package com.garneren.ariane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.fragment.baggage.BaggageFragment;
import com.garneren.ariane.fragment.compensation.voucher.VoucherFragment;
import com.garneren.ariane.fragment.flight.FlightFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import stub.backend.BackendServer;

/** The pushes the backend sends after INIT, each through PushService and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private static int notifications(MainActivity activity) {
        // Counts every notification the shadowed NotificationManager has been given, including any
        // posted before this push.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    private static void display(Dialog dialog) {
        Phone.click(dialog.getWindow().getDecorView(), R.id.positiveAnswerButton);
    }

    @Test
    public void afiOnTheSameFlightOpensTheFlightScreenWithTheIncomingFlight() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        // deepCopy keeps the edit out of the backend's stored flight, which later pushes read
        // again.
        JsonObject flight = Phone.backend().flight(1001).deepCopy();
        flight.addProperty("boardingGate", "K52");
        // Only the gate differs from the stored flight, and the flight screen then shows the
        // pushed gate.
        Phone.push("actionCode", "AFI", "flight", flight.toString());

        assertEquals(1, notifications(activity));
        display(Phone.dialogShowing(activity.getString(R.string.afi_text)));
        assertTrue(Phone.screen(activity) instanceof FlightFragment);
        assertEquals("Gate K52", ((TextView) activity.findViewById(R.id.gateLabelView)).getText().toString());
    }

    @Test
    public void afiOnAnotherFlightIsRenumberedAndMovesTheTopic() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        JsonObject flight = Phone.backend().flight(1001).deepCopy();
        // Changing techId to 1004 makes the same flight data arrive under a different id.
        flight.addProperty("techId", 1004);
        Phone.push("actionCode", "AFI", "flight", flight.toString());

        Dialog renumbered = Phone.dialogShowing(activity.getString(R.string.flight_renumbered));
        // The push also moves the messaging subscription: the topic for the new id is added and
        // the one for 1001 removed.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("1004"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("1001"));

        Phone.click(renumbered.getWindow().getDecorView(), R.id.negativeAnswerButton);
        // Sent again after the renumbering, the 1004 flight is treated as current, so the ordinary
        // AFI dialog shows and FLIGHT_ID holds 1004.
        Phone.push("actionCode", "AFI", "flight", flight.toString());
        assertNotNull(Phone.dialogShowing(activity.getString(R.string.afi_text)));
        assertEquals(1004, activity.getSharedPreferences("FLIGHT", 0).getLong("FLIGHT_ID", 0));
    }

    @Test
    public void compensationStoresOptionsAndFlagsAndShowsSupport() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        Phone.push("actionCode", "COMPENSATION", "hotelOptions", "[\"Hotel Ibis Roissy\",\"Novotel Roissy\"]", "isTaxiDigital", "true");

        assertNotNull(Phone.dialogShowing(activity.getString(R.string.compensation_dialog_text)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.supportLayout).getVisibility());
        SharedPreferences stored = activity.getSharedPreferences("COMPENSATIONS", 0);
        // Compared as sets, since a preferences string set keeps no order.
        assertEquals(new HashSet<>(Arrays.asList("Hotel Ibis Roissy", "Novotel Roissy")), stored.getStringSet("HOTEL_OPTIONS", null));
        assertTrue(stored.getBoolean("HOTEl_ELIGIBLE", false));
        assertTrue(stored.getBoolean("IS_TAXI_DIGITAL", false));
    }

    /**
     * Two vouchers: a NUIT one with hotel, meeting, duration and meal lines, and a TAXI one with
     * only a title.
     */
    static final String VOUCHERS = "[{\"reference\":5001,\"type\":\"NUIT\",\"lines\":{\"hotel\":\"Novotel Roissy\",\"rdv\":\"Desk 3 at 20:00\","
            + "\"duree\":\"1 night\",\"meal\":\"Dinner\"}},{\"reference\":5002,\"type\":\"TAXI\",\"lines\":{\"title\":\"Taxi to the hotel\"}}]";

    @Test
    public void vouchersAreStoredAndShown() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        Phone.push("actionCode", "VOUCHER", "voucherList", VOUCHERS, "isOriginalOptionUnavailable", "false");

        // The two vouchers are stored by type, one into HOTELS and one into TRANSPORT.
        assertEquals(1, activity.getSharedPreferences("VOUCHERS", 0).getStringSet("HOTELS", null).size());
        assertEquals(1, activity.getSharedPreferences("VOUCHERS", 0).getStringSet("TRANSPORT", null).size());
        display(Phone.dialogShowing(activity.getString(R.string.voucher_dialog_text)));
        assertTrue(Phone.screen(activity) instanceof VoucherFragment);
        String screen = Phone.texts(Phone.screen(activity).getView());
        // Besides the voucher fields, the screen shows values that come from the INIT flight and
        // booking rather than from this push.
        for (String shown : new String[]{"AF1234", "2026-12-18", "Room #1", "5001", "Novotel Roissy", "1 night", "Dinner",
                "Desk 3 at 20:00", "5002", "TAXI"}) {
            // Each value must be a whole TextView text, since texts ends every line with a
            // newline.
            assertTrue(shown + " in\n" + screen, screen.contains(": " + shown + "\n"));
        }
    }

    @Test
    public void anEmptyVoucherListShowsTheErrorDialog() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        // An empty list leads to the error alert; awaitAlert runs the main looper for up to 10 s
        // while waiting for it.
        Phone.push("actionCode", "VOUCHER", "voucherList", "[]");
        Phone.awaitAlert(activity.getString(R.string.voucher_dialog_error_text));
    }

    @Test
    public void agentMessageIsShownAndStored() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        Phone.push("actionCode", "AGENT_MESSAGE", "idMessage", "7", "message", "Boarding starts at 10:00");

        assertNotNull(Phone.dialogShowing("Boarding starts at 10:00"));
        // getMessageList is read statically from MainActivity; 1 matches the single message pushed
        // in this test.
        assertEquals(1, MainActivity.getMessageList().size());
        // The message is stored in the MESSAGES preferences under a key prefixed with its index 0.
        assertTrue(activity.getSharedPreferences("MESSAGES", 0).getString("0_AGENT_MESSAGE", "").contains("Boarding starts at 10:00"));
        assertEquals(1, notifications(activity));
    }

    @Test
    public void questionAnswerIsPostedAndStored() throws Exception {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        Phone.push("actionCode", "QUESTION_MESSAGE", "idMessage", "8", "message", "Do you need a wheelchair?",
                "positiveAnswer", "Yes please", "negativeAnswer", "No thanks");
        Dialog question = Phone.dialogShowing("Do you need a wheelchair?");
        // The same dialog also shows the negative answer's text, so both choices are offered.
        assertNotNull(Phone.dialogShowing("No thanks"));

        int before = Phone.backend().received().size();
        Phone.click(question.getWindow().getDecorView(), R.id.positiveAnswerButton);
        BackendServer.Received request = Phone.nextRequest(before);
        assertEquals("/api/rest/resources/messages/answer", request.path);
        JSONObject body = new JSONObject(request.body);
        // idQuestion carries the pushed idMessage, 8, and reponse carries the text of the chosen
        // answer rather than a flag.
        assertEquals(8, body.getLong("idQuestion"));
        assertEquals("Yes please", body.getString("reponse"));
        Phone.awaitAlert(activity.getString(R.string.confirmation_dialog_text_success2));
        // After the answer is posted, the stored question records it under chosenAnswer.
        assertTrue(activity.getSharedPreferences("MESSAGES", 0).getString("0_QUESTION_MESSAGE_0", "").contains("\"chosenAnswer\":\"Yes please\""));
    }

    private static void pushBagInfo() {
        JsonObject flight = Phone.backend().flight(1001).deepCopy();
        // Both languages are sent; which one is shown depends on the device locale.
        flight.addProperty("bagInfoMessageEN", "Collect your bags at belt 7.");
        flight.addProperty("bagInfoMessageFR", "Récupérez vos bagages au tapis 7.");
        Phone.push("actionCode", "BAG_INFO", "flight", flight.toString());
    }

    private static String bagMessageShown(MainActivity activity) {
        // The English text is stored under BAG_MESSAGE_EN whatever the locale, so this check holds
        // in both bag tests.
        assertEquals("Collect your bags at belt 7.", activity.getSharedPreferences("BAGS", 0).getString("BAG_MESSAGE_EN", null));
        // BAG_INFO shows the same afi_text dialog as AFI, but its positive button opens the
        // baggage screen.
        Dialog dialog = Phone.dialogShowing(activity.getString(R.string.afi_text));
        display(dialog);
        assertTrue(Phone.screen(activity) instanceof BaggageFragment);
        return ((TextView) activity.findViewById(R.id.complInfoText)).getText().toString();
    }

    @Test
    public void bagInfoIsStoredAndShownInEnglish() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        pushBagInfo();
        assertEquals("Collect your bags at belt 7.", bagMessageShown(activity));
    }

    @Test
    @Config(qualifiers = "fr")
    public void bagInfoIsShownInFrenchOnAFrenchDevice() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        pushBagInfo();
        assertEquals("Récupérez vos bagages au tapis 7.", bagMessageShown(activity));
    }

    @Test
    public void bagInfoWithoutBagsDoesNothing() {
        // XYZ789 is the booking this test relies on for the no-bags case; BAG_INFO then shows no
        // dialog and stores no message.
        MainActivity activity = Phone.launchAfterInit("XYZ789");
        pushBagInfo();
        assertNull(Phone.dialogShowing(activity.getString(R.string.afi_text)));
        assertEquals("", activity.getSharedPreferences("BAGS", 0).getString("BAG_MESSAGE_EN", ""));
    }
}
