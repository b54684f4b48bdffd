package app.support;

import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utils of device
 */
public class DeviceUtils {

    /**
     * Variable with the private label of the library
     */
    private final static String TAG = "[IND]DeviceUtils";

    /**
     * Computes the Hash Message Authentication Code
     * @param hashType Type of Hash
     * @param key Key to the Hash
     * @param data Data to the Hash
     * @return Hex-encoded HMAC, or an empty string if it could not be computed
     */
    public static String computeHmac(String hashType, String key, String data) {
        // Stays "" when the algorithm is unknown, the key is rejected, or data is null. Callers
        // must check for an empty result.
        String ret = "";
        try {
            Mac mac = Mac.getInstance(hashType);
            // getBytes() uses the platform default charset (UTF-8 on Android), so the HMAC depends
            // on that encoding of key and data.
            SecretKeySpec secret = new SecretKeySpec(key.getBytes(), hashType);
            mac.init(secret);
            if(data !=null) ret = toHex(mac.doFinal(data.getBytes()));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return ret;
    }

    /**
     * Each byte becomes two lowercase hex digits. For example, byte -85 masks to 171, giving
     * nibbles 10 and 11, so "ab".
     */
    public static String toHex(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
