/*
 * Wraps one piece of ASN.1 content with a tag number, an explicit flag and a marked flag.
 * Subclasses supply the encoding. `matches` compares the tag number and both flags before it
 * compares the primitive forms of the content. `toBer` and `toDer` rebuild the same three values
 * as the BER or DER tagged variant.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import org.bouncycastle.asn1.ASN1Choice;

import java.io.IOException;

public abstract class TaggedObject extends AsnObject implements TaggedType {
    boolean explicit;
    boolean marked;
    Encodable obj;
    int tagNo;

    public TaggedObject(boolean explicit, int tagNo, Encodable obj) {
        this.marked = false;
        this.explicit = true;
        this.obj = null;
        // Content that is an ASN1Choice forces explicit tagging, whatever flag the caller
        // passed.
        if (obj instanceof ASN1Choice) {
            this.explicit = true;
        } else {
            this.explicit = explicit;
        }
        this.tagNo = tagNo;
        if (this.explicit) {
            this.obj = obj;
            return;
        }

        if (obj.toASN1Primitive() instanceof SequenceObject) {
            Object sequenceObject = null;
        }
        this.obj = obj;
    }

    @Override
    boolean matches(AsnObject other) {
        if (!(other instanceof TaggedObject)) {
            return false;
        }
        TaggedObject that = (TaggedObject) other;
        // A different tag number or either flag rules out a match before any content is examined.
        if (this.tagNo != that.tagNo || this.marked != that.marked || this.explicit != that.explicit) {
            return false;
        }
        // Two tagged objects with no content match each other; one with content never matches one without.
        if (this.obj == null) {
            if (that.obj != null) {
                return false;
            }
            return true;
        } else if (that.obj != null && this.obj.toASN1Primitive().equals(that.obj.toASN1Primitive())) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        if (this.obj != null) {
            // Tag number XOR content hash; for example, tag 3 with a content hash of 5 gives 6.
            return this.tagNo ^ this.obj.hashCode();
        }
        return this.tagNo;
    }

    public int getTagNo() {
        return this.tagNo;
    }

    public boolean isExplicit() {
        return this.explicit;
    }

    /**
     * Returns the primitive form of the content, or null when no content is held.
     */
    public AsnObject getContent() {
        if (this.obj != null) {
            return this.obj.toASN1Primitive();
        }
        return null;
    }

    @Override
    public AsnObject asPrimitive() {
        return toASN1Primitive();
    }

    @Override
    AsnObject toBer() {
        // The same flag, tag and content object are handed to the BER variant, so the two objects
        // share the content.
        return new BerTaggedObject(this.explicit, this.tagNo, this.obj);
    }

    @Override
    AsnObject toDer() {
        return new DerTaggedObject(this.explicit, this.tagNo, this.obj);
    }

    @Override
    abstract void encode(DerOutputStream derOutputStream) throws IOException;

    public String toString() {
        // For example, tag 2 gives "[2]" followed by the content's text, or "[2]null" when there
        // is no content.
        return "[" + this.tagNo + "]" + this.obj;
    }
}
