/*
 * Reads this package's signing signatures from PackageManager and turns each one into the short
 * hash that SMS Retriever matches against message text. The helper is a ContextWrapper, so
 * getPackageName and getPackageManager come from the context passed in.
 */
package com.ralrerex.digiduka.controller;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the 11-character app hash that an SMS Retriever message must end with: SHA-256 of
 * "package signature", first 9 bytes, base64 without padding.
 */
public class AppSignatureHelper extends ContextWrapper {

    private static final int NUM_HASHED_BYTES = 9;
    /**
     * Nine bytes are 72 bits, which base64 encodes as exactly 12 characters with no padding, so
     * keeping 11 drops the last 6 bits.
     */
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * One hash for each signature of this package; empty when the package has none.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            // GET_SIGNATURES fills PackageInfo.signatures, and a null array there yields an empty
            // list.
            Signature[] signatures = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    // toCharsString gives the signature bytes as hex text, and that text, not the
                    // raw bytes, is what gets hashed.
                    appCodes.add(hash(packageName, signature.toCharsString()));
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // Either failure happens before any hash is added, so the list comes back empty.
            Log.e("AppSignatureHelper", "No app hash", e);
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
        byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, NUM_HASHED_BYTES);
        String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
        return base64Hash.substring(0, NUM_BASE64_CHAR);
    }
}
