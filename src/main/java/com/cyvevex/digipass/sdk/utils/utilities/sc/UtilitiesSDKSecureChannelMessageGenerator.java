/*
 * Turns a secure channel message into one uppercase hex string. The fields go in a fixed order: a
 * 2-byte header, a 2-byte serial prefix, a 3-byte serial number, an 8-byte nonce, the body, and
 * then an 8-byte authentication tag for protection types 1 and 17 only. Each helper checks its own
 * fields and appends to the shared buffer, so the call order sets the byte layout that the parser
 * reads back at fixed offsets. Any validation failure throws a UtilitiesSDKException whose code
 * becomes the error response, and any other exception is reported as -4299.
 */
package com.cyvevex.digipass.sdk.utils.utilities.sc;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelGenerateResponse;

public class UtilitiesSDKSecureChannelMessageGenerator implements UtilitiesSDKConstants {
    public static UtilitiesSDKSecureChannelGenerateResponse generateSecureChannelMessage(UtilitiesSDKSecureChannelMessage secureChannelMessage) {
        try {
            if (secureChannelMessage == null) {
                throw new UtilitiesSDKException(-4213);
            }
            StringBuffer buffer = new StringBuffer();
            appendHeader(secureChannelMessage, buffer);
            appendBody(secureChannelMessage, buffer);
            appendAuthenticationTag(secureChannelMessage, buffer);
            // Upper-casing the whole buffer also normalises lowercase hex that the caller passed
            // in the nonce, body or tag.
            return new UtilitiesSDKSecureChannelGenerateResponse(0, buffer.toString().toUpperCase());
        } catch (UtilitiesSDKException e) {
            return new UtilitiesSDKSecureChannelGenerateResponse(e.getReturnErrorCode());
        } catch (Exception e) {
            return new UtilitiesSDKSecureChannelGenerateResponse(-4299, e);
        }
    }

    private static void appendHeader(UtilitiesSDKSecureChannelMessage secureChannelMessage, StringBuffer buffer) throws UtilitiesSDKException {
        appendProtocolHeader(secureChannelMessage, buffer);
        appendSerialNumber(secureChannelMessage, buffer);
        appendNonce(secureChannelMessage, buffer);
    }

    private static void appendProtocolHeader(UtilitiesSDKSecureChannelMessage secureChannelMessage, StringBuffer buffer) throws UtilitiesSDKException {
        if (secureChannelMessage.protocolVersion < 0 || secureChannelMessage.protocolVersion > 15) {
            throw new UtilitiesSDKException(-4216);
        } else if (secureChannelMessage.messageType < 0 || secureChannelMessage.messageType > 63) {
            throw new UtilitiesSDKException(-4217);
        } else if (secureChannelMessage.protectionType < 0 || secureChannelMessage.protectionType > 63) {
            throw new UtilitiesSDKException(-4218);
        } else {
            // The version takes the top 4 bits, the type the next 6 and the protection type the
            // low 6, and the range checks keep the fields from overlapping. For example, version
            // 1, type 2 and protection 1 give 4096 + 128 + 1 = 4225, which is 0x1081 and is
            // written as "1081".
            int header = (secureChannelMessage.protocolVersion << 12) + (secureChannelMessage.messageType << 6) + secureChannelMessage.protectionType;
            byte[] headerBytes = new byte[2];
            // Splits the 16-bit header into two bytes, high byte first.
            headerBytes[0] = (byte) ((header >> 8) & 255);
            headerBytes[1] = (byte) (header & 255);
            buffer.append(UtilitiesSDK.bytesToHexa(headerBytes));
        }
    }

    private static void appendSerialNumber(UtilitiesSDKSecureChannelMessage secureChannelMessage, StringBuffer buffer) throws UtilitiesSDKException {
        String serialNumber = secureChannelMessage.serialNumber;
        if (serialNumber == null) {
            throw new UtilitiesSDKException(-4219);
        } else if (serialNumber.length() != 10) {
            throw new UtilitiesSDKException(-4220);
        } else {
            appendSerialPrefix(serialNumber, buffer);
            appendSerialDigits(serialNumber, buffer);
        }
    }

