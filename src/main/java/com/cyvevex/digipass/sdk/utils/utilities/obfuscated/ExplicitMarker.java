package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

/**
 * Marks content that can only be tagged explicitly.
 */
public interface ExplicitMarker {
}
