package com.garneren.ariane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.garneren.ariane.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.BackendServer;

/** The jobs that call the backend, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    private static BackendServer.Received enrol(MainActivity activity, String lastName, String pnr) {
        View screen = Phone.screen(activity).getView();
        ((EditText) screen.findViewById(R.id.lastnameField)).setText(lastName);
        ((EditText) screen.findViewById(R.id.pnrField)).setText(pnr);
        int before = Phone.backend().received().size();
        Phone.click(screen, R.id.validerInitButton);
        return Phone.nextRequest(before);
    }

    @Test
    public void enrolmentSendsTheFormUpperCasedWithTheDeviceHeaders() throws Exception {
        MainActivity activity = Phone.launch();
        BackendServer.Received request = enrol(activity, "martin", "abc123");

        assertEquals("/api/rest/resources/enrollments", request.path);
        assertEquals("{\"passengerLastName\":\"MARTIN\",\"passengerPNR\":\"ABC123\"}", request.body);
        assertTrue(request.headers.containsKey("Token"));
        assertTrue(request.headers.containsKey("Mac"));
        assertEquals("en", request.headers.get("Lang"));
        System.out.println(request.headers);
    }

    @Test
    public void enrolmentWithAnUnknownBookingShowsTheFailureDialog() {
        MainActivity activity = Phone.launch();
        enrol(activity, "MARTIN", "WRONG1");

        Phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && activity.getString(R.string.confirmation_dialog_title_fail).equals(Phone.title(ShadowAlertDialog.getLatestAlertDialog())));
    }
}
