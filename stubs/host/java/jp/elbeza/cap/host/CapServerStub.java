/*
 * Stand-in for the Cap server (/cap/rpc/client/servertime, install, uuid, action), which cannot be
 * had: an HTTPS server on loopback with a self-signed certificate that checks and keeps what the SDK sends.
 */
package jp.elbeza.cap.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jp.elbeza.cap.CapConfig;
import jp.elbeza.cap.internal.CapDefineKeys.ProtocolKey;

/**
 * start(appid, secureKey) serves the app of that id and points CapConfig's hosts at this server;
 * requests(name) lists what each RPC ("servertime", "install", "uuid", "action") received, in order.
 */
public class CapServerStub {
    public static final String RPC_PATH = "/cap/rpc/client/";

    private static final char[] KEYSTORE_PASSWORD = "capserverstub".toCharArray();
    private static final String KEY_ALIAS = "capserverstub";
    private static final long TXTIME_WINDOW_MSEC = 5 * 60 * 1000L;
    private static final long OTP_STEP_MSEC = 30 * 1000L;
    private static final long RESET_INTERVAL_SEC = 24 * 60 * 60;
    private static final long SANDBOX_RESET_INTERVAL_SEC = 60 * 60;
    private static final List<String> SERVICES = Arrays.asList("install", "uuid", "action");

    private static KeyStore sKeyStore = null;

    /** One request as received: its RPC name, its parameters in the order sent and the status answered. */
    public static class Request {
        public final String name;
        public final LinkedHashMap<String, String> params;
        public final int status;

        Request(String name, LinkedHashMap<String, String> params, int status) {
            this.name = name;
            this.params = params;
            this.status = status;
        }
    }

    private final int mAppid;
    private final String mSecureKey;
    private final HttpsServer mServer;
    private final List<Request> mRequests = new ArrayList<>();
    private final Map<String, Long> mInstalls = new HashMap<>();
    private final Map<String, String> mUserUuids = new HashMap<>();
    private final Map<String, Integer> mActionCounts = new HashMap<>();
    private volatile boolean mIsDown = false;
    private volatile long mClockOffsetMSec = 0;

    private CapServerStub(int appid, String secureKey, HttpsServer server) {
        mAppid = appid;
        mSecureKey = secureKey;
        mServer = server;
    }

