/*
 * Shows two tappable choices, car and taxi, and asks for a yes/no confirmation on each through a
 * dialog built from a shared question layout. Confirming either choice first writes into
 * MainActivity's static state that no hotel is needed and that compensation was given, and
 * persists that state. The car path then goes straight to the home screen. The taxi path instead
 * posts a vouchers request through getVouchers, shows a success or failure alert, and goes home
 * only after a successful reply. createCompensationVouchersArgs reads those same MainActivity
 * flags, so they have to be set before the request is built.
 */
package com.garneren.ariane.fragment.compensation.accomodation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
 * A simple {@link Fragment} subclass.
 * Use the {@link TransportChoiceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TransportChoiceFragment extends Fragment {

    /**
     * Holds the host only when the attached context implements OnFragmentInteractionListener;
     * otherwise it stays null, and onDetach resets it to null so the host is not held after
     * detaching.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Log tag used by both getVouchers callbacks. They reach it from a static context, which is
     * why it is static.
     */
    public static String TAG="TransportChoiceFragment";
    public TransportChoiceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TransportChoiceFragment.
     */
    public static TransportChoiceFragment newInstance() {
        // No arguments bundle is set, because everything this fragment sends is read from
        // MainActivity's static state at request time.
        TransportChoiceFragment fragment = new TransportChoiceFragment();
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
         return inflater.inflate(R.layout.fragment_transport_choice, container, false);
    }

    /**
     * Does nothing while no listener is attached, for example when the host activity does not
     * implement the interface.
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

    /**
     * Views are wired here because getView already returns the inflated layout by this point;
     * without a view the method returns before touching anything.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view == null) {
            return;
        }
        FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity().getAssets(),"fonts/Excellence_In_Motion_Regular_TTF.ttf");
        // Runs the regular font over the whole inflated tree before the two labels below get the
        // bold face.
        fontChanger.replaceFonts((ViewGroup)this.getView());
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Excellence_In_Motion_Bold_TTF.ttf");
        ConstraintLayout carLayout = getView().findViewById(R.id.carLayout);
        ConstraintLayout taxiLayout = getView().findViewById(R.id.taxiLayout);
        TextView carLbl = getView().findViewById(R.id.carLabel);
        TextView taxiLbl = getView().findViewById(R.id.taxiLabel);
        carLbl.setTypeface(boldFont);
        taxiLbl.setTypeface(boldFont);

        // The whole ConstraintLayout takes the tap, not only its label, so any point of the car
        // area opens the car confirmation.
        carLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayConfirmationCarDialog();

            }
        });
        taxiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayConfirmationTaxiDialog();
            }
        });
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
     * Static so the static getVouchers callback can call it with whichever fragment started the
     * request. It swaps in a new HomeFragment only when the activity's layout contains
     * main_fragment_container and does nothing otherwise. The transaction goes on the back stack,
     * so Back returns to the screen that was replaced.
     */
    private static void displayHomeFragment(Fragment fragment){
            if (fragment.getActivity().findViewById(R.id.main_fragment_container) != null) {
            HomeFragment homeFragment = HomeFragment.newInstance();
            fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container,homeFragment,"HomeFragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                }
    }


    /**
     * Builds a full-height dialog from the shared question layout with the taxi confirmation text.
     * A yes leads to the voucher request, a no only closes the dialog.
     */
    private void displayConfirmationTaxiDialog(){
        final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.setContentView(R.layout.question_dialog_layout);
        final Button positiveAnswerButton = dialog.findViewById(R.id.positiveAnswerButton);
        final Button negativeAnswerButton = dialog.findViewById(R.id.negativeAnswerButton);
        final TextView questionText = dialog.findViewById(R.id.questionContentText);
        positiveAnswerButton.setText(this.getResources().getString(R.string.yes));
        negativeAnswerButton.setText(this.getResources().getString(R.string.No));
        questionText.setText(this.getResources().getString(R.string.confirmation_text2));
        positiveAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flags are set before getVouchers runs because createCompensationVouchersArgs
                // reads isNeedHotel while building the body, so the request carries needHotel
                // false.
                MainActivity.setNeedHotel(false);
                MainActivity.setHasBeenCompensated(true);
                MainActivity.saveCompensationState(getActivity(),true);
                getVouchers(TransportChoiceFragment.this);

            }
        });


        // Declining changes no state, so the user stays on this screen and can choose again.
        negativeAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }
    /**
     * Same dialog as the taxi one, but with the car confirmation text and no server request after
     * a yes.
     */
    private void displayConfirmationCarDialog(){
        final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.setContentView(R.layout.question_dialog_layout);
        final Button positiveAnswerButton = dialog.findViewById(R.id.positiveAnswerButton);
        final Button negativeAnswerButton = dialog.findViewById(R.id.negativeAnswerButton);
        final TextView questionText = dialog.findViewById(R.id.questionContentText);
        positiveAnswerButton.setText(this.getResources().getString(R.string.yes));
        negativeAnswerButton.setText(this.getResources().getString(R.string.No));
        questionText.setText(this.getResources().getString(R.string.confirm_car));
        positiveAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity.setNeedHotel(false);
                MainActivity.setHasBeenCompensated(true);
                MainActivity.saveCompensationState(getActivity(),true);
                // The car path sends nothing to the server; it records the same compensation state
                // and returns home directly.
                displayHomeFragment(TransportChoiceFragment.this);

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
     * Builds the JSON body, shows an indeterminate progress dialog, and enqueues a POST whose
     * Boolean reply selects between a success alert and a failure alert. It is static and takes
     * the fragment as a parameter, so every callback reaches resources and the activity through
     * that reference.
     */
    static void getVouchers(final Fragment fragment){

        final JSONObject request = createCompensationVouchersArgs();
        final ProgressDialog progress = ProgressDialog.show(fragment.getContext(), fragment.getResources().getString(R.string.loading), fragment.getResources().getString(R.string.loading), true);
        // Both listeners run later, after this method has returned; until one of them dismisses
        // it, the progress dialog stays on screen.
        BooleanRequest vouchersRequest = new BooleanRequest(Request.Method.POST, compensationVouchersURL, request, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // A fragment detached meanwhile, as on rotation, has no activity to show dialogs on.
                if (fragment.getActivity() == null) {
                    return;
                }
                // A true reply counts as success. A false reply, like a Volley error, ends in the
                // failure alert.
                if (response) {
                    progress.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            fragment.getActivity()).create();

                    // Setting Dialog Title
                    alertDialog.setTitle(fragment.getResources().getString(R.string.confirmation_dialog_title_success));

                    // Setting Dialog Message
                    if (MainActivity.isIsTaxiDigital()){
                        alertDialog.setMessage(fragment.getResources().getString(R.string.confirmation_dialog_text_success));
                    }else {
                        alertDialog.setMessage(fragment.getResources().getString(R.string.go_to_desk));
                    }
                    // Setting OK Button
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,fragment.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the success path leaves this screen. Both failure alerts just
                            // close, so the user can try again.
                            displayHomeFragment(fragment);
                        }
                    });
                    // Showing Alert Message
                    alertDialog.show();
                } else {
                    // The server answered false. This is logged and shown with the same failure
                    // alert that the error listener uses.
                    Log.i(TAG,"Error getting vouchers");
                    progress.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            fragment.getActivity()).create();

                    // Setting Dialog Title
                    alertDialog.setTitle(fragment.getResources().getString(R.string.confirmation_dialog_title_fail));

                    // Setting Dialog Message
                    alertDialog.setMessage(fragment.getResources().getString(R.string.confirmation_dialog_text_fail));
                    // Setting OK Button
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, fragment.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Showing Alert Message
                    alertDialog.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here instead of in onResponse. They are logged
                // before the activity check, so a failure is recorded even when no dialog can be
                // shown.
                Log.i(TAG, error.toString());
                if (fragment.getActivity() == null) {
                    return;
                }
                AlertDialog alertDialog = new AlertDialog.Builder(
                        fragment.getActivity()).create();
                alertDialog.setTitle(fragment.getResources().getString(R.string.confirmation_dialog_title_fail));

                // Setting Dialog Message
                alertDialog.setMessage(fragment.getResources().getString(R.string.confirmation_dialog_text_fail));
                // Setting OK Button
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, fragment.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Showing Alert Message
                alertDialog.show();
                // Here the progress dialog is dismissed after the alert is shown, whereas the
                // success and false paths dismiss it before building their alerts.
                progress.dismiss();
            }

        }){
            // Identifies the device to the backend
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley prepares the request. Token carries the Firebase
                // instance token and Mac carries the device's Settings.Secure ANDROID_ID.
                Map<String,String> params = new HashMap<>();
                String android_id = Settings.Secure.getString(fragment.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                params.put("Token",FirebaseInstanceId.getInstance().getToken());
                params.put("Mac",android_id);
                return params;
            }

        };
        // Enqueues the request on the shared RestController queue and returns at once; the
        // listeners above run when Volley delivers the reply.
        RestController.getInstance(fragment.getContext()).addToRequestQueue(vouchersRequest);
    }

    /**
     * The body has three keys. androidId carries the Firebase instance token, not
     * Settings.Secure.ANDROID_ID, which travels in the Mac header. hotelOption and needHotel come
     * from MainActivity, so after a taxi confirmation needHotel is false. On a JSONException the
     * trace is printed and the object is returned with whatever keys were already put.
     */
    public static JSONObject createCompensationVouchersArgs() {

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("androidId", FirebaseInstanceId.getInstance().getToken());
            jsonRequest.put("hotelOption", MainActivity.getHotelOption());
            jsonRequest.put("needHotel", MainActivity.isNeedHotel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }
    /**
     * Endpoint that getVouchers POSTs the voucher request to.
     */
    private static final String compensationVouchersURL = "https://compensation.example/api/rest/resources/vouchers/device";
}
