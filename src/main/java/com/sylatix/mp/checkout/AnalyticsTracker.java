/*
 * Builds named analytics events and passes each to one shared AnalyticsManager. init creates the
 * process-wide instance and getInstance returns it, so init must run before any getInstance call.
 * Each track method creates a fresh AnalyticsEvent with a fixed name and a null second argument,
 * then adds fixed action name and type values. The service methods also add a status and, when
 * present, an error, then call track. Page-view methods send a page name through trackState
 * instead of track.
 */
package com.sylatix.mp.checkout;

final class AnalyticsTracker {

    /**
     * Receives every event this tracker builds; it is set once, in the constructor.
     */
    final AnalyticsManager analyticsManager;
    /**
     * Marked volatile and read or written only inside synchronized static methods, so threads
     * calling init and getInstance see the same instance.
     */
    private static volatile AnalyticsTracker instance;

    private AnalyticsTracker(final AnalyticsManager manager) {
        this.analyticsManager = manager;
    }

    /**
     * Only the first call takes effect. For example, init(a) followed by init(b) keeps a, and b is
     * dropped without an error.
     */
    static synchronized void init(final AnalyticsManager manager) {
        if (instance == null) {
            instance = new AnalyticsTracker(manager);
        }
    }

    /**
     * Throws IllegalStateException until init has run. After that it always returns the same
     * instance.
     */
    static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Instance not initialized");
        } else {
            return instance;
        }
    }

    final void trackPaymentMethodError() {
        final AnalyticsEvent event = new AnalyticsEvent("wallet.paymentMethodError", null);
        analyticsManager.track(event);
    }

    final void trackProgrammaticCheckout() {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.android.sdk.checkout.programmatically", null);
        analyticsManager.track(event);
    }

    final void trackMexCheckoutClick() {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.android.sdk.click.mexCheckoutButton", null);
        analyticsManager.track(event);
    }

    final void trackChangeNumber() {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
        event.addValue("merchant.action.name", "Change Number");
        event.addValue("merchant.action.type", "Sign-In");
        analyticsManager.track(event);
    }

    final void trackRegisterClick() {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
        event.addValue("merchant.action.name", "Register");
        event.addValue("merchant.action.type", "Register");
        analyticsManager.track(event);
    }

    final void trackCardCapture() {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
        event.addValue("merchant.action.name", "Card Capture");
        event.addValue("merchant.action.type", "Register");
        analyticsManager.track(event);
    }

    /**
     * Sends two events in a fixed order: a generic merchant.siteclick event, then a
     * merchant.addcard event. Both carry the same action name and type values.
     */
    final void trackAddCardSubmit() {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
        event.addValue("merchant.action.name", "Submit Add card");
        event.addValue("merchant.action.type", "Register");
        analyticsManager.track(event);
        final AnalyticsEvent addCardEvent = new AnalyticsEvent("merchant.addcard", null);
        addCardEvent.addValue("merchant.action.name", "Submit Add card");
        addCardEvent.addValue("merchant.action.type", "Register");
        analyticsManager.track(addCardEvent);
    }

    /**
     * Follows the same two-event pattern as trackAddCardSubmit: a merchant.siteclick event first,
     * then merchant.reg.comp, with identical action values.
     */
    final void trackRegistrationCompleted() {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
        event.addValue("merchant.action.name", "Registration Completed");
        event.addValue("merchant.action.type", "Register");
        analyticsManager.track(event);
        final AnalyticsEvent completedEvent = new AnalyticsEvent("merchant.reg.comp", null);
        completedEvent.addValue("merchant.action.name", "Registration Completed");
        completedEvent.addValue("merchant.action.type", "Register");
        analyticsManager.track(completedEvent);
    }

    /**
     * Service-result pattern shared with the other methods that take a result and an error. result
     * is stored as the status value even when it is null. The error key is added only for a
     * non-null error, so the event carries three values without an error and four with one.
     */
    final void trackSignInService(String result, String error) {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.signin.service", null);
        event.addValue("merchant.action.name", "Login Submit");
        event.addValue("merchant.action.type", "Sign-In");
        event.addValue("merchant.signin.service.status", result);
        if (error != null) {
            event.addValue("merchant.signin.service.error", error);
        }
        analyticsManager.track(event);
    }

    /**
     * Uses the same status-and-optional-error pattern as trackSignInService, under its own
     * walletlookup keys and fixed action values.
     */
    final void trackWalletLookup(String result, String error) {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.walletlookup.service", null);
        event.addValue("merchant.action.name", "Submit Add card");
        event.addValue("merchant.action.type", "Register");
        event.addValue("merchant.walletlookup.service.status", result);
        if (error != null) {
            event.addValue("merchant.walletlookup.service.error", error);
        }
        analyticsManager.track(event);
    }

    /**
     * Same pattern again, under walletregister keys, with the Registration Completed and Register
     * action values.
     */
    final void trackWalletRegister(String result, String error) {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.walletregister.service", null);
        event.addValue("merchant.action.name", "Registration Completed");
        event.addValue("merchant.action.type", "Register");
        event.addValue("merchant.walletregister.service.status", result);
        if (error != null) {
            event.addValue("merchant.walletregister.service.error", error);
        }
        analyticsManager.track(event);
    }

    final void trackPaymentMethodComplete() {
        final AnalyticsEvent event = new AnalyticsEvent("wallet.paymentMethodComplete", null);
        analyticsManager.track(event);
    }

    /**
     * Same pattern under featuredwallets keys, labelled with the Wallet Selected and Routing
     * action values.
     */
    final void trackFeaturedWallets(String result, String error) {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.featuredwallets.service", null);
        event.addValue("merchant.action.name", "Wallet Selected");
        event.addValue("merchant.action.type", "Routing");
        event.addValue("merchant.featuredwallets.service.status", result);
        if (error != null) {
            event.addValue("merchant.featuredwallets.service.error", error);
        }
        analyticsManager.track(event);
    }

    final void trackForgotPassword() {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
        event.addValue("merchant.action.name", "Forgot Password");
        event.addValue("merchant.action.type", "Authorize Checkout");
        analyticsManager.track(event);
    }

    /**
     * Same pattern under sendotp keys. Its action values are identical to those of trackVerifyOtp,
     * so only the event name and status keys tell the two apart.
     */
    final void trackSendOtp(String result, String error) {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.sendotp.service", null);
        event.addValue("merchant.action.name", "OTP Submit");
        event.addValue("merchant.action.type", "One Time Passcode");
        event.addValue("merchant.sendotp.service.status", result);
        if (error != null) {
            event.addValue("merchant.sendotp.service.error", error);
        }
        analyticsManager.track(event);
    }

    final void trackVerifyOtp(String result, String error) {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.verifyotp.service", null);
        event.addValue("merchant.action.name", "OTP Submit");
        event.addValue("merchant.action.type", "One Time Passcode");
        event.addValue("merchant.verifyotp.service.status", result);
        if (error != null) {
            event.addValue("merchant.verifyotp.service.error", error);
        }
        analyticsManager.track(event);
    }

    /**
     * Same pattern under checkout keys, with the Checkout Initiated and Authorize Checkout action
     * values.
     */
    final void trackCheckoutService(String result, String error) {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.checkout.service", null);
        event.addValue("merchant.action.name", "Checkout Initiated");
        event.addValue("merchant.action.type", "Authorize Checkout");
        event.addValue("merchant.checkout.service.status", result);
        if (error != null) {
            event.addValue("merchant.checkout.service.error", error);
        }
        analyticsManager.track(event);
    }

    /**
     * Page views go to trackState rather than track, and they carry only the merchant.pagename
     * value. The two methods below follow this pattern.
     */
    final void trackEnterCardPage() {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
        event.addValue("merchant.pagename", "Enter Card");
        analyticsManager.trackState(event);
    }

    final void trackScanCardPage() {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
        event.addValue("merchant.pagename", "Scan Card");
        analyticsManager.trackState(event);
    }

    final void trackAccountRegistrationPage() {
        final AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
        event.addValue("merchant.pagename", "Account Registration");
        analyticsManager.trackState(event);
    }
}
