package com.cyvevex.digipass.sdk.utils.utilities.wbc;

/**
 * <b>A table read from the table file</b> <br/>
 * The decrypted table (<code>null</code> on error) and the error code (0 on success).
 *
 */
public class MacResult {

    /**
     * Null unless errorCode is 0.
     */
    public byte[] data;
    public int errorCode;
}
