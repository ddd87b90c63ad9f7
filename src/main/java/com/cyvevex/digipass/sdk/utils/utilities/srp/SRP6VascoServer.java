package com.cyvevex.digipass.sdk.utils.utilities.srp;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.agreement.srp.SRP6Util;
import org.bouncycastle.util.BigIntegers;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.AbstractSrp6Server;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Provide an SRP-6 server to be paired with the client
 * {@link com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoClient}.
 */
public class SRP6VascoServer extends AbstractSrp6Server {
    /**
     * Wether this instance has already been initialized or not.
     */
    private boolean initialized = false;

    /**
     * Ensure the verifier is not null or 0 and does not exceed 256 bytes.
     *
     * @param v the verifier.
     *
     * @throws UtilitiesSDKException if v is null, 0 or too long
     */
    private static void validateVerifier(BigInteger v) throws UtilitiesSDKException {
        // Zero is refused along with null; any other value, including a negative one, passes this
        // check.
        if (v == null || BigInteger.ZERO.equals(v)) {
            throw new UtilitiesSDKException(-4256);
        }
        // This is the same 256-byte unsigned limit used for the other group elements, so a
        // 2048-bit verifier still fits.
        if (BigIntegers.asUnsignedByteArray(v).length > 256) {
            throw new UtilitiesSDKException(-4257);
        }
    }

    /**
     * Ensure that the private value <tt>b</tt> was correctly generated.
     *
     * @param privB The private value (the internal value <tt>b</tt>) used to perform the server calculations.
     * @param N     The modulus.
     *
     * @throws UtilitiesSDKException If <tt>privB</tt> is not valid or is null.
     */
    private static void validatePrivateValue(BigInteger privB, BigInteger N) throws UtilitiesSDKException {
        if (privB == null) {
            throw new UtilitiesSDKException(-4237);
        }
        // A value equal to N, or any other multiple of N, acts as zero in the modular arithmetic,
        // so it is refused along with zero itself.
        if (BigInteger.ZERO.equals(privB) || privB.mod(N).equals(BigInteger.ZERO)) {
            throw new UtilitiesSDKException(-4236);
        }
        if (BigIntegers.asUnsignedByteArray(privB).length > 256) {
            throw new UtilitiesSDKException(-4238);
        }
    }

    /**
     * Initialize the SRP
     *
     * @param N         the prime modulus used for the SRP
     * @param g         the generator
     * @param v         the verifier value
     * @param mechanism the mechanism to use for hashing
     * @param random    a source of cyptographically secure random data
     *
     * @throws UtilitiesSDKException if something went wrong
     */
    public void init(BigInteger N, BigInteger g, BigInteger v, byte mechanism, SecureRandom random) throws UtilitiesSDKException {
        try {
            SRP6VascoUtils.validateModulus(N);
            SRP6VascoUtils.validateGenerator(g);
            // The verifier is checked before the mechanism, so for several bad arguments the error
            // code depends on this order.
            SRP6VascoServer.validateVerifier(v);
            SRP6VascoUtils.validateMechanism(mechanism);

            if (random == null) {
                throw new UtilitiesSDKException(-4258);
            }

            // The instance is marked initialized only after the parent init succeeds; until then
            // every other method fails with -4260.
            super.init(N, g, v, SRP6VascoUtils.createDigest(mechanism), random);
            this.initialized = true;
        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }

    /**
     * Generate server credentials
     *
     * @return the value {@code B} to pass to the client
     *
     * @throws UtilitiesSDKException if something went wrong
     */
    @Override
    public BigInteger generateServerCredentials() throws UtilitiesSDKException {
        try {
            if (!this.initialized) {
                throw new UtilitiesSDKException(-4260);
            }

            // The parent call creates b and B, which getPrivB and later calculateHashedSecret rely
            // on.
            return super.generateServerCredentials();
        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }

    /**
     * Access the internal <tt>b</tt> value. Must be called after {@link #generateServerCredentials()} has been called.
     *
     * @return Internal <tt>b</tt> value.
     */
    public BigInteger getPrivB() {
        return this.privB;
    }

    /**
     * Calculates the shared secret S from the client's public value and returns its hash.
     *
     * @param B     the server's public value B
     * @param privB the server's private value b
     * @param A     the client's public value A
     *
     * @return the hash of the shared secret S
     */
    public UtilitiesSDKCryptoResponse calculateHashedSecret(BigInteger B, BigInteger privB, BigInteger A) {
        try {
            if (!this.initialized) {
                throw new UtilitiesSDKException(-4260);
            }

            // B is checked with the public-element rules but A with the modular ones, so the same
            // fault in each gives different error codes.
            SRP6VascoUtils.validatePublicElement(B, N);
            SRP6VascoServer.validatePrivateValue(privB, N);
            SRP6VascoUtils.validateModularElement(A, N);

            // The caller's b and B replace any values kept from generateServerCredentials, so the
            // secret can be computed again from saved values.
            this.privB = privB;
            this.B = B;
            // A is checked again by the math helper, and its result is stored as the A used by the
            // steps below.
            this.A = SRP6Util.validatePublicValue(this.N, A);
            // u must be computed from A and B before S, because S depends on it.
            this.u = SRP6Util.calculateU(this.digest, this.N, A, B);
            this.S = calculateS();

            // The hash of S uses the digest from init, the same hash the client applies to its own
            // S.
            return new UtilitiesSDKCryptoResponse(0, SRP6VascoUtils.hashIntegerWithDigest(this.digest, this.S));
        } catch (UtilitiesSDKException e) {
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        } catch (CryptoException e) {
            return new UtilitiesSDKCryptoResponse(-4299);
        }
    }

    /**
     * Call this method as soon as you have computed K, to verify the client's evidence message M1.
     *
     * @param clientEvidenceMessage the client's evidence message M1
     * @param A                     the client's public value A
     * @param B                     the server's public value B
     * @param K                     the computed session key K
     * @param salt                  the salt
     * @param identity              the identity
     *
     * @return true if the client is authenticated, otherwise false
     *
     * @throws UtilitiesSDKException if something went wrong
     */
    public boolean verifyClientEvidenceMessage(byte[] clientEvidenceMessage, BigInteger A, BigInteger B, byte[] K, byte[] salt, byte[] identity) throws UtilitiesSDKException {
        try {
            if (!this.initialized) {
                throw new UtilitiesSDKException(-4260);
            }

            SRP6VascoUtils.validateEvidenceMessage(clientEvidenceMessage);
            SRP6VascoUtils.validateModularElement(A, N);
            SRP6VascoUtils.validatePublicElement(B, N);
            SRP6VascoUtils.validateSessionKey(K);
            SRP6VascoUtils.validateSalt(salt);
            SRP6VascoUtils.validateIdentity(identity);

            // The expected M1 is rebuilt from this side's N and g with the caller's A, B, K, salt
            // and identity; any mismatch in these makes the comparison fail.
            UtilitiesSDKCryptoResponse expectedClientEvidenceMessage = SRP6VascoUtils.calculateClientEvidenceMessage(SRP6VascoUtils.getDigestMechanism(this.digest), this.N, this.g, A, B, K, identity, salt);

            int returnCode = expectedClientEvidenceMessage.getReturnCode();
            if (returnCode != 0) {
                throw new UtilitiesSDKException(returnCode);
            }

            return Arrays.equals(clientEvidenceMessage, expectedClientEvidenceMessage.getOutputData());
        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }
}
