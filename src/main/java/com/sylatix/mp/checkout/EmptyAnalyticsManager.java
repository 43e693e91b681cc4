package com.sylatix.mp.checkout;

/**
 * An AnalyticsManager that sends nothing anywhere; enable only records the switch.
 */
final class EmptyAnalyticsManager implements AnalyticsManager {
    boolean enabled;

    void enable(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void track(AnalyticsEvent event) {
    }

    @Override
    public void trackState(AnalyticsEvent event) {
    }
}
