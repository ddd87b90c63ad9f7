package com.cyvevex.digipass.sdk.utils.utilities.srp;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.agreement.srp.SRP6Util;
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;
import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.util.BigIntegers;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * Various utilities for the SRP-6 protocol.
 */
public class SRP6VascoUtils extends SRP6Util {
    /**
     * Create a instance of digest for the specified algorithm.
     *
     * @param mechanism The algorithm for the digest.
     *
     * @return A <tt>Digest</tt> for the specified algorithm.
     *
     * @throws UtilitiesSDKException If the mechanism is invalid.
     */
    static Digest createDigest(byte mechanism) throws UtilitiesSDKException {
        // The mechanism is checked first, so the default branch is reached only for 3 and always
        // gives SHA-256.
        SRP6VascoUtils.validateMechanism(mechanism);

        GeneralDigest digest;
        switch (mechanism) {
            case UtilitiesSDK.MEC_MD5:
                digest = new MD5Digest();
                break;
            case UtilitiesSDK.MEC_SHA1:
                digest = new SHA1Digest();
                break;
            default:
                digest = new SHA256Digest();
                break;
        }

        return digest;
    }

    /**
     * Get the constant mechanism defined in {@link UtilitiesSDK} for the specified <tt>digest</tt>.
     *
     * @param digest The digest to get the mechanism for.
     *
     * @return The mechanism for the digest: one of the contants from {@link UtilitiesSDK}.
     *
     * @throws UtilitiesSDKException If no mechanism can be found for the specified digest.
     */
    static byte getDigestMechanism(Digest digest) throws UtilitiesSDKException {
        byte mechanism;
        if (digest instanceof MD5Digest) {
            mechanism = UtilitiesSDK.MEC_MD5;
        } else if (digest instanceof SHA1Digest) {
            mechanism = UtilitiesSDK.MEC_SHA1;
        } else if (digest instanceof SHA256Digest) {
            mechanism = UtilitiesSDK.MEC_SHA256;
        } else {
            // Only these three digest types map back to a mechanism; any other digest is reported
            // with the same code as an invalid mechanism.
            throw new UtilitiesSDKException(-4201);
        }

        return mechanism;
    }

    /**
     * Ensure one of the defined algorithm in {@link UtilitiesSDK} is used.
     *
     * @param mechanism The mechanism to validate.
     *
     * @throws UtilitiesSDKException If the mechanism is invalid.
     */
    static void validateMechanism(byte mechanism) throws UtilitiesSDKException {
        // The only valid values are 1 (MD5), 2 (SHA-1) and 3 (SHA-256), matching createDigest and
        // getDigestMechanism.
        if (mechanism != UtilitiesSDK.MEC_MD5 && mechanism != UtilitiesSDK.MEC_SHA1 && mechanism != UtilitiesSDK.MEC_SHA256) {
            throw new UtilitiesSDKException(-4201);
        }
    }

    /**
     * Ensure the generator is not null or 0.
     *
     * @param generator The generator.
     *
     * @throws UtilitiesSDKException If <tt>generator</tt> is null or 0.
     */
    static void validateGenerator(BigInteger generator) throws UtilitiesSDKException {
        // Only null and zero are refused; negative values and values not below N are not checked
        // here.
        if (generator == null || BigInteger.ZERO.equals(generator)) {
            throw new UtilitiesSDKException(-4245);
        }
    }

    /**
     * Ensure the modulus is not null or 0.
     *
     * @param modulus The modulus.
     *
     * @throws UtilitiesSDKException If <tt>modulus</tt> is null or 0.
     */
    static void validateModulus(BigInteger modulus) throws UtilitiesSDKException {
        if (modulus == null || BigInteger.ZERO.equals(modulus)) {
            throw new UtilitiesSDKException(-4246);
        }
    }

    /**
     * Ensure the identity is present and respect the convention (min: 4, max: 64).
     *
     * @param identity The identity.
     *
     * @throws UtilitiesSDKException If identity is missing or invalid.
     */
    static void validateIdentity(byte[] identity) throws UtilitiesSDKException {
        // Null or empty input gets its own code; the length rule then allows 4 to 64 bytes, both
        // ends included.
        if (UtilitiesSDK.isNullOrEmpty(identity)) {
            throw new UtilitiesSDKException(-4247);
        }
        if (identity.length > 64 || identity.length < 4) {
            throw new UtilitiesSDKException(-4248);
        }
    }

