/*
 * Builds and sends a multipart/form-data POST over HttpURLConnection, writing the body to the
 * connection's output stream as each part is added. The calls must go in order: construct, add any
 * number of fields and files, then call finish once, which closes the stream.
 */
package com.dortano.app.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * One multipart/form-data POST: the constructor opens the request, each add writes one part, and
 * finish() ends the body and returns the whole response body. A status other than 2xx throws an
 * IOException.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;

    public MultipartUtility(URL url) throws IOException {
        // The boundary opens every part as "--" plus it and closes the body with "--" after it, so
        // it must not appear inside any part's content.
        boundary = "----DortaNoBoundary" + System.currentTimeMillis();
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, after which request properties can no longer be set,
        // so they all come first.
        outputStream = httpConn.getOutputStream();
    }

    /**
     * A text field. A null value is sent as "".
     */
    public void addFormField(String name, String value) throws IOException {
        // Example: name "id" and value "7" give --boundary, the Content-Disposition line, an empty
        // line, then 7, each ended by CRLF.
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
        write(LINE_FEED);
        write((value == null ? "" : value) + LINE_FEED);
    }

    /**
     * A file part carrying the file's name and its bytes.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            // "photo.png" maps to image/png; a name the platform cannot map gets this generic
            // binary type.
            contentType = "application/octet-stream";
        }
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED);
        write("Content-Type: " + contentType + LINE_FEED);
        write("Content-Transfer-Encoding: binary" + LINE_FEED);
        write(LINE_FEED);
        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            // The file is read in 4096-byte chunks rather than loaded into one array.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            inputStream.close();
        }
        write(LINE_FEED);
    }

    /**
     * Ends the body, sends the request and returns the response body.
     */
    public byte[] finish() throws IOException {
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.flush();
        outputStream.close();

        try {
            int status = httpConn.getResponseCode();
            // Example: 404 throws without reading the body; 201 is read like 200.
            if (status < 200 || status >= 300) {
                throw new IOException("Server returned status: " + status);
            }
            InputStream in = httpConn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    body.write(buffer, 0, bytesRead);
                }
                return body.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // The connection is released whether the body was read or an exception was thrown.
            httpConn.disconnect();
        }
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
