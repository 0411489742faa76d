/*
 * STAND-IN for the Tencent COS Android SDK (com.tencent.cos / com.tencent.qcloud, not on Maven
 * Central): only the members the app's CosUploader calls. Uploads go to the stub server's file
 * store (HTTP PUT {endpoint}{bucket}/{key}, endpoint: the system property xer.api.base + "cos/")
 * instead of Tencent Cloud; see TransferManager.
 */
package com.tencent.cos.xml.transfer;

import android.net.Uri;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One upload, run on its own thread: reads the file, PUTs it to {endpoint}{bucket}/{cosPath} in
 * slices of sliceSizeForUpload bytes (progress after each), then reports success or failure to the
 * result listener. The listeners may be set right after upload() returns; the thread waits for the
 * result listener before it reports.
 */
public class COSXMLUploadTask {
    private final CosXmlService service;
    private final TransferConfig config;
    private final CosXmlRequest request;
    private final Uri uri;
    private volatile CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    COSXMLUploadTask(CosXmlService service, TransferConfig config, String bucket, String cosPath, Uri uri) {
        this.service = service;
        this.config = config;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.uri = uri;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public synchronized void setCosXmlResultListener(CosXmlResultListener listener) {
        this.resultListener = listener;
        notifyAll();
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    void start() {
        Thread thread = new Thread(this::run, "cos-upload");
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        CosXmlResult result = null;
        CosXmlClientException clientException = null;
        CosXmlServiceException serviceException = null;
        try {
            // the app's one setting (xer.api.base) points at the stand-in server, which keeps the COS store under cos/
            String endpoint = System.getProperty("xer.api.base");
            if (endpoint == null || endpoint.isEmpty()) {
                throw new IllegalStateException("no COS endpoint (system property xer.api.base)");
            }
            if (!endpoint.endsWith("/")) {
                endpoint = endpoint + "/";
            }
            endpoint = endpoint + "cos/";
            byte[] bytes = readAll();
            String target = endpoint + request.getBucket() + "/" + request.getCosPath();
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
            connection = c;
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(bytes.length);
            String type = service.getContext().getContentResolver().getType(uri);
            // This stub sends no request signature, while the real SDK signs each request with
            // keys from the credential provider.
            c.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            // Slices here only set how often progress is reported within one PUT request; the real
            // SDK sends a file above its division size as a multipart upload, one request per part
            // of this size.
            long slice = config.sliceSizeForUpload > 0 ? config.sliceSizeForUpload : bytes.length;
            try (OutputStream out = c.getOutputStream()) {
                int written = 0;
                while (written < bytes.length) {
                    if (cancelled) {
                        throw new IllegalStateException("cancelled");
                    }
                    int n = (int) Math.min(slice, bytes.length - written);
                    out.write(bytes, written, n);
                    written += n;
                    CosXmlProgressListener p = progressListener;
                    if (p != null) {
                        p.onProgress(written, bytes.length);
                    }
                }
            }
            int code = c.getResponseCode();
            if (code / 100 == 2) {
                // The access URL reported is the stub server's PUT target, not the COS object URL
                // the real SDK gives.
                result = new CosXmlResult(code, target);
            } else {
                serviceException = new CosXmlServiceException(code, c.getResponseMessage());
            }
            c.disconnect();
        } catch (Exception e) {
            clientException = new CosXmlClientException(e.getMessage(), e);
        }
        CosXmlResultListener listener = awaitResultListener();
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.onSuccess(request, result);
        } else {
            listener.onFail(request, clientException, serviceException);
        }
    }

    private byte[] readAll() throws Exception {
        try (InputStream in = service.getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IllegalStateException("cannot open " + uri);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        }
    }

    private synchronized CosXmlResultListener awaitResultListener() {
        long deadline = System.currentTimeMillis() + 5000;
        while (resultListener == null && !cancelled) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return resultListener;
    }
}
