/*
 * Guest recovery adapter that has only a no-argument constructor.
 */
package vng.com.gtsdk.core.recovery.adapter;

public class RecoveryGuestAdapter {
    public RecoveryGuestAdapter() {
    }
}
