/*
 * Gathers static helpers used across the app: stream copying, a connectivity check, the app
 * version label, and unescaping of HTML entities and four-digit hex escapes in text. It also holds
 * fragment navigation and 3DES text encryption returned as Base64. The methods keep no state and
 * do not call one another; URLImagesGenerator.getUrlPdfManual builds on getVersion.
 */
package com.pelneren.remle.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelneren.remle.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Utils {

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read.
     * Neither stream is closed or flushed, so the caller keeps ownership of both; the catch
     * rethrows the same exception unchanged.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            while (true) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (IOException ex) {
            throw ex;
        }
    }

    /**
     * False when there is no active network, or when one exists but is not connected.
     */
    public static boolean getNetStateOK(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Returns v. plus the manifest versionName, such as v.2.1, or an empty string if the package
     * cannot be found.
     */
    public static String getVersion(Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return "v." + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Turns only these nine HTML entities into accented letters; any other entity stays as text. A
     * null input gives an empty string.
     */
    public static String replaceAcutes(String str) {

        if (str != null) {
            str = str.replace("&aacute;", "á")
                    .replace("&eacute;", "é")
                    .replace("&iacute;", "í")
                    .replace("&oacute;", "ó")
                    .replace("&uacute;", "ú")
                    .replace("&ntilde;", "ñ")
                    .replace("&agrave;", "à")
                    .replace("&egrave;", "è")
                    .replace("&ograve;", "ò");
        } else {
            str = "";
        }

        return str;
    }

    // Replaces literal "\\uXXXX" sequences with the characters they encode
    public static String escapeChars(String value) {
        String codeString;
        String toEscape = "\\u";
        String restString;

        // Input without the marker comes back unchanged; a null value throws here.
        if (value.indexOf(toEscape) == -1) {
            return value;
        }

        int position = value.indexOf(toEscape);
        String valueEscaped = "";

        // Each pass moves the text before the next marker into the result, reads the four hex
        // digits after the marker and appends that character. For x, the marker, 0041 and y, the
        // result gets x and then A, and y is left over, giving xAy. Fewer than four characters
        // after a marker make substring throw, and non-hex digits make parseInt throw.
        while (position != -1) {
            if (position != 0) {
                restString = value.substring(0, position);
                value = value.substring(position, value.length());
                valueEscaped = valueEscaped + restString;
            }
            codeString = value.substring(2, 6);
            value = value.substring(6, value.length());

            valueEscaped = valueEscaped + (char)Integer.parseInt(codeString, 16);
            position = value.indexOf(toEscape);
        }

        return valueEscaped + value;
    }

    /**
     * Swaps whatever fragment sits in R.id.container for the given one and records the swap on the
     * back stack, so Back restores the previous fragment. The activity's layout must contain
     * R.id.container.
     */
    public static void launchFragment(Fragment fragment, FragmentActivity act) {
        FragmentManager manager = act.getSupportFragmentManager();
        manager.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(fragment.getTag())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    public static String encryptText3DES(String text, String secret) throws Exception {
        // The MD5 digest of the UTF-8 secret fills the first 16 of 24 key bytes. The loop then
        // copies bytes 0 to 7 into bytes 16 to 23, so the 24-byte DESede key is made of the parts
        // K1, K2, K1.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("md5").digest(secret.getBytes("utf-8")), 24);
        for (int j = 0, k = 16; j < 8; ) {
            keyBytes[k++] = keyBytes[j++];
        }
        SecretKey key = new SecretKeySpec(keyBytes, "DESede");
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] plainTextBytes = text.getBytes("utf-8");
        byte[] cipherText = cipher.doFinal(plainTextBytes);
        // The cipher bytes are Base64-encoded, so the returned text is printable ASCII.
        return new String(Base64.encodeBase64(cipherText), "UTF-8");
    }
}
