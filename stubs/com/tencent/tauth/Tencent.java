/*
 * STAND-IN for the QQ open SDK (com.tencent.tauth, not on Maven Central): only what the app's
 * QqShareHelper calls. No QQ app is on the device, so no QQ request is ever sent from here; a result
 * that comes back under QQ's share request codes is reported to the listener as QQ would.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

public final class Tencent {
    /** QQ's request codes for a share to QQ and to Qzone. */
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private Tencent() {
    }

    /**
     * Hands an activity result to the listener if it answers a QQ share request; returns false for
     * any other request code.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data != null ? data.getExtras() : null);
        } else {
            listener.onError(new UiError(resultCode, "QQ share failed", null));
        }
        return true;
    }
}
