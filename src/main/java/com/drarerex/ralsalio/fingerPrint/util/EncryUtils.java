/*
 * Wraps an RSA key pair kept in the Android Key Store under an alias the caller gives. Before
 * using the key, decrypt, encrypt, getCipher and getPrivateKey reload the store into the shared
 * keyStore field, which on API 18+ also creates the pair if the alias is missing. encrypt seals
 * text with the certificate's public key and returns Base64, and decrypt reverses it with the
 * private key. getCipher gives FingerPrintUtil a decrypt-mode cipher for its scans. Failures are
 * printed and become "" or null instead of exceptions.
 */
package com.drarerex.ralsalio.fingerPrint.util;

import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import com.drarerex.ralsalio.FragmentGlobal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class EncryUtils {
    /**
     * Created on the first getInstance call; the check and the assignment run under the class
     * lock, so concurrent first calls share one object.
     */
    static EncryUtils instance;

    private EncryUtils(){};


    public static EncryUtils getInstance()
    {
        synchronized (EncryUtils.class) {
            if (instance == null) {
                instance = new EncryUtils();
            }
        }

        return instance;
    }


    /**
     * Replaced on every initKeyStore call and read right afterwards by the calling method.
     */
    KeyStore keyStore;


    // Generates an RSA key pair in the Android Key Store under the given alias, if not present yet
    private void createKeyIfAbsent(String keyAlias)
    {
        if ("".equals(keyAlias)) return;

        // Create a start and end time, for the validity range of the key pair that's about to be
        // generated.
        try {
            if (!keyStore.containsAlias(keyAlias)) {

                // The generated pair's certificate is valid from now for one year.
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);

                KeyPairGeneratorSpec spec = null;
                // The KeyPairGeneratorSpec object is how parameters for your key pair are passed
                // to the KeyPairGenerator.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    spec = new KeyPairGeneratorSpec.Builder(FragmentGlobal.context.getApplicationContext())
                            .setAlias(keyAlias)
                            .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
                }

                // With the AndroidKeyStore provider, the pair is stored under the spec's alias, so
                // the return value of generateKeyPair is not needed.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Initialize the KeyPair generator with the RSA algorithm and the AndroidKeyStore.
                    generator.initialize(spec);
                }

                generator.generateKeyPair();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initKeyStore(String keyAlias) {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // A null load parameter opens the Android Key Store, which needs no stream or
            // password.
            keyStore.load(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
           createKeyIfAbsent(keyAlias);
        }
    }

    public String decrypt(String input, String keyAlias) {
        // An empty alias or input returns "" without touching the key store.
        if ("".equals(keyAlias) || "".equals(input)) return "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            initKeyStore(keyAlias);
        }

        String retString = "";

        try {
            // The entry holds both keys; the private one opens what encrypt sealed with the
            // certificate's public key.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);

            // decrypt the input
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            // Expects Base64 text as produced by encrypt; the cipher stream decrypts as it is
            // read.
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(input, Base64.DEFAULT)), output);
            // Bytes are gathered one at a time because the plaintext length is not known in
            // advance.
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i).byteValue();
            }

            // Any failure above leaves retString as "", so callers get "" both for empty input and
            // for errors.
            retString = new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retString;
    }

    public String encrypt(String input, String keyAlias ) {

        if ("".equals(keyAlias) || "".equals(input)) return "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            initKeyStore(keyAlias);
        }

        byte [] bytes = null;

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);
            // Encrypt the text
            if(input.isEmpty()) {
               return "";
            }

            Cipher input_cipher1 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Encrypts with the public key from the entry's certificate, so only the matching
            // private key in the store can decrypt.
            input_cipher1.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(
                    outputStream, input_cipher1);
            cipherOutputStream.write(input.getBytes("UTF-8"));
            // Closing runs the cipher's final step; the full ciphertext is in outputStream only
            // after this.
            cipherOutputStream.close();

             bytes = outputStream.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // The DEFAULT flags match the ones decrypt passes to Base64.decode.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Loads the store, creating the pair if it is missing, and returns a cipher set to decrypt
     * with the alias's private key; returns null on any of the caught exceptions.
     */
    public Cipher getCipher(String keyAlias) {

        Cipher output = null;

        initKeyStore(keyAlias);

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, null);
            output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            return output;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads the store the same way as getCipher and returns the alias's private key, or null on a
     * caught exception.
     */
    public PrivateKey getPrivateKey(String keyAlias) {
        PrivateKey privateKey = null;

        initKeyStore(keyAlias);

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, null);

            privateKey = privateKeyEntry.getPrivateKey();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        return privateKey;
    }
}
