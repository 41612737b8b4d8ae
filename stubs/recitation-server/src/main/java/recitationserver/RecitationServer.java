// Stand-in for the recitation server (the reciters' audio files and gapless timing databases),
// which can't be had: a small HTTP file server on 127.0.0.1 that serves the files of a folder it is
// given, path for path (GET and HEAD; anything else 405, a missing file 404). Point the app's
// preference "audioBaseUrl" (app.audio.data.AudioUtils.KEY_AUDIO_BASE_URL) at http://127.0.0.1:PORT/.
// From the command line (port 0 picks a free port):
//   java stubs/recitation-server/src/main/java/recitationserver/RecitationServer.java PORT FOLDER
package recitationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class RecitationServer implements HttpHandler {

    private final File folder;

    public RecitationServer(File folder) {
        this.folder = folder;
    }

    /** Serves folder on 127.0.0.1:port until stop(0) is called on the result. */
    public static HttpServer start(int port, File folder) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new RecitationServer(folder));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            final String method = exchange.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            final File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            final String name = file.getName();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg"
                    : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
            final boolean body = "GET".equals(method) && file.length() > 0;
            exchange.sendResponseHeaders(200, body ? file.length() : -1);
            if (body) {
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: RecitationServer PORT FOLDER");
            System.exit(2);
        }
        final File folder = new File(args[1]).getAbsoluteFile();
        final HttpServer server = start(Integer.parseInt(args[0]), folder);
        System.out.println("serving " + folder + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
