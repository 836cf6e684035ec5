package com.magook.apputils.resHash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's own signing library com.magook.apputils.resHash (never published, so
 * never fetched). ResourceApi signs the sorted query string of a share-link request with it and
 * sends the result as "sign". The real algorithm and secret are unknown; this signs as
 * lower-case hex MD5 of the query string followed by a secret, which a stand-in server can check
 * the same way.
 */
public class ResHashSigner {

    /** Placeholder secret: the real one lives only in the maker's library and server. */
    private static final String SECRET = "res-hash-placeholder-secret";

    private ResHashSigner() {
    }

    public static String sign(String param) {
        String text = (param == null ? "" : param) + SECRET;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
