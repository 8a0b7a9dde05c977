// A stand-in for the UpYun SDK's upload-complete listener, under the name the app uses.
package com.a.a.c;

public interface a_2 {
    void onComplete(boolean isSuccess, String result);
}
