package com.sylatix.mc.dla;

import android.content.Context;
import android.os.CancellationSignal;

import com.sylatix.mc.keystore.KeyStoreConfiguration;
import com.sylatix.mc.keystore.KeyStoreHelperImpl;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Stand-in for the maker's authentication library: fingerprint authentication bound to one key
 * pair.
 */
public interface AuthenticationManager {
    void init(KeyStoreConfiguration configuration, FingerprintAuthenticationHandlerImpl handler, KeyStoreHelperImpl keyStoreHelper);

    /** Makes sure the key pair exists, then listens for a finger until stopped. */
    void startAuth(Context context, AuthenticationManagerCallback callback, CancellationSignal cancellationSignal) throws AuthenticationException;

    void stopAuth() throws AuthenticationException;

    PublicKey getPublicKey() throws AuthenticationException;

    PrivateKey getPrivateKey() throws AuthenticationException;
}
