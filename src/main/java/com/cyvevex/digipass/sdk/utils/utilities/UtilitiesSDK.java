package com.cyvevex.digipass.sdk.utils.utilities;

import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelGenerateResponse;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelParseResponse;
import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessage;
import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessageGenerator;
import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessageParser;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.WhiteBoxAes;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;

import java.io.UnsupportedEncodingException;

/**
 * <b>This class handles miscellaneous operations</b>
 *
 */
public final class UtilitiesSDK implements UtilitiesSDKConstants {

    /**
     * <b>Utilities SDK version</b> <br/>
     * This field contains the version of the Utilities SDK.
     *
     */
    public final static String VERSION = "@release-version@";

    //region Tools

    /**
     * <b>Validate if a character string is a numeric value</b> <br/>
     * This method verifies if the characters in the specified character string are digits.
     *
     * @param pcIn
     * The string to verify.
     *
     * @return <code>true</code> if only decimals are present, <code>false</code> otherwise.
     */
    public static boolean isDecimal(String pcIn) {

        // Local variables
        byte[] cIn = null;
        boolean bResult = false;

        // Convert parameter into a byte array.
        cIn = pcIn != null ? pcIn.getBytes() : null;

        // Check the byte array
        bResult = isByteArrayDecimal(cIn);

        // Clear the byte array
        resetBytesArray(cIn);

        // The default-charset copy was zeroed after the check. A non-ASCII character turns into
        // bytes outside '0'..'9', so the string is rejected.
        return bResult;
    }

    /**
     * <b>Validate if a byte array is a numeric value. Each byte is a unicode character.</b> <br/>
     * This method verifies if the characters in the specified byte array are digits.
     *
     * @param cIn
     * The byte array to verify.
     *
     * @return <code>true</code> if only decimals are present, <code>false</code> otherwise.
     */
    public static boolean isByteArrayDecimal(byte[] cIn) {

        // Local variables
        int i = 0;
        // A cast from a negative byte sign-extends to 0xFF80-0xFFFF, so a non-ASCII byte can never
        // pass the digit range test.
        char cKey = 0;

        // Null, empty and all-zero-byte arrays are reported as decimal. Callers that need at least
        // one digit must check length separately.
        if(isNullOrEmpty(cIn)) {

            return true;
        }

        // For the length of the input.
        for(i = 0; i < cIn.length; i ++) {

            // Transform byte to char for comparaison
            cKey = (char)cIn[i];

            // If the character is not an digit.
            if(cKey < '0' || cKey > '9') {

                // Return false
                return false;
            }
        }

        // Return true
        return true;
    }

    /**
     * <b>Validate if the character string is an hexadecimal</b> <br/>
     * This method verifies if the characters in the specified character string are 0-9 or a-f (non
     * case sensitive).
     *
     * @param cIn
     * The string to verify.
     *
     * @return <code>true</code> if only hexadecimal are present, <code>false</code> otherwise.
     */
    public static boolean isHexaDecimal(String cIn) {

        // Local variables
        int i = 0;
        char cTmp = 0;

        // A null or empty string is reported as hexadecimal.
        if(isNullOrEmpty(cIn)) {

            return true;
        }

        // For the length of the input.
        for(i = 0; i < cIn.length(); i ++) {

            // Make a temp variable
            cTmp = cIn.charAt(i);

            // If the character is not valid.
            if(!((cTmp >= '0' && cTmp <= '9') ||
                    (cTmp >= 'A' && cTmp <= 'F') ||
                    (cTmp >= 'a' && cTmp <= 'f')
            )) {

                // Return false
                return  false;
            }
        }

        // Return true
        return true;
    }

    /**
     * <b>Validate if a character string is an alphanumeric value</b> <br/>
     * This method verifies if the characters in the specified character string are alphanumeric.
     *
     * @param cIn
     * The string to verify.
     *
     * @return <code>true</code> if only alphanumerics are present, <code>false</code> otherwise.
     */
    public static boolean isAlphanumeric(String cIn) {

        // Local variables
        int i = 0;
        char cTmp = 0;

        // A null or empty string is reported as alphanumeric. Only ASCII letters and digits pass;
        // accented letters do not.
        if(isNullOrEmpty(cIn)) {

            return true;
        }

        // For the length of the input.
        for(i = 0; i < cIn.length(); i ++) {

            // Make a temp variable
            cTmp = cIn.charAt(i);

            // If the character is not an alphanumeric.
            if(!(
                    (cTmp >= '0' && cTmp <= '9') ||
                    (cTmp >= 'A' && cTmp <= 'Z') ||
                    (cTmp >= 'a' && cTmp <= 'z')
            )) {

                // Return false
                return  false;
            }
        }

        // Return true
        return true;
    }

