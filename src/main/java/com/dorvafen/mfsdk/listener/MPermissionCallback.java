/*
 * A marker interface that declares no methods.
 */
package com.dorvafen.mfsdk.listener;

public interface MPermissionCallback {
}
