package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * <b>Response of a crypto service</b> <br/>
 * A return code (0 on success) and the output data.
 *
 */
public class UtilitiesSDKCryptoResponse {

    private final int returnCode;
    private final byte[] outputData;

    /**
     * Error-only form: getOutputData then returns null.
     */
    public UtilitiesSDKCryptoResponse(int returnCode) {

        this(returnCode, null);
    }

    public UtilitiesSDKCryptoResponse(int returnCode, byte[] outputData) {

        this.returnCode = returnCode;
        this.outputData = outputData;
    }

    /**
     * @return The return code, 0 on success.
     */
    public int getReturnCode() {

        return returnCode;
    }

    /**
     * @return The output data, or <code>null</code> on error.
     */
    public byte[] getOutputData() {

        // Returns the array that was passed in, not a copy, so changes made to it show through.
        return outputData;
    }
}