    /**
     * Returns true if a byte array is null, empty or contains only zeroes.
     *
     * This is safer than idByteArray.length == 0 because it accepts null byte array as input.
     *
     * @param idByteArray
     * The byte array tested.
     * @return True if the byte array is null, empty or only zeroes, false otherwise.
     */
    public static boolean isNullOrEmpty(byte[] idByteArray) {

        // If the passed-in array is null or empty, return true
        if (idByteArray == null || idByteArray.length == 0) {

            return true;
        }

        // Otherwise, return true if there are only zeroes in the byte array or false otherwise
        for (int i = 0; i < idByteArray.length; i++) {

            // An array holding only zero bytes counts as empty here, not only a null or
            // zero-length one. Every caller in this class that tests a byte array therefore treats
            // {0, 0} the same as null.
            if (idByteArray[i] != 0) {

                // if non zero is found, return false
                return false;
            }
        }

        // Only zeroes were found.
        return true;
    }

    /**
     * Returns true only if a string is null or empty. A non null string with a length greater than zero is not considered empty.
     *
     * This is safer than istring.length() == 0 because it accepts a null string as input.
     *
     * @param istring
     * The string tested.
     * @return True if the string is null or empty, false otherwise.
     */
    public static boolean isNullOrEmpty(String istring) {

        // Return true if the string is null or has no characters
        return istring == null || istring.length() == 0;
    }

    /**
     * <b>Reset bytes to 0</b> <br/>
     * Set all the bytes of a byte array to 0.
     *
     * @param cIn
     * The byte array to reset.
     */
    public static void resetBytesArray(byte[] cIn) {

        // Local variables
        int i = 0;

        if(cIn != null) {

            for(i = 0; i < cIn.length; i ++) {

                cIn[i] = 0;
            }
        }
    }

    /**
     * <b>Bytes to HexaDecimal ASCII</b> <br/>
     * This method transforms a byte array into an readable hexadecimal String.
     *
     * Each byte is transformed into two characters corresponding to their
     * value in hexadecimal.
     *
     * The String is always in upper case.
     *
     * @param cIn
     * The byte array to transform.
     *
     * @return The String of hexadecimal representation.
     */
    public static String bytesToHexa(byte[] cIn) {

        // Local variables
        int i = 0;
        int hex = 0;
        String sHex = null;

        if(cIn == null) {

            return null;
        }

        StringBuffer tStrOut = new StringBuffer();

        for (i = 0; i < cIn.length; i++) {

            // Masking with 0xFF drops sign extension, so byte -1 becomes 255 and then "ff" rather
            // than "ffffffff".
            hex = cIn[i] & 0xFF;

            sHex = Integer.toHexString(hex);

            // toHexString gives a single character for values below 16, so a leading '0' keeps two
            // characters per byte. For example 0x0A becomes "a", then "0a", then "0A".
            if(sHex.length() == 1) {

                tStrOut.append('0');
            }

            tStrOut.append(sHex);
        }

        // Case is normalised once at the end, so the result is always upper case.
        return tStrOut.toString().toUpperCase();
    }

    /**
     * <b>Hexadecimal to bytes</b> <br/>
     * Set the specified hexadecimal string to a byte array that is previously allocated.
     *
     * @param hex
     * The hexadecimal string.
     * @param result
     * The previously allocated byte array that stores the result.
     * @param offset
     * The position from which the input result will be stored.
     *
     * @return The number of bytes copied.
     */
    public static int hexaToBytes(String hex, byte[] result,
                                   int offset) {

        // Local variables
        int length = hex.length() / 2;

        // For each couple of digits (not sensitive to the case)
        for (int i = 0; i < length; ++i) {

            // The high digit is shifted 4 bits and the low digit added: "3F" gives 3 * 16 + 15 =
            // 63. Every character must be a hex digit. result must have room for offset +
            // hex.length() / 2 bytes, and hex must not be null.
            result[i + offset] = (byte) ((UtilitiesSDK.digitValue(hex
                    .charAt(i * 2)) << 4) + UtilitiesSDK.digitValue(hex
                    .charAt(i * 2 + 1)));
        }

        // This is the number of bytes written. An odd final digit is ignored, so "ABC" yields 1.
        return length;
    }

