/*
 * Stand-in for the app's outside servers, which can't be had here: the TV middleware
 * (api.middleware.example and api.iptv-service.example, /tvmiddleware/api/version) and the
 * update server (the update XML and the APK it points at). It serves the plain files of a
 * folder (stubs/www) over HTTP on 127.0.0.1:8502; stubs/hosts maps both host names to it.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int PORT = 8502;
    private static final String TAG = "MOOVI stub";
    private final HttpServer mServer;

    public StubServer(final File root) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        mServer.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            int code = file.isFile() ? 200 : 404;
            System.out.println(TAG + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
            exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.setExecutor(Executors.newCachedThreadPool());
    }

    /* Serves stubs/www of the project in the working folder */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer(new File("stubs/www"));
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }
}
