/*
 * Stand-in for the push-to-talk audio server, whose address is unknown. POST /upload?name=N
 * stores the body as N in the given folder and answers the url that gives it back
 * (GET /files/N). Start it with: java -cp target/classes stubserver.AudioServer [port] [folder]
 * (port 8089 is the audio_server setting in src/main/res/values/strings.xml).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AudioServer {
    private final Path folder;
    private HttpServer server;

    public AudioServer(Path folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path folder = Files.createDirectories(Paths.get(args.length > 1 ? args[1] : "target/audio-server"));
        new AudioServer(folder).start(port);
        System.out.println("audio server on http://127.0.0.1:" + port + ", files in " + folder);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upload", this::upload);
        server.createContext("/files/", this::download);
        server.start();
    }

    private void upload(HttpExchange exchange) throws IOException {
        String name = StubHttp.query(exchange).get("name");
        if (!"POST".equals(exchange.getRequestMethod()) || !validName(name)) {
            StubHttp.reply(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        Files.write(folder.resolve(name), exchange.getRequestBody().readAllBytes());
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
        StubHttp.reply(exchange, 200, "text/plain", url.getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = folder.resolve(name);
        if (!validName(name) || !Files.isRegularFile(file)) {
            StubHttp.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubHttp.reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
    }

    private static boolean validName(String name) {
        return name != null && name.matches("[\\w.-]+") && !name.startsWith(".");
    }
}