    /**
     * <b>Hexadecimal to bytes</b> <br/>
     * Transform the specified hexadecimal string into a byte array.
     *
     * @param hex
     * The hexadecimal string.
     *
     * @return The corresponding byte array.
     */
    public static byte[] hexaToBytes(String hex) {

        // Local variables
        byte[] result = null;
        int length = 0;

        // Check input parameter.
        if (hex == null) {

            return null;
        }

        // Calculate length.
        length = hex.length() / 2;

        // Prepare result array.
        result = new byte[length];

        // Transform hex to byte[].
        UtilitiesSDK.hexaToBytes(hex, result, 0);

        // The array length is hex.length() / 2 rounded down, and an empty string gives an empty
        // array.
        return result;
    }

    /**
     * <b>Digit value</b> <br/>
     * Returns the specified hexadecimal digit's value.
     *
     * @param c
     * The hexadecimal char.
     *
     * @return The byte value of this digit in hexadecimal.
     */
    private static byte digitValue(char c) {

        // Local variables
        byte nValue = 0;

        // The tests run from the highest range down, because 'a' (0x61) > 'A' (0x41) > '0' (0x30).
        // For example 'c' and 'C' both give 12 and '7' gives 7. Other characters are not rejected.
        if (c >= 'a') {

            nValue = (byte) (c - 'a' + 10);
        }
        else if (c >= 'A') {

            nValue = (byte) (c - 'A' + 10);
        }
        else {

            nValue = (byte) (c - '0');
        }

        return nValue;
    }

    //endregion

    //region Crypto

    /**
     * <b>Hashing Service</b> <br/>
     * This method computes the hash value of a message with the specified mechanism.
     *
     * @param nMecIn
     * The hashing mechanism to use (<code>MEC_MD5</code>, <code>MEC_SHA1</code>, <code>
     * MEC_SHA256</code>, <code>MEC_SHA512</code>).
     * @param cDataIn
     * The input data to hash.
     *
     * @return The hash of the input data.
     */
    public static UtilitiesSDKCryptoResponse hash(byte nMecIn, byte[] cDataIn) {

        return UtilitiesSDKCrypto.hash(nMecIn, cDataIn);
    }

    /**
     * <b>HMAC computing</b> <br/>
     * This method computes an HMAC using the specified mechanism.
     *
     * @param nMecIn
     * The mechanism to use.
     * @param cDataIn
     * The data to be HMAC.
     * @param cKeyIn
     * The key to be used for the HMAC.
     *
     * @return The HMAC.
     */
    public static UtilitiesSDKCryptoResponse hmac(byte nMecIn, byte[] cDataIn, byte[] cKeyIn) {

        return UtilitiesSDKCrypto.hmac(nMecIn, cDataIn, cKeyIn);
    }

    /**
     * <b>Derive key service</b> <br/>
     * This method derives a key using PBKDF2 with HMAC-SHA256.
     *
     * @param nMecIn
     * The derivation mechanism to use (<code>KDM_HMAC_SHA256</code>).
     *
     * @param shortTermKey
     * The key to derive.
     *
     * @param label
     * The salt.
     *
     * @param iterationCount
     * The number of desired iterations to derive the long term key.
     *
     * @param longKeyLength
     * Length in bytes of the long term key (must not be zero)
     *
     * @return The derived key wrapped in a response object.
     */
    public static UtilitiesSDKCryptoResponse deriveKey(byte nMecIn, byte[] shortTermKey, byte[] label, int iterationCount, int longKeyLength){

        // If mechanism is not KDM_HMAC_SHA_256
        if(nMecIn != KDM_HMAC_SHA256) {
            return new UtilitiesSDKCryptoResponse(-4201);
        }

        // If the short term key is null
        if(shortTermKey == null) {

            return new UtilitiesSDKCryptoResponse(-4210);
        }

        // If the label is null
        if(label == null) {

            return new UtilitiesSDKCryptoResponse(-4211);
        }

        // The iteration count must be > 0
        if(iterationCount <= 0) {
            return new UtilitiesSDKCryptoResponse(-4212);
        }

        // If longKeyLength is zero
        if(longKeyLength == 0) {

            // Size of output data is equal to zero
            return new UtilitiesSDKCryptoResponse(-4209);
        }

        // Derive short term key
        PBKDF2_HMAC_SHA256 crypto = new PBKDF2_HMAC_SHA256();

        // Empty key and label arrays pass the null checks and are used as given. The result has
        // longKeyLength bytes.
        byte[] dataOut = crypto.generateDerivedKey(shortTermKey,label,iterationCount,longKeyLength);

        return new UtilitiesSDKCryptoResponse(0, dataOut);
    }

