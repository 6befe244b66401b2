/*
 * Requests the id through the newer SDK layout, whose listener interface lives in
 * com.bun.miitmdid.interfaces. Both that interface and MdidSdkHelper are loaded from the context's
 * class loader. requestOaid builds a listener proxy, calls InitSdk on a helper made with the
 * no-argument constructor, and reports a failure to the getter for the listed return codes. The id
 * itself arrives later through the proxy's OnSupport. isSupported repeats the same lookups without
 * creating or invoking anything, which lets the wrapper choose this provider before the legacy
 * one.
 */
package oaid.sdk.gid.core.msa.provider;

import android.content.Context;

import com.xx.commom.gid.IGetter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oaid.sdk.gid.core.OaidException;
import oaid.sdk.gid.core.OaidLogger;
import oaid.sdk.gid.core.OaidProvider;

public class ModernMsaProvider extends AbstractOaidProxy implements OaidProvider  {
    public Context context;
    /**
     * Unlike the legacy provider, this loader is used for the SDK classes as well as the proxy.
     */
    public ClassLoader classLoader;

    public ModernMsaProvider(Context context) {
        super();
        this.context = context;
        this.classLoader = context.getClassLoader();
    }

    @Override
    public void requestOaid(final IGetter getter) {
        int result;
        try {
            // Passing true runs the class's static initialisers on load.
            Class listenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener",
                    true, classLoader);
            Class mdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper",
                    true, classLoader);
            if (mdidSdkHelperClass == null || listenerClass == null) {
                result = 1008615;
            } else {
                // The newer helper is created with its public no-argument constructor, not the
                // boolean one.
                Object mdidSdkHelper = mdidSdkHelperClass.getConstructor().newInstance();
                // The lookup must match the exact parameter list (Context, boolean, listener
                // interface). Any mismatch throws NoSuchMethodException, which becomes 1008615.
                Method initSDK = mdidSdkHelperClass.getDeclaredMethod("InitSdk",
                        Context.class, boolean.class, listenerClass);
                // Because the same name and loader are used, the proxy implements the same Class
                // object that the InitSdk lookup used.
                Object identifierListener = createListenerProxy(getter,
                        "com.bun.miitmdid.interfaces.IIdentifierListener",
                        classLoader);
                if (identifierListener == null) {
                    OaidLogger.log("not found IdentifierListener " + "InitSdk" + " function");
                    result = 1008615;
                } else {
                    result = (Integer) initSDK.invoke(mdidSdkHelper, context, Boolean.TRUE, identifierListener);
                    OaidLogger.log("call and retvalue:" + result);
                }
            }
        } catch (ClassNotFoundException e) {
            // An exception thrown inside InitSdk arrives wrapped in InvocationTargetException and
            // is also mapped to 1008615, so it is reported as a failure.
            OaidLogger.log(e.getMessage());
            result = 1008615;
        } catch (InstantiationException e) {
            OaidLogger.log(e.getMessage());
            result = 1008615;
        } catch (InvocationTargetException e) {
            OaidLogger.log(e.getMessage());
            result = 1008615;
        } catch (NoSuchMethodException e) {
            OaidLogger.log(e.getMessage());
            result = 1008615;
        } catch (IllegalAccessException e) {
            OaidLogger.log(e.getMessage());
            result = 1008615;
        }
        // these codes are reported to the getter as a failure
        if((result == 1008612 || result == 1008613
                || result == 1008611
                || result == 1008615) && getter!= null) {
            // Unlike the legacy provider, no final return-value log follows; only the InitSdk log
            // line above records the code.
            getter.onOAUIDGetFail(new OaidException("get oauid error code:" + result));
        }
    }

    @Override
    public boolean isSupported() {
        // Only classes and the method are resolved here. Apart from class initialisation, nothing
        // runs, so probing does not start the SDK.
        try {
            Class listenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener",
                    true,
                    classLoader);
            Class mdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper",
                    true,
                    classLoader);
            if (mdidSdkHelperClass == null || listenerClass == null) {
                return false;
            }
            Method initSDK = mdidSdkHelperClass.getDeclaredMethod("InitSdk",
                    Context.class, boolean.class, listenerClass);
            if (initSDK == null) {
                return false;
            }
        } catch (ClassNotFoundException e) {
            OaidLogger.log(e.getMessage());
            return false;
        } catch (NoSuchMethodException e) {
            OaidLogger.log(e.getMessage());
            return false;
        }
        return true;
    }
}
