package com.dorvafen.mfsdk.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dorvafen.mfsdk.base.MFAppInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signatures shared with the SDK's server. The parameters are sorted by key, null values are
 * skipped, and each is written as k=v joined by '&' (a nested object as its JSON with sorted
 * keys). MakeSignature2 appends the app key directly; MakeSignature4 appends "&key=" and the app
 * key. The result is the lower-case MD5 hex of that text.
 */
public class Crypto {

    public static String MakeSignature2(Map<String, Object> params) {
        return md5(join(params) + MFAppInfo.appKey);
    }

    public static String MakeSignature4(Map<String, Object> params) {
        return md5(join(params) + "&key=" + MFAppInfo.appKey);
    }

    private static String join(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys in String order, so the text does not depend on the order of the
        // map passed in; a null key throws.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            Object value = entry.getValue();
            if (value == null) continue;
            if (sb.length() > 0) sb.append('&');
            // Lists and other objects go in as JSON. Example: {b=2, a="x", c=null} joins to
            // "a=x&b=2".
            boolean plain = value instanceof CharSequence || value instanceof Number || value instanceof Boolean;
            sb.append(entry.getKey()).append('=')
                    .append(plain ? value.toString() : JSON.toJSONString(value, SerializerFeature.MapSortField));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, and %032x pads them back, so the result is
            // always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
