package com.mellario.obbdownloader;

/** Result of a download or unzip, told on the main thread. */
public interface ObbHelperListener {
    void onSuccess();

    void onFailed();
}
