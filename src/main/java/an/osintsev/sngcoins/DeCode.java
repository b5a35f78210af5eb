/*
 * Reversibly scrambles strings by XOR with a repeating key and then Base64 text, and decode undoes
 * encode when given the same key. GetKey passes the encoded pair to a native function from the
 * "sngcoins" library, which loads when the class is first used.
 */
package an.osintsev.sngcoins;

import android.util.Base64;

public class DeCode {

	static {
		System.loadLibrary("sngcoins");
	}

	private static native String GoKey(String passwd);
	public static String GetKey(String f,String s)
	{
		String key=DeCode.encode(f, s);
    return GoKey(key);
	}
    public static String encode(String inputString, String key) {
        return base64_encode((xorWithKey(inputString.getBytes(), key.getBytes())));
    }

    public static String decode(String inputString, String key) {
        return new String(xorWithKey(base64_decode(inputString), key.getBytes()));
    }

    /**
     * Key bytes repeat cyclically through key[i % key.length], so a 5-byte input with a 2-byte key
     * uses key bytes 0,1,0,1,0.
     */
    private static byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ key[i % key.length]);
        }
        return out;
    }

    private static String base64_encode( byte[] ba ) { 
        String r = Base64.encodeToString(ba, Base64.DEFAULT);
        return r;
    }

    private static byte[] base64_decode( String s ){
        byte[] r= Base64.decode(s, Base64.DEFAULT);
        return r;
    }
}
