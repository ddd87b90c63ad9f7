/*
 * Writes a context-tagged value in DER. The content is first converted to its DER form and encoded
 * into a buffer, so its byte count is known and can be written as a definite length ahead of it.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * A context-tagged value in DER: explicit content comes with its definite length.
 */
public class DerTaggedObject extends TaggedObject {

    public DerTaggedObject(boolean explicit, int tagNo, Encodable obj) {
        super(explicit, tagNo, obj);
    }

    @Override
    void encode(DerOutputStream derOutputStream) throws IOException {
        AsnObject content = getContent();
        if (content == null) {
            derOutputStream.write(0xA0 | this.tagNo);
            derOutputStream.write(0);
        } else if (this.explicit) {
            byte[] encoding = DerOutputStream.encoding(content.toDer());
            derOutputStream.write(0xA0 | this.tagNo);
            // For example, 200 bytes of content gives the length bytes 81 C8.
            derOutputStream.writeLength(encoding.length);
            derOutputStream.write(encoding);
        } else {
            // Implicit tagging also uses the DER form of the content, and only its identifier is
            // replaced.
            derOutputStream.writeImplicit(this.tagNo, content.toDer());
        }
    }
}
