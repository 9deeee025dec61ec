package com.tencent.imsdk;

/**
 * Result callback of the SDK modules. Exactly one of the three methods answers a request.
 */
public interface IMCallback<T> {

    void onSuccess(T data);

    void onCancel();

    void onError(IMException exception);
}
