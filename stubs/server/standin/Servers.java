package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the servers the app calls, on this machine: its backend (apiv3.aspx: sessions,
 * stored values, prices, orders, pay types, QR codes), the login page, the purchase background,
 * the unit packs, the sign-in service (https) and the TV vendor's QR images. The JVM's proxy
 * settings point every host at it, whatever its name. State lives in memory for one run; only a
 * test's own call to recordPayment marks an order paid.
 */
public class Servers {
    private static Servers instance;

    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private final List<String> served = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();      // session -> openid
    private final Map<String, Account> accounts = new HashMap<>();     // openid -> account
    private final Map<String, String> tokens = new HashMap<>();        // access token -> openid
    private final Set<Integer> missingPacks = new HashSet<>();
    private final Set<String> failing = new HashSet<>();
    private final Map<String, String> answers = new HashMap<>();
    private final Map<String, Long> delays = new HashMap<>();
    private final Map<String, String> payTypes = new HashMap<>();
    private int counter;

    private static class Account {
        String createId, openOrder;
        final Set<String> bought = new HashSet<>();
        final Map<String, String> values = new HashMap<>();
    }

    /** Starts the servers once per JVM and points the JVM's proxies and trust store at them. */
    public static synchronized Servers start() throws Exception {
        if (instance == null) {
            instance = new Servers();
            instance.listen();
        }
        return instance;
    }

