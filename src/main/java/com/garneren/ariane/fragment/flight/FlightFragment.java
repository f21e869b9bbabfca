/*
 * Shows one flight's number, airports, departure date and time, terminal, gate and status, and
 * refreshes them from a REST endpoint when the refresh button is pressed. updateFlightInfo sends a
 * Volley GET for the techId of MainActivity's flight. The parsed reply goes into the static
 * currentFlight, and updateViewDataWithFlight then compares it with MainActivity's flight. That
 * comparison fills the views, highlights changed fields and makes currentFlight both
 * MainActivity's flight and the stored copy in SharedPreferences. setCurrentFlight must therefore
 * run before updateViewDataWithFlight, and each refresh is compared against the flight saved by
 * the one before.
 */
package com.garneren.ariane.fragment.flight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.ariane.R;
import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.model.Flight;
import com.garneren.ariane.util.FontChangeCrawler;
import com.garneren.ariane.util.RestController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment represents the informations about the current flight
 */
public class FlightFragment extends Fragment {
    public static final String TAG = "FlightFragment";
    /**
     * The flight's techId is appended directly, so a techId of 42 requests this URL followed by
     * "42".
     */
    public static final String FLIGHT_API_URL = "https://flights.example/airianeApi/rest/resources/flights/";
    /**
     * Set only when the host context implements the interface, and cleared on detach. While it is
     * null, onButtonPressed does nothing.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Static, so it is shared by every instance and outlives a recreated fragment. It holds the
     * most recently fetched flight and starts as an empty Flight, which is what
     * updateViewDataWithFlight displays until a fetch replaces it.
     */
    private static Flight currentFlight = new Flight();

    public FlightFragment() {
        // Required empty public constructor
    }

    public static FlightFragment newInstance() {
        FlightFragment fragment = new FlightFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flight, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is ignored instead of causing a
        // ClassCastException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // updateViewDataWithFlight reads MainActivity's flight as the previous flight and
        // dereferences it, so the views are filled only once that flight exists.
        if (MainActivity.getFlight() != null) {
            updateViewDataWithFlight();
        }

        // Setting font
        FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity().getAssets(), "fonts/Excellence_In_Motion_Regular_TTF.ttf");
        fontChanger.replaceFonts((ViewGroup) this.getView());

        // These three views get the bold face after the crawler has run, so this later setTypeface
        // call is the one that stays on them.
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Excellence_In_Motion_Bold_TTF.ttf");

        TextView volTextView = getActivity().findViewById(R.id.volTextView);
        TextView airportDepTextView = getActivity().findViewById(R.id.airportDepTextView);
        TextView airportArrTextView = getActivity().findViewById(R.id.airportArrTextView);

        volTextView.setTypeface(boldFont);
        airportDepTextView.setTypeface(boldFont);
        airportArrTextView.setTypeface(boldFont);

