/*
 * Keeps localized UI strings in one shared instance, loaded from JSON files under the app's files
 * directory. ManifestCallback sets the manifest and calls fetchTexts. That method compares the
 * locale version in the new manifest with the stored manifest, and loads the cache file on a
 * match. Otherwise it requests the locale text over HTTP, and LocaleCallback saves it, reloads the
 * cache and writes the manifest. getString looks up keys by Android resource entry name and falls
 * back to the app resource. sdkConfig, apiClient, assetProvider and successCallback must be set
 * before these methods run.
 */
package com.sylatix.mp.checkout;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache storage class to access the text made available as a part of the SDK.
 * In order to ensure that only one instance of this class is created atomically checks are made
 * which restrict one instance.
 */
class TextCache {

    static final String           TAG    = TextCache.class.getSimpleName();
    private static       TextCache        instance;
    private              HashMap<String, String> texts = new HashMap<>();
    String                     manifest;
    CheckoutApiClient          apiClient;
    CheckoutState              sdkConfig;
    SuccessCallback   successCallback;
    AssetProvider              assetProvider;

    private TextCache() {

    }

    /**
     * Creates the single instance lazily. It is synchronized so that concurrent first calls share
     * one object.
     */
    static synchronized TextCache getInstance() {
        if (instance == null) {
            instance = new TextCache();
        }
        return instance;
    }

    /**
     * Locale.US prints as en_US and becomes en-US, the form used for file names and manifest keys.
     */
    static String formatLocale(Locale locale) {
        return locale.toString().replace("_", "-");
    }

    File getCacheFile(String locale) {
        return new File(
            sdkConfig.merchantConfiguration.getContext().getFilesDir(),
            "masterpass-switch/mobilecheckout/" + locale + ".json"
        );
    }

