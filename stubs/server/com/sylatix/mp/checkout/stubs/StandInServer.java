/*
 * Stand-in for the payment and wallet servers that the library calls in environment STAGE.
 * stubs/hosts points their host names at this machine and the JVM trusts the certificate in
 * stubs/server/certs, so the library's own URLs reach it: HTTPS on 127.0.0.1:443. It keeps
 * shoppers, cards and one-time codes in memory and answers from what it is sent; it reads the
 * library's encrypted requests with the private keys it holds.
 */
package com.sylatix.mp.checkout.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StandInServer extends Dispatcher {

    public static final String SWITCH = "/masterpass-switch/mobilecheckout";
    public static final String MEXW = "/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final MockWebServer server = new MockWebServer();
    private final File root;
    private final PrivateKey mexKey;
    private final PrivateKey walletKey;
    private final String walletCertificate;
    /** Requests answered, by path, for a run to report. */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** Answers by path, besides the init ones below; each area's endpoints register here. */
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    /** The shoppers' wallets this server holds. */
    public final Shoppers shoppers = new Shoppers();
    /** What waits for the shopper to pass the card issuer's step-up page, by the id in its URL. */
    final Map<String, RegistrationEndpoints.StepUp> stepUps = new ConcurrentHashMap<>();
    /** The switch configuration served: data/config.json unless a test sets another. */
    public volatile String switchConfig;

    /** One endpoint: its answer to a request whose body is given as text. */
    interface Endpoint {
        MockResponse answer(RecordedRequest request, String body) throws Exception;
    }

    private StandInServer(File root) throws Exception {
        this.root = root;
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(root, "stubs/server/certs/standin.p12"))) {
            store.load(in, PASSWORD);
        }
        mexKey = (PrivateKey) store.getKey("mex", PASSWORD);
        walletKey = (PrivateKey) store.getKey("wallet", PASSWORD);
        walletCertificate = Base64.getEncoder().encodeToString(store.getCertificate("wallet").getEncoded());
        KeyStore tls = KeyStore.getInstance("PKCS12");
        tls.load(null, null);
        tls.setKeyEntry("tls", store.getKey("tls", PASSWORD), PASSWORD, store.getCertificateChain("tls"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(tls, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server.useHttps(context.getSocketFactory(), false);
        server.setProtocols(java.util.Collections.singletonList(okhttp3.Protocol.HTTP_1_1));
        server.setDispatcher(this);
        ShopperEndpoints.register(this);
        CheckoutEndpoints.register(this);
        RecognizedEndpoints.register(this);
        RegistrationEndpoints.register(this);
    }

    /** Starts the stand-in on 127.0.0.1:443; root is the project folder (stubs/ lies in it). */
    public static StandInServer start(File root) throws Exception {
        StandInServer standIn = new StandInServer(root);
        standIn.server.start(InetAddress.getByName("127.0.0.1"), 443);
        return standIn;
    }

    public void stop() throws Exception {
        try {
            server.shutdown();
        } catch (java.io.IOException stillServing) {
            // A request the library sent as the test ended was still being answered; the port
            // and its sockets are closed all the same.
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        hits.merge(path, 1, Integer::sum);
        try {
            MockResponse response = answer(request, path);
            if ("HEAD".equals(request.getMethod())) {
                response.setBody("");
            }
            return response;
        } catch (Exception e) {
            return error(500, "SERVER_ERROR", String.valueOf(e));
        }
    }

    private MockResponse answer(RecordedRequest request, String path) throws Exception {
        String body = request.getBody().readUtf8();
        switch (path) {
            case SWITCH + "/2/manifest.json":
                return cached(manifest().toString());
            case SWITCH + "/environments_config.json":
            case SWITCH + "/config.json":
                return cached(switchConfig != null ? switchConfig : read("stubs/server/data/config.json"));
            case SWITCH + "/common/default-card-schema.json":
                return cached(read("src/main/assets/defaultcardschema.json"));
            case MEXW + "getcertificate":
                return json(new JSONObject().put("certificateChain",
                        new JSONArray().put(walletCertificate)));
            default:
                break;
        }
        Endpoint endpoint = routes.get(path);
        if (endpoint != null) {
            return endpoint.answer(request, body);
        }
        if (path.startsWith(SWITCH + "/2/default/") && path.endsWith("/text.json")) {
            String locale = path.split("/")[6];
            return "en-US".equals(locale) ? cached(texts().toString()) : error(404, "NOT_FOUND", locale);
        }
        return error(404, "NOT_FOUND", path);
    }

    /** The texts a locale has: the library's English strings, which the stand-in serves as en-US. */
    private JSONObject texts() throws Exception {
        JSONObject texts = new JSONObject();
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(root, "src/main/res/values/strings.xml")).getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) {
            Element string = (Element) strings.item(i);
            // As Android reads the resource: a backslash escapes the next character (\n is a new line).
            texts.put(string.getAttribute("name"), java.util.regex.Pattern.compile("\\\\(.)").matcher(string.getTextContent())
                    .replaceAll(m -> "n".equals(m.group(1)) ? "\n" : java.util.regex.Matcher.quoteReplacement(m.group(1))));
        }
        return texts;
    }

    private JSONObject manifest() throws Exception {
        String version = etag(texts().toString());
        return new JSONObject().put("manifestVersion", version)
                .put("locales", new JSONObject().put("en-US", version));
    }

    void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** A request encrypted with the bundled MEX certificate's key. */
    JSONObject decryptMex(String envelope) throws Exception {
        return decrypt(envelope, mexKey);
    }

    /** A request encrypted with the key of the wallet certificate that getcertificate gave. */
    JSONObject decryptWallet(String envelope) throws Exception {
        return decrypt(envelope, walletKey);
    }

    /** Reads an encrypted request: the AES key wrapped with RSA, the payload AES/CBC, all Base64. */
    private static JSONObject decrypt(String envelope, PrivateKey key) throws Exception {
        JSONObject json = new JSONObject(envelope);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(json.getString("dataEncryptionKey")));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                new IvParameterSpec(Base64.getDecoder().decode(json.getString("dataEncryptionIV"))));
        byte[] plain = aes.doFinal(Base64.getDecoder().decode(json.getString("payload")));
        return new JSONObject(new String(plain, StandardCharsets.UTF_8));
    }

    /** The switch configuration this server serves (data/config.json). */
    public JSONObject config() throws Exception {
        return new JSONObject(switchConfig != null ? switchConfig : read("stubs/server/data/config.json"));
    }

    private String read(String relative) throws Exception {
        return new String(Files.readAllBytes(new File(root, relative).toPath()), StandardCharsets.UTF_8);
    }

    private static String etag(String body) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new java.math.BigInteger(1, digest)).substring(0, 16);
    }

    /** A GET answer the library caches: it revalidates with HEAD and compares the ETag. */
    static MockResponse cached(String body) throws Exception {
        return json(body).setHeader("ETag", etag(body));
    }

    static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    static MockResponse error(int status, String reasonCode, String description) {
        try {
            JSONObject error = new JSONObject().put("reasonCode", reasonCode).put("description", description)
                    .put("message", description).put("code", String.valueOf(status));
            return json(new JSONObject().put("errors", new JSONArray().put(error))).setResponseCode(status);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
