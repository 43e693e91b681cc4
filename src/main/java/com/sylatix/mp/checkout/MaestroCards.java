/*
 * Holds the list of integers read from the JSON key "maestro", returned as it is.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

import java.util.List;

@Keep
final class MaestroCards {

    @SerializedName(name = "maestro")
    private List<Integer> maestro;

    final List<Integer> getMaestroCardList() {
        return maestro;
    }

}
