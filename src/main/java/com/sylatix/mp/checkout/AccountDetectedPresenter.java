/*
 * Presenter holding a screen's view and a checkout API service. Its only behaviour is the static
 * trackPageView, which records a page-view event named for the account-detected screen.
 */
package com.sylatix.mp.checkout;

public class AccountDetectedPresenter {

    final MvpView<AccountViewModel> view;

    private final CheckoutApiService repository;

    AccountDetectedPresenter(MvpView<AccountViewModel> view, CheckoutApiService repository) {

        this.view = view;
        this.repository = repository;
    }

    static void trackPageView() {
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
        event.addValue("merchant.pagename", "Account Detected Direct");
        analytics.analyticsManager.trackState(event);
    }
}
