/*
 * Checks white-box AES end to end. A setup step runs once: it reads the table text resource,
 * checks each table's MAC through SerializationR and fills static arrays that every test shares.
 * Each test passes those arrays to UtilitiesSDK. The tests compare the table cipher with the known
 * one-block result and with software AES-CTR under KEY, and decrypt back to the plaintext. They
 * also exercise the master-key tables and check the codes returned for a changed MAC, a tag the
 * file lacks, a wrongly sized table, a short block and null IVs.
 */
package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * White-box AES (the table file, the cipher with given tables and the master-key tables), with the tables that the build made for the AES-128 key 000102...0f
 * (stubs/WbcTableGenerator.java), read back through SerializationR.
 */
class WhiteBoxAesTest {

    /**
     * The key the table file encodes, so software AES under it is the reference that the table
     * outputs must equal byte for byte.
     */
    private static final byte[] KEY = UtilitiesSDK.hexaToBytes("000102030405060708090a0b0c0d0e0f");
    /**
     * Initial counter block shared by the CTR tests, so the reference and the table cipher start
     * from the same counter.
     */
    private static final byte[] IV = UtilitiesSDK.hexaToBytes("f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff");

    // AESCTR_IV_A || AESCTR_IV_B and AESCTR_IV2_A || AESCTR_IV2_B, copied from UtilitiesSDK
    private static final byte[] AESCTR_IV = {-60, -87, -46, 68, -2, 48, -125, 29, -38, -57, 53, 93, 34, -4, -4, 90};
    private static final byte[] AESCTR_IV2 = {45, -111, 107, -120, -61, 36, -5, -36, 1, -110, -76, -72, 85, 87, 53, -126};

    /**
     * The whole table file, kept so tableFileErrors can edit a copy and parse it again without
     * rereading the resource.
     */
    private static String contents;
    private static MzdMatrix initialEncoding;
    private static MzdMatrix finalDecoding;
    /**
     * Each array's shape must match what its SerializationR reader fills. A 512-byte table read
     * into a [4][4][256][16] array fails with 2100, as tableFileErrors shows.
     */
    private static final byte[][][][] inputSbox = new byte[4][4][2][16];
    private static final byte[][][][] typeIAs = new byte[4][4][256][16];
    private static final byte[][][][][] typeIV_IAs = new byte[4][4][15][2][128];
    private static final byte[][][][][] typeIIs = new byte[9][4][4][256][4];
    private static final byte[][][][][][] typeIV_IIs = new byte[9][4][4][3][2][128];
    private static final byte[][][][][] typeIIIs = new byte[9][4][4][256][4];
    private static final byte[][][][][][] typeIV_IIIs = new byte[9][4][4][3][2][128];
    private static final byte[][][][] typeIBs = new byte[4][4][256][16];
    private static final byte[][][][][] typeIV_IBs = new byte[4][4][15][2][128];
    private static final byte[][][][] outputSboxInv = new byte[4][4][2][16];

    @BeforeAll
    static void loadTables() throws Exception {

        // The file holds ASCII lines of the form Tnn=HEX and Mnn=HEX, so decoding as US-ASCII is
        // enough.
        contents = new String(Files.readAllBytes(Paths.get(WhiteBoxAesTest.class.getResource("/wbc_test_tables.txt").toURI())),
                StandardCharsets.US_ASCII);

        // The matrices use tag pairs T01/M01 and T11/M11, and the other ten readers use T02 to T10
        // and T12. Each reader returns 0 only when its table was read and its MAC matched.
        EncodingResult initial = SerializationR.retrieve_initial_encoding(contents, "T01", "M01");
        EncodingResult last = SerializationR.retrieve_final_decoding(contents, "T11", "M11");
        assertEquals(0, initial.errorCode);
        assertEquals(0, last.errorCode);
        initialEncoding = initial.matrix;
        finalDecoding = last.matrix;

        assertEquals(0, SerializationR.retrieve_typeIA_input_sbox(contents, "T02", "M02", inputSbox));
        assertEquals(0, SerializationR.retrieve_typeIAs(contents, "T03", "M03", typeIAs));
        assertEquals(0, SerializationR.retrieve_typeIV_IAs(contents, "T04", "M04", typeIV_IAs));
        assertEquals(0, SerializationR.retrieve_typeIIs(contents, "T05", "M05", typeIIs));
        assertEquals(0, SerializationR.retrieve_typeIV_IIs(contents, "T06", "M06", typeIV_IIs));
        assertEquals(0, SerializationR.retrieve_typeIIIs(contents, "T07", "M07", typeIIIs));
        assertEquals(0, SerializationR.retrieve_typeIV_IIIs(contents, "T08", "M08", typeIV_IIIs));
        assertEquals(0, SerializationR.retrieve_typeIBs(contents, "T09", "M09", typeIBs));
        assertEquals(0, SerializationR.retrieve_typeIV_IBs(contents, "T10", "M10", typeIV_IBs));
        assertEquals(0, SerializationR.retrieve_typeIB_output_sbox_inv(contents, "T12", "M12", outputSboxInv));
    }

    /**
     * Runs one 16-byte block through the twelve tables with no mode or IV. The tables must be
     * passed in this order.
     */
    private static UtilitiesSDKCryptoResponse encryptBlock(byte[] block) {

        return UtilitiesSDK.encryptAESBlock(initialEncoding, inputSbox, typeIAs, typeIV_IAs, typeIIs, typeIV_IIs,
                typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, finalDecoding, outputSboxInv, block);
    }

