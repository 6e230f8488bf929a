/*
 * Round-trip and error checks for the compression, AES, Base64 and digest helpers, run as
 * Robolectric tests. Each test feeds known input through an encode or compress call, decodes it
 * back and compares the result. It then probes empty, null, malformed or unknown input for the
 * null, empty array or exception the helpers give. Base64Utils keeps a static Java-mode switch
 * that one test turns on, so an @After hook turns it off before the next test. The digest test
 * writes a small cache file so the file, path and Uri overloads can be checked against the string
 * digest.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * ZipUtil, AESUtil, Base64Utils and DigestUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {
    /**
     * A 16-character ASCII key gives 16 bytes, the AES-128 key size, and IV is likewise 16 bytes,
     * one AES block.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @After
    public void resetBase64() {
        Base64Utils.setJavaMode(false);
    }

    @Test
    public void zipRoundTrip() throws InterruptedException {
        // 23 characters repeated 100 times give 2300 highly repetitive bytes, so the compressed
        // form must come out shorter.
        byte[] data = "hello hello hello hello".repeat(100).getBytes(StandardCharsets.UTF_8);
        byte[] packed = ZipUtil.compress(data);
        assertEquals(true, packed.length < data.length);
        assertArrayEquals(data, ZipUtil.decompress(packed));
        assertArrayEquals(data, ZipUtil.decompress(ZipUtil.compress(data, 7), 5));
        // Null input to compress yields an empty array rather than null, while empty or random
        // five-byte input to decompress yields null.
        assertEquals(0, ZipUtil.compress(null).length);
        assertNull(ZipUtil.decompress(new byte[0]));
        assertNull(ZipUtil.decompress(new byte[]{1, 2, 3, 4, 5}));
        // Truncated input gives null; a thread keeps a spinning decompress from hanging the test.
        byte[][] cut = {new byte[0]};
        Thread thread = new Thread(() -> cut[0] = ZipUtil.decompress(Arrays.copyOf(packed, packed.length / 2)));
        // A daemon thread cannot keep the JVM alive if decompress never returns.
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        assertNull(cut[0]);
    }

    @Test
    public void aesTextRoundTripInCbcAndEcbWithAndWithoutBase64() {
        String text = "secret message ✓";
        String cbc = AESUtil.encrypt(text, KEY, IV);
        assertEquals(text, AESUtil.decrypt(cbc, KEY, IV));
        // Same key with a different IV must change the ciphertext, so the IV really takes part in
        // CBC encryption.
        assertNotEquals(cbc, AESUtil.encrypt(text, KEY, "0000000000000000"));

        // ECB uses no IV, so null is passed to both encrypt and decrypt.
        String ecb = AESUtil.encrypt(text, KEY, null, StandardCharsets.UTF_8, AESUtil.Mode.ECB);
        assertEquals(text, AESUtil.decrypt(ecb, KEY, null, StandardCharsets.UTF_8, AESUtil.Mode.ECB));

        // Encrypt and decrypt get the same mode, padding and trailing flag, so the text comes back
        // unchanged.
        String raw = AESUtil.encrypt(text, KEY, IV, StandardCharsets.UTF_8, AESUtil.Mode.CBC,
                AESUtil.Padding.PKCS5, false);
        assertEquals(text, AESUtil.decrypt(raw, KEY, IV, StandardCharsets.UTF_8, AESUtil.Mode.CBC,
                AESUtil.Padding.PKCS5, false));
    }

    @Test
    public void aesBytesAndItsErrors() {
        byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
        byte[] iv = AESUtil.generateRandomIV();
        // Comparing through Arrays.toString compares contents rather than array identity, so two
        // random IVs are expected to hold different bytes.
        assertEquals(16, iv.length);
        assertNotEquals(Arrays.toString(iv), Arrays.toString(AESUtil.generateRandomIV()));
        byte[] data = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
        byte[] enc = AESUtil.encryptBytes(data, key, iv);
        // PKCS5 padding rounds 17 input bytes up to the next whole 16-byte block: 17 becomes 32.
        assertEquals(32, enc.length);
        assertArrayEquals(data, AESUtil.decryptBytes(enc, key, iv));
        byte[] b64 = AESUtil.encryptBytes(data, key, iv, AESUtil.Mode.CBC, AESUtil.Padding.PKCS5, true);
        assertArrayEquals(data, AESUtil.decryptBytes(b64, key, iv, AESUtil.Mode.CBC, AESUtil.Padding.PKCS5, true));

        // The test expects IllegalArgumentException for a call without an IV, for a 5-byte key,
        // which is no valid AES key length, and for empty data.
        assertThrows(IllegalArgumentException.class, () -> AESUtil.encryptBytes(data, key));
        assertThrows(IllegalArgumentException.class, () -> AESUtil.encryptBytes(data, new byte[5], iv));
        assertThrows(IllegalArgumentException.class, () -> AESUtil.encryptBytes(new byte[0], key, iv));
    }

    @Test
    public void rawDeflateRoundTrip() {
        byte[] data = new byte[20000];
        // Bytes cycle through 0 to 30 over 20000 bytes, a repeating pattern that the raw deflate
        // and inflate pair must reproduce exactly.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 31);
        assertArrayEquals(data, AESUtil.Inflate.decompress(AESUtil.Deflate.compress(data)));
        // Empty input compresses to zero bytes.
        assertEquals(0, AESUtil.Deflate.compress(new byte[0]).length);
    }

    @Test
    public void base64InAndroidAndJavaMode() {
        byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
        // Three bytes encode to four characters with no padding: "abc" becomes "YWJj".
        assertEquals("YWJj", new String(Base64Utils.encode(abc, Base64Utils.defaultFlag()), StandardCharsets.US_ASCII));
        assertEquals("YWJj", Base64Utils.encodeToString("abc"));
        assertEquals("abc", Base64Utils.decodeToString("YWJj"));
        // An empty array encodes to an empty string.
        assertEquals("", Base64Utils.encodeToString(new byte[0]));
        // From here on the Java-mode encoder and decoder are used, until the @After hook clears
        // the switch.
        Base64Utils.setJavaMode(true);
        // Four bytes need two groups; the second holds one byte plus two '=' pad characters, so
        // "abcd" becomes "YWJjZA==".
        assertEquals("YWJjZA==", Base64Utils.encodeToString("abcd"));
        assertArrayEquals(abc, Base64Utils.decode("YWJj".getBytes(StandardCharsets.US_ASCII)));
        // In Java mode the test expects a space inside the input to be rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Base64Utils.decodeToString("Y W"));
    }

    @Test
    public void digestsOfBytesStringFileAndUri() throws IOException {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.toMD5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtil.toSHA1("abc".getBytes(StandardCharsets.UTF_8)));
        String sha256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        assertEquals(sha256, DigestUtil.toSHA256("abc", StandardCharsets.UTF_8));
        // Hex output uses two characters per byte: SHA-384's 48 bytes give 96 characters and
        // SHA-512's 64 bytes give 128.
        assertEquals(96, DigestUtil.toSHA384("abc").length());
        assertEquals(128, DigestUtil.toSHA512("abc").length());
        // An algorithm name the platform does not know makes toDigest return null instead of
        // throwing.
        assertNull(DigestUtil.toDigest(new byte[1], "NOPE"));

        Context context = RuntimeEnvironment.getApplication();
        // The file holds exactly the three bytes of "abc", so each file-based SHA-256 overload
        // must equal the string digest above.
        File file = new File(context.getCacheDir(), "abc.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(sha256, DigestUtil.toFileSHA256(file));
        assertEquals(sha256, DigestUtil.toFileSHA256(file.getPath()));
        assertEquals(sha256, DigestUtil.toFileDigest(context, Uri.fromFile(file), DigestUtil.AlgorithmType.SHA256));
        // A file that does not exist yields null.
        assertNull(DigestUtil.toFileMD5(new File(context.getCacheDir(), "missing")));
    }
}
