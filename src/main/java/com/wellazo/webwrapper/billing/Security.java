package com.wellazo.webwrapper.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks that a purchase was signed by the store with the app's public key. */
final class Security {
    /** The app's base64 RSA public key from the Play Console. It is not in the code. */
    static final String BASE_64_ENCODED_PUBLIC_KEY = "";

    private Security() {
    }

    /** True only when the signature of the signed data verifies against the public key. */
    static boolean verifyPurchase(String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] key = Base64.decode(BASE_64_ENCODED_PUBLIC_KEY, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | java.security.GeneralSecurityException e) {
            throw new IOException("Purchase signature can't be verified: " + e);
        }
    }
}
