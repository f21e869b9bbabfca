/*
 * Shows the compensation vouchers kept in MainActivity's static state. The flight number and the
 * updated departure date go at the top. Each hotel voucher becomes a numbered block of label/value
 * TextViews in a LinearLayout, and each transport voucher becomes three rows in a TableLayout.
 * Everything is built in code inside onActivityCreated and appended to the containers from the XML
 * layout, so the data has to be in MainActivity before this fragment's activity is created. Labels
 * use a bold face in red and values a regular face in the primary dark color.
 */
package com.garneren.ariane.fragment.compensation.voucher;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garneren.ariane.R;
import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.model.voucher.HotelVoucher;
import com.garneren.ariane.model.voucher.TransportVoucher;
import com.garneren.ariane.util.FontChangeCrawler;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VoucherFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VoucherFragment extends Fragment {

    /**
     * Public tag, exposed for use outside this class.
     */
    public static final String TAG = "VoucherFragment";

    /**
     * Set in onAttach only when the host implements OnFragmentInteractionListener, and cleared in
     * onDetach.
     */
    private OnFragmentInteractionListener mListener;
    public VoucherFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment VoucherFragment.
     */
    public static VoucherFragment newInstance() {
        // No arguments bundle; flight and voucher data are read from MainActivity when the view is
        // filled.
        VoucherFragment fragment = new VoucherFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_voucher, container, false);
    }

    /**
     * Does nothing while no listener is attached.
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
        // The crawler only reaches views that already exist in the inflated layout, so each
        // TextView created below gets fontStd or fontBold set explicitly.
        FontChangeCrawler fontChanger = new FontChangeCrawler(this.getActivity().getAssets(),"fonts/Excellence_In_Motion_Regular_TTF.ttf");
        fontChanger.replaceFonts((ViewGroup)this.getView());
        View view = getView();
        if (view == null) {
            return;
        }
        Typeface fontBold = Typeface.createFromAsset(this.getActivity().getAssets(),"fonts/Excellence_In_Motion_Bold_TTF.ttf");
        Typeface fontStd = Typeface.createFromAsset(this.getActivity().getAssets(),"fonts/Excellence_In_Motion_Regular_TTF.ttf");
        TextView flight = this.getView().findViewById(R.id.flightDateVoucher);
        TextView date = this.getView().findViewById(R.id.dateFlightVoucher);
        flight.setText(MainActivity.getFlight().getFlightNumber());
        SimpleDateFormat sdf;
        // Picks the date pattern by language: French shows day/month/year with slashes, every
        // other language shows year-month-day with dashes. The formatter is built without an
        // explicit Locale, so the default locale applies.
        Locale currentLocale = getResources().getConfiguration().locale;
        if (currentLocale.getLanguage().equals("fr")) {
            sdf = new SimpleDateFormat("dd/MM/yyyy");
        }else{
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        // Without an updated departure date, the date view keeps whatever text the layout gives
        // it.
        if (MainActivity.getFlight().getUpdatedDepFlightDate() != null) {
            date.setText(sdf.format(MainActivity.getFlight().getUpdatedDepFlightDate()));
        }
        List<HotelVoucher> hotelVouchers = MainActivity.getHotelVouchers();
        LinearLayout hotelLayout = this.getView().findViewById(R.id.hotelVoucherLayout);
        // Room numbering starts at 1, so the first block is titled with the room label followed by
        // "#1", the second by "#2", and so on.
        int counter = 1;
        for (HotelVoucher hotelVoucher:hotelVouchers) {
            TextView roomTitle = new TextView(getContext());
            roomTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            roomTitle.setTextSize(30F);
            roomTitle.setText(getResources().getString(R.string.room_label) + "#" + counter);
            TextView refLabel = new TextView(getContext());
            refLabel.setTextColor(getResources().getColor(R.color.colorRed));
            refLabel.setTextSize(16F);
            refLabel.setTypeface(fontBold);
            refLabel.setText(getResources().getString(R.string.ref_label));
            TextView refTxt = new TextView(getContext());
            refTxt.setText(hotelVoucher.getReference().toString());
            refTxt.setTextSize(16F);
            refTxt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            refTxt.setTypeface(fontStd);
            TextView hotelLbl = new TextView(getContext());
            hotelLbl.setTextColor(getResources().getColor(R.color.colorRed));
            hotelLbl.setTextSize(16F);
            hotelLbl.setTypeface(fontBold);
            hotelLbl.setText(getResources().getString(R.string.hotel_label));
            TextView hotelTxt = new TextView(getContext());
            // Objects.toString with an empty default shows empty text for a missing hotel,
            // duration, meal or rendezvous, whereas the reference is converted with toString
            // directly.
            hotelTxt.setText(Objects.toString(hotelVoucher.getHotel(), ""));
            hotelTxt.setTextSize(16F);
            hotelTxt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            hotelTxt.setTypeface(fontStd);
            TextView roomLbl = new TextView(getContext());
            roomLbl.setTextColor(getResources().getColor(R.color.colorRed));
            roomLbl.setTextSize(16F);
            roomLbl.setTypeface(fontBold);
            roomLbl.setText(getResources().getString(R.string.room_label));
            TextView roomTxt = new TextView(getContext());
            roomTxt.setText(Objects.toString(hotelVoucher.getDuree(), ""));
            roomTxt.setTextSize(16F);
            roomTxt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            roomTxt.setTypeface(fontStd);
            TextView mealLbl = new TextView(getContext());
            mealLbl.setTextColor(getResources().getColor(R.color.colorRed));
            mealLbl.setTextSize(16F);
            mealLbl.setTypeface(fontBold);
            mealLbl.setText(getResources().getString(R.string.meal_label));
            TextView mealTxt = new TextView(getContext());
            mealTxt.setText(Objects.toString(hotelVoucher.getRepas(), ""));
            mealTxt.setTextSize(16F);
            mealTxt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            mealTxt.setTypeface(fontStd);
            TextView rdvLbl = new TextView(getContext());
            rdvLbl.setTextColor(getResources().getColor(R.color.colorRed));
            rdvLbl.setTextSize(16F);
            rdvLbl.setTypeface(fontBold);
            rdvLbl.setText(getResources().getString(R.string.rdv_label));
            TextView rdvTxt = new TextView(getContext());
            rdvTxt.setText(Objects.toString(hotelVoucher.getRdv(), ""));
            rdvTxt.setTextSize(16F);
            rdvTxt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            rdvTxt.setTypeface(fontStd);
            // The order of addView calls fixes the on-screen order: the room title, then
            // label/value pairs for reference, hotel, room duration, meal and rendezvous.
            hotelLayout.addView(roomTitle);
            hotelLayout.addView(refLabel);
            hotelLayout.addView(refTxt);
            hotelLayout.addView(hotelLbl);
            hotelLayout.addView(hotelTxt);
            hotelLayout.addView(roomLbl);
            hotelLayout.addView(roomTxt);
            hotelLayout.addView(mealLbl);
            hotelLayout.addView(mealTxt);
            hotelLayout.addView(rdvLbl);
            hotelLayout.addView(rdvTxt);
            counter=counter+1;
        }
        // An empty list means the loop added nothing. removeAllViews also clears any children the
        // XML layout placed in hotelLayout, so none of the section shows.
        if (hotelVouchers.isEmpty()){
            // no hotel vouchers avoid displaying empty section
            hotelLayout.removeAllViews();
        }
        final TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Same size as rowLayoutParams, but with a bottom margin of 5 pixels, used for both type
        // rows and their text.
        final TableRow.LayoutParams rowLayoutParamsWithMargins = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowLayoutParamsWithMargins.setMargins(0, 0, 0, 5);
        final TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        TableLayout tableLayout = this.getView().findViewById(R.id.transportLayout);
        // Each transport voucher produces three rows: the reference label and value side by side,
        // then the type label on its own row, then the type value on its own row.
        for (TransportVoucher tv: MainActivity.getTransportVouchers()) {
            TableRow rowRef = new TableRow(getContext());
            TextView transportRefLabel = new TextView(getContext());
            TextView transportRefText = new TextView(getContext());
            transportRefLabel.setText(getResources().getString(R.string.ref_label));
            transportRefLabel.setLayoutParams(rowLayoutParams);
            transportRefLabel.setTextColor(getResources().getColor(R.color.colorRed));
            transportRefLabel.setTextSize(16F);
            transportRefLabel.setTypeface(fontBold);
            transportRefText.setText(tv.getReference().toString());
            transportRefText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            transportRefText.setLayoutParams(rowLayoutParams);
            transportRefText.setTextSize(16F);
            transportRefText.setTypeface(fontStd);
            rowRef.addView(transportRefLabel);
            rowRef.addView(transportRefText);
            rowRef.setLayoutParams(rowLayoutParams);
            rowRef.setVisibility(View.VISIBLE);
            TableRow rowTypeLabel = new TableRow(getContext());
            TextView transportTypeLabel = new TextView(getContext());
            transportTypeLabel.setText(getResources().getString(R.string.type_label));
            transportTypeLabel.setLayoutParams(rowLayoutParamsWithMargins);
            transportTypeLabel.setTextColor(getResources().getColor(R.color.colorRed));
            transportTypeLabel.setTextSize(16F);
            transportTypeLabel.setTypeface(fontBold);
            TableRow rowTypeText = new TableRow(getContext());
            TextView transportTypeText = new TextView(getContext());
            transportTypeText.setText(tv.getTransportType().toString());
            transportTypeText.setLayoutParams(rowLayoutParamsWithMargins);
            transportTypeText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            transportTypeText.setTextSize(16F);
            transportTypeText.setTypeface(fontStd);
            rowTypeLabel.setLayoutParams(rowLayoutParamsWithMargins);
            rowTypeLabel.addView(transportTypeLabel);
            rowTypeText.setLayoutParams(rowLayoutParamsWithMargins);
            rowTypeText.addView(transportTypeText);
            // Each row is added with match-parent width and wrap-content height, stacking the
            // blocks of successive vouchers one under another.
            tableLayout.addView(rowRef,tableLayoutParams);
            tableLayout.addView(rowTypeLabel,tableLayoutParams);
            tableLayout.addView(rowTypeText,tableLayoutParams);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Callback that onButtonPressed forwards a Uri to when the host implements it.
         */
        void onFragmentInteraction(Uri uri);
    }
}
