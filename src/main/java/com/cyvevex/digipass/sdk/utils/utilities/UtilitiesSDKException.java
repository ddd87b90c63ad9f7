package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * <b>Exception of the Utilities SDK</b> <br/>
 * It carries the return code of the failed operation.
 *
 */
public class UtilitiesSDKException extends Exception {

    private final int returnErrorCode;

    public UtilitiesSDKException(int returnErrorCode) {

        this(returnErrorCode, null);
    }

    public UtilitiesSDKException(int returnErrorCode, Throwable cause) {

        // The message carries the code, e.g. "Utilities SDK error -4206" for code -4206.
        super("Utilities SDK error " + returnErrorCode, cause);
        this.returnErrorCode = returnErrorCode;
    }

    /**
     * @return The return code of the failed operation.
     */
    public int getReturnErrorCode() {

        return returnErrorCode;
    }
}
