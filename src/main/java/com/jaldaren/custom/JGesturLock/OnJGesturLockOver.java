/*
 * Declares a single callback that hands a string key to its implementer.
 */
package com.jaldaren.custom.JGesturLock;

public interface OnJGesturLockOver {
    void Over(String key);
}