    /**
     * Ensure the password is present and respect the convention (min: 4, max: 64).
     *
     * @param password The password.
     *
     * @throws UtilitiesSDKException If password is missing or invalid.
     */
    static void validatePassword(byte[] password) throws UtilitiesSDKException {
        // Null or empty input gets its own code; the length rule then allows 4 to 64 bytes, both
        // ends included.
        if (UtilitiesSDK.isNullOrEmpty(password)) {
            throw new UtilitiesSDKException(-4254);
        }
        if (password.length > 64 || password.length < 4) {
            throw new UtilitiesSDKException(-4255);
        }
    }

    /**
     * Ensure the salt is present and respect the convention (need to be 16 bytes long).
     *
     * @param salt The salt.
     *
     * @throws UtilitiesSDKException If salt is missing or invalid.
     */
    static void validateSalt(byte[] salt) throws UtilitiesSDKException {
        if (UtilitiesSDK.isNullOrEmpty(salt)) {
            throw new UtilitiesSDKException(-4211);
        }
        // Exactly 16 bytes are required, so a 15- or 17-byte salt fails with -4249 rather than
        // -4211.
        if (salt.length != 16) {
            throw new UtilitiesSDKException(-4249);
        }
    }

    /**
     * Ensure the specified element is not null, not zero and at most 256 bytes long.
     *
     * @param element The element to validate.
     *
     * @throws UtilitiesSDKException If <tt>element</tt> is not valid or is null.
     */
    static void validateElement(BigInteger element) throws UtilitiesSDKException {
        if (element == null) {
            throw new UtilitiesSDKException(-4240);
        }
        // Zero gets the same code here as a multiple of N does in validateModularElement.
        if (BigInteger.ZERO.equals(element)) {
            throw new UtilitiesSDKException(-4239);
        }
        if (BigIntegers.asUnsignedByteArray(element).length > 256) {
            throw new UtilitiesSDKException(-4241);
        }
    }

    /**
     * Ensure the specified element is valid and is not a multiple of <tt>N</tt>.
     *
     * @param element The element to validate.
     * @param N       The modulus.
     *
     * @throws UtilitiesSDKException If <tt>element</tt> is not valid or is null.
     */
    static void validateModularElement(BigInteger element, BigInteger N) throws UtilitiesSDKException {
        SRP6VascoUtils.validateElement(element);
        // This check runs after validateElement, so N must be non-null and non-zero or mod throws.
        if (element.mod(N).equals(BigInteger.ZERO)) {
            throw new UtilitiesSDKException(-4239);
        }
    }

    /**
     * Ensure the specified public element is not null, at most 256 bytes long, not zero and not a multiple of
     * <tt>N</tt>.
     *
     * @param element The element to validate.
     * @param N       The modulus.
     *
     * @throws UtilitiesSDKException If <tt>element</tt> is not valid or is null.
     */
    static void validatePublicElement(BigInteger element, BigInteger N) throws UtilitiesSDKException {
        if (element == null) {
            throw new UtilitiesSDKException(-4234);
        }
        // Length is checked before zero, unlike validateElement, so an oversized value is reported
        // before a zero test.
        if (BigIntegers.asUnsignedByteArray(element).length > 256) {
            throw new UtilitiesSDKException(-4235);
        }
        if (BigInteger.ZERO.equals(element) || element.mod(N).equals(BigInteger.ZERO)) {
            throw new UtilitiesSDKException(-4233);
        }
    }

    /**
     * Ensure the specified session key has been calculated correctly.
     *
     * @param sessionKey The specified session key to validate.
     *
     * @throws UtilitiesSDKException If <tt>sessionKey</tt> is not valid or null.
     */
    static void validateSessionKey(byte[] sessionKey) throws UtilitiesSDKException {
        // The session key must be exactly 32 bytes, so a key from an MD5 or SHA-1 digest would be
        // refused here.
        if (UtilitiesSDK.isNullOrEmpty(sessionKey)) {
            throw new UtilitiesSDKException(-4203);
        }
        if (sessionKey.length != 32) {
            throw new UtilitiesSDKException(-4204);
        }
    }

