package com.garneren.ariane;

import com.garneren.ariane.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches MainActivity under Robolectric, the phone here, with
 * the stand-in backend running, and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Phone.backend();
        MainActivity activity = Phone.launch();
        System.out.println(Phone.texts(activity.getWindow().getDecorView()));
    }
}
