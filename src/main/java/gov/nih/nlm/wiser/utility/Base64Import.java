package gov.nih.nlm.wiser.utility;

import android.util.Base64;

/**
 * Base64 encoding for the app's code, handed on to {@link Base64}.
 */
public class Base64Import {

    /**
     * Encodes bytes as Base64 text.
     *
     * @param input the bytes to encode
     * @param flags the {@link Base64} flags, such as {@link Base64#DEFAULT}
     * @return the encoded text
     */
    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
