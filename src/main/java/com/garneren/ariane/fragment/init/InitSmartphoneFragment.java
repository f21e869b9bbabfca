/*
 * Lets a passenger enroll the device by entering a PNR and last name, which are upper-cased and
 * posted as JSON to an enrollment endpoint, with the Firebase instance token, the device's
 * ANDROID_ID and the language sent as headers. onCreate opens a progress dialog, refreshes the
 * stored token in the PARAMS preferences and builds a listener that closes the dialog when those
 * preferences change. That listener is registered only between onResume and onPause.
 * onActivityCreated styles the form, wires the confirm button to sendForm and closes the startup
 * dialog. sendInitRequest replaces the progress field with a request dialog; a false result or a
 * network error closes it and shows a failure alert.
 */
package com.garneren.ariane.fragment.init;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garneren.ariane.R;
import com.garneren.ariane.messages.PassengerSearchForm;
import com.garneren.ariane.request.BooleanRequest;
import com.garneren.ariane.util.RestController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class InitSmartphoneFragment extends Fragment {
    public static final String TAG = "InitSmartphoneFragment";
    private static final String INIT_URL = "https://mobile-api.example/api/rest/resources/enrollments";

    /**
     * Set only when the host context implements the callback interface, and cleared on detach, so
     * onButtonPressed does nothing otherwise.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Holds whichever dialog was shown last: the startup one from onCreate or the request one from
     * sendInitRequest. Every dismiss call, including those in the preference listener and onStop,
     * acts on the current one.
     */
    private ProgressDialog progress;

    private SharedPreferences paramsPreferences;
    private SharedPreferences.OnSharedPreferenceChangeListener paramsListener;

    public InitSmartphoneFragment() { }

    public static InitSmartphoneFragment newInstance() {
        InitSmartphoneFragment fragment = new InitSmartphoneFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity no dialog or preferences are created, so progress, paramsPreferences
        // and paramsListener stay null; the later null checks on the preferences and the listener
        // cover that case.
        if (getActivity() != null) {

            progress = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading),
                    getResources().getString(R.string.updating), true);

            progress.show();

            paramsPreferences = getActivity().getSharedPreferences("PARAMS", Context.MODE_PRIVATE);

            if (paramsPreferences != null) {
                // An empty PARAMS file skips the token refresh; only a file that already holds
                // some entry gets its token updated.
                if (paramsPreferences.getAll().size() != 0) {
                    String paramsToken = paramsPreferences.getString("FIREBASE_TOKEN", null);

                    // Objects.equals treats two nulls as equal. A missing stored token with no
                    // current token therefore writes nothing, while a missing stored token with a
                    // current one writes it.
                    if (!Objects.equals(paramsToken, FirebaseInstanceId.getInstance().getToken())) {
                        SharedPreferences.Editor editParams = paramsPreferences.edit();
                        editParams.putString("FIREBASE_TOKEN", FirebaseInstanceId.getInstance().getToken());
                        // commit writes synchronously, and the listener is not registered until
                        // onResume, so this write does not itself dismiss the dialog.
                        editParams.commit();
                    }

                    // Any key change in PARAMS dismisses whatever dialog progress holds at that
                    // moment, because the field is read when the callback runs, not when the
                    // listener is created.
                    paramsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                        @Override
                        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                            progress.dismiss();
                        }
                    };
                }
                else {
                    paramsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                        @Override
                        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                            progress.dismiss();
                        }
                    };
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_init_smartphone, container, false);
    }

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
    public void onResume() {
        super.onResume();

        // Both are null when onCreate ran without an activity, and registration is then skipped.
        if ((paramsPreferences != null) && (paramsListener != null)) {
            paramsPreferences.registerOnSharedPreferenceChangeListener(paramsListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Because the listener is unregistered here, preference changes made while the fragment is
        // paused never dismiss the dialog.
        if ((paramsPreferences != null) && (paramsListener != null)) {
            paramsPreferences.unregisterOnSharedPreferenceChangeListener(paramsListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            EditText pnrText = getView().findViewById(R.id.pnrField);
            EditText lastnameText = getView().findViewById(R.id.lastnameField);

            // The font is loaded from the app assets on each call, and the same Typeface is
            // applied to both fields, both labels and the button.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Excellence_In_Motion_Regular_TTF.ttf");
            TextView pnrLabel = getView().findViewById(R.id.pnrLabel);
            TextView nameLabel = getView().findViewById(R.id.nameLabel);
            Button confirmButton = getView().findViewById(R.id.validerInitButton);

            pnrText.setTypeface(font);
            lastnameText.setTypeface(font);
            confirmButton.setTypeface(font);
            pnrLabel.setTypeface(font);
            nameLabel.setTypeface(font);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendForm();
                }
            });

            // Closes the startup dialog once the form is wired, so it stays up until the view is
            // ready unless a preference change has already dismissed it.
            if (paramsPreferences != null) {
                progress.dismiss();
            }
        }
    }

    private void sendForm() {
        if (getView() != null) {
            EditText pnrText = getView().findViewById(R.id.pnrField);
            EditText lastname = getView().findViewById(R.id.lastnameField);

            PassengerSearchForm form = new PassengerSearchForm();
            // toUpperCase without a locale argument uses the default locale, so for example
            // "dupont" is sent as "DUPONT".
            form.setPassengerLastName(lastname.getText().toString().toUpperCase());
            form.setPassengerPNR(pnrText.getText().toString().toUpperCase());

            sendInitRequest(form);
        }
    }

    private void sendInitRequest(PassengerSearchForm form) {
        JSONObject request = new JSONObject();
        // If a put fails, the exception is only printed, and the request is still sent with
        // whichever keys were already added.
        try {
            request.put("passengerLastName", form.getPassengerLastName());
            request.put("passengerPNR", form.getPassengerPNR());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Overwrites the progress field, so the reference to the startup dialog is lost and later
        // dismiss calls target this one.
        progress = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading), true);

        BooleanRequest jsonRequest = new BooleanRequest(Request.Method.POST, INIT_URL, request,
                new Response.Listener<Boolean>() {

                    @Override
                    public void onResponse(Boolean response) {
                        // A true result is only logged; this branch leaves the dialog and the
                        // screen as they are.
                        if (response) {
                            Log.i(TAG, "onResponse: Enrollment successful");
                        } else {
                            Log.i(TAG, "Error setting enrollment");
                            // Once the passenger has left the screen, there is nothing to show.
                            if (getActivity() == null) {
                                return;
                            }
                            progress.dismiss();

                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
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
                        Log.i(TAG, "Error sending answer");
                        // Same guard as the false branch: with no activity there is no context to
                        // build the alert from, so the callback stops after logging.
                        if (getActivity() == null) {
                            return;
                        }
                        progress.dismiss();

                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle(getResources().getString(R.string.confirmation_dialog_title_fail));
                        alertDialog.setMessage(getResources().getString(R.string.confirmation_dialog_text_fail));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley builds the headers when the queue performs the request, so the token,
                // ANDROID_ID and language are read at send time rather than when the form was
                // submitted.
                String android_id = Settings.Secure.getString(InitSmartphoneFragment.this.getActivity().
                        getContentResolver(), Settings.Secure.ANDROID_ID);

                Map<String, String> params = new HashMap<>();

                params.put("Token", FirebaseInstanceId.getInstance().getToken());
                params.put("Mac", android_id);
                // getLanguage gives only the ISO language code of the default locale, for example
                // "fr" for a French locale in France.
                params.put("Lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        // The shared RestController queue sends the request; its result comes back through the two
        // listeners above.
        RestController.getInstance(getActivity()).addToRequestQueue(jsonRequest);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes whichever dialog is current when the fragment stops, whether it is the startup
        // dialog or the request dialog.
        progress.dismiss();
    }

    /**
     * Implemented by the host activity to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
