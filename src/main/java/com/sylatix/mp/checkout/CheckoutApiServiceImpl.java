/*
 * Sends the checkout, wallet and OTP calls of the registration and payment flows through the
 * shared CheckoutApiClient. Most calls first pass through encryptRequest, which serializes the
 * request, encrypts it with a public key and wraps the result with the wallet id. executeRequest
 * then serializes that wrapper, or the plain request, to JSON and hands it to the client with the
 * expected response and error classes. Fixed paths are appended to baseUrl, while login, OTP and
 * password checkout use an endpoint given by the caller. fetchString and fetchImage bypass both
 * helpers and issue bare GET requests.
 */
package com.sylatix.mp.checkout;

import android.graphics.Bitmap;
import android.util.Log;

import java.security.PublicKey;

import org.json.JSONException;

class CheckoutApiServiceImpl implements CheckoutApiService {

  private static final String TAG = CheckoutApiServiceImpl.class.getSimpleName();
  /**
   * Computed once when the class is first used, from the singleton's environment, so
   * MasterpassCheckout.sdkConfig must already be set by then; later environment changes do not
   * alter it.
   */
  private static final String baseUrl = CheckoutApiClient.getBaseUrl(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getEnvironment());

  /**
   * Used twice per encrypted call: once for the inner request in encryptRequest and again for the
   * EncryptedRequest wrapper in executeRequest.
   */
  private Serializer serializer;

  CheckoutApiServiceImpl(final Serializer serializer) {
    this.serializer = serializer;
  }

  @Override
  public void lookupWallet(final WalletLookupRequest request, final NewServiceCallback<WalletLookupResponse, ErrorResponse> callback) {
    // Endpoints under baseUrl encrypt with publicKey, while the caller-supplied endpoints in
    // login and checkoutWithPassword use walletPublicKey.
    executeRequest(encryptRequest(request, request.walletId, MasterpassCheckout.getInstance().sdkConfig.publicKey), baseUrl + "/mex/verifycard", WalletLookupResponse.class, ErrorResponse.class, callback);
  }

  @Override
  public void registerWallet(final RegisterWalletRequest request, final NewServiceCallback<RegisterWalletResponse, ErrorResponse> callback) {
    executeRequest(encryptRequest(request, request.walletId, MasterpassCheckout.getInstance().sdkConfig.publicKey), baseUrl + "/mex/3/0/registerwallet", RegisterWalletResponse.class, ErrorResponse.class, callback);
  }

  @Override
  public void registerAndCheckout(final WalletRegisterRequest request, final NewServiceCallback<WalletRegisterResponse, ErrorResponse> callback) {
    executeRequest(encryptRequest(request, request.walletId, MasterpassCheckout.getInstance().sdkConfig.publicKey), baseUrl + "/mex/3/0/registerandcheckout", WalletRegisterResponse.class, ErrorResponse.class, callback);
  }

  @Override
  public void fetchString(String endpoint, ResultCallback<String> callback) {
    final CheckoutApiClient apiClient = MasterpassCheckout.getInstance().apiClient;
    final HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder();
    builder.method = "GET";
    builder.url = endpoint;
    final HttpRequest httpRequest = builder.build();
    // No body and no encryption; the response is read as a String and delivered through
    // StringCallbackAdapter.
    apiClient.loader.execute(String.class, httpRequest, true, new StringCallbackAdapter(apiClient, callback));
  }

  @Override
  public void fetchImage(final String endpoint, final NewServiceCallback<Bitmap, ErrorResponse> callback) {
    final CheckoutApiClient apiClient = MasterpassCheckout.getInstance().apiClient;
    final HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder();
    builder.method = "GET";
    builder.url = endpoint;
    final HttpRequest httpRequest = builder.build();
    // Same GET path as fetchString, but the response is loaded as a Bitmap.
    apiClient.loader.execute(Bitmap.class, httpRequest, true, new BitmapCallbackAdapter(apiClient, callback));
  }

