/*
 * Round-trips a message through RSA with each key of a fresh pair: it is encrypted block by block
 * here and decrypted by EncryptUtils.decryptRSA. It also checks that unencrypted input gives null.
 */
package com.calbedex.v2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;

public class EncryptUtilsTest {

    private static final String RSA = "RSA/ECB/PKCS1Padding";

    /**
     * 117 bytes is the most PKCS#1 padding lets a 1024-bit key take: 128 bytes less 11. Each block
     * encrypts to the 128 bytes that decryptRSA reads per block.
     */
    private static byte[] encrypt(byte[] data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 117) {
            out.write(cipher.doFinal(data, offset, Math.min(117, data.length - offset)));
        }
        return out.toByteArray();
    }

    @Test
    public void decryptsEveryBlockWithAPublicOrAPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // 52 bytes repeated five times makes 260, split into 117, 117 and 26, so three blocks are
        // decrypted.
        byte[] message = "{\"response\":[{\"orderNo\":\"order-1\",\"playerId\":\"p1\"}]}".repeat(5).getBytes("UTF-8");

        assertArrayEquals(message, EncryptUtils.decryptRSA(encrypt(message, keys.getPrivate()), keys.getPublic().getEncoded(), true, RSA));
        assertArrayEquals(message, EncryptUtils.decryptRSA(encrypt(message, keys.getPublic()), keys.getPrivate().getEncoded(), false, RSA));
        // Plain text is not valid ciphertext, so decryption fails and null comes back.
        assertNull(EncryptUtils.decryptRSA(message, keys.getPublic().getEncoded(), true, RSA));
    }
}
