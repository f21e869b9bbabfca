/*
 * Checks the review flow end to end: after launching past the first setup with "ABC123", an "NPS"
 * push must open ReviewFragment and post exactly one notification. Pressing send with no score
 * chosen must reach the backend with no request. After score 9 is picked, send must post
 * {"score":9} to the reviews resource, and the thanks alert's neutral button must lead back to
 * HomeFragment.
 */
package com.garneren.ariane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.fragment.HomeFragment;
import com.garneren.ariane.fragment.review.ReviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Review: an NPS push asks for a 0 to 10 score, which is posted. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    @Test
    public void npsPushAsksForAScoreAndPostsIt() throws Exception {
        MainActivity activity = Phone.launchAfterInit("ABC123");
        Phone.push("actionCode", "NPS");
        assertTrue(Phone.screen(activity) instanceof ReviewFragment);
        assertEquals(1, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        View screen = Phone.screen(activity).getView();

        // Counting the requests already received lets later checks look only at what this test's
        // clicks send.
        int before = Phone.backend().received().size();
        Phone.click(screen, R.id.sendReviewButton);
        // The pause and idle give any request the click might start time to arrive before the
        // counts are compared.
        Thread.sleep(200);
        Phone.idle();
        assertEquals(before, Phone.backend().received().size());

        RadioGroup scores = screen.findViewById(R.id.scoreGroup);
        // The expected body shows that child 9 of the group stands for score 9, so the buttons run
        // from 0 upward in order.
        scores.getChildAt(9).performClick();
        Phone.click(screen, R.id.sendReviewButton);
        // nextRequest(before) waits for the first request after the earlier count, which must be
        // this send.
        assertEquals("{\"score\":9}", Phone.nextRequest(before).body);
        assertEquals("/api/rest/resources/reviews", Phone.backend().received().get(before).path);
        Phone.awaitAlert(activity.getString(R.string.review_thanks)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(Phone.screen(activity) instanceof HomeFragment);
    }
}