  @Override
  public void login(LoginRequest request, String endpoint, NewServiceCallback<LoginResponse, ErrorResponse> callback) {
    executeRequest(encryptRequest(request, request.walletId, MasterpassCheckout.getInstance().sdkConfig.walletPublicKey), endpoint, LoginResponse.class, ErrorResponse.class, callback);
  }

  @Override
  public void sendOtp(OtpRequest request, String endpoint, NewServiceCallback<OtpResponse, ErrorResponse> callback) {
    // OTP requests are serialized as plain JSON without encryption.
    executeRequest(request, endpoint, OtpResponse.class, ErrorResponse.class, callback);
  }

  @Override
  public void verifyOtp(OtpVerificationRequest otpVerificationRequest, String endpoint, NewServiceCallback<PaymentCardsResponse, ErrorResponse> callback) {
    executeRequest(otpVerificationRequest, endpoint, PaymentCardsResponse.class, ErrorResponse.class, callback);
  }

  @Override
  public void addCard(final PaymentRequest request, final NewServiceCallback<PaymentCardsStepUp, ErrorResponse> callback) {
    executeRequest(encryptRequest(request, request.walletId, MasterpassCheckout.getInstance().sdkConfig.publicKey), baseUrl + "/mex/3/0/addcard", PaymentCardsStepUp.class, ErrorResponse.class, callback);
  }

  @Override
  public void checkout(final PairingRequest request, final NewServiceCallback<CheckoutWithTokenResponse, ErrorResponse> callback) {
    executeRequest(encryptRequest(request, request.walletId, MasterpassCheckout.getInstance().sdkConfig.publicKey), baseUrl + "/mex/checkoutwithtoken", CheckoutWithTokenResponse.class, ErrorResponse.class, callback);
  }

  @Override
  public void checkoutWithPassword(final CheckoutWithPasswordRequest request, final String endpoint, final NewServiceCallback<CheckoutWithPasswordResponse, ErrorResponse> callback) {
    executeRequest(encryptRequest(request, request.walletId, MasterpassCheckout.getInstance().sdkConfig.walletPublicKey), endpoint, CheckoutWithPasswordResponse.class, ErrorResponse.class, callback);
  }

  // Helper methods

  private <R, E> void executeRequest(Object request, String url, Class<R> returnType, Class<E> errorType, NewServiceCallback<R, E> callback) {

    // A null request is one encryptRequest could not serialize; nothing is sent.
    if (request == null) {
      callback.onFail(new MasterpassError(104, "Request was unable to be made"));
      return;
    }
    String requestBody = null;
    try {
      // A serialization failure is reported through onFail with code 104 and the exception
      // message, the same code as an unserializable encrypted request.
      requestBody = serializer.serialize(request);
    } catch (JSONException e) {
      callback.onFail(new MasterpassError(104, e.getLocalizedMessage()));
      return;
    }

    // Only the JSON string goes on; turning the reply into returnType or errorType is left to the
    // client.
    MasterpassCheckout.getInstance().apiClient.executeRequest(requestBody, url, returnType, errorType, callback);
  }

  /**
   * Returns null instead of throwing when serialization fails, so the caller's executeRequest
   * reports it as error 104.
   */
  private EncryptedRequest encryptRequest(final Object request, final String uuid, final PublicKey publicKey) {
    String serializedRequest = null;
    try {
      serializedRequest = serializer.serialize(request);
    } catch (JSONException e) {
      Log.e(TAG, "Error during serializing the request\n" + e.getMessage());
      return null;
    }

    final EncryptionHelper.EncryptedPayload encryptedPayload = EncryptionHelper.encrypt(serializedRequest, publicKey);

    // The wrapper carries the wrapped key, IV and ciphertext from the payload together with uuid,
    // which each caller passes as the request's walletId.
    return new EncryptedRequest(encryptedPayload.wrappedKey, encryptedPayload.iv, encryptedPayload.ciphertext, uuid);
  }
}
