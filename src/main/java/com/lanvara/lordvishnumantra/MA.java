package com.lanvara.lordvishnumantra;

/**
 * Process-wide state shared with MPA. Static fields live as long as the process, so the
 * interstitial is shown at most once per process.
 */
public class MA {
    /** Set by MPA once the interstitial has been dismissed. */
    static boolean adShown = false;
    /** Track index MPA starts on. */
    static int savedTrack = 0;
}
