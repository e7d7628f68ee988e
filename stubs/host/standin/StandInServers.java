/*
 * STAND-IN, not the real services: one small HTTP/HTTPS server program that plays the game's and
 * the SDKs' servers on this machine (127.0.0.1:80 and :443). The code's fixed host names reach it
 * through stubs/host/hosts; the https side uses the self-signed stubs/host/standin.p12, which the
 * JVM is told to trust. Each service is an Endpoint registered under its host name; every request
 * is kept in a journal so that a run can see what reached the servers.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

    /** A service behind one host name. */
    public interface Endpoint {
        Answer handle(Request request) throws Exception;
    }

    public static final class Request {
        public String host;
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<String, String>();
        /** The form fields of a urlencoded body (UTF-8). */
        public Map<String, String> form = new HashMap<String, String>();
        public byte[] body;
        /** What the service decoded from the request, when it had to (e.g. a sealed parameter). */
        public volatile String decoded;

        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    public static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer text(int status, String type, String text) {
            return new Answer(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer json(String json) {
            return text(200, "application/json; charset=utf-8", json);
        }
    }

    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<String, Endpoint>();
    private static final List<Request> JOURNAL = new CopyOnWriteArrayList<Request>();
    private static boolean started;

    private StandInServers() {
    }

    /** Starts both servers once, with every service registered. */
    public static synchronized void start() throws Exception {
        if (started) return;
        new GameServers().register();
        new BannerServer().register();
        new TracerServer().register();
        new TrackerServer().register();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StandInServers::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        https.createContext("/", StandInServers::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        started = true;
    }

    public static void register(Endpoint endpoint, String... hosts) {
        for (String host : hosts) ENDPOINTS.put(host, endpoint);
    }

    /** The requests received so far whose host + path starts with the given prefix. */
    public static List<Request> received(String hostAndPath) {
        List<Request> found = new ArrayList<Request>();
        for (Request r : JOURNAL) {
            if ((r.host + r.path).startsWith(hostAndPath)) found.add(r);
        }
        return found;
    }

    /** A data file of stubs/host/data. */
    public static byte[] data(String name) throws IOException {
        InputStream in = StandInServers.class.getClassLoader().getResourceAsStream("standin/" + name);
        if (in == null) throw new IOException("no stand-in data " + name);
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    public static String dataText(String name) throws IOException {
        return new String(data(name), StandardCharsets.UTF_8);
    }

    private static SSLContext tlsContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = new Request();
            String host = exchange.getRequestHeaders().getFirst("Host");
            request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery(), request.query);
            request.body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(request.body, StandardCharsets.ISO_8859_1), request.form);
            }
            JOURNAL.add(request);
            Endpoint endpoint = ENDPOINTS.get(request.host);
            answer = endpoint == null ? null : endpoint.handle(request);
            if (answer == null) answer = new Answer(404, "text/plain", new byte[0]);
        } catch (Exception e) {
            answer = Answer.text(500, "text/plain", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
