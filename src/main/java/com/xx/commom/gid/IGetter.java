/*
 * The callback a caller hands to an OaidProvider: it hears the device identifier once it is read,
 * or the reason it could not be.
 */
package com.xx.commom.gid;

public interface IGetter {
    void onOAUIDGetSuccess(String oauid);

    void onOAUIDGetFail(Exception exception);
}
