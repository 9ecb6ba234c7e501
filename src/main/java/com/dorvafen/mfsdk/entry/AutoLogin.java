/*
 * Payload of the auto-login answer, parsed from the server's field names.
 */
package com.dorvafen.mfsdk.entry;

public class AutoLogin {
    public String uuid;
    public String username;
    public String signature;
}
