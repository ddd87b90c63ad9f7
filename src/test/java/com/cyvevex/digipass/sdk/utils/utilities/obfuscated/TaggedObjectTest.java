/*
 * Checks how tagged ASN.1 values encode, compare and switch between DER and BER forms. The encode
 * helper writes a value through a DerOutputStream into memory and returns uppercase hex, so each
 * expected string is the exact byte sequence. Nesting tags with null content gives small known
 * encodings: A2 00 is an empty explicit tag 2, and A1 02 wraps it under tag 1.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import org.bouncycastle.asn1.ASN1Choice;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class TaggedObjectTest {

    /** Content that can only be tagged explicitly. */
    static final class ExplicitOnly extends DerTaggedObject implements ASN1Choice {
        /**
         * Passes explicit true, tag 2 and null content, so this object encodes as A2 00 like the
         * inner objects in the tests.
         */
        ExplicitOnly() {
            super(true, 2, null);
        }
    }

    private static String encode(AsnObject value) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.encode(new DerOutputStream(out));
        return UtilitiesSDK.bytesToHexa(out.toByteArray());
    }

    @Test
    void explicitAndImplicitEncodings() throws IOException {
        DerTaggedObject der = new DerTaggedObject(true, 1, new DerTaggedObject(true, 2, null));
        assertEquals("A102A200", encode(der));
        // The BER form uses the indefinite length 80 and closes with the end-of-contents pair 00
        // 00, while the inner DER tag keeps its definite encoding A2 00.
        assertEquals("A180A2000000", encode(new BerTaggedObject(true, 1, new DerTaggedObject(true, 2, null))));
        // Implicit: the content's encoding under the new tag, keeping its constructed bit
        assertEquals("A502A200", encode(new DerTaggedObject(false, 5, der)));
        // Implicit retagging writes A4 in place of A1 and keeps the indefinite length of the
        // converted BER value.
        assertEquals("A480A2000000", encode(new BerTaggedObject(false, 4, der.toBer())));
        // A definite length of 128 or more takes the long form
        TaggedObject deep = new DerTaggedObject(true, 2, null);
        // Seventy wraps over the first object give 71 levels. Each level adds 2 bytes until its
        // content reaches 128; after that the length is written as 81 plus one byte, and each
        // level adds 3.
        for (int i = 0; i < 70; i++) {
            deep = new DerTaggedObject(true, 2, deep);
        }
        // Worked: the level totals run 2, 4, ... up to 128 at level 63, then 131, 134 and on to
        // 149 at level 70. Level 70's content is 146, or 0x92, and the outer tag 1 then holds 149,
        // or 0x95. Only the first six bytes are compared.
        assertEquals("A18195A28192", encode(new DerTaggedObject(true, 1, deep)).substring(0, 12));
    }

    @Test
    void equalityAndHash() {
        DerTaggedObject der = new DerTaggedObject(true, 1, new DerTaggedObject(true, 2, null));
        BerTaggedObject ber = new BerTaggedObject(true, 1, new BerTaggedObject(true, 2, null));
        // Equality and the hash ignore whether a value is in DER or BER form. They compare
        // explicitness, tag number and content.
        assertEquals(der, ber);
        assertEquals(der.hashCode(), ber.hashCode());
        assertNotEquals(der, new DerTaggedObject(true, 3, new DerTaggedObject(true, 2, null)));
        assertNotEquals(der, new DerTaggedObject(false, 1, new DerTaggedObject(true, 2, null)));
        assertNotEquals(der, new DerTaggedObject(true, 1, new DerTaggedObject(true, 4, null)));
        // Null content against non-null content is unequal in both orders, so equals must handle a
        // null on either side.
        assertNotEquals(der, new DerTaggedObject(true, 1, null));
        assertNotEquals(new DerTaggedObject(true, 1, null), der);
    }

    @Test
    void explicitMarkerAndFormSwitch() throws IOException {
        // Content that implements ASN1Choice forces explicit tagging even though false is passed,
        // so the encoding matches the explicit one.
        DerTaggedObject forced = new DerTaggedObject(false, 1, new ExplicitOnly());
        assertTrue(forced.isExplicit());
        assertEquals("A102A200", encode(forced));

        // toBer keeps the tag number and stays equal to the original, and toDer brings back the
        // same DER bytes.
        AsnObject ber = forced.toBer();
        assertTrue(ber instanceof BerTaggedObject);
        assertEquals(1, ((TaggedObject) ber).getTagNo());
        assertEquals(forced, ber);
        AsnObject der = ber.toDer();
        assertTrue(der instanceof DerTaggedObject);
        assertEquals("A102A200", encode(der));
        // asPrimitive returns this very instance for this object.
        assertSame(forced, forced.asPrimitive());
    }
}
