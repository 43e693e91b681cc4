/*
 * Reads and writes SDK preferences as string entries in a KeyValueStore, with one fixed key per
 * setting. Each boolean setting is stored as the text "true" or "false". Two clearing styles
 * coexist: clearDefaults writes null through four setters, while clearFingerprintTokens,
 * clearDefaultPaymentCardId and resetPendingState remove keys outright. What a later read returns
 * therefore depends on how the store treats a null value versus a missing key.
 */
package com.sylatix.mp.checkout;

class PreferencesManager {
    private static final String TAG = PreferencesManager.class.getSimpleName();
    /**
     * Backing store for every key below; it is set by the constructor but is not final, so it can
     * be replaced after construction.
     */
    KeyValueStore storage;

    PreferencesManager(KeyValueStore keyValueStore) {
        this.storage = keyValueStore;
    }

    final void setDefaultWalletId(String walletId) {
        storage.putString("DEFAULT_WALLET_ID", walletId);
    }

    final void setDefaultCardType(String cardType) {
        storage.putString("DEFAULT_CARD_TYPE", cardType);
    }

    final void setDefaultWalletLocale(String localeString) {
        storage.putString("DEFAULT_WALLET_LOCALE", localeString);
    }

    final void setRememberWallet(boolean rememberWallet) {
        storage.putString("REMEMBER_WALLET", String.valueOf(rememberWallet));
    }

    final void setRememberWalletToggle(boolean rememberWalletToggle) {
        storage.putString("REMEMBER_WALLET_TOGGLE", String.valueOf(rememberWalletToggle));
    }

    final String getDefaultPackage() {
        return storage.getString("DEFAULT_PACKAGE");
    }

    final void setDefaultPackage(String packageName) {
        storage.putString("DEFAULT_PACKAGE", packageName);
    }

    /**
     * Resets locale, wallet id, card type and package together, leaving REMEMBER_WALLET, the MEX
     * keys and the fingerprint keys as they were.
     */
    final void clearDefaults() {
        setDefaultWalletLocale(null);
        setDefaultWalletId(null);
        setDefaultCardType(null);
        setDefaultPackage(null);
    }

    final void setMexStatus(String status) {
        storage.putString("MEX_STATUS", status);
    }

    final void setMerchantAppInstanceId(String merchantInstanceId) { storage.putString("MERCHANT_APP_INSTANCE_ID", merchantInstanceId);}

    final String getMexWallet() {
        return storage.getString("MEX_WALLET");
    }

    final void setMexWallet(String walletId) {
        storage.putString("MEX_WALLET", walletId);
    }

    /**
     * Wallet name of a remembered pay-with-web checkout (read with REMEMBER_PHW_CHECKOUT); nothing
     * in the SDK writes either, so it reads null and web checkout uses its default wallet name.
     */
    final String getWalletName() {
        return storage.getString("REMEMBER_PHW_WALLET_NAME");
    }

    /**
     * Returns the raw stored text, or whatever the store gives for an absent key once
     * clearFingerprintTokens has removed it.
     */
    final String getRememberCheckoutPreference() {
        return storage.getString("REMEMBER_CHECKOUT_PREFERENCE");
    }

    final void setRememberCheckoutPreference(String preference) {
        storage.putString("REMEMBER_CHECKOUT_PREFERENCE", preference);
    }

    final String getFingerprintLongLiveToken() {
        return storage.getString("FINGERPRINT_LONG_LIVE_TOKEN");
    }

    /**
     * Token, threshold and expiry each have their own setter, so a caller storing all three must
     * make three calls, whereas clearFingerprintTokens removes all three at once.
     */
    final void setFingerprintLongLiveToken(String llToken) {
        storage.putString("FINGERPRINT_LONG_LIVE_TOKEN", llToken);
    }

    final String getFingerprintLongLiveTokenThreshold() {
        return storage.getString("FINGERPRINT_LONG_LIVE_TOKEN_THRESHOLD");
    }

    final void setFingerprintLongLiveTokenThreshold(String llTokenThreshold) {
        storage.putString("FINGERPRINT_LONG_LIVE_TOKEN_THRESHOLD", llTokenThreshold);
    }

    final String getFingerprintLongLiveTokenExpiry() {
        return storage.getString("FINGERPRINT_LONG_LIVE_TOKEN_EXPIRY");
    }

    final void setFingerprintLongLiveTokenExpiry(String llTokenExpiry) {
        storage.putString("FINGERPRINT_LONG_LIVE_TOKEN_EXPIRY", llTokenExpiry);
    }

    final void setDefaultPaymentCardId(String defaultPaymentCardId) { storage.putString("DEFAULT_PAYMENT_CARD_ID", defaultPaymentCardId);}

    final void clearDefaultPaymentCardId() { storage.removeKey("DEFAULT_PAYMENT_CARD_ID");}
    
    /**
     * Also removes REMEMBER_CHECKOUT_PREFERENCE, so dropping the fingerprint token forgets the
     * remembered checkout choice too; the default payment card id stays.
     */
    final void clearFingerprintTokens() {
        storage.removeKey("FINGERPRINT_LONG_LIVE_TOKEN");
        storage.removeKey("FINGERPRINT_LONG_LIVE_TOKEN_THRESHOLD");
        storage.removeKey("FINGERPRINT_LONG_LIVE_TOKEN_EXPIRY");
        storage.removeKey("REMEMBER_CHECKOUT_PREFERENCE");

    }

    // Checkout session entries written by MasterpassCheckout.startFlow and clearSession.
    final void setCheckoutInProgress(boolean inProgress) {
        storage.putString("CHECKOUT_IN_PROGRESS", String.valueOf(inProgress));
    }

    /**
     * Removes the flag instead of writing "false", so a later read sees a missing key rather than
     * the text false.
     */
    final void resetPendingState() {
        storage.removeKey("CHECKOUT_IN_PROGRESS");
    }

    final String getSessionId() {
        return storage.getString("WALLET_SESSION_ID");
    }

    /**
     * The setter and getter names differ, but both use WALLET_SESSION_ID.
     */
    final void setWalletSessionId(String sessionId) {
        storage.putString("WALLET_SESSION_ID", sessionId);
    }

    final void setCheckoutReference(String reference) {
        storage.putString("CHECKOUT_REFERENCE", reference);
    }

    /**
     * Nothing to do: every write above is already committed by the store.
     */
    final void commit() {
    }


}
