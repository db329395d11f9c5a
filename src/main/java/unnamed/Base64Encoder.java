package unnamed;

/**
 *
 * Encapsulate base64 encoding.
 *
 */
public class Base64Encoder {
    private static char[]   alphabet;                   //holds the base 64 translation alphabet
    private static byte[]   decodeTable;                //holds the base 64 decoding table

    static {

        //
        // Create the base 64 alphabet
        //

        alphabet = new char[64];
        int i = 0;
        for (char c='A';c<='Z';c++) {
            alphabet[i++] = c;
        }
        for (char c='a';c<='z';c++) {
            alphabet[i++] = c;
        }
        for (char c='0';c<='9';c++) {
            alphabet[i++] = c;
        }
        alphabet[i++] = '+';
        alphabet[i++] = '/';

        //
        // And the decoding table
        //

        decodeTable = new byte [128];
        // -1 marks every code outside the alphabet. The table covers character codes 0 to 127
        // only.
        for (i=0;i<decodeTable.length;i++) {
            decodeTable[i] = -1;
        }
        for (i=0;i<64;i++) {
            decodeTable[alphabet[i]] = (byte) i;
        }
    }

    /**
     * Base 64 encode the provided data array (all elements)
     *
     * @param data the data to be encoded
     * @return the return value is an array of characters which represents the base64 encoded data
     */
    public static char[] encode(byte[] data) {
        // data must not be null.
        return encode(data, data.length);
    }

    /**
     * Base 64 encode the provided data array (limited number of elements)
     *
     * @param data the data to be encoded
     * @param sample_length number of bytes from data to encode
     * @return the return value is an array of characters which represents the base64 encoded data
     */
    public static char[]   encode (byte []data, int sample_length) {

        // Only the first sample_length bytes are read, so it must not exceed data.length. Zero
        // gives an empty array.
        int data_len = sample_length;
        // Counts the characters that carry data: 1 byte gives 2, 2 bytes give 3, 3 bytes give 4.
        int output_len = (data_len*4+2)/3;      //output length without padding
        // Rounds up to a whole group of 4: 1 to 3 bytes give 4 characters, 4 bytes give 8.
        int allocate_len = ((data_len+2)/3*4);
        char []output = new char [allocate_len];

        //
        // Accumulate bits in three bytes at a time, stuffing
        // them into four base64-numbers at a time.
        //

        int ii = 0;                             //index into the input data
        int oo = 0;                             //index into the output buffer

        int b0,b1,b2;                           //bytes 0-2 of input data
        int c0,c1,c2,c3;                        //bits 0-5 of output data

        int it;                                 //index of the byte being read

        while (ii<data_len) {
            it = ii++;
            b0 = data[it] & 255;
            if (ii<data_len) {
                it = ii++;
                b1 = data[it] & 255;
            }
            else {
                // A missing byte counts as zero. Its character positions become '=' below.
                b1 = 0;                 //end of stream
            }
            if (ii<data_len) {
                it = ii++;
                b2 = data[it] & 255;
            }
            else {
                b2 = 0;                 //end of stream
            }

            //
            // Input in three bytes...now output in four...
            //

            c0 = b0 >>> 2;
            c1 = ((b0 & 3) << 4) | (b1 >>> 4);
            c2 = ((b1 & 15) << 2) | (b2 >>> 6);
            c3 = b2 & 63;

            //
            // Squirt them into the output buffer
            //

            output[oo++] = alphabet [c0];
            output[oo++] = alphabet [c1];
            // Positions at or beyond output_len get '=' padding: 1 input byte ends "==", 2 bytes
            // end "=".
            output[oo] = (oo<output_len) ? alphabet[c2] : '=';
            oo++;
            output[oo] = (oo<output_len) ? alphabet[c3] : '=';
            oo++;
        }

        return (output);
    }

}
