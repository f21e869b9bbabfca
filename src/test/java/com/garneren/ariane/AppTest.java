/*
 * Robolectric tests that drive MainActivity through the Phone helper. They launch, deliver pushes
 * as the backend would, click and wait for dialogs, then check the screen shown, MainActivity's
 * static state, shared preferences and Firebase topics. Several tests launch again with
 * Phone.launch to check what survives from storage alone.
 */
package com.garneren.ariane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.fragment.HomeFragment;
import com.garneren.ariane.fragment.compensation.voucher.VoucherFragment;
import com.garneren.ariane.fragment.flight.FlightFragment;
import com.garneren.ariane.fragment.init.InitSmartphoneFragment;
import com.garneren.ariane.push.PushService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.Locale;

/** Launch, relaunch, the app-wide pushes (RESET, CLOSE), keys, battery and language. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void firstLaunchShowsEnrolmentThenInitPushShowsHome() {
        // With no enrolment stored, the first screen is the enrolment form.
        MainActivity activity = Phone.launch();
        assertTrue(Phone.screen(activity) instanceof InitSmartphoneFragment);

        // The INIT push for booking ABC123 leads to home and subscribes to the flight's topic,
        // which is "1001", the techId of the backend's flight.
        Phone.pushInit("ABC123");

        assertTrue(Phone.screen(activity) instanceof HomeFragment);
        View home = Phone.screen(activity).getView();
        for (int id : new int[]{R.id.flightInfoLayout, R.id.bagInfoLayout, R.id.contactLayout}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // The support row stays INVISIBLE, not GONE, until a compensation push arrives.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.supportLayout).getVisibility());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("1001"));
    }

    /** An INIT push for MARTIN / ABC123 whose flight has this departure date, or none when null. */
    private static MainActivity initWithDate(String date) {
        MainActivity activity = Phone.launch();
        // deepCopy, so changing the date never touches the backend's flight 1001 record that other
        // tests read.
        JsonObject flight = Phone.backend().flight(1001).deepCopy();
        flight.remove("updatedDepFlightDate");
        // Removing first and adding only for a non-null date makes null mean the field is absent,
        // not present with a null value.
        if (date != null) {
            flight.addProperty("updatedDepFlightDate", date);
        }
        // baggageList holds two ids, so the passenger has two bags.
        Phone.push("actionCode", "INIT", "flight", flight.toString(), "baggageList", "[11, 12]");
        return activity;
    }

    /**
     * The flight must still load: its topic is joined, a VOUCHER push gets its dialog, Yes opens
     * the voucher screen, and a relaunch restores the flight number from storage.
     */
    @Test
    public void initWithoutADepartureDateStillLoadsTheFlight() {
        MainActivity activity = initWithDate(null);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("1001"));
        Phone.push("actionCode", "VOUCHER", "voucherList", PushMessagesTest.VOUCHERS);
        Phone.click(Phone.dialogShowing(activity.getString(R.string.voucher_dialog_text)).getWindow().getDecorView(), R.id.positiveAnswerButton);
        assertTrue(Phone.screen(activity) instanceof VoucherFragment);

        assertTrue(Phone.screen(Phone.launch()) instanceof HomeFragment);
        assertEquals("AF1234", MainActivity.getFlight().getFlightNumber());
    }

    @Test
    public void initWithADateInAnotherFormatLoadsNoFlightYetAfiAndRelaunchStillWork() {
        // A date in a format the app does not read leaves no flight loaded. An AFI push must still
        // show its dialog, and a relaunch must still land on home.
        MainActivity activity = initWithDate("Dec 18, 2026 10:30:00 AM");
        assertNull(MainActivity.getFlight());
        Phone.push("actionCode", "AFI", "flight", Phone.backend().flight(1001).toString());
        assertNotNull(Phone.dialogShowing(activity.getString(R.string.afi_text)));

        assertTrue(Phone.screen(Phone.launch()) instanceof HomeFragment);
    }

    @Test
    public void relaunchRestoresEverythingFromStorage() {
        // INIT, COMPENSATION, VOUCHER and AGENT_MESSAGE pushes all run before the fresh launch,
        // which must rebuild each piece from storage.
        Phone.launchAfterInit("ABC123");
        Phone.push("actionCode", "COMPENSATION", "hotelOptions", "[\"Novotel Roissy\"]", "isTaxiDigital", "true");
        Phone.push("actionCode", "VOUCHER", "voucherList", PushMessagesTest.VOUCHERS);
        Phone.push("actionCode", "AGENT_MESSAGE", "idMessage", "7", "message", "Boarding starts at 10:00");

        MainActivity relaunched = Phone.launch();

        assertTrue(Phone.screen(relaunched) instanceof HomeFragment);
        assertEquals("AF1234", MainActivity.getFlight().getFlightNumber());
        // Two bags come from INIT's two-item list, two vouchers from PushMessagesTest.VOUCHERS,
        // and one message from the AGENT_MESSAGE push.
        assertEquals(2, MainActivity.getBagNumber());
        assertTrue(MainActivity.isHasBeenCompensated() && MainActivity.isIsTaxiDigital());
        assertEquals(2, MainActivity.getVouchersList().size());
        assertEquals(1, MainActivity.getMessageList().size());
        View home = Phone.screen(relaunched).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bagInfoLayout).getVisibility());
        // Once the passenger is compensated, the support row carries the reservations label.
        assertEquals(relaunched.getString(R.string.button_reservations), ((TextView) home.findViewById(R.id.supportText)).getText().toString());
    }

    @Test
    public void resetWipesStorageDropsTheTopicAndSchedulesARelaunch() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        // The current manager is kept so finally can put it back, even if the push throws.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // checkPermission allows everything else. Only checkExit throws, so a System.exit
            // during the RESET push becomes a SecurityException instead of stopping the test JVM.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Phone.push("actionCode", "RESET");
        } finally {
            System.setSecurityManager(none);
        }

        // Every storage group, the push data file included, must be empty after RESET.
        for (String group : new String[]{"APP", "FLIGHT", "BAGS", "COMPENSATIONS", "VOUCHERS", "MESSAGES", PushService.PUSH_DATA_PREFERENCE}) {
            assertTrue(group, activity.getSharedPreferences(group, 0).getAll().isEmpty());
        }
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("1001"));
        assertTrue(activity.isFinishing());
        // A pending alarm is what schedules the relaunch.
        assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void closeShowsTheLauncherAndFinishes() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        Phone.push("actionCode", "CLOSE");

        assertTrue(activity.getSharedPreferences(PushService.PUSH_DATA_PREFERENCE, 0).getAll().isEmpty());
        // CLOSE must start the launcher, that is the home screen, with MAIN and LAUNCHER, and then
        // finish the activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowBatteryWarnsThePassenger() {
        MainActivity activity = Phone.launch();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Expects the alert that BatteryChangeReceiver shows for this action.
        Phone.awaitAlert(activity.getString(R.string.battery_low_text));
    }

    @Test
    public void powerAndVolumeKeysAreSwallowedAndBackGoesHomeThenFinishes() {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        // dispatchKeyEvent returning true means the activity consumed the key, so the system does
        // not act on power or volume.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        Phone.click(Phone.screen(activity).getView(), R.id.flightInfoLayout);
        assertTrue(Phone.screen(activity) instanceof FlightFragment);
        // The first Back pops the flight screen off the back stack. The second Back, on home,
        // finishes the activity.
        activity.onBackPressed();
        assertTrue(Phone.screen(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageChangeIsPostedToTheBackend() {
        // Built directly rather than through Phone.launch, so the controller can deliver a
        // configuration change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The count taken here makes nextRequest look only at requests sent after it.
        int before = Phone.backend().received().size();
        // Both the resource qualifiers and the Configuration switch to French, as a real language
        // change would.
        RuntimeEnvironment.setQualifiers("fr");
        Configuration french = new Configuration(controller.get().getResources().getConfiguration());
        french.setLocale(Locale.FRENCH);
        controller.configurationChange(french);

        // The language code is appended to the enrolment path, so French gives the path ending in
        // /fr.
        assertEquals("/api/rest/resources/enrollments/fr", Phone.nextRequest(before).path);
    }
}
