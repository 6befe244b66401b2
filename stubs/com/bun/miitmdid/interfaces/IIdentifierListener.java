/*
 * Stand-in for the device-identifier SDK's result listener, newer layout (a device service, plain).
 */
package com.bun.miitmdid.interfaces;

import com.bun.miitmdid.core.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
