/*
 * Minimal platform adapter: it keeps one ComponentProtocol handler and relays method names with
 * JSON arguments to it, while sdkInit does nothing and the platform id is fixed.
 */
package com.components;

import android.app.Activity;

import org.json.JSONObject;

public abstract class ComponentPlatform implements PlatformInterface {
    private ComponentProtocol callHandler;

    public ComponentProtocol getCallHandler() {
        return callHandler;
    }

    public void setCallHandler(ComponentProtocol handler) {
        this.callHandler = handler;
    }

    /**
     * Dropped silently while no handler is set.
     */
    public void dispatchMessageToProxy(String method, JSONObject args) {
        if (this.callHandler != null) {
            this.callHandler.SendMessageToCpp(method, args);
        }
    }

    public void sdkInit(Activity context, JSONObject args) {
    }

    public String getPlatformId() {
        return "kv_game";
    }
}
