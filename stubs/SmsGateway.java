// Stand-in for the government SMS gateway: it sends nothing to phones.
// Started with one account, it checks each request's password (plain or its MD5), its key
// (SHA-512 of user name, sender id, content and secure key) and its numbers, answers the gateway's
// codes (402 accepted, 401 bad credentials, 416 a key that doesn't match, 406 invalid numbers)
// and prints each accepted message with its numbers.
// Start it from the project's root:
//   java stubs/SmsGateway.java PORT USERNAME PASSWORD SENDERID SECUREKEY
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SmsGateway {

    private static String user, password, senderId, secureKey;

    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("usage: java stubs/SmsGateway.java PORT USERNAME PASSWORD SENDERID SECUREKEY");
            System.exit(2);
        }
        user = args[1];
        password = args[2];
        senderId = args[3];
        secureKey = args[4];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", SmsGateway::answer);
        server.start();
        System.out.println("SMS gateway stand-in on http://127.0.0.1:" + args[0] + "/esms/sendsmsrequest");
    }

    private static void answer(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String content = form.getOrDefault("content", "");
        String numbers = form.containsKey("mobileno") ? form.get("mobileno") : form.getOrDefault("bulkmobno", "");
        String code;
        if (!user.equals(form.get("username"))
                || !(password.equals(form.get("password")) || digest("MD5", password).equals(form.get("password")))) {
            code = "401";
        } else if (!digest("SHA-512", user + form.get("senderid") + content + secureKey).equals(form.get("key"))
                || !senderId.equals(form.get("senderid"))) {
            code = "416";
        } else if (!numbers.matches("((91)?[789]\\d{9})(,(91)?[789]\\d{9})*")) {
            code = "406";
        } else {
            code = "402";
            String text = Pattern.compile("&#(\\d+);").matcher(content)
                    .replaceAll(m -> String.valueOf((char) Integer.parseInt(m.group(1))));
            System.out.println(form.get("smsservicetype") + " from " + senderId + " to " + numbers + ": " + text);
        }
        System.out.println("request " + form.get("smsservicetype") + " -> " + code);
        byte[] bytes = code.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
