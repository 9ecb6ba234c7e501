/*
 * Ordered from least to most detail; LoggingInterceptor compares levels by this order.
 */
package com.dorvafen.mfsdk.client.logging;

public enum Level {
    NONE, BASIC, HEADERS, BODY
}
