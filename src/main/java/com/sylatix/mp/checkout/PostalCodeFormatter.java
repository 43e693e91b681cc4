/*
 * Country lookups against the country list in the shared checkout SDK configuration. One method
 * fills a country spinner; the others return the phone regex, the leading-zero rule and the postal
 * code regex for a country name. When a country is missing, or has no value for a field, each
 * lookup handles it in its own way.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import com.sylatix.mp.checkout.merchant.R;

import java.lang.reflect.Field;
import java.util.List;

final class PostalCodeFormatter {

	/**
	 * codes2 receives country names and codes receives phone country codes, in the same order, so
	 * index i in both lists is one country. Both lists are appended to, not cleared.
	 */
	static void populateCountrySpinner(Context context, List<String> codes2, List<String> codes, Spinner spinner) {


		for (Country c : MasterpassCheckout.getInstance().sdkConfig.countries) {
			codes2.add(c.name);
			codes.add(c.phoneProperties.getCountryCode());
		}

		CardSpinnerAdapter adapter = new CardSpinnerAdapter(context,
				R.layout.custom_spinner,
				R.layout.custom_spinner_dropdown_item,
				codes,
				codes2);
		try {
			// Reaches Spinner's private mPopup field by reflection to cap the dropdown height. If
			// the field is missing or is not a ListPopupWindow, the error is swallowed and the
			// default height stays.
			final Field popup = Spinner.class.getDeclaredField("mPopup");
			popup.setAccessible(true);

			// Get private mPopup member variable and try cast to ListPopupWindow
			ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);

			// Set popupWindow height to 500px
			popupWindow.setHeight(500);
		} catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
			//silently fail...
		}

		// The adapter is set whether or not the height change worked.
		spinner.setAdapter(adapter);
	}

	static String getPhoneRegex(String countryCode) {
		for (Country c : MasterpassCheckout.getInstance().sdkConfig.countries) {
			// Matches on the country name, the same values put into codes2, not on the phone code.
			if (c.name.equals(countryCode)) {
				// A null regex, or the literal text "null", falls back to the default country's
				// regex.
				if (c.phoneProperties.getRegex() != null && !c.phoneProperties.getRegex().equals("null")) {
					return c.phoneProperties.getRegex();
				} else {
					return MasterpassCheckout.getInstance().sdkConfig.defaultCountry.getPhoneProperties().getRegex();
				}
			}
		}
		// An unknown country name yields null here, with no default-country fallback.
		return null;
	}

	static boolean isLeadingZeroAllowed(String countryCode) {
		for (Country c : MasterpassCheckout.getInstance().sdkConfig.countries) {
			if (c.name.equals(countryCode)) {
				return c.phoneProperties.isAllowLeadingZero();
			}
		}
        // Unlike the phone regex lookup, an unknown name falls back to the default country here.
        return MasterpassCheckout.getInstance().sdkConfig.defaultCountry.getPhoneProperties().isAllowLeadingZero();
    }

	static String getPostalCodeRegex(String countryCode) {
		for (Country c : MasterpassCheckout.getInstance().sdkConfig.countries) {
			if (c.name.equals(countryCode)) {
				if (c.addressProperties.getPostalCodeRegex() != null && !c.addressProperties.getPostalCodeRegex().equals("null")) {
					return c.addressProperties.getPostalCodeRegex();
				} else {
					return MasterpassCheckout.getInstance().sdkConfig.defaultCountry.getAddressProperties().getPostalCodeRegex();
				}
			}
		}
		// An unknown name returns the given name itself.
		return countryCode;
	}

}
