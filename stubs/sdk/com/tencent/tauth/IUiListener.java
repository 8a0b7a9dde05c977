// A stand-in for the QQ open SDK's IUiListener (share result listener).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
