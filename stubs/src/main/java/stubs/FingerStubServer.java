package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stands in for the finger servers (port 79) that the Earthquake layer asks for their quake list with
 * "/W quake": it serves on 127.0.0.1 at a port chosen at run time, reads the request line and answers
 * with the content of a quake list file, then closes the connection.
 */
public class FingerStubServer {

    private final ServerSocket server;

    public FingerStubServer(Path quakeFile) throws IOException {
        final byte[] reply = Files.readAllBytes(quakeFile);
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
                    OutputStream out = socket.getOutputStream();
                    out.write(reply);
                    out.flush();
                } catch (IOException e) {
                    // closed by stop(), or the client went away
                }
            }
        }, "finger-stub");
        thread.setDaemon(true);
        thread.start();
    }

    /** The host:port form the map.earthquake-servers setting takes. */
    public String getAddress() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }
}
