// A stand-in for the UpYun SDK's utilities (md5), under the name the app uses.
package com.a.a.d;

import java.math.BigInteger;
import java.security.MessageDigest;

public class c_2 {
    public static String md5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
