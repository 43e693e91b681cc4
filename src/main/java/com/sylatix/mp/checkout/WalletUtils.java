/*
 * Static lookups over the country and wallet configuration held in the MasterpassCheckout
 * singleton's sdkConfig. Several helpers find the merchant's country from the country part of the
 * configured locale, search its available wallets by id, then read a URL from the wallet's
 * environment map, keyed by the lower-cased environment name. The forgot-password and sign-in
 * lookups fall back to wallet 101 in the US entry and return null when that fails too. The terms,
 * privacy and password-policy helpers read US wallet 101 directly. createWalletConfig combines
 * several lookups into one WalletRegistrationDetails.
 */
package com.sylatix.mp.checkout;

import java.util.List;

final class WalletUtils {
    // Check if the provided wallet id is supported by the service provider.
    static boolean isWalletAvailable(String walletId) {
        // Get wallets
        List<AvailableWallets> availableWallets = WalletUtils.findCountry(getCountries(), getMerchantCountry()).availableWallets;
        if (availableWallets != null) {
            for (AvailableWallets availableWallet : availableWallets) {
                // Check if we support that wallet
                if (walletId.equals(availableWallet.getWalletId())) {
                    return true;
                }
            }
        }
        // Reached when no wallet in the merchant country matches; wallet id 101 is then accepted
        // in any letter case, unlike the exact match above.
        return "101".equalsIgnoreCase(walletId);
    }

    // Get list of countries supported by the service provider
    static List<Country> getCountries() {
        return MasterpassCheckout.getInstance().sdkConfig.countries;
    }

    /**
     * Matches countryCode against each country's name ignoring case, and the first match wins.
     * With no match, a new Country is returned instead of null, including for the empty code
     * Locale.getCountry gives a locale without a country.
     */
    static Country findCountry(List<Country> countries, String countryCode) {
        for (Country country : countries) {
            if (countryCode.equalsIgnoreCase(country.name)) {
                return country;
            }
        }

        return new Country();
    }

    static boolean isExpressPairingEnabled() {
        // Reads the toggle from the merchant country, or from the fresh Country when none matches.
        return findCountry(WalletUtils.getCountries(), getMerchantCountry()).expressPairingToggleState;
    }

    static String getForgotPasswordUrl(String walletId) {
        // Find available wallets for the user's country
        List<AvailableWallets> availableWallets = findCountry(getCountries(), getMerchantCountry()).availableWallets;
        if (availableWallets != null) {
            for (AvailableWallets availableWallet : availableWallets) {
                // Find the requested wallet and return its forgotPasswordUrl
                if (walletId.equals(availableWallet.getWalletId())) {
                    // A matching wallet without environments does not end the search; the loop
                    // continues and may reach the US fallback below.
                    if (availableWallet.getEnvironments() != null) {
                        // Environment names are lower-cased for the map key, so SANDBOX looks up
                        // "sandbox".
                        return availableWallet.getEnvironments()
                                .get(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getEnvironment().toLowerCase())
                                .forgotPasswordUrl;
                    }
                }
            }
        }

        // Fallback: the first wallet 101 in the US entry that has environments.
        List<AvailableWallets> defaultWallets = findCountry(getCountries(), "US").availableWallets;
        if (defaultWallets != null) {
            for (AvailableWallets defaultWallet : defaultWallets) {
                if ("101".equals(defaultWallet.getWalletId())
                        && defaultWallet.getEnvironments() != null) {
                    return defaultWallet.getEnvironments()
                            .get(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getEnvironment().toLowerCase())
                            .forgotPasswordUrl;
                }
            }
            // Returned when the US list exists but holds no wallet 101 with environments.
            return null;
        }
        return null;
    }

    static String getPhoneCountryCode(String countryCode) {
        // Unlike the merchant-country helpers, this takes the country from the argument.
        Country country = findCountry(WalletUtils.getCountries(), countryCode);
        // Find phone properties for a country
        if (country.phoneProperties != null) {
            String countryPhoneCode = country.phoneProperties.getCountryCode();
            return countryPhoneCode;
        }
        return null;
    }

    /**
     * Uses the same search and US wallet-101 fallback as getForgotPasswordUrl, but returns the
     * environment's sign-in URL.
     */
    static String getSignInUrl(String walletId) {
        // Get list of available wallets for the merchant's country
        List<AvailableWallets> availableWallets = findCountry(getCountries(), getMerchantCountry()).availableWallets;
        if (availableWallets != null) {
            for (AvailableWallets availableWallet : availableWallets) {
                // Find the logo url
                if (walletId.equals(availableWallet.getWalletId())) {
                    if (availableWallet.getEnvironments() != null) {
                        return availableWallet.getEnvironments()
                                .get(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getEnvironment().toLowerCase())
                                .signInUrl;
                    }
                }
            }
        }

        List<AvailableWallets> defaultWallets = findCountry(getCountries(), "US").availableWallets;
        for (AvailableWallets defaultWallet : defaultWallets) {
            if ("101".equals(defaultWallet.getWalletId())) {
                if (defaultWallet.getEnvironments() != null) {
                    return defaultWallet.getEnvironments()
                            .get(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getEnvironment().toLowerCase())
                            .signInUrl;
                }
            }
        }

        return null;
    }

