/*
 * Builds a dynamic proxy for a listener interface that is loaded by name, so that identifier
 * results from an SDK reached only through reflection can be passed to an IGetter. Subclasses
 * supply the interface name and the class loader. The handler reacts only to an OnSupport call. It
 * reads the id from each non-Boolean argument through that argument's getOAID method and forwards
 * it to the getter.
 */
package oaid.sdk.gid.core.msa.provider;

import com.xx.commom.gid.IGetter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import oaid.sdk.gid.core.OaidLogger;

public abstract class AbstractOaidProxy {

    /**
     * Returns null when the named class cannot be loaded, and callers treat that as a failure. The
     * proxy is defined in the same loader the interface came from, so the SDK sees a type it
     * recognises.
     */
    public Object createListenerProxy(final IGetter listener, String interfaceName, ClassLoader classLoader) {
        Class listenerInterface = null;
        try {
            listenerInterface = Class.forName(interfaceName, true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (listenerInterface == null) {
            return null;
        }
        return Proxy.newProxyInstance(classLoader,
                new Class[]{listenerInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                        // OnSupport carries a Boolean and the supplier object whose getOAID() holds the id
                        if ("OnSupport".equals(method.getName())) {
                            // Every argument that is not a Boolean is treated as an id supplier.
                            // For example, with args (Boolean.TRUE, supplier) the first is skipped
                            // and getOAID is read from the second. A failure on one argument is
                            // printed, and the loop moves on to the next.
                            for (Object arg : args) {
                                String argClassName = arg.getClass().getName();
                                if ("java.lang.Boolean".equals(argClassName)) {
                                    continue;
                                }

                                try {
                                    // getDeclaredMethod finds only methods declared on the
                                    // argument's own runtime class, not inherited ones.
                                    Method getOaid = arg.getClass().getDeclaredMethod("getOAID");
                                    String oauid = getOaid.invoke(arg).toString();
                                    // The id is read even when listener is null; only the log line
                                    // and the callback are skipped.
                                    if (listener != null) {
                                        OaidLogger.log("getOauidFromObject: " + oauid);
                                        listener.onOAUIDGetSuccess(oauid);
                                    }
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }
                            // OnSupport is handled as a void call, so null is returned to the SDK.
                            return null;
                        } else {
                            return method.invoke(this, args);
                        }
                    }
                });
    }

}
