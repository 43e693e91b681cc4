package com.sylatix.mp.checkout;

/**
 * Receives the library's analytics events: actions through track, page views through trackState.
 */
interface AnalyticsManager {
    void track(AnalyticsEvent event);

    void trackState(AnalyticsEvent event);
}
