package com.cyvevex.digipass.sdk.utils.utilities;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * <b>PBKDF2 with HMAC-SHA256</b> <br/>
 * Key derivation of PKCS #5 v2.0.
 *
 */
public class PBKDF2_HMAC_SHA256 {

    /**
     * <b>Derive a key</b> <br/>
     *
     * @param key The key (password) to derive.
     * @param salt The salt.
     * @param iterationCount The number of iterations.
     * @param lengthInBytes The length of the derived key, in bytes.
     *
     * @return The derived key.
     */
    public byte[] generateDerivedKey(byte[] key, byte[] salt, int iterationCount, int lengthInBytes) {

        // Local variables
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());

        // The password bytes are used exactly as given; no text encoding is applied here.
        generator.init(key, salt, iterationCount);

        // BouncyCastle takes the length in bits, so a request for 32 bytes becomes 256 bits.
        return ((KeyParameter) generator.generateDerivedParameters(lengthInBytes * 8)).getKey();
    }
}
