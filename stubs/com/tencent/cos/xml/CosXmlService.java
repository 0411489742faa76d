/*
 * STAND-IN for the Tencent COS Android SDK (com.tencent.cos / com.tencent.qcloud, not on Maven
 * Central): only the members the app's CosUploader calls. Uploads go to the stub server's file
 * store (HTTP PUT {endpoint}{bucket}/{key}, endpoint: the system property xer.api.base + "cos/")
 * instead of Tencent Cloud; see TransferManager.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

public class CosXmlService {
    final Context context;
    final CosXmlServiceConfig config;
    final QCloudCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public Context getContext() {
        return context;
    }
}
