/*
 * Stand-in for the publisher SDK's internal message (4098: SDK init done, 4100: logout, 1: login).
 */
package com.ms.sdk.base.event.notify;

public class MsldMessage {
    public int code;
    public String msg;
    public Object data;

    public MsldMessage(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
