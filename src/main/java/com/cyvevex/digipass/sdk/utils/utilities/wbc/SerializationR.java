/*
 * Reads fixed-size byte tables and MzdMatrix objects from a text blob of tag=value lines, where
 * each entry has a hex payload and a hex MAC under separate tags. retrieve_data_mac is the common
 * path. It pulls both hex strings out with get_value_for_tag, converts them to bytes and checks
 * the ciphertext and MAC lengths. It then verifies a MAC computed over the ciphertext, decrypts,
 * and returns the plaintext with an int error code. Each retrieve_* wrapper passes that plaintext
 * to a matching message_to_* unpacker, which either fills a caller-allocated multi-dimensional
 * byte array in nested-loop order or parses a little-endian header and 64-bit words into an
 * MzdMatrix.
 */
package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;

public class SerializationR {
	/**
	 * Codes 2000 to 2008 come from retrieve_data_mac, one per check in the order the checks run.
	 * 2100 comes from the size check in each message_to_* array unpacker. 0 means success
	 * everywhere.
	 */
	public static final int SERIAL_R_ERR_FILE_CONTENTS_NULL = 2000;
	public static final int SERIAL_R_ENCRYPTED_MESSAGE_HEX_NULL = 2001;
	public static final int SERIAL_R_MAC_HEX_NULL = 2002;
	public static final int SERIAL_R_ENCRYPTED_MESSAGE_BYT_NULL = 2003;
	public static final int SERIAL_R_MAC_BYT_NULL = 2004;
	public static final int SERIAL_R_ERR_ENCRYPTED_MESSAGE_INVALID_LENGTH = 2005;
	public static final int SERIAL_R_ERR_MAC_INVALID_LENGTH = 2006;
	public static final int SERIAL_R_ERR_INVALID_MAC = 2007;
	public static final int SERIAL_R_ERR_DECRYPT_MESSAGE = 2008;
	public static final int SERIAL_R_ERR_MSG_INVALID_LENGTH = 2100;
	
	
   // XOR mask for the type IA input s-box data (placeholder, 512 bytes)
   private static final byte[] inputSboxMask = new byte[512];
	
	
	// XOR mask for the type IB inverse output s-box data (placeholder, 512 bytes)
	private static final byte[] inverseOutputSboxMask = new byte[512];
    
    /**
     * Returns the text after the first '=' that follows the first occurrence of tag, up to but not
     * including the next newline. It returns null when the tag, the '=' or a closing newline is
     * missing, or when the value is empty. Matching is a plain substring search from index 0, so
     * the first place tag appears anywhere in data wins, and data must not be null. Example: data
     * "k=ab12\n" with tag "k" gives idx 0, '=' at 1, start 2 and newline at 6, so the value is
     * "ab12".
     */
    public static String get_value_for_tag(String data, String tag)
    {
        String value = null;
        int idx = 0;
        int end = 0;

        idx = data.indexOf(tag, 0);
        if (idx >= 0)
        {
            // The '=' is searched from where the tag starts, so an '=' inside the tag text itself
            // would be taken as the separator.
            idx = data.indexOf("=", idx);
        }
        if (idx >= 0)
        {
            // Steps past the '='. When an earlier search failed, idx stays -1 and the next block
            // skips the read.
            idx = idx + 1;
        }
        if (idx >= 0)
        {
            end = data.indexOf("\n", idx);
            // end equals idx for an empty value and is -1 when no newline follows; both leave
            // value null. A carriage return before the newline would stay in the value.
            if (end > idx)
            {
                value = data.substring(idx, end);
            }
        }
        return(value);
    }
    
