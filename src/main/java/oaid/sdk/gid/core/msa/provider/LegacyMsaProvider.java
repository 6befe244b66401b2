/*
 * Requests the id through an older SDK layout that is reached only by reflection. It finds
 * MdidSdkHelper and its InitSdk method, builds a listener proxy for
 * com.bun.supplier.IIdentifierListener, and calls InitSdk with the context. The id then arrives
 * later through the proxy. The integer InitSdk returns, or 1008615 on any lookup or reflection
 * failure, decides whether the getter receives onOAUIDGetFail. checkMdidSdk probes for the same
 * classes and method and also runs JLibrary's InitEntry; the wrapper calls it directly when it
 * chooses a provider.
 */
package oaid.sdk.gid.core.msa.provider;

import android.content.Context;

import com.xx.commom.gid.IGetter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oaid.sdk.gid.core.OaidException;
import oaid.sdk.gid.core.OaidLogger;
import oaid.sdk.gid.core.OaidProvider;

public class LegacyMsaProvider extends AbstractOaidProxy implements OaidProvider  {
    /**
     * Passed to both InitSdk and InitEntry, and also the source of classLoader.
     */
    public Context context;
    /**
     * Used only to build the listener proxy. The SDK classes themselves are loaded with the
     * single-argument Class.forName, which uses this class's own defining loader.
     */
    public ClassLoader classLoader;

    public LegacyMsaProvider(Context context) {
        this.context = context;
        this.classLoader = context.getClassLoader();
    }

    @Override
    public void requestOaid(IGetter getter) {
        // Every branch and every catch assigns result, so the failure check after the try always
        // sees a value.
        int result;
        try {
            Class listenerClass = Class.forName("com.bun.supplier.IIdentifierListener");
            Class mdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            // The legacy helper takes a boolean constructor argument; TRUE is passed to it below.
            Constructor mdidSdkHelperConstructor = mdidSdkHelperClass.getConstructor(boolean.class);
            if (mdidSdkHelperConstructor == null) {
                OaidLogger.log("not found MdidSdk Constructor");
                result = 1008615;
            } else {
                Object mdidSdkHelper = mdidSdkHelperConstructor.newInstance(Boolean.TRUE);
                if (mdidSdkHelper == null) {
                    OaidLogger.log("Create MdidSdk Instance failed");
                    result = 1008615;
                } else {
                    Method initSDK = mdidSdkHelperClass.getDeclaredMethod("InitSdk", Context.class, boolean.class, listenerClass);
                    if (initSDK == null) {
                        OaidLogger.log("not found MdidSdk " + "InitSdk" + " function");
                        result = 1008615;
                    } else {
                        Object identifierListener = createListenerProxy(getter, "com.bun.supplier.IIdentifierListener", classLoader);
                        if (identifierListener == null) {
                            OaidLogger.log("not found IdentifierListener " + "InitSdk" + " function");
                            result = 1008615;
                        } else {
                            // Success is not reported from this value. The getter hears of success
                            // only later, through the proxy's OnSupport.
                            result = (Integer) initSDK.invoke(mdidSdkHelper, context, Boolean.TRUE, identifierListener);
                            OaidLogger.log("call and retvalue:" + result);
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // Each reflection failure maps to the same code. For example, a missing SDK raises
            // ClassNotFoundException, which gives 1008615 and then a failure callback.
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
        if ((result == 1008612 || result == 1008613
                || result == 1008611
                || result == 1008615) && getter!= null) {
            // For example, a return of 1008612 yields the message "get oauid error code:1008612".
            // A code outside the four listed is only logged, and the getter waits for OnSupport.
            getter.onOAUIDGetFail(new OaidException("get oauid error code:" + result));
        }
        // Logged on every path, whether the request succeeded or failed.
        OaidLogger.log("return value: " + result);
    }

    @Override
    public boolean isSupported() {
        // Delegates to checkMdidSdk, so every support query also runs initJLibrary again.
        return checkMdidSdk();
    }

    /**
     * Returns true only when the listener interface, the helper class and the InitSdk signature
     * all resolve. On that path it also calls initJLibrary. Because initJLibrary catches its own
     * exceptions, it never changes the result.
     */
    public final boolean checkMdidSdk() {
        try {
            Class listenerClass = Class.forName("com.bun.supplier.IIdentifierListener");
            Class mdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method initSDK = mdidSdkHelperClass.getDeclaredMethod("InitSdk", Context.class, boolean.class, listenerClass);
            if (initSDK == null) {
                OaidLogger.log("not found MdidSdk " + "InitSdk" + " function");
                return false;
            }
            initJLibrary();
        } catch (ClassNotFoundException e) {
            OaidLogger.log(e.getMessage());
            return false;
        } catch (NoSuchMethodException e) {
            OaidLogger.log(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Loads JLibrary, creates an instance through its public no-argument constructor and calls
     * InitEntry(context) on it, returning early on success. Otherwise it logs either the default
     * message, when the class or method is absent, or the exception's message.
     */
    public final void initJLibrary() {
        String message = "当前版本JLibrary已经不存在";
        try {
            Class mdidJLibraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
            Method init = mdidJLibraryClass.getDeclaredMethod("InitEntry", Context.class);
            init.invoke(mdidJLibraryClass.getConstructor().newInstance(), context);
            return;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // the default message is logged
        } catch (IllegalAccessException e) {
            message = e.getMessage();
        } catch (InstantiationException e) {
            message = e.getMessage();
        } catch (InvocationTargetException e) {
            message = e.getMessage();
        }
        OaidLogger.log(message);
    }




}
