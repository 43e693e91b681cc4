package com.sylatix.mp.checkout;

import org.json.JSONException;

/**
 * Turns model objects into JSON text and back.
 */
interface Serializer {
    String serialize(Object object) throws JSONException;

    <T> T deserialize(Class<T> type, String json) throws JSONException;
}