    /**
     * Each step runs only while errorCode is still 0, so the first failing check fixes the code
     * and every later step is skipped. The returned MacResult is never null. Its data is a copy of
     * the decrypted bytes on success and null on any failure.
     */
    public static MacResult retrieve_data_mac(String filecontents, String data_tag, String mac_tag)
    {
        String dataHex = null;
        String macHex = null;
        byte[] data = null;
        byte[] mac = null;
        byte[] computedMac = null;
        byte[] decrypted = null;
        int errorCode = 0;
        
        // A null blob has to stop here, since get_value_for_tag would otherwise dereference it.
        if (filecontents == null)
        {
            errorCode = SERIAL_R_ERR_FILE_CONTENTS_NULL;
        }

        if (errorCode == 0)
        {
            dataHex = get_value_for_tag(filecontents, data_tag);
            if (dataHex == null)
            {
                errorCode = SERIAL_R_ENCRYPTED_MESSAGE_HEX_NULL;
            }
        }
        
        if (errorCode == 0)
        {
            macHex = get_value_for_tag(filecontents, mac_tag);
            if (macHex == null)
            {
                errorCode = SERIAL_R_MAC_HEX_NULL;
            }
        }
        
        if (errorCode == 0)
        {
            // A null result from hexToBytes becomes 2003 for the payload, and 2004 for the MAC
            // below.
            data = CryptoHelper.hexToBytes(dataHex);
            if (data == null)
            {
                errorCode = SERIAL_R_ENCRYPTED_MESSAGE_BYT_NULL;
            }
        }
        
        if (errorCode == 0)
        {
            mac = CryptoHelper.hexToBytes(macHex);
            if (mac == null)
            {
                errorCode = SERIAL_R_MAC_BYT_NULL;
            }
        }
        
        if (errorCode == 0)
        {
            // The ciphertext must be whole 16-byte blocks: 48 bytes passes, while 50 fails with
            // 2005.
            if ((data.length % 16) != 0)
            {
                errorCode = SERIAL_R_ERR_ENCRYPTED_MESSAGE_INVALID_LENGTH;
            }
        }
        
        if (errorCode == 0)
        {
            // MAC should be 32 bytes long
            if (mac.length != 32)
            {
                errorCode = SERIAL_R_ERR_MAC_INVALID_LENGTH;
            }
        }
    
        // The MAC is computed over the still-encrypted bytes and compared before decrypt runs, so
        // a payload that fails the check is never decrypted.
        if (errorCode == 0)
        {
            computedMac = CryptoHelper.computeMac(data);
        }
        
        if (errorCode == 0)
        {
            
            // The comparison stops at the first differing byte. A computed MAC of any length other
            // than the stored 32 bytes also counts as a mismatch, giving 2007.
            if (mac.length == computedMac.length) 
            {
                int idx = 0;
                for (idx = 0; idx < mac.length; idx = idx + 1)
                {
                    if (mac[idx] != computedMac[idx])
                    {
                        errorCode = SERIAL_R_ERR_INVALID_MAC;
                        break;
                    }
                }
            }
            else
            {
                errorCode = SERIAL_R_ERR_INVALID_MAC;
            }
        }
        
        if (errorCode == 0)
        {
            // Reached only after both lengths and the MAC have passed; a null from decrypt maps to
            // 2008.
            decrypted = CryptoHelper.decrypt(data);
            if (decrypted == null)
            {
                errorCode = SERIAL_R_ERR_DECRYPT_MESSAGE;
            }
        }
        
        {
            // This block runs whatever errorCode holds, so success and failure both come back as
            // one result object.
            MacResult result = new MacResult();
            
            if (decrypted == null)
            {
                result.data = null;
            }
            else
            {
                // The plaintext is copied element by element into a new array held by the result.
                int idx = 0;
                
                result.data = new byte[decrypted.length];
                for (idx = 0; idx < decrypted.length; idx = idx + 1)
                {
                    result.data[idx] = decrypted[idx];
                }
            }    
            result.errorCode = errorCode;
            
            return(result);
        }
    }
    
   /**
    * Unpacks 512 bytes (4*4*2*16) into [4][4][2][16], with the last index varying fastest, so byte
    * 16 lands at [0][0][1][0] and byte 32 at [0][1][0][0]. A wrong length returns 2100 before
    * anything is written. The destination must have at least these dimensions, or the loop throws
    * ArrayIndexOutOfBoundsException part way through.
    */
   public static int message_to_typeIA_input_sbox(byte[] message, byte[][][][] typeIA_input_sbox)
   {
        int msgPtr = 0;
        int maskPtr = 0;
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        
        // Sanity check the message length
        if (message.length != 512)
        {
            return (SERIAL_R_ERR_MSG_INVALID_LENGTH); 
        }
        
        for (i = 0; i < 4; i = i + 1) // 4
        {
            for (j = 0; j < 4; j = j + 1) // 4
            {
                for (k = 0; k < 2; k = k + 1) // 2
                {
                    for (l = 0; l < 16; l = l + 1) // 16
                    {
                        // msgPtr and maskPtr advance together, so message byte n is XORed with
                        // inputSboxMask byte n.
                        typeIA_input_sbox[i][j][k][l] = (byte)(message[msgPtr++] ^ inputSboxMask[maskPtr++]);
                    }
                }
            }
        }   
        
        return (0);
   }
	
