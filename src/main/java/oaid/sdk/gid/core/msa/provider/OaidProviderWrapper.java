/*
 * Chooses one identifier provider at construction and delegates every request and support query to
 * it. createProvider tries the modern SDK layout first, then the legacy layout, and falls back to
 * FallbackOaidProvider when neither resolves. A constructed wrapper therefore always has a
 * provider.
 */
package oaid.sdk.gid.core.msa.provider;

import android.content.Context;

import com.xx.commom.gid.IGetter;

import oaid.sdk.gid.core.OaidLogger;
import oaid.sdk.gid.core.OaidProvider;
import oaid.sdk.gid.core.fallback.FallbackOaidProvider;

public class OaidProviderWrapper implements OaidProvider {
    public final Context context;
    public OaidProvider provider;

    public OaidProviderWrapper(Context context) {
        this.context = context;
        // Chosen only once; an SDK that becomes loadable later is never picked up by this
        // instance.
        this.provider = createProvider();

    }

    @Override
    public void requestOaid(final IGetter getter) {
        // A null getter returns silently, so no failure callback is issued for that request.
        if (context == null || getter == null) {
            return;
        }
        provider.requestOaid(getter);
    }

    @Override
    public boolean isSupported() {
        if (context == null) {
            return false;
        }
        return provider.isSupported();
    }

    public final OaidProvider createProvider() {
        ModernMsaProvider modernProvider = new ModernMsaProvider(context);
        if (modernProvider.isSupported()) {
            OaidLogger.log("current msa version:23-25");
            return modernProvider;
        }
        LegacyMsaProvider legacyProvider = new LegacyMsaProvider(context);
        // checkMdidSdk runs JLibrary's InitEntry as a side effect of the check, so that
        // initialisation happens during provider selection.
        if (legacyProvider.checkMdidSdk()) {
            OaidLogger.log("current msa version:13");
            return legacyProvider;
        }
        return new FallbackOaidProvider();
    }
}
