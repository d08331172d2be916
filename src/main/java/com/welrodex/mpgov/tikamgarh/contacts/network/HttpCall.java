/*
 * Network helpers for the contacts app. isNetwork gates the calls that need a connection, and
 * getKey derives an AES key from the app's signing certificate. decrypt uses that key to unpack
 * stored credentials, and sendSMS sends them through SMSServices on an AsyncTask, turning the
 * reply code into a toast. loadEventDetails and syncContactDetails fetch JSON through
 * ISearchService from the getUrl base, expecting a "dataResponse" object with a "succ_msg" flag
 * and a "response_msg" array. Contact results are written to DBRequests on a worker thread, and
 * outcomes reach the caller through the listener interfaces.
 */
package com.welrodex.mpgov.tikamgarh.contacts.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.ResponseBody;
import com.welrodex.mpgov.tikamgarh.contacts.db.DBRequests;
import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;
import com.welrodex.mpgov.tikamgarh.contacts.model.Event;
import com.welrodex.mpgov.tikamgarh.contacts.sms.SMSServices;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class HttpCall {

    /**
     * Returns true only when an active network exists and reports both available and connected. No
     * active network, or any exception such as a missing service, yields false.
     */
    public static boolean isNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isAvailable() && netInfo.isConnected();
            }
        } catch (Exception e) {
        }
        return false;
    }

    // Base64 SHA digest of the app's signing certificate, used as the AES key
    public static String getKey(Context c) {
        // If the package lookup or the digest throws, this literal is returned unchanged, so
        // callers still get a non-null key.
        String key = "KEY";
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            // With more than one signature, each pass overwrites key, so the digest of the last
            // signature wins.
            for (Signature signature : info.signatures) {
                // "SHA" gives a 20-byte SHA-1 digest. With flag 0 (DEFAULT), Base64 turns it into
                // 28 characters plus a trailing newline; encrypt and decrypt only use its first 16
                // bytes.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        return key;
    }

    /**
     * Returns null for null input or input shorter than 4 characters. Once past that check it
     * returns "" on any failure, such as bad Base64, a wrong key or bad padding, because cl is set
     * before the risky steps.
     */
    private static String decrypt(String key, String cmsg) {
        String cl = null;
        try {
            if (cmsg==null || cmsg.length()<4) return null;
            cl="";
            byte[] raw = key.getBytes();
            byte[] skeyBB = new byte[16];
            // The key is cut or zero-padded to exactly 16 bytes for AES-128. For example, the
            // 28-character digest string contributes its first 16 bytes, while a 3-byte key is
            // followed by 13 zero bytes.
            System.arraycopy(raw, 0, skeyBB, 0, Math.min(raw.length, 16));
            byte[] cbb = Base64.decode(cmsg, 0);
            SecretKeySpec skeySpec = new SecretKeySpec(skeyBB, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] c = cipher.doFinal(cbb);
            // The plaintext bytes are decoded with the platform default charset, matching the
            // getBytes call in encrypt.
            cl = new String(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cl;
    }

    /**
     * Mirrors decrypt with the same 16-byte key rule and cipher mode. It returns null for null
     * input and also null on failure, unlike decrypt, which returns "" once past its length check.
     */
    public static String encrypt(String key, String clearText) {
        String cipher = null;
        try {
            if (clearText==null) return null;
            byte[] raw = key.getBytes();
            byte[] skeyBB = new byte[16];
            System.arraycopy(raw, 0, skeyBB, 0, Math.min(raw.length, 16));
            byte[] clearBB = clearText.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(skeyBB, "AES");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = c.doFinal(clearBB);
            // DEFAULT Base64 flags wrap lines and add a trailing newline; Base64.decode in decrypt
            // accepts that output.
            cipher = new String(Base64.encode(encrypted, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    /**
     * Decrypts five fixed ciphertexts with the signing-certificate key, in order. Each element is
     * whatever decrypt returns, so an entry that fails to decrypt becomes "" rather than throwing.
     */
    static String[] getCredentials(Context c) {
        String skey = getKey(c);
        String part1 = "++24WsRy8lryI+6dgRpC0Q==";
        String part2 = "D/pPar1ci1/FXUOAcW/+we9aetXE3KhSK5oV6EPqdN2PIBuEU2z8M2owVX3opm5B";
        String part3 = "R2bFZgq5qvhXTfkIS4zZiNaI6J+/zRIgnokBuORQu+MriSFHA8KmIUVodoG5nUkH";
        String part4 = "GtfLrsnqpOh6gf4iwIQKjA==";
        String part5 = "bC/kh50GZ3YHv/43i+XQh1v2FiIlYwZJR1WnzMMrGAxMFu2UqAepVW0HA7J4E5yB";
        return new String[]{
                decrypt(skey, part1),
                decrypt(skey, part2),
                decrypt(skey, part3),
                decrypt(skey, part4),
                decrypt(skey, part5)};
    }

    public static String getUrl(Context c) {
        // The base URL can be overridden through a JVM system property. The relative paths in
        // ISearchService are resolved against it.
        return System.getProperty("tikamgarh.url", "http://203.0.113.10/");
    }


    /**
     * When offline this only shows a toast. Otherwise it shows a modal progress dialog, and the
     * task below sends the message and dismisses the dialog in onPostExecute.
     */
    public static void sendSMS(final Activity activity, final String mobileNumber, final String message) {
        if (!isNetwork(activity)) {
            Toast.makeText(activity, "Internet not connected", Toast.LENGTH_LONG).show();
        } else {
            final ProgressDialog dialog = ProgressDialog.show(activity, "Please wait...", "Sending SMS");

            new AsyncTask<Void, Void, String>() {

                // The encoder belongs to this one task instance and is only used from
                // doInBackground.
                CharsetEncoder asciiEncoder =
                        Charset.forName("US-ASCII").newEncoder();

                // Any exception during the check counts as non-ASCII, which sends the message down
                // the Unicode path.
                public boolean isPureAscii(String v) {
                    try {
                        return asciiEncoder.canEncode(v);
                    } catch (Exception e) {
                        return false;
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    String response = null;
                    // Preference keys "a" to "d" hold Base64 ciphertexts, decrypted with the
                    // signing-certificate key. The first one missing or failing to decrypt (null
                    // or "") short-circuits with "401" before any request is made.
                    SharedPreferences pref = activity.getSharedPreferences("welrodex_tech", 0);
                    String skey = getKey(activity);
                    String decUname = decrypt(skey, pref.getString("a", null));

                    if (decUname == null || decUname.isEmpty()) {
                        return "401";
                    }
                    String decSenderid = decrypt(skey, pref.getString("b", null));

                    if (decSenderid == null || decSenderid.isEmpty()) {
                        return "401";
                    }
                    String decPname = decrypt(skey, pref.getString("c", null));

                    if (decPname == null || decPname.isEmpty()) {
                        return "401";
                    }
                    String decScode = decrypt(skey, pref.getString("d", null));

                    if (decScode == null || decScode.isEmpty()) {
                        return "401";
                    }

                    // This flag is always true here and is passed to each SMSServices call.
                    boolean isMD5 = true;
                    // The endpoint can be overridden through a system property; otherwise the
                    // built-in default is used.
                    String url = System.getProperty("tikamgarh.sms.url", "http://msdgweb.mgov.gov.in/esms/sendsmsrequest");
                    try {
                        boolean isAscii = isPureAscii(message);
                        // Non-ASCII text always goes to the Unicode sender, even when the numbers
                        // contain commas. For ASCII text, a comma-separated number list selects
                        // the bulk sender.
                        if (isAscii) {
                            if (mobileNumber.contains(",")) {//Bulk
                                response = new SMSServices().sendBulkSMS(url, decUname, decPname, message, decSenderid, mobileNumber, decScode, isMD5);
                            } else {//SingleSMS
                                response = new SMSServices().sendSingleSMS(url, decUname, decPname, message, decSenderid, mobileNumber, decScode, isMD5);
                            }
                        } else {//Unicode
                            response = new SMSServices().sendUnicodeSMS(url, decUname, decPname, message, decSenderid, mobileNumber, decScode, isMD5);
                        }
                        return response;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached only when SMSServices throws. onPostExecute shows null as a generic
                    // "Error occured" toast.
                    return null;
                }

                // Only 401 is matched as a prefix; the other codes are matched anywhere in the
                // reply, and the first branch that matches wins. For example, a reply containing
                // both "402" and "406" reports success. A 401 also clears the whole preferences
                // file, so the next send finds no credentials and returns "401" without contacting
                // the server.
                public String translateCode(String code) {
                    String result = "Unknown Error occured";
                    if (code.startsWith("401")) {
                        SharedPreferences pref = activity.getSharedPreferences("welrodex_tech", 0);
                        pref.edit().clear().commit();
                        result = "Credentials Error, may be invalid username or password";
                    } else if (code.contains("402")) {
                        result = "Messages submitted successfully";
                    } else if (code.contains("403")) {
                        result = "Credits not available";
                    } else if (code.contains("404")) {
                        result = "Internal Database Error";
                    } else if (code.contains("405")) {
                        result = "Internal Networking Error";
                    } else if (code.contains("406")) {
                        result = "Invalid or Duplicate numbers";
                    } else if (code.contains("407")) {
                        result = "Network Error on SMSC";
                    } else if (code.contains("408")) {
                        result = "Network Error on SMSC";
                    } else if (code.contains("409")) {
                        result = "SMSC response timed out, message will be submitted";
                    } else if (code.contains("410")) {
                        result = "Internal Limit Exceeded, Contact support";
                    } else if (code.contains("411")) {
                        result = "Sender ID not approved";
                    } else if (code.contains("412")) {
                        result = "Sender ID not approved";
                    } else if (code.contains("413")) {
                        result = "Suspect Spam, we do not accept these messages";
                    } else if (code.contains("414")) {
                        result = "Rejected by various reasons by the operator such as DND, SPAM etc";
                    } else if (code.contains("415")) {
                        result = "Secure Key not available";
                    } else if (code.contains("416")) {
                        result = "Hash doesn't match";
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // The dialog is dismissed before the toast, whatever the outcome.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if (result != null) {
                        Toast.makeText(activity, translateCode(result), Toast.LENGTH_LONG).show();
                        // Any reply containing "402" counts as success and closes the calling
                        // activity.
                        if (result.contains("402"))
                            activity.finish();
                    } else
                        Toast.makeText(activity, "Error occured", Toast.LENGTH_LONG).show();
                }
            }.execute();
        }
    }


    /**
     * When offline, this shows a toast and calls onError("No Internet"). Otherwise it enqueues an
     * asynchronous GET, and the result arrives only through the listener.
     */
    public static void loadEventDetails(final IOnEventsListener listener) {
        try {
            if (!isNetwork(listener.getActivity())) {
                Toast.makeText(listener.getActivity(), "Internet not connected", Toast.LENGTH_LONG).show();
                listener.onError("No Internet");
            } else {
                OkHttpClient httpClient = new OkHttpClient();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getUrl(listener.getActivity()))
                        .client(httpClient)
                        .build();

                ISearchService service = retrofit.create(ISearchService.class);
                Call<ResponseBody> call = service.loadEvents();
                call.enqueue(new retrofit.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(final Response<ResponseBody> response, Retrofit retrofit) {
                        if (response.isSuccess()) {
                            try {
                                String result = response.body().string();
                                // Expects {"dataResponse":{"succ_msg":bool,"response_msg":[...]}}.
                                // A missing object or flag throws JSONException, which is reported
                                // as "Error in parsing response".
                                JSONObject json = new JSONObject(result).getJSONObject("dataResponse");
                                boolean ack = json.getBoolean("succ_msg");
                                if (ack) {
                                    JSONArray jarr;
                                    try {
                                        jarr = json.getJSONArray("response_msg");
                                        final List<Event> events = new ArrayList<>();
                                        for (int i = 0; i < jarr.length(); i++) {
                                            try {
                                                // Each malformed entry is skipped on its own. For
                                                // example, 3 entries with 1 bad one still give
                                                // onSuccess with 2 events; only an empty result
                                                // gives "No Events".
                                                events.add(new Event(jarr.getJSONObject(i)));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (events.size() > 0)
                                            listener.onSuccess(events);
                                        else
                                            listener.onError("No Events");
                                    } catch (Exception e) {
                                        // A missing or non-array "response_msg", or an exception
                                        // thrown inside onSuccess or onError, lands here and
                                        // reports "No Events" on the UI thread.
                                        listener.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onError("No Events");
                                            }
                                        });
                                    }
                                } else
                                    listener.onError("Error in sync please contact administrator");
                            } catch (IOException e) {
                                e.printStackTrace();
                                listener.onError("Error in server response");
                            } catch (JSONException e) {
                                listener.onError("Error in parsing response");
                            }
                        } else
                            listener.onError("Error in server response");
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Called for transport-level failures, where no HTTP response was
                        // received.
                        listener.onError("Failed to connect to server");
                    }
                });
            }
        } catch (Exception e) {
            // Catches exceptions thrown while setting up the request, such as building Retrofit or
            // the service, before any callback exists.
            e.printStackTrace();
            listener.onError("Unknown Error occurred");
        }
    }

    /**
     * Unlike loadEventDetails, this does no connectivity check, so being offline surfaces through
     * onFailure as "Failed to connect to server".
     */
    public static void syncContactDetails(final IOnSyncListener listener) {
        try {
            OkHttpClient httpClient = new OkHttpClient();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getUrl(listener.getActivity()))
                    .client(httpClient)
                    .build();

            ISearchService service = retrofit.create(ISearchService.class);
            Call<ResponseBody> call = service.loadContacts();
            call.enqueue(new retrofit.Callback<ResponseBody>() {
                @Override
                public void onResponse(final Response<ResponseBody> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        try {
                            String result = response.body().string();
                            JSONObject json = new JSONObject(result).getJSONObject("dataResponse");
                            boolean ack = json.getBoolean("succ_msg");
                            if (ack) {
                                // Only the raw string is passed on; it is parsed again on the
                                // worker thread so that building contacts and database writes stay
                                // off this callback.
                                syncDataBase(result, listener);
                            } else
                                listener.onError("Error in sync please contact administrator");
                        } catch (IOException e) {
                            e.printStackTrace();
                            listener.onError("Error in server response");
                        } catch (JSONException e) {
                            listener.onError("Error in parsing response");
                        }
                    } else
                        listener.onError("Error in server response");
                }

                @Override
                public void onFailure(Throwable t) {
                    listener.onError("Failed to connect to server");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError("Unknown Error occurred");
        }
    }

    private static void syncDataBase(final String jsonResult, final IOnSyncListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Contact> contactsEnglish, contactsHindi;
                try {
                    JSONObject json = new JSONObject(jsonResult).getJSONObject("dataResponse");
                    JSONArray jarr = json.getJSONArray("response_msg");
                    contactsEnglish = new ArrayList<Contact>();
                    contactsHindi = new ArrayList<Contact>();
                    // Each JSON entry yields two Contact objects, one from the plain constructor
                    // and one from the constructor taking 1. Both lists keep the server's order
                    // and have equal length.
                    for (int i = 0; i < jarr.length(); i++) {
                        contactsEnglish.add(new Contact(jarr.getJSONObject(i)));
                        contactsHindi.add(new Contact(1, jarr.getJSONObject(i)));
                    }

                    // The table-0 write comes first. A result of -1 ends the thread without
                    // posting anything from here; the listener has already been handed to
                    // deleteNinsert.
                    final int size = DBRequests.getInstance().deleteNinsert(0, contactsEnglish, listener);
                    if (size == -1) {
                        return;
                    }
                    // This call's return value is not checked, so success depends only on the
                    // table-0 count. For example, 50 entries with 50 inserted gives onSuccess,
                    // while 48 gives onError.
                    DBRequests.getInstance().deleteNinsert(1, contactsHindi, listener);

                    listener.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (size == contactsEnglish.size())
                                listener.onSuccess();
                            else
                                listener.onError("Unknown Error occurred");
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including a single malformed entry, aborts the whole sync,
                    // unlike event loading, which skips bad entries. The error is posted to the UI
                    // thread.
                    listener.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError("Unknown Error occurred");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * getActivity is used for the base URL and for posting results to the UI thread.
     */
    public interface IOnSyncListener {
        void onError(String e);

        void onSuccess();

        Activity getActivity();
    }

    public interface IOnEventsListener {
        /**
         * getActivity supplies the context for the connectivity check, the toasts and the base
         * URL.
         */
        Activity getActivity();

        void onSuccess(List<Event> events);

        void onError(String e);
    }
}
