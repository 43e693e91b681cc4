package com.sylatix.mp.checkout;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files bundled in the app's assets.
 */
final class AssetProvider {
    private static final String TAG = AssetProvider.class.getSimpleName();

    private final Context context;

    AssetProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns the asset as UTF-8 text, or null when it is missing or cannot be read.
     */
    String getJsonStringFromAssets(String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Unable to read asset " + fileName, e);
            return null;
        }
    }
}
