// A STAND-IN for the maker's white-box table generator, which can't be had.
// It makes white-box AES-128 tables with NO secret encodings (identity matrices, identity nibble maps,
// plain XOR tables), so the key can be read straight off them: fit only for tests and for the
// placeholder master key, never for a real key.
//
// Usage: java stubs/WbcTableGenerator.java <aes128-key-hex> <output-path>
// Writes the tables as wbc/SerializationR reads them: for each table "Tnn=HEX\n" (the serialized table,
// AES-CBC encrypted as wbc/CryptoHelper decrypts it) and "Mnn=HEX\n" (HMAC-SHA256 of the encrypted bytes).

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WbcTableGenerator {

    // The tags that wbc/WhiteBoxAes uses for the master-key tables
    static final String[] TAGS = {"T01", "T02", "T03", "T04", "T05", "T06", "T07", "T08", "T09", "T10", "T11", "T12"};
    static final String[] MAC_TAGS = {"M01", "M02", "M03", "M04", "M05", "M06", "M07", "M08", "M09", "M10", "M11", "M12"};

    // wbc/CryptoHelper's placeholder keys: zero bytes
    static final byte[] CIPHER_KEY = new byte[16];
    static final byte[] CIPHER_IV = new byte[16];
    static final byte[] MAC_KEY = new byte[32];

    // MixColumns matrix
    static final int[][] MC = {{2, 3, 1, 1}, {1, 2, 3, 1}, {1, 1, 2, 3}, {3, 1, 1, 2}};

    static final int[] SBOX = new int[256];

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !args[0].matches("[0-9a-fA-F]{32}")) {
            System.err.println("usage: java WbcTableGenerator.java <aes128-key-hex> <output-path>");
            System.exit(2);
        }
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) Integer.parseInt(args[0].substring(2 * i, 2 * i + 2), 16);
        }
        makeSbox();
        int[][][] k = roundKeys(key);

        byte[][] tables = {
            matrix(), nibbleMaps(), typeI(k, false), xorTables(4 * 4 * 15),
            typeII(k), xorTables(9 * 4 * 4 * 3), typeIII(), xorTables(9 * 4 * 4 * 3),
            typeI(k, true), xorTables(4 * 4 * 15), matrix(), nibbleMaps()
        };

        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CIPHER_KEY, "AES"), new IvParameterSpec(CIPHER_IV));
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(MAC_KEY, "HmacSHA256"));

        File out = new File(args[1]).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.US_ASCII)) {
            for (int t = 0; t < tables.length; t++) {
                byte[] enc = aes.doFinal(tables[t]);
                w.write(TAGS[t] + "=" + hex(enc) + "\n");
                w.write(MAC_TAGS[t] + "=" + hex(hmac.doFinal(enc)) + "\n");
            }
        }
    }

    // GF(2^8) product modulo x^8 + x^4 + x^3 + x + 1
    static int mul(int a, int b) {
        int p = 0;
        for (; b != 0; b >>= 1) {
            if ((b & 1) != 0) {
                p ^= a;
            }
            a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11B : 0);
        }
        return p;
    }

    // S(x): inverse in GF(2^8) (0 for 0), then the affine map b ^ rotl(b,1..4) ^ 0x63
    static void makeSbox() {
        for (int x = 0; x < 256; x++) {
            int inv = 0;
            for (int y = 1; y < 256 && x != 0; y++) {
                if (mul(x, y) == 1) {
                    inv = y;
                }
            }
            int s = inv;
            for (int i = 1; i <= 4; i++) {
                s ^= ((inv << i) | (inv >> (8 - i))) & 0xFF;
            }
            SBOX[x] = s ^ 0x63;
        }
    }

    // Round keys 0..10 as states: k[r][row][col] = byte row + 4 col of round key r
    static int[][][] roundKeys(byte[] key) {
        int[][] w = new int[44][4];
        int rcon = 1;
        for (int i = 0; i < 44; i++) {
            for (int j = 0; j < 4; j++) {
                if (i < 4) {
                    w[i][j] = key[4 * i + j] & 0xFF;
                } else if (i % 4 == 0) {
                    // RotWord, SubWord, Rcon
                    w[i][j] = w[i - 4][j] ^ SBOX[w[i - 1][(j + 1) % 4]] ^ (j == 0 ? rcon : 0);
                } else {
                    w[i][j] = w[i - 4][j] ^ w[i - 1][j];
                }
            }
            if (i >= 4 && i % 4 == 0) {
                rcon = mul(rcon, 2);
            }
        }
        int[][][] k = new int[11][4][4];
        for (int r = 0; r < 11; r++) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    k[r][row][col] = w[4 * r + col][row];
                }
            }
        }
        return k;
    }

    // T_r(row, col, x) = S(x ^ K_r[row][(col + row) % 4]), T_9 also ^ K_10[row][col]
    static int t(int[][][] k, int r, int row, int col, int x) {
        int y = SBOX[x ^ k[r][row][(col + row) % 4]];
        return r == 9 ? y ^ k[10][row][col] : y;
    }

    // 128x128 identity: 44-byte header (little-endian), nrows x ncols int64, zero padding to 16
    static byte[] matrix() {
        int n = 128;
        byte[] m = new byte[(44 + n * n * 8 + 15) / 16 * 16];
        int[] header = {n, n, 2, 2, 0, 0};     // nrows, ncols, width, rowstride, offset_vector, row_offset
        for (int i = 0; i < header.length; i++) {
            putLong(m, 4 * i, header[i], 4);
        }
        // offset (int16) = 0, flags = 0, blockrows_log = 0 at 24..27; high_bitmask, low_bitmask all ones
        putLong(m, 28, -1L, 8);
        putLong(m, 36, -1L, 8);
        for (int r = 0; r < n; r++) {
            putLong(m, 44 + 8 * (r * n + r / 64), 1L << (r % 64), 8);
        }
        return m;
    }

    static void putLong(byte[] m, int at, long v, int len) {
        for (int i = 0; i < len; i++) {
            m[at + i] = (byte) (v >>> (8 * i));
        }
    }

    // [4][4][2][16] identity nibble maps
    static byte[] nibbleMaps() {
        byte[] m = new byte[512];
        for (int i = 0; i < m.length; i++) {
            m[i] = (byte) (i % 16);
        }
        return m;
    }

    // [4][4][256][16]: typeIAs (x at share row*4+col) or typeIBs (T_9 there)
    static byte[] typeI(int[][][] k, boolean last) {
        byte[] m = new byte[4 * 4 * 256 * 16];
        int p = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                for (int x = 0; x < 256; x++) {
                    for (int s = 0; s < 16; s++) {
                        m[p++] = (byte) (s != row * 4 + col ? 0 : last ? t(k, 9, row, col, x) : x);
                    }
                }
            }
        }
        return m;
    }

    // [9][4][4][256][4]: share s = MC[s][row] x T_r(row, col, x)
    static byte[] typeII(int[][][] k) {
        byte[] m = new byte[9 * 4 * 4 * 256 * 4];
        int p = 0;
        for (int r = 0; r < 9; r++) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    for (int x = 0; x < 256; x++) {
                        for (int s = 0; s < 4; s++) {
                            m[p++] = (byte) mul(MC[s][row], t(k, r, row, col, x));
                        }
                    }
                }
            }
        }
        return m;
    }

    // [9][4][4][256][4]: x at share row
    static byte[] typeIII() {
        byte[] m = new byte[9 * 4 * 4 * 256 * 4];
        int p = 0;
        for (int r = 0; r < 9; r++) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    for (int x = 0; x < 256; x++) {
                        for (int s = 0; s < 4; s++) {
                            m[p++] = (byte) (s == row ? x : 0);
                        }
                    }
                }
            }
        }
        return m;
    }

    // count plain XOR tables [2][128]: entry (p << 4 | q) % 128 holds p ^ q, low nibble for p < 8, high for p >= 8
    static byte[] xorTables(int count) {
        byte[] m = new byte[count * 256];
        for (int i = 0; i < m.length; i++) {
            int n = i % 128;
            int p = n >> 4;
            int q = n & 15;
            m[i] = (byte) (((p + 8) ^ q) << 4 | (p ^ q));
        }
        return m;
    }

    static String hex(byte[] b) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        char[] c = new char[2 * b.length];
        for (int i = 0; i < b.length; i++) {
            c[2 * i] = digits[(b[i] >> 4) & 15];
            c[2 * i + 1] = digits[b[i] & 15];
        }
        return new String(c);
    }
}
