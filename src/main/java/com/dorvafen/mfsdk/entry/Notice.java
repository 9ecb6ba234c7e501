/*
 * Has no fields; being Serializable lets ECache.put(String, Serializable) store it.
 */
package com.dorvafen.mfsdk.entry;

import java.io.Serializable;

public class Notice implements Serializable {
}
