/*
 * Runs a full SRP-6 exchange with the SDK's client, server and helper classes over BouncyCastle's
 * 2048-bit group, using mechanism 3 throughout. The steps come in a fixed order. First compute the
 * verifier v from salt, identity and password, and init each side. Then generate the public values
 * B and A, and compute the hashed secret on both sides. Finally, the server checks the client
 * evidence M1 and the client checks the server evidence M2. Error cases cover both thrown codes
 * and codes returned in responses.
 */
package com.cyvevex.digipass.sdk.utils.utilities.srp;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;

import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import static org.junit.jupiter.api.Assertions.*;

class SRP6Test {

    private static final BigInteger N = SRP6StandardGroups.rfc5054_2048.getN();
    private static final BigInteger g = SRP6StandardGroups.rfc5054_2048.getG();
    private static final byte[] SALT = UtilitiesSDK.hexaToBytes("0102030405060708090A0B0C0D0E0F10");
    private static final byte[] IDENTITY = "alice".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PASSWORD = "correct horse".getBytes(StandardCharsets.US_ASCII);
    private final SecureRandom random = new SecureRandom();

    /**
     * Runs the call, requires it to throw a UtilitiesSDKException, and compares the exception's
     * return error code. This is for methods that throw rather than answer with a code.
     */
    private static void assertCode(int expected, Executable call) {
        assertEquals(expected, assertThrows(UtilitiesSDKException.class, call).getReturnErrorCode());
    }

    @Test
    void wholeExchange() throws UtilitiesSDKException {
        // Only the server is given v, while the client receives salt, identity and password later
        // in calculateHashedSecret.
        BigInteger v = SRP6VascoUtils.calculateV((byte) 3, N, g, SALT, IDENTITY, PASSWORD);
        SRP6VascoServer server = new SRP6VascoServer();
        server.init(N, g, v, (byte) 3, random);
        // Both public values must exist before either side computes the secret, since the client
        // needs B and the server needs A.
        BigInteger B = server.generateServerCredentials();
        SRP6VascoClient client = new SRP6VascoClient();
        client.init(N, g, (byte) 3, random);
        BigInteger A = client.generateClientCredentials();

        // Each side combines its own private value, from getPrivA or getPrivB, with the peer's
        // public value. Equal 32-byte outputs show the two sides agreed.
        byte[] clientKey = client.calculateHashedSecret(B, A, client.getPrivA(), SALT, IDENTITY, PASSWORD).getOutputData();
        byte[] serverKey = server.calculateHashedSecret(B, server.getPrivB(), A).getOutputData();
        assertEquals(32, clientKey.length);
        assertArrayEquals(clientKey, serverKey);

        // M1 is computed from A, B, the secret, the identity and the salt, and the server checks
        // it against its own key.
        byte[] m1 = SRP6VascoUtils.calculateClientEvidenceMessage((byte) 3, N, g, A, B, clientKey, IDENTITY, SALT).getOutputData();
        assertTrue(server.verifyClientEvidenceMessage(m1, A, B, serverKey, SALT, IDENTITY));
        // M2 is derived from M1, A and the server key, so the client can verify it only after M1
        // exists.
        byte[] m2 = SRP6VascoUtils.calculateServerEvidenceMessage((byte) 3, m1, A, serverKey).getOutputData();
        assertTrue(client.verifyServerEvidenceMessage(m2, m1, A, clientKey));

        // deriveKey with label 5 must equal HMAC-SHA256 keyed with the secret over the bytes 1, 0,
        // 5, 0, 0, 1, which puts the label in the third byte.
        assertArrayEquals(UtilitiesSDK.hmac((byte) 3, new byte[] {1, 0, 5, 0, 0, 1}, clientKey).getOutputData(),
                SRP6VascoUtils.deriveKey(clientKey, (byte) 5).getOutputData());

        // A wrong password gives another secret, and its evidence is refused
        byte[] wrongKey = client.calculateHashedSecret(B, A, client.getPrivA(), SALT, IDENTITY,
                "wrong horse!".getBytes(StandardCharsets.US_ASCII)).getOutputData();
        assertFalse(java.util.Arrays.equals(serverKey, wrongKey));
        byte[] wrongM1 = SRP6VascoUtils.calculateClientEvidenceMessage((byte) 3, N, g, A, B, wrongKey, IDENTITY, SALT).getOutputData();
        assertFalse(server.verifyClientEvidenceMessage(wrongM1, A, B, serverKey, SALT, IDENTITY));
    }

    @Test
    void errorPaths() throws UtilitiesSDKException {
        SRP6VascoClient client = new SRP6VascoClient();
        SRP6VascoServer server = new SRP6VascoServer();
        // Before init, generating credentials throws on both sides, while the server's
        // calculateHashedSecret returns the same -4260 in its response instead.
        assertCode(-4259, client::generateClientCredentials);
        assertCode(-4260, server::generateServerCredentials);
        assertEquals(-4260, server.calculateHashedSecret(g, g, g).getReturnCode());

        // calculateV checks: a 2-byte salt, a null salt, a 3-byte identity, a 3-byte password, a
        // null password and mechanism 4 each give their own code.
        assertCode(-4249, () -> SRP6VascoUtils.calculateV((byte) 3, N, g, new byte[] {1, 2}, IDENTITY, PASSWORD));
        assertCode(-4211, () -> SRP6VascoUtils.calculateV((byte) 3, N, g, null, IDENTITY, PASSWORD));
        assertCode(-4248, () -> SRP6VascoUtils.calculateV((byte) 3, N, g, SALT, new byte[] {1, 2, 3}, PASSWORD));
        assertCode(-4255, () -> SRP6VascoUtils.calculateV((byte) 3, N, g, SALT, IDENTITY, "abc".getBytes(StandardCharsets.US_ASCII)));
        assertCode(-4254, () -> SRP6VascoUtils.calculateV((byte) 3, N, g, SALT, IDENTITY, null));
        assertCode(-4201, () -> SRP6VascoUtils.calculateV((byte) 4, N, g, SALT, IDENTITY, PASSWORD));

        client.init(N, g, (byte) 3, random);
        BigInteger A = client.generateClientCredentials();
        // A B of zero and a B equal to N are both refused, since both are zero modulo N.
        assertEquals(-4233, client.calculateHashedSecret(BigInteger.ZERO, A, client.getPrivA(), SALT, IDENTITY, PASSWORD).getReturnCode());
        assertEquals(-4233, client.calculateHashedSecret(N, A, client.getPrivA(), SALT, IDENTITY, PASSWORD).getReturnCode());

        byte[] key = new byte[32];
        key[0] = 1;
        // Server evidence checks: a 31-byte M1, a 16-byte M2 and a 1-byte key each throw, while
        // calculateServerEvidenceMessage reports a 20-byte M1 through its response code.
        assertCode(-4251, () -> client.verifyServerEvidenceMessage(key, new byte[31], A, key));
        assertCode(-4253, () -> client.verifyServerEvidenceMessage(new byte[16], key, A, key));
        assertCode(-4204, () -> client.verifyServerEvidenceMessage(key, key, A, new byte[] {1}));
        assertEquals(-4251, SRP6VascoUtils.calculateServerEvidenceMessage((byte) 3, new byte[20], A, key).getReturnCode());
    }
}
