/*
 * Checks the static UtilitiesSDK helpers against fixed results: text and hex checks, digests,
 * HMAC, key derivation and cipher vectors, then round trips through every mechanism and mode,
 * random output, password rules and the return codes for bad input. Each crypto call answers with
 * a UtilitiesSDKCryptoResponse whose return code is 0 on success and whose output data holds the
 * bytes, and the tests read both. The vectors fix the mechanism numbers. For hash, 1 to 4 give
 * MD5, SHA-1, SHA-256 and SHA-512. For ciphers, 1 is DES with an 8-byte key, 2 takes a 24-byte key
 * and an 8-byte block, and 3 is AES.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class UtilitiesSDKTest {

    /**
     * Parses hex through the class under test, so a fault in hexaToBytes would show up in every
     * vector below.
     */
    private static byte[] hex(String s) {
        return UtilitiesSDK.hexaToBytes(s);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void textTools() {
        assertTrue(UtilitiesSDK.isDecimal("0123456789"));
        assertFalse(UtilitiesSDK.isDecimal("12a"));
        assertTrue(UtilitiesSDK.isHexaDecimal("09afAF"));
        assertFalse(UtilitiesSDK.isHexaDecimal("0g"));
        assertTrue(UtilitiesSDK.isAlphanumeric("aZ09"));
        assertFalse(UtilitiesSDK.isAlphanumeric("a-b"));
        // An array holding only zero bytes counts as empty, while a string of one space does not.
        assertTrue(UtilitiesSDK.isNullOrEmpty(new byte[2]));
        assertFalse(UtilitiesSDK.isNullOrEmpty(new byte[] {0, 1}));
        assertTrue(UtilitiesSDK.isNullOrEmpty((String) null));
        assertFalse(UtilitiesSDK.isNullOrEmpty(" "));
        // Lowercase and uppercase hex both parse. Bytes above 0x7F come back negative because Java
        // bytes are signed, and bytesToHexa writes uppercase.
        byte[] bytes = UtilitiesSDK.hexaToBytes("00ff7Fa0");
        assertArrayEquals(new byte[] {0, -1, 127, -96}, bytes);
        assertEquals("00FF7FA0", UtilitiesSDK.bytesToHexa(bytes));
        // resetBytesArray zeroes the array in place, so the same reference now holds four zeros.
        UtilitiesSDK.resetBytesArray(bytes);
        assertArrayEquals(new byte[4], bytes);
    }

    @Test
    void hashAndHmac() {
        // Digests of "abc" in the order MD5, SHA-1, SHA-256, SHA-512, matched to mechanisms 1 to 4
        // by the index mec - 1.
        String[] expected = {"900150983cd24fb0d6963f7d28e17f72", "a9993e364706816aba3e25717850c26c9cd0d89d",
                "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f"};
        for (byte mec = 1; mec <= 4; mec++) {
            UtilitiesSDKCryptoResponse response = UtilitiesSDK.hash(mec, ascii("abc"));
            assertEquals(0, response.getReturnCode());
            assertArrayEquals(hex(expected[mec - 1]), response.getOutputData());
        }
        byte[] data = ascii("what do ya want for nothing?");
        // The key "Jefe" over this text is a widely used HMAC vector, and the same data is checked
        // under SHA-256 and then SHA-1.
        assertArrayEquals(hex("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"),
                UtilitiesSDK.hmac(UtilitiesSDK.MEC_SHA256, data, ascii("Jefe")).getOutputData());
        assertArrayEquals(hex("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"),
                UtilitiesSDK.hmac(UtilitiesSDK.MEC_SHA1, data, ascii("Jefe")).getOutputData());
    }

    @Test
    void deriveKey() {
        // The expected value is the known PBKDF2 HMAC-SHA256 result for password "password" and
        // salt "salt" with one iteration and 32 output bytes.
        UtilitiesSDKCryptoResponse response = UtilitiesSDK.deriveKey(UtilitiesSDK.KDM_HMAC_SHA256, ascii("password"), ascii("salt"), 1, 32);
        assertEquals(0, response.getReturnCode());
        assertArrayEquals(hex("120fb6cffcf8b32c43e7225256c4f837a86548c92ccc35480805987cb70be17b"), response.getOutputData());
    }

    @Test
    void knownCipherResults() {
        // Mode 1 is ECB, so the IV may be null. This DES key and block give the well-known result
        // 85E813540F0AB405.
        assertArrayEquals(hex("85E813540F0AB405"),
                UtilitiesSDK.encrypt((byte) 1, (byte) 1, hex("133457799BBCDFF1"), null, hex("0123456789ABCDEF")).getOutputData());
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"),
                UtilitiesSDK.encrypt((byte) 3, (byte) 1, hex("000102030405060708090a0b0c0d0e0f"), null, hex("00112233445566778899aabbccddeeff")).getOutputData());
        // Mode 4 runs AES in counter mode with f0f1...ff as the initial counter block, and the
        // output is the first block of a standard CTR vector.
        assertArrayEquals(hex("874d6191b620e3261bef6864990db6ce"),
                UtilitiesSDK.encrypt((byte) 3, (byte) 4, hex("2b7e151628aed2a6abf7158809cf4f3c"), hex("f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff"),
                        hex("6bc1bee22e409f96e93d7e117393172a")).getOutputData());
    }

    @Test
    void encryptThenDecryptInEveryMechanismAndMode() {
        // Keys are indexed by mechanism minus one: 8 bytes for mechanism 1, 24 for 2 and 16 for 3.
        byte[][] keys = {hex("133457799BBCDFF1"), hex("0123456789ABCDEFFEDCBA98765432100011223344556677"), hex("000102030405060708090a0b0c0d0e0f")};
        byte[] data = hex("00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff");
        for (byte mec = 1; mec <= 3; mec++) {
            // The IV length matches the cipher block, 16 bytes for AES and 8 for the others. A
            // nonzero first byte keeps the chaining modes from running on a zero IV.
            byte[] iv = new byte[mec == 3 ? 16 : 8];
            iv[0] = 7;
            for (byte mode = 1; mode <= 4; mode++) {
                // CFB and CTR take data of any length
                byte[] in = mode >= 3 ? hex("0011223344556677889900") : data;
                UtilitiesSDKCryptoResponse encrypted = UtilitiesSDK.encrypt(mec, mode, keys[mec - 1], iv, in);
                assertEquals(0, encrypted.getReturnCode(), "mechanism " + mec + " mode " + mode);
                // The ciphertext must differ from the plaintext; this would fail if a mode passed
                // data through unchanged.
                assertFalse(java.util.Arrays.equals(in, encrypted.getOutputData()));
                // Decrypting with the same key and IV must give back the input exactly, with no
                // padding left over.
                assertArrayEquals(in, UtilitiesSDK.decrypt(mec, mode, keys[mec - 1], iv, encrypted.getOutputData()).getOutputData(),
                        "mechanism " + mec + " mode " + mode);
            }
        }
    }

    @Test
    void randomBytes() {
        byte[] first = UtilitiesSDK.generateRandomByteArray(24).getOutputData();
        assertEquals(24, first.length);
        // Two 24-byte draws matching by chance is vanishingly unlikely, so equal outputs would
        // point to a fixed or reused source.
        assertFalse(java.util.Arrays.equals(first, UtilitiesSDK.generateRandomByteArray(24).getOutputData()));
    }

    @Test
    void passwordWeakness() {
        // Sequences that rise or fall by a steady step, repeated digits, the three-digit "137" and
        // null are all flagged, while "7391" and "0030" pass. The rule is pinned only by these
        // cases.
        assertTrue(UtilitiesSDK.isPasswordWeak("1357"));
        assertTrue(UtilitiesSDK.isPasswordWeak("00003"));
        assertTrue(UtilitiesSDK.isPasswordWeak("2000"));
        assertTrue(UtilitiesSDK.isPasswordWeak("137"));
        assertTrue(UtilitiesSDK.isPasswordWeak(null));
        assertFalse(UtilitiesSDK.isPasswordWeak("7391"));
        assertFalse(UtilitiesSDK.isPasswordWeak("0030"));
        assertTrue(UtilitiesSDK.isBytePasswordWeak(ascii("9876")));
        // With a second argument of 5, the digits "7391", which are accepted above, are flagged.
        assertTrue(UtilitiesSDK.isBytePasswordWeak(ascii("7391"), 5));
    }

    @Test
    void errorPaths() {
        // An all-zero 16-byte key and block, used here only for their lengths and non-null values.
        byte[] aesKey = new byte[16];
        byte[] block = new byte[16];
        // Mechanism 5 lies outside the hash range of 1 to 4 used above.
        assertEquals(-4201, UtilitiesSDK.hash((byte) 5, block).getReturnCode());
        assertEquals(-4205, UtilitiesSDK.hash((byte) 1, null).getReturnCode());
        // HMAC gives -4201 for mechanism 1, which hash accepts. A null key and null data each get
        // their own code.
        assertEquals(-4201, UtilitiesSDK.hmac((byte) 1, block, aesKey).getReturnCode());
        assertEquals(-4203, UtilitiesSDK.hmac((byte) 3, block, null).getReturnCode());
        assertEquals(-4205, UtilitiesSDK.hmac((byte) 3, null, aesKey).getReturnCode());

        // Argument checks in encrypt and decrypt, in this order: mechanism, mode, null key, null
        // data, key length per mechanism, data length against the block, IV length, and finally a
        // mode 4 call without an IV.
        assertEquals(-4201, UtilitiesSDK.encrypt((byte) 4, (byte) 1, aesKey, null, block).getReturnCode());
        assertEquals(-4202, UtilitiesSDK.encrypt((byte) 3, (byte) 5, aesKey, null, block).getReturnCode());
        assertEquals(-4203, UtilitiesSDK.encrypt((byte) 3, (byte) 1, null, null, block).getReturnCode());
        assertEquals(-4205, UtilitiesSDK.decrypt((byte) 3, (byte) 1, aesKey, null, null).getReturnCode());
        // A 7-byte DES key, an 8-byte key for mechanism 2 and a 20-byte AES key all return -4204.
        assertEquals(-4204, UtilitiesSDK.encrypt((byte) 1, (byte) 1, new byte[7], null, new byte[8]).getReturnCode());
        assertEquals(-4204, UtilitiesSDK.encrypt((byte) 2, (byte) 1, new byte[8], null, new byte[8]).getReturnCode());
        assertEquals(-4204, UtilitiesSDK.encrypt((byte) 3, (byte) 1, new byte[20], null, block).getReturnCode());
        // Data that is not a whole number of blocks is refused in modes 1 and 2: 12 bytes for DES,
        // 15 for AES.
        assertEquals(-4206, UtilitiesSDK.encrypt((byte) 1, (byte) 2, new byte[8], null, new byte[12]).getReturnCode());
        assertEquals(-4206, UtilitiesSDK.encrypt((byte) 3, (byte) 1, aesKey, null, new byte[15]).getReturnCode());
        // An IV whose length differs from the block, 8 bytes for AES or 16 for mechanism 2,
        // returns -4207.
        assertEquals(-4207, UtilitiesSDK.encrypt((byte) 3, (byte) 2, aesKey, new byte[8], block).getReturnCode());
        assertEquals(-4207, UtilitiesSDK.encrypt((byte) 2, (byte) 3, new byte[16], new byte[16], block).getReturnCode());
        // ECB accepts a null IV, but mode 4 with a null IV returns -4232.
        assertEquals(-4232, UtilitiesSDK.encrypt((byte) 3, (byte) 4, aesKey, null, block).getReturnCode());

        // A requested length of zero is refused, and deriveKey reuses the same -4209 for a zero
        // output length.
        assertEquals(-4209, UtilitiesSDK.generateRandomByteArray(0).getReturnCode());
        byte[] salt = ascii("salt");
        // deriveKey refuses mechanism 1, then checks the password, the salt and the iteration
        // count for null or zero in turn.
        assertEquals(-4201, UtilitiesSDK.deriveKey((byte) 1, aesKey, salt, 1, 32).getReturnCode());
        assertEquals(-4210, UtilitiesSDK.deriveKey((byte) 3, null, salt, 1, 32).getReturnCode());
        assertEquals(-4211, UtilitiesSDK.deriveKey((byte) 3, aesKey, null, 1, 32).getReturnCode());
        assertEquals(-4212, UtilitiesSDK.deriveKey((byte) 3, aesKey, salt, 0, 32).getReturnCode());
        assertEquals(-4209, UtilitiesSDK.deriveKey((byte) 3, aesKey, salt, 1, 0).getReturnCode());
    }
}
