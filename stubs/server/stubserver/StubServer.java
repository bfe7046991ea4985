// Replacement for the app's servers (API, update, sign, file and Baidu hosts), which don't exist here:
// one program on loopback, HTTPS on 443 and HTTP on 80, with its state in memory. The hosts file
// stubs/hosts points the app's host names at it; its certificate is in the trust store build-res.sh makes.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** Handles one endpoint; returns the response body (JSON), or null when it wrote the response itself. */
    public interface Endpoint {
        Object handle(Api.Call call) throws Exception;
    }

    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();

    /** Registers an endpoint under its path, without leading slashes ("vboard/user/account/login"). */
    public static void on(String path, Endpoint endpoint) {
        ENDPOINTS.put(path, endpoint);
    }

    public static void main(String[] args) throws Exception {
        String keyStore = args.length > 0 ? args[0] : "target/stub-server.p12";
        AccountApi.register();
        QrApi.register();
        SummaryApi.register();
        FileApi.register();
        BaiduApi.register();
        TodayApi.register();
        MeetingApi.register();
        ScoreApi.register();
        MeetingSocketServer.start();
        VideoMeetingServer.start();
        ContactApi.register();
        ProfileApi.register();
        UpdateApi.register();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stub server listening on " + loopback.getHostAddress() + ":443 and :80");
    }

    /**
     * Listens on a loopback port for the meeting and video sockets, and serves each connection
     * (without Nagle's delay) on a thread of its own.
     */
    static void listen(int port, String name, Consumer<Socket> serve) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    socket.setTcpNoDelay(true);
                    new Thread(() -> serve.accept(socket), name + "-member").start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, name + "-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private static SSLContext sslContext(String path) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            Api.Call call = new Api.Call(exchange);
            Endpoint endpoint = ENDPOINTS.get(call.path);
            if (endpoint == null) {
                call.send(404, "text/plain", ("no endpoint " + call.path).getBytes());
                return;
            }
            Object body = endpoint.handle(call);
            if (body != null) {
                call.send(200, "application/json; charset=utf-8", Api.GSON.toJson(body).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] text = String.valueOf(e).getBytes();
            exchange.sendResponseHeaders(500, text.length);
            exchange.getResponseBody().write(text);
        } finally {
            exchange.close();
        }
    }
}
