package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * A tagged ASN.1 value.
 */
public interface TaggedType {
    AsnObject asPrimitive();
}
