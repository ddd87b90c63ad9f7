package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * <b>Constants of the Utilities SDK</b> <br/>
 * The mechanisms accepted by the hashing, cipher and derivation services.
 *
 */
public interface UtilitiesSDKConstants {

    /** Hashing mechanism: MD5 */
    byte MEC_MD5 = 1;

    /** Hashing mechanism: SHA-1 */
    byte MEC_SHA1 = 2;

    /** Hashing mechanism: SHA-256 */
    byte MEC_SHA256 = 3;

    /** Hashing mechanism: SHA-512 */
    byte MEC_SHA512 = 4;

    /** Cipher mechanism: DES */
    byte MEC_DES = 1;

    /** Cipher mechanism: 3DES */
    byte MEC_3DES = 2;

    /** Cipher mechanism: AES */
    byte MEC_AES = 3;

    /** Key derivation mechanism: PBKDF2 with HMAC-SHA256 */
    byte KDM_HMAC_SHA256 = 3;
}
