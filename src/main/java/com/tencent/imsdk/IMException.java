package com.tencent.imsdk;

/**
 * Error of an SDK request. The message (getMessage) is the retMsg, errorCode the retCode; the
 * imsdk and third codes stay public so mappers can set them after construction.
 */
public class IMException extends Exception {
    public int errorCode;
    public int imsdkRetCode;
    public String imsdkRetMsg;
    public int thirdRetCode;
    public String thirdRetMsg;

    public IMException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    /**
     * Both texts are taken from IMErrorDef and IMErrorMsg.
     */
    public IMException(int errorCode, int imsdkRetCode) {
        this(errorCode, IMErrorDef.getErrorString(errorCode), imsdkRetCode, IMErrorMsg.getMessageByCode(imsdkRetCode));
    }

    public IMException(int errorCode, String errorMsg, int imsdkRetCode, String imsdkRetMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.imsdkRetCode = imsdkRetCode;
        this.imsdkRetMsg = imsdkRetMsg;
    }

    public IMException(int errorCode, int imsdkRetCode, int thirdRetCode, String thirdRetMsg) {
        this(errorCode, imsdkRetCode);
        this.thirdRetCode = thirdRetCode;
        this.thirdRetMsg = thirdRetMsg;
    }

    public IMException(int errorCode, String errorMsg, int imsdkRetCode, String imsdkRetMsg,
                       int thirdRetCode, String thirdRetMsg) {
        this(errorCode, errorMsg, imsdkRetCode, imsdkRetMsg);
        this.thirdRetCode = thirdRetCode;
        this.thirdRetMsg = thirdRetMsg;
    }
}