  	/**
  	 * Copies 65536 bytes (4*4*256*16) unmasked into [4][4][256][16] in row-major order. One [j]
  	 * slice holds 256*16 = 4096 bytes, so byte 4096 lands at [0][1][0][0].
  	 */
  	public static int message_to_typeIAs(byte[] message, byte[][][][] typeIAs)
   {
		int msgPtr = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		
        // Sanity check the message length
        if (message.length != 65536)
        {
        	return (SERIAL_R_ERR_MSG_INVALID_LENGTH); 
        }
        
        for (i = 0; i < 4; i = i + 1) // 4
        {
            for (j = 0; j < 4; j = j + 1) // 4
            {
                for (k = 0; k < 256; k = k + 1) // 256
                {
                    for (l = 0; l < 16; l = l + 1) // 16
                    {
                        typeIAs[i][j][k][l] = message[msgPtr++];
                    }
                }
            }
        }   
        
        return (0);
   }
		
	/**
	 * Copies 61440 bytes (4*4*15*2*128) into [4][4][15][2][128] with the last index fastest. One
	 * [k] slice is 256 bytes and one [j] slice is 3840, so byte 3840 starts [0][1][0][0][0].
	 */
	public static int message_to_typeIV_IAs(byte[] message, byte[][][][][] typeIV_IAs)
	{
		int msgPtr = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		int m = 0;

        // Sanity check the message length
        if (message.length != 61440)
        {
        	return (SERIAL_R_ERR_MSG_INVALID_LENGTH); 
        }
        
        for (i = 0; i < 4; i = i + 1) // 4
        {
            for (j = 0; j < 4; j = j + 1) // 4
            {
                for (k = 0; k < 15; k = k + 1) // 15
                {
                    for (l = 0; l < 2; l = l + 1) // 2
                    {
                        for (m = 0; m < 128; m = m + 1) // 128
                        {
                            typeIV_IAs[i][j][k][l][m] = message[msgPtr++];
                        }
                    }
                }
            }
        }   
                
     return (0);
	}
	
	
	/**
	 * Copies 147456 bytes (9*4*4*256*4) into [9][4][4][256][4]. One [i] slice is 16384 bytes, so
	 * byte 16384 starts [1][0][0][0][0].
	 */
	public static int message_to_typeIIs(byte[] message, byte[][][][][] typeIIs)
	{
		int msgPtr = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		int m = 0;

        // Sanity check the message length
        if (message.length != 147456)
        {
        	return (SERIAL_R_ERR_MSG_INVALID_LENGTH); 
        }
		
        for (i = 0; i < 9; i = i + 1) // 9
        {
            for (j = 0; j < 4; j = j + 1) // 4
            {
                for (k = 0; k < 4; k = k + 1) // 4
                {
                    for (l = 0; l < 256; l = l + 1) // 256
                    {
                        for (m = 0; m < 4; m = m + 1) // 4
                        {
                            typeIIs[i][j][k][l][m] = message[msgPtr++];
                        }
                    }
                }
            }
        }   	
     return (0);
	}
	
	
	/**
	 * Copies 110592 bytes (9*4*4*3*2*128) into a six-level array. One [r] slice holds 12288 bytes
	 * and one [k] slice 256.
	 */
	public static int message_to_typeIV_IIs(byte[] message, byte[][][][][][] typeIV_IIs)
	{
		int msgPtr = 0;
		int r = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		int m = 0;

        // Sanity check the message length
        if (message.length != 110592)
        {
        	return (SERIAL_R_ERR_MSG_INVALID_LENGTH); 
        }
		
        for (r = 0; r < 9; r = r + 1) // 9
        {
            for (i = 0; i < 4; i = i + 1) // 4
            {
                for (j = 0; j < 4; j = j + 1) // 4
                {
                    for (k = 0; k < 3; k = k + 1) // 3
                    {
                        for (l = 0; l < 2; l = l + 1) // 2
                        {
                            for (m = 0; m < 128; m = m + 1) // 128
                            {
                                typeIV_IIs[r][i][j][k][l][m] = message[msgPtr++];
                            }
                        }
                    }
                }
           }
       }	
		   
   return (0);		   
		   
	}
	
