package com.cyvevex.digipass.sdk.utils.utilities.srp;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.agreement.srp.SRP6Util;
import org.bouncycastle.util.BigIntegers;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.AbstractSrp6Client;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Provide an SRP-6 client to be paired with the server
 * {@link com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoServer}.
 */
public class SRP6VascoClient extends AbstractSrp6Client {
    /**
     * Wether this instance has already been initialized or not.
     */
    private boolean initialized = false;

    /**
     * Ensure that the private value <tt>a</tt> was correctly generated.
     *
     * @param privA The private value (the internal value <tt>a</tt>) used to perform the client calculations.
     * @param N     The modulus.
     *
     * @throws UtilitiesSDKException If <tt>privA</tt> is not valid or is null.
     */
    private static void validatePrivateValue(BigInteger privA, BigInteger N) throws UtilitiesSDKException {
        if (privA == null) {
            throw new UtilitiesSDKException(-4243);
        }
        // A value equal to N, or any other multiple of N, acts as zero in the modular arithmetic,
        // so it is refused along with zero itself.
        if (BigInteger.ZERO.equals(privA) || privA.mod(N).equals(BigInteger.ZERO)) {
            throw new UtilitiesSDKException(-4242);
        }
        // The limit counts unsigned bytes, so 256 bytes (2048 bits) passes and a 257-byte value is
        // refused; a sign byte is not counted.
        if (BigIntegers.asUnsignedByteArray(privA).length > 256) {
            throw new UtilitiesSDKException(-4244);
        }
    }

    /**
     * Ensure the specified server evidence is correct.
     *
     * @param serverEvidence The evidence message provided by the server.
     *
     * @throws UtilitiesSDKException If <tt>serverEvidence</tt> is wrong or null.
     */
    private static void validateServerEvidence(byte[] serverEvidence) throws UtilitiesSDKException {
        if (serverEvidence == null) {
            throw new UtilitiesSDKException(-4252);
        }
        // Only a 32-byte message passes here, which matches a SHA-256 output; an MD5 or SHA-1
        // evidence of 16 or 20 bytes is refused before any comparison.
        if (serverEvidence.length != 32) {
            throw new UtilitiesSDKException(-4253);
        }
    }

    /**
     * Initialize the SRP
     *
     * @param N         the prime modulus used for the SRP
     * @param g         the generator
     * @param mechanism the mechanism to use for hashing
     * @param random    a source of cyptographically secure random data
     *
     * @throws UtilitiesSDKException if something went wrong
     */
    public void init(BigInteger N, BigInteger g, byte mechanism, SecureRandom random) throws UtilitiesSDKException {
        try {
            SRP6VascoUtils.validateModulus(N);
            SRP6VascoUtils.validateGenerator(g);
            SRP6VascoUtils.validateMechanism(mechanism);

            // The random source is checked after the group and mechanism, so for several bad
            // arguments the code reported is the first one found in this order.
            if (random == null) {
                throw new UtilitiesSDKException(-4258);
            }

            // The flag is set only after the parent init returns, so a failure anywhere above
            // leaves the instance unusable and later calls fail with -4259.
            super.init(N, g, SRP6VascoUtils.createDigest(mechanism), random);
            this.initialized = true;

        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }

    /**
     * Access the internal <tt>a</tt> value. Must be called after {@link #generateClientCredentials()} has been called.
     *
     * @return Internal <tt>a</tt> value.
     */
    public BigInteger getPrivA() {
        return this.privA;
    }

    /**
     * Generate client credentials
     *
     * @return the value {@code A} to pass to the server
     *
     * @throws UtilitiesSDKException if something went wrong
     */
    public BigInteger generateClientCredentials() throws UtilitiesSDKException {
        try {
            // The private value is drawn from the random source given to init, so init must have
            // succeeded first.
            if (!this.initialized) {
                throw new UtilitiesSDKException(-4259);
            }

            this.privA = selectPrivateValue();
            // A = g^a mod N is stored along with a, so calculateHashedSecret can later be given
            // these same values back.
            this.A = this.g.modPow(this.privA, this.N);

            return this.A;
        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }

    /**
     * Calculates the shared secret S from the server's public value and returns its hash.
     *
     * @param B        the server's public value B
     * @param A        the client's public value A
     * @param privA    the client's private value a
     * @param salt     the salt
     * @param identity the identity to use in this session
     * @param password the user's password
     *
     * @return the hash of the shared secret S
     */
    public UtilitiesSDKCryptoResponse calculateHashedSecret(BigInteger B, BigInteger A, BigInteger privA, byte[] salt, byte[] identity, byte[] password) {
        try {
            if (!this.initialized) {
                throw new UtilitiesSDKException(-4259);
            }

            // B comes from the server and is checked before use; a B that is zero or a multiple of
            // N would make the shared secret predictable.
            SRP6VascoUtils.validatePublicElement(B, N);
            SRP6VascoUtils.validateModularElement(A, N);
            SRP6VascoClient.validatePrivateValue(privA, N);
            SRP6VascoUtils.validateSalt(salt);
            SRP6VascoUtils.validateIdentity(identity);
            SRP6VascoUtils.validatePassword(password);

            // The caller's a and A replace any values kept from generateClientCredentials, so the
            // secret can be computed from values saved earlier.
            this.privA = privA;
            this.A = A;
            this.x = SRP6Util.calculateX(this.digest, this.N, salt, identity, password);
            // x must be set before the secret is calculated, because S depends on it.
            calculateSecret(B);

            // The secret is returned hashed with the init mechanism; its length follows that
            // digest, such as 32 bytes for SHA-256.
            return new UtilitiesSDKCryptoResponse(0, SRP6VascoUtils.hashIntegerWithDigest(this.digest, this.S));
        } catch (UtilitiesSDKException e) {
            // Unlike the other methods, failures are returned as a response code here rather than
            // thrown.
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        } catch (CryptoException e) {
            return new UtilitiesSDKCryptoResponse(-4299);
        }
    }

    /**
     * Call this method as soon as you have computed K, to verify the server's evidence message M2.
     *
     * @param serverEvidenceMessage the server's evidence message M2
     * @param clientEvidenceMessage the client's evidence message M1
     * @param A                     the client public value A
     * @param K                     the computed session key K
     *
     * @return true if the server is authenticated, otherwise false
     *
     * @throws UtilitiesSDKException if something went wrong
     */
    public boolean verifyServerEvidenceMessage(byte[] serverEvidenceMessage, byte[] clientEvidenceMessage, BigInteger A, byte[] K) throws UtilitiesSDKException {
        try {
            if (!this.initialized) {
                throw new UtilitiesSDKException(-4259);
            }

            SRP6VascoClient.validateServerEvidence(serverEvidenceMessage);
            SRP6VascoUtils.validateEvidenceMessage(clientEvidenceMessage);
            SRP6VascoUtils.validateModularElement(A, N);
            SRP6VascoUtils.validateSessionKey(K);

            // The expected M2 is recomputed with the mechanism of the digest chosen at init, so
            // both sides must have agreed on the same hash.
            UtilitiesSDKCryptoResponse expectedServerEvidenceMessage = SRP6VascoUtils.calculateServerEvidenceMessage(SRP6VascoUtils.getDigestMechanism(digest), clientEvidenceMessage, A, K);

            int returnCode = expectedServerEvidenceMessage.getReturnCode();
            if (returnCode != 0) {
                throw new UtilitiesSDKException(returnCode);
            }
            // The result is true only when both arrays have the same length and contents.
            return Arrays.equals(serverEvidenceMessage, expectedServerEvidenceMessage.getOutputData());
        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }
}
