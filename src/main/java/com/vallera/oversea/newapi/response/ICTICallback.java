/*
 * A result callback carrying a code and a message; the restore's final answer arrives here.
 */
package com.vallera.oversea.newapi.response;

public interface ICTICallback {
    /**
     * retCode 0 is success.
     */
    void callback(int retCode, String info);
}
