/*
 * Shows the conversation history held in MainActivity's static message list as a column of styled
 * TextViews, rebuilding the column from scratch on each redraw. onActivityCreated draws it once
 * and prepares a listener on the push-data preference file. onResume and onPause register and
 * unregister that listener, so updates arrive only while the fragment is resumed. onResume relies
 * on onActivityCreated having already assigned the preference and listener fields.
 */
package com.garneren.ariane.fragment.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garneren.ariane.R;
import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.messages.AgentMessage;
import com.garneren.ariane.messages.DeviceMessage;
import com.garneren.ariane.messages.PassengerMessage;
import com.garneren.ariane.messages.QuestionMessage;

public class HistoryFragment extends Fragment {
    public static final String TAG = "HistoryFragment";

    /**
     * Set only when the host context implements the callback interface, and cleared on detach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Target container, assigned in onActivityCreated and reused by every redraw, including the
     * posted ones.
     */
    LinearLayout messageLayout;
    SharedPreferences notificationPreferences;
    SharedPreferences.OnSharedPreferenceChangeListener notificationListener;

    public HistoryFragment() { }

    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        // The fragment takes no arguments, so the bundle stays empty.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // The container must be found before manageMessageHistory runs, because that method
            // clears it and fills it.
            messageLayout = getView().findViewById(R.id.messageLinearLayout);
            manageMessageHistory();

            notificationPreferences = getActivity().getSharedPreferences("com.garneren.ariane.push.last_push_data_preference", Context.MODE_PRIVATE);

            // Every change of the push-data preference file redraws the history. The redraw is
            // posted, so it runs once MainActivity has handled the push and listed its message,
            // whichever listener hears the push first.
            notificationListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                    messageLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            manageMessageHistory();
                            // Requests a fresh draw of the container after its children have been
                            // replaced.
                            messageLayout.invalidate();
                        }
                    });
                }
            };
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes onActivityCreated already set both fields. Registering here starts live updates
        // for this resumed period.
        notificationPreferences.registerOnSharedPreferenceChangeListener(notificationListener);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no further change notifications reach this
        // fragment once it is paused.
        notificationPreferences.unregisterOnSharedPreferenceChangeListener(notificationListener);
        super.onPause();
    }

    /**
     * Clears the layout, then walks the list in order and appends views per message. A passenger
     * message adds two end-aligned views. A question adds three start-aligned views. An agent
     * message adds two start-aligned views. The checks are independent ifs, so a message matching
     * several types is rendered once per match.
     */
    private void manageMessageHistory() {

        // Without this step, each redraw would append the whole list again after the previous
        // entries.
        messageLayout.removeAllViews();

        // The order of the shared list is the display order; an empty list leaves the container
        // empty.
        for (DeviceMessage message : MainActivity.getMessageList()) {
            if (message instanceof PassengerMessage) {
                PassengerMessage passengerMessage = (PassengerMessage)message;

                TextView messageLabel = new TextView(getContext());
                messageLabel.setTextColor(getResources().getColor(R.color.colorRed));
                // The one-argument setTextSize uses scaled pixels, so the sizes 20 for labels, 18
                // for message text and 16 for answers follow the user's font scale.
                messageLabel.setTextSize(20);
                messageLabel.setText(getResources().getString(R.string.you));
                messageLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                messageLabel.setAllCaps(true);

                TextView messageText = new TextView(getContext());
                messageText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                messageText.setTextSize(18);
                messageText.setText(passengerMessage.getMessage());
                messageText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

                messageLayout.addView(messageLabel);
                messageLayout.addView(messageText);
            }

            if (message instanceof QuestionMessage) {
                QuestionMessage questionMessage = (QuestionMessage)message;

                TextView messageLabel = new TextView(getContext());
                messageLabel.setTextColor(getResources().getColor(R.color.colorRed));
                messageLabel.setTextSize(20);
                messageLabel.setText(getResources().getString(R.string.question_dialog_title));
                messageLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                messageLabel.setAllCaps(true);

                TextView messageText = new TextView(getContext());
                messageText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                messageText.setTextSize(18);
                messageText.setText(questionMessage.getMessage());
                messageText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                TextView answerText = new TextView(getContext());
                answerText.setTextColor(getResources().getColor(R.color.colorRed));
                answerText.setTextSize(16);
                // The answer string resource and the chosen answer are joined with nothing
                // inserted between them.
                answerText.setText(getResources().getString(R.string.answer) + questionMessage.getChosenAnswer());
                answerText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                answerText.setAllCaps(true);

                messageLayout.addView(messageLabel);
                messageLayout.addView(messageText);
                messageLayout.addView(answerText);
            }

            if (message instanceof AgentMessage) {
                AgentMessage agentMessage = (AgentMessage)message;

                TextView messageLabel = new TextView(getContext());
                messageLabel.setTextColor(getResources().getColor(R.color.colorRed));
                messageLabel.setTextSize(20);
                // Agent messages use the same title string as questions, but no answer line
                // follows them.
                messageLabel.setText(getResources().getString(R.string.question_dialog_title));
                messageLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                messageLabel.setAllCaps(true);

                TextView messageText = new TextView(getContext());
                messageText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                messageText.setTextSize(18);
                messageText.setText(agentMessage.getMessage());
                messageText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                messageLayout.addView(messageLabel);
                messageLayout.addView(messageText);
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
