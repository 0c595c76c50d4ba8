/*
 * Turns a numeric id string into ten characters by taking the sine of pi over id/1e10,
 * zero-padding, then truncating; non-numeric input throws.
 */
package com.torvonex.tracking;

public interface IdHasher {
    String hash(String id);

    public static final IdHasher DEFAULT_HASHER = new IdHasher() {
        @Override
        public String hash(String id) {
            double d = Double.parseDouble(id);
            double result = Math.sin(Math.PI / (d / 10000000000d));
            String str = String.valueOf(result) + "000000000000000";
            return str.substring(0, 10);
        }
    };
}
