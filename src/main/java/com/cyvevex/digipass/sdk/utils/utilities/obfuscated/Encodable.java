package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * Anything that has an ASN.1 primitive form.
 */
public interface Encodable {
    /**
     * AsnObject subclasses return themselves here.
     */
    AsnObject toASN1Primitive();
}
