package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCrypto;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * <b>White-box AES-128</b> <br/>
 * Encrypts with white-box tables, one block or data in a mode of operation.
 * The tables only encrypt: decryption works in the modes that use the forward cipher only (CFB, CTR).
 *
 */
public final class WhiteBoxAes {

    /**
     * The master-key table file, among the resources of the library.
     */
    private static final String MASTER_KEY_TABLES = "/com/cyvevex/digipass/sdk/utils/utilities/wbc/master_key_tables.txt";

    /**
     * Tags of the tables (T01 to T12) and of their MACs (M01 to M12) in a table file.
     */
    private static final String[] TAGS = {"T01", "T02", "T03", "T04", "T05", "T06", "T07", "T08", "T09", "T10", "T11", "T12"};
    /**
     * MAC_TAGS[i] pairs with TAGS[i]. load reads each table with the tags at the same index, with
     * index 10 for the final decoding and 11 for the output nibble maps.
     */
    private static final String[] MAC_TAGS = {"M01", "M02", "M03", "M04", "M05", "M06", "M07", "M08", "M09", "M10", "M11", "M12"};

    /**
     * The master-key tables, loaded at the first use.
     */
    private static Tables masterTables = null;

    /**
     * <b>Encrypt one block</b> <br/>
     * @param dataIn The 16-byte block.
     * @return The encrypted block.
     */
    public static UtilitiesSDKCryptoResponse encryptBlock(
            MzdMatrix initial_encoding, byte[][][][] typeIA_input_sbox, byte[][][][] typeIAs, byte[][][][][] typeIV_IAs,
            byte[][][][][] typeIIs, byte[][][][][][] typeIV_IIs, byte[][][][][] typeIIIs, byte[][][][][][] typeIV_IIIs,
            byte[][][][] typeIBs, byte[][][][][] typeIV_IBs, MzdMatrix final_decoding, byte[][][][] typeIB_output_sbox_inv,
            byte[] dataIn) {

        // The checks run in a fixed order: null data gives -4205, invalid tables -4231, and a
        // length other than 16 gives -4206. When several fail, the first one decides the code.
        Tables tables = new Tables(initial_encoding, typeIA_input_sbox, typeIAs, typeIV_IAs, typeIIs, typeIV_IIs,
                typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, final_decoding, typeIB_output_sbox_inv);
        byte[] out = new byte[16];

        if (dataIn == null) {

            return new UtilitiesSDKCryptoResponse(-4205);
        }

        if (!tables.isValid()) {

            return new UtilitiesSDKCryptoResponse(-4231);
        }

        if (dataIn.length != 16) {

            return new UtilitiesSDKCryptoResponse(-4206);
        }

        // The block is evaluated straight from the tables, with no mode of operation applied.
        tables.encryptBlock(dataIn, 0, out, 0);

        return new UtilitiesSDKCryptoResponse(0, out);
    }

    /**
     * <b>Encrypt data in a mode</b> <br/>
     * @param nMec The mechanism (3: AES).
     * @param nMode The mode (1 ECB, 2 CBC, 3 CFB 8-bit, 4 CTR).
     * @param initialVector The initial vector (16 bytes; required in CTR).
     * @param dataIn The data to encrypt.
     * @return The encrypted data.
     */
    public static UtilitiesSDKCryptoResponse encrypt(
            byte nMec, byte nMode,
            MzdMatrix initial_encoding, byte[][][][] typeIA_input_sbox, byte[][][][] typeIAs, byte[][][][][] typeIV_IAs,
            byte[][][][][] typeIIs, byte[][][][][][] typeIV_IIs, byte[][][][][] typeIIIs, byte[][][][][][] typeIV_IIIs,
            byte[][][][] typeIBs, byte[][][][][] typeIV_IBs, MzdMatrix final_decoding, byte[][][][] typeIB_output_sbox_inv,
            byte[] initialVector, byte[] dataIn) {

        // A new Tables wraps the caller's arrays for each call; the arrays are referenced, not
        // copied.
        return process(true, nMec, nMode, new Tables(initial_encoding, typeIA_input_sbox, typeIAs, typeIV_IAs, typeIIs,
                typeIV_IIs, typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, final_decoding, typeIB_output_sbox_inv),
                initialVector, dataIn);
    }

