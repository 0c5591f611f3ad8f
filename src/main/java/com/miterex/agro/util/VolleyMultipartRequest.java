/*
 * Volley posts text fields and byte files as a single multipart/form-data body and passes the raw
 * network response to a listener. getBodyContentType and getBody both read the boundary made when
 * the object is built, so the header always names the delimiter the body uses. Callers supply
 * fields by overriding getParams and files by overriding getByteData. Either may return null, and
 * then it adds no parts.
 */
package com.miterex.agro.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A request whose body is multipart/form-data: the text fields of getParams() and the files of
 * getByteData(). The reply is handed on whole.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * This is fixed for the life of the request. The header and every delimiter in the body read
     * this one field.
     */
    private final String boundary = "agro-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, by field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a delimiter line, a Content-Disposition line naming the
                    // field, a blank line, then the value and CRLF. For example, field a with
                    // value 1 gives "--B\r\nContent-Disposition: form-data;
                    // name=\"a\"\r\n\r\n1\r\n".
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    // A file part adds the filename to the disposition and a generic binary
                    // content type. Its raw bytes follow the blank line, and a CRLF closes the
                    // part.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + entry.getValue().fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    out.write(entry.getValue().content);
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing delimiter ends with "--". It is written even when there are no parts, so
            // an empty form is just this one line.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed on unparsed, with a cache entry built from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * This holds a file name and raw bytes. Its fields are private, but getBody can still read
     * them because the class is nested in the same outer class.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
