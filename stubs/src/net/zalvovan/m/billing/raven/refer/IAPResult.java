/*
 * Stand-in for the billing store's result of one request (net.zalvovan.m.billing.raven).
 * Response 0 is success.
 */
package net.zalvovan.m.billing.raven.refer;

public class IAPResult {
    private final int response;
    private final String message;

    public IAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
