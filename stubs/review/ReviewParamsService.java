// Stand-in for the review-parameters service at https://review.example:8808 (not reachable from
// here): GET /api/getReviewParms?ksdm=K answers {"code":200,"data":{"reviewParms":"..."}} for a
// ksdm in review-params.properties, and {"code":404,"msg":"..."} otherwise. It serves on this
// machine's loopback with review.p12; the JVM that calls it maps review.example to loopback
// (-Djdk.net.hosts.file=stubs/review/hosts) and trusts review.p12 (javax.net.ssl.trustStore).
package review;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReviewParamsService {
    public static final int PORT = 8808;
    private static final File DIR = new File("stubs/review");
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static final File DATA = new File(DIR, "review-params.properties");

    /** Starts serving the ksdm of dataFile on loopback port 8808; stop it with stop(0). */
    public static HttpsServer start(File dataFile) throws Exception {
        Properties reviewParms = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            reviewParms.load(in);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "review.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/getReviewParms", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String ksdm = query != null && query.startsWith("ksdm=") ? query.substring(5) : "";
            JSONObject answer = new JSONObject();
            String parms = reviewParms.getProperty(ksdm);
            if (parms != null) {
                JSONObject data = new JSONObject();
                data.put("reviewParms", parms);
                answer.put("code", 200);
                answer.put("data", data);
            } else {
                answer.put("code", 404);
                answer.put("msg", "未找到考试代码 " + ksdm + " 的审核参数");
            }
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
