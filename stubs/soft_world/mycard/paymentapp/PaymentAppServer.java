/*
 * Stand-in for the payment app's version server, on 127.0.0.1:80 (the hosts file points the SDK's
 * host names at this machine): a GET of .../Ver answers the version code of the payment app
 * release that the build makes (target/PaymentApp.apk). The release download is https and is not
 * served here, so start() also plays the installer's part and puts the release where the SDK keeps it.
 */
package soft_world.mycard.paymentapp;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class PaymentAppServer {
    public static final File RELEASE = new File("target/PaymentApp.apk");
    private static ServerSocket server;

    /** Serves the version check (once a process; other processes may serve the port too) and installs the release. */
    public static synchronized void start(Context context) {
        try {
            if (server == null) {
                int version = context.getPackageManager().getPackageArchiveInfo(RELEASE.getPath(), 0).versionCode;
                server = new ServerSocket();
                server.setOption(StandardSocketOptions.SO_REUSEPORT, true);
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80));
                Thread thread = new Thread(() -> serve(String.valueOf(version)), "payment app server");
                thread.setDaemon(true);
                thread.start();
            }
            File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
            Files.copy(RELEASE.toPath(), new File(dir, RELEASE.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void serve(String version) {
        while (true) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String request = in.readLine();
                for (String header = request; header != null && !header.isEmpty(); header = in.readLine()) {
                    // the headers are not needed
                }
                boolean found = request != null && request.matches("GET /\\S*/Ver(\\?\\S*)? HTTP/1\\.[01]");
                String body = found ? version : "not found";
                OutputStream out = socket.getOutputStream();
                out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: text/plain\r\nContent-Length: "
                        + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                System.err.println("payment app server: " + e);
            }
        }
    }
}
