package com.garneren.ariane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garneren.ariane.activity.MainActivity;
import com.garneren.ariane.fragment.HomeFragment;
import com.garneren.ariane.fragment.init.InitSmartphoneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void firstLaunchShowsEnrolmentThenInitPushShowsHome() {
        MainActivity activity = Phone.launch();
        assertTrue(Phone.screen(activity) instanceof InitSmartphoneFragment);

        Phone.pushInit("ABC123");

        assertTrue(Phone.screen(activity) instanceof HomeFragment);
        View home = Phone.screen(activity).getView();
        for (int id : new int[]{R.id.flightInfoLayout, R.id.bagInfoLayout, R.id.contactLayout}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, home.findViewById(R.id.supportLayout).getVisibility());
    }
}
