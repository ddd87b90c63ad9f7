package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.io.IOException;

/**
 * Base of every ASN.1 value. Its primitive form is itself; two values are equal when they match.
 */
public abstract class AsnObject implements Encodable {

    @Override
    public AsnObject toASN1Primitive() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        // Any Encodable is compared through its primitive form, so a wrapper equals the value it
        // wraps whenever matches agrees.
        return other instanceof Encodable && matches(((Encodable) other).toASN1Primitive());
    }

    /**
     * Subclasses must keep hashCode consistent with matches.
     */
    @Override
    public abstract int hashCode();

    abstract boolean matches(AsnObject other);

    abstract void encode(DerOutputStream derOutputStream) throws IOException;

    /**
     * The base forms return this; a subclass whose BER or DER form differs overrides them.
     */
    AsnObject toBer() {
        return this;
    }

    AsnObject toDer() {
        return this;
    }
}
