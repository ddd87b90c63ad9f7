package com.cyvevex.digipass.sdk.utils.utilities;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;

/**
 * <b>This class handles cryptography computation</b>
 *
 */
public final class UtilitiesSDKCrypto implements UtilitiesSDKConstants {

    //region Hash

    /**
     * <b>Hashing Service</b> <br/>
     * This method computes the hash value of a message with the specified mechanism.
     * @param nMecIn
     * The hashing mechanism to use (<code>MEC_MD5</code>, <code>MEC_SHA1</code>, <code>MEC_SHA256</code>, <code>MEC_SHA512</code>).
     * @param cDataIn
     * The input data to hash.
     * @return The hash of the input data.
     */
    public static UtilitiesSDKCryptoResponse hash(byte nMecIn, byte[] cDataIn) {

        // Local variables
        Digest hash = null;
        byte[] cDataOut = null;

        // Check input parameter.
        if (cDataIn == null) {

            // Return no data error.
            return new UtilitiesSDKCryptoResponse(-4205);

        }

        // If given mechanism is not known
        if (nMecIn != MEC_MD5 && nMecIn != MEC_SHA1
                && nMecIn != MEC_SHA256
                && nMecIn != MEC_SHA512) {

            // Return bad mechanism error
            return new UtilitiesSDKCryptoResponse(-4201);
        }

        // Select the calculator
        switch (nMecIn) {

            case MEC_SHA1:

                hash = new SHA1Digest();
                break;

            case MEC_SHA256:

                hash = new SHA256Digest();
                break;

            case MEC_SHA512:

                hash = new SHA512Digest();
                break;

            // MD5 shares the default branch; any mechanism that reaches this switch has already
            // passed the check above.
            case MEC_MD5:
            default:

                hash = new MD5Digest();
                break;
        }

        // Create the output vector.
        cDataOut = new byte[hash.getDigestSize()];

        // Calculate
        hash.update(cDataIn, 0, cDataIn.length);
        // An empty input still yields a full-size digest: 16 bytes for MD5, 20 for SHA-1, 32 for
        // SHA-256 and 64 for SHA-512.
        hash.doFinal(cDataOut, 0);

        // Return result
        return new UtilitiesSDKCryptoResponse(
                0, cDataOut);

    }

    /**
     * <b>HMAC computing</b> <br/>
     * This method computes an HMAC using the specified mechanism.
     * @param nMecIn       The mechanism to use.
     * @param cDataIn      The data to be HMAC.
     * @param cKeyIn       The key to be used for the HMAC.
     * @return The HMAC.
     */
    public static UtilitiesSDKCryptoResponse hmac(byte nMecIn,
                                                  byte[] cDataIn, byte[] cKeyIn) {

        // Local variables
        Digest hash = null;
        byte[] cDataOut = null;
        HMac hmac = null;

        // Check the data
        if (cDataIn == null) {

            // Return no data error.
            return new UtilitiesSDKCryptoResponse(-4205);
        }

        // Check the key
        if (cKeyIn == null) {

            // Return no key error.
            return new UtilitiesSDKCryptoResponse(-4203);
        }

        // If the mechanism is not known (HMAC-SHA1 or HMAC-SHA256)
        if (nMecIn != MEC_SHA256 && nMecIn != MEC_SHA1) {
            // HMAC supports only SHA-1 and SHA-256; MD5 and SHA-512 are refused with -4201 even
            // though hash supports them.
            return new UtilitiesSDKCryptoResponse(-4201);
        }

        // Select the calculator
        switch (nMecIn) {

            case MEC_SHA1:

                hash = new SHA1Digest();
                break;

            case MEC_SHA256:

                hash = new SHA256Digest();
                break;

            default:

                // Return an unknown algorithm error
                return new UtilitiesSDKCryptoResponse(-4201);
        }

        // Prepare the HMAC engine
        hmac = new HMac(hash);
        // HMac hashes a key longer than the digest block and pads a shorter one, so a key of any
        // length is accepted.
        hmac.init(new KeyParameter(cKeyIn));

        // Create the output vector.
        cDataOut = new byte[hash.getDigestSize()];

        // Calculate
        hmac.update(cDataIn, 0, cDataIn.length);
        hmac.doFinal(cDataOut, 0);

        // Return result
        return new UtilitiesSDKCryptoResponse(
                0, cDataOut);

    }

    //endregion

    //region Cipher

