/*
 * Callback for the two-button consent dialog; onOk receives true when personalized ads are chosen.
 */
package com.ixrevel.edgelighting.notification.Utils;

public interface AdsTwoButtonDialogListener {
    void onOk(boolean result);
    void onCancel();
}
