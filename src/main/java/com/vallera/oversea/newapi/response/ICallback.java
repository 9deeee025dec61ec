/*
 * A code-only callback; restore init answers here, and a nonzero code stops the restore.
 */
package com.vallera.oversea.newapi.response;

public interface ICallback {
    void callback(int retCode);
}
