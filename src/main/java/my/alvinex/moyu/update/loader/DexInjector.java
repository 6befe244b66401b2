/*
 * Puts a dex file's classes in front of the app's class loader. injectDex builds a DexClassLoader
 * for the file, reads the private pathList.dexElements array of that loader and of the app's
 * PathClassLoader by reflection, joins them with the new elements first, and writes the result
 * back into the app loader's pathList. Lookups walk dexElements in order, so classes not yet
 * loaded resolve from the injected dex first. getField, setField and getPathList rethrow
 * reflection failures unchecked through sneakyThrow; injectDex catches these and logs them.
 */
package my.alvinex.moyu.update.loader;

import android.content.Context;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import my.alvinex.moyu.utility.Logger;

@SuppressWarnings("unchecked")
public class DexInjector {
    /**
     * The result takes arr1's component type. Example: lengths 1 and 3 give 4 slots, with arr1 at
     * index 0 and arr2 at 1..3.
     */
    private static Object concatArrays(Object arr1, Object arr2) {
        Class<?> type = arr1.getClass().getComponentType();
        int len1 = Array.getLength(arr1);
        int len2 = Array.getLength(arr2);
        int totalLength = len1 + len2;
        Object result = Array.newInstance(type, totalLength);
        for (int i = 0; i < totalLength; ++i) {
            if (i < len1) {
                Array.set(result, i, Array.get(arr1, i));
            } else {
                Array.set(result, i, Array.get(arr2, i - len1));
            }
        }
        return result;
    }
/**
 * The field is looked up on pathList's runtime class.
 */
public static Object getDexElements(Object pathList){
     return    getField(pathList,pathList.getClass(),"dexElements");
}
    /**
     * getDeclaredField does not search superclasses, so the field is looked up on
     * BaseDexClassLoader itself and not on the loader's subclass.
     */
    public static Object getPathList(Object baseDexClassLoader) {
        try {
            return getField(baseDexClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static Object getField(Object object, Class<?> cl, String field) {
        try {
            Field localField = cl.getDeclaredField(field);
            localField.setAccessible(true);
            return localField.get(object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 将指定的dex注入到已有的classpath之前，实现替换已有类的效果
     *
     * @param mainDex 要注入的dex文件
     */
    public static void injectDex(Context context, File mainDex) {
        // A null context returns without doing anything.
        if (context == null) return;
        try {
            // 最近安装的dex文件应该是在classpath最前
            File optDir = context.getDir("fix_dex", Context.MODE_PRIVATE);// 优化后的dex在应用私有目录下存储
            // Optimised dex output goes in the app-private fix_dex directory and is created if
            // missing.
            File optimizeDir = new File(optDir.getAbsolutePath() + File.separator + "optimize_dex");

            if (!optimizeDir.exists()) {
                optimizeDir.mkdirs();
            }

            // A context loader that is not a PathClassLoader throws ClassCastException, which is
            // caught and logged below.
            final PathClassLoader oriPathLoader = (PathClassLoader) context.getClassLoader();
            final String path = mainDex.getAbsolutePath();
            DexClassLoader dexClassLoader = new DexClassLoader(path,optimizeDir.getAbsolutePath(), null, oriPathLoader);


            Object oriPathList = DexInjector.getPathList(oriPathLoader);
            Object classLoaderPathList = DexInjector.getPathList(dexClassLoader);

            Object oriPathElements = DexInjector.getDexElements(oriPathList);
            Object classLoaderDexElements = DexInjector.getDexElements(classLoaderPathList);
            //  将新classloader中的element放到原pathlist的element前面
            Object concatDexElements = DexInjector.concatArrays(classLoaderDexElements, oriPathElements);
            // Only the original loader's pathList changes; the DexClassLoader is used just to
            // build the new elements.
            DexInjector.setField(oriPathList, oriPathList.getClass(), "dexElements", concatDexElements);

            Logger.debug("加载：" + classLoaderDexElements.toString());
        } catch (Exception ex) {
            Logger.exception("加载dex异常",ex);
        }
    }

    public static void setField(Object object, Class<?> cl, String field, Object newInstance) {
        try {
            Field localField = cl.getDeclaredField(field);
            localField.setAccessible(true);
            localField.set(object, newInstance);
            Logger.debug(object+"    "+newInstance);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * typeMolt, with T inferred as RuntimeException, lets a checked Throwable escape undeclared.
     * It always throws, so the null return is never reached, and callers write throw
     * sneakyThrow(e) so the compiler sees the path end.
     */
    private static RuntimeException sneakyThrow(Throwable never) {
        DexInjector.<RuntimeException>typeMolt(never);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void typeMolt(Throwable never) throws T {
        throw (T) never;
    }
}
