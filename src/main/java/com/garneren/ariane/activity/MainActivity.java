/*
 * Hosts the app's single screen of swappable fragments and turns each incoming push into state
 * changes, alerts and dialogs chosen by its action code; the push arrives as flat key/value fields
 * in a preferences group. Flight, bag count, compensation flags, vouchers and messages live in
 * static fields exposed through static getters. Each change to them is also written to one of the
 * APP, FLIGHT, BAGS, COMPENSATIONS, VOUCHERS and MESSAGES groups. When the activity starts without
 * saved state after an INIT has been stored, getSavedConfig rebuilds the static state from those
 * groups before the home fragment is shown. An INIT push wipes and refills the groups, and a RESET
 * push wipes them and restarts the process. Question answers and locale changes are posted to the
 * backend through Volley, with the messaging token and the Android ID as headers.
 */
package com.garneren.ariane.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.ariane.R;
import com.garneren.ariane.fragment.HomeFragment;
import com.garneren.ariane.fragment.baggage.BaggageFragment;
import com.garneren.ariane.fragment.compensation.accomodation.HostingChoiceFragment;
import com.garneren.ariane.fragment.compensation.voucher.VoucherFragment;
import com.garneren.ariane.fragment.flight.FlightFragment;
import com.garneren.ariane.fragment.init.InitSmartphoneFragment;
import com.garneren.ariane.fragment.review.ReviewFragment;
import com.garneren.ariane.messages.ActionCodes;
import com.garneren.ariane.messages.AgentMessage;
import com.garneren.ariane.messages.DeviceMessage;
import com.garneren.ariane.messages.EligibilityMessage;
import com.garneren.ariane.messages.ListVoucherMessage;
import com.garneren.ariane.messages.PassengerMessage;
import com.garneren.ariane.messages.QuestionMessage;
import com.garneren.ariane.messages.VoucherMessage;
import com.garneren.ariane.model.Flight;
import com.garneren.ariane.model.TransportType;
import com.garneren.ariane.model.voucher.HotelVoucher;
import com.garneren.ariane.model.voucher.TransportVoucher;
import com.garneren.ariane.model.voucher.Voucher;
import com.garneren.ariane.request.BooleanRequest;
import com.garneren.ariane.util.BatteryChangeReceiver;
import com.garneren.ariane.util.FontChangeCrawler;
import com.garneren.ariane.util.RestController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is kept in static fields, so it outlives a recreated activity within the same process but
 * not a new process. That is why every update is paired with a write to a preferences group, and
 * why getSavedConfig exists to read those groups back.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Root of the REST endpoints; answerUrl and langURL below are concatenated from it once, when
     * the class is initialised.
     */
    public static final String BASE_URL = "https://backend.example/api/rest/resources";
    private static final String answerUrl = BASE_URL + "/messages/answer";
    /**
     * Ends with a slash so that sendLang can append the language code directly, e.g. "fr" becomes
     * BASE_URL + "/enrollments/fr".
     */
    private static final String langURL = BASE_URL + "/enrollments/";
    private static final String TAG = "MainActivity";

    /**
     * Numeric prefix for keys in the MESSAGES group, incremented after every save. It is reset to
     * 0 on INIT, and getSavedConfig sets it to the stored key count. Example: after one agent
     * message and one answered question the keys are "0_AGENT_MESSAGE" and "1_QUESTION_MESSAGE_1",
     * and the counter is 2.
     */
    private static int MESSAGE_ID = 0;
    /**
     * Current flight, null until an INIT push supplies one or getSavedConfig restores one from the
     * FLIGHT group; several handlers dereference it without a check.
     */
    private static Flight flight;
    /**
     * Final list that is cleared and refilled in place, so any reference obtained through
     * getVouchersList keeps seeing the current vouchers.
     */
    private static final List<Voucher> vouchersList = new ArrayList<>();
    /**
     * Count of bag ids from the last INIT, or BAG_NB when restored; BAG_INFO pushes are ignored
     * while it is 0.
     */
    private static int bagNumber = 0;
    /**
     * Incremented after each notify, so every notification gets a fresh id and does not replace an
     * earlier one.
     */
    private static int notifID = 0;
    /**
     * Not final because a COMPENSATION push replaces the whole list with the message's own list
     * rather than copying into it.
     */
    private static List<String> availableHotelOptions = new ArrayList<>();
    /**
     * In-memory history of agent, question and passenger messages, in the order they were saved;
     * getSavedConfig refills it from MESSAGES sorted by key prefix.
     */
    private static final List<DeviceMessage> messageList = new ArrayList<>();

    /**
     * The flags below are always reset together, on INIT and in getSavedConfig, and then set again
     * from the push payload or from the stored groups.
     */
    private static boolean hasBeenCompensated = false;
    private static boolean isEligibleToHotel = false;
    private static String hotelOption = "";
    private static boolean needHotel = false;
    private static boolean isInit = false;
    private static boolean isTaxiDigital = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts for exactly
     * the activity's lifetime.
     */
    private BatteryChangeReceiver batteryChangeReceiver;
    /**
     * Holds the fields of the last push. This class only reads it and clears it;
     * handleNotification empties it after every dispatch.
     */
    private SharedPreferences notificationPreferences;
    /**
     * Kept in a field so that the same listener instance can be unregistered in onPause and so it
     * stays strongly referenced while registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener notificationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        batteryChangeReceiver = new BatteryChangeReceiver(this);
        // The filter admits only ACTION_BATTERY_LOW, so the receiver sees no other battery
        // changes.
        registerReceiver(batteryChangeReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));

        notificationPreferences = getSharedPreferences("com.garneren.ariane.push.last_push_data_preference", Context.MODE_PRIVATE);
        notificationListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                // The size check skips dispatch when the group is empty, for example after
                // handleNotification has cleared it, so an emptying change never triggers another
                // round of handling.
                if (notificationPreferences.getAll().size() > 0) {
                    handleNotification();
                }
            }
        };

        // Fragment setup runs only when the inflated layout has the container view; every display
        // method that checks it silently does nothing otherwise.
        if (findViewById(R.id.main_fragment_container) != null) {

            // With saved state, the FragmentManager restores the previous fragments itself, so
            // adding another here would place a second fragment in the container.
            if (savedInstanceState == null) {

                // The INIT flag is written only by saveAppInitToPreferences after an INIT push,
                // and removed by reset.
                final boolean savedInit = getSharedPreferences("APP", Context.MODE_PRIVATE).getBoolean("INIT", false);
                if (!savedInit) {

                    // Before any INIT push the setup fragment is shown; it is added without a back
                    // stack entry, so back finishes the activity.
                    displayInitSmartphoneFragment();

                } else {

                    // Runs before the home fragment is created, so the static flight, bags,
                    // compensations, vouchers and messages are already rebuilt when it is
                    // displayed.
                    getSavedConfig(this);
                    displayHomeFragment();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Paired with the registerReceiver call in onCreate; a receiver left registered past
        // onDestroy would leak the activity.
        unregisterReceiver(batteryChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back on the home fragment closes the app. Elsewhere, once initialised, a new home
        // fragment replaces the current one instead of popping the back stack. Before
        // initialisation, back closes the app.
        if (isHomeFragmentDisplayed()) {

            finish();
        } else if (isInit()) {

            displayHomeFragment();
        } else {

            finish();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Pushes that arrive while the activity is paused are not seen by the listener, so any
        // data still present is handled here on return.
        if (notificationPreferences.getAll().size() > 0) {

            handleNotification();
        }

        // Registered after the direct check so that a change made during that check is not
        // dispatched twice.
        notificationPreferences.registerOnSharedPreferenceChangeListener(notificationListener);
    }

    @Override
    protected void onPause() {

        // Unregistered before super.onPause so that no push is handled while the activity is not
        // in the foreground; onResume picks such pushes up.
        notificationPreferences.unregisterOnSharedPreferenceChangeListener(notificationListener);
        super.onPause();
    }

    /**
     * The manifest keeps the activity on a locale change, so the backend hears the new language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Each locale change posts the new language code, e.g. "en", and shows a progress dialog
        // until the backend answers.
        sendLang(newConfig.locale.getLanguage());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean dispatchKeyEvent;
        // Power and volume-up are consumed. A close-system-dialogs broadcast is sent and true is
        // returned, so the event goes no further; every other key follows normal dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_POWER) || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {

            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
            dispatchKeyEvent = true;
        } else {

            dispatchKeyEvent = super.dispatchKeyEvent(event);
        }
        return dispatchKeyEvent;
    }

    @Override
    public void setContentView(View view) {

        // After the view is set, the crawler walks the content view tree and applies the bundled
        // font asset. Only this View overload does so; the layout-id overload used in onCreate is
        // not overridden here.
        super.setContentView(view);
        FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "fonts/Excellence_In_Motion_Regular_TTF.ttf");
        fontChanger.replaceFonts(this.findViewById(android.R.id.content));
    }

    private void vibrate() {

        final Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {

            // Pattern values alternate off and on in milliseconds: start at once, then three
            // one-second pulses separated by half-second pauses, four seconds in all. The -1
            // repeat index plays the pattern once.
            final long[] pattern = new long[]{0, 1000, 500, 1000, 500, 1000};
            v.vibrate(pattern, -1);
        }
    }

    private void playNotificationSound() {

        try {
            // Uses the device's default notification sound. Any failure is only logged, so the
            // caller goes on to vibrate and handle the push.
            final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (final Exception e) {

            Log.e("NOTIFICATION", "Unable to play ringtone", e);
        }
    }

    /**
     * All prompts reuse question_dialog_layout with a title, a text and two buttons. Here the text
     * is chosen by isRenumbered, and Display opens FlightFragment.
     */
    private void displayAFIDialog(boolean isRenumbered) {

        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.question_dialog_layout);
        // Touches outside the dialog do not close it; the two buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        final TextView title = dialog.findViewById(R.id.questionTitle);
        final TextView text = dialog.findViewById(R.id.questionContentText);
        final Button positiveAnswerButton = dialog.findViewById(R.id.positiveAnswerButton);
        final Button negativeAnswerButton = dialog.findViewById(R.id.negativeAnswerButton);
        title.setText(getResources().getString(R.string.afi_title));
        if (isRenumbered) {

            text.setText(getResources().getString(R.string.flight_renumbered));
        } else {

            text.setText(getResources().getString(R.string.afi_text));
        }
        positiveAnswerButton.setText(getResources().getString(R.string.display));
        negativeAnswerButton.setText(getResources().getString(R.string.close));
        positiveAnswerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                displayFlightInfoFragment();
            }
        });

        negativeAnswerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * True only when a fragment tagged "HomeFragment" exists, is a HomeFragment and is currently
     * visible. A home fragment sitting hidden on the back stack gives false.
     */
    private boolean isHomeFragmentDisplayed() {

        boolean result = false;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("HomeFragment");
        if (fragment instanceof HomeFragment && fragment.isVisible()) {

            result = true;
        }
        return result;
    }

    private void displayHomeFragment() {

        if (findViewById(R.id.main_fragment_container) != null) {

            final HomeFragment homeFragment = HomeFragment.newInstance();
            // A new HomeFragment replaces whatever is shown, tagged so isHomeFragmentDisplayed can
            // find it, and the transaction is added to the back stack.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, homeFragment, "HomeFragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    }

    private void displayReviewFragment() {

        if (findViewById(R.id.main_fragment_container) != null) {

            final ReviewFragment reviewFragment = ReviewFragment.newInstance();
            // Same replace-and-push pattern as the other display methods, tagged "ReviewFragment";
            // it is reached from the NPS push.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, reviewFragment, "ReviewFragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    }

    private void displayInitSmartphoneFragment() {

        final InitSmartphoneFragment initFragment = InitSmartphoneFragment.newInstance();
        // There is no container check and no back stack entry; onCreate calls it only after
        // confirming the container exists.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, initFragment, "InitSmartphoneFragment").commit();
    }

    /**
     * Offered when a COMPENSATION push lists hotel options; Display leads to the accommodation
     * choice fragment, Close only dismisses.
     */
    private void displayCompensationDialog() {

        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.question_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        final TextView title = dialog.findViewById(R.id.questionTitle);
        final TextView text = dialog.findViewById(R.id.questionContentText);
        final Button positiveAnswerButton = dialog.findViewById(R.id.positiveAnswerButton);
        final Button negativeAnswerButton = dialog.findViewById(R.id.negativeAnswerButton);
        title.setText(getResources().getString(R.string.compensation_dialog_title));
        text.setText(getResources().getString(R.string.compensation_dialog_text));
        positiveAnswerButton.setText(getResources().getString(R.string.display));
        negativeAnswerButton.setText(getResources().getString(R.string.close));
        positiveAnswerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                displayAccommodationChoice();
            }
        });

        negativeAnswerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The flag comes from the VOUCHER message and swaps the body for the hotel_option_unavailable
     * text; Display opens the voucher list.
     */
    private void displayVoucherDialog(boolean optionUnavailable) {

        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.question_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        final TextView title = dialog.findViewById(R.id.questionTitle);
        final TextView text = dialog.findViewById(R.id.questionContentText);
        final Button positiveAnswerButton = dialog.findViewById(R.id.positiveAnswerButton);
        final Button negativeAnswerButton = dialog.findViewById(R.id.negativeAnswerButton);
        title.setText(getResources().getString(R.string.voucher_dialog_title));
        if (optionUnavailable) {

            text.setText(getResources().getString(R.string.hotel_option_unavailable));
        } else {

            text.setText(getResources().getString(R.string.voucher_dialog_text));
        }
        positiveAnswerButton.setText(getResources().getString(R.string.display));
        negativeAnswerButton.setText(getResources().getString(R.string.close));
        positiveAnswerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                displayVoucherFragment();
                dialog.dismiss();
            }
        });
        negativeAnswerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The baggage prompt reuses the afi_text body under the baggage title; Display opens
     * BaggageFragment.
     */
    private void displayBaggageDialog() {

        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.question_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        final TextView title = dialog.findViewById(R.id.questionTitle);
        final TextView text = dialog.findViewById(R.id.questionContentText);
        final Button positiveAnswerButton = dialog.findViewById(R.id.positiveAnswerButton);
        final Button negativeAnswerButton = dialog.findViewById(R.id.negativeAnswerButton);
        title.setText(getResources().getString(R.string.button_baggage));
        text.setText(getResources().getString(R.string.afi_text));
        positiveAnswerButton.setText(getResources().getString(R.string.display));
        negativeAnswerButton.setText(getResources().getString(R.string.close));
        positiveAnswerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                displayBaggageFragment();
                dialog.dismiss();
            }
        });

        negativeAnswerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One-button dialog showing the agent's text under the question dialog title; closing it sends
     * nothing back.
     */
    private void displayMessageDialog(final AgentMessage message) {

        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.message_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        final Button messageDialButton = dialog.findViewById(R.id.messageDialogButton);
        final TextView messageText = dialog.findViewById(R.id.messageContentText);
        messageText.setText(message.getMessage());
        final TextView title = dialog.findViewById(R.id.agentMessageTitle);
        title.setText(getResources().getString(R.string.question_dialog_title));

        messageDialButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The button labels are the two answers from the push. The label of the pressed button is both
     * posted to the backend and recorded as the chosen answer.
     */
    private void displayQuestionDialog(final QuestionMessage question) {

        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.question_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        final Button positiveAnswerButton = dialog.findViewById(R.id.positiveAnswerButton);
        final Button negativeAnswerButton = dialog.findViewById(R.id.negativeAnswerButton);
        final TextView questionText = dialog.findViewById(R.id.questionContentText);
        final TextView title = dialog.findViewById(R.id.questionTitle);
        title.setText(getResources().getString(R.string.question_dialog_title));

        positiveAnswerButton.setText(question.getPositiveAnswer());
        negativeAnswerButton.setText(question.getNegativeAnswer());

        questionText.setText(question.getMessage());

        positiveAnswerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A question is stored in messageList and in MESSAGES only here, once answered;
                // the QUESTION_MESSAGE handler itself stores nothing. The answer is set on the
                // object before saving, so the stored JSON includes it.
                sendQuestionAnswer(question.getIdMessage(), positiveAnswerButton.getText().toString());
                question.setChosenAnswer(positiveAnswerButton.getText().toString());
                messageList.add(question);
                // The application context is passed because the static save method only needs it
                // to reach the MESSAGES preferences.
                saveQuestionMessage(getApplicationContext(), question);
                dialog.dismiss();
            }
        });
        negativeAnswerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendQuestionAnswer(question.getIdMessage(), negativeAnswerButton.getText().toString());
                question.setChosenAnswer(negativeAnswerButton.getText().toString());
                messageList.add(question);
                saveQuestionMessage(getApplicationContext(), question);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void displayVoucherFragment() {

        if (findViewById(R.id.main_fragment_container) != null) {

            final VoucherFragment voucherFragment = VoucherFragment.newInstance();
            // Tagged "VoucherFragment" and pushed to the back stack; it is reached from the
            // voucher dialog and from the support button set up in handleVouchers.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, voucherFragment, "VoucherFragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    }

    private void displayFlightInfoFragment() {

        if (findViewById(R.id.main_fragment_container) != null) {

            final FlightFragment flightFragment = FlightFragment.newInstance();
            // Reached from the AFI dialog; FlightFragment shows whatever flight was last passed to
            // FlightFragment.setCurrentFlight.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, flightFragment, "FlightFragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    }

    private void displayAccommodationChoice() {

        if (findViewById(R.id.main_fragment_container) != null) {

            final HostingChoiceFragment hostingChoiceFragment = HostingChoiceFragment.newInstance();
            // Unlike the other display methods, the tag comes from HostingChoiceFragment.TAG
            // rather than a literal.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, hostingChoiceFragment, HostingChoiceFragment.TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    }

    /**
     * Dispatches the stored push by its actionCode. Each code has its own separate if, all tested
     * against the same string. Whatever matches, or if nothing does, the group is cleared at the
     * end.
     */
    private void handleNotification() {

        // With no actionCode key no block runs, and the final clear still discards whatever fields
        // were stored.
        String action = notificationPreferences.getString("actionCode", null);
        final Gson gson = new Gson();
        if (action != null) {

            // INIT wipes all static state and every stored group, then rebuilds the flight, bag
            // count and init flag from the payload and shows a new home fragment.
            if (action.equals(ActionCodes.INIT.toString())) {

                playNotificationSound();
                vibrate();

                // Reseting config and messages
                setFlight(null);
                setIsInit(false);
                setHasBeenCompensated(false);
                getAvailableHotelOptions().clear();
                setBagNumber(0);
                MainActivity.setHotelOption("");
                MainActivity.setNeedHotel(false);
                getVouchersList().clear();
                setIsEligibleToHotel(false);
                setIsTaxiDigital(false);
                getMessageList().clear();
                MESSAGE_ID = 0;
                // reset also removes the stored INIT flag from APP; it is written back near the
                // end of this block, even when no flight was parsed.
                reset();

                // The payload date follows the pattern year-month-day, e.g. text of the form
                // yyyy-MM-dd; time of day is carried separately in updatedDepFlightTime.
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                String date = "";
                try {

                    // The raw date string is pulled from the flight JSON so it can be parsed with
                    // the pattern above and set on the object that Gson builds next.
                    final JSONObject flightJson = new JSONObject(notificationPreferences.getString("flight", null));
                    date = flightJson.getString("updatedDepFlightDate");
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                try {

                    final Flight flight = gson.fromJson(notificationPreferences.getString("flight", null), Flight.class);
                    if (flight != null) {

                        // As in AFI, a missing date is skipped. A date in another format makes
                        // parse throw ParseException and the rest of this block is skipped. No
                        // flight is then set or stored, while the init flag below is still written.
                        if (!date.isEmpty()) {

                            flight.setUpdatedDepFlightDate(format.parse(date));
                        }
                        // Subscribing to the topic named after the flight's techId is what lets
                        // later pushes for this flight reach the device; AFI and RESET move or
                        // drop the subscription.
                        FirebaseMessaging.getInstance().subscribeToTopic(flight.getTechId().toString());
                        setFlight(flight);
                        FlightFragment.setCurrentFlight(flight);
                        // The bag texts go to BAGS and the flight fields to FLIGHT; both use the
                        // static flight just set, which saveFlightToPreferences reads.
                        saveBagInfoMessage(this, flight.getBagInfoMessageEN(), flight.getBagInfoMessageFR());
                        saveFlightToPreferences(this);
                    }
                } catch (ParseException e1) {

                    e1.printStackTrace();
                }

                // baggageList is a JSON array of ids of which only the length is kept. For example
                // [12, 57] sets bagNumber to 2 and stores BAG_NB 2; a missing key leaves both at
                // 0.
                final Long[] bagsIds = gson.fromJson(notificationPreferences.getString("baggageList", null), Long[].class);
                if (bagsIds != null) {

                    setBagNumber(bagsIds.length);
                    saveBagNbToPreferences(this, bagsIds);
                }

                setIsInit(true);
                saveAppInitToPreferences(this);

                final HomeFragment homeFragment = HomeFragment.newInstance();
                FragmentManager manager = getSupportFragmentManager();
                // Committed without transition or back stack entry, so the home fragment becomes
                // the bottom screen of the new session.
                manager.beginTransaction().replace(R.id.main_fragment_container, homeFragment, "HomeFragment").commit();
            }
            // AFI delivers an updated flight: it alerts, shows the AFI dialog in its normal or
            // renumbered form, and posts a status bar notification.
            if (action.equals(ActionCodes.AFI.toString())) {

                playNotificationSound();
                vibrate();

                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                String date = "";
                try {

                    final String flightString = notificationPreferences.getString("flight", null);
                    // Unlike INIT, a missing flight string is guarded here, leaving the date empty
                    // and skipping the parse.
                    final JSONObject flightJson = flightString != null ? new JSONObject(flightString) : null;
                    if (flightJson != null) {

                        date = flightJson.getString("updatedDepFlightDate");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                try {

                    final Flight flight = gson.fromJson(notificationPreferences.getString("flight", null), Flight.class);
                    if (date != null && !date.isEmpty()) {

                        flight.setUpdatedDepFlightDate(format.parse(date));
                    }
                    // A different techId from the current flight means the flight was renumbered.
                    // The renumbered text is shown, the incoming flight is marked canceled and the
                    // topic subscription and the current and stored flight's id move to the new
                    // id. Without a current flight there is nothing to renumber.
                    if (getFlight() == null || getFlight().getTechId().equals(flight.getTechId())) {

                        displayAFIDialog(false);
                    } else {

                        displayAFIDialog(true);
                        flight.setCanceled(true);

                        FirebaseMessaging.getInstance().unsubscribeFromTopic(getFlight().getTechId().toString());
                        FirebaseMessaging.getInstance().subscribeToTopic(flight.getTechId().toString());
                        getFlight().setTechId(flight.getTechId());
                        saveFlightToPreferences(this);
                    }

                    // Only FlightFragment gets the incoming flight. Apart from the id, the static
                    // flight and the stored "FLIGHT" group are left unchanged by this block.
                    FlightFragment.setCurrentFlight(flight);
                    // The notification is posted only when the date parsed; a ParseException skips
                    // both the fragment update and this call.
                    createNotification(getResources().getString(R.string.notification_afi_title), getResources().getString(R.string.notification_afi_content));
                } catch (ParseException e1) {

                    e1.printStackTrace();
                }
            }
            // COMPENSATION carries hotel eligibility, hotel options and the taxi-digital flag; it
            // reveals the support button on the home layout when present.
            if (action.equals(ActionCodes.COMPENSATION.toString())) {

                playNotificationSound();
                vibrate();
                // The options and eligibility are cleared first, so a message with no hotel
                // options leaves the app not eligible instead of keeping earlier options.
                getAvailableHotelOptions().clear();
                setIsEligibleToHotel(false);
                // supportLayout belongs to the home layout, so the lookup returns null and nothing
                // is shown when another fragment fills the container.
                final ConstraintLayout priseEnChargeButton = findViewById(R.id.supportLayout);
                if (priseEnChargeButton != null) {

                    priseEnChargeButton.setVisibility(View.VISIBLE);
                }
                // The whole push map is turned into text with Map.toString, i.e. in key=value
                // form, and parsed by Gson, whose lenient reader accepts that separator.
                final EligibilityMessage message = gson.fromJson(notificationPreferences.getAll().toString(), EligibilityMessage.class);
                // Any non-empty option list marks the passenger eligible, offers the compensation
                // dialog and makes the message's list the live option list.
                if (!message.getHotelOptions().isEmpty()) {

                    setIsEligibleToHotel(true);
                    message.setEligibleToHotel(true);
                    displayCompensationDialog();
                    setAvailableHotelOptions(message.getHotelOptions());
                }

                // The taxi flag is set before saving because saveCompensationsToPreferences reads
                // the static isTaxiDigital field rather than taking it as a parameter.
                setIsTaxiDigital(message.isTaxiDigital());
                saveCompensationsToPreferences(this, message.isEligibleToHotel(), message.getHotelOptions());
                createNotification(getResources().getString(R.string.notification_compensations_title), getResources().getString(R.string.notification_compensations_text));
            }
            if (action.equals(ActionCodes.VOUCHER.toString())) {

                playNotificationSound();
                vibrate();

                // The flag and the list are cleared up front; handleVouchers sets the flag again
                // only when it runs, so an empty or failing voucher push leaves the passenger
                // uncompensated.
                setHasBeenCompensated(false);
                getVouchersList().clear();
                final ListVoucherMessage voucherList = gson.fromJson(notificationPreferences.getAll().toString(), ListVoucherMessage.class);
                if (voucherList != null) {

                    // An empty voucher list and a null message both end in the error dialog, but
                    // the voucher notification below is posted in every case.
                    if (voucherList.getVoucherList().size() > 0) {
                        try {

                            Log.i(TAG, "Received vouchers");
                            handleVouchers(voucherList.getVoucherList());
                            // The dialog is shown only after the vouchers are stored, so Display
                            // always opens a filled voucher list.
                            displayVoucherDialog(voucherList.isOriginalOptionUnavailable());
                        } catch (final Exception e1) {

                            Log.e(TAG, "Error receiving vouchers : " + e1.getMessage());
                            displayVoucherErrorDialog();
                        }
                    } else {

                        Log.e(TAG, "Error receiving vouchers : list is empty");
                        displayVoucherErrorDialog();
                    }
                } else {

                    displayVoucherErrorDialog();
                }
                createNotification(getResources().getString(R.string.notification_voucher_title), getResources().getString(R.string.notification_voucher_content));
            }
            if (action.equals(ActionCodes.AGENT_MESSAGE.toString())) {

                playNotificationSound();
                vibrate();

                final AgentMessage message = new AgentMessage();
                // idMessage must be a decimal number; Long.valueOf throws NumberFormatException on
                // anything else, the empty default included.
                message.setIdMessage(Long.valueOf(notificationPreferences.getString("idMessage", "")));
                message.setMessage(notificationPreferences.getString("message", ""));
                message.setActionCode(ActionCodes.AGENT_MESSAGE.toString());
                displayMessageDialog(message);

                // Agent messages are added and stored at once, unlike questions, which wait for an
                // answer.
                messageList.add(message);
                saveAgentMessage(this, message);
                createNotification(getResources().getString(R.string.notification_message_title), getResources().getString(R.string.notification_message_content));
            }
            if (action.equals(ActionCodes.QUESTION_MESSAGE.toString())) {

                playNotificationSound();
                vibrate();

                final QuestionMessage question = new QuestionMessage();
                question.setActionCode(ActionCodes.QUESTION_MESSAGE.toString());
                question.setMessage(notificationPreferences.getString("message", ""));
                // The same numeric precondition on idMessage applies here as for agent messages.
                question.setIdMessage(Long.valueOf(notificationPreferences.getString("idMessage", "")));
                question.setNegativeAnswer(notificationPreferences.getString("negativeAnswer", ""));
                question.setPositiveAnswer(notificationPreferences.getString("positiveAnswer", ""));
                displayQuestionDialog(question);
                createNotification(getResources().getString(R.string.notification_message_title), getResources().getString(R.string.notification_message_content));
            }

            // RESET clears every stored group and the push group, drops the flight topic and
            // relaunches the app.
            if (action.equals(ActionCodes.RESET.toString())) {

                playNotificationSound();
                vibrate();
                reset();
                notificationPreferences.edit().clear().commit();
                // reset clears only preferences, so the static flight is still set here and its
                // techId names the topic to leave.
                if (getFlight() != null) {

                    FirebaseMessaging.getInstance().unsubscribeFromTopic(getFlight().getTechId().toString());
                }
                final Intent intent = getIntent();
                finish();
                startActivity(intent);
                // restart schedules a relaunch through AlarmManager and then ends the process; the
                // intent started just before is the same one that opened this activity.
                restart(getBaseContext());
                createNotification(getResources().getString(R.string.notification_reset_title), getResources().getString(R.string.notification_reset_content));
            }

            // Bag info is applied only when the passenger has bags. The new English and French
            // texts go onto the static flight and into BAGS, and the user is prompted.
            if (action.equals(ActionCodes.BAG_INFO.toString())) {

                if (getBagNumber() > 0) {

                    playNotificationSound();
                    vibrate();

                    final Flight flight = gson.fromJson(notificationPreferences.getString("flight", null), Flight.class);
                    // The static flight must already be set here; the incoming flight supplies
                    // only the two bag texts, and all its other fields are ignored.
                    getFlight().setBagInfoMessageEN(flight.getBagInfoMessageEN());
                    getFlight().setBagInfoMessageFR(flight.getBagInfoMessageFR());
                    saveBagInfoMessage(this, flight.getBagInfoMessageEN(), flight.getBagInfoMessageFR());
                    displayBaggageDialog();
                    createNotification(getResources().getString(R.string.button_baggage), getResources().getString(R.string.afi_text));
                }
            }

            if (action.equals(ActionCodes.NPS.toString())) {

                playNotificationSound();
                vibrate();
                // The review fragment is pushed straight away, with no prompt dialog first, unlike
                // the other screen-opening actions.
                displayReviewFragment();
                createNotification(getResources().getString(R.string.notification_nps_title), getResources().getString(R.string.notification_nps_text));
            }

            if (action.equals(ActionCodes.CLOSE.toString())) {
                // The group is cleared before leaving, so a later resume does not see the CLOSE
                // code again.
                notificationPreferences.edit().clear().commit();
                // Starts an ACTION_MAIN intent with the launcher category and finishes this
                // activity.
                startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
                finish();
            }
        }
        // Runs for every action, known or not, so each push is handled at most once by onResume or
        // the listener.
        notificationPreferences.edit().clear().commit(); // Clearing last notification
    }

    /**
     * Getters & Setters
     */
    public static Flight getFlight() {

        return flight;
    }

    public static void setFlight(Flight flight) {

        MainActivity.flight = flight;
    }

    public static void setHasBeenCompensated(boolean hasBeenCompensated) {

        MainActivity.hasBeenCompensated = hasBeenCompensated;
    }

    private static void setIsEligibleToHotel(boolean isEligibleToHotel) {

        MainActivity.isEligibleToHotel = isEligibleToHotel;
    }

    /**
     * Keeps only the six transport type codes. handleVouchers creates a TransportVoucher for each
     * of them, so the cast holds for vouchers built there or restored from TRANSPORT; other codes
     * are skipped.
     */
    public static List<TransportVoucher> getTransportVouchers() {

        final List<TransportVoucher> res = new ArrayList<>();
        for (Voucher voucher : MainActivity.getVouchersList()) {

            if (voucher.getType().equals("BUSSH") || voucher.getType().equals("TAXI") || voucher.getType().equals("BUSAS") || voucher.getType().equals("TRAIN") || voucher.getType().equals("CARU") || voucher.getType().equals("HTAXI")) {

                res.add((TransportVoucher) voucher);
            }
        }
        return res;
    }

    /**
     * Keeps the three hotel codes, each built as a HotelVoucher in handleVouchers or restored from
     * HOTELS; plain Voucher objects of other codes never reach the cast.
     */
    public static List<HotelVoucher> getHotelVouchers() {

        final List<HotelVoucher> res = new ArrayList<>();
        for (Voucher voucher : MainActivity.getVouchersList()) {

            if (voucher.getType().equals("NUIT") || voucher.getType().equals("N+D") || voucher.getType().equals("DAY")) {

                res.add((HotelVoucher) voucher);
            }
        }
        return res;
    }

    public static List<Voucher> getVouchersList() {

        return MainActivity.vouchersList;
    }

    public static void setNeedHotel(boolean needHotel) {

        MainActivity.needHotel = needHotel;
    }

    public static void setHotelOption(String hotelOption) {

        MainActivity.hotelOption = hotelOption;
    }

    public static List<String> getAvailableHotelOptions() {

        // A null list would come only from setAvailableHotelOptions. In that case a fresh empty
        // list is returned, and callers that clear or fill it do not change the stored field.
        return availableHotelOptions == null ? new ArrayList<String>() : availableHotelOptions;
    }

    private static void setAvailableHotelOptions(List<String> availableHotelOptions) {

        MainActivity.availableHotelOptions = availableHotelOptions;
    }

    /**
     * Builds one typed voucher per message and appends it to the shared list. A message that
     * throws, such as one with a null type reaching the switch, is logged and skipped while the
     * rest continue. Example: "HTAXI" becomes a taxi TransportVoucher, "CARU" a bus one.
     */
    private void handleVouchers(List<VoucherMessage> voucherMessageList) {
        for (final VoucherMessage message : voucherMessageList) {

            try {
                final Long reference = message.getReference();
                final String type = message.getType();
                switch (type) {

                    case "NUIT":
                    case "DAY":
                    case "N+D":

                        HotelVoucher hotelVoucher = new HotelVoucher();
                        hotelVoucher.setReference(reference);
                        hotelVoucher.setType(type);
                        if (message.getLines() != null) {

                            // The lines map carries display fields keyed "hotel", "rdv", "duree"
                            // and "meal"; a missing key leaves that field null.
                            hotelVoucher.setHotel(message.getLines().get("hotel"));
                            hotelVoucher.setRdv(message.getLines().get("rdv"));
                            hotelVoucher.setDuree(message.getLines().get("duree"));
                            hotelVoucher.setRepas(message.getLines().get("meal"));
                        }
                        getVouchersList().add(hotelVoucher);
                        break;
                    case "TAXI":
                    case "HTAXI":

                        TransportVoucher transportVoucher = new TransportVoucher();
                        transportVoucher.setReference(reference);
                        transportVoucher.setType(type);
                        if (message.getLines() != null) {

                            transportVoucher.setTitle(message.getLines().get("title"));
                        }
                        transportVoucher.setTransportType(TransportType.TAXI);
                        getVouchersList().add(transportVoucher);
                        break;
                    case "BUSSH":
                    case "BUSAS":
                    case "TRAIN":
                    case "CARU":

                        TransportVoucher transportVoucher2 = new TransportVoucher();
                        transportVoucher2.setReference(reference);
                        transportVoucher2.setType(type);
                        if (message.getLines() != null) {

                            transportVoucher2.setTitle(message.getLines().get("title"));
                        }
                        // Of the four codes in this group only TRAIN maps to the train transport
                        // type; BUSSH, BUSAS and CARU all become BUS.
                        if (type.equals("TRAIN")) {

                            transportVoucher2.setTransportType(TransportType.TRAIN);
                        } else {

                            transportVoucher2.setTransportType(TransportType.BUS);
                        }
                        getVouchersList().add(transportVoucher2);
                        break;
                    default:

                        // Unknown codes are kept in memory as plain vouchers. They are never
                        // saved, because saveVouchersToPreferences keeps only hotel and transport
                        // codes, and so they are gone after a restart.
                        final Voucher voucher = new Voucher();
                        voucher.setReference(reference);
                        voucher.setType(type);
                        getVouchersList().add(voucher);
                        break;
                }
            } catch (final Exception e) {

                Log.e(TAG, e.toString());
            }
        }
        // When the home screen is visible, its support button is repurposed as a shortcut to the
        // voucher list, with the reservations text and voucher icon. Any lookup failure is caught
        // so the vouchers are still saved below.
        if (isHomeFragmentDisplayed()) {
            try {

                final ConstraintLayout priseEnChargeButton = findViewById(R.id.supportLayout);
                priseEnChargeButton.setVisibility(View.VISIBLE);
                final TextView compensationText = findViewById(R.id.supportText);
                compensationText.setText(getResources().getString(R.string.button_reservations));
                final ImageView supportImage = findViewById(R.id.supportLogo);
                supportImage.setImageDrawable(getResources().getDrawable(R.drawable.voucher_icon));
                priseEnChargeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        displayVoucherFragment();
                    }
                });
            } catch (final Exception ex) {

                ex.printStackTrace();
            }
        }
        // The compensated flag is set after the loop even when every message failed. Both the
        // voucher sets and the flag are then persisted for getSavedConfig.
        MainActivity.setHasBeenCompensated(true);
        saveVouchersToPreferences(this);
        saveCompensationState(this, true);
    }

    private void displayVoucherErrorDialog() {

        Log.i(TAG, "Error getting vouchers");
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.confirmation_dialog_title_fail));
        alertDialog.setMessage(getResources().getString(R.string.voucher_dialog_error_text));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void displayBaggageFragment() {

        if (findViewById(R.id.main_fragment_container) != null) {

            final BaggageFragment baggageFragment = BaggageFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, baggageFragment, "BaggageFragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    }

    /**
     * Posts {"idQuestion": id, "reponse": answer} and blocks the screen with an indeterminate
     * progress dialog until Volley calls back. A true response shows success, false shows failure,
     * and a network error only logs and dismisses.
     */
    private void sendQuestionAnswer(final Long idQuestion, String answer) {

        final JSONObject request = new JSONObject();

        try {

            request.put("idQuestion", idQuestion);
            request.put("reponse", answer);
        } catch (final JSONException e1) {

            e1.printStackTrace();
        }

        final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.loading), getResources().getString(R.string.updating), true);
        final BooleanRequest answerRequest = new BooleanRequest(Request.Method.POST, getAnswerUrl(), request, new Response.Listener<Boolean>() {

            @Override
            public void onResponse(Boolean response) {

                if (response) {

                    progress.dismiss();
                    final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle(getResources().getString(R.string.confirmation_dialog_title_success));
                    alertDialog.setMessage(getResources().getString(R.string.confirmation_dialog_text_success2));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {

                    Log.i(TAG, "Error sending answer");
                    progress.dismiss();
                    final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle(getResources().getString(R.string.confirmation_dialog_title_fail));
                    alertDialog.setMessage(getResources().getString(R.string.confirmation_dialog_text_fail));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, error.toString());
                progress.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                final Map<String, String> params = new HashMap<>();
                final String android_id = Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Every request identifies the device by its messaging token and by the Android
                // ID, sent under the "Mac" header name.
                params.put("Token", FirebaseInstanceId.getInstance().getToken());
                params.put("Mac", android_id);
                return params;
            }
        };

        RestController.getInstance(this).addToRequestQueue(answerRequest);
    }

    /**
     * The language goes in the URL path and the body is null. A false response or a network error
     * both show the failure dialog, while success only dismisses the progress dialog.
     */
    private void sendLang(String lang) {

        final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.loading), getResources().getString(R.string.updating), true);
        final BooleanRequest langRequest = new BooleanRequest(Request.Method.POST, getLangURL() + lang, null, new Response.Listener<Boolean>() {

            @Override
            public void onResponse(Boolean response) {

                if (response) {

                    progress.dismiss();
                } else {

                    Log.i(TAG, "Error sending answer");
                    progress.dismiss();
                    final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle(getResources().getString(R.string.confirmation_dialog_title_fail));
                    alertDialog.setMessage(getResources().getString(R.string.confirmation_dialog_text_fail));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, error.toString());
                progress.dismiss();
                final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                alertDialog.setTitle(getResources().getString(R.string.confirmation_dialog_title_fail));
                alertDialog.setMessage(getResources().getString(R.string.confirmation_dialog_text_fail));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                final Map<String, String> params = new HashMap<>();
                final String android_id = Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                params.put("Token", FirebaseInstanceId.getInstance().getToken());
                // Content-Type is set as a header here, while sendQuestionAnswer leaves it to the
                // request class.
                params.put("Content-Type", "application/json");
                params.put("Mac", android_id);
                return params;
            }
        };

        RestController.getInstance(this).addToRequestQueue(langRequest);
    }

    private static String getAnswerUrl() {

        return answerUrl;
    }

    /**
     * Empties the six app groups one commit at a time. It does not touch the push group or any
     * static field, so callers reset those separately.
     */
    private void reset() {

        SharedPreferences settings = getSharedPreferences("APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();

        editor = getSharedPreferences("FLIGHT", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        editor = getSharedPreferences("BAGS", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        editor = getSharedPreferences("COMPENSATIONS", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        editor = getSharedPreferences("VOUCHERS", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        editor = getSharedPreferences("MESSAGES", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Writes the static flight, not a parameter, so setFlight must come first; a null flight makes
     * the first line throw. FLIGHT_ID unboxes the Long techId, which must not be null.
     */
    private static void saveFlightToPreferences(Context context) {

        final SharedPreferences settings = context.getSharedPreferences("FLIGHT", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

        // FLIGHT_DATE is written from the updated date, as "" when absent, and getSavedConfig reads
        // it back as the updated date.
        editor.putLong("FLIGHT_ID", flight.getTechId());
        editor.putString("FLIGHT_ARR", flight.getAirportArr());
        editor.putString("FLIGHT_DEP", flight.getAirportDep());
        editor.putString("FLIGHT_GATE", flight.getBoardingGate());
        editor.putString("FLIGHT_NUMBER", flight.getFlightNumber());
        editor.putString("FLIGHT_TERMINAL", flight.getTerminal());
        if (flight.getUpdatedDepFlightDate() != null) {

            editor.putString("FLIGHT_DATE", format.format(flight.getUpdatedDepFlightDate()));
        } else {

            editor.putString("FLIGHT_DATE", "");
        }
        editor.putString("FLIGHT_TIME", flight.getUpdatedDepFlightTime());
        editor.putBoolean("FLIGHT_DELAYED", flight.isDelayed());
        editor.putBoolean("FLIGHT_CANCELED", flight.isCanceled());
        editor.commit();
    }

    private static void saveBagInfoMessage(Context context, String bagMessageEN, String bagMessageFR) {

        final SharedPreferences settings = context.getSharedPreferences("BAGS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        // Both texts may be null when the payload lacks them; getSavedConfig reads them back with
        // an empty-string default.
        editor.putString("BAG_MESSAGE_EN", bagMessageEN);
        editor.putString("BAG_MESSAGE_FR", bagMessageFR);
        editor.commit();
    }

    private static void saveAgentMessage(Context context, AgentMessage agentMessage) {

        final SharedPreferences settings = context.getSharedPreferences("MESSAGES", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        final Gson gson = new Gson();
        // Agent keys take the form "N_AGENT_MESSAGE". Everything before the first underscore is
        // the number that getSavedConfig sorts by, so each save must get a distinct prefix.
        editor.putString(MainActivity.MESSAGE_ID + "_AGENT_MESSAGE", gson.toJson(agentMessage));
        MESSAGE_ID++;
        editor.commit();
    }

    private static void saveQuestionMessage(Context context, QuestionMessage questionMessage) {

        final SharedPreferences settings = context.getSharedPreferences("MESSAGES", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        final Gson gson = new Gson();
        // The counter appears twice, e.g. MESSAGE_ID 3 gives "3_QUESTION_MESSAGE_3"; only the
        // leading copy is used for ordering.
        editor.putString(MainActivity.MESSAGE_ID + "_QUESTION_MESSAGE_" + MainActivity.MESSAGE_ID, gson.toJson(questionMessage));
        MESSAGE_ID++;
        editor.commit();
    }

    public static boolean isHasBeenCompensated() {

        return hasBeenCompensated;
    }

    public static boolean isIsEligibleToHotel() {

        return isEligibleToHotel;
    }

    public static String getHotelOption() {

        return hotelOption;
    }

    public static boolean isNeedHotel() {

        return needHotel;
    }

    public static boolean isIsInit() {

        return isInit;
    }

    public static boolean isIsTaxiDigital() {

        return isTaxiDigital;
    }

    /**
     * Shares the MESSAGES group and the MESSAGE_ID counter with the other message savers, e.g.
     * "4_PAX_MESSAGE_4". getSavedConfig restores these entries as PassengerMessage, but this
     * method does not add to messageList.
     */
    public static void savePAXMessage(Context context, PassengerMessage passengerMessage) {
        final SharedPreferences settings = context.getSharedPreferences("MESSAGES", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        final Gson gson = new Gson();
        editor.putString(MainActivity.MESSAGE_ID + "_PAX_MESSAGE_" + MainActivity.MESSAGE_ID, gson.toJson(passengerMessage));
        MESSAGE_ID++;
        editor.commit();
    }

    private static void saveBagNbToPreferences(Context context, Long[] bags) {

        final SharedPreferences settings = context.getSharedPreferences("BAGS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        // Only the number of ids is stored; the ids themselves are not kept anywhere.
        editor.putInt("BAG_NB", bags.length);
        editor.commit();
    }

    private static void saveAppInitToPreferences(Context context) {

        final SharedPreferences settings = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        // This flag decides in onCreate whether the setup fragment or the restored home screen is
        // shown, and its presence gates all of getSavedConfig.
        editor.putBoolean("INIT", true);
        editor.commit();
    }

    public static void saveCompensationState(Context context, boolean hasBeenCompensated) {

        final SharedPreferences settings = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        // Read back as the last step of getSavedConfig, where it overrides the true value implied
        // by stored vouchers.
        editor.putBoolean("HAS_BEEN_COMPENSATED", hasBeenCompensated);
        editor.commit();
    }

    private static void saveCompensationsToPreferences(Context context, boolean isEligibleToHotel, List<String> hotelOptions) {

        final SharedPreferences settings = context.getSharedPreferences("COMPENSATIONS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        // The key spelling here and in getSavedConfig must match exactly, character for character.
        editor.putBoolean("HOTEl_ELIGIBLE", isEligibleToHotel);
        editor.putBoolean("IS_TAXI_DIGITAL", MainActivity.isTaxiDigital);
        // Turning the list into a HashSet drops duplicate options and their order, so the restored
        // option list may come back in a different order.
        final Set<String> optionsSet = new HashSet<>(hotelOptions);
        editor.putStringSet("HOTEL_OPTIONS", optionsSet);
        editor.commit();
    }

    /**
     * Splits the shared voucher list into two string sets of Gson JSON, one per kind; sets keep
     * neither order nor duplicate identical vouchers.
     */
    private static void saveVouchersToPreferences(Context context) {

        final SharedPreferences settings = context.getSharedPreferences("VOUCHERS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        final Gson gson = new Gson();
        final List<HotelVoucher> hotelVouchers = MainActivity.getHotelVouchers();
        final List<TransportVoucher> transportVouchers = MainActivity.getTransportVouchers();
        final Set<String> transportSet = new HashSet<>();
        final Set<String> hotelSet = new HashSet<>();
        for (HotelVoucher hv : hotelVouchers) {

            hotelSet.add(gson.toJson(hv));
        }
        for (TransportVoucher tv : transportVouchers) {

            transportSet.add(gson.toJson(tv));
        }

        editor.putStringSet("HOTELS", hotelSet);
        editor.putStringSet("TRANSPORT", transportSet);
        editor.commit();
    }

    public static int getBagNumber() {

        return bagNumber;
    }

    private static void setBagNumber(int bagNumber) {

        MainActivity.bagNumber = bagNumber;
    }

    private static void setIsTaxiDigital(boolean isTaxiDigital) {

        MainActivity.isTaxiDigital = isTaxiDigital;
    }

    /**
     * Rebuilds all static state from the stored groups, but only when APP contains INIT; otherwise
     * flight and bag count are left cleared. An empty group leaves its part of the state at the
     * reset values.
     */
    private static void getSavedConfig(Context context) {

        final Flight flight = new Flight();
        final SharedPreferences appSettings = context.getSharedPreferences("APP", Context.MODE_PRIVATE);
        MainActivity.setFlight(null);
        MainActivity.bagNumber = 0;
        if (appSettings.contains("INIT")) {

            // Reseting config and messages
            setFlight(null);
            setIsInit(false);
            setHasBeenCompensated(false);
            getAvailableHotelOptions().clear();
            setBagNumber(0);
            MainActivity.setHotelOption("");
            MainActivity.setNeedHotel(false);
            getVouchersList().clear();
            setIsEligibleToHotel(false);
            setIsTaxiDigital(false);
            getMessageList().clear();
            MESSAGE_ID = 0;

            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            final Gson gson = new Gson();

            final SharedPreferences flightSettings = context.getSharedPreferences("FLIGHT", Context.MODE_PRIVATE);
            if (flightSettings.getAll().size() != 0) {

                flight.setBoardingGate(flightSettings.getString("FLIGHT_GATE", null));
                flight.setFlightNumber(flightSettings.getString("FLIGHT_NUMBER", null));
                try {

                    // An empty FLIGHT_DATE, which is what is written when there is no date, fails
                    // to parse; the ParseException is caught and the date stays unset.
                    flight.setUpdatedDepFlightDate(format.parse(flightSettings.getString("FLIGHT_DATE", null)));
                } catch (final ParseException e1) {

                    e1.printStackTrace();
                }
                flight.setUpdatedDepFlightTime(flightSettings.getString("FLIGHT_TIME", null));
                flight.setAirportArr(flightSettings.getString("FLIGHT_ARR", null));
                flight.setAirportDep(flightSettings.getString("FLIGHT_DEP", null));
                // A missing FLIGHT_ID reads as 0, and the topic below is then named "0".
                flight.setTechId(flightSettings.getLong("FLIGHT_ID", 0));
                flight.setTerminal(flightSettings.getString("FLIGHT_TERMINAL", null));
                flight.setDelayed(flightSettings.getBoolean("FLIGHT_DELAYED", false));
                flight.setCanceled(flightSettings.getBoolean("FLIGHT_CANCELED", false));

                // Subscription is renewed on every restore so pushes for the stored flight keep
                // arriving.
                FirebaseMessaging.getInstance().subscribeToTopic(flight.getTechId().toString());
                setFlight(flight);
                FlightFragment.setCurrentFlight(flight);
            }

            final SharedPreferences bagSettings = context.getSharedPreferences("BAGS", Context.MODE_PRIVATE);
            if (bagSettings.getAll().size() != 0) {

                setBagNumber(bagSettings.getInt("BAG_NB", 0));
                // Bag texts can only be attached when a flight was restored; the count is restored
                // either way.
                if (getFlight() != null) {

                    getFlight().setBagInfoMessageEN(bagSettings.getString("BAG_MESSAGE_EN", ""));
                    getFlight().setBagInfoMessageFR(bagSettings.getString("BAG_MESSAGE_FR", ""));
                }
            }

            final SharedPreferences compensationsSettings = context.getSharedPreferences("COMPENSATIONS", Context.MODE_PRIVATE);
            if (compensationsSettings.getAll().size() != 0) {

                setIsEligibleToHotel(compensationsSettings.getBoolean("HOTEl_ELIGIBLE", false));
                setIsTaxiDigital(compensationsSettings.getBoolean("IS_TAXI_DIGITAL", false));
                getAvailableHotelOptions().addAll(compensationsSettings.getStringSet("HOTEL_OPTIONS", new HashSet<String>()));
            }

            final SharedPreferences voucherSettings = context.getSharedPreferences("VOUCHERS", Context.MODE_PRIVATE);
            if (voucherSettings.getAll().size() != 0) {

                // Any stored vouchers mark the passenger as hotel-eligible, overriding
                // HOTEl_ELIGIBLE read just above. The compensated flag set here is itself replaced
                // by the APP value at the end.
                MainActivity.setHasBeenCompensated(true);
                MainActivity.setIsEligibleToHotel(true);
                final Set<String> hotelSet = voucherSettings.getStringSet("HOTELS", null);
                final Set<String> transportSet = voucherSettings.getStringSet("TRANSPORT", null);
                if (hotelSet != null) {

                    for (String hotelJson : hotelSet) {

                        HotelVoucher hv = gson.fromJson(hotelJson, HotelVoucher.class);
                        MainActivity.getVouchersList().add(hv);
                    }
                }
                if (transportSet != null) {

                    for (String transportJson : transportSet) {

                        TransportVoucher tv = gson.fromJson(transportJson, TransportVoucher.class);
                        MainActivity.getVouchersList().add(tv);
                    }
                }
            }
            final SharedPreferences messagesSettings = context.getSharedPreferences("MESSAGES", Context.MODE_PRIVATE);
            if (messagesSettings.getAll().size() != 0) {

                Map<String, String> messagesMap = new HashMap<>();
                try {

                    // The cast assumes every MESSAGES value is a String, which holds for keys
                    // written by the three message savers.
                    messagesMap = (Map<String, String>) messagesSettings.getAll();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Keys are sorted by their numeric prefix, the order they were saved in, before
                // being added to the message list.
                SortedSet<String> keys = new TreeSet<>(new Comparator<String>() {

                    @Override
                    public int compare(String a, String b) {

                        // Prefixes are compared as integers, so "10_..." sorts after "2_..."
                        // rather than before it. Keys with equal prefixes compare as equal, and
                        // the sorted set keeps only one of them.
                        return Integer.valueOf(a.split("_")[0]).compareTo(Integer.valueOf(b.split("_")[0]));
                    }
                });
                keys.addAll(messagesMap.keySet());
                for (String key : keys) {

                    String value = messagesMap.get(key);
                    if (key.contains("AGENT_MESSAGE")) {

                        AgentMessage agentMessage = gson.fromJson(value, AgentMessage.class);
                        getMessageList().add(agentMessage);
                    }
                    if (key.contains("QUESTION_MESSAGE")) {

                        QuestionMessage questionMessage = gson.fromJson(value, QuestionMessage.class);
                        getMessageList().add(questionMessage);
                    }
                    if (key.contains("PAX_MESSAGE")) {

                        PassengerMessage passengerMessage = gson.fromJson(value, PassengerMessage.class);
                        getMessageList().add(passengerMessage);
                    }
                }
                // The next free prefix equals the key count, e.g. keys 0, 1 and 2 give 3, which
                // holds while the stored prefixes run 0 to n-1.
                MESSAGE_ID = keys.size();
            }

            MainActivity.setHasBeenCompensated(appSettings.getBoolean("HAS_BEEN_COMPENSATED", false));

            // Set last, so isInit is true only after every group has been read.
            MainActivity.setIsInit(true);
        }
    }

    /**
     * Static method used to restart the application
     *
     * @param c : application context
     */
    private static void restart(Context c) {
        // Builds the package's launch intent and schedules it through AlarmManager, then ends the
        // process with System.exit. A null context, package manager or launch intent is logged and
        // the method returns without exiting.
        try {
            if (c == null) {
                Log.e(TAG, "Was not able to restart application, Context null");
                return;
            }
            final PackageManager pm = c.getPackageManager();
            if (pm == null) {
                Log.e(TAG, "Was not able to restart application, PM null");
                return;
            }
            Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());
            if (mStartActivity == null) {
                Log.e(TAG, "Was not able to restart application, mStartActivity null");
                return;
            }
            // CLEAR_TOP makes the relaunched activity replace any instance of it still on the
            // task.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final int mPendingIntentId = 223344;
            // FLAG_CANCEL_CURRENT discards any earlier pending intent with the same request code,
            // so only this relaunch is scheduled.
            final PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            final AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            if (mgr != null) {
                // RTC fires at wall-clock time about 100 ms from now without waking the device,
                // after System.exit has ended the current process.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            }
            System.exit(0);
        } catch (Exception ex) {
            Log.e(TAG, "Was not able to restart application");
        }
    }

    private static boolean isInit() {

        // Same field as the public isIsInit; this private form is used by onBackPressed.
        return MainActivity.isInit;
    }

    public static void setIsInit(boolean isInit) {

        MainActivity.isInit = isInit;
    }

    private static String getLangURL() {

        return langURL;
    }

    /**
     * Posts a tappable notification whose body and single action both open MainActivity. The
     * request code is the current time truncated to int, so each call gets its own PendingIntent
     * instead of reusing an earlier one.
     */
    private void createNotification(String title, String content) {

        final Intent intent = new Intent(this, MainActivity.class);
        final PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

        // Auto-cancel removes the notification when it is tapped; the action button uses the same
        // intent under the display label.
        final Notification n = new Notification.Builder(this).setContentTitle(title).setContentText(content).setSmallIcon(R.drawable.logo_ariane_a_only).setContentIntent(pIntent).setAutoCancel(true).addAction(R.drawable.ariane_byaf_icon, getResources().getString(R.string.display), pIntent).build();
        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {

            notificationManager.notify(notifID, n);
        }
        notifID++;
    }

    public static List<DeviceMessage> getMessageList() {

        // Returns the live list, not a copy, so a caller that adds to it changes the shared
        // message history.
        return messageList;
    }
}