    /**
     * <b>Encryption service</b> <br/>
     * This method encrypts the input data using the specified mechanism and mode of operation.
     *
     * If the specified mode is ECB, the initialVector is not used.
     *
     * @param nMecIn
     * The algorithm to use (<code>MEC_DES</code>, <code>MEC_3DES</code>, <code>MEC_AES</code>).
     * @param nModeIn
     * The mode of operation to use.
     * @param cKeyIn
     * The key used for the encryption (length must respect the algorithm).
     * @param initialVector
     * The initial vector (length must match the cipher block size).
     * @param cDataIn
     * The input data to encrypt.
     *
     * @return The encrypted data.
     */
    public static UtilitiesSDKCryptoResponse encrypt(byte nMecIn, byte nModeIn, byte[] cKeyIn,
                                                                   byte[] initialVector, byte[] cDataIn) {

        // Local variables
        byte[] cDataOut = null;
        int nReturnCode = 0;

        // Verify input parameters
        nReturnCode = validateCipherArguments(nMecIn, nModeIn, cKeyIn, initialVector, cDataIn);

        // If not ok
        if(nReturnCode != 0) {

            // Return error
            return new UtilitiesSDKCryptoResponse(nReturnCode);
        }

        // Argument errors were already returned as codes. Only a failure from the cipher engine
        // arrives here, as -4299.
        try {

            // Run encryption
            cDataOut = runCipher(true,nMecIn, nModeIn, cKeyIn, initialVector, cDataIn);
        }
        catch(UtilitiesSDKException e) {

            // Return the exception error
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        }

        // Create the result object
        return new UtilitiesSDKCryptoResponse(nReturnCode, cDataOut);
    }

    /**
     * <b>Decryption service</b> <br/>
     * This method decrypts the input data using the specified mechanism and mode of operation.
     *
     * If the specified mode is ECB, the initialVector is not used.
     *
     * @param nMecIn
     * The algorithm to use (<code>MEC_DES</code>, <code>MEC_3DES</code>, <code>MEC_AES</code>).
     * @param nModeIn
     * The mode of operation to use.
     * @param cKeyIn
     * The key used for the decryption (length must respect the algorithm).
     * @param cDataIn
     * The input data to decrypt.
     * @param initialVector
     * The initial vector (length must match the cipher block size).
     *
     * @return The decrypted data.
     */
    public static UtilitiesSDKCryptoResponse decrypt(byte nMecIn, byte nModeIn, byte[] cKeyIn,
                                                     byte[] initialVector, byte[] cDataIn) {

        // Local variables
        byte[] cDataOut = null;
        int nReturnCode = 0;

        // Verify input parameters
        nReturnCode = validateCipherArguments(nMecIn, nModeIn, cKeyIn, initialVector, cDataIn);

        // If not ok
        if(nReturnCode != 0) {

            // Return error
            return new UtilitiesSDKCryptoResponse(nReturnCode);
        }

        try {

            // Run decryption
            cDataOut = runCipher(false, nMecIn, nModeIn, cKeyIn, initialVector, cDataIn);
        }
        catch(UtilitiesSDKException e) {

            // Return the exception error
            return new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
        }

        // Create the result
        return new UtilitiesSDKCryptoResponse(nReturnCode, cDataOut);
    }

