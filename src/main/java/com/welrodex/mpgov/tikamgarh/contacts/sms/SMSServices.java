/*
 * Posts SMS requests to a gateway URL with OkHttp. The three public send methods differ only in
 * the service type, the form field that carries the numbers and, for Unicode, how the content is
 * encoded. All of them go through send, which builds the form, signs it with hashGenerator over
 * the final content and returns the reply body as text. digest supplies both the SHA-512 key and
 * the optional MD5 password.
 */
package com.welrodex.mpgov.tikamgarh.contacts.sms;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sends through the SMS gateway: each send is a form POST to its URL, signed with a key made of
 * the user name, sender id, content and secure key, and returns the gateway's reply text.
 */
public class SMSServices {

    public String sendSingleSMS(String url, String userName, String password, String message,
            String senderId, String mobileNumber, String secureKey, boolean isMD5)
            throws IOException, NoSuchAlgorithmException {
        return send(url, userName, password, message, senderId, secureKey, isMD5, "singlemsg",
                "mobileno", mobileNumber);
    }

    public String sendBulkSMS(String url, String userName, String password, String message,
            String senderId, String mobileNumbers, String secureKey, boolean isMD5)
            throws IOException, NoSuchAlgorithmException {
        return send(url, userName, password, message, senderId, secureKey, isMD5, "bulkmsg",
                "bulkmobno", mobileNumbers);
    }

    /**
     * The message goes as &#NNNN; entities, one for each character.
     */
    public String sendUnicodeSMS(String url, String userName, String password, String message,
            String senderId, String mobileNumbers, String secureKey, boolean isMD5)
            throws IOException, NoSuchAlgorithmException {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < message.length(); i++) {
            // Each UTF-16 char becomes its decimal code, so "Hi" turns into "&#72;&#105;", and a
            // character outside the basic plane gives two entities.
            content.append("&#").append((int) message.charAt(i)).append(';');
        }
        // The entity string, not the raw message, is both sent and hashed, so the key matches the
        // content the gateway receives.
        return send(url, userName, password, content.toString(), senderId, secureKey, isMD5,
                "unicodemsg", "bulkmobno", mobileNumbers);
    }

    private String send(String url, String userName, String password, String content,
            String senderId, String secureKey, boolean isMD5, String serviceType,
            String numbersField, String numbers) throws IOException, NoSuchAlgorithmException {
        // With isMD5 the password is sent as the MD5 hex of the text; otherwise it is sent as
        // typed.
        RequestBody form = new FormEncodingBuilder()
                .add("username", userName)
                .add("password", isMD5 ? MD5(password) : password)
                .add("senderid", senderId)
                .add("content", content)
                .add("smsservicetype", serviceType)
                .add(numbersField, numbers)
                .add("key", hashGenerator(userName, senderId, content, secureKey))
                .build();
        Request request = new Request.Builder().url(url).post(form).build();
        // execute() blocks the calling thread until the reply arrives. An HTTP error status still
        // returns its body text; only transport failures throw IOException.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /**
     * SHA-512 of the four values joined, as lower-case hex.
     */
    public static String hashGenerator(String userName, String senderId, String content,
            String secureKey) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return digest("SHA-512", userName + senderId + content + secureKey);
    }

    public static String MD5(String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return digest("MD5", text);
    }

    private static String digest(String algorithm, String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff drops the sign of negative bytes and %02x keeps the leading zero,
            // so -1 gives "ff" and 10 gives "0a"; MD5 yields 32 characters and SHA-512 yields 128.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
