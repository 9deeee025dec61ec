package com.tencent.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.stat.innerapi.IMInnerStat;

import org.junit.Test;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The return codes, their texts, and the results and errors built from codes.
 */
public class IMErrorTest {

    @Test
    public void everyCodeTheCallersUseHasItsOwnText() {
        // ZalvovanHelper's fallback writes the literal 3 where PayHelper writes SYSTEM, and IMRetCode
        // maps success to 1, network to 4 and need-login to 10.
        assertEquals(1, IMErrorDef.SUCCESS);
        assertEquals(3, IMErrorDef.SYSTEM);
        assertEquals(4, IMErrorDef.NETWORK);
        assertEquals(10, IMErrorDef.NOLOGIN);

        Set<String> texts = new HashSet<String>();
        for (int code : new int[]{1, 2, 3, 4, 5, 6, 7, IMErrorDef.NOPACKAGE, 10, 11}) {
            texts.add(IMErrorDef.getErrorString(code));
        }
        assertEquals(10, texts.size());
        Set<String> messages = new HashSet<String>();
        for (int code : new int[]{1, 2, 3, 4, 5, 6, 7, 10, 11, 17, 1002, 9999}) {
            messages.add(IMErrorMsg.getMessageByCode(code));
        }
        assertEquals(12, messages.size());
        assertNotNull(IMErrorDef.getErrorString(12345));
        assertNotNull(IMErrorMsg.getMessageByCode(12345));
    }

    @Test
    public void resultsAndErrorsBuiltFromCodesTakeTheirTexts() {
        IMResult result = new IMResult(3, 11);
        assertEquals(IMErrorDef.getErrorString(3), result.retMsg);
        assertEquals(IMErrorMsg.getMessageByCode(11), result.imsdkRetMsg);

        IMException e = new IMException(3, 9999, -1, "not kakao talk user");
        assertEquals(3, e.errorCode);
        assertEquals(IMErrorDef.getErrorString(3), e.getMessage());
        assertEquals(9999, e.imsdkRetCode);
        assertEquals(IMErrorMsg.getMessageByCode(9999), e.imsdkRetMsg);
        assertEquals(-1, e.thirdRetCode);

        // Most errors leave the third message null; the stat properties must still be built.
        Properties prop = IMInnerStat.convertProperties(new IMException(11, "no session"));
        assertEquals("11", prop.getProperty("errorCode"));
        assertEquals("no session", prop.getProperty("errorMsg"));
        assertTrue(prop.containsKey("thirdRetMsg"));
    }
}