    /**
     * <b>Decrypt data in a mode</b> <br/>
     * Only CFB (3) and CTR (4): the tables do not decrypt a block.
     *
     * @param nMec The mechanism (3: AES).
     * @param nMode The mode (3 CFB 8-bit, 4 CTR).
     * @param initialVector The initial vector (16 bytes; required in CTR).
     * @param dataIn The data to decrypt.
     * @return The decrypted data.
     */
    public static UtilitiesSDKCryptoResponse decrypt(
            byte nMec, byte nMode,
            MzdMatrix initial_encoding, byte[][][][] typeIA_input_sbox, byte[][][][] typeIAs, byte[][][][][] typeIV_IAs,
            byte[][][][][] typeIIs, byte[][][][][][] typeIV_IIs, byte[][][][][] typeIIIs, byte[][][][][][] typeIV_IIIs,
            byte[][][][] typeIBs, byte[][][][][] typeIV_IBs, MzdMatrix final_decoding, byte[][][][] typeIB_output_sbox_inv,
            byte[] initialVector, byte[] dataIn) {

        return process(false, nMec, nMode, new Tables(initial_encoding, typeIA_input_sbox, typeIAs, typeIV_IAs, typeIIs,
                typeIV_IIs, typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, final_decoding, typeIB_output_sbox_inv),
                initialVector, dataIn);
    }

    /**
     * <b>AES-CTR encryption with the master-key tables</b> <br/>
     * @param iv The 16-byte initial vector.
     * @param dataIn The data to encrypt.
     * @return The encrypted data.
     */
    public static UtilitiesSDKCryptoResponse encryptCtrWithMasterKey(byte[] iv, byte[] dataIn) {

        // getMasterTables returns null when the file is missing or fails to load; process then
        // returns -4231.
        return process(true, UtilitiesSDKConstants.MEC_AES, (byte) 4, getMasterTables(), iv, dataIn);
    }

    /**
     * <b>AES-CTR decryption with the master-key tables</b> <br/>
     * @param iv The 16-byte initial vector.
     * @param dataIn The data to decrypt.
     * @return The decrypted data.
     */
    public static UtilitiesSDKCryptoResponse decryptCtrWithMasterKey(byte[] iv, byte[] dataIn) {

        // CTR decryption runs the forward cipher, so the same encrypt-only tables serve both
        // directions.
        return process(false, UtilitiesSDKConstants.MEC_AES, (byte) 4, getMasterTables(), iv, dataIn);
    }

    /**
     * <b>Runs the white-box block function in a mode</b> <br/>
     * Through the mode engine of UtilitiesSDKCrypto.
     */
    private static UtilitiesSDKCryptoResponse process(boolean encrypt, byte nMec, byte nMode, Tables tables,
                                                      byte[] iv, byte[] dataIn) {

        // Check order: null data -4205, mechanism -4201, mode -4202, tables -4231, block length
        // -4206, IV length -4207, missing CTR IV -4232.
        if (dataIn == null) {

            return new UtilitiesSDKCryptoResponse(-4205);
        }

        // Only AES
        if (nMec != UtilitiesSDKConstants.MEC_AES) {

            return new UtilitiesSDKCryptoResponse(-4201);
        }

        // ECB and CBC decrypt would need the inverse cipher, which the tables do not give
        if (nMode < 1 || nMode > 4 || (!encrypt && nMode < 3)) {

            // Example: decrypting in mode 2 (CBC) returns -4202.
            return new UtilitiesSDKCryptoResponse(-4202);
        }

        if (tables == null || !tables.isValid()) {

            return new UtilitiesSDKCryptoResponse(-4231);
        }

        // ECB and CBC need whole blocks
        if (nMode < 3 && dataIn.length % 16 != 0) {

            return new UtilitiesSDKCryptoResponse(-4206);
        }

        // A null IV gets through here; only CTR rejects it, with the check below.
        if (iv != null && iv.length != 16) {

            return new UtilitiesSDKCryptoResponse(-4207);
        }

        if (nMode == 4 && iv == null) {

            return new UtilitiesSDKCryptoResponse(-4232);
        }

        // The 16 zero bytes only satisfy the mode engine's key argument, because
        // WhiteBoxCipher.init ignores its parameters.
        try {

            // The key lies in the tables: the cipher modes get a dummy key, which WhiteBoxCipher ignores
            return new UtilitiesSDKCryptoResponse(0,
                    UtilitiesSDKCrypto.processBlockCipher(encrypt, new WhiteBoxCipher(tables), nMode, new byte[16], iv, dataIn));
        }
        catch (UtilitiesSDKException e) {

            // Only the return code is kept; the exception and its cause are dropped.
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        }
    }

