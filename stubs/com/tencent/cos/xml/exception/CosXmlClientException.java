/*
 * STAND-IN for the Tencent COS Android SDK (com.tencent.cos / com.tencent.qcloud, not on Maven
 * Central): only the members the app's CosUploader calls. Uploads go to the stub server's file
 * store (HTTP PUT {endpoint}{bucket}/{key}, endpoint: the system property xer.api.base + "cos/")
 * instead of Tencent Cloud; see TransferManager.
 */
package com.tencent.cos.xml.exception;

/** A failure on the client side (file unreadable, no connection, cancelled). */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
