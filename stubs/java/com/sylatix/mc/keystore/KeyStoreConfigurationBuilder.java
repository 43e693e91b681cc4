package com.sylatix.mc.keystore;

/**
 * Stand-in for the maker's key store library: builds a {@link KeyStoreConfiguration}.
 */
public final class KeyStoreConfigurationBuilder {
    String algorithm;
    String keystore;
    String alias;
    int purpose;
    String blockMode;
    String paddingMode;
    boolean userAuthenticationRequired;

    public KeyStoreConfigurationBuilder setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
        return this;
    }

    public KeyStoreConfigurationBuilder setKeystore(String keystore) {
        this.keystore = keystore;
        return this;
    }

    public KeyStoreConfigurationBuilder setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public KeyStoreConfigurationBuilder setPurpose(int purpose) {
        this.purpose = purpose;
        return this;
    }

    public KeyStoreConfigurationBuilder setBlockMode(String blockMode) {
        this.blockMode = blockMode;
        return this;
    }

    public KeyStoreConfigurationBuilder setPaddingMode(String paddingMode) {
        this.paddingMode = paddingMode;
        return this;
    }

    public KeyStoreConfigurationBuilder setUserAuthenticationRequired(boolean userAuthenticationRequired) {
        this.userAuthenticationRequired = userAuthenticationRequired;
        return this;
    }

    public KeyStoreConfiguration build() {
        return new KeyStoreConfiguration(this);
    }
}
