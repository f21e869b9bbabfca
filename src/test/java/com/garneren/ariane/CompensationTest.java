/*
 * Runs the compensation flow on an activity driven through Robolectric. A COMPENSATION push opens
 * the accommodation choice, and a choice is confirmed in a question dialog. The tests then check
 * the voucher request the backend receives, the alert that follows and the screen it leads back
 * to. openAccommodationChoice gives every test the same starting point, and confirm pairs a dialog
 * confirmation with the first request recorded after it.
 */
package com.garneren.ariane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.fragment.HomeFragment;
import com.garneren.ariane.fragment.compensation.accomodation.HostingChoiceFragment;
import com.garneren.ariane.fragment.compensation.accomodation.TransportChoiceFragment;
import com.garneren.ariane.fragment.compensation.voucher.VoucherFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/** Compensation: the accommodation choice, the transport choice and the vouchers they lead to. */
@RunWith(RobolectricTestRunner.class)
public class CompensationTest {

    /** After INIT, a COMPENSATION push with two hotel options; its dialog's Display opens the accommodation choice. */
    static MainActivity openAccommodationChoice(String isTaxiDigital) {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        // Push data is a flat string map, so the hotel list travels as JSON array text and the
        // flag as the string "true" or "false".
        Phone.push("actionCode", "COMPENSATION", "hotelOptions", "[\"Hotel Ibis Roissy\",\"Novotel Roissy\"]", "isTaxiDigital", isTaxiDigital);
        // The dialog is found by its text. If no showing dialog has that text, dialogShowing
        // returns null and the test fails here with a NullPointerException.
        Phone.click(Phone.dialogShowing(activity.getString(R.string.compensation_dialog_text)).getWindow().getDecorView(), R.id.positiveAnswerButton);
        assertTrue(Phone.screen(activity) instanceof HostingChoiceFragment);
        return activity;
    }

    /** Confirms the question dialog showing this text, and returns the request the backend then gets. */
    static BackendServer.Received confirm(String question) {
        // Counting before the click makes nextRequest return the first request recorded after it.
        // For example, with 2 earlier requests it waits for a third and returns received().get(2).
        int before = Phone.backend().received().size();
        Phone.click(Phone.dialogShowing(question).getWindow().getDecorView(), R.id.positiveAnswerButton);
        return Phone.nextRequest(before);
    }

    @Test
    public void hotelOptionIsSentAndTheVouchersFollow() throws Exception {
        MainActivity activity = openAccommodationChoice("false");
        // texts writes each TextView as "Kind: text\n". Matching ": name\n" therefore needs a
        // whole label equal to the name, so both offers and the no-hotel row must each be listed
        // as their own label.
        String screen = Phone.texts(Phone.screen(activity).getView());
        assertTrue(screen, screen.contains(": Hotel Ibis Roissy\n") && screen.contains(": Novotel Roissy\n")
                && screen.contains(": " + activity.getString(R.string.no_hotel) + "\n"));

        ViewGroup options = Phone.screen(activity).getView().findViewById(R.id.hotelOptionsLayout);
        // Clicks the second row of the options layout; the confirmation text checked next ties it
        // to the second offered hotel.
        options.getChildAt(1).performClick();
        BackendServer.Received request = confirm(activity.getString(R.string.confirm_hotel) + "\nNovotel Roissy");
        assertEquals("/api/rest/resources/vouchers/device", request.path);
        JSONObject body = new JSONObject(request.body);
        // needHotel true together with the chosen option name is what this request body is checked
        // for.
        assertTrue(body.getBoolean("needHotel"));
        assertEquals("Novotel Roissy", body.getString("hotelOption"));

        // awaitAlert keeps running the main looper for up to 10 s, since the backend's answer is
        // delivered there.
        AlertDialog success = Phone.awaitAlert(activity.getString(R.string.go_to_desk));
        success.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(Phone.screen(activity) instanceof HomeFragment);

        // A later VOUCHER push makes the support entry on Home lead to the voucher screen.
        Phone.push("actionCode", "VOUCHER", "voucherList", "[{\"reference\":5001,\"type\":\"NUIT\",\"lines\":{\"hotel\":\"Novotel Roissy\"}}]");
        Phone.click(Phone.screen(activity).getView(), R.id.supportLayout);
        assertTrue(Phone.screen(activity) instanceof VoucherFragment);
    }

    @Test
    public void carIsRecordedWithoutARequestAndLeadsHome() throws Exception {
        MainActivity activity = openAccommodationChoice("false");
        Phone.click(Phone.screen(activity).getView(), R.id.noHotelLayout);
        Phone.click(Phone.screen(activity).getView(), R.id.carLayout);
        int before = Phone.backend().received().size();
        // Phone.click idles the main looper after the click, so the screen change is visible to
        // the next assertion.
        Phone.click(Phone.dialogShowing(activity.getString(R.string.confirm_car)).getWindow().getDecorView(), R.id.positiveAnswerButton);

        assertTrue(Phone.screen(activity) instanceof HomeFragment);
        // Choosing a car is recorded through the HAS_BEEN_COMPENSATED flag in the APP preferences.
        assertTrue(activity.getSharedPreferences("APP", 0).getBoolean("HAS_BEEN_COMPENSATED", false));
        // The sleep gives any background request time to reach the backend before the unchanged
        // count is taken to mean none was sent.
        Thread.sleep(200);
        assertEquals(before, Phone.backend().received().size());
    }

    @Test
    public void noHotelLeadsToTheTransportChoiceAndTaxiIsSentWithoutHotelToDigitalTaxis() throws Exception {
        // Uses isTaxiDigital "true", the case the test name describes.
        MainActivity activity = openAccommodationChoice("true");
        Phone.click(Phone.screen(activity).getView(), R.id.noHotelLayout);
        assertTrue(Phone.screen(activity) instanceof TransportChoiceFragment);

        Phone.click(Phone.screen(activity).getView(), R.id.taxiLayout);
        BackendServer.Received request = confirm(activity.getString(R.string.confirmation_text2));
        assertEquals("/api/rest/resources/vouchers/device", request.path);
        // No hotel was chosen, so needHotel must be false in the body.
        assertEquals(false, new JSONObject(request.body).getBoolean("needHotel"));

        // The expected success text differs from the hotel flow's go-to-desk alert.
        AlertDialog success = Phone.awaitAlert(activity.getString(R.string.confirmation_dialog_text_success));
        success.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(Phone.screen(activity) instanceof HomeFragment);
        assertTrue(activity.getSharedPreferences("APP", 0).getBoolean("HAS_BEEN_COMPENSATED", false));
    }

    @Test
    public void aVoucherAnswerAfterTheScreenWasRecreatedIsDropped() throws Exception {
        MainActivity activity = openAccommodationChoice("true");
        Phone.click(Phone.screen(activity).getView(), R.id.noHotelLayout);
        Phone.click(Phone.screen(activity).getView(), R.id.taxiLayout);
        int before = Phone.backend().received().size();
        // performClick is called directly rather than through Phone.click, so the main looper does
        // not run and the response cannot be handled before the recreate.
        Phone.dialogShowing(activity.getString(R.string.confirmation_text2)).findViewById(R.id.positiveAnswerButton).performClick();
        // Recreating replaces the activity and its fragments while the request is still in flight.
        activity.recreate();
        // Waits until the backend has the request, plus 300 ms for its answer, without idling, so
        // the response stays queued on the main looper.
        Phone.awaitRequestUndelivered(before);
        // Running the looper now delivers the answer after the recreate; the test passes if that
        // delivery throws nothing.
        Phone.idle();
    }
}
