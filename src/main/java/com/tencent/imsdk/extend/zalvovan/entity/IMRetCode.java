/*
 * Converts outcomes from the Zalvovan library into IMSDK results. buildForException switches on
 * the Zalvovan code to choose a top-level error code and a finer imsdkRetCode. After the switch it
 * fills in the message for the chosen imsdkRetCode and keeps the raw Zalvovan code and message.
 * convert flattens such an IMException into an IMResult carrying the same six values, while
 * buildForSuccess and buildForCancel build fixed results without a switch.
 */
package com.tencent.imsdk.extend.zalvovan.entity;

import com.zalvovan.Result;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;

/**
 * Maps codes from the Zalvovan Result onto IMSDK return codes and builds IMResult or IMException
 * objects from them.
 */
public class IMRetCode {
    //IM sdk 返回码定义
    public static final int IMSDK_SUCCESS_CODE = 1;
    public static final int IMSDK_CANCEL_ERROR_CODE = 2;
    public static final int IMSDK_SYSTEM_ERROR_CODE = 3;
    public static final int IMSDK_NETWORK_ERROR_CODE = 4;
    public static final int IMSDK_SERVER_ERROR_CODE = 5;
    public static final int IMSDK_TIMEOUT_ERROR_CODE = 6;
    public static final int IMSDK_NO_SUPPORT_CODE = 7;

    public static final int IMSDK_NEED_LOGIN_CODE = 10;
    public static final int IMSDK_INVALID_ARGUMENT_CODE = 11;

    public static final int IMSDK_INITIALIZE_ERROR_CODE = 17;

    /**
     * Fallback imsdkRetCode for any Zalvovan code that buildForException has no case for, so
     * unknown codes still reach callers as an error rather than being dropped.
     */
    public static final int IMSDK_THIRD_ERROR_CODE = 9999;

    public static final int SERVER_STRICT_LOGIN_ERROR_CODE = -258;
    public static final int SERVER_KEYSTORE_ERROR_CODE = -905;

    public static final int IMSDK_NO_CACHED_DATA_CODE = 1001;
    public static final int IMSDK_LOCAL_DATA_EXPIRE_CODE = 1002;
    public static final int IMSDK_NEED_GUID_CODE = 1003;
    /**
     * The overall result is success, and the Zalvovan code and message are kept so callers can
     * still read the raw values.
     */
    public static IMResult buildForSuccess(Result result){
        IMResult imRet = new IMResult(IMSDK_SUCCESS_CODE, IMSDK_SUCCESS_CODE);
        imRet.thirdRetCode = result.getCode();
        imRet.thirdRetMsg = result.getMessage();
        return imRet;
    }

    /**
     * Copies all six values unchanged: the exception's own errorCode and message become the
     * result's first pair, then the IMSDK pair, then the Zalvovan pair.
     */
    public static IMResult convert(IMException exception) {
        return new IMResult(exception.errorCode, exception.getMessage(),
                exception.imsdkRetCode, exception.imsdkRetMsg,
                exception.thirdRetCode, exception.thirdRetMsg);
    }

    public static IMResult buildForCancel(){
        IMResult imRet = new IMResult(IMSDK_CANCEL_ERROR_CODE,
                IMErrorDef.getErrorString(IMSDK_CANCEL_ERROR_CODE),
                IMSDK_CANCEL_ERROR_CODE,
                IMErrorMsg.getMessageByCode(IMSDK_CANCEL_ERROR_CODE));
        // Uses the same code that buildForException routes to cancel, so a cancel built here reads
        // like one converted from a Zalvovan result.
        imRet.thirdRetCode = 131073;
        return imRet;
    }

    public static IMException buildForException(Result result){
        IMException imEx;
        // Several cases keep IMSDK_SYSTEM_ERROR_CODE as the top-level code and differ only in
        // imsdkRetCode, so callers must read imsdkRetCode to tell them apart. For example,
        // INVALID_PARAM gives errorCode 3 but imsdkRetCode 11.
        switch(result.getCode()){

            case Result.NOT_SUPPORTED:
                imEx = new IMException(IMSDK_SYSTEM_ERROR_CODE, IMErrorMsg.getMessageByCode(IMSDK_SYSTEM_ERROR_CODE));
                imEx.imsdkRetCode = IMSDK_NO_SUPPORT_CODE;
                break;
            case Result.INVALID_PARAM:
                imEx = new IMException(IMSDK_SYSTEM_ERROR_CODE, IMErrorMsg.getMessageByCode(IMSDK_SYSTEM_ERROR_CODE));
                imEx.imsdkRetCode = IMSDK_INVALID_ARGUMENT_CODE;
                break;
            case Result.NOT_SIGNED:
                imEx = new IMException(IMSDK_NEED_LOGIN_CODE, IMErrorMsg.getMessageByCode(IMSDK_NEED_LOGIN_CODE));
                imEx.imsdkRetCode = IMSDK_NEED_LOGIN_CODE;
                break;
            case 131073:
                // Only this case takes its message from IMErrorDef.getErrorString, matching
                // buildForCancel; the other cases use IMErrorMsg.
                imEx = new IMException(IMSDK_CANCEL_ERROR_CODE, IMErrorDef.getErrorString(IMSDK_CANCEL_ERROR_CODE));
                imEx.imsdkRetCode = IMSDK_CANCEL_ERROR_CODE;
                break;
            case Result.TIMEOUT:
                imEx = new IMException(IMSDK_TIMEOUT_ERROR_CODE, IMErrorMsg.getMessageByCode(IMSDK_TIMEOUT_ERROR_CODE));
                imEx.imsdkRetCode = IMSDK_TIMEOUT_ERROR_CODE;
                break;
            case Result.NETWORK_UNAVAILABLE:
                imEx = new IMException(IMSDK_NETWORK_ERROR_CODE, IMErrorMsg.getMessageByCode(IMSDK_NETWORK_ERROR_CODE));
                imEx.imsdkRetCode = IMSDK_NETWORK_ERROR_CODE;
                break;
            case Result.SERVICE:
                imEx = new IMException(IMSDK_SERVER_ERROR_CODE, IMErrorMsg.getMessageByCode(IMSDK_SERVER_ERROR_CODE));
                imEx.imsdkRetCode = IMSDK_SERVER_ERROR_CODE;
                break;
            case 131074:
                imEx = new IMException(IMSDK_SYSTEM_ERROR_CODE, IMErrorMsg.getMessageByCode(IMSDK_SYSTEM_ERROR_CODE));
                imEx.imsdkRetCode = IMSDK_LOCAL_DATA_EXPIRE_CODE;
                break;

            default:
                // Example: a Zalvovan code with no case gives errorCode 3, imsdkRetCode 9999, and
                // the raw code kept in thirdRetCode.
                imEx = new IMException(IMSDK_SYSTEM_ERROR_CODE, IMErrorMsg.getMessageByCode(IMSDK_SYSTEM_ERROR_CODE));
                imEx.imsdkRetCode = IMSDK_THIRD_ERROR_CODE;
        }
        // Runs once for every branch, so each case only has to set the code. The message follows
        // imsdkRetCode, not errorCode: INVALID_PARAM gets the text for 11, while the exception's
        // own message is the text for 3.
        imEx.imsdkRetMsg = IMErrorMsg.getMessageByCode(imEx.imsdkRetCode);
        imEx.thirdRetCode = result.getCode();
        imEx.thirdRetMsg = result.getMessage();
        return imEx;
    }
}
