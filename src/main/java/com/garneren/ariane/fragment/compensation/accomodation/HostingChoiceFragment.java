/*
 * Builds the accommodation screen from the hotel options held in MainActivity: one tappable row
 * for each option, plus a fixed no-hotel row. Tapping an option opens a yes/no dialog. Only the
 * yes answer writes the hotel choice and compensation flags into MainActivity's static state,
 * saves them, and passes this fragment to TransportChoiceFragment.getVouchers. Tapping the
 * no-hotel row instead puts the transport screen in the main container.
 */
package com.garneren.ariane.fragment.compensation.accomodation;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garneren.ariane.R;
import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.util.FontChangeCrawler;

/**
 * Accommodation choice: one choice for each hotel option of the COMPENSATION push, and one for no
 * hotel, which leads to the transport choice.
 */
public class HostingChoiceFragment extends Fragment {

    public static final String TAG = "HostingChoiceFragment";

    public HostingChoiceFragment() {
        // Required empty public constructor
    }

    public static HostingChoiceFragment newInstance() {
        return new HostingChoiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hosting_choice, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // The view is null only when onCreateView returned none, and then there is nothing to
        // fill.
        if (view == null) {
            return;
        }
        LinearLayout hotelOptionsLayout = view.findViewById(R.id.hotelOptionsLayout);
        // Each activity creation follows a fresh inflate in onCreateView, so the rows are added to
        // an empty layout and are not doubled.
        for (final String hotelOption : MainActivity.getAvailableHotelOptions()) {
            TextView optionView = new TextView(getContext());
            optionView.setText(hotelOption);
            // Text size is in scaled pixels. The padding on the next line is in raw pixels, so 24
            // is not adjusted for screen density.
            optionView.setTextSize(20F);
            optionView.setPadding(0, 24, 0, 24);
            // hotelOption is final and captured per iteration, so a tap on the second row confirms
            // the second option, not the last one read by the loop.
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayConfirmationHotelDialog(hotelOption);
                }
            });
            hotelOptionsLayout.addView(optionView);
        }
        view.findViewById(R.id.noHotelLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayTransportChoice();
            }
        });
        // This runs after the option rows are added so that they get the font too. A row added
        // after this call would keep the default font.
        FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity().getAssets(), "fonts/Excellence_In_Motion_Regular_TTF.ttf");
        fontChanger.replaceFonts((ViewGroup) view);
    }

    /**
     * Confirming records the hotel option and the compensation state, then requests the vouchers
     * as the taxi path does, with needHotel true.
     */
    private void displayConfirmationHotelDialog(final String hotelOption) {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.setContentView(R.layout.question_dialog_layout);
        final Button positiveAnswerButton = dialog.findViewById(R.id.positiveAnswerButton);
        final Button negativeAnswerButton = dialog.findViewById(R.id.negativeAnswerButton);
        final TextView questionText = dialog.findViewById(R.id.questionContentText);
        positiveAnswerButton.setText(getResources().getString(R.string.yes));
        negativeAnswerButton.setText(getResources().getString(R.string.No));
        // The option text goes on its own line under the confirmation question.
        questionText.setText(getResources().getString(R.string.confirm_hotel) + "\n" + hotelOption);
        positiveAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the state is written and the voucher request starts.
                dialog.dismiss();
                MainActivity.setNeedHotel(true);
                MainActivity.setHotelOption(hotelOption);
                MainActivity.setHasBeenCompensated(true);
                MainActivity.saveCompensationState(getActivity(), true);
                TransportChoiceFragment.getVouchers(HostingChoiceFragment.this);
            }
        });
        // A No answer only closes the dialog and leaves all of MainActivity's state as it was.
        negativeAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void displayTransportChoice() {
        // The transaction runs only when the activity layout has main_fragment_container.
        // Otherwise the tap on the no-hotel row does nothing.
        if (getActivity().findViewById(R.id.main_fragment_container) != null) {
            // addToBackStack lets Back return to the hotel choice. The new fragment is tagged with
            // TransportChoiceFragment.TAG so it can be found by that tag.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, TransportChoiceFragment.newInstance(), TransportChoiceFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
