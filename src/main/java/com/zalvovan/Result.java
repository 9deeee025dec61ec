package com.zalvovan;

/**
 * Outcome of a platform call. Codes are (group << 16) | n: 0 is success, group 1 holds the
 * general, server, network and timeout failures (0x10001 to 0x10004), group 2 the user cancel
 * (0x20001) and group 3 the sign-in, argument, support and JSON failures.
 */
public class Result {
    public static final String ZALVOVAN_DOMAIN = "ZALVOVAN_DOMAIN";

    public static final int SUCCESS = 0;
    public static final int SERVICE = 0x10002;
    public static final int NETWORK_UNAVAILABLE = 0x10003;
    public static final int TIMEOUT = 0x10004;
    public static final int NOT_SIGNED = 0x30001;
    public static final int INVALID_PARAM = 0x30002;
    public static final int NOT_SUPPORTED = 0x30003;
    public static final int JSON_PARSING_FAIL = 0x30005;

    private final String domain;
    private final int code;
    private final int detailCode;
    private final String message;

    public Result(int code, String message) {
        this(ZALVOVAN_DOMAIN, code, 0, message);
    }

    /**
     * detailCode carries a server's own result code next to the platform code.
     */
    public Result(int code, int detailCode, String message) {
        this(ZALVOVAN_DOMAIN, code, detailCode, message);
    }

    public Result(String domain, int code, String message) {
        this(domain, code, 0, message);
    }

    private Result(String domain, int code, int detailCode, String message) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return SUCCESS == code;
    }

    @Override
    public String toString() {
        return "Result{domain=" + domain + ", code=" + code + ", detailCode=" + detailCode + ", message=" + message + "}";
    }
}
