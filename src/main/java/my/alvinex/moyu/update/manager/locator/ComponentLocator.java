/*
 * Keeps one instance per subclass in a static map: get builds it through the no-argument
 * constructor on first request and returns that same object until clear empties the map.
 */
package my.alvinex.moyu.update.manager.locator;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新管理器的基类与注册表：每个管理器类只有一个实例，首次获取时创建
 */
public class ComponentLocator {
    private static final Map<Class<?>, ComponentLocator> components = new HashMap<>();

    protected Context context;

    public static synchronized <T extends ComponentLocator> T get(Class<T> clazz) {
        ComponentLocator component = components.get(clazz);
        if (component == null) {
            try {
                // Any failure to construct becomes an IllegalStateException and nothing is stored,
                // so a later get tries again.
                component = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            components.put(clazz, component);
        }
        return clazz.cast(component);
    }

    public static synchronized void clear() {
        components.clear();
    }
}