    /**
     * <b>Crypto and be service validation</b> <br/>
     * This method checks if the crypto or decrypto methods are allowed to process.
     *
     * @param nMecIn
     * The mechanism that the crypto service wants to use.
     * @param nModeIn
     * The mode that the crypto service wants to use.
     * @param cKeyIn
     * The key that the crypto service wants to use.
     * @param cIV
     * The initiale vector that the crypto service wants to use.
     * @param cDataIn
     * The data that the crypto service wants to process
     *
     * @return An error code that indicate if the operation can be processed or not.
     */
    private static int validateCipherArguments(byte nMecIn, byte nModeIn, byte[] cKeyIn,
                                               byte[] cIV, byte[] cDataIn) {

        // Check input parameters

        // If no key provided
        if(cKeyIn == null) {

            // Checks run in a fixed order, so a null key reports -4203 even when the mechanism or
            // data is also invalid.
            return -4203;
        }

        // If no data provided
        if(cDataIn == null) {

            return -4205;
        }

        // If provided mechanism is unknown
        if((nMecIn != MEC_DES)&&
                (nMecIn != MEC_3DES)&&
                (nMecIn != MEC_AES)) {

            return -4201;
        }

        // If provided mode is unknown
        if((nModeIn != 1)&&
                (nModeIn != 2)&&
                (nModeIn != 4)&&
                (nModeIn != 3)) {

            // The modes are 1 ECB, 2 CBC, 3 8-bit CFB and 4 CTR, as mapped in
            // UtilitiesSDKCrypto.processBlockCipher.
            return -4202;
        }

        // Check the key size with the algorithm
        switch(nMecIn) {

            case MEC_DES :

                if(cKeyIn.length != 8) {

                    return -4204;
                }

                // If the mode is not 3 or 4 (no block alignment needed there)
                if((nModeIn != 4)&&(nModeIn != 3)) {

                    // If the data size needs padding, it is an error
                    if(cDataIn.length%8 != 0) {

                        // No padding is applied anywhere. ECB and CBC need data that is a whole
                        // number of 8-byte blocks, so 12 bytes fails here while 16 passes.
                        return -4206;
                    }
                }

                // If the mode needs a iv, the length must be the same than the block size.
                if(nModeIn == 2 || nModeIn == 4 || nModeIn == 3) {

                    // An IV is checked only when one is given. A null IV is allowed for CBC and
                    // CFB and is then left out of the cipher parameters.
                    if(cIV != null && cIV.length != 8) {

                        return -4207;
                    }
                }

                break;

            case MEC_3DES :

                // 3DES accepts a 16-byte (two-key) or 24-byte (three-key) key.
                if((cKeyIn.length != 16)&&(cKeyIn.length != 24)) {

                    return -4204;
                }

                // If the mode is not 3 or 4 (no block alignment needed there)
                if(nModeIn != 4 && nModeIn != 3) {

                    // If the data size needs padding, it is an error
                    if(cDataIn.length%8 != 0) {

                        return -4206;
                    }
                }

                // If the mode needs a iv, the length must be the same than the block size.
                if(nModeIn == 2 || nModeIn == 3 || nModeIn == 4) {

                    if(cIV != null && cIV.length != 8) {

                        return -4207;
                    }
                }

                break;

            // Only AES can reach this branch, because the mechanism was restricted above.
            default :

                // AES accepts 16-, 24- or 32-byte keys, that is 128, 192 or 256 bits.
                if((cKeyIn.length != 16)&&(cKeyIn.length != 24)&&(cKeyIn.length != 32)) {

                    return -4204;
                }

                // If the mode is not 3 or 4 (no block alignment needed there)
                if(nModeIn != 4 && nModeIn != 3) {

                    // If the data size needs padding, it is an error
                    if(cDataIn.length%16 != 0) {

                        return -4206;
                    }
                }

                // If the mode needs a iv, the length must be the same than the block size.
                if(nModeIn == 2 || nModeIn == 3 || nModeIn == 4) {

                    if(cIV != null && cIV.length != 16) {

                        return -4207;
                    }
                }

                break;
        }

        // Mode 4 requires an IV.
        if(nModeIn == 4 && cIV == null) {

            // This runs after the length checks, so a wrong-length IV reports -4207 before a
            // missing one is reported.
            return -4232;
        }

        // Input is ok.
        return 0;
    }

    /**
     * <b>Crypto Engine</b> <br/>
     * The function processes the given cipher.
     *
     * @param encrypt
     * <code>true</code> if the data should be encrypted, <code>false</code> otherwise.
     * @param nMecIn
     * The algorithm chosen.
     * @param nModeIn
     * The mode of operation chosen.
     * @param cKeyIn
     * The key chosen.
     * @param cIV
     * If needed, the initial vector chosen.
     * @param cDataIn
     * The data to process.
     *
     * @return The processed data.
     * @throws UtilitiesSDKException
     */
    private static byte[] runCipher(boolean encrypt, byte nMecIn, byte nModeIn, byte[] cKeyIn, byte[] cIV,
                                    byte[] cDataIn) throws UtilitiesSDKException {

        return UtilitiesSDKCrypto.processCipher(encrypt, nMecIn, nModeIn, cKeyIn, cIV, cDataIn);
    }

    /**
     * <b>Generate a Random Byte Array</b> <br/>
     * Generate a byte array of a defined size using SecureRandom.nextBytes.
     *
     * @param size
     * The size of the desired random byte array
     *
     * @return The response containing the random byte array
     */
    public static UtilitiesSDKCryptoResponse generateRandomByteArray(int size) {

        return UtilitiesSDKCrypto.generateRandomByteArray(size);
    }

    //endregion

