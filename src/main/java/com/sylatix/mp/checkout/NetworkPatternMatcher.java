package com.sylatix.mp.checkout;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Attempt to match a Card number to a given pattern from the configuration
 */

final class NetworkPatternMatcher implements FieldMatcher {

    private final String networkName;
    private final String pattern;
    private final List<NetworkType> networkTypes;

    /**
     * Instantiate a new NetworkPatternMatcher
     *
     * @param name           the network name checked against the network types
     * @param networkPattern the pattern to match the card number
     * @param networkTypes   list of NetworkTypes the network name must be one of, if not empty
     */
    NetworkPatternMatcher(String name, String networkPattern, @NonNull List<NetworkType> networkTypes) {
        this.networkName = name;
        this.pattern = networkPattern;
        this.networkTypes = networkTypes;
    }

    // Attempts to match a signature pattern to the supplied card number.
    // If network types are given, the network name must also be one of them.
    @Override
    public final boolean matches(String cardNumber) {
        // see if you can match the pattern from configuration to the users card number
        Pattern patternToTest = Pattern.compile(pattern.replaceAll("/", "").replaceAll("%5C", "\\\\"));
        // Uses the same delimiter stripping and decoding as CardNumberWatcher. find() allows a
        // match anywhere unless the pattern is anchored.
        if (patternToTest.matcher(cardNumber).find()) {
            boolean isPrepaid = false;
            for (NetworkType networkType : networkTypes
                    ) {
                if (networkName != null && networkName.equalsIgnoreCase(networkType.getNetworkType())) {
                    isPrepaid = true;
                    break;
                }
            }
            // An empty networkTypes list accepts any pattern match. Otherwise networkName must
            // equal one of the types, ignoring case, and a null name never does.
            return isPrepaid || networkTypes.isEmpty();
        }
        return false;
    }
}
