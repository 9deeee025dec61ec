/* Stand-in for the Kakao SDK's profile callback (com.kakao.usermgmt.callback.MeResponseCallback). */
package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public abstract class MeResponseCallback extends ApiResponseCallback<UserProfile> {
}