    //region Secure Channel

    /**
     * <b>Parse a Secure Channel message.</b> <br/>
     * This method parses a string containing the transmitted secure channel data.
     *
     * You should always call this method to ensure the integrity of the message before calling any other secure channel operation.
     *
     * @param scMessage A String containing the secure channel data to parse.
     *
     * @return An UtilitiesSDKSecureChannelParseResponse object that contains the extracted data.
     */
    public static UtilitiesSDKSecureChannelParseResponse parseSecureChannelMessage(String scMessage){

        return UtilitiesSDKSecureChannelMessageParser.parseSecureChannelMessage(scMessage);
    }

    /**
     * <b>Generates a Secure Channel message.</b> <br/>
     * This method generates a string containing the data to transmit.
     *
     * @param scMessage A UtilitiesSDKSecureChannelMessage object to encapsulate.
     *
     * @return A UtilitiesSDKSecureChannelGenerateResponse object that contains the encapsulated data.
     */
    public static UtilitiesSDKSecureChannelGenerateResponse generateSecureChannelMessage(UtilitiesSDKSecureChannelMessage scMessage) {

        return UtilitiesSDKSecureChannelMessageGenerator.generateSecureChannelMessage(scMessage);
    }

    //endregion

    //region WBC-AES

    /**
     * Default IV for AES/CTR
     */
    private static final byte[] AESCTR_IV_A = {-60, -87, -46, 68, -2,   48, -125,  29};
    private static final byte[] AESCTR_IV_B = {-38, -57,  53, 93,  34,  -4,   -4,  90};

    /**
     * Encrypted AES-256 key, decrypted with the white-box master key.
     */
    private static final byte[] M_b = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * IV used to decrypt the hexadecimal input.
     */
    private static final byte[] AESCTR_IV2_A = {  45, -111, 107,-120,-61,   36, -5,  -36};
    private static final byte[] AESCTR_IV2_B = {   1, -110,-76,-72, 85,   87, 53, -126};


