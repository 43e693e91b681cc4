/*
 * Each method returns void, so callers such as CheckoutWithPasswordPresenter act on results only
 * inside the callback they pass.
 */
package com.sylatix.mp.checkout;

import android.graphics.Bitmap;

/**
 * Wallet and checkout network calls. Every result or failure arrives through the callback passed
 * in, and calls that take url send to that address.
 */
interface CheckoutApiService {
    /**
     * CheckoutApiServiceImpl encrypts this request with the wallet public key, as it does for
     * login, while calls without url go to fixed paths under the base URL and use the SDK public
     * key.
     */
    void checkoutWithPassword(CheckoutWithPasswordRequest request, String url, NewServiceCallback<CheckoutWithPasswordResponse, ErrorResponse> callback);
    void fetchString(String url, ResultCallback<String> callback);
    void fetchImage(String url, NewServiceCallback<Bitmap, ErrorResponse> callback);
    void checkout(PairingRequest request, NewServiceCallback<CheckoutWithTokenResponse, ErrorResponse> callback);
    void addCard(PaymentRequest request, NewServiceCallback<PaymentCardsStepUp, ErrorResponse> callback);
    /**
     * CheckoutApiServiceImpl sends sendOtp and verifyOtp serialized but unencrypted.
     */
    void sendOtp(OtpRequest request, String url, NewServiceCallback<OtpResponse, ErrorResponse> callback);
    void verifyOtp(OtpVerificationRequest request, String url, NewServiceCallback<PaymentCardsResponse, ErrorResponse> callback);
    void login(LoginRequest request, String url, NewServiceCallback<LoginResponse, ErrorResponse> callback);
    void registerAndCheckout(WalletRegisterRequest request, NewServiceCallback<WalletRegisterResponse, ErrorResponse> callback);
    void registerWallet(RegisterWalletRequest request, NewServiceCallback<RegisterWalletResponse, ErrorResponse> callback);
    /**
     * CardVerificationCallback handles this result and builds the registration model from it.
     */
    void lookupWallet(WalletLookupRequest request, NewServiceCallback<WalletLookupResponse, ErrorResponse> callback);
}
