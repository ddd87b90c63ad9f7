/*
 * Writes a context-tagged value in BER. Explicit content uses the indefinite-length form, so the
 * content does not have to be measured before it is written.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * A context-tagged value in BER: explicit content comes with an indefinite length, closed by 00 00.
 */
public class BerTaggedObject extends TaggedObject {

    public BerTaggedObject(boolean explicit, int tagNo, Encodable obj) {
        super(explicit, tagNo, obj);
    }

    @Override
    void encode(DerOutputStream derOutputStream) throws IOException {
        AsnObject content = getContent();
        if (content == null) {
            // The identifier combines the context class and the constructed bit with tagNo in the
            // low five bits, so this one-byte form holds for tagNo 0 to 30. For example, tag 2
            // with no content writes A2 00.
            derOutputStream.write(0xA0 | this.tagNo);
            derOutputStream.write(0);
        } else if (this.explicit) {
            derOutputStream.write(0xA0 | this.tagNo);
            // 0x80 marks an indefinite length. The two zero bytes written after the content end
            // it.
            derOutputStream.write(0x80);
            content.encode(derOutputStream);
            derOutputStream.write(0);
            derOutputStream.write(0);
        } else {
            // Unlike the DER form, this writes the content as it is, without converting it through
            // toDer.
            derOutputStream.writeImplicit(this.tagNo, content);
        }
    }
}
