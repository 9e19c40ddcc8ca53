/*
 * Empty interface that declares no callbacks.
 */
package vng.com.gtsdk.core.line.listener;

public interface WarningLoginDialogListener {
}
