/*
 * Stores a string in a text file through TextFile, encrypting it with AES under a key hashed from
 * a password and writing the ciphertext as uppercase hex. The constructor derives the key once.
 * write encrypts and hex-encodes before handing the text to the store, and read undoes those steps
 * in the opposite order. When key derivation fails, encrypted is false and both methods pass text
 * through unchanged, so a file must be read with the same password and the same derivation outcome
 * it was written with.
 */
package app.files;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text using a password into "hex" text files.
 */
public class SecureTextFile {
    /**
     * Null when derivation failed; cipher calls happen only while it is non-null.
     */
    private final SecretKeySpec key;
    private final boolean encrypted;
    private final TextFile store;

    public SecureTextFile(String path, String password) {
        SecretKeySpec tmpkey = null;
        try {
            tmpkey = deriveKey(password);
        } catch (GeneralSecurityException e) {
            // Ignore
        }
        store = new TextFile(path);
        key = tmpkey;
        encrypted = (key != null);
    }

    public String read() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String data = store.readText();
        // Null or empty content is returned as it is, so an empty file reads as empty text without
        // a decrypt attempt.
        if (data != null && !data.isEmpty() && encrypted) {
            byte[] decryptedBytes = decrypt(hexToBytes(data));
            // Decrypted bytes are decoded with the platform default charset, which matches the
            // getBytes call in write.
            data = new String(decryptedBytes);
        }
        return data;
    }

    public void write(String data) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Empty text is stored as empty, not as encrypted padding, so read's empty check lines up
        // with it.
        if (data != null && !data.isEmpty() && encrypted) {
            byte[] encryptedBytes = encrypt(data.getBytes());
            data = toHex(encryptedBytes);
        }
        store.writeText(data);
    }

    private byte[] encrypt(byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        return encryptCipher.doFinal(clear);
    }

    private SecretKeySpec deriveKey(String password) throws NoSuchAlgorithmException {
        byte[] data;
        try {
            data = password.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            data = password.getBytes();
        }
        // SHA-1 yields 20 bytes; only the first 16 are kept, which gives a 128-bit AES key.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] keyBytes = Arrays.copyOf(digest, 16);
        return new SecretKeySpec(keyBytes, "AES");
    }

    private byte[] decrypt(byte[] encrypted) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
        return decryptCipher.doFinal(encrypted);
    }

    private String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHex(sb, bytes[i]);
        }
        return sb.toString();
    }

    private void appendHex(StringBuffer sb, byte b) {
        // The shift sign-extends negative bytes, so the mask is required: for 0xFF, (b >> 4) is
        // -1, & 0x0f makes it 15, and the output is "FF".
        sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append("0123456789ABCDEF".charAt(b & 0x0f));
    }

    private byte[] hexToBytes(String str) {
        byte[] bytes;
        // An odd-length string drops its last character; "0A1F" yields {10, 31}. parseInt also
        // accepts lowercase, and values above 127 wrap on the byte cast.
        bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer
                    .parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

}
