/*
 * Uses only the launch and idle helpers of AppHost and writes each reading to standard output; it
 * asserts nothing, so only an exception can fail it.
 */
package com.lanvara.lordvishnumantra;

import org.junit.Test;

/**
 * The README's start command: opens the app from its launcher entry under Robolectric, lets the
 * chant play for three seconds and prints what the screen shows. Not part of the test suite.
 */
public class StartApp extends AppHost {
    @Test
    public void playForThreeSeconds() throws Exception {
        launch();
        // Each pass idles before it reads, so no printed line shows the views exactly as launch()
        // left them.
        for (int second = 1; second <= 3; second++) {
            idle(1000);
            System.out.println("title: " + text(R.id.tvST) + " | lyric: " + text(R.id.tvSL)
                    + " | " + text(R.id.tvCT) + " | time: " + text(R.id.tvTT));
        }
    }
}
