/*
 * Shows an external step-up challenge page in a WebView and turns the page's URL changes into a
 * result for the target fragment. newInstance stores the URL in the arguments, and onCreateView
 * sets up the WebView, shows progress and loads that URL through the presenter's view.
 * ThreeDsWebViewClient checks each started, redirected and finished URL for success or failure
 * markers, and the completed and handled flags make handleUrl report at most once. Success pops
 * this screen and sends RESULT_OK, failure sends 501, and detaching without either sends
 * RESULT_CANCELED.
 */
package com.sylatix.mp.checkout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sylatix.mp.checkout.merchant.R;

/**
 * Implements the process for UI for the step up process that is done using the
 * external challege url.
 */
public final class StepUp3DSFragment extends Fragment implements StepUp3DSView {

    private static final String logTag = StepUp3DSFragment.class.getName();
    private final TextCache resources = TextCache.getInstance();
    /**
     * Created in onCreate with this fragment; its handled flag is shared with the WebView client.
     */
    private StepUp3DSPresenter presenter;

    /**
     * Set before any result is sent; onDetach uses it to decide on a cancellation, and handleUrl
     * ignores URLs once it is true.
     */
    private boolean completed;
    private WebView webView;
    /**
     * Created from the activity in onCreate; onDestroyView resizes its contentView when one
     * exists.
     */
    private ViewportResizer viewportResizer;

    /**
     * Creates object for three ds step up
     *
     * @param url - The url of the step up web page.
     * @return - The @{@link StepUp3DSFragment} instance.
     */
    static Fragment newInstance(String url) {
        StepUp3DSFragment stepUp3DSFragment = new StepUp3DSFragment();
        Bundle bundle = new Bundle();
        // getViewModel reads the URL back under this same key.
        bundle.putString("KEY_CARDINAL_URL", url);
        stepUp3DSFragment.setArguments(bundle);

        return stepUp3DSFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new StepUp3DSPresenter(this);

        FragmentActivity activity = getActivity();
        viewportResizer = new ViewportResizer(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_3ds_handling, container, false);
        webView = rootView.findViewById(R.id.webView_3ds);
        // The custom client must be set before the first load so that URL is inspected; JavaScript
        // is enabled for the challenge page.
        webView.setWebViewClient(new ThreeDsWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        presenter.view.showProgress();
        // The page loads straight away; if the view is recreated, onCreateView runs again and the
        // page reloads.
        presenter.view.navigateToNext(presenter.view.getViewModel());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // pan the window so the focused input stays visible above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Requires an AppCompatActivity host; the title is skipped when there is no action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resources.getString(R.string.textTitle_stepUp3DS_actionBar));
        }
    }

    @Override
    public void showProgress() {
        ProgressDialogFragment.showProgress(getFragmentManager());
    }

    @Override
    public void hideProgress() {
        ProgressDialogFragment.dismissProgress();
    }

    @Override
    public void showError(String error) {
    }

    @Override
    public void showNetworkError() {
    }

    @Override
    public ValueHolder getViewModel() {
        // Requires arguments from newInstance, since getArguments() is null for an instance made
        // any other way.
        String stepUpUrl = getArguments().getString("KEY_CARDINAL_URL");
        return new ValueHolder(stepUpUrl);
    }

    @Override
    public void navigateToNext(ValueHolder viewModel) {
        webView.loadUrl(viewModel.value);
    }

    @Override
    public void stepUpSuccess(String transactionId, String checkoutResourceUrl, String pairingTransactionId) {
        // Marked completed first, so onDetach, which runs later once the pop below takes effect,
        // does not also send RESULT_CANCELED.
        completed = true;
        webView.stopLoading();

        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
            // Either id is enough: a URL with only pairingTransactionId still sends an Intent with
            // all three extras, the missing ones null, and with neither id RESULT_OK goes with no
            // data.
            if (transactionId != null || pairingTransactionId != null) {

                Intent intent = new Intent(getActivity(), RegisterNewAccountFragment.class);
                intent.putExtra("pairingTransactionId", pairingTransactionId);
                intent.putExtra("transactionId", transactionId);
                intent.putExtra("checkoutResourceUrl", checkoutResourceUrl);
                // Precondition: the caller must have set a target fragment and request code, as
                // also needed in stepUpFailed and onDetach.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

            } else {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        }
    }

    @Override
    public void stepUpFailed() {
        completed = true;
        webView.stopLoading();

        if (getActivity() != null) {
            // The failure result goes to the target before the pop, the reverse of the success
            // order, and carries no data.
            getTargetFragment().onActivityResult(getTargetRequestCode(), 501, null);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Runs only when neither success nor failure was reported, for example when Back is
        // pressed during the challenge.
        if (!completed) {
            // if webview is still loading then stop loading
            webView.stopLoading();
            // the step up did not complete, so return RESULT_CANCELED
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the content view to match-parent so a size set while this screen was shown does
        // not carry over to the next screen.
        if (viewportResizer.contentView != null) {
            viewportResizer.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                }
            });
            // restore the content view to full size
            viewportResizer.contentView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            viewportResizer.contentView.requestLayout();
        }
    }

    /**
     * Passes each URL it sees to handleUrl and only logs load errors; no page is blocked.
     */
    private final class ThreeDsWebViewClient extends WebViewClient {

        /**
         * Finishes the step up once the url reports success or failure; handled only once.
         */
        private void handleUrl(String url) {
            if (!completed) {
                if (!presenter.handled) {
                    // The markers can appear anywhere in the URL; for
                    // "...?mpstatus=success&transactionId=T1" success is reported with T1 and null
                    // for the other two parameters.
                    if (url.contains("mpstatus=success") || url.contains("success=true")) {
                        presenter.view.hideProgress();
                        Uri uri = Uri.parse(url);
                        presenter.view.stepUpSuccess(uri.getQueryParameter("transactionId"),
                                uri.getQueryParameter("checkoutResourceUrl"),
                                uri.getQueryParameter("pairingTransactionId"));
                        // Set within the same call, so later URLs from the same redirect chain are
                        // ignored.
                        presenter.handled = true;
                        return;
                    }
                    // Checked only when no success marker matched, so a URL holding both a success
                    // and a failure marker counts as success.
                    if (url.contains("mpstatus=failure") || url.contains("success=false") || url.contains("/tp/web/null")) {
                        presenter.view.hideProgress();
                        presenter.view.stepUpFailed();
                        presenter.handled = true;
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            // Checking at page start catches a redirect to a result URL even if that page never
            // finishes loading.
            handleUrl(url);
            super.onPageStarted(webview, url, favicon);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.e(logTag, "Webview: onReceivedHttpError : " + errorResponse.toString() + "\n URL : " + request.getUrl().toString());
            Log.e(logTag, "Webview: onReceivedHttpError Request: " + request.toString());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e(logTag, "Webview: onReceivedError: " + error.toString() + "\n URL : " + request.getUrl().toString());
            Log.e(logTag, "Webview: onReceivedError Request: " + request.toString());
            super.onReceivedError(view, request, error);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(logTag, "Webview: onReceivedError : " + errorCode + ", " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            handleUrl(url);
            // The URL is loaded in this same WebView and true is returned, so every link stays
            // inside the screen after handleUrl has seen it.
            webview.loadUrl(url);
            return true;
        }

        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same handling as the older overload, using the request's URL as a string.
            handleUrl(request.getUrl().toString());
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            super.onPageFinished(webview, url);
            // Progress is hidden whenever any page finishes, including intermediate pages of the
            // challenge.
            hideProgress();
            handleUrl(url);
        }
    }
}
