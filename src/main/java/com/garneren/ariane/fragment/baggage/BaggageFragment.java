/*
 * Shows the number of checked-in bags and an optional bag information message for the current
 * flight, picking French or English from the device language. When the activity is created, both
 * values are read from MainActivity's static state. The update button calls updateFlightInfo,
 * which fetches the flight by its tech id through Volley and compares the returned messages with
 * the cached flight to decide on a "no news" dialog. It then writes the messages into
 * MainActivity's flight and the BAGS shared preferences and redraws the message.
 * manageBaggageStatus separately turns raw bag status codes into display strings.
 */
package com.garneren.ariane.fragment.baggage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link BaggageFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BaggageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BaggageFragment extends Fragment {

    public static final String TAG = "BaggageFragment";
    /**
     * Base endpoint; updateFlightInfo appends the current flight's tech id right after the
     * trailing slash to form the GET URL.
     */
    public static final String FLIGHT_API_URL = "https://api.flights.example/flightApi/rest/resources/flights/";
    /**
     * Compared with Locale.getLanguage, which returns only the language part, so fr_FR and fr_CA
     * both match.
     */
    public static final String LANGUAGE_FR = "fr";
    private static Long currentBagId = 0L;
    /**
     * Set only when the host implements the interface, and cleared on detach.
     */
    private OnFragmentInteractionListener mListener;

    public BaggageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BaggageFragment.
     */
    public static BaggageFragment newInstance() {
        BaggageFragment fragment = new BaggageFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_baggage, container, false);
    }

    /**
     * Forwards to the host activity only if a listener was captured; otherwise it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        View view = getView();
        if (view != null) {
            // The cast requires the layout's root view to be a ViewGroup so the crawler can walk
            // its children.
            FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity().getAssets(), "fonts/Excellence_In_Motion_Regular_TTF.ttf");
            fontChanger.replaceFonts((ViewGroup) this.getView());

            TextView bagNbText = getView().findViewById(R.id.checkedInBagsText);

            // The bag count is shown as a plain integer, so a flight with no bags shows 0 rather
            // than hiding the field.
            bagNbText.setText(String.valueOf(MainActivity.getBagNumber()));

            Button updateBaggageInfoButton = getView().findViewById(R.id.updateBaggageInfoButton);

            updateBaggageInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateFlightInfo();
                }
            });

            // The first message comes from the cached flight, so it appears without a network
            // call; a null flight hides the message views.
            Flight flight = MainActivity.getFlight();
            updateBagMessage(flight);
        }
    }

    /**
     * French is used only on a French device whose French text is non-empty. Otherwise a non-empty
     * English text is used, so a French device with an empty French message falls back to English.
     * Example: device fr, FR empty and EN set shows EN; with neither set, both views are hidden.
     * INVISIBLE keeps their space in the layout. The getView check matters because the network
     * callback also calls this, possibly after the view is gone.
     */
    private void updateBagMessage(Flight flight) {
        if (getView() != null) {
            ImageView complInfoImg = getView().findViewById(R.id.complInfoImg);
            TextView complInfoText = getView().findViewById(R.id.complInfoText);

            if (flight != null && isDeviceInFrench() && flight.getBagInfoMessageFR() != null && !flight.getBagInfoMessageFR().isEmpty()) {
                complInfoImg.setVisibility(View.VISIBLE);
                complInfoText.setVisibility(View.VISIBLE);
                complInfoText.setText(flight.getBagInfoMessageFR());
            } else if (flight != null && flight.getBagInfoMessageEN() != null && !flight.getBagInfoMessageEN().isEmpty()) {
                complInfoImg.setVisibility(View.VISIBLE);
                complInfoText.setVisibility(View.VISIBLE);
                complInfoText.setText(flight.getBagInfoMessageEN());
            } else {
                complInfoImg.setVisibility(View.INVISIBLE);
                complInfoText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps a raw bag status code to a localized label. Several codes share one label, and any
     * unknown code falls back to the generic handled label. Example: DLVCUST-OF_MS gives the
     * delivering label. The status must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private String manageBaggageStatus(String status) {
        String parsedStatus;
        switch (status) {
            case "ONBOARD":
            case "ONBOARDRUSH_MS":
                parsedStatus = getResources().getString(R.string.bag_status_onboard);
                break;
            case "DLVCUST-UP_MS":
            case "DLVCUST-OF_MS":
            case "DLVCUST-UN_MS":
                parsedStatus = getResources().getString(R.string.bag_status_delivering);
                break;
            case "OFFLOADED":
                parsedStatus = getResources().getString(R.string.bag_status_offloaded);
                break;
            case "PICKED":
                parsedStatus = getResources().getString(R.string.bag_status_picked);
                break;
            case "DLV99":
                parsedStatus = getResources().getString(R.string.bag_status_to_pick);
                break;
            case "DLVD":
                parsedStatus = getResources().getString(R.string.bag_status_delivered);
                break;
            case "REROUTING":
                parsedStatus = getResources().getString(R.string.bag_status_rerouted);
                break;
            default:
                parsedStatus = getResources().getString(R.string.bag_status_handled);
                break;
        }
        return parsedStatus;
    }

    public void updateFlightInfo() {
        // Show a progress dialog
        final ProgressDialog progress;

        // An indeterminate progress dialog is shown before the request is queued; both the success
        // and the error callbacks dismiss it.
        progress = ProgressDialog.show(getContext(), getResources().getString(R.string.loading),
                getResources().getString(R.string.updating), true);

            // GET with no body. Building the URL needs MainActivity.getFlight() to be non-null
            // when the button is pressed. Queuing returns at once, and the result arrives later
            // through the listeners.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, FLIGHT_API_URL + MainActivity.getFlight().getTechId(), null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(TAG, response.toString());
                            Gson gson = new Gson();
                            // Gson fills a fresh Flight from the JSON; only its two bag messages
                            // are used below.
                            Flight flight = gson.fromJson(response.toString(), Flight.class);
                            // The no-news dialog appears when both new messages are null, or when
                            // both are present and at least one equals its cached counterpart.
                            // Example: cached FR "A" and EN "B", response FR "A" and EN "C": the
                            // dialog appears because FR matches. A response with only EN present
                            // shows no dialog.
                            if ((flight.getBagInfoMessageEN() == null && flight.getBagInfoMessageFR() == null)
                                    || (flight.getBagInfoMessageEN() != null && flight.getBagInfoMessageFR() != null
                                    && (flight.getBagInfoMessageFR().equals(MainActivity.getFlight().getBagInfoMessageFR())
                                    || flight.getBagInfoMessageEN().equals(MainActivity.getFlight().getBagInfoMessageEN())))) {

                                AlertDialog alertDialog = new AlertDialog.Builder(BaggageFragment.this.getActivity()).create();
                                alertDialog.setTitle(getResources().getString(R.string.confirmation_dialog_title_success));
                                alertDialog.setMessage(getResources().getString(R.string.no_news));

                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                            // The cache is updated only after the comparison above, which reads
                            // the old values; reversing the order would make the messages always
                            // compare equal. The update runs whether or not the dialog was shown.
                            MainActivity.getFlight().setBagInfoMessageEN(flight.getBagInfoMessageEN());
                            MainActivity.getFlight().setBagInfoMessageFR(flight.getBagInfoMessageFR());
                            // The messages are also persisted, so they outlive this in-memory
                            // flight object.
                            saveBagInfoMessage(flight.getBagInfoMessageEN(), flight.getBagInfoMessageFR());
                            // Redraws from the parsed flight, which now carries the same messages
                            // as the cache.
                            updateBagMessage(flight);
                            progress.dismiss();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, error.toString());
                            // The spinner is closed before the failure alert, so the two are never
                            // on screen together.
                            progress.dismiss();
                            AlertDialog alertDialog = new AlertDialog.Builder(BaggageFragment.this.getActivity()).create();
                            alertDialog.setTitle(getResources().getString(R.string.confirmation_dialog_title_success));
                            alertDialog.setMessage(getResources().getString(R.string.confirmation_dialog_text_fail));

                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    }) {

                /** Passing some request headers* */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    String android_id = Settings.Secure.getString(BaggageFragment.this.getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    params.put("Token", FirebaseInstanceId.getInstance().getToken());
                    params.put("Mac", android_id);

                    return params;
                }
            };

            // Access the RequestQueue through the singleton class.
            RestController.getInstance(getContext()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Writes both messages to the private BAGS preferences under fixed keys; commit writes
     * synchronously, and its boolean result is not checked.
     */
    private void saveBagInfoMessage(String bagMessageEN, String bagMessageFR) {
        // Put the bag info messages in shared preferences
        SharedPreferences settings = this.getActivity().getSharedPreferences("BAGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("BAG_MESSAGE_EN", bagMessageEN);
        editor.putString("BAG_MESSAGE_FR", bagMessageFR);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Returns true only when the configuration's primary locale has the language code fr; a null
     * locale counts as not French.
     */
    private boolean isDeviceInFrench() {
        Locale current = getResources().getConfiguration().locale;
        if (current != null && LANGUAGE_FR.equals(current.getLanguage())) {
            return true;
        }
        return false;
    }

    /**
     * This interface may be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Callback a host activity can implement to receive the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
