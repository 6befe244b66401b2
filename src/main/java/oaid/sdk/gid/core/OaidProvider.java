/*
 * A source of the device identifier (OAID). requestOaid answers through the getter, possibly later;
 * isSupported tells whether this source can be used on the device.
 */
package oaid.sdk.gid.core;

import com.xx.commom.gid.IGetter;

public interface OaidProvider {
    void requestOaid(IGetter getter);

    boolean isSupported();
}
