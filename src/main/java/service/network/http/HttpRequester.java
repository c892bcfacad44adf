/*
 * Opens a connection, writes the encoded parameters when the method is POST, checks the status and
 * then reads the whole body into memory as UTF-8 text. The finally block disconnects whether the
 * call returns or throws. For any method other than POST, params is never read.
 */
package service.network.http;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * One HTTP request over HttpURLConnection. For POST the parameters go form-encoded in the body.
 * Returns the response body; a failed request or a non-2xx answer throws.
 */
public class HttpRequester {

    public String makeRequest(String url, String method, List<NameValuePair> params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if ("POST".equals(method)) {
                StringBuilder body = new StringBuilder();
                for (NameValuePair pair : params) {
                    // Pairs are joined with '&', and names and values are URL-encoded as UTF-8, so
                    // {q: "a b", n: "1"} becomes "q=a+b&n=1".
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
                // setDoOutput has to be set before getOutputStream is called, and the body is
                // fully written and closed before getResponseCode sends the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // The status is checked before reading, so any answer outside 200..299, such as 404,
            // throws "HTTP 404 from <url>" and no body is read.
            if (code < 200 || code > 299) throw new IOException("HTTP " + code + " from " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
            in.close();
            // The bytes are decoded only once they are all collected, so a multi-byte character
            // split across two reads is still decoded correctly.
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
