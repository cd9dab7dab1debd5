/*
 * Reports a parse outcome as an int status; only success carries the dialog flag.
 */
package com.belritra.anyukit.music.player.status;

public interface ParseCallback {
    void onSuccess(int status, boolean isShowDialog);//解析成功
    void onFailed(int status);
}
