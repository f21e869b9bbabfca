/*
 * Builds the home screen, a menu of tiles for flight info, bags, support and contact. Each tile
 * swaps a new screen into the activity's main fragment container. onActivityCreated wires the
 * click handlers and sets visibility and labels from static state on MainActivity: hotel
 * eligibility, the compensation flag, the voucher list and the bag count. Every navigation method
 * follows the same pattern: check that the container exists, replace its content, and push the
 * change onto the back stack so Back returns here. An optional activity listener is captured in
 * onAttach and released in onDetach.
 */
package com.garneren.ariane.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.ariane.R;
import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.fragment.baggage.BaggageFragment;
import com.garneren.ariane.fragment.compensation.accomodation.HostingChoiceFragment;
import com.garneren.ariane.fragment.compensation.voucher.VoucherFragment;
import com.garneren.ariane.fragment.flight.FlightFragment;
import com.garneren.ariane.fragment.message.SendMessageFragment;
import com.garneren.ariane.util.FontChangeCrawler;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link HomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {

    public static final String TAG = "HomeFragment";
    /**
     * Set only when the host activity implements OnFragmentInteractionListener; it is null
     * otherwise and after detach, so callers must check it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework re-creates fragments through this public no-argument constructor, so nothing
     * can be passed in here; newInstance is the entry point.
     */
    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance() {
        // No arguments bundle is set, since the screen reads everything it needs from
        // MainActivity's static getters when the view is wired.
        HomeFragment fragment = new HomeFragment();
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
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Forwards to the host activity only when one was captured in onAttach; otherwise the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns null when no view was created, and then every lookup below is skipped;
        // each findViewById expects fragment_home to contain these ids.
        View view = getView();
        if (view != null) {
            ConstraintLayout flightInfosButton = getView().findViewById(R.id.flightInfoLayout);
            ConstraintLayout baggageButton = getView().findViewById(R.id.bagInfoLayout);
            ConstraintLayout priseEnChargeButton = getView().findViewById(R.id.supportLayout);
            ConstraintLayout assistanceButton = getView().findViewById(R.id.contactLayout);
            assistanceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayAssistanceFragment();
                }
            });

            flightInfosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayFlightInfoFragment();
                }
            });

            // The support tile is shown to users who are eligible for a hotel and not yet
            // compensated. Example: eligible true and compensated false gives VISIBLE, and through
            // the else branch below a click opens the accommodation choice.
            if (MainActivity.isIsEligibleToHotel() && !MainActivity.isHasBeenCompensated()) {
                priseEnChargeButton.setVisibility(View.VISIBLE);
            } else {
                priseEnChargeButton.setVisibility(View.INVISIBLE);
            }
            // Once the user is compensated and has at least one voucher, the same tile is reused:
            // it is forced visible, relabelled and given the voucher icon, and a click opens the
            // vouchers. If compensated with an empty voucher list, the tile keeps the INVISIBLE
            // state set above and the accommodation listener.
            if (MainActivity.isHasBeenCompensated() && !MainActivity.getVouchersList().isEmpty()) {
                priseEnChargeButton.setVisibility(View.VISIBLE);
                // This label is looked up through the activity rather than the fragment's view, so
                // it is found only while this layout is part of the activity's hierarchy.
                TextView compensationText = getActivity().findViewById(R.id.supportText);
                compensationText.setText(getResources().getString(R.string.button_reservations));

                ImageView supportImage = getView().findViewById(R.id.supportLogo);
                supportImage.setImageDrawable(getResources().getDrawable(R.drawable.voucher_icon));
                priseEnChargeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayVoucherFragment();
                    }
                });
            } else {
                priseEnChargeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayAccommodationChoice();
                    }
                });
            }

            // If there are no bags, hide the bag button
            if (MainActivity.getBagNumber() <= 0) {
                baggageButton.setVisibility(View.INVISIBLE);
            }

            // The listener is attached whether or not the tile was hidden above.
            baggageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayBaggageFragment();
                }
            });

            // Runs last so the custom font also covers the text changed above; the cast requires
            // the layout's root view to be a ViewGroup.
            FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity().getAssets(), "fonts/Excellence_In_Motion_Regular_TTF.ttf");
            fontChanger.replaceFonts((ViewGroup) this.getView());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts that implement the interface are kept; other hosts still attach normally,
        // with no listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps a detached fragment from holding on to its old activity.
        mListener = null;
    }

    /**
     * Expects the fragment to be attached, since getActivity is used without a null check. If the
     * activity layout lacks the container, the tap does nothing. Otherwise the flight screen
     * replaces the current one, tagged FlightFragment, and the transaction is pushed onto the back
     * stack so Back returns to this menu.
     */
    public void displayFlightInfoFragment() {
        // Check that the activity layout has the main fragment container
        if (getActivity().findViewById(R.id.main_fragment_container) != null) {

            // Create a new Fragment to be placed in the activity layout
            FlightFragment flightFragment = FlightFragment.newInstance();

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, flightFragment, "FlightFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Opens the accommodation choice screen with the same container check and back-stack push,
     * tagged with the target's TAG constant so it can be looked up by tag.
     */
    public void displayAccommodationChoice() {
        // Check that the activity layout has the main fragment container
        if (getActivity().findViewById(R.id.main_fragment_container) != null) {

            // Create a new Fragment to be placed in the activity layout
            HostingChoiceFragment hostingChoiceFragment = HostingChoiceFragment.newInstance();

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, hostingChoiceFragment, HostingChoiceFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Opens the bag screen with the same replace-and-push pattern, tagged with
     * BaggageFragment.TAG.
     */
    public void displayBaggageFragment() {

        if (getActivity().findViewById(R.id.main_fragment_container) != null) {

            // Create a new Fragment to be placed in the activity layout
            BaggageFragment baggageFragment = BaggageFragment.newInstance();

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, baggageFragment, BaggageFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Opens the voucher list; onActivityCreated wires it to the support tile only when the user is
     * compensated and has vouchers.
     */
    private void displayVoucherFragment() {

        if (getActivity().findViewById(R.id.main_fragment_container) != null) {

            // Create a new Fragment to be placed in the activity layout
            VoucherFragment voucherFragment = VoucherFragment.newInstance();

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, voucherFragment, "VoucherFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Opens the message screen for contacting assistance; it is called from the contact tile and
     * from the yes button of the question dialog.
     */
    private void displayAssistanceFragment() {
        if (getActivity().findViewById(R.id.main_fragment_container) != null) {

            // Create a new Fragment : send a message to the assistance
            SendMessageFragment assistanceFragment = SendMessageFragment.newInstance();

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, assistanceFragment, "SendMessageFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();

        }
    }

    /**
     * Builds a yes/no dialog asking whether the user needs assistance. The buttons are found only
     * after setContentView, so that call must come first. Yes opens the message screen and then
     * closes the dialog; no only closes it.
     */
    private void displayAssistanceDialog() {
        final Dialog dialog = new Dialog(getActivity(),R.style.FullHeightDialog);
        dialog.setContentView(R.layout.question_dialog_layout);
        dialog.setTitle("Title...");

        Button positiveAnswerButton = dialog.findViewById(R.id.positiveAnswerButton);
        Button negativeAnswerButton = dialog.findViewById(R.id.negativeAnswerButton);
        TextView questionText = dialog.findViewById(R.id.questionContentText);

        positiveAnswerButton.setText(getResources().getString(R.string.yes));
        negativeAnswerButton.setText(getResources().getString(R.string.No));
        questionText.setText(getResources().getString(R.string.need_assistance));
        positiveAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAssistanceFragment();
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