        // Looked up through the activity, so the fragment's view must already be attached. That is
        // why this runs in onActivityCreated and not in onCreateView.
        Button updateButton = getActivity().findViewById(R.id.refreshButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFlightInfo();
            }
        });
    }

    /**
     * Update widget content with the flight data.
     * @return true if there were any updates, false otherwise
     */
    public boolean updateViewDataWithFlight() {
        // Becomes true as soon as any compared field changed. It never goes back to false, so one
        // change is enough for the whole result.
        boolean flightNeedUpdate = false;
        // previousFlight is the flight shown before this refresh, read from MainActivity.
        // currentFlight is the one just fetched. Each block below displays currentFlight's value
        // and highlights the field when it differs from previousFlight.
        Flight previousFlight = MainActivity.getFlight();
        // Loading TextViews in the View
        TextView volTextView = getActivity().findViewById(R.id.volTextView);
        // Update alert if data is different from previous flight data.
        // If current flight is not null, it means that we have to check if there is any differences
        if (previousFlight.getFlightNumber() != null && currentFlight.getFlightNumber() != null && !previousFlight.getFlightNumber().equals(currentFlight.getFlightNumber())) {
            // Example: a previous "AF123" and a fetched "AF456" take this branch. If the previous
            // number is null and the fetched one is "AF456", the else branch shows it with no
            // border and leaves the flag unchanged. A fetched null blanks the view and sets the
            // flag even when the previous number was null too.
            addBorder(volTextView);
            flightNeedUpdate = true;
            volTextView.setText(currentFlight.getFlightNumber());
        } else if (currentFlight.getFlightNumber() == null) { // But if current flight is null, we display empty fields
            volTextView.setText("");
            flightNeedUpdate = true;
        } else { // Otherwise, nothing has been updated.
            volTextView.setText(currentFlight.getFlightNumber());
        }
        TextView airportDepTextView = getActivity().findViewById(R.id.airportDepTextView);
        // The airports are written without any comparison, so a changed airport never highlights a
        // view or sets the flag.
        airportDepTextView.setText(currentFlight.getAirportDep());

        TextView airportArrTextView = getActivity().findViewById(R.id.airportArrTextView);
        airportArrTextView.setText(currentFlight.getAirportArr());

        // Formatting date string depending on the phone language
        Locale currentLocale = getResources().getConfiguration().locale;
        SimpleDateFormat format;
        // Only the language is checked, so every French-language locale gets the day-first
        // pattern. These formatters use the default locale.
        if (currentLocale.getLanguage().equals("fr")) {
            format = new SimpleDateFormat("dd/MM/yyyy");
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd");
        }
        TextView departureTimeTextView = getActivity().findViewById(R.id.departureTimeTextView);
        TextView departureDateTextView = getActivity().findViewById(R.id.departureDateTextView);
        // Date and time management
        // Update alert if data is different from previous flight data.
        // If current flight is not null, it means that we have to check if there is any differences
        if (previousFlight.getUpdatedDepFlightDate() != null && currentFlight.getUpdatedDepFlightDate() != null && !previousFlight.getUpdatedDepFlightDate().equals(currentFlight.getUpdatedDepFlightDate())) {
            addBorder(departureDateTextView);
            String dateString = format.format(currentFlight.getUpdatedDepFlightDate());
            departureDateTextView.setText(dateString);
            flightNeedUpdate = true;
        } else if (previousFlight.getUpdatedDepFlightDate() == null && currentFlight.getUpdatedDepFlightDate() != null) {
            addBorder(departureDateTextView);
            String dateString = format.format(currentFlight.getUpdatedDepFlightDate());
            departureDateTextView.setText(dateString);
            flightNeedUpdate = true;
        } else if (previousFlight.getUpdatedDepFlightDate() != null && currentFlight.getUpdatedDepFlightDate() != null && previousFlight.getUpdatedDepFlightDate().equals(currentFlight.getUpdatedDepFlightDate())) {
            String dateString = format.format(currentFlight.getUpdatedDepFlightDate());
            departureDateTextView.setText(dateString);
        } else {
            departureDateTextView.setText("");
        }
        if (previousFlight.getUpdatedDepFlightTime() != null && currentFlight.getUpdatedDepFlightTime() != null && !previousFlight.getUpdatedDepFlightTime().equals(currentFlight.getUpdatedDepFlightTime())) {
            addBorder(departureTimeTextView);

            // The time string is read as HHmm in its first four characters, so "0915" is shown as
            // "09:15". A value shorter than four characters makes substring throw
            // StringIndexOutOfBoundsException.
            String hour = currentFlight.getUpdatedDepFlightTime().substring(0,2);
            String min = currentFlight.getUpdatedDepFlightTime().substring(2, 4);
            flightNeedUpdate = true;
            departureTimeTextView.setText(hour + ":" + min);
        } else if (previousFlight.getUpdatedDepFlightTime() == null && currentFlight.getUpdatedDepFlightTime() != null) {
            addBorder(departureTimeTextView);
            String hour = currentFlight.getUpdatedDepFlightTime().substring(0, 2);
            String min = currentFlight.getUpdatedDepFlightTime().substring(2, 4);
            departureTimeTextView.setText(hour + ":" + min);
            flightNeedUpdate = true;
        } else if (previousFlight.getUpdatedDepFlightTime() != null && currentFlight.getUpdatedDepFlightTime() != null && previousFlight.getUpdatedDepFlightTime().equals(currentFlight.getUpdatedDepFlightTime())) {
            String hour = currentFlight.getUpdatedDepFlightTime().substring(0, 2);
            String min = currentFlight.getUpdatedDepFlightTime().substring(2, 4);
            departureTimeTextView.setText(hour + ":" + min);
        } else {
            // Reached only when the fetched time is null. The view is blanked and the flag is left
            // unchanged.
            departureTimeTextView.setText("");
        }
        // Gate and terminal management
        TextView terminalTextView = getActivity().findViewById(R.id.terminalLabelView);
        TextView gateTextView = getActivity().findViewById(R.id.gateLabelView);
        String newTerminal;
        // Update alert if data is different from previous flight data.
        // If current flight is not null, it means that we have to check if there is any differences
        if (previousFlight.getTerminal() != null && currentFlight.getTerminal() != null) {
            if (!previousFlight.getTerminal().equals(currentFlight.getTerminal())) {
                addBorder(terminalTextView);
                newTerminal = getResources().getString(R.string.flight_terminal) + " " +currentFlight.getTerminal();
                flightNeedUpdate = true;
            } else {
                newTerminal = getResources().getString(R.string.flight_terminal) + " " +currentFlight.getTerminal();
            }
            terminalTextView.setText(newTerminal);
        } else if (previousFlight.getTerminal() == null && currentFlight.getTerminal() != null) {
            addBorder(terminalTextView);
            terminalTextView.setText(getResources().getString(R.string.flight_terminal) + " " +currentFlight.getTerminal());
            flightNeedUpdate = true;
        } else {
            terminalTextView.setText("");
        }

        String newGate;
        // The same pattern as the terminal, using the flight_gate prefix. A null fetched gate
        // blanks the view without setting the flag.
        if (previousFlight.getBoardingGate() != null && currentFlight.getBoardingGate() != null) {
            if (!previousFlight.getBoardingGate().equals(currentFlight.getBoardingGate())) {
                addBorder(gateTextView);
                newGate = getResources().getString(R.string.flight_gate) + " " + currentFlight.getBoardingGate();
                flightNeedUpdate = true;
            } else {
                newGate = getResources().getString(R.string.flight_gate) + " " +currentFlight.getBoardingGate();
            }
            gateTextView.setText(newGate);
        } else if (currentFlight.getBoardingGate() != null && previousFlight.getBoardingGate() == null) {
            addBorder(gateTextView);
            gateTextView.setText(getResources().getString(R.string.flight_gate) + " " +currentFlight.getBoardingGate());
            flightNeedUpdate = true;

        } else {
            gateTextView.setText("");
        }

        // Managing flight status
        final TextView flightStatusTextView = getActivity().findViewById(R.id.flightStatusTextView);
        ImageView alertIcon = getActivity().findViewById(R.id.alertIcon);
        // Reset to white on every call, because addBorder is never applied to the status view. Its
        // colour comes only from the background set below.
        flightStatusTextView.setTextColor(getResources().getColor(R.color.colorWhite));

        // The fetched flight's state is shown, and delayed takes precedence over canceled. The
        // update flag is set when the shown flag differs from the previous flight's, or when that
        // flight was delayed or canceled and the fetched one is on time. Status changes are shown
        // by colour, not by addBorder.
        if (currentFlight.isDelayed()) {
            flightStatusTextView.setText(getResources().getString(R.string.flight_status_delayed));
            flightStatusTextView.setBackgroundColor(getResources().getColor(R.color.colorRed));
            alertIcon.setVisibility(View.VISIBLE);
            // Example: a previous canceled flight fetched as delayed sets the flag, because
            // isDelayed went from false to true. Two delayed flights in a row do not set it.
            if (previousFlight.isDelayed() != currentFlight.isDelayed()) {
                flightNeedUpdate = true;
            }
        } else if (currentFlight.isCanceled()) {
            flightStatusTextView.setText(getResources().getString(R.string.flight_status_reported));
            flightStatusTextView.setBackgroundColor(getResources().getColor(R.color.colorRed));
            alertIcon.setVisibility(View.VISIBLE);
            if (previousFlight.isCanceled() != currentFlight.isCanceled()) {
                flightNeedUpdate = true;
            }
        } else {
            flightStatusTextView.setText(getResources().getString(R.string.flight_status_ontime));
            flightStatusTextView.setBackgroundColor(getResources().getColor(R.color.colorGreen));
            alertIcon.setVisibility(View.INVISIBLE);
            if (previousFlight.isDelayed() || previousFlight.isCanceled()) {
                flightNeedUpdate = true;
            }
        }

        // Display refresh time
        Date lastUpdate = new Date();
        TextView lastUpdateTextView = getActivity().findViewById(R.id.lastUpdateTextView);
        SimpleDateFormat formatTimestamp;
        // Like the date format above, only the language is checked.
        if (currentLocale.getLanguage().equals("fr")) {
            // Both patterns are numeric with a 24-hour HH, so Locale.FRANCE only fixes the digits
            // used, not the order of the fields.
            formatTimestamp = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
        } else {
            formatTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.FRANCE);
        }
        lastUpdateTextView.setText(formatTimestamp.format(lastUpdate));

        // Updates MainActivity flight values
        MainActivity.setFlight(currentFlight);
        saveFlightToPreferences(currentFlight);
        return flightNeedUpdate;
    }


    /**
     * Method for the update button. Gets the flight info from the server.
     */
    public void updateFlightInfo() {
        // Preparing progress dialog
        final ProgressDialog progress = ProgressDialog.show(getContext(),getResources().getString(R.string.loading), getResources().getString(R.string.updating), true);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, FLIGHT_API_URL + MainActivity.getFlight().getTechId(), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, response.toString());
                        // A fragment detached meanwhile, as on rotation, has no views to update.
                        if (getActivity() == null) {
                            return;
                        }
                        // Stays null when the reply has no numeric techId. The comparison below
                        // then fails, so the renumbered dialog is shown without any topic
                        // subscription.
                        Long idFlight = null;
                        try {
                            idFlight = response.getLong("techId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If flight ID changed, we display an AFI dialog and subscribe to the new Flight ID on Firebase
                        if (!MainActivity.getFlight().getTechId().equals(idFlight)) {
                            displayAFIDialog(true);
                            if (idFlight != null) {
                                FirebaseMessaging.getInstance().subscribeToTopic(idFlight.toString());
                            }
                        }
                        Gson gson = new Gson();
                        // Gson fills the Flight from the reply's fields, and techId is then set
                        // explicitly to the value read above, which may be null.
                        Flight flight = gson.fromJson(response.toString(), Flight.class);
                        flight.setTechId(idFlight);
                        Log.i(TAG, flight.toString());
                        // This must come before updateViewDataWithFlight, which reads the static
                        // currentFlight rather than taking the flight as an argument.
                        setCurrentFlight(flight);
                        // Updates MainActivity flight values if necessary
                        if (!updateViewDataWithFlight()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(getResources().getString(R.string.confirmation_dialog_title_success));
                            alertDialog.setMessage(getResources().getString(R.string.no_news));
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                        progress.dismiss();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failure is logged even if the fragment has been detached. The
                        // progress dialog and the failure dialog need the activity, so both are
                        // skipped when it is gone.
                        Log.e(TAG, error.toString());
                        if (getActivity() == null) {
                            return;
                        }
                        progress.dismiss();
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle(getResources().getString(R.string.confirmation_dialog_title_success));
                        alertDialog.setMessage(getResources().getString(R.string.confirmation_dialog_text_fail));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String>  params = new HashMap<String, String>();
                        String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        params.put("Token", FirebaseInstanceId.getInstance().getToken());
                        params.put("Mac", android_id);

                        return params;
                    }
                };

            // Queued on the shared RestController queue. Volley delivers both listeners on the
            // main thread, which lets them touch views directly.
            RestController.getInstance(this.getContext()).addToRequestQueue(jsObjRequest);
        }

    /**
     * Display AFI dialog with instructions.
     * @param isRenumbered specifies if we display a message for "renumbered flight" or not
     */
    public void displayAFIDialog(boolean isRenumbered) {
        // Full-height dialog using the message layout. updateFlightInfo always passes true, so the
        // afi_text branch is used only by callers outside this class.
        final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.setContentView(R.layout.message_dialog_layout);
        TextView title = dialog.findViewById(R.id.agentMessageTitle);
        TextView text = dialog.findViewById(R.id.messageContentText);
        Button messageDialogButton = dialog.findViewById(R.id.messageDialogButton);

        title.setText(getResources().getString(R.string.afi_title));
        if (isRenumbered) {
            text.setText(getResources().getString(R.string.flight_renumbered));
        } else {
            text.setText(getResources().getString(R.string.afi_text));
        }
        messageDialogButton.setText(getResources().getString(R.string.ok));
        messageDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Method to add a black border and red text to specified TextView.
     * @param textView the TextView to highlight
     */
    private void addBorder(TextView textView) {
        // A filled background with a 3-pixel black stroke and red text. Nothing in this class
        // restores these views' background or text colour, so a highlighted field keeps its look
        // on later refreshes.
        GradientDrawable border = new GradientDrawable();
        border.setColor(getResources().getColor(R.color.dot_dark_screen3));
        border.setStroke(3, Color.BLACK);
        textView.setBackground(border);
        textView.setTextColor(getResources().getColor(R.color.colorRed));
    }

    /**
     * Save all flight information in preferences.
     */
    private void saveFlightToPreferences(Flight flight) {
        // Every value goes into the private "FLIGHT" preferences file.
        SharedPreferences settings = getActivity().getSharedPreferences("FLIGHT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The stored date always uses yyyy-MM-dd, whatever the display language, and a missing
        // date is stored as an empty string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        // A flight fetched without a techId keeps the stored one.
        if (flight.getTechId() != null) {
            editor.putLong("FLIGHT_ID", flight.getTechId());
        }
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

        // commit writes synchronously on the calling thread, which here is the main thread. Its
        // boolean result is ignored.
        editor.commit();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Static accessors to the shared flight. setCurrentFlight changes what every instance's next
     * updateViewDataWithFlight displays.
     */
    public static Flight getCurrentFlight() {
        return currentFlight;
    }

    public static void setCurrentFlight(Flight currentFlight) {
        FlightFragment.currentFlight = currentFlight;
    }
}
