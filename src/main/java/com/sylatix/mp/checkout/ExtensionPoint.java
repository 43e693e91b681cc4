package com.sylatix.mp.checkout;

import java.util.HashMap;

/**
 * Free-form merchant extension data sent with a request; serialized as a JSON object of its entries.
 */
final class ExtensionPoint extends HashMap<String, Object> {
}
