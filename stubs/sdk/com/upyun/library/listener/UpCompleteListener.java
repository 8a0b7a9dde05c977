// A stand-in for the UpYun SDK's UpCompleteListener (upload-complete listener).
package com.upyun.library.listener;

public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}
