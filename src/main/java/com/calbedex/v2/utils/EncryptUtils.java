package com.calbedex.v2.utils;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtils {

    /**
     * Decrypts RSA data block by block, one block being the key size in bytes. The key is X.509
     * encoded when isPublicKey is true, else PKCS#8. Returns null when the key or data is bad.
     */
    public static byte[] decryptRSA(byte[] data, byte[] key, boolean isPublicKey, String transformation) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Key rsaKey = isPublicKey ? keyFactory.generatePublic(new X509EncodedKeySpec(key))
                    : keyFactory.generatePrivate(new PKCS8EncodedKeySpec(key));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, rsaKey);
            int blockSize = (((RSAKey) rsaKey).getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
                out.write(block, 0, block.length);
            }
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