    /**
     * Ensure the evidence message is of the correct length.
     *
     * @param evidenceMessage The evidence message.
     *
     * @throws UtilitiesSDKException If <tt>evidenceMessage</tt> is not valid or is null.
     */
    static void validateEvidenceMessage(byte[] evidenceMessage) throws UtilitiesSDKException {
        if (evidenceMessage == null) {
            throw new UtilitiesSDKException(-4250);
        }
        // M1 must be 32 bytes whatever the mechanism, so the evidence steps work only with SHA-256
        // output.
        if (evidenceMessage.length != 32) {
            throw new UtilitiesSDKException(-4251);
        }
    }

    /**
     * Calculate hash for the specified data <tt>M</tt>.
     *
     * @param mechanism One of the contants from {@link UtilitiesSDK}
     * @param M         The data to hash.
     *
     * @return The resulting hash.
     *
     * @throws UtilitiesSDKException If hashing fails.
     */
    private static byte[] hashWithMechanism(byte mechanism, byte[] M) throws UtilitiesSDKException {
        UtilitiesSDKCryptoResponse response = UtilitiesSDK.hash(mechanism, M);
        int returnCode = response.getReturnCode();
        // A non-zero code from the hash call is raised as an exception carrying the same code, so
        // callers can pass it on unchanged.
        if (returnCode != 0) {
            throw new UtilitiesSDKException(returnCode);
        }
        return response.getOutputData();
    }

    /**
     * Calculate hash for the specified data <tt>M</tt>.
     *
     * @param digest The digest to use.
     * @param M      The data to hash.
     *
     * @return The resulting hash.
     *
     * @throws UtilitiesSDKException If hashing fails.
     */
    private static byte[] hashWithDigest(Digest digest, byte[] M) throws UtilitiesSDKException {
        return hashWithMechanism(getDigestMechanism(digest), M);
    }

    /**
     * Convert the specified integer to a byte array and calculate hash for <tt>N</tt>.
     *
     * @param mechanism One of the contants from {@link UtilitiesSDK}
     * @param N         The data to hash.
     *
     * @return The resulting hash.
     *
     * @throws UtilitiesSDKException If hashing fails.
     */
    private static byte[] hashIntegerWithMechanism(byte mechanism, BigInteger N) throws UtilitiesSDKException {
        // The unsigned encoding drops leading zero bytes, so both sides must use the same minimal
        // form for their hashes to match.
        return hashWithMechanism(mechanism, BigIntegers.asUnsignedByteArray(N));
    }

    /**
     * Convert the specified integer to a byte array and calculate hash for <tt>N</tt>.
     *
     * @param digest The digest to use.
     * @param N      The data to hash.
     *
     * @return The resulting hash.
     *
     * @throws UtilitiesSDKException If hashing fails.
     */
    static byte[] hashIntegerWithDigest(Digest digest, BigInteger N) throws UtilitiesSDKException {
        return hashWithDigest(digest, BigIntegers.asUnsignedByteArray(N));
    }