    /**
     * Starts on a free loopback port, makes this JVM trust the server's certificate and sets
     * CapConfig's server hosts and sandbox content URL to this server.
     */
    public static synchronized CapServerStub start(int appid, String secureKey) throws Exception {
        KeyStore keyStore = keyStore();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry(KEY_ALIAS, keyStore.getCertificate(KEY_ALIAS));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        final CapServerStub stub = new CapServerStub(appid, secureKey, server);
        server.createContext(RPC_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        server.start();

        CapConfig.sCapServerSandboxHost = stub.getHost();
        CapConfig.sCapServerProductionHost = stub.getHost();
        CapConfig.sCapContentSandboxUrl = stub.getWebUrl();
        return stub;
    }

    /** A key pair and self-signed certificate for localhost, made once per JVM by the JDK's keytool. */
    private static KeyStore keyStore() throws Exception {
        if (sKeyStore == null) {
            File file = File.createTempFile("capserverstub", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", KEY_ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "30", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                    "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(KEYSTORE_PASSWORD), "-keypass", new String(KEYSTORE_PASSWORD))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + keytool.exitValue());
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, KEYSTORE_PASSWORD);
            }
            sKeyStore = keyStore;
        }
        return sKeyStore;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** "localhost:port", the value start gives CapConfig's hosts. */
    public String getHost() {
        return "localhost:" + mServer.getAddress().getPort();
    }

    /** The app-wall URL that servertime answers. */
    public String getWebUrl() {
        return "https://" + getHost() + "/cap/wall/";
    }

    /** While down every request is answered 503 and not kept. */
    public void setDown(boolean isDown) {
        mIsDown = isDown;
    }

    /** Moves the server's clock, which servertime answers and the OTP check uses. */
    public void moveClock(long msec) {
        mClockOffsetMSec += msec;
    }

    public long currentTimeMSec() {
        return System.currentTimeMillis() + mClockOffsetMSec;
    }

    /** The requests the RPC of that name ("servertime", "install", "uuid", "action") received. */
    public synchronized List<Request> requests(String name) {
        List<Request> requests = new ArrayList<>();
        for (Request request : mRequests) {
            if (request.name.equals(name)) {
                requests.add(request);
            }
        }
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(RPC_PATH.length());
            if (mIsDown || !"POST".equals(exchange.getRequestMethod())
                    || !(SERVICES.contains(name) || "servertime".equals(name))) {
                exchange.sendResponseHeaders(mIsDown ? 503 : 404, -1);
                return;
            }
            LinkedHashMap<String, String> params = parseForm(readAll(exchange.getRequestBody()));
            Map<String, Object> answer;
            synchronized (this) {
                answer = answer(name, params);
                mRequests.add(new Request(name, params, (Integer) answer.get("status")));
            }
            byte[] body = new ObjectMapper().writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> answer(String name, Map<String, String> params) {
        long now = currentTimeMSec();
        String txid = params.get(ProtocolKey.TXID);
        long txtime;
        try {
            txtime = Long.parseLong(params.get(ProtocolKey.TXTIME));
        } catch (NumberFormatException e) {
            return error(2, "txtime");
        }
        if (!String.valueOf(mAppid).equals(params.get(ProtocolKey.APPID))
                || params.get(ProtocolKey.SVER) == null || txid == null) {
            return error(1, "app or common parameter");
        }
        // install is sent without OTP; a resent one carries it
        String otp = params.get(ProtocolKey.OTP);
        if (otp != null || "uuid".equals(name) || "action".equals(name)) {
            if (otp == null || Math.abs(now - txtime) > TXTIME_WINDOW_MSEC
                    || !otp.equals(otp(mSecureKey + txid + txtime, txtime))) {
                return error(3, "otp");
            }
        }

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        String uuid = params.get(ProtocolKey.UUID);
        String user = params.get(ProtocolKey.USER);
        switch (name) {
            case "servertime":
                if (params.containsKey(ProtocolKey.OPT)) {
                    try {
                        checkOption(params.get(ProtocolKey.OPT));
                    } catch (Exception e) {
                        return error(4, "opt");
                    }
                }
                answer.put("servertime", now);
                answer.put("services", SERVICES);
                answer.put("maintenance", false);
                answer.put("weburl", getWebUrl());
                answer.put("reset_interval_sec", RESET_INTERVAL_SEC);
                answer.put("sandbox_reset_interval_sec", SANDBOX_RESET_INTERVAL_SEC);
                break;
            case "install":
                if (uuid == null) {
                    return error(5, "uuid");
                }
                String device = uuid + "/" + params.get(ProtocolKey.FPRINT);
                if (!mInstalls.containsKey(device)) {
                    mInstalls.put(device, now);
                }
                answer.put("installed", mInstalls.get(device));
                break;
            case "uuid":
                if (uuid == null || user == null || user.isEmpty()) {
                    return error(5, "user or uuid");
                }
                String previousUuid = mUserUuids.put(user, uuid);
                answer.put("uuid_changed", previousUuid != null && !previousUuid.equals(uuid));
                break;
            default:
                String action = params.get(ProtocolKey.ACTION);
                if (uuid == null || user == null || action == null || params.get(ProtocolKey.ATIME) == null) {
                    return error(5, "user, uuid, action or atime");
                }
                String key = user + "/" + uuid + "/" + action;
                Integer count = mActionCounts.get(key);
                mActionCounts.put(key, (count == null) ? 1 : count + 1);
                answer.put("count", mActionCounts.get(key));
                break;
        }
        return answer;
    }

    private static Map<String, Object> error(int status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", "bad " + message);
        return answer;
    }

    /** RFC 6238 code of the secret at that time: HMAC-SHA1, 30 s steps, 6 digits. */
    private static String otp(String secret, long timeMSec) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMSec / OTP_STEP_MSEC).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int code = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            return String.format("%06d", code % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The option JSON (uuid, fprint): Base64 of IV and AES/CBC cipher text, keyed by the MD5 of the secure key. */
    private void checkOption(String option) throws Exception {
        byte[] data = Base64.getDecoder().decode(option);
        byte[] key = MessageDigest.getInstance("MD5").digest(mSecureKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        byte[] json = cipher.doFinal(data, 16, data.length - 16);
        @SuppressWarnings("unchecked")
        Map<String, Object> map = new ObjectMapper().readValue(json, Map.class);
        if (!map.containsKey(ProtocolKey.UUID) || !map.containsKey(ProtocolKey.FPRINT)) {
            throw new IllegalArgumentException("no uuid or fprint");
        }
    }

    private static LinkedHashMap<String, String> parseForm(String body) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = (equals < 0) ? pair : pair.substring(0, equals);
            String value = (equals < 0) ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
