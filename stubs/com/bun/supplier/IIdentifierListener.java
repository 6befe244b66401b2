/*
 * Stand-in for the device-identifier SDK's result listener, older layout (a device service, plain).
 */
package com.bun.supplier;

import com.bun.miitmdid.core.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
