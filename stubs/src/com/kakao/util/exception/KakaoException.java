/* Stand-in for the Kakao SDK's exception (com.kakao.util.exception.KakaoException). */
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    /**
     * Only two error types are defined here, while the SDK's ErrorType has more.
     */
    public enum ErrorType {
        CANCELED_OPERATION,
        AUTHORIZATION_FAILED
    }

    private final ErrorType errorType;

    public KakaoException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public boolean isCancledOperation() {
        return errorType == ErrorType.CANCELED_OPERATION;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
