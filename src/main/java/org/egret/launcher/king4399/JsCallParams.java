/*
 * A mutable bean for one bridge message. It has four properties with plain getters and setters and
 * no checks or defaults, so every field stays null until it is set.
 */
package org.egret.launcher.king4399;

/**
 * One bridge message: a call from JS ("type", "data", "callbackId") and the answer sent back with
 * "err" added. "data" is any JSON value.
 */
public class JsCallParams {
    private String type;
    /**
     * Typed as Object, so a string, number, boolean, array or object passes through as it is.
     */
    private Object data;
    private String callbackId;
    private String err;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
