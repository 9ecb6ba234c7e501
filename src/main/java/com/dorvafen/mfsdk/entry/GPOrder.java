/*
 * Payload of the gpOrder answer, carrying the order id.
 */
package com.dorvafen.mfsdk.entry;

public class GPOrder {
    public String order_id;
}
