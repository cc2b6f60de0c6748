/*
 * Holds a RAM snapshot in kilobytes: total and currently available memory.
 */
package com.bratavio.sdk.optimizer;

public class MemoryStats {
    public long totalRam;
    public long availableRam;

}