    private static void appendSerialPrefix(String serialNumber, StringBuffer buffer) throws UtilitiesSDKException {
        String prefix = serialNumber.substring(0, 3);
        char p3 = prefix.charAt(0);
        char p2 = prefix.charAt(1);
        char p1 = prefix.charAt(2);
        // Each prefix character is mapped to its index in a 40-character alphabet, and a character
        // outside it gives -1 and is rejected.
        int n3 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%".indexOf(p3);
        int n2 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%".indexOf(p2);
        int n1 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%".indexOf(p1);
        if (n3 == -1 || n2 == -1 || n1 == -1) {
            throw new UtilitiesSDKException(-4221);
        }
        // The three indexes form a base-40 number. For example, "AB1" gives 10*1600 + 11*40 + 1 =
        // 16441, which is 0x4039. The largest value, 63999, still fits in 2 bytes.
        StringBuffer buf = new StringBuffer(Integer.toHexString((n3 * 40 * 40) + (n2 * 40) + n1));
        // Left-pads to 4 hex digits so the prefix always takes exactly 2 bytes; for example, "000"
        // becomes "0000".
        while (buf.length() < 4) {
            buf.insert(0, '0');
        }
        buffer.append(buf.toString());
    }

    private static void appendSerialDigits(String serialNumber, StringBuffer buffer) throws UtilitiesSDKException {
        String digits = serialNumber.substring(3);
        if (!UtilitiesSDK.isDecimal(digits)) {
            throw new UtilitiesSDKException(-4221);
        }
        // Seven digits reach at most 9999999, which is 0x98967F and fits in 3 bytes. Padding keeps
        // the width at 6 hex digits; for example, "0000255" becomes "0000ff".
        StringBuffer buf = new StringBuffer(Integer.toHexString(Integer.parseInt(digits)));
        while (buf.length() < 6) {
            buf.insert(0, '0');
        }
        buffer.append(buf.toString());
    }

    private static void appendNonce(UtilitiesSDKSecureChannelMessage secureChannelMessage, StringBuffer buffer) throws UtilitiesSDKException {
        String nonce = secureChannelMessage.nonce;
        if (nonce == null) {
            throw new UtilitiesSDKException(-4222);
        } else if (nonce.length() != 16) {
            throw new UtilitiesSDKException(-4223);
        } else if (!UtilitiesSDK.isHexaDecimal(nonce)) {
            throw new UtilitiesSDKException(-4224);
        } else {
            buffer.append(nonce);
        }
    }

    private static void appendBody(UtilitiesSDKSecureChannelMessage secureChannelMessage, StringBuffer buffer) throws UtilitiesSDKException {
        String body = secureChannelMessage.body;
        if (body == null) {
            throw new UtilitiesSDKException(-4225);
        } else if (body.length() == 0 || body.length() > 1024 || body.length() % 2 != 0) {
            throw new UtilitiesSDKException(-4226);
        } else if (!UtilitiesSDK.isHexaDecimal(body)) {
            throw new UtilitiesSDKException(-4227);
        } else {
            buffer.append(body);
        }
    }

    private static void appendAuthenticationTag(UtilitiesSDKSecureChannelMessage secureChannelMessage, StringBuffer buffer) throws UtilitiesSDKException {
        // Only protection types 1 and 17 carry a tag; for any other type the authenticationTag
        // field is ignored and nothing is appended.
        if (secureChannelMessage.protectionType == 1 || secureChannelMessage.protectionType == 17) {
            String authenticationTag = secureChannelMessage.authenticationTag;
            if (authenticationTag == null) {
                throw new UtilitiesSDKException(-4228);
            } else if (authenticationTag.length() != 16) {
                throw new UtilitiesSDKException(-4229);
            } else if (!UtilitiesSDK.isHexaDecimal(authenticationTag)) {
                throw new UtilitiesSDKException(-4230);
            } else {
                buffer.append(authenticationTag);
            }
        }
    }
}
