/*
 * Immutable pair of a numeric status code and a response body; getStatus returns that code.
 */
package com.lanrevan.interfaceClass;

public class ServerResponse {

    private final int code;
    private final String body;

    public ServerResponse(int code, String body){
        this.code = code;
        this.body = body;
    }

    public int getStatus() {
        return code;
    }

    public String getBody() {
        return body;
    }

}
