package com.sylatix.mc.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's key store helper: creates and keeps one RSA key pair per alias. Where
 * the configured key store exists (a device's "AndroidKeyStore") the pair is generated and kept
 * there. Where it does not (the JVM under Robolectric) the JVM generates the pair and this process
 * keeps it, and {@link JvmCipherProvider} answers the platform's cipher provider name so that the
 * private key can decrypt through it.
 */
public final class KeyStoreHelperImpl {
    /** Key pairs kept for the life of the process when the configured key store is missing. */
    private static final Map<String, KeyPair> JVM_KEYS = new HashMap<>();

    /** Generates the key pair under the configuration's alias unless one is kept already. */
    public void createKeyPairIfAbsent(KeyStoreConfiguration configuration) throws GeneralSecurityException, IOException {
        KeyStore keyStore = platformKeyStore(configuration);
        if (keyStore == null) {
            synchronized (JVM_KEYS) {
                if (!JVM_KEYS.containsKey(configuration.alias)) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance(configuration.algorithm);
                    generator.initialize(2048);
                    JVM_KEYS.put(configuration.alias, generator.generateKeyPair());
                }
            }
            JvmCipherProvider.install();
        } else if (!keyStore.containsAlias(configuration.alias)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(configuration.algorithm, configuration.keystore);
            generator.initialize(new KeyGenParameterSpec.Builder(configuration.alias, configuration.purpose)
                    .setBlockModes(configuration.blockMode)
                    .setEncryptionPaddings(configuration.paddingMode)
                    .setUserAuthenticationRequired(configuration.userAuthenticationRequired)
                    .build());
            generator.generateKeyPair();
        }
    }

    /** The public key kept under the alias, or null when there is none. */
    public PublicKey getPublicKey(KeyStoreConfiguration configuration) throws GeneralSecurityException, IOException {
        KeyStore keyStore = platformKeyStore(configuration);
        if (keyStore == null) {
            synchronized (JVM_KEYS) {
                KeyPair keyPair = JVM_KEYS.get(configuration.alias);
                return keyPair == null ? null : keyPair.getPublic();
            }
        }
        return keyStore.containsAlias(configuration.alias) ? keyStore.getCertificate(configuration.alias).getPublicKey() : null;
    }

    /** The private key kept under the alias, or null when there is none. */
    public PrivateKey getPrivateKey(KeyStoreConfiguration configuration) throws GeneralSecurityException, IOException {
        KeyStore keyStore = platformKeyStore(configuration);
        if (keyStore == null) {
            synchronized (JVM_KEYS) {
                KeyPair keyPair = JVM_KEYS.get(configuration.alias);
                return keyPair == null ? null : keyPair.getPrivate();
            }
        }
        return (PrivateKey) keyStore.getKey(configuration.alias, null);
    }

    /** The configured key store, loaded; null when this runtime has no such key store. */
    private static KeyStore platformKeyStore(KeyStoreConfiguration configuration) throws GeneralSecurityException, IOException {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(configuration.keystore);
        } catch (KeyStoreException e) {
            return null;
        }
        keyStore.load(null);
        return keyStore;
    }
}
