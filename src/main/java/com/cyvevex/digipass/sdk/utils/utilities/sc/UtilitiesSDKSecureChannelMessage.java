package com.cyvevex.digipass.sdk.utils.utilities.sc;

/**
 * <b>Secure channel message</b> <br/>
 * The fields of a secure channel message, filled by the application before generation or by the
 * parser.
 *
 */
public class UtilitiesSDKSecureChannelMessage {

    /** The protocol version (0 to 15). */
    public byte protocolVersion;

    /** The message type: 0 licence activation, 1 instance activation, 2 deactivation, 3 request, 4 response. */
    public byte messageType;

    /** The protection type: 0 none, 1 HMAC-SHA256 with the body AES-CTR encrypted, 17 HMAC-SHA256 only. */
    public byte protectionType;

    /** The serial number (10 characters). */
    public String serialNumber;

    /** The nonce (8 bytes in hexadecimal). */
    public String nonce;

    /** The body (in hexadecimal). */
    public String body;

    /** The authentication tag (8 bytes in hexadecimal), for protection types 1 and 17. */
    public String authenticationTag;

    /** The whole message in hexadecimal, as parsed. */
    public String rawData;

    /** Whether the body is encrypted. */
    public boolean encrypted;
}
