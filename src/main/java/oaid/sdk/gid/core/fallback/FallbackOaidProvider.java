/*
 * The provider used when no identifier SDK can be reached: it is never supported, and every request
 * fails through the getter.
 */
package oaid.sdk.gid.core.fallback;

import com.xx.commom.gid.IGetter;

import oaid.sdk.gid.core.OaidException;
import oaid.sdk.gid.core.OaidProvider;

public class FallbackOaidProvider implements OaidProvider {
    @Override
    public void requestOaid(IGetter getter) {
        getter.onOAUIDGetFail(new OaidException("no oaid sdk found"));
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