    /**
     * <b>The master-key tables</b> <br/>
     * Read once from the library's resources.
     *
     * @return The tables, or <code>null</code> if the file is missing or unreadable.
     */
    private static synchronized Tables getMasterTables() {

        // Synchronized so that one thread loads the tables. A failed load leaves null, and the
        // resource is read again on the next call.
        if (masterTables == null) {

            String contents = readResource(MASTER_KEY_TABLES);

            if (contents != null) {

                masterTables = load(contents);
            }
        }

        return masterTables;
    }

    private static String readResource(String name) {

        // The leading "/" makes the name resolve from the classpath root instead of this class's
        // package.
        InputStream in = WhiteBoxAes.class.getResourceAsStream(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int n = 0;

        if (in == null) {

            return null;
        }

        try {

            while ((n = in.read(buffer)) > 0) {

                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        catch (IOException e) {

            return null;
        }

        // The table file is decoded as US-ASCII text of tags and hex.
        return new String(bytes.toByteArray(), StandardCharsets.US_ASCII);
    }

    /**
     * <b>Reads the tables of a table file</b> <br/>
     * @return The tables, or <code>null</code> if one of them can't be read.
     */
    private static Tables load(String contents) {

        // The arrays are sized here and filled in place by the retrieve calls, so these sizes must
        // match the file. Example: typeIIs holds 9*4*4*256*4 = 147456 bytes.
        byte[][][][] typeIA_input_sbox = new byte[4][4][2][16];
        byte[][][][] typeIAs = new byte[4][4][256][16];
        // 15 XOR tables per byte combine its 16 shares, and each XOR table is 2 nibble tables of
        // 128 bytes.
        byte[][][][][] typeIV_IAs = new byte[4][4][15][2][128];
        byte[][][][][] typeIIs = new byte[9][4][4][256][4];
        // 3 XOR tables per byte combine the 4 shares of a column.
        byte[][][][][][] typeIV_IIs = new byte[9][4][4][3][2][128];
        byte[][][][][] typeIIIs = new byte[9][4][4][256][4];
        byte[][][][][][] typeIV_IIIs = new byte[9][4][4][3][2][128];
        byte[][][][] typeIBs = new byte[4][4][256][16];
        byte[][][][][] typeIV_IBs = new byte[4][4][15][2][128];
        byte[][][][] typeIB_output_sbox_inv = new byte[4][4][2][16];
        EncodingResult initial_encoding = SerializationR.retrieve_initial_encoding(contents, TAGS[0], MAC_TAGS[0]);
        EncodingResult final_decoding = SerializationR.retrieve_final_decoding(contents, TAGS[10], MAC_TAGS[10]);

        // || stops at the first failing read. Each retrieve returns 0 on success.
        if (initial_encoding.errorCode != 0 || final_decoding.errorCode != 0
                || SerializationR.retrieve_typeIA_input_sbox(contents, TAGS[1], MAC_TAGS[1], typeIA_input_sbox) != 0
                || SerializationR.retrieve_typeIAs(contents, TAGS[2], MAC_TAGS[2], typeIAs) != 0
                || SerializationR.retrieve_typeIV_IAs(contents, TAGS[3], MAC_TAGS[3], typeIV_IAs) != 0
                || SerializationR.retrieve_typeIIs(contents, TAGS[4], MAC_TAGS[4], typeIIs) != 0
                || SerializationR.retrieve_typeIV_IIs(contents, TAGS[5], MAC_TAGS[5], typeIV_IIs) != 0
                || SerializationR.retrieve_typeIIIs(contents, TAGS[6], MAC_TAGS[6], typeIIIs) != 0
                || SerializationR.retrieve_typeIV_IIIs(contents, TAGS[7], MAC_TAGS[7], typeIV_IIIs) != 0
                || SerializationR.retrieve_typeIBs(contents, TAGS[8], MAC_TAGS[8], typeIBs) != 0
                || SerializationR.retrieve_typeIV_IBs(contents, TAGS[9], MAC_TAGS[9], typeIV_IBs) != 0
                || SerializationR.retrieve_typeIB_output_sbox_inv(contents, TAGS[11], MAC_TAGS[11], typeIB_output_sbox_inv) != 0) {

            // One unreadable table makes the whole set null, and getMasterTables then keeps null.
            return null;
        }

        return new Tables(initial_encoding.matrix, typeIA_input_sbox, typeIAs, typeIV_IAs, typeIIs, typeIV_IIs,
                typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, final_decoding.matrix, typeIB_output_sbox_inv);
    }

    /**
     * <b>The white-box block function as a BouncyCastle block cipher</b> <br/>
     * The key lies in the tables: init ignores its parameters.
     */
    private static final class WhiteBoxCipher implements BlockCipher {

        private final Tables tables;

        WhiteBoxCipher(Tables tables) {

            this.tables = tables;
        }

        /**
         * The key lies in the tables, so the parameters and the direction are both ignored.
         */
        public void init(boolean forEncryption, CipherParameters params) {
        }

        public String getAlgorithmName() {

            return "AES";
        }

        public int getBlockSize() {

            return 16;
        }

        /**
         * This always runs the forward cipher, whatever init was given. It reads 16 bytes from
         * inOff and writes 16 bytes at outOff.
         */
        public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {

            tables.encryptBlock(in, inOff, out, outOff);
            return 16;
        }

        public void reset() {
        }
    }

    /**
     * <b>The white-box tables, and the evaluation of one block</b> <br/>
     * The tables are laid out as SerializationR reads them, and evaluated in the order of encryptBlock.
     */
    private static final class Tables {

        private final MzdMatrix initial_encoding;
        private final byte[][][][] typeIA_input_sbox;
        private final byte[][][][] typeIAs;
        private final byte[][][][][] typeIV_IAs;
        private final byte[][][][][] typeIIs;
        private final byte[][][][][][] typeIV_IIs;
        private final byte[][][][][] typeIIIs;
        private final byte[][][][][][] typeIV_IIIs;
        private final byte[][][][] typeIBs;
        private final byte[][][][][] typeIV_IBs;
        private final MzdMatrix final_decoding;
        private final byte[][][][] typeIB_output_sbox_inv;

        Tables(MzdMatrix initial_encoding, byte[][][][] typeIA_input_sbox, byte[][][][] typeIAs, byte[][][][][] typeIV_IAs,
               byte[][][][][] typeIIs, byte[][][][][][] typeIV_IIs, byte[][][][][] typeIIIs, byte[][][][][][] typeIV_IIIs,
               byte[][][][] typeIBs, byte[][][][][] typeIV_IBs, MzdMatrix final_decoding, byte[][][][] typeIB_output_sbox_inv) {

            this.initial_encoding = initial_encoding;
            this.typeIA_input_sbox = typeIA_input_sbox;
            this.typeIAs = typeIAs;
            this.typeIV_IAs = typeIV_IAs;
            this.typeIIs = typeIIs;
            this.typeIV_IIs = typeIV_IIs;
            this.typeIIIs = typeIIIs;
            this.typeIV_IIIs = typeIV_IIIs;
            this.typeIBs = typeIBs;
            this.typeIV_IBs = typeIV_IBs;
            this.final_decoding = final_decoding;
            this.typeIB_output_sbox_inv = typeIB_output_sbox_inv;
        }

        boolean isValid() {

            // Only nulls and the 128x128 matrix sizes are checked, not the sizes of the inner
            // arrays.
            return isMatrix128(initial_encoding) && isMatrix128(final_decoding)
                    && typeIA_input_sbox != null && typeIAs != null && typeIV_IAs != null
                    && typeIIs != null && typeIV_IIs != null && typeIIIs != null && typeIV_IIIs != null
                    && typeIBs != null && typeIV_IBs != null && typeIB_output_sbox_inv != null;
        }

        private static boolean isMatrix128(MzdMatrix m) {

            // 128x128 over GF(2) matches the 128-bit block.
            return m != null && m.rows != null && m.nrows == 128 && m.ncols == 128;
        }

        /**
         * The input is read completely into v before out is written, so in and out may be the same
         * buffer.
         */
        void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {

            // The state holds each byte as an int from 0 to 255, which is then used directly as a
            // table index.
            int[][] state = new int[4][4];
            byte[] v = new byte[16];
            int row = 0;
            int col = 0;
            int r = 0;

            // Input encoding, then the input nibble maps
            for (row = 0; row < 4; row++) {
                for (col = 0; col < 4; col++) {
                    // The input is column-major as in AES, while v is row-major. Example: input
                    // byte 1 is row 1, column 0, and goes to v[4].
                    v[row * 4 + col] = in[inOff + row + 4 * col];
                }
            }
            // The matrix acts on all 128 bits at once, before the block is split into bytes.
            v = multiply(initial_encoding, v);
            for (row = 0; row < 4; row++) {
                for (col = 0; col < 4; col++) {
                    state[row][col] = nibbleMap(typeIA_input_sbox[row][col], v[row * 4 + col]);
                }
            }

            // Type IA and its Type IV
            typeI(state, typeIAs, typeIV_IAs);

            // Rounds 1 to 9: Type II and Type III, each with its Type IV
            for (r = 0; r < 9; r++) {
                // ShiftRows comes before each round's tables; rounds 1 to 9 use indexes r = 0 to
                // 8.
                shiftRows(state);
                typeII(state, typeIIs[r], typeIV_IIs[r]);
                // Type III tables have the Type II layout, so the same evaluator serves both.
                typeII(state, typeIIIs[r], typeIV_IIIs[r]);
            }

            // Round 10: Type IB and its Type IV
            shiftRows(state);
            typeI(state, typeIBs, typeIV_IBs);

            // Output nibble maps, then the output decoding
            for (row = 0; row < 4; row++) {
                for (col = 0; col < 4; col++) {
                    // fold leaves values from 0 to 255, so the cast to byte loses nothing.
                    v[row * 4 + col] = (byte) nibbleMap(typeIB_output_sbox_inv[row][col], (byte) state[row][col]);
                }
            }
            v = multiply(final_decoding, v);
            for (row = 0; row < 4; row++) {
                for (col = 0; col < 4; col++) {
                    // Written back column-major, which reverses the input step.
                    out[outOff + row + 4 * col] = v[row * 4 + col];
                }
            }
        }

        // Each state byte gives a 16-byte share of the whole state, folded back into each byte
        private static void typeI(int[][] state, byte[][][][] t, byte[][][][][] xor) {

            byte[][][] strips = new byte[4][4][16];

            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    for (int k = 0; k < 16; k++) {
                        // Byte k of the share from (row, col) goes to output byte k (row k / 4,
                        // column k % 4) as share number row*4+col. Example: k = 5 goes to row 1,
                        // column 1.
                        strips[k / 4][k % 4][row * 4 + col] = t[row][col][state[row][col]][k];
                    }
                }
            }
            fold(state, strips, xor);
        }

        // Each state byte gives a 4-byte share of its column, folded back into each byte
        private static void typeII(int[][] state, byte[][][][] t, byte[][][][][] xor) {

            byte[][][] strips = new byte[4][4][4];

            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    for (int k = 0; k < 4; k++) {
                        // Byte k of a column share goes to row k of the same column as share
                        // number row, so each output byte combines the 4 shares of its column.
                        strips[k][col][row] = t[row][col][state[row][col]][k];
                    }
                }
            }
            fold(state, strips, xor);
        }

