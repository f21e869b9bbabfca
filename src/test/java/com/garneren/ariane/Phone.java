package com.garneren.ariane;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.push.PushService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/** What a passenger's phone does in the tests: pushes arrive, the main looper runs, screens show. */
final class Phone {
    private Phone() { }

    static BackendServer backend() {
        try {
            return BackendServer.start();
        } catch (Exception e) {
            throw new AssertionError("stand-in backend did not start", e);
        }
    }

    /** Hands a push to the app's own push service, as Firebase would. */
    static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(PushService.class).onMessageReceived(new RemoteMessage(data));
        idle();
    }

    /** The INIT push the backend sends once the booking with this PNR is enrolled. */
    static void pushInit(String pnr) {
        JsonObject booking = backend().booking(pnr);
        push("actionCode", "INIT", "flight", backend().flight(booking.get("techId").getAsLong()).toString(),
                "baggageList", booking.get("bags").toString());
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the name and PNR into the enrolment screen and confirms; returns the request the backend got. */
    static BackendServer.Received enrol(MainActivity activity, String lastName, String pnr) {
        View screen = screen(activity).getView();
        ((EditText) screen.findViewById(R.id.lastnameField)).setText(lastName);
        ((EditText) screen.findViewById(R.id.pnrField)).setText(pnr);
        int before = backend().received().size();
        click(screen, R.id.validerInitButton);
        return nextRequest(before);
    }

    /** Enrolled on the booking with this PNR and initialised by the backend's INIT push: Home shows. */
    static MainActivity launchAfterInit(String pnr) {
        MainActivity activity = launch();
        enrol(activity, backend().booking(pnr).get("lastName").getAsString(), pnr);
        pushInit(pnr);
        return activity;
    }

    /** The showing dialog whose views show this text, or null. */
    static Dialog dialogShowing(String text) {
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(": " + text + "\n")) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits for an alert dialog showing this message. */
    static AlertDialog awaitAlert(String message) {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The request the backend gets after `before` requests, once it has come. */
    static BackendServer.Received nextRequest(int before) {
        await(() -> backend().received().size() > before);
        return backend().received().get(before);
    }

    /** Waits until the backend has got a request and answered, without running the main looper, where the answer waits. */
    static void awaitRequestUndelivered(int before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (backend().received().size() <= before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
    }

    static Fragment screen(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Each visible TextView under root (buttons and fields included), as "Kind: text", one a line. */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (root instanceof TextView) {
            out.append(root.getClass().getSimpleName()).append(": ").append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
