/*
 * Wire shape of an error reply: a required list of error details.
 */
package com.sylatix.mp.checkout;

import java.util.List;

class ErrorResponse {
    @SerializedName(name = "errors")
    @Element(required = true)
    List<ErrorDetail> errors;
}
