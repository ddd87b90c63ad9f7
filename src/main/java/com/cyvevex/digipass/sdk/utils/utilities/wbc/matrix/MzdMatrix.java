package com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix;

/**
 * <b>Dense matrix over GF(2)</b> <br/>
 * The matrix as the white-box table file stores it: entry (r, c) is bit (c % 64) of
 * <code>rows[r][c / 64]</code>, least significant bit first.
 *
 */
public class MzdMatrix {

    public int nrows;
    public int ncols;
    public int width;
    public int rowstride;
    public int offset_vector;
    public int row_offset;
    public short offset;
    public byte flags;
    public byte blockrows_log;
    public long high_bitmask;
    public long low_bitmask;
    public long[][] rows;

    public MzdMatrix(int nrows, int ncols) {

        this.nrows = nrows;
        this.ncols = ncols;
        // Each row gets ncols words, so the word index c / 64 stays in range for every column c
        // below ncols.
        this.rows = new long[nrows][ncols];
    }
}
