/*
 * Checks IMRetCode's mapping from platform result codes to IMSDK codes. buildForException fills an
 * IMException with the mapped errorCode, the imsdkRetCode and its message, and keeps the platform
 * code and text as third-party fields. convert carries the same values into an IMResult.
 */
package com.tencent.imsdk.extend.zalvovan.entity;

import static org.junit.Assert.assertEquals;

import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.zalvovan.Result;

import org.junit.Test;

/**
 * The table that turns platform result codes into IMSDK return codes for every plug-in.
 */
public class IMRetCodeTest {

    @Test
    public void platformCodesMapToImsdkCodesAndKeepTheRawOnes() {
        // Several platform codes share errorCode 3 but differ in imsdkRetCode, so both columns are
        // checked for each row.
        int[][] table = {
                // platform code, errorCode, imsdkRetCode
                {196611, 3, 7}, {196610, 3, 11}, {196609, 10, 10}, {131073, 2, 2},
                {65540, 6, 6}, {65539, 4, 4}, {65538, 5, 5}, {131074, 3, 1002}, {65537, 3, 9999}, {-401, 3, 9999},
        };
        for (int[] row : table) {
            IMException exception = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", row[0], "raw " + row[0]));
            String name = "code " + row[0];
            assertEquals(name, row[1], exception.errorCode);
            assertEquals(name, row[2], exception.imsdkRetCode);
            // The message comes from the IMSDK code, not from the platform text.
            assertEquals(name, IMErrorMsg.getMessageByCode(row[2]), exception.imsdkRetMsg);
            assertEquals(name, row[0], exception.thirdRetCode);
            assertEquals(name, "raw " + row[0], exception.thirdRetMsg);

            IMResult converted = IMRetCode.convert(exception);
            assertEquals(name, row[1], converted.retCode);
            assertEquals(name, row[2], converted.imsdkRetCode);
            assertEquals(name, row[0], converted.thirdRetCode);
        }
        IMResult success = IMRetCode.buildForSuccess(new Result(0, "Success"));
        // Success is 1 on both sides, and the platform message is kept.
        assertEquals(1, success.retCode);
        assertEquals(1, success.imsdkRetCode);
        assertEquals("Success", success.thirdRetMsg);
        // A cancel carries 131073, the same platform code the table maps to errorCode 2.
        assertEquals(131073, IMRetCode.buildForCancel().thirdRetCode);
    }
}
