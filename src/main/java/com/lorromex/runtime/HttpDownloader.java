/*
 * Opens a connection for a URL through the proxy that the system proxy selector picks, sends
 * headers and an optional request body, and returns the response body as a DownloadStream that
 * carries the reported content length. Each overload passes down to the last one. A call with no
 * headers uses an empty map, and a request stream selects POST over GET and is wrapped in a
 * RequestBody. Any status other than 200 becomes a RuntimeException that carries the response
 * text, and IOExceptions are rethrown unchecked.
 */
package com.lorromex.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class HttpDownloader {
    public static InputStream download(final String url) {
        return download(url, Collections.emptyMap(), null);
    }

    public static InputStream download(final String url, final Map headers, final InputStream requestData) {
        return download(url, headers, requestData, requestData != null ? "POST" : "GET");
    }

    public static InputStream download(final String url, final Map headers, final InputStream requestData, final String method) {
        return download(url, headers, requestData != null ? new RequestBody(requestData) : null, method);
    }

    public static InputStream download(final String url, final Map headers, final OutputWriter outputWriter, final String method) {
        try {
            HttpURLConnection conn=(HttpURLConnection) new URL(url).openConnection(getProxy(url));

            // headers must be non-null and hold String keys and values. addRequestProperty adds
            // each entry, so a repeated name does not replace the earlier one.
            for (Iterator iterator=headers.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry=(Map.Entry) iterator.next();
                conn.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }

            conn.setRequestMethod(method);

            if (outputWriter != null) {
                conn.setDoOutput(true);

                // The body is fully written and the stream closed before the response code is
                // requested.
                final OutputStream stream=conn.getOutputStream();
                try {
                    outputWriter.writeTo(stream);
                } finally {
                    stream.close();
                }
            }

            int responseCode=conn.getResponseCode();

            if (responseCode != 200) {
                // HttpURLConnection returns -1 when the response is not valid HTTP.
                if (responseCode == -1) {
                    throw new RuntimeException("Failed to get http response code for url: " + url);
                } else {
                    String responseText = "<Failed to read response>";

                    try {
                        // Below 400, for example 204 or a 3xx that was not followed, the body is
                        // on the input stream. Bodies for 4xx and 5xx come from the error stream,
                        // which may be null.
                        InputStream stream = (responseCode < 400) ? conn.getInputStream() : conn.getErrorStream();

                        if (stream != null) {
                            String readText = "";
                            byte[] data=new byte[1000];

                            int length;
                            while ((length=stream.read(data))!=-1) {
                                // Bytes are decoded in chunks of up to 1000 with the platform
                                // default charset.
                                readText+=new String(data, 0, length);
                            }

                            responseText = readText;
                        }
                    } catch (IOException e) {
                        // A read failure is only logged, and the exception below is still thrown
                        // with the placeholder text.
                        AppLogger.logWarning("Failed to get response string for non-200 download.", e);
                    }

                    throw new RuntimeException("Failed to get to url: " + url+" (response code: "+responseCode+" response text: "+responseText+")");
                }
            }

            // This is -1 when the server sends no Content-Length, and it is passed on unchanged.
            int contentLength=conn.getContentLength();
            return new DownloadStream(conn.getInputStream(), contentLength);
        } catch (IOException e) {
            throw new RuntimeException("Failed to download: " + url, e);
        }
    }

    public static Proxy getProxy(String url) {
        // Setting this JVM-wide flag makes the default ProxySelector consult the operating
        // system's proxy settings.
        System.setProperty("java.net.useSystemProxies", "true");
        Proxy returnedProxy = Proxy.NO_PROXY;

        try {
            // Any exception here, such as a URL that is not a valid URI, is logged, and the
            // connection then goes direct.
            List proxyList = ProxySelector.getDefault().select(new URI(url));

            if (proxyList!=null && !proxyList.isEmpty()) {
                // Only the first candidate is used.
                returnedProxy=(Proxy) proxyList.get(0);
                AppLogger.debug("Using system proxy: "+returnedProxy);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return returnedProxy;
    }
}
