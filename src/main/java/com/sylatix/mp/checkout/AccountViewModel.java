package com.sylatix.mp.checkout;

import java.util.List;

/**
 * View model of the account screens: the email or phone number entered, its type and country, and
 * the wallets found for it (none when no lookup filled them).
 */
final class AccountViewModel {

    final String firstName, lastName, country, accountType, accountInfo, countryName;
    final List<Preference> wallets;

    private AccountViewModel(final Builder builder) {
        firstName = builder.firstName;
        lastName = builder.lastName;
        country = builder.country;
        accountType = builder.accountType;
        accountInfo = builder.accountInfo;
        countryName = builder.countryName;
        wallets = builder.wallets;
    }

    /**
     * "email" when the text contains an @, otherwise "phone".
     */
    static String getAccountType(final String accountInfo) {
        return accountInfo.contains("@") ? "email" : "phone";
    }

    static final class Builder {
        String firstName, lastName, country, accountType, accountInfo, countryName;
        List<Preference> wallets;

        Builder() {
        }

        Builder(final AccountViewModel model) {
            firstName = model.firstName;
            lastName = model.lastName;
            country = model.country;
            accountType = model.accountType;
            accountInfo = model.accountInfo;
            countryName = model.countryName;
            wallets = model.wallets;
        }

        AccountViewModel build() {
            return new AccountViewModel(this);
        }
    }
}