	/**
	 * Uses the same size and layout as message_to_typeIIs: 147456 bytes into [9][4][4][256][4],
	 * last index fastest.
	 */
	public static int message_to_typeIIIs(byte[] message, byte[][][][][] typeIIIs)
	{
		int msgPtr = 0;
		int r = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;

        // Sanity check the message length
        if (message.length != 147456)
        {
        	return (SERIAL_R_ERR_MSG_INVALID_LENGTH); 
        }
		
        for (r = 0; r < 9; r = r + 1) // 9
        {
            for (i = 0; i < 4; i = i + 1) // 4
            {
                for (j = 0; j < 4; j = j + 1) // 4
                {
                    for (k = 0; k < 256; k = k + 1) // 256
                    {
                        for (l = 0; l < 4; l = l + 1) // 4
                        {
                            typeIIIs[r][i][j][k][l] = message[msgPtr++];
                        }
                    }
                }
           }
       }	

   return (0);
	}
	
	
	/**
	 * Uses the same size and layout as message_to_typeIV_IIs: 110592 bytes into
	 * [9][4][4][3][2][128].
	 */
	public static int message_to_typeIV_IIIs(byte[] message, byte[][][][][][] typeIV_IIIs)
	{
		int msgPtr = 0;
		int r = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		int m = 0;

        // Sanity check the message length
        if (message.length != 110592)
        {
        	return (SERIAL_R_ERR_MSG_INVALID_LENGTH); 
        }
		
        for (r = 0; r < 9; r = r + 1) // 9
        {
            for (i = 0; i < 4; i = i + 1) // 4
            {
                for (j = 0; j < 4; j = j + 1) // 4
                {
                    for (k = 0; k < 3; k = k + 1) // 3
                    {
                        for (l = 0; l < 2; l = l + 1) // 2
                        {
                            for (m = 0; m < 128; m = m + 1) // 128
                            {
                                typeIV_IIIs[r][i][j][k][l][m] = message[msgPtr++];
                            }
                        }
                    }
                }
           }
       }
			
			
   return (0);			
			
	}
	
	
	/**
	 * Uses the same size and layout as message_to_typeIAs: 65536 bytes into [4][4][256][16],
	 * unmasked.
	 */
	public static int message_to_typeIBs(byte[] message, byte[][][][] typeIBs)
	{
		int msgPtr = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		
        // Sanity check the message length
        if (message.length != 65536)
        {
        	return (SERIAL_R_ERR_MSG_INVALID_LENGTH); 
        }

        for (i = 0; i < 4; i = i + 1) // 4
        {
            for (j = 0; j < 4; j = j + 1) // 4
            {
                for (k = 0; k < 256; k = k + 1) // 256
                {
                    for (l = 0; l < 16; l = l + 1) // 16
                    {
                        typeIBs[i][j][k][l] = message[msgPtr++];
                    }
                }
            }
        }   
		
		return(0);
	}
	
	
	
	/**
	 * Uses the same size and layout as message_to_typeIV_IAs: 61440 bytes into [4][4][15][2][128].
	 */
	public static int message_to_typeIV_IBs(byte[] message, byte[][][][][] typeIV_IBs)
	{
		int msgPtr = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		int m = 0;	
		
        // Sanity check the message length
        if (message.length != 61440)
        {
        	return (SERIAL_R_ERR_MSG_INVALID_LENGTH); 
        }

        for (i = 0; i < 4; i = i + 1) // 4
        {
            for (j = 0; j < 4; j = j + 1) // 4
            {
                for (k = 0; k < 15; k = k + 1) // 15
                {
                    for (l = 0; l < 2; l = l + 1) // 2
                    {
                        for (m = 0; m < 128; m = m + 1) // 128
                        {
                            typeIV_IBs[i][j][k][l][m] = message[msgPtr++];
                        }
                    }
                }
           }
       }	
		
		return (0);

   }

