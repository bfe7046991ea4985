/*
 * Keeps one app-wide fingerprint scan state around the platform FingerprintManager, which needs
 * API 23. authenticate checks that a fingerprint is enrolled, starts a scan with a cipher from
 * EncryUtils, and records the CancellationSignal and an authenticating flag. cancelAuthentication
 * uses that pair to stop the scan once. The availability checks return false below API 23 or
 * without the fingerprint system feature.
 */
package com.drarerex.ralsalio.fingerPrint.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.RequiresApi;

import javax.crypto.Cipher;

public class FingerPrintUtil {

    private static final FingerPrintUtil instance = new FingerPrintUtil();

    private FingerprintManager fingerprintManager;
    private CancellationSignal cancelSignal;

    /**
     * True only between a scan started by authenticate and its cancellation.
     */
    private boolean authenticating = false;

    private FingerPrintUtil(){}

    public static FingerPrintUtil getInstance() {
        return instance;
    }

    /**
     * Cancels only a scan started by authenticate that is still pending. State is then cleared,
     * so a repeated call does nothing.
     */
    public void cancelAuthentication(Context context) {
        if (isHardwareAvailable(context)) {
            if (cancelSignal != null) {
                if (authenticating) {
                    authenticating = false;
                    // CancellationSignal.cancel exists from API 16, and scans only start on API
                    // 23+, so this check passes whenever a scan is pending.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        cancelSignal.cancel();
                    }
                    cancelSignal = null;
                }
            }
        }
    }

    public @RequiresApi(api = Build.VERSION_CODES.M) FingerprintManager getFingerprintManager(Context context) {
        if (fingerprintManager != null) {
            return fingerprintManager;
        }

        // Without the fingerprint system feature this returns null, which the checks below treat
        // as no hardware.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return context.getSystemService(FingerprintManager.class);
        }

        return null;
    }

    public boolean hasEnrolledFingerprints(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = FingerPrintUtil.getInstance().getFingerprintManager(context);
            // All three conditions must hold; a null manager counts as no enrolled fingerprints.
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                return true;
            }
        }
        return false;
    }

    public boolean isHardwareAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = FingerPrintUtil.getInstance().getFingerprintManager(context);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                return true;
            }
        }
        return false;
    }


    public boolean authenticate(Context context, FingerprintManager.AuthenticationCallback callback) {
        // Below API 23 nothing starts, so callers such as TouchIdDialog show no prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        if (hasEnrolledFingerprints(context)) {
            cancelSignal = new CancellationSignal();
            // The fixed alias gives each scan a decrypt cipher for the same RSA pair, which
            // EncryUtils creates on first use.
            Cipher cipher = EncryUtils.getInstance().getCipher("com_vpanel_login");

            // Flags 0 and a null handler keep the framework defaults; results go to the given
            // callback. cancelSignal was stored just before, so cancelAuthentication can stop this
            // scan.
            getFingerprintManager(context).authenticate(new FingerprintManager.CryptoObject(cipher), cancelSignal, 0, callback, null);

            // Marks the scan as pending so that cancelAuthentication acts on it.
            authenticating = true;
            return true;
        }

        return false;
    }

}
