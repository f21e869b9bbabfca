/*
 * Runs the contact screen: a HistoryFragment child draws the stored messages, and a button sends
 * the field's text. A send posts the trimmed text as a JSON body with Token and Mac headers
 * through the shared Volley queue. Without waiting, it appends a PassengerMessage to
 * MainActivity's list, stores it, clears the field and swaps in a new history child. The reply
 * arrives later and can only add a failure dialog; it never removes the message already listed.
 */
package com.garneren.ariane.fragment.message;

import android.app.AlertDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garneren.ariane.R;
import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.messages.PassengerMessage;
import com.garneren.ariane.request.BooleanRequest;
import com.garneren.ariane.util.FontChangeCrawler;
import com.garneren.ariane.util.RestController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact screen: the message history, and a field to write to the agents.
 */
public class SendMessageFragment extends Fragment {
    public static final String TAG = "SendMessageFragment";
    /**
     * Built once, when the class loads, from MainActivity.BASE_URL.
     */
    private static final String MESSAGES_URL = MainActivity.BASE_URL + "/messages";

    public SendMessageFragment() { }

    public static SendMessageFragment newInstance() {
        return new SendMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // After a recreation the child fragment manager restores the history child by itself,
            // so the history is added only on a first creation.
            if (savedInstanceState == null) {
                displayHistory();
            }
            getView().findViewById(R.id.sendMessageButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
            FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity().getAssets(), "fonts/Excellence_In_Motion_Regular_TTF.ttf");
            fontChanger.replaceFonts((ViewGroup) getView());
        }
    }

    /**
     * A new HistoryFragment draws the whole list again, the message just sent included.
     */
    private void displayHistory() {
        // replace, not add, keeps a single history child under HistoryFragment.TAG however many
        // messages are sent.
        getChildFragmentManager().beginTransaction().replace(R.id.historyContainer, HistoryFragment.newInstance(), HistoryFragment.TAG).commit();
    }

    /**
     * Posts the text and, as for answered questions, lists and stores it whatever the server
     * replies. An empty field sends nothing.
     */
    private void sendMessage() {
        final EditText messageField = getView().findViewById(R.id.messageField);
        // The text is trimmed first, so a field of only spaces counts as empty. What goes out is
        // the trimmed text: "  hello " is sent as "hello".
        final String text = messageField.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        final JSONObject request = new JSONObject();
        try {
            request.put("message", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A true reply shows nothing. A false reply or any network error shows the same failure
        // dialog.
        final BooleanRequest messageRequest = new BooleanRequest(Request.Method.POST, MESSAGES_URL, request, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (!response) {
                    displayFailureDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, error.toString());
                displayFailureDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                // Token is the device's Firebase instance token and Mac is the ANDROID_ID setting.
                // Both are read when Volley asks for headers while sending, not when the request
                // is built.
                params.put("Token", FirebaseInstanceId.getInstance().getToken());
                params.put("Mac", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                return params;
            }
        };
        // The queue sends asynchronously, so the local list and storage below are updated before
        // any reply arrives.
        RestController.getInstance(getContext()).addToRequestQueue(messageRequest);

        final PassengerMessage message = new PassengerMessage(text);
        MainActivity.getMessageList().add(message);
        MainActivity.savePAXMessage(getActivity(), message);
        // The field is cleared only on a non-empty send; a blank field keeps its contents.
        messageField.setText("");
        displayHistory();
    }

    private void displayFailureDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirmation_dialog_title_fail)
                .setMessage(R.string.confirmation_dialog_text_fail)
                .setNeutralButton(R.string.ok, null)
                .show();
    }
}
