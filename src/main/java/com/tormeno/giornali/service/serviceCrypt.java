/*
 * Decrypts hex-encoded AES/CBC data that uses no padding, with the IV taken from the string
 * resource my_iv. The constructor sets the key, IV and cipher once for the instance. decrypt turns
 * the hex text into bytes, runs the cipher, then cuts bytes off the end according to how many zero
 * bytes the output holds. Any failure inside decrypt returns an empty array instead of throwing.
 */
package com.tormeno.giornali.service;

import android.content.Context;

import com.tormeno.giornali.R;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class serviceCrypt {
    
    private Cipher cipher;
    private final SecretKeySpec keyspec;
    private final IvParameterSpec ivspec;

    public serviceCrypt(Context mContext) {
        String iv = mContext.getString(R.string.my_iv);
        // The IV and key lengths come from the byte length of the resource string. AES in CBC mode
        // needs a 16-byte IV and a key of 16, 24 or 32 bytes.
        ivspec = new IvParameterSpec(iv.getBytes());

        // The key is the IV reversed
        StringBuffer sb = new StringBuffer(iv);
        sb = sb.reverse();
        String key = String.valueOf(sb);

        keyspec = new SecretKeySpec(key.getBytes(), "AES");

        try {
            // With NoPadding, doFinal accepts only input whose length is a multiple of 16 bytes
            // and returns every decrypted byte, including any fill at the end.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        }
    }

    public byte[] decrypt(String code) {
        byte[] decrypted = new byte[0];
        byte[] originalData = new byte[0];

        try {
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] decode = hexToBytes(code);
            originalData = cipher.doFinal(decode);

            // Drop as many bytes from the end as there are zero bytes in the data
            int paddingError = 0;
            // The loop counts zero bytes over the whole array. Example: 16 decrypted bytes that
            // end in three zeros and hold no other zeros give paddingError 3, and 13 bytes are
            // kept.
            for (int i = originalData.length - 1; i >= 0; i--) {
                if (originalData[i] == (byte) 0)
                    paddingError++;
            }

            if (paddingError > 0) {
                decrypted = new byte[originalData.length - paddingError];
                System.arraycopy(originalData, 0, decrypted, 0, originalData.length - paddingError);
            } else {
                decrypted = originalData;
            }

        } catch (Exception ignored) { }
        
        return decrypted;
    }

    private static byte[] hexToBytes(String hex) {
        // A null return makes doFinal throw inside decrypt, which then returns the empty array.
        if (hex == null)
            return null;
        else if (hex.length() < 2)
            return null;

        // An odd-length string loses its last character; "0a1" gives len 1 and the single byte
        // 0x0A. A non-hex pair makes parseInt throw, and decrypt catches that.
        int len = hex.length() / 2;
        byte[] buffer = new byte[len];

        for (int i = 0; i < len; i++)
            buffer[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);

        return buffer;
    }
}
