/*
 * STAND-IN for the Tencent COS Android SDK (com.tencent.cos / com.tencent.qcloud, not on Maven
 * Central): only the members the app's CosUploader calls. Uploads go to the stub server's file
 * store (HTTP PUT {endpoint}{bucket}/{key}, endpoint: the system property xer.api.base + "cos/")
 * instead of Tencent Cloud; see TransferManager.
 */
package com.tencent.cos.xml.exception;

/** The server refused the upload (HTTP status other than 2xx). */
public class CosXmlServiceException extends Exception {
    private final int statusCode;

    public CosXmlServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "CosXmlServiceException(statusCode=" + statusCode + ", message=" + getMessage() + ")";
    }
}
