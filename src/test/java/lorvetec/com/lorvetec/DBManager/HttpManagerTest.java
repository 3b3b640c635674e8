/*
 * Checks HttpManager.getWebData against an echo server on a loopback port chosen for each test.
 * Parameters are form-encoded into the query for GET or when no method is set, and into the body
 * for POST. A request to an unknown path gives null. The server is created before each test and
 * stopped after it.
 */
package lorvetec.com.lorvetec.DBManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HttpManagerTest {

    private HttpServer server;

    /** Answers with the method, the query and the body it received. */
    @Before
    public void startEcho() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply is "method|raw query|body". getRawQuery is null when there is no query,
            // which is why a POST echoes the text "null".
            byte[] reply = (exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|" + body).getBytes(StandardCharsets.UTF_8);
            // The length is known up front, so the reply is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private RequestManager request(String method) {
        RequestManager req = new RequestManager();
        if (method != null) {
            req.setMethod(method);
        }
        req.setUri("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
        // " & " must be encoded, so it shows in the echo as "+%26+". A null value is sent as an
        // empty one, "phone_no=".
        req.setParam("name", "Sam & Ann");
        req.setParam("phone_no", null);
        return req;
    }

    @Test
    public void paramsTravelEncodedInQueryOrBody() {
        assertEquals("GET|name=Sam+%26+Ann&phone_no=|", HttpManager.getWebData(request("GET")));
        // With no method set, the request behaves as a GET.
        assertEquals("GET|name=Sam+%26+Ann&phone_no=|", HttpManager.getWebData(request(null)));
        assertEquals("POST|null|name=Sam+%26+Ann&phone_no=", HttpManager.getWebData(request("POST")));
    }

    @Test
    public void failureGivesNull() {
        RequestManager req = request("GET");
        req.setUri("http://127.0.0.1:" + server.getAddress().getPort() + "/missing");
        // No context is registered for /missing, so the server answers 404 and getWebData gives
        // null.
        assertNull(HttpManager.getWebData(req));
    }
}
