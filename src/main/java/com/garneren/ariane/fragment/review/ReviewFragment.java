/*
 * Lets the passenger pick a score from 0 to 10 in a radio group filled in code. It posts the score
 * as a JSON body with Token and Mac headers to the reviews endpoint through the shared Volley
 * queue. A true reply shows a thanks dialog whose OK button puts HomeFragment in the main
 * container. A false reply or a network error shows a failure dialog and leaves the passenger on
 * this screen, with the score still checked, to send again.
 */
package com.garneren.ariane.fragment.review;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garneren.ariane.R;
import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.fragment.HomeFragment;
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
 * Review screen, opened by an NPS push: the passenger scores from 0 to 10 how likely they are to
 * recommend the airline.
 */
public class ReviewFragment extends Fragment {
    public static final String TAG = "ReviewFragment";
    private static final String REVIEWS_URL = MainActivity.BASE_URL + "/reviews";

    public ReviewFragment() { }

    public static ReviewFragment newInstance() {
        return new ReviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // One choice per score: the score is the choice's position in the group.
            final RadioGroup scoreGroup = getView().findViewById(R.id.scoreGroup);
            // Adds eleven buttons, labelled 0 through 10, after any children the layout already
            // has. Position equals score only while scoreGroup is empty in the layout.
            for (int score = 0; score <= 10; score++) {
                // No id is set here. RadioGroup gives each added child without an id a generated
                // one, and getCheckedRadioButtonId returns that id later.
                RadioButton scoreButton = new RadioButton(getContext());
                scoreButton.setText(String.valueOf(score));
                scoreGroup.addView(scoreButton);
            }
            getView().findViewById(R.id.sendReviewButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing checked the id is -1, findViewById(-1) gives null and
                    // indexOfChild(null) gives -1, so the check below sends nothing. With the
                    // button labelled 7 checked, its index 7 is the score.
                    int score = scoreGroup.indexOfChild(scoreGroup.findViewById(scoreGroup.getCheckedRadioButtonId()));
                    if (score >= 0) {
                        sendReview(score);
                    }
                }
            });
            FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity().getAssets(), "fonts/Excellence_In_Motion_Regular_TTF.ttf");
            fontChanger.replaceFonts((ViewGroup) getView());
        }
    }

    private void sendReview(int score) {
        final JSONObject request = new JSONObject();
        try {
            // The score goes out as a JSON number, not as text.
            request.put("score", score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BooleanRequest reviewRequest = new BooleanRequest(Request.Method.POST, REVIEWS_URL, request, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // response is the Boolean parsed by BooleanRequest, so it is true only for a reply
                // body that reads true.
                if (response) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.confirmation_dialog_title_success)
                            .setMessage(R.string.review_thanks)
                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Home is reached only through OK. Closing the dialog any
                                    // other way leaves the passenger on the review screen.
                                    displayHomeFragment();
                                }
                            })
                            .show();
                } else {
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
                params.put("Token", FirebaseInstanceId.getInstance().getToken());
                params.put("Mac", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                return params;
            }
        };
        RestController.getInstance(getContext()).addToRequestQueue(reviewRequest);
    }

    private void displayFailureDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirmation_dialog_title_fail)
                .setMessage(R.string.confirmation_dialog_text_fail)
                .setNeutralButton(R.string.ok, null)
                .show();
    }

    private void displayHomeFragment() {
        // Without main_fragment_container in the activity layout, the OK tap changes nothing.
        if (getActivity().findViewById(R.id.main_fragment_container) != null) {
            // The home screen is added to the back stack, so Back from home returns to this review
            // screen.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, HomeFragment.newInstance(), HomeFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
