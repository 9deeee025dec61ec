/* Stand-in for the Kakao SDK's unlink callback (com.kakao.usermgmt.callback.UnLinkResponseCallback). */
package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class UnLinkResponseCallback extends ApiResponseCallback<Long> {
}