    // AES (3) with the tables, in a mode
    private static UtilitiesSDKCryptoResponse withTables(boolean encrypt, int mode, byte[] iv, byte[] data) {

        // The boolean picks encrypt or decrypt, and mode is narrowed to a byte. Mode 4 is the CTR
        // mode used with an IV below.
        return encrypt
                ? UtilitiesSDK.encrypt((byte) 3, (byte) mode, initialEncoding, inputSbox, typeIAs, typeIV_IAs, typeIIs,
                        typeIV_IIs, typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, finalDecoding, outputSboxInv, iv, data)
                : UtilitiesSDK.decrypt((byte) 3, (byte) mode, initialEncoding, inputSbox, typeIAs, typeIV_IAs, typeIIs,
                        typeIV_IIs, typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, finalDecoding, outputSboxInv, iv, data);
    }

    private static byte[] data(int length) {

        // Fills byte i with 7*i+1, truncated to 8 bits. For example, i=1 gives 8 and i=37 gives
        // 260, which wraps to 4, so no byte repeats within 36 places.
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (7 * i + 1);
        }
        return data;
    }

    @Test
    void encryptsTheFips197Block() {

        UtilitiesSDKCryptoResponse r = encryptBlock(UtilitiesSDK.hexaToBytes("00112233445566778899aabbccddeeff"));

        assertEquals(0, r.getReturnCode());
        assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A", UtilitiesSDK.bytesToHexa(r.getOutputData()));
    }

    @Test
    void ctrWithTablesEqualsAesCtr() {

        // 56 bytes is three full blocks plus 8 bytes, so the last counter block is only partly
        // used.
        byte[] plain = data(56);
        UtilitiesSDKCryptoResponse aes = UtilitiesSDK.encrypt((byte) 3, (byte) 4, KEY, IV, plain);
        UtilitiesSDKCryptoResponse wbc = withTables(true, 4, IV, plain);

        assertEquals(0, wbc.getReturnCode());
        assertArrayEquals(aes.getOutputData(), wbc.getOutputData());
        // In CTR mode the same keystream undoes the encryption, so decrypting with the same IV
        // must give back the plaintext.
        assertArrayEquals(plain, withTables(false, 4, IV, wbc.getOutputData()).getOutputData());
    }

    @Test
    void masterKeyCtrEqualsAesCtrUnderThePlaceholderKey() {

        // 40 bytes is two blocks plus 8, which again covers a partial last block.
        byte[] plain = data(40);
        UtilitiesSDKCryptoResponse wbc = UtilitiesSDK.encryptAESCTRWithMasterKey(IV, plain);

        assertEquals(0, wbc.getReturnCode());
        // The master-key result must equal plain AES-CTR under the key passed here, which ties the
        // built-in tables to that key.
        assertArrayEquals(UtilitiesSDK.encrypt((byte) 3, (byte) 4, new byte[16], IV, plain).getOutputData(), wbc.getOutputData());
        assertArrayEquals(plain, UtilitiesSDK.decryptAESCTRWithMasterKey(IV, wbc.getOutputData()).getOutputData());
    }

    @Test
    void decryptsHexUnderTheUnwrappedKey() throws Exception {

        // The non-ASCII letters check that the UTF-8 bytes survive the hex and CTR round trip.
        String text = "White-box: déchiffré";
        // K_b = M_b (32 zero bytes) decrypted in AES-CTR under the placeholder master key
        byte[] kb = UtilitiesSDK.encrypt((byte) 3, (byte) 4, new byte[16], AESCTR_IV, new byte[32]).getOutputData();
        // Encrypting zeros in CTR mode yields the keystream itself, so kb is the unwrapped key.
        // decryptHexWithMasterKey must derive the same key to get the text back.
        byte[] cipher = UtilitiesSDK.encrypt((byte) 3, (byte) 4, kb, AESCTR_IV2, text.getBytes("UTF-8")).getOutputData();

        assertEquals(text, UtilitiesSDK.decryptHexWithMasterKey(UtilitiesSDK.bytesToHexa(cipher)));
    }

    @Test
    void tableFileErrors() {

        // Adding 4 skips "M01=" and lands on the first hex digit of the MAC. Writing '1' over a
        // '0', and '0' over anything else, always changes that digit.
        int at = contents.indexOf("M01=") + 4;
        String changedMac = contents.substring(0, at) + (contents.charAt(at) == '0' ? '1' : '0') + contents.substring(at + 1);

        assertEquals(2007, SerializationR.retrieve_data_mac(changedMac, "T01", "M01").errorCode);
        assertEquals(2001, SerializationR.retrieve_data_mac(contents, "T13", "M13").errorCode);
        // the 512-byte input nibble maps read as a 65536-byte Type IA table
        assertEquals(2100, SerializationR.retrieve_typeIAs(contents, "T02", "M02", new byte[4][4][256][16]));
    }

    @Test
    void cipherErrors() {

        // A 15-byte block is one byte short of a full block. The two null-IV calls show that
        // decrypting in mode 1 and encrypting in mode 4 return different codes.
        assertEquals(-4206, encryptBlock(new byte[15]).getReturnCode());
        assertEquals(-4202, withTables(false, 1, null, new byte[16]).getReturnCode());
        assertEquals(-4232, withTables(true, 4, null, new byte[16]).getReturnCode());
    }
}
