/*
 * Stores strings and serialized objects as files in a subdirectory of the app's cache directory,
 * one file per key. There is no in-memory state, so every ECache returned by get() sees the same
 * entries. Read and write failures are logged and become null or a silent no-op.
 */
package com.dorvafen.mfsdk.cache;

import android.content.Context;

import com.dorvafen.mfsdk.tools.MLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small key/value cache kept as one file a key in the app's cache directory.
 */
public class ECache {
    private final File dir;

    private ECache(File dir) {
        this.dir = dir;
    }

    public static ECache get(Context context) {
        // Each call builds a new instance and makes sure the directory exists; the result of
        // mkdirs is not checked.
        File dir = new File(context.getCacheDir(), "ECache");
        dir.mkdirs();
        return new ECache(dir);
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal, e.g. key "a" maps to file "97".
        return new File(dir, String.valueOf(key.hashCode()));
    }

    private void write(String key, byte[] bytes) {
        // FileOutputStream replaces any earlier content for the key.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(bytes);
        } catch (IOException e) {
            MLog.e("ECache put " + key, e);
        }
    }

    private byte[] read(String key) {
        File file = file(key);
        try {
            // A missing file gives null, the same as an entry that was never put.
            return file.exists() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            MLog.e("ECache get " + key, e);
            return null;
        }
    }

    public void put(String key, String value) {
        // Stored as raw UTF-8, not serialized, so getAsObject on such a key fails to deserialize
        // and returns null; a null value throws NullPointerException here.
        write(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            MLog.e("ECache put " + key, e);
            // On a serialization failure nothing is written, so any earlier value for the key
            // stays.
            return;
        }
        write(key, bytes.toByteArray());
    }

    public String getAsString(String key) {
        byte[] bytes = read(key);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public Object getAsObject(String key) {
        byte[] bytes = read(key);
        if (bytes == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // The stored class must be loadable; ClassNotFoundException or a corrupt stream is
            // logged and gives null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            MLog.e("ECache get " + key, e);
            return null;
        }
    }

    public boolean remove(String key) {
        // Returns false when no file existed for the key.
        return file(key).delete();
    }
}
