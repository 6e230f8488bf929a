/*
 * Computes MD5 and SHA-family digests of byte arrays, strings, content URIs and files, returning
 * each as a lowercase hex string. The public methods funnel into three workers: toDigest hashes an
 * in-memory array, and the two toFileDigest workers stream a content-URI or file-path input
 * through an 8 KiB buffer. All three pass the finished digest through toHexString. An unknown
 * algorithm name or an I/O error is printed and turned into a null result, so callers must check
 * for null.
 */
package com.ellevik.ybutils.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要提取（支持MD5、SHA-1、SHA-256、SHA-384、SHA-512）工具
 */
public class DigestUtil {
    /**
     * SOURCE retention means lint checks these names only where a parameter carries this
     * annotation; the algorithm parameters below are plain Strings, so any name
     * MessageDigest.getInstance accepts also works.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AlgorithmType.MD5, AlgorithmType.SHA1, AlgorithmType.SHA256,
                AlgorithmType.SHA384, AlgorithmType.SHA512})
    public @interface AlgorithmType {
        String MD5      = "MD5";
        String SHA1     = "SHA-1";
        String SHA256   = "SHA-256";
        String SHA384   = "SHA-384";
        String SHA512   = "SHA-512";
    }

    /**
     * 转摘要
     * @param data      数据源
     * @param algorithm 算法
     * @return 摘要
     */
    @Nullable
    public static String toDigest(@NonNull byte[] data, @NonNull String algorithm){
        // Only NoSuchAlgorithmException is caught, so an unknown algorithm name yields null rather
        // than an exception.
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            return toHexString(digest.digest());
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转摘要
     * @param data      数据源
     * @param charset   数据源编码
     * @param algorithm 算法
     * @return 摘要
     */
    public static String toDigest(String data, Charset charset, @NonNull String algorithm){
        // The string is encoded with the given charset first, so the same text can give different
        // digests under different charsets; data and charset must be non-null.
        return toDigest(data.getBytes(charset), algorithm);
    }


    /**
     * 转文件摘要
     * @param context   Context
     * @param uri       文件Uri
     * @param algorithm 算法
     * @return 摘要
     */
    @Nullable
    public static String toFileDigest(@NonNull Context context, @NonNull Uri uri,
                                      @NonNull String algorithm){
        try {
            try (InputStream is = context.getContentResolver().openInputStream(uri)){
                // ContentResolver.openInputStream may return null, which is reported as a null
                // digest, the same as the caught failures below.
                if (is == null) return null;
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                // Streaming in 8 KiB chunks keeps memory bounded whatever the file size, unlike
                // toDigest, which needs the whole array at once.
                byte[] buffer = new byte[1024 * 8];
                int len;
                // read returns -1 only at end of stream; a zero-length read is skipped and the
                // loop simply reads again.
                while ((len = is.read(buffer)) != -1){
                    if (len > 0) digest.update(buffer, 0, len);
                }
                return toHexString(digest.digest());
            }
        }catch (IOException | NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转文件摘要
     * @param filePath  文件路径
     * @param algorithm 算法
     * @return 摘要
     */
    @Nullable
    public static String toFileDigest(@NonNull String filePath, @NonNull String algorithm){
        try {
            // A missing or unreadable path throws FileNotFoundException, an IOException, which the
            // catch below turns into null.
            try (InputStream is = new FileInputStream(filePath)){
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                byte[] buffer = new byte[1024 * 8];
                int len;
                while ((len = is.read(buffer)) != -1){
                    if (len > 0) digest.update(buffer, 0, len);
                }
                return toHexString(digest.digest());
            }
        }catch (IOException | NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转文件摘要
     * @param file      文件
     * @param algorithm 算法
     * @return 摘要
     */
    public static String toFileDigest(@NonNull File file, @NonNull String algorithm){
        // Goes through the absolute path, so the result, including null on failure, matches the
        // path overload.
        return toFileDigest(file.getAbsolutePath(), algorithm);
    }

    /**
     * Each wrapper fixes the algorithm name and returns the worker's result unchanged, null
     * included.
     */
    public static String toMD5(byte[] data){
        return toDigest(data, AlgorithmType.MD5);
    }
    public static String toSHA1(byte[] data){
        return toDigest(data, AlgorithmType.SHA1);
    }
    public static String toSHA256(byte[] data){
        return toDigest(data, AlgorithmType.SHA256);
    }
    public static String toSHA384(byte[] data){
        return toDigest(data, AlgorithmType.SHA384);
    }
    public static String toSHA512(byte[] data){
        return toDigest(data, AlgorithmType.SHA512);
    }

    public static String toMD5(String data, Charset charset){
        return toDigest(data, charset, AlgorithmType.MD5);
    }
    public static String toSHA1(String data, Charset charset){
        return toDigest(data, charset, AlgorithmType.SHA1);
    }
    public static String toSHA256(String data, Charset charset){
        return toDigest(data, charset, AlgorithmType.SHA256);
    }
    public static String toSHA384(String data, Charset charset){
        return toDigest(data, charset, AlgorithmType.SHA384);
    }
    public static String toSHA512(String data, Charset charset){
        return toDigest(data, charset, AlgorithmType.SHA512);
    }

    /**
     * These overloads always encode with UTF-8; for example "abc" becomes the bytes 0x61 0x62 0x63
     * before hashing.
     */
    public static String toMD5(String data){
        return toDigest(data, utf8(), AlgorithmType.MD5);
    }
    public static String toSHA1(String data){
        return toDigest(data, utf8(), AlgorithmType.SHA1);
    }
    public static String toSHA256(String data){
        return toDigest(data, utf8(), AlgorithmType.SHA256);
    }
    public static String toSHA384(String data){
        return toDigest(data, utf8(), AlgorithmType.SHA384);
    }
    public static String toSHA512(String data){
        return toDigest(data, utf8(), AlgorithmType.SHA512);
    }

    public static String toFileMD5(String filePath){
        return toFileDigest(filePath, AlgorithmType.MD5);
    }
    public static String toFileSHA1(String filePath){
        return toFileDigest(filePath, AlgorithmType.SHA1);
    }
    public static String toFileSHA256(String filePath){
        return toFileDigest(filePath, AlgorithmType.SHA256);
    }
    public static String toFileSHA384(String filePath){
        return toFileDigest(filePath, AlgorithmType.SHA384);
    }
    public static String toFileSHA512(String filePath){
        return toFileDigest(filePath, AlgorithmType.SHA512);
    }


    public static String toFileMD5(File file){
        return toFileDigest(file, AlgorithmType.MD5);
    }
    public static String toFileSHA1(File file){
        return toFileDigest(file, AlgorithmType.SHA1);
    }
    public static String toFileSHA256(File file){
        return toFileDigest(file, AlgorithmType.SHA256);
    }
    public static String toFileSHA384(File file){
        return toFileDigest(file, AlgorithmType.SHA384);
    }
    public static String toFileSHA512(File file){
        return toFileDigest(file, AlgorithmType.SHA512);
    }



    /**
     * Produces two lowercase hex digits per byte, so a 16-byte MD5 digest becomes 32 characters
     * and a 32-byte SHA-256 digest 64.
     */
    private static String toHexString(byte[] bs) {
        StringBuilder sb = new StringBuilder();
        // Each byte widens to int with sign extension, so byte 0xF0 arrives as -16; masking with
        // 0xFF restores 240, printed as "f0" instead of "fffffff0".
        for (int b : bs) {
            String s = Integer.toHexString(b & 0xFF);
            // Integer.toHexString drops leading zeros, so byte 10 gives "a"; this padding makes it
            // "0a" and keeps every byte two characters wide.
            if (s.length() == 1) sb.append("0");
            sb.append(s);
        }
        return sb.toString();
    }

    private static Charset utf8() { return StandardCharsets.UTF_8; }
}
