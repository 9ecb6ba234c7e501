package com.dorvafen.mfsdk.entry;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Payload of the login and sign-up answers. loginWithToken caches its token under "mfToken".
 */
public class Register {
    public String token;
    //1 when the account was created by this request
    @JSONField(name = "new")
    public int new_;
}
