package com.sylatix.mp.checkout;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache kept as one file per key under a root directory, so entries survive the process. Only an
 * entry's data is stored. Keys are URLs or free text, so the file name is the key's SHA-256 in hex.
 */
final class DiskCache implements Cache {
    private static final String TAG = DiskCache.class.getSimpleName();

    private final File rootDirectory;

    DiskCache(File rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    /**
     * Creates the root directory when it does not exist yet.
     */
    @Override
    public synchronized void initialize() {
        if (!rootDirectory.exists() && !rootDirectory.mkdirs()) {
            Log.e(TAG, "Unable to create cache directory " + rootDirectory.getAbsolutePath());
        }
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            Entry entry = new Entry();
            entry.data = out.toByteArray();
            return entry;
        } catch (IOException e) {
            Log.e(TAG, "Unable to read cache entry for " + key, e);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        initialize();
        try (OutputStream out = new FileOutputStream(fileFor(key))) {
            out.write(entry.data);
        } catch (IOException e) {
            Log.e(TAG, "Unable to write cache entry for " + key, e);
        }
    }

    private File fileFor(String key) {
        try {
            // A request without an address (null key) finds no entry rather than failing here.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(rootDirectory, name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
