/*
 * Watches the card-number EditText. Once six characters are present, it matches that prefix
 * against the repository's brand patterns, shows the brand logo on the left with the camera icon
 * on the right, and reports the result through CardBrandCallback. The matched brand is also stored
 * on the shared CardBrandRepository. When the text shrinks below five characters, the brand is
 * cleared.
 */
package com.sylatix.mp.checkout;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sylatix.mp.checkout.merchant.R;

import java.util.regex.Pattern;

final class CardNumberWatcher implements TextWatcher {

    private final EditText editText;
    private CardBrandRepository cardBrandRepository;
    private CardBrandCallback brandCallback;

    CardNumberWatcher(EditText editText, CardBrandRepository cardBrandRepository, CardBrandCallback brandCallback) {
        this.editText = editText;
        this.cardBrandRepository = cardBrandRepository;
        this.brandCallback = brandCallback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int cardLogo = 0;

        // Matching runs only when no left drawable is shown. A recognised logo therefore stops
        // further matching, while an unmatched or unknown brand leaves the left side empty, so
        // matching runs again on the next change.
        if ((start > 5 || s.length() > 5) && editText.getCompoundDrawables()[0] == null) {
            // Only the first six characters are tested, so "4111111111" is matched as "411111".
            String cardPrefix = editText.getText().toString().substring(0, 6);
            // Cleared first so that a failed search reports null rather than the previous brand.
            cardBrandRepository.matchedBrand = null;
            // the first brand whose bin pattern matches the card prefix wins
            if (cardBrandRepository.cardBrandBins != null) {
                for (CardBrandInfo brand : cardBrandRepository.cardBrandBins) {
                    // Slashes are stripped and "%5C" becomes a backslash before compiling, so
                    // "/^4/" becomes "^4". find() allows a match anywhere in the prefix unless the
                    // pattern is anchored.
                    if (Pattern.compile(brand.pattern.replaceAll("/", "").replaceAll("%5C", "\\\\"))
                            .matcher(cardPrefix).find()) {
                        cardBrandRepository.matchedBrand = brand;
                        break;
                    }
                }
            }
            if (cardBrandRepository.matchedBrand != null) {
                // Lowercasing lets "VISA" and "visa" pick the same logo. An unknown id leaves
                // cardLogo at 0, which shows no left drawable.
                switch (cardBrandRepository.matchedBrand.brandId.toLowerCase()) {
                    case "master":
                        cardLogo = R.drawable.mastercard_pill;
                        break;
                    case "visa":
                        cardLogo = R.drawable.visa_pill;
                        break;
                    case "amex":
                        cardLogo = R.drawable.amex_pill;
                        break;
                    case "discover":
                        cardLogo = R.drawable.discover_pill;
                        break;
                    case "diners":
                        cardLogo = R.drawable.diners_club_pill;
                        break;
                    case "maestro":
                        cardLogo = R.drawable.maestro_pill;
                        break;
                    default:
                        cardLogo = 0;
                }
            }

            editText.setCompoundDrawablePadding(30);
            // A cardLogo of 0 clears the left drawable, which keeps the guard above open for the
            // next change.
            editText.setCompoundDrawablesWithIntrinsicBounds(cardLogo, 0, R.drawable.ic_camera, 0);
            // The callback receives null when no brand matched.
            brandCallback.onCardBrandChanged(cardBrandRepository.matchedBrand);
            return;
        }
        // Reached when there are fewer than six characters or a logo is already shown. Only a
        // length under five clears the brand, so "4111" clears it but "41111" does not.
        if (start < 6 && editText.getText().length() < 5) {
            brandCallback.onCardBrandChanged(null);
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_camera, 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    interface CardBrandCallback {
        void onCardBrandChanged(CardBrandInfo cardBrandInfo);
    }

}
