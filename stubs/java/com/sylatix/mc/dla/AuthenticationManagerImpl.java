package com.sylatix.mc.dla;

import android.content.Context;
import android.os.CancellationSignal;

import com.sylatix.mc.keystore.KeyStoreConfiguration;
import com.sylatix.mc.keystore.KeyStoreHelperImpl;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Stand-in for the maker's authentication library: the one {@link AuthenticationManager}. It keeps
 * what init gives it, has the key helper create the key pair and the handler listen for a finger.
 */
public final class AuthenticationManagerImpl implements AuthenticationManager {
    private static final AuthenticationManagerImpl INSTANCE = new AuthenticationManagerImpl();

    private KeyStoreConfiguration configuration;
    private FingerprintAuthenticationHandlerImpl handler;
    private KeyStoreHelperImpl keyStoreHelper;

    private AuthenticationManagerImpl() {
    }

    public static AuthenticationManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(KeyStoreConfiguration configuration, FingerprintAuthenticationHandlerImpl handler, KeyStoreHelperImpl keyStoreHelper) {
        this.configuration = configuration;
        this.handler = handler;
        this.keyStoreHelper = keyStoreHelper;
    }

    @Override
    public void startAuth(Context context, AuthenticationManagerCallback callback, CancellationSignal cancellationSignal) throws AuthenticationException {
        try {
            keyStoreHelper.createKeyPairIfAbsent(configuration);
        } catch (Exception e) {
            throw new AuthenticationException("Key pair not available: " + e.getMessage(), e);
        }
        final FingerprintAuthenticationHandlerImpl listeningHandler = handler;
        if (cancellationSignal != null) {
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    listeningHandler.stopListening();
                }
            });
        }
        listeningHandler.startListening(callback);
    }

    @Override
    public void stopAuth() throws AuthenticationException {
        if (handler != null) {
            handler.stopListening();
        }
    }

    @Override
    public PublicKey getPublicKey() throws AuthenticationException {
        try {
            return keyStoreHelper.getPublicKey(configuration);
        } catch (Exception e) {
            throw new AuthenticationException("Public key not available: " + e.getMessage(), e);
        }
    }

    @Override
    public PrivateKey getPrivateKey() throws AuthenticationException {
        try {
            return keyStoreHelper.getPrivateKey(configuration);
        } catch (Exception e) {
            throw new AuthenticationException("Private key not available: " + e.getMessage(), e);
        }
    }
}
