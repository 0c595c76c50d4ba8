/*
 * Largest value in an array; empty or all-negative input gives 0.
 */
package com.mx.welvilor;

public class IntArrays {
    public static int findMax(int[] array) {
        int maxValue = 0;
        for (int i : array) {
            maxValue = Math.max(i, maxValue);
        }
        return maxValue;
    }
}
