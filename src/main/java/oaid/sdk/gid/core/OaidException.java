/*
 * The failure handed to IGetter.onOAUIDGetFail when no identifier can be had.
 */
package oaid.sdk.gid.core;

public class OaidException extends Exception {
    public OaidException(String message) {
        super(message);
    }
}
