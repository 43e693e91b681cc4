package com.sylatix.mp.checkout;

/**
 * Step up Navigator for navigating to the step up view.
 */
interface StepUpNavigator {
    /**
     * Opens the step-up authentication view for the given URL.
     */
    void navigateForStepUpAuthentication(String url);
}
