package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;

/**
 * <b>An encoding matrix read from the table file</b> <br/>
 * The matrix (<code>null</code> on error), an unused extra value and the error code (0 on success).
 *
 */
public class EncodingResult {

    /**
     * Set only when errorCode is 0.
     */
    public MzdMatrix matrix;
    public Object extra;
    public int errorCode;
}
