package gov.nih.nlm.wiser.utility.dataAccess.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

public class ZipUtil {

    private static final String UTF_8 = "UTF-8";

    /**
     * Decompress a byte array into a string using UTF-8 encoding.
     *
     * @param pInputData The input byte array.
     * @return The decompressed string.
     */
    public static String decompressString(final byte[] pInputData) {

        // Null input returns null. Any failure, including corrupt data or an unsupported charset,
        // is logged and also returns null.
        String output = null;

        if (pInputData != null) {

            // Decompress the bytes
            Inflater decompressor = new Inflater();
            try {
                decompressor.setInput(pInputData, 0, pInputData.length);
                ByteArrayOutputStream outputStream =
                        new ByteArrayOutputStream(pInputData.length);
                final int bufferLength = 1024;
                byte[] buffer = new byte[bufferLength];
                int count;
                // The loop stops when inflate returns 0. That happens at the end of the data and
                // also when a preset dictionary or more input is needed, so truncated input gives
                // partial text rather than an error.
                while ((count = decompressor.inflate(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }

                byte[] decodedBytes = outputStream.toByteArray();
                output = new String(decodedBytes, 0, decodedBytes.length, UTF_8);
                outputStream.close();
            } catch (Exception e) {
                Log.e(ZipUtil.class.getName(),
                        "Error decompressing string.", e);
                output = null;
            } finally {
                // Releases the native zlib memory on every path.
                decompressor.end();
            }
        }

        return output;
    }
}
