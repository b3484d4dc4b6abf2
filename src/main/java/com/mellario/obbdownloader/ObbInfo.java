package com.mellario.obbdownloader;

/** What the app expects of its expansion files, and the key the store's licence check takes. */
public interface ObbInfo {
    String getPublicKey();

    int getMainObbVersion();

    long getMainObbFileSize();

    int getPatchObbVersion();
}