    /**
     * Construct a new byte array with the XOR of the corresponding bit.
     *
     * @param lhs One buffer.
     * @param rhs The other buffer.
     *
     * @return A new byte array with the XOR of each corresponding bit.
     */
    private static byte[] xorBytes(byte[] lhs, byte[] rhs) {
        // The output takes the shorter length; with one digest, H(N) and H(g) are the same length,
        // so nothing is lost.
        byte[] out = new byte[Math.min(lhs.length, rhs.length)];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (lhs[i] ^ rhs[i]);
        }
        return out;
    }

    /**
     * Calculate the verifier for the specified credentials.
     *
     * @return the verifier v
     */
    public static BigInteger calculateV(byte mechanism, BigInteger N, BigInteger g, byte[] salt, byte[] identity, byte[] password) throws UtilitiesSDKException {
        try {
            SRP6VascoUtils.validateMechanism(mechanism);
            SRP6VascoUtils.validateModulus(N);
            SRP6VascoUtils.validateGenerator(g);
            SRP6VascoUtils.validateSalt(salt);
            SRP6VascoUtils.validateIdentity(identity);
            SRP6VascoUtils.validatePassword(password);

            SRP6VerifierGenerator verifierGenerator = new SRP6VerifierGenerator();
            verifierGenerator.init(N, g, SRP6VascoUtils.createDigest(mechanism));
            // The verifier is built from the same checked salt, identity and password rules as the
            // client, so a value the client accepts also gives a verifier here.
            return verifierGenerator.generateVerifier(salt, identity, password);
        } catch (UtilitiesSDKException e) {
            throw e;
        } catch (Exception e) {
            throw new UtilitiesSDKException(-4299);
        }
    }

    /**
     * M1 = H( H(N) XOR H(g), H(I), s, A, B, K )
     *
     * @return M1
     */
    public static UtilitiesSDKCryptoResponse calculateClientEvidenceMessage(byte mechanism, BigInteger N, BigInteger g, BigInteger A, BigInteger B, byte[] K, byte[] identity, byte[] salt) {
        try {
            SRP6VascoUtils.validateMechanism(mechanism);
            SRP6VascoUtils.validateModulus(N);
            SRP6VascoUtils.validateGenerator(g);
            SRP6VascoUtils.validateModularElement(A, N);
            SRP6VascoUtils.validatePublicElement(B, N);
            SRP6VascoUtils.validateSessionKey(K);
            SRP6VascoUtils.validateIdentity(identity);
            SRP6VascoUtils.validateSalt(salt);

            // The order of the fields written below sets M1; client and server must use the same
            // order, or their M1 values will never match.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(xorBytes(hashIntegerWithMechanism(mechanism, N), hashIntegerWithMechanism(mechanism, g)));
            data.write(hashWithMechanism(mechanism, identity));
            // Salt and K are written as raw bytes; A and B use their minimal unsigned encoding,
            // with no length prefixes.
            data.write(salt);
            data.write(BigIntegers.asUnsignedByteArray(A));
            data.write(BigIntegers.asUnsignedByteArray(B));
            data.write(K);

            byte[] M1 = hashWithMechanism(mechanism, data.toByteArray());
            return new UtilitiesSDKCryptoResponse(0, M1);
        } catch (UtilitiesSDKException e) {
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        } catch (Exception e) {
            return new UtilitiesSDKCryptoResponse(-4299);
        }
    }

    /**
     * M2 = H(A, M1, K)
     *
     * @return M2
     */
    public static UtilitiesSDKCryptoResponse calculateServerEvidenceMessage(byte mechanism, byte[] clientEvidenceMessage, BigInteger A, byte[] K) {
        try {
            SRP6VascoUtils.validateMechanism(mechanism);
            SRP6VascoUtils.validateEvidenceMessage(clientEvidenceMessage);
            // A is only checked to be non-zero and within 256 bytes here, not against N, because N
            // is not passed in.
            SRP6VascoUtils.validateElement(A);
            SRP6VascoUtils.validateSessionKey(K);

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // M2 covers A, then M1, then K, in that order; the verify method rebuilds it the same
            // way.
            data.write(BigIntegers.asUnsignedByteArray(A));
            data.write(clientEvidenceMessage);
            data.write(K);

            byte[] M2 = hashWithMechanism(mechanism, data.toByteArray());
            return new UtilitiesSDKCryptoResponse(0, M2);
        } catch (UtilitiesSDKException e) {
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        } catch (Exception e) {
            return new UtilitiesSDKCryptoResponse(-4299);
        }
    }

    /**
     * Derive a key from the session key with HMAC-SHA256 over the label framed by fixed blocks.
     */
    public static UtilitiesSDKCryptoResponse deriveKey(byte[] key, byte label) {
        try {
            SRP6VascoUtils.validateSessionKey(key);

            // The message is 6 bytes: 01 00, the label, 00, 00 01; for a label of 5 it is 01 00 05
            // 00 00 01.
            byte[] firstBlock = {1, 0};
            byte[] secondBlock = {0, 1};
            ByteArrayOutputStream outputData = new ByteArrayOutputStream();
            outputData.write(firstBlock);
            outputData.write(label);
            outputData.write(0);
            outputData.write(secondBlock);
            byte[] message = outputData.toByteArray();

            // The HMAC is on SHA-256, so the derived key is 32 bytes long.
            return UtilitiesSDK.hmac(UtilitiesSDK.MEC_SHA256, message, key);
        } catch (UtilitiesSDKException e) {
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        } catch (Exception e) {
            return new UtilitiesSDKCryptoResponse(-4299);
        }
    }
}
