/*
 * Static helpers: 7-Zip compression of one file into another and back through SevenZip, a Unix
 * timestamp in seconds, and an MD5 hex digest of a string.
 */
package com.galreto.awsclient;

import com.galreto.sevenzip.SevenZip;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AwsUtility {

    public static void PackFile(File inFile, File outFile) {
        SevenZip sevenZip = new SevenZip();
        sevenZip.SevenZipEncode(inFile, outFile);
    }

    public static void UnPackFile(File inFile, File outFile, int count) {
        SevenZip sevenZip = new SevenZip();
        sevenZip.SevenZipDecode(inFile, outFile);
    }

    public static Long getTimestamp(){
        // Integer division drops the milliseconds, e.g. 12,999 ms gives 12.
        return System.currentTimeMillis()/1000;
    }

    public static String md5(String s)
    {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on it for
            // non-ASCII input.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
