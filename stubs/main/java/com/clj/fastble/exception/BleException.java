// Stand-in for FastBleLib's BleException (library not served by any registry).
package com.clj.fastble.exception;

public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
