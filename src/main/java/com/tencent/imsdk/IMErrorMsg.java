package com.tencent.imsdk;

/**
 * Messages for the detailed SDK codes (imsdkRetCode). The codes below 1000 share their meaning
 * with IMErrorDef; 17, 1002 and 9999 exist only here.
 */
public class IMErrorMsg {

    /**
     * Message for an imsdk code. An unknown code gives a message that names it, never null.
     */
    public static String getMessageByCode(int code) {
        switch (code) {
            case 1:
                return "success";
            case 2:
                return "user canceled the operation";
            case 3:
                return "system error";
            case 4:
                return "network error";
            case 5:
                return "server error";
            case 6:
                return "request timeout";
            case 7:
                return "function not supported";
            case 10:
                return "need login first";
            case 11:
                return "invalid argument";
            case 17:
                return "not initialized, call initialize first";
            case 1002:
                return "local data expired";
            case 9999:
                return "third party error, see thirdRetCode and thirdRetMsg";
            default:
                return "unknown error code " + code;
        }
    }
}
