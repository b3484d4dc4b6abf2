/*
 * Lists the lifecycle callbacks a presenter gets: create, resume, pause and destroy.
 */
package com.eldedex.ksdk.internal.base;

public interface BasePresent {

    void onCreate();

    void onResume();

    void onPause();

    void onDestory();


}