   /**
    * Mirrors message_to_typeIA_input_sbox: 512 bytes into [4][4][2][16]. Each byte is XORed with
    * the byte at the same position of inverseOutputSboxMask.
    */
   public static int message_to_typeIB_output_sbox_inv(byte[] message, byte[][][][] typeIB_output_sbox_inv)
   {
        int msgPtr = 0;
        int maskPtr = 0;
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        
        // Sanity check the message length
        if (message.length != 512)
        {
            return (SERIAL_R_ERR_MSG_INVALID_LENGTH); 
        }
        
        for (i = 0; i < 4; i = i + 1) // 4
        {
            for (j = 0; j < 4; j = j + 1) // 4
            {
                for (k = 0; k < 2; k = k + 1) // 2
                {
                    for (l = 0; l < 16; l = l + 1) // 16
                    {
                        typeIB_output_sbox_inv[i][j][k][l] = (byte)(message[msgPtr++] ^ inverseOutputSboxMask[maskPtr++]);
                    }
                }
            }
        }   
        
        return (0);
    }

   /**
    * Little-endian, with b0 least significant. The first three terms fit in a positive int and
    * widen on addition. b3 onward are cast to long before shifting, so a high b3 cannot turn
    * negative as an int and sign-extend. Example: b0=0x01 and b1=0x02 with the rest zero gives
    * 0x0201 = 513, and b7=0x80 alone gives Long.MIN_VALUE.
    */
   public static long bytesToLong(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7)
   {
        long l;
        
        l = 0;
        l = l + (b0 & 0x00ff);
        l = l + ((b1 & 0x00ff) << 8);
        l = l + ((b2 & 0x00ff) << 16);
        l = l + ((long)(b3 & 0x00ff) << 24);
        l = l + ((long)(b4 & 0x00ff) << 32);
        l = l + ((long)(b5 & 0x00ff) << 40);
        l = l + ((long)(b6 & 0x00ff) << 48);
        l = l + ((long)(b7 & 0x00ff) << 56);
        
        return(l);
    }
    
