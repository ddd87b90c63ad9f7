package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream that ASN.1 values encode themselves to.
 */
public class DerOutputStream extends FilterOutputStream {

    public DerOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Writes a definite length: one byte under 128, else 0x80 + the count of the length bytes
     * that follow.
     */
    void writeLength(int length) throws IOException {
        // Example: 300 is 0x012C and is written as 82 01 2C; 100 is written as the single byte 64.
        if (length < 128) {
            write(length);
            return;
        }
        int size = 1;
        while ((length >>> (8 * size)) != 0) {
            size++;
        }
        write(0x80 | size);
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            // write keeps the low 8 bits of each shifted value, most significant byte first.
            write(length >> shift);
        }
    }

    /**
     * Writes the encoding of a value with its identifier replaced by the context-specific tag
     * tagNo, keeping its constructed bit (implicit tagging).
     */
    void writeImplicit(int tagNo, AsnObject content) throws IOException {
        byte[] encoding = encoding(content);
        // Keeps the constructed bit 0x20 of the original identifier. This assumes a one-byte
        // identifier and a tagNo under 31.
        write(0x80 | (encoding[0] & 0x20) | tagNo);
        // The length and contents are copied unchanged after the new identifier.
        write(encoding, 1, encoding.length - 1);
    }

    static byte[] encoding(AsnObject obj) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        obj.encode(new DerOutputStream(buffer));
        return buffer.toByteArray();
    }
}
