package com.cyvevex.digipass.sdk.utils.utilities.responses;

/**
 * <b>Response of the secure channel message generation</b> <br/>
 * A return code (0 on success), the generated message in hexadecimal and the cause of a failure.
 *
 */
public class UtilitiesSDKSecureChannelGenerateResponse {

    private final int returnCode;
    private final String secureChannelMessage;
    private final Throwable cause;

    /**
     * Error without a cause: message and cause are both null.
     */
    public UtilitiesSDKSecureChannelGenerateResponse(int returnCode) {

        this(returnCode, null, null);
    }

    public UtilitiesSDKSecureChannelGenerateResponse(int returnCode, String secureChannelMessage) {

        this(returnCode, secureChannelMessage, null);
    }

    /**
     * Failure with its cause; the message stays null.
     */
    public UtilitiesSDKSecureChannelGenerateResponse(int returnCode, Throwable cause) {

        this(returnCode, null, cause);
    }

    /**
     * Every public constructor ends here, and the fields never change afterwards.
     */
    private UtilitiesSDKSecureChannelGenerateResponse(int returnCode, String secureChannelMessage, Throwable cause) {

        this.returnCode = returnCode;
        this.secureChannelMessage = secureChannelMessage;
        this.cause = cause;
    }

    public int getReturnCode() {

        return returnCode;
    }

    public String getSecureChannelMessage() {

        return secureChannelMessage;
    }

    public Throwable getCause() {

        return cause;
    }
}
