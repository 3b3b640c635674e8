/*
 * Turns a RequestManager into one blocking HTTP exchange on the calling thread, so callers run it
 * off the main thread, as the AsyncTasks in this code do. Every failure is reported only as a null
 * return.
 */
package lorvetec.com.lorvetec.DBManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a RequestManager's request: GET with the parameters in the query string, POST with them
 * as a form body. Returns the response body, or null when the request fails.
 */
public class HttpManager {

    public static String getWebData(RequestManager request) {
        String uri = request.getUri();
        String params = request.getEncodedParams();
        boolean post = "POST".equalsIgnoreCase(request.getMethod());
        // For GET the encoded parameters are joined to the address: "/p?a=1" with "email=x" gives
        // "/p?a=1&email=x", and "/p" gives "/p?email=x".
        if (!post && !params.isEmpty()) {
            uri += (uri.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(uri).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body must be written before getInputStream, which sends the request and then
                // reads the reply.
                try (OutputStream out = con.getOutputStream()) {
                    out.write(params.getBytes("UTF-8"));
                }
            }
            // An error status makes getInputStream throw, so 4xx and 5xx replies also come back as
            // null.
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure, and releases the connection after the body has been
            // read.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