    /**
     * Little-endian 32-bit. Masking with 0xff keeps each byte's sign from spreading, but b3 of
     * 0x80 or more makes the result negative: FF FF FF FF gives -1.
     */
    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3)
    {
        int i;
        
        i = 0;
        i = i + (b0 & 0x00ff);
        i = i + ((b1 & 0x00ff) << 8);
        i = i + ((b2 & 0x00ff) << 16);
        i = i + ((b3 & 0x00ff) << 24);
        
        return(i);
    }

    /**
     * Little-endian 16-bit. The cast on each step wraps, so b0=0x00 and b1=0x80 give -32768.
     */
    public static short bytesToShort(byte b0, byte b1)
    {
        short s;
        
        s = 0;
        s = (short)(s + (b0 & 0x00ff));
        s = (short)(s + ((b1 & 0x00ff) << 8));
          
        return (s);
    }

    /**
     * Parses a 44-byte little-endian header followed by nrows*ncols 8-byte words. The header holds
     * nrows, ncols, width, rowstride, offset_vector and row_offset as 4-byte ints, offset as 2
     * bytes, flags and blockrows_log as 1 byte each, then high_bitmask and low_bitmask as 8-byte
     * longs. message must hold at least 44 + 8*nrows*ncols bytes, or indexing throws
     * ArrayIndexOutOfBoundsException; nrows 2 and ncols 3 need 92 bytes. No error code is
     * returned.
     */
    public static MzdMatrix message_to_gf2matrix(byte[] message)
    {
        MzdMatrix matrix;
        int offset;
        int nrows;
        int ncols;
        int i;
        int j;
        
        offset = 0;
        
        nrows = bytesToInt(message[offset], message[offset + 1], message[offset + 2], message[offset + 3]);
        offset = offset + 4;
        
        ncols = bytesToInt(message[offset], message[offset + 1], message[offset + 2], message[offset + 3]);
        offset = offset + 4;
        
        matrix = new MzdMatrix(nrows, ncols);
        matrix.nrows = nrows;
        matrix.ncols = ncols;
        
        // These header fields are copied as stored and are not checked against nrows or ncols.
        matrix.width = bytesToInt(message[offset], message[offset + 1], message[offset + 2], message[offset + 3]);
        offset = offset + 4;
        
        matrix.rowstride = bytesToInt(message[offset], message[offset + 1], message[offset + 2], message[offset + 3]);
        offset = offset + 4;
        
        matrix.offset_vector = bytesToInt(message[offset], message[offset + 1], message[offset + 2], message[offset + 3]);
        offset = offset + 4;

        matrix.row_offset = bytesToInt(message[offset], message[offset + 1], message[offset + 2], message[offset + 3]);
        offset = offset + 4;
        
        matrix.offset = bytesToShort(message[offset], message[offset + 1]);
        offset = offset + 2;
        
        // flags and blockrows_log are taken as signed bytes without masking, so a stored 0xFF
        // reads as -1.
        matrix.flags = message[offset];
        offset = offset + 1;

        matrix.blockrows_log = message[offset];
        offset = offset + 1;

        matrix.high_bitmask = bytesToLong(message[offset], message[offset + 1], message[offset + 2], message[offset + 3],
                                          message[offset + 4], message[offset + 5], message[offset + 6], message[offset + 7]);    
        offset = offset + 8;
        
        matrix.low_bitmask = bytesToLong(message[offset], message[offset + 1], message[offset + 2], message[offset + 3],
                                          message[offset + 4], message[offset + 5], message[offset + 6], message[offset + 7]);    
        offset = offset + 8;

        // Word [i][j] starts at byte 44 + 8*(i*ncols + j), so ncols counts 64-bit words per row.
        // Row 1, word 2 of a 3-wide matrix starts at byte 84.
        for (i = 0; i < nrows; i = i + 1)
        {
            for (j = 0; j < ncols; j = j + 1)
            {
                matrix.rows[i][j] = bytesToLong(message[offset], message[offset + 1], message[offset + 2], message[offset + 3],
                                                message[offset + 4], message[offset + 5], message[offset + 6], message[offset + 7]);    
                offset = offset + 8;
            }
        }
        
        return(matrix);
    }

    /**
     * The matrix is parsed only when retrieve_data_mac returned 0. errorCode mirrors that call and
     * extra is always null. An exception from message_to_gf2matrix on a short plaintext propagates
     * instead of becoming a code.
     */
    public static EncodingResult retrieve_initial_encoding(String filecontents, String data_tag, String mac_tag)
    {
        EncodingResult result;
        MacResult data;
        
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        result = new EncodingResult();
        
        if (data.errorCode == 0)
        {
            result.matrix = message_to_gf2matrix(data.data);
        }
        else
        {
            result.matrix = null;
        }
        result.extra = null;
        result.errorCode = data.errorCode;
        
        return(result);   
    }

    /**
     * All table wrappers share this shape: they return the nonzero code from retrieve_data_mac, or
     * else the unpacker's 0 or 2100. Both the MAC path and the size check fail before any copy, so
     * a nonzero code leaves the destination unwritten. This one expects a 512-byte plaintext,
     * XORed with inputSboxMask.
     */
    public static int retrieve_typeIA_input_sbox(String filecontents, String data_tag, String mac_tag, byte[][][][] typeIA_input_sbox)
    {
    	MacResult data;
    	int errorCode;
    	
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        if (data.errorCode == 0)
        {
            errorCode = message_to_typeIA_input_sbox(data.data, typeIA_input_sbox);
        }
        else
        {
            errorCode = data.errorCode;
        }
        
        return(errorCode);   
    }

    /**
     * Expects a 65536-byte plaintext; any other size yields 2100.
     */
    public static int retrieve_typeIAs(String filecontents, String data_tag, String mac_tag, byte[][][][] typeIAs)
    {
    	MacResult data;
    	int errorCode;
    	
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        if (data.errorCode == 0)
        {
            errorCode = message_to_typeIAs(data.data, typeIAs);
        }
        else
        {
            errorCode = data.errorCode;
        }
        
        return(errorCode);   
    }

    /**
     * Expects a 61440-byte plaintext.
     */
    public static int retrieve_typeIV_IAs(String filecontents, String data_tag, String mac_tag, byte[][][][][] typeIV_IAs)
    {
    	MacResult data;
    	int errorCode;
    	
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        if (data.errorCode == 0)
        {
            errorCode = message_to_typeIV_IAs(data.data, typeIV_IAs);
        }
        else
        {
            errorCode = data.errorCode;
        }
        
        return(errorCode);   
    }

    /**
     * Expects a 147456-byte plaintext.
     */
    public static int retrieve_typeIIs(String filecontents, String data_tag, String mac_tag, byte[][][][][] typeIIs)
    {
    	MacResult data;
    	int errorCode;
    	
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        if (data.errorCode == 0)
        {
            errorCode = message_to_typeIIs(data.data, typeIIs);
        }
        else
        {
            errorCode = data.errorCode;
        }
        
        return(errorCode);   
    }

    /**
     * Expects a 110592-byte plaintext.
     */
    public static int retrieve_typeIV_IIs(String filecontents, String data_tag, String mac_tag, byte[][][][][][] typeIV_IIs)
    {
    	MacResult data;
    	int errorCode;
    	
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        if (data.errorCode == 0)
        {
            errorCode = message_to_typeIV_IIs(data.data, typeIV_IIs);
        }
        else
        {
            errorCode = data.errorCode;
        }
        
        return(errorCode);   
    }

    /**
     * Expects a 147456-byte plaintext, the same size as retrieve_typeIIs.
     */
    public static int retrieve_typeIIIs(String filecontents, String data_tag, String mac_tag, byte[][][][][] typeIIIs)
    {
    	MacResult data;
    	int errorCode;
    	
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        if (data.errorCode == 0)
        {
            errorCode = message_to_typeIIIs(data.data, typeIIIs);
        }
        else
        {
            errorCode = data.errorCode;
        }
        
        return(errorCode);   
    }

    /**
     * Expects a 110592-byte plaintext, the same size as retrieve_typeIV_IIs.
     */
    public static int retrieve_typeIV_IIIs(String filecontents, String data_tag, String mac_tag, byte[][][][][][] typeIV_IIIs)
    {
    	MacResult data;
    	int errorCode;
    	
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        if (data.errorCode == 0)
        {
            errorCode = message_to_typeIV_IIIs(data.data, typeIV_IIIs);
        }
        else
        {
            errorCode = data.errorCode;
        }
        
        return(errorCode);   
    }

    /**
     * Expects a 65536-byte plaintext, copied without masking.
     */
    public static int retrieve_typeIBs(String filecontents, String data_tag, String mac_tag, byte[][][][] typeIBs)
    {
    	MacResult data;
    	int errorCode;
    	
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        if (data.errorCode == 0)
        {
            errorCode = message_to_typeIBs(data.data, typeIBs);
        }
        else
        {
            errorCode = data.errorCode;
        }
        
        return(errorCode);   
    }

    /**
     * Expects a 61440-byte plaintext.
     */
    public static int retrieve_typeIV_IBs(String filecontents, String data_tag, String mac_tag, byte[][][][][] typeIV_IBs)
    {
    	MacResult data;
    	int errorCode;
    	
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        if (data.errorCode == 0)
        {
            errorCode = message_to_typeIV_IBs(data.data, typeIV_IBs);
        }
        else
        {
            errorCode = data.errorCode;
        }
        
        return(errorCode);   
    }

    /**
     * Runs the same steps as retrieve_initial_encoding; only the tags passed in differ. extra is
     * null and matrix is null on any nonzero code.
     */
    public static EncodingResult retrieve_final_decoding(String filecontents, String data_tag, String mac_tag)
    {
        EncodingResult result;
        MacResult data;
        
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        result = new EncodingResult();
        
        if (data.errorCode == 0)
        {
            result.matrix = message_to_gf2matrix(data.data);
        }
        else
        {
            result.matrix = null;
        }
        result.extra = null;
        result.errorCode = data.errorCode;
        
        return(result);   
    }

    /**
     * Expects a 512-byte plaintext, XORed with inverseOutputSboxMask while it is unpacked.
     */
    public static int retrieve_typeIB_output_sbox_inv(String filecontents, String data_tag, String mac_tag, byte[][][][] typeIB_output_sbox_inv)
    {
    	MacResult data;
    	int errorCode;
    	
        data = retrieve_data_mac(filecontents, data_tag, mac_tag);
        
        if (data.errorCode == 0)
        {
            errorCode = message_to_typeIB_output_sbox_inv(data.data, typeIB_output_sbox_inv);
        }
        else
        {
            errorCode = data.errorCode;
        }
        
        return(errorCode);   
    }

	
}
