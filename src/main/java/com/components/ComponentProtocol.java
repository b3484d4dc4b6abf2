/*
 * One-method callback that carries a method name and its JSON arguments out of the platform
 * classes.
 */
package com.components;

import org.json.JSONObject;

public interface ComponentProtocol {
    public void SendMessageToCpp(String method, JSONObject args);
}
