/*
 * Runs a one-shot server on a loopback socket that sends a 200 header promising a 100-byte body,
 * sends only a few bytes, and then closes. ApacheHttpConnector.sendRequest must then answer
 * NetworkError rather than return the partial body as a success.
 */
package com.game.modifier.net;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connector's answer when the server's reply breaks off. */
@RunWith(RobolectricTestRunner.class)
public class ApacheHttpConnectorTest {
    @Test
    public void bodyCutShortIsANetworkError() throws Exception {
        // Port 0 picks a free port, with a backlog of 1 and binding to loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // Reads the request once, without parsing it, before replying.
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream();
                    // The header promises 100 bytes, but the body is only the 9 bytes of
                    // {"result", so the client reaches end of stream early.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"result\"".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            peer.start();
            HttpRequest request = new HttpRequest();
            request.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/app/api/autoUpdate.json");
            Response response = ApacheHttpConnector.sendRequest(request, null);
            // The thread is joined after the response, so the server has finished before the
            // socket is closed.
            peer.join();
            assertEquals(Response.ResponseCode.NetworkError, response.getCode());
        }
    }
}
