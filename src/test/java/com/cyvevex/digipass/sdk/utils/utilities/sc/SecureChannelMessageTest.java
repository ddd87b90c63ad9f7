/*
 * Round-trips secure channel messages through UtilitiesSDK.generateSecureChannelMessage, which
 * turns a message's public fields into a hex string, and parseSecureChannelMessage, which reads
 * such a string back. Each call answers with a response whose return code is 0 on success, and the
 * generator's output is fed to the parser. Error cases change one field of an otherwise valid
 * message and read the code generate returns, then pass hand-built strings to parse.
 */
package com.cyvevex.digipass.sdk.utils.utilities.sc;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelGenerateResponse;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelParseResponse;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SecureChannelMessageTest {

    /**
     * Builds a valid message with a 16-digit nonce, a 10-digit body and a 16-digit tag, all in
     * hex, so that any error comes from the one field a test changes.
     */
    private static UtilitiesSDKSecureChannelMessage message(int protectionType, String serialNumber) {
        UtilitiesSDKSecureChannelMessage message = new UtilitiesSDKSecureChannelMessage();
        message.protocolVersion = 1;
        message.messageType = 2;
        message.protectionType = (byte) protectionType;
        message.serialNumber = serialNumber;
        message.nonce = "0102030405060708";
        message.body = "A1B2C3D4E5";
        message.authenticationTag = "1122334455667788";
        return message;
    }

    private static UtilitiesSDKSecureChannelMessage roundTrip(UtilitiesSDKSecureChannelMessage message) {
        UtilitiesSDKSecureChannelGenerateResponse generated = UtilitiesSDK.generateSecureChannelMessage(message);
        assertEquals(0, generated.getReturnCode());
        // Parsing the generated string must succeed, and the parsed rawData must be that same
        // string.
        UtilitiesSDKSecureChannelParseResponse parsed = UtilitiesSDK.parseSecureChannelMessage(generated.getSecureChannelMessage());
        assertEquals(0, parsed.getReturnCode());
        assertEquals(generated.getSecureChannelMessage(), parsed.getMessage().rawData);
        return parsed.getMessage();
    }

    @Test
    void generateAndParse() {
        UtilitiesSDKSecureChannelMessage message = message(1, "ABC1234567");
        String hex = UtilitiesSDK.generateSecureChannelMessage(message).getSecureChannelMessage();
        // The generated hex must start with 1081 for version 1, type 2 and protection 1, and the
        // hand-built parse inputs below use the same start.
        assertTrue(hex.startsWith("1081"), hex);
        UtilitiesSDKSecureChannelMessage parsed = roundTrip(message);
        assertEquals(1, parsed.protocolVersion);
        assertEquals(2, parsed.messageType);
        assertEquals(1, parsed.protectionType);
        assertEquals("ABC1234567", parsed.serialNumber);
        assertEquals(message.nonce, parsed.nonce);
        assertEquals(message.body, parsed.body);
        assertEquals(message.authenticationTag, parsed.authenticationTag);
        // Protection type 1 marks the parsed message as encrypted.
        assertTrue(parsed.encrypted);
    }

    @Test
    void serialAlphabetAndUntaggedProtection() {
        // A serial containing = and & survives the round trip unchanged.
        assertEquals("A=&0000042", roundTrip(message(17, "A=&0000042")).serialNumber);
        // Protection type 2 carries no tag: the body runs to the end of the message
        UtilitiesSDKSecureChannelMessage parsed = roundTrip(message(2, "ABC1234567"));
        assertEquals("A1B2C3D4E5", parsed.body);
        assertNull(parsed.authenticationTag);
        // A message with no tag is also not marked encrypted.
        assertFalse(parsed.encrypted);
        // A short message of a tagless type is not read as having a tag
        UtilitiesSDKSecureChannelMessage shortMessage = message(2, "ABC1234567");
        shortMessage.body = "A1B2";
        assertEquals("A1B2", roundTrip(shortMessage).body);
    }

    /**
     * Sets one public field by name through reflection, so a single helper reaches every field.
     * The value's boxed type must match the field, which is why byte fields get a byte cast:
     * Field.set will not narrow an Integer to byte.
     */
    private static int generateError(String field, Object value) throws ReflectiveOperationException {
        UtilitiesSDKSecureChannelMessage message = message(1, "ABC1234567");
        UtilitiesSDKSecureChannelMessage.class.getField(field).set(message, value);
        return UtilitiesSDK.generateSecureChannelMessage(message).getReturnCode();
    }

    @Test
    void errorPaths() throws ReflectiveOperationException {
        // A null message gives -4213, the same code parse gives for a null string.
        assertEquals(-4213, UtilitiesSDK.generateSecureChannelMessage(null).getReturnCode());
        // Version 16, type 64 and protection -1 are each refused with their own code.
        assertEquals(-4216, generateError("protocolVersion", (byte) 16));
        assertEquals(-4217, generateError("messageType", (byte) 64));
        assertEquals(-4218, generateError("protectionType", (byte) -1));
        // Serial checks: null, nine characters instead of ten, lowercase letters with a symbol,
        // and a letter among the trailing digits.
        assertEquals(-4219, generateError("serialNumber", null));
        assertEquals(-4220, generateError("serialNumber", "ABC123456"));
        assertEquals(-4221, generateError("serialNumber", "ab!1234567"));
        assertEquals(-4221, generateError("serialNumber", "ABC12345X7"));
        // The nonce and the tag each need 16 hex digits. Null, only 8 digits, and a non-hex G each
        // give a separate code.
        assertEquals(-4222, generateError("nonce", null));
        assertEquals(-4223, generateError("nonce", "01020304"));
        assertEquals(-4224, generateError("nonce", "010203040506070G"));
        // An empty body and an odd digit count share -4226, while the non-hex body ZZ gives -4227.
        assertEquals(-4225, generateError("body", null));
        assertEquals(-4226, generateError("body", ""));
        assertEquals(-4226, generateError("body", "ABC"));
        assertEquals(-4227, generateError("body", "ZZ"));
        assertEquals(-4228, generateError("authenticationTag", null));
        assertEquals(-4229, generateError("authenticationTag", "11223344"));
        assertEquals(-4230, generateError("authenticationTag", "112233445566778G"));

        assertEquals(-4213, UtilitiesSDK.parseSecureChannelMessage(null).getReturnCode());
        // Non-hex characters give -4214, and a string of only 16 digits gives -4215.
        assertEquals(-4214, UtilitiesSDK.parseSecureChannelMessage("1081XYZ").getReturnCode());
        assertEquals(-4215, UtilitiesSDK.parseSecureChannelMessage("1081000000000000").getReturnCode());
        // Protection type 1 needs room for the 8-byte tag after the body
        assertEquals(-4215, UtilitiesSDK.parseSecureChannelMessage("1081" + "0000000000" + "0102030405060708" + "A1B2").getReturnCode());
        // A message with a hex digit missing has no whole last byte
        assertEquals(-4215, UtilitiesSDK.parseSecureChannelMessage("1082" + "0000000000" + "0102030405060708" + "A1B2C").getReturnCode());
    }
}
