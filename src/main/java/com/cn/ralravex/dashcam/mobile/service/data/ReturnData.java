/*
 * Wraps each camera reply. Because data is itself a string, any JSON payload inside it needs a
 * second parse, such as GsonUtils.fromJson.
 */
package com.cn.ralravex.dashcam.mobile.service.data;

/**
 * The camera's reply: {"success": bool, "errorCode": int, "data": "<string>"}; data is often a JSON
 * document inside the string.
 */
public class ReturnData {
    private boolean success;
    private int errorCode;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getData() {
        return data;
    }
}
