package com.dorvafen.mfsdk.entry;

/**
 * Envelope of every answer of the SDK's server: the payload in data, a message code and message,
 * and the server's signature over the other fields (see tools/Crypto).
 */
public class BaseResponse<T> {
    /**
     * Null data means the server refused, as loginWithToken treats it.
     */
    public T data;
    /**
     * Named like the JSON key. getMessageCode reads it.
     */
    public int message_code;
    public String message;
    public String signature;

    public T getData() {
        return data;
    }

    public String getSignature() {
        return signature;
    }

    public int getMessageCode() {
        return message_code;
    }
}
