/*
 * Runs each Utilities SDK service once and prints what it returns: a SHA-256 digest, an AES-CBC
 * round trip, a secure channel message built and then parsed back, an SRP-6 key agreement between
 * a client and a server in the same process, a white-box AES-CTR encryption and two password
 * checks. Each call's output is read straight from its response, and no return code is checked.
 * Two values are shared between steps: the digest from the first step supplies the authentication
 * tag, and the AES initial vector is used again for the white-box step.
 */
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessage;
import com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoClient;
import com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoServer;
import com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoUtils;

import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A short tour of the Utilities SDK, as an app would use it.
 */
public class UtilitiesSDKExample {

    public static void main(String[] args) throws Exception {
        System.out.println("Utilities SDK:      " + UtilitiesSDK.VERSION);
        byte[] text = "Hello, Utilities SDK".getBytes(StandardCharsets.UTF_8);

        // Hash
        byte[] digest = UtilitiesSDK.hash(UtilitiesSDKConstants.MEC_SHA256, text).getOutputData();
        System.out.println("SHA-256:            " + UtilitiesSDK.bytesToHexa(digest));

        // AES-CBC (mode 2) on data padded to the block size
        byte[] key = UtilitiesSDK.generateRandomByteArray(16).getOutputData();
        byte[] iv = UtilitiesSDK.generateRandomByteArray(16).getOutputData();
        // copyOf adds 12 zero bytes to the 20-byte text, giving 32 bytes, which is two whole
        // 16-byte AES blocks.
        byte[] plain = Arrays.copyOf(text, 32);
        byte[] cipher = UtilitiesSDK.encrypt(UtilitiesSDKConstants.MEC_AES, (byte) 2, key, iv, plain).getOutputData();
        byte[] back = UtilitiesSDK.decrypt(UtilitiesSDKConstants.MEC_AES, (byte) 2, key, iv, cipher).getOutputData();
        System.out.println("AES-CBC:            " + UtilitiesSDK.bytesToHexa(cipher));
        // trim also removes the trailing zero bytes, because String.trim drops every character up
        // to U+0020.
        System.out.println("decrypted:          " + new String(back, StandardCharsets.UTF_8).trim());

        // Secure channel message
        UtilitiesSDKSecureChannelMessage message = new UtilitiesSDKSecureChannelMessage();
        message.protocolVersion = 1;
        message.messageType = 3;
        // Protection type 17 means HMAC-SHA256 only, so the body is carried as plain hexadecimal.
        message.protectionType = 17;
        // The serial number field takes 10 characters.
        message.serialNumber = "ABC1234567";
        message.nonce = UtilitiesSDK.bytesToHexa(UtilitiesSDK.generateRandomByteArray(8).getOutputData());
        message.body = UtilitiesSDK.bytesToHexa(text);
        // The tag field holds 8 bytes in hexadecimal, so only the first 8 bytes of the digest are
        // used.
        message.authenticationTag = UtilitiesSDK.bytesToHexa(Arrays.copyOf(digest, 8));
        String hex = UtilitiesSDK.generateSecureChannelMessage(message).getSecureChannelMessage();
        UtilitiesSDKSecureChannelMessage parsed = UtilitiesSDK.parseSecureChannelMessage(hex).getMessage();
        System.out.println("secure channel:     " + hex);
        // The parsed body is still hexadecimal, so it is turned back into bytes before it is
        // printed as text.
        System.out.println("parsed back:        serial " + parsed.serialNumber + ", body "
                + new String(UtilitiesSDK.hexaToBytes(parsed.body), StandardCharsets.UTF_8));

        // SRP-6 exchange with SHA-256
        BigInteger N = SRP6StandardGroups.rfc5054_2048.getN();
        BigInteger g = SRP6StandardGroups.rfc5054_2048.getG();
        byte[] salt = UtilitiesSDK.generateRandomByteArray(16).getOutputData();
        byte[] identity = "alice".getBytes(StandardCharsets.UTF_8);
        byte[] password = "correct horse".getBytes(StandardCharsets.UTF_8);
        SecureRandom random = new SecureRandom();
        SRP6VascoServer server = new SRP6VascoServer();
        // The server is given only the verifier v, which comes from the salt, identity and
        // password. The password itself never reaches the server.
        BigInteger v = SRP6VascoUtils.calculateV(UtilitiesSDKConstants.MEC_SHA256, N, g, salt, identity, password);
        server.init(N, g, v, UtilitiesSDKConstants.MEC_SHA256, random);
        // Both public values must exist before either side computes its secret, because each side
        // needs the other's value.
        BigInteger B = server.generateServerCredentials();
        SRP6VascoClient client = new SRP6VascoClient();
        client.init(N, g, UtilitiesSDKConstants.MEC_SHA256, random);
        BigInteger A = client.generateClientCredentials();
        // The client passes back its own private value a together with both public values. If the
        // password matches the verifier, it hashes the same secret as the server.
        byte[] clientKey = client.calculateHashedSecret(B, A, client.getPrivA(), salt, identity, password).getOutputData();
        byte[] serverKey = server.calculateHashedSecret(B, server.getPrivB(), A).getOutputData();
        System.out.println("SRP-6 client key:   " + UtilitiesSDK.bytesToHexa(clientKey));
        System.out.println("SRP-6 server key:   " + UtilitiesSDK.bytesToHexa(serverKey));
        System.out.println("keys match:         " + Arrays.equals(clientKey, serverKey));

        // White-box AES-CTR with the master-key tables
        UtilitiesSDKCryptoResponse wbc = UtilitiesSDK.encryptAESCTRWithMasterKey(iv, text);
        System.out.println("white-box AES-CTR:  " + UtilitiesSDK.bytesToHexa(wbc.getOutputData()));

        // Password weakness
        for (String pin : new String[] {"123456", "730915"}) {
            System.out.println("password " + pin + " weak: " + UtilitiesSDK.isPasswordWeak(pin));
        }
    }
}