    /**
     * <b>Crypto Engine</b> <br/>
     * The function processes the given cipher.
     * @param encrypt
     * <code>true</code> if the data should be encrypted, <code>false</code> otherwise.
     * @param nMecIn
     * The algorithm chosen.
     * @param nModeIn
     * The mode of operation chosen.
     * @param cKeyIn
     * The key chosen.
     * @param cIV
     * If needed, the initial vector chosen.
     * @param cDataIn
     * The data to process.
     * @return The processed data.
     * @throws UtilitiesSDKException
     */
    public static byte[] processCipher(boolean encrypt, byte nMecIn, byte nModeIn,
                                       byte[] cKeyIn, byte[] cIV, byte[] cDataIn)
            throws UtilitiesSDKException {

        // Local variables
        BlockCipher cipher = null;

        // Check algorithm and prepare the attributes
        switch (nMecIn) {

            // DES
            case MEC_DES:

                cipher = new DESEngine();
                break;

            // 3DES
            case MEC_3DES:

                cipher = new DESedeEngine();
                break;

            default:

                // Callers have already limited the mechanism to DES, 3DES or AES, so the default
                // branch is AES.
                cipher = new AESEngine();
                break;
        }

        return processBlockCipher(encrypt, cipher, nModeIn, cKeyIn, cIV, cDataIn);
    }

    /**
     * <b>Mode Engine</b> <br/>
     * The function runs the given block cipher in the given mode of operation.
     * @param encrypt
     * <code>true</code> if the data should be encrypted, <code>false</code> otherwise.
     * @param cipher
     * The block cipher.
     * @param nModeIn
     * The mode of operation chosen.
     * @param cKeyIn
     * The key chosen.
     * @param cIV
     * If needed, the initial vector chosen.
     * @param cDataIn
     * The data to process.
     * @return The processed data.
     * @throws UtilitiesSDKException
     */
    public static byte[] processBlockCipher(boolean encrypt, BlockCipher cipher, byte nModeIn,
                                            byte[] cKeyIn, byte[] cIV, byte[] cDataIn)
            throws UtilitiesSDKException {

        // Local variables
        BufferedBlockCipher bCipher = null;
        KeyParameter param = null;
        CipherParameters cParam = null;
        byte[] out = null;
        int length = 0;

        // Check mode
        switch (nModeIn) {

            // CTR
            case 4:

                // Counter mode is applied through SICBlockCipher, so the output has the same
                // length as the input.
                cipher = new SICBlockCipher(cipher);
                break;

            // CBC
            case 2:

                cipher = new CBCBlockCipher(cipher);
                break;

            // 8-bit feedback mode
            case 3:

                // CFB with 8-bit segments moves forward one byte at a time, so no alignment is
                // needed.
                cipher = new CFBBlockCipher(cipher, 8);
                break;

            // ECB: the plain block cipher is used
            case 1:

                // In ECB the raw engine is used, and any IV is left out below.
                break;
        }

        // Prepare the parameter
        param = new KeyParameter(cKeyIn);

        // If there is an IV and the key mode is not ECB
        if ((cIV != null) && (nModeIn != 1)) {

            // The IV is attached only when given and the mode is not ECB; otherwise the key alone
            // initialises the cipher.
            cParam = new ParametersWithIV(param, cIV);
        }

        // If not
        else {

            cParam = param;
        }

        // Prepare output buffer
        out = new byte[cDataIn.length];

        // Start a creating the buffered block cipher.
        bCipher = new BufferedBlockCipher(cipher);

        // Init processing
        bCipher.init(encrypt, cParam);

        // Process the data processed length
        length = bCipher.processBytes(cDataIn, 0, cDataIn.length, out, 0);

        // For ECB and CBC the validation guarantees whole blocks, so the final step has nothing
        // left over. CTR and CFB8 have no block alignment requirement, so any input length is
        // accepted. Any failure here becomes -4299.
        try {

            // Process the last data
            bCipher.doFinal(out, length);
        }
        catch(Exception e) {

            // Throw an error.
            throw new UtilitiesSDKException(-4299, e);
        }

        // Return the output data
        return out;
    }

    //endregion

    //region Random

    /**
     * <b>Generate a Random Byte Array</b> <br/>
     * Generate a byte array of a defined size using SecureRandom.nextBytes.
     *
     * @param size
     * The size of the desired random byte array
     *
     * @return The response containing the random byte array
     */
    public static UtilitiesSDKCryptoResponse generateRandomByteArray(int size) {

        // Validate size
        if(size <= 0) {

            // Return error
            return new UtilitiesSDKCryptoResponse(-4209);
        }

        // Creating  and fill random byte array
        byte[] randomBytes = new byte[size];
        // A new SecureRandom is created on each call. A size of zero or below has already been
        // refused with -4209.
        SecureRandom random = new SecureRandom();
        random.nextBytes(randomBytes);

        // Return response
        return new UtilitiesSDKCryptoResponse(0, randomBytes);
    }

    //endregion
}
