/*
 * Decodes a hex secure channel message back into a UtilitiesSDKSecureChannelMessage, reversing the
 * generator's layout. It first checks that the input is hex of even length, then converts it to
 * bytes. The helpers then read the fixed 15-byte header, the body and the optional trailing 8-byte
 * tag in that order. The helpers depend on that order, because the body length and tag presence
 * use the message and protection types that parseHeader sets. Failures become error responses,
 * with -4299 for unexpected exceptions.
 */
package com.cyvevex.digipass.sdk.utils.utilities.sc;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelParseResponse;

public class UtilitiesSDKSecureChannelMessageParser implements UtilitiesSDKConstants {
    public static UtilitiesSDKSecureChannelParseResponse parseSecureChannelMessage(String secureChannelMessage) {
        try {
            if (secureChannelMessage == null) {
                throw new UtilitiesSDKException(-4213);
            } else if (!UtilitiesSDK.isHexaDecimal(secureChannelMessage)) {
                throw new UtilitiesSDKException(-4214);
            } else if (secureChannelMessage.length() % 2 != 0) {
                throw new UtilitiesSDKException(-4215);
            } else {
                UtilitiesSDKSecureChannelMessage parsedMessage = new UtilitiesSDKSecureChannelMessage();
                parsedMessage.rawData = secureChannelMessage;
                byte[] rawData = UtilitiesSDK.hexaToBytes(secureChannelMessage);
                parseHeader(rawData, parsedMessage);
                parseBody(rawData, parsedMessage);
                parseAuthenticationTag(rawData, parsedMessage);
                return new UtilitiesSDKSecureChannelParseResponse(0, parsedMessage);
            }
        } catch (UtilitiesSDKException e) {
            return new UtilitiesSDKSecureChannelParseResponse(e.getReturnErrorCode());
        } catch (Exception e) {
            return new UtilitiesSDKSecureChannelParseResponse(-4299, e);
        }
    }

    private static void parseHeader(byte[] rawData, UtilitiesSDKSecureChannelMessage message) throws UtilitiesSDKException {
        // The header, serial prefix, serial number and nonce take 15 bytes together, so shorter
        // input cannot hold them.
        if (rawData.length < 15) {
            throw new UtilitiesSDKException(-4215);
        }
        int header = readBigEndian(rawData, 0, 2);
        message.protocolVersion = (byte) ((header >> 12) & 15);
        message.messageType = (byte) ((header >> 6) & 63);
        message.protectionType = (byte) (header & 63);
        // Only protection type 1 marks the message as encrypted; type 17 still carries a tag but
        // leaves this flag false.
        message.encrypted = message.protectionType == 1;
        String prefix = toSerialPrefix(readBigEndian(rawData, 2, 2));
        int suffix = readBigEndian(rawData, 4, 3);
        // Three bytes can hold up to 16777215, but values above 9999999 would not fit the 7-digit
        // serial format and are rejected.
        if (suffix < 0 || suffix > 9999999) {
            throw new UtilitiesSDKException(-4214);
        }
        // Left-pads the number to 7 digits; for example, 255 becomes "0000255".
        message.serialNumber = prefix + createStringOfZeros(7 - String.valueOf(suffix).length()) + suffix;
        byte[] nonce = new byte[8];
        System.arraycopy(rawData, 7, nonce, 0, nonce.length);
        message.nonce = UtilitiesSDK.bytesToHexa(nonce);
    }

    private static void parseBody(byte[] rawData, UtilitiesSDKSecureChannelMessage message) throws UtilitiesSDKException {
        // Sets a minimum length per message type: type 0 needs 39 body bytes, type 1 needs 22 and
        // type 2 needs 2, while other types need only the header. A tagged message adds 8 bytes,
        // so type 1 with protection 17 needs 15 + 22 + 8 = 45 bytes.
        int totalSize = 15;
        switch (message.messageType) {
            case 0:
                totalSize = 15 + 39;
                break;
            case 1:
                totalSize = 15 + 22;
                break;
            case 2:
                totalSize = 15 + 2;
                break;
        }
        switch (message.protectionType) {
            case 1:
            case 17:
                totalSize += 8;
                break;
        }
        if (rawData.length < totalSize) {
            throw new UtilitiesSDKException(-4215);
        }
        // The body takes every byte after the header, so it may be longer than the minimum, or
        // empty for message types outside 0 to 2.
        int bodySize = rawData.length - 15;
        // Protection types 1 and 17 reserve the last 8 bytes as the tag, so the body is what lies
        // between.
        if (message.protectionType == 1 || message.protectionType == 17) {
            bodySize -= 8;
        }
        byte[] body = new byte[bodySize];
        System.arraycopy(rawData, 15, body, 0, body.length);
        message.body = UtilitiesSDK.bytesToHexa(body);
    }

    private static void parseAuthenticationTag(byte[] rawData, UtilitiesSDKSecureChannelMessage message) {
        if (message.protectionType == 1 || message.protectionType == 17) {
            byte[] authenticationTag = new byte[8];
            // The tag is always the last 8 bytes, which parseBody has already excluded from the
            // body.
            System.arraycopy(rawData, rawData.length - authenticationTag.length, authenticationTag, 0, authenticationTag.length);
            message.authenticationTag = UtilitiesSDK.bytesToHexa(authenticationTag);
        }
    }

    private static int readBigEndian(byte[] bytes, int offset, int nbBytes) {
        int value = 0;
        for (int i = offset; i < offset + nbBytes; i++) {
            // Adding 256 and taking the remainder turns a signed byte into the range 0 to 255. The
            // shift places the byte at offset first as the most significant. For example, the
            // bytes 0x10 and 0x81 give (0x10 << 8) + 0x81 = 4225.
            value += ((bytes[i] + 256) % 256) << (((nbBytes - i) + offset) - 1) * 8;
        }
        return value;
    }

    private static String createStringOfZeros(int nbZeros) {
        StringBuffer zeros = new StringBuffer();
        for (int i = 0; i < nbZeros; i++) {
            zeros.append("0");
        }
        return zeros.toString();
    }

    private static String toSerialPrefix(int input) {
        // Inverts the generator's base-40 packing: remainder3 is the last index, remainder2 the
        // middle one, and what remains after both is the first. An input of 64000 or more gives a
        // first index of 40, so charAt throws and the caller reports -4299.
        int remainder3 = input % 40;
        int remainder2 = ((input - remainder3) / 40) % 40;
        char[] serialChars = new char[3];
        serialChars[0] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%".charAt((((input - remainder3) / 40) - remainder2) / 40);
        serialChars[1] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%".charAt(remainder2);
        serialChars[2] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%".charAt(remainder3);
        return String.valueOf(serialChars);
    }
}