    private void listen() throws Exception {
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate host = new HeldCertificate.Builder()
                .addSubjectAlternativeName("api.weixin.qq.com")
                .addSubjectAlternativeName("www.gamestudio.example")
                .addSubjectAlternativeName("www.kidsapp.example")
                .addSubjectAlternativeName("www.course-api.example")
                .addSubjectAlternativeName("www.vendor.example")
                .signedBy(root).build();
        HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                .heldCertificate(host, root.certificate()).build();
        File trust = File.createTempFile("standin", ".p12");
        trust.deleteOnExit();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("root", root.certificate());
        try (FileOutputStream out = new FileOutputStream(trust)) {
            store.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                return answer(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        };
        https.useHttps(certificates.sslSocketFactory(), true);
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        https.setDispatcher(dispatcher);
        https.start();
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        http.start();
        System.setProperty("http.proxyHost", http.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", https.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        reset();
    }

    /** Forgets every user, session, order and setting. */
    public synchronized void reset() {
        served.clear();
        sessions.clear();
        accounts.clear();
        tokens.clear();
        missingPacks.clear();
        failing.clear();
        answers.clear();
        delays.clear();
        payTypes.clear();
        payTypes.put("ipvbst", "0");
    }

    /** A test's own call: the platform's payment method; a platform not in the table pays its own way. */
    public synchronized void setPayType(String platform, String payType) {
        payTypes.put(platform, payType);
    }

    /** A test's own call: requests whose URL holds part fail with a server error. */
    public synchronized void fail(String part) {
        failing.add(part);
    }

    /** A test's own call: requests whose URL holds part get body as the answer. */
    public synchronized void answer(String part, String body) {
        answers.put(part, body);
    }

    /** A test's own call: requests whose URL holds part are answered ms late. */
    public synchronized void delay(String part, long ms) {
        delays.put(part, ms);
    }

    /** A test's own call: the pack of unit is no longer on the server. */
    public synchronized void dropPack(int unit) {
        missingPacks.add(unit);
    }

    /** A test's own call, as a phone paying the QR code would: the user's open order is paid. */
    public synchronized void recordPayment(String session) {
        Account account = accounts.get(sessions.get(session));
        if (account != null && account.openOrder != null) {
            account.bought.add(account.openOrder.split("-")[0]);
            account.openOrder = null;
        }
    }

    /** Requests served since the last call, one line each. */
    public synchronized List<String> takeServed() {
        List<String> lines = new ArrayList<>(served);
        served.clear();
        return lines;
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        MockResponse response = serve(request);
        for (Map.Entry<String, Long> delay : delays.entrySet()) {
            if (served.get(served.size() - 1).contains(delay.getKey())) {
                response.setHeadersDelay(delay.getValue(), java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        }
        return response;
    }

    private MockResponse serve(RecordedRequest request) {
        String path = request.getRequestLine().split(" ")[1];
        HttpUrl url = HttpUrl.parse(path.startsWith("http") ? path
                : "https://" + request.getHeader("Host") + path);
        served.add(url.toString());
        String file = url.encodedPath();
        for (String part : failing) {
            if (url.toString().contains(part)) return new MockResponse().setResponseCode(500);
        }
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            if (url.toString().contains(answer.getKey())) return text(answer.getValue());
        }
        try {
            if (file.endsWith("/apiv3.aspx") && "12".equals(url.queryParameter("func"))) return payCode(url);
            if (file.endsWith("/apiv3.aspx")) return text(api(url));
            if (file.equals("/swkdtv/login/index.html")) return loginPage();
            if (file.equals("/swkdtv/buybg.png")) return png(picture(1280, 720, new Color(255, 214, 120)));
            if (file.equals("/swkdtv/qr.png")) return png(qr("login:" + url.queryParameter("key")));
            if (file.matches("/swkdtv/u\\d+\\.zip")) return pack(Integer.parseInt(file.replaceAll("\\D", "")));
            if (file.equals("/sns/oauth2/access_token")) return text(accessToken(url.queryParameter("code")));
            if (file.equals("/sns/userinfo")) return text(userInfo(url.queryParameter("access_token")));
            if (file.startsWith("/avatar/")) return png(picture(132, 132, new Color(80, 160, 220)));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
        return new MockResponse().setResponseCode(404);
    }

    private String api(HttpUrl url) throws Exception {
        String func = url.queryParameter("func");
        String se = url.queryParameter("se");
        if ("1".equals(func)) {
            String openid = url.queryParameter("openid");
            if (openid == null || openid.isEmpty()) return "err:miss para";
            Account account = accounts.get(openid);
            if (account == null) {
                account = new Account();
                account.createId = String.valueOf(100000 + ++counter);
                accounts.put(openid, account);
            }
            String session = "se" + Long.toHexString(Double.doubleToLongBits(Math.random())) + ++counter;
            sessions.put(session, openid);
            return session;
        }
        if ("23".equals(func)) {
            String platform = url.queryParameter("platform");
            return payTypes.getOrDefault(platform, platform);
        }
        if ("15".equals(func) && (se == null || se.isEmpty())) return "err:miss para";
        Account account = accounts.get(sessions.get(se));
        if (account == null) return "err:session";
        String lid = url.queryParameter("lid");
        switch (func) {
            case "24":
                return account.createId;
            case "25":
                return account.bought.contains(lid) ? "1" : "0";
            case "26": {
                String value = account.values.get(url.queryParameter("vn"));
                return value == null ? "rst:nothing" : "rst:ok|" + url.queryParameter("vn") + ":" + value;
            }
            case "27":
                account.values.put(url.queryParameter("vn"), url.queryParameter("vv"));
                return "rst:ok";
            case "14":
                return price(lid);
            case "15":
                if (account.bought.contains(lid)) return "err:DUP";
                account.openOrder = lid + "-" + ++counter;
                return "{order:" + account.openOrder + "},{desp:识字课程" + lid + "},{price:" + price(lid) + "}";
            default:
                return "err:func";
        }
    }

    private MockResponse payCode(HttpUrl url) throws Exception {
        Account account = accounts.get(sessions.get(url.queryParameter("se")));
        if (account == null) return text("err:session");
        if (account.openOrder == null) return text("err:no order");
        return png(qr("pay:" + account.openOrder));
    }

    private static String price(String lid) {
        return "601".equals(lid) ? "39" : "99";
    }

    private MockResponse loginPage() {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
                "<html><body><p id=\"p\"></p><input id=\"code\"><button onclick=\"send()\">登录</button>"
                        + "<script>document.getElementById('p').textContent = android.sendPlatformToJs();"
                        + "function send(){ android.getCodeFromJS(document.getElementById('code').value); }"
                        + "</script></body></html>");
    }

    private synchronized MockResponse pack(int unit) throws IOException {
        if (unit < 2 || unit > 27 || missingPacks.contains(unit)) return new MockResponse().setResponseCode(404);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[] pictures = {"red%d", "pic%d", "jz%d", "word%d_1", "word%d_2", "word%d_3", "hz_quiz%d",
                    "hz_key%d", "word_que%d_1", "word_key%d_1", "jz_key%d", "jz_que%d_1", "word_quiz%d_1"};
            for (int w = (unit - 1) * 50 + 1; w <= unit * 50; w++) {
                Color color = Color.getHSBColor(w % 50 / 50f, 0.55f, 0.85f);
                for (String name : pictures) {
                    zip.putNextEntry(new ZipEntry(String.format(name, w) + ".jpg"));
                    ImageIO.write(picture(240, 160, color), "jpg", zip);
                }
                for (String name : new String[]{"hz%d", "word%d_1", "word%d_2", "word%d_3", "jz%d"}) {
                    zip.putNextEntry(new ZipEntry(String.format(name, w) + ".mp3"));
                    zip.write(silence());
                }
            }
        }
        return new MockResponse().setHeader("Content-Type", "application/zip")
                .setBody(new Buffer().write(bytes.toByteArray()));
    }

    /**
     * This accepts any non-empty code, and accepts it again. It derives the openid from the code's
     * hash, so each distinct code becomes its own user. WeChat, unlike this, rejects codes it did
     * not issue or that were already used, and gives one user the same openid whatever the code.
     */
    private String accessToken(String code) {
        if (code == null || code.isEmpty()) return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        String openid = "o" + Integer.toHexString(code.hashCode());
        String token = "at" + ++counter;
        tokens.put(token, openid);
        return "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\"rt" + counter
                + "\",\"openid\":\"" + openid + "\",\"scope\":\"snsapi_login\"}";
    }

    /**
     * WeChat's user info also carries province, city, country and privilege fields, which this
     * answer leaves out.
     */
    private String userInfo(String token) {
        String openid = tokens.get(token);
        if (openid == null) return "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
        return "{\"openid\":\"" + openid + "\",\"nickname\":\"小朋友" + openid.substring(1, 5)
                + "\",\"sex\":1,\"headimgurl\":\"https://api.weixin.qq.com/avatar/" + openid + ".png\"}";
    }

    private static MockResponse text(String body) {
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    private static MockResponse png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(bytes.toByteArray()));
    }

    private static BufferedImage picture(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    private static BufferedImage qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }

    /** A short silent MPEG-1 layer III stream. */
    private static byte[] silence() {
        byte[] frames = new byte[104 * 20];
        for (int i = 0; i < frames.length; i += 104) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = 0x10;
            frames[i + 3] = (byte) 0xC4;
        }
        return frames;
    }
}
