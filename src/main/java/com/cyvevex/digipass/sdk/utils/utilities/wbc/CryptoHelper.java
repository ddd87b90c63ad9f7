package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;

/**
 * <b>Cryptography of the white-box table file</b> <br/>
 * Each table is stored AES-CBC encrypted, with an HMAC-SHA256 of the encrypted bytes.
 *
 */
public final class CryptoHelper {

    // HMAC-SHA256 key of the table file (placeholder, 32 zero bytes)
    private static final byte[] macKey = new byte[32];

    // AES-128 key and CBC initial vector of the table file (placeholders, 16 zero bytes each)
    private static final byte[] cipherKey = new byte[16];
    private static final byte[] cipherIv = new byte[16];

    /**
     * <b>Hexadecimal to bytes</b> <br/>
     * @param hex The hexadecimal text.
     * @return The bytes, or <code>null</code> if the text is not hexadecimal of even length.
     */
    public static byte[] hexToBytes(String hex) {

        // Returns null for null, odd-length or non-hex text, e.g. "ABC", so callers test for null
        // instead of catching.
        if (hex == null || hex.length() % 2 != 0 || !UtilitiesSDK.isHexaDecimal(hex)) {

            return null;
        }

        return UtilitiesSDK.hexaToBytes(hex);
    }

    /**
     * <b>MAC of an encrypted table</b> <br/>
     * @param data The encrypted table.
     * @return The HMAC-SHA256 of the data (32 bytes).
     */
    public static byte[] computeMac(byte[] data) {

        // The 32-byte HMAC-SHA256 is computed over the encrypted bytes, not over the decrypted
        // table.
        return UtilitiesSDK.hmac(UtilitiesSDK.MEC_SHA256, data, macKey).getOutputData();
    }

    /**
     * <b>Decrypt a table</b> <br/>
     * @param data The encrypted table (AES-CBC, no padding).
     * @return The decrypted table, or <code>null</code> on error.
     */
    public static byte[] decrypt(byte[] data) {

        // AES in mode 2 (CBC)
        UtilitiesSDKCryptoResponse response = UtilitiesSDK.decrypt(UtilitiesSDK.MEC_AES, (byte) 2, cipherKey, cipherIv, data);

        // Any nonzero return code becomes null; the code itself is not kept.
        return response.getReturnCode() == 0 ? response.getOutputData() : null;
    }
}