    /**
     * Takes the terms URL from US wallet 101 only, then replaces every "en-us" in it with the
     * merchant locale tag. For example, Locale fr_CA turns "en-us" into "fr-ca", and a URL without
     * "en-us" comes back unchanged.
     */
    static String getWalletTermsUrl() {
        List<AvailableWallets> defaultWallets = findCountry(getCountries(), "US").availableWallets;
        if (defaultWallets != null) {
            for (AvailableWallets defaultWallet : defaultWallets) {
                if ("101".equals(defaultWallet.getWalletId())) {
                    if (defaultWallet.getEnvironments() != null) {
                        String termsUrl = defaultWallet.getEnvironments()
                                .get(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getEnvironment().toLowerCase())
                                .tAndCUrl;
                        String localeTag = getLocaleTag();
                        return termsUrl.replace("en-us", localeTag);
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Localized the same way as getWalletTermsUrl, from the same US wallet-101 entry.
     */
    static String getWalletPrivacyUrl() {
        List<AvailableWallets> defaultWallets = findCountry(WalletUtils.getCountries(), "US").availableWallets;
        if (defaultWallets != null) {
            for (AvailableWallets defaultWallet : defaultWallets) {
                if ("101".equals(defaultWallet.getWalletId())) {
                    if (defaultWallet.getEnvironments() != null) {
                        String privacyUrl = defaultWallet.getEnvironments()
                                .get(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getEnvironment().toLowerCase())
                                .privacyUrl;
                        String localeTag = getLocaleTag();
                        return privacyUrl.replace("en-us", localeTag);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scans the country list directly rather than through findCountry, so an unknown code gives
     * null. A known country lacking its own properties borrows those of sdkConfig.defaultCountry.
     */
    static NationalIdProperties getNationalIdProperties(String countryCode) {
        for (Country country : MasterpassCheckout.getInstance().sdkConfig.countries) {
            if (country.name.equalsIgnoreCase(countryCode)) {
                if (country.nationalIdProperties == null) {
                    return MasterpassCheckout.getInstance().sdkConfig.defaultCountry.getNationalIDProperties();
                }
                return country.nationalIdProperties;
            }
        }

        return null;
    }

    static boolean isLocaleSupported() {
        // Compares against Locale.toString, the underscore form such as "en_US".
        String defaultLocale = MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().toString();
        Country countryInfo = findCountry(WalletUtils.getCountries(), getMerchantCountry());
        if (countryInfo.supportedLocales != null) {
            return countryInfo.supportedLocales.contains(defaultLocale);
        }
        return false;
    }

    static boolean isWalletSelectorEnabled() {
        Country countryInfo = findCountry(getCountries(), getMerchantCountry());
        if (countryInfo.countryCapabilities != null) {
            return countryInfo.countryCapabilities.contains("WALLET_SELECTOR");
        }
        return false;
    }

    static String getCheckoutWithPasswordUrl() {
        // The MEX base ends with a slash, so appending the endpoint name gives the
        // checkoutwithpassword path under it.
        String mexBaseUrl = getMexBaseUrl();
        return mexBaseUrl + "checkoutwithpassword";
    }

    static String getMexBaseUrl() {
        // Environment names must match exactly and with case; DEV and any unlisted name return
        // null, and a null environment throws NullPointerException from the string switch.
        switch (MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getEnvironment()) {
            case "PRODUCTION":
                return "https://wallet.payments.example/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/";
            case "SANDBOX":
                return "https://sandbox.wallet.payments.example/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/";
            case "ITF":
                return "https://itf.wallet.payments.example/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/";
            case "STAGE":
                return "https://stage.wallet.payments.example/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/";
            case "STAGE1":
                return "https://stage1.wallet.payments.example/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/";
            case "STAGE2":
                return "https://stage2.wallet.payments.example/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/";
            case "STAGE3":
                return "https://stage3.wallet.payments.example/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/";
            case "INT":
                return "https://int.wallet.payments.example/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/";
            default:
                return null;
        }
    }

    /**
     * Each URL is resolved at call time from the current sdkConfig; only id, name and logo come
     * from the caller.
     */
    static WalletRegistrationDetails createWalletConfig(String walletId, String walletName, String logoUrl) {
        return new WalletRegistrationDetails(walletId, walletName, getSignInUrl(walletId),
                getForgotPasswordUrl(walletId), logoUrl, getCheckoutWithPasswordUrl());
    }

    private static String getLocaleTag() {
        String localeString = MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().toString();
        // Lower-cases and hyphenates the locale, so en_US becomes "en-us", the form the terms and
        // privacy URLs embed.
        String localeTag = localeString.toLowerCase().replace("_", "-");
        return localeTag;
    }

    public static String getMerchantCountry() {
        // Region of the configured locale, such as "US"; empty when the locale has no country.
        String country = MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().getCountry();
        return country;
    }

    static PasswordPolicy getPasswordPolicy() {
        // Always reads the policy of US wallet 101, whatever the merchant country. An entry is
        // used only when it has environments, though the policy itself does not come from them.
        List<AvailableWallets> availableWallets = findCountry(getCountries(), "US").availableWallets;
        if (availableWallets != null) {
            for (AvailableWallets availableWallet : availableWallets) {
                if ("101".equals(availableWallet.getWalletId())) {
                    if (availableWallet.getEnvironments() != null) {
                        return availableWallet.getPasswordPolicy();
                    }
                }
            }
        }
        return null;
    }
}