    /**
     * Decrypts a hexadecimal string with a key that is itself decrypted with the white-box master key.
     *
     * @param iHex The encrypted data in hexadecimal.
     *
     * @return The decrypted UTF-8 text, or <code>null</code> on error.
     */
    public static String decryptHexWithMasterKey(String iHex) {

        // The 16-byte AES counter block is built from two 8-byte halves: AESCTR_IV_A fills bytes
        // 0-7 and AESCTR_IV_B fills bytes 8-15.
        byte[] iv = new byte[16];
        System.arraycopy(AESCTR_IV_A, 0, iv, 0, 8);
        System.arraycopy(AESCTR_IV_B, 0, iv, 8, 8);

        // Stage one decrypts M_b through WhiteBoxAes with the first IV; the output is used as the
        // AES key for stage two.
        UtilitiesSDKCryptoResponse aesResult = decryptAESCTRWithMasterKey(iv, M_b);
        if (aesResult.getReturnCode() != 0) {
            return null;
        }

        byte[] K_b = aesResult.getOutputData();

        // A new array is built for the second counter block from AESCTR_IV2_A and AESCTR_IV2_B in
        // the same two-half layout.
        iv = new byte[16];
        System.arraycopy(AESCTR_IV2_A, 0, iv, 0, 8);
        System.arraycopy(AESCTR_IV2_B, 0, iv, 8, 8);

        // AES in mode 4
        UtilitiesSDKCryptoResponse decryptionResult = UtilitiesSDK.decrypt(MEC_AES, (byte) 4, K_b, iv, hexaToBytes(iHex));
        // The hex text is decoded first. A null iHex gives null data, so decrypt returns -4205 and
        // this method returns null. An odd trailing hex digit is dropped, and a K_b of a length
        // other than 16, 24 or 32 fails with -4204.
        if (decryptionResult.getReturnCode() != 0) {
            return null;
        }

        try {
            // Every Java platform must support UTF-8, so the catch below is not expected to run.
            return new String(decryptionResult.getOutputData(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

    }

    /**
     * <b>AES/WBC only</b> <br/> Encrypt method <br/> Encrypt a single AES block using AES White Box Cryptography.
     * The remaining parameters are the white box tables.
     *
     * @param dataIn: byte array of data to encrypt.
     */
    public static UtilitiesSDKCryptoResponse encryptAESBlock(
            MzdMatrix initial_encoding,
            byte[][][][] typeIA_input_sbox,
            byte[][][][] typeIAs,
            byte[][][][][] typeIV_IAs,
            byte[][][][][] typeIIs,
            byte[][][][][][] typeIV_IIs,
            byte[][][][][] typeIIIs,
            byte[][][][][][] typeIV_IIIs,
            byte[][][][] typeIBs,
            byte[][][][][] typeIV_IBs,
            MzdMatrix final_decoding,
            byte[][][][] typeIB_output_sbox_inv,
            byte dataIn[]) {

        return WhiteBoxAes.encryptBlock(initial_encoding, typeIA_input_sbox, typeIAs, typeIV_IAs, typeIIs, typeIV_IIs, typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, final_decoding, typeIB_output_sbox_inv, dataIn);
    }

    /**
     * <b>AES/WBC only</b> <br/>
     * Encrypt method <br/>
     * Encrypt data using AES White Box Cryptography in the specified mode.
     * The remaining parameters are the white box tables.
     *
     * @param nMec the encryption mechanism.
     * @param nMode the processing mode.
     * @param initialVector the initial vector of the processing mode.
     * @param dataIn: byte array of data to encrypt.
     */
    public static UtilitiesSDKCryptoResponse encrypt(
                byte nMec,
                byte nMode,
                MzdMatrix initial_encoding,
                byte[][][][] typeIA_input_sbox,
                byte[][][][] typeIAs,
                byte[][][][][] typeIV_IAs,
                byte[][][][][] typeIIs,
                byte[][][][][][] typeIV_IIs,
                byte[][][][][] typeIIIs,
                byte[][][][][][] typeIV_IIIs,
                byte[][][][] typeIBs,
                byte[][][][][] typeIV_IBs,
                MzdMatrix final_decoding,
                byte[][][][] typeIB_output_sbox_inv,
                byte initialVector[],
                byte dataIn[]) {

    return WhiteBoxAes.encrypt(nMec, nMode, initial_encoding, typeIA_input_sbox, typeIAs, typeIV_IAs, typeIIs, typeIV_IIs, typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, final_decoding, typeIB_output_sbox_inv, initialVector, dataIn);
    }

    /**
     * <b>AES/WBC only</b> <br/>
     * Decrypt method <br/>
     * Decrypt data using AES White Box Cryptography in the specified mode.
     * The remaining parameters are the white box tables.
     *
     * @param nMec the encryption mechanism.
     * @param nMode the processing mode.
     * @param initialVector the initial vector of the processing mode.
     * @param dataIn: byte array of data to Decrypt.
     */
    public static UtilitiesSDKCryptoResponse decrypt(
                byte nMec,
                byte nMode,
                MzdMatrix initial_encoding,
                byte[][][][] typeIA_input_sbox,
                byte[][][][] typeIAs,
                byte[][][][][] typeIV_IAs,
                byte[][][][][] typeIIs,
                byte[][][][][][] typeIV_IIs,
                byte[][][][][] typeIIIs,
                byte[][][][][][] typeIV_IIIs,
                byte[][][][] typeIBs,
                byte[][][][][] typeIV_IBs,
                MzdMatrix final_decoding,
                byte[][][][] typeIB_output_sbox_inv,
                byte[] initialVector,
                byte dataIn[]) {

        return WhiteBoxAes.decrypt(nMec, nMode, initial_encoding, typeIA_input_sbox, typeIAs, typeIV_IAs, typeIIs, typeIV_IIs, typeIIIs, typeIV_IIIs, typeIBs, typeIV_IBs, final_decoding, typeIB_output_sbox_inv, initialVector, dataIn);
    }

    /**
     * No key argument is taken; the key is held by WhiteBoxAes.
     */
    public static UtilitiesSDKCryptoResponse encryptAESCTRWithMasterKey(byte[] iv, byte[] bDataIn) {
        return WhiteBoxAes.encryptCtrWithMasterKey(iv, bDataIn);
    }

    public static UtilitiesSDKCryptoResponse decryptAESCTRWithMasterKey(byte[] iv, byte[] bDataIn) {
        return WhiteBoxAes.decryptCtrWithMasterKey(iv, bDataIn);
    }

    //endregion

    //region Password Level

    /**
     * <b>Validate if a password (represented as byte array) is weak or not</b> <br/>
     * This method verifies if the characters in the specified byte array do not follow any particular pattern.
     *
     * @param data
     * The char array to be evaluated.
     *
     * @return <code>true</code> if password is weak <code>false</code> otherwise.
     */
    public static boolean isBytePasswordWeak(byte[] data) {

        //1- Minimal length was checked at Upper level, nothing to check here.

        if(isNullOrEmpty(data)) {
            // Null, empty and all-zero-byte input is weak.
            return true;
        }

        //2- A run of '0' with a single other character at one end is weak.
        if (((data[0] == '0') ^
                (data[data.length-1] == '0'))
                && (countZeroDigits(data)) == data.length - 1) {
            // The XOR requires exactly one end to be '0', and the count requires every other
            // character to be '0'. For example "0001" and "7000" are weak here. "0100" fails the
            // XOR test and goes on to the variation check.
            return true;
        }

        //3- Signed variations between two consecutive values should be verified.
        // We will apply this test to each values in turn.
        int[] variations = new int[data.length - 1];
        // There are length - 1 variations. For a one- or two-character password the loop below
        // finds nothing to compare and the method returns true, so every such password is weak.
        for (int i = 0; i < variations.length; i++) {
            // Signed bytes are subtracted as ints, so there is no overflow. "1234" gives -1,-1,-1,
            // "9753" gives 2,2,2 and "1111" gives 0,0,0, and all three are uniform, therefore
            // weak.
            variations[i] = data[i] - data[i + 1];
        }

        //4- Verify variations.
        // If result between entry 'i' and 'i+1' repeated twice, validate it as uniform run.
        for (int i = 0; i < variations.length - 1; i++) {

            // A single change of step is enough to reject the pattern. "1235" gives -1,-1,-2 and
            // is not weak.
            if (variations[i] != variations[i + 1]) {
                // Two differences were noted, exiting.
                return false;
            }
        }

        //5- All consecutive values vary by the same step: the password is a uniform sequence.
        return true;
    }

    private static int countZeroDigits(byte[] pData) {

        int nZeroCount = 0;

        for (int i = 0; i < pData.length; i++) {
            // This counts the ASCII character '0', not zero bytes.
            if (pData[i] == '0') {
                nZeroCount++;
            }
        }

        return nZeroCount;
    }

    /**
     * <b>Validate if a password (represented as byte array) is weak or not</b> <br/>
     * This method verifies if the characters in the specified byte array do not follow any particular pattern.
     *
     * @param pData
     * The char array to be evaluated.
     * @param pHumanReadablePwdLength
     * The length of the password as a string.
     *
     * @return <code>true</code> if password is weak <code>false</code> otherwise.
     */
    public static boolean isBytePasswordWeak(byte[] pData, int pHumanReadablePwdLength) {

        if(isNullOrEmpty(pData)) {
            return true;
        }

        // Any password shorter than 4 characters is weak whatever its content.
        if (pHumanReadablePwdLength < 4) {
            return true;
        }


        if (isLengthTooShort(pData, pHumanReadablePwdLength)) {
            return true;
        }

        // A character count larger than the byte count is treated as weak. Callers must pass the
        // character length of the same password the bytes were taken from.
        if (isLengthTooLong(pData, pHumanReadablePwdLength)) {
            return true;
        }

        return isBytePasswordWeak(pData);

    }

    /**
     * <b>Validate if a password (represented as character string) is weak or not</b> <br/>
     * This method verifies if the characters in the specified character string do not follow any particular pattern.
     *
     * @param pData
     * The string to be evaluated.
     *
     * @return <code>true</code> if password is weak <code>false</code> otherwise.
     */
    public static boolean isPasswordWeak(String pData) {

        byte[] tmpData = pData != null ? pData.getBytes() : null;
        // The String length counts UTF-16 units while the bytes use the platform default charset.
        // A null password becomes (null, 0) and is weak.
        boolean isPasswordWeak = isBytePasswordWeak(tmpData, pData != null ? pData.length() : 0);
        // Only the temporary byte copy is zeroed; the String itself cannot be cleared.
        resetBytesArray(tmpData);
        return isPasswordWeak;
    }

    private static boolean isLengthTooShort(byte[] pData, int pHumanReadablePwdLength) {

        //Verify if too short
        if ((isNullOrEmpty(pData) && pHumanReadablePwdLength < 0) ||
                (!isNullOrEmpty(pData) && pHumanReadablePwdLength < 1)) {
            return true;
        }
        return false;
    }

    private static boolean isLengthTooLong(byte[] pData, int pHumanReadablePwdLength) {

        //Verify if too long
        if ((isNullOrEmpty(pData) && pHumanReadablePwdLength > 0) ||
                (!isNullOrEmpty(pData) && pHumanReadablePwdLength > pData.length)) {
            return true;
        }
        return false;
    }

    //endregion

    private UtilitiesSDK() {}
}