        // Type IV: state[row][col] = strips[row][col][0] ^ ... ^ strips[row][col][n], from the last to the first
        private static void fold(int[][] state, byte[][][] strips, byte[][][][][] xor) {

            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    byte[] s = strips[row][col];
                    // Starts from the last share; xor[row][col][k] then merges share k into the
                    // running value. 16 shares use 15 tables and 4 shares use 3.
                    int acc = s[s.length - 1] & 0xFF;

                    for (int k = s.length - 2; k >= 0; k--) {
                        acc = xorTable(xor[row][col][k], s[k] & 0xFF, acc);
                    }
                    state[row][col] = acc;
                }
            }
        }

        // XOR of a and b nibble by nibble: the high nibbles with t[0], the low ones with t[1]
        private static int xorTable(byte[][] t, int a, int b) {

            // Example: a = 0x3A and b = 0xC5 give index 0x3C into t[0] for the high nibble and
            // 0xA5 into t[1] for the low nibble.
            return xorNibble(t[0], (a & 0xF0) | (b >> 4)) << 4 | xorNibble(t[1], (a & 0x0F) << 4 | (b & 0x0F));
        }

        private static int xorNibble(byte[] t, int n) {

            // The 256 four-bit results are packed two per byte: n < 128 is the low nibble of t[n],
            // otherwise the high nibble of t[n - 128]. Example: 0xA5 = 165 is the high nibble of
            // t[37].
            return n < 128 ? t[n] & 0x0F : (t[n - 128] >> 4) & 0x0F;
        }

        // s[0][x >> 4] << 4 | s[1][x & 15], as a byte
        private static int nibbleMap(byte[][] s, byte x) {

            // & 0x0F undoes the sign extension of a negative byte, e.g. (byte) 0xB7 >> 4 indexes
            // 0xB and not -5.
            return (s[0][(x >> 4) & 0x0F] << 4 | (s[1][x & 0x0F] & 0xFF)) & 0xFF;
        }

        // Row i turns left by i
        private static void shiftRows(int[][] state) {

            for (int row = 1; row < 4; row++) {
                // The clone keeps the old row for reading while the row is overwritten. Example:
                // row 1 [a, b, c, d] becomes [b, c, d, a].
                int[] old = state[row].clone();

                for (int col = 0; col < 4; col++) {
                    state[row][col] = old[(col + row) % 4];
                }
            }
        }

        // M x v over GF(2); vector bit i is bit (7 - i % 8) of byte i / 8
        private static byte[] multiply(MzdMatrix m, byte[] v) {

            long[] x = new long[2];
            byte[] w = new byte[16];

            for (int i = 0; i < 128; i++) {
                if (((v[i >> 3] >> (7 - (i & 7))) & 1) != 0) {
                    // Bit i, taken MSB-first from v, becomes bit i & 63 of word i >> 6. The matrix
                    // rows must store column j at that same place.
                    x[i >> 6] |= 1L << (i & 63);
                }
            }
            for (int r = 0; r < 128; r++) {
                // The parity of row AND vector is their dot product over GF(2).
                if ((Long.bitCount((m.rows[r][0] & x[0]) ^ (m.rows[r][1] & x[1])) & 1) != 0) {
                    // Output bit r is written MSB-first, the same layout as the input.
                    w[r >> 3] |= 0x80 >> (r & 7);
                }
            }
            return w;
        }
    }
}
