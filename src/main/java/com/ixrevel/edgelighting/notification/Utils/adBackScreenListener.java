/*
 * Callback that a screen runs to close after its back-press step.
 */
package com.ixrevel.edgelighting.notification.Utils;

public interface adBackScreenListener {
    void BackScreen();
}
