package com.tencent.imsdk;

/**
 * Return codes of the SDK (retCode) and their texts. The codes are the ones IMRetCode maps the
 * channel results onto: 2 cancel, 5 server, 6 timeout, 7 no support and 11 invalid argument have
 * no constant here.
 */
public class IMErrorDef {
    public static final int SUCCESS = 1;
    public static final int SYSTEM = 3;
    public static final int NETWORK = 4;
    // The module was not initialized, so it has no instance yet (PayHelper: "need initialize first").
    public static final int NOPACKAGE = 8;
    public static final int NOLOGIN = 10;

    /**
     * Text for a return code. An unknown code gives a text that names it, never null.
     */
    public static String getErrorString(int code) {
        switch (code) {
            case SUCCESS:
                return "success";
            case 2:
                return "user cancel";
            case SYSTEM:
                return "system error";
            case NETWORK:
                return "network error";
            case 5:
                return "server error";
            case 6:
                return "timeout";
            case 7:
                return "not support";
            case NOPACKAGE:
                return "no package";
            case NOLOGIN:
                return "need login";
            case 11:
                return "invalid argument";
            default:
                return "unknown error " + code;
        }
    }
}