    /**
     * Keys are trimmed and entries are merged into the existing map, which is not cleared.
     * successCallback.onSuccess runs even when parsing fails.
     */
    void loadCache(File file) {
        // Values are read with getString, so non-string JSON values are stored in their string
        // form.
        String content = readFile(file);
        try {
            JSONObject jsonObject = new JSONObject(content);
            Iterator keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String currentDynamicKey = (String) keyIterator.next();
                String currentDynamicValue = jsonObject.getString(currentDynamicKey);
                texts.put(currentDynamicKey.trim(), currentDynamicValue);
            }
            Log.i(TAG, "Cache initialized successfully");
        } catch (JSONException e) {
            Log.e(TAG,
                new StringBuilder().append("Error initializing text cache").append(e).toString());
        }
        successCallback.onSuccess();
    }

    private String getText(String resourceID) {

        return texts.get(resourceID);
    }

    final String getString(int id) {
        // Resource names have the form package:type/entry, and the part after '/' is the key. For
        // example, app:string/pay_title gives pay_title.
        String key = sdkConfig.merchantConfiguration.getContext().getResources().getResourceName(id)
            .split("/")[1];
        // A missing key falls back to the unchanged app string resource. A cached text has doubled
        // quotes removed and literal backslash-n sequences turned into the platform line
        // separator.
        String result = getText(
            key) == null ? sdkConfig.merchantConfiguration.getContext().getString(id) : getText(key)
            .replaceAll("\"\"", "").replace("\\n", System.getProperty("line.separator"));
        return result;
    }

    final String getFormattedString(int id, Object... args) {
        // Uses String.format with the default locale, so a mismatch between placeholders and
        // arguments throws.
        return String.format(getString(id), args);
    }

    private static String getLocaleVersion(String json, String locale) {
        String name = null;
        try {
            // Reads locales.<locale> from the manifest JSON. A missing key or malformed JSON is
            // logged and yields null.
            name = ((JSONObject) new JSONObject(json).get("locales")).getString(locale);
        } catch (JSONException e) {
            Log.e(TAG,
                new StringBuilder().append("Error initializing text cache").append(e).toString());
        }
        return name;
    }

    static String getManifestVersion(String json) {
        String version = null;
        try {
            // A missing manifestVersion is logged and yields null, which then appears as "null" in
            // the text URL.
            version = new JSONObject(json).getString("manifestVersion");
        } catch (JSONException e) {
            Log.e(TAG,
                new StringBuilder().append("JSON exception in getManifestVersion ").append(e).toString());
        }
        return version;
    }

    final boolean saveFile(String fileName, String content) {
        File dir = new File(sdkConfig.merchantConfiguration.getContext().getFilesDir(),
            "masterpass-switch/mobilecheckout/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        // The file is overwritten, not appended to. The content is encoded with the platform
        // default charset, and a write failure returns false.
        try (FileOutputStream fos = new FileOutputStream(file, false)) {
            fos.write(content.getBytes());
        } catch (IOException e) {
            Log.e(TAG, new StringBuilder().append("IOException while downloadFile: ").append(e).toString());
            return false;
        }
        return true;
    }

    private static String readFile(File file) {
        if (!file.exists()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Lines are joined with no separator. On a read error, whatever was read so far is
        // returned.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG,
                new StringBuilder().append("IOException while retrieving string from file: ")
                    .append(e).toString());
        }
        return stringBuilder.toString();
    }

    static String resolveLocale(TextCache textCache, String locale) {
        // The locale exists in the manifest. We don't check with the cached file.
        if (!TextUtils.isEmpty(getLocaleVersion(textCache.manifest, locale))) {
            return locale;
        }
        // Otherwise fall back to US English.
        return formatLocale(Locale.US);
    }

    static void fetchTexts(TextCache textCache, String locale) {
        // Check if manifest is in file
        String storedManifest = readFile(
            new File(
                textCache.sdkConfig.merchantConfiguration.getContext().getFilesDir(),
                "masterpass-switch/mobilecheckout/manifest.json"
            )
        );
        // OR Retrieve from assets
        if (TextUtils.isEmpty(storedManifest)) {
            // A missing or empty stored manifest falls back to the bundled asset copy.
            storedManifest = textCache.assetProvider.getJsonStringFromAssets("manifest.json");
        }
        // Is the version in the cached manifest
        // matching with the cached file than we dont need to
        // download.
        if (!(TextUtils.isEmpty(storedManifest))) {
            // localeVersion comes from the newly set manifest and cacheVersion from the stored
            // one. Only an equal, non-null pair together with an existing cache file skips the
            // download.
            String localeVersion = getLocaleVersion(textCache.manifest, locale);
            String cacheVersion = getLocaleVersion(storedManifest, locale);
            if (cacheVersion != null && cacheVersion.equals(localeVersion)) {
                // We get the cache.
                File cachedText = textCache.getCacheFile(locale);
                if (cachedText.exists()) {
                    textCache.loadCache(cachedText);
                    return;
                }
            }
        }
        String manifestVersion = getManifestVersion(textCache.manifest);
        String environment = textCache.sdkConfig.merchantConfiguration.getEnvironment();
        LocaleCallback localeCallback = new LocaleCallback(textCache, locale);
        // The path embeds the manifest version and the locale. Manifest version 7 and locale en-US
        // give .../2/default/7/en-US/text.json.
        String url = CheckoutApiClient.getBaseUrl(environment)
            + String.format("/masterpass-switch/mobilecheckout/2/default/%s/%s/text.json",
                manifestVersion, locale.replace("_", "-"));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder();
        builder.method = "GET";
        builder.url = url;
        HttpRequest request = builder.setHeaders(headers).build();
        // The request runs asynchronously. LocaleCallback later saves and loads the text and
        // stores textCache.manifest as manifest.json, so the next fetch can match the cache.
        textCache.apiClient.loader.execute(String.class, request, true, localeCallback);
    }

    final boolean saveLocaleFile(String locale, String content) {
        return saveFile(locale + ".json", content);
    }
}
