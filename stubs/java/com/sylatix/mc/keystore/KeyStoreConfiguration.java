package com.sylatix.mc.keystore;

/**
 * Stand-in for the maker's key store library: the settings of one key pair (algorithm, key store,
 * alias, purposes, block mode, padding, whether use needs the user's authentication).
 */
public final class KeyStoreConfiguration {
    final String algorithm;
    final String keystore;
    final String alias;
    final int purpose;
    final String blockMode;
    final String paddingMode;
    final boolean userAuthenticationRequired;

    KeyStoreConfiguration(KeyStoreConfigurationBuilder builder) {
        algorithm = builder.algorithm;
        keystore = builder.keystore;
        alias = builder.alias;
        purpose = builder.purpose;
        blockMode = builder.blockMode;
        paddingMode = builder.paddingMode;
        userAuthenticationRequired = builder.userAuthenticationRequired;
    }
}
