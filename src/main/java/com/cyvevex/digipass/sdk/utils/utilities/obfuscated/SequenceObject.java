package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * An ASN.1 sequence.
 */
public abstract class SequenceObject extends AsnObject {
}
