/*
 * Resolves resource ids by name at run time against the app's own package, choosing the resource
 * type from ValueType.
 */
package my.alvinex.moyu.def;

import android.content.Context;

public class Values {

    public enum ValueType {
        id,
        string,
        layout
    }

    /**
     * Returns 0 when valueType is null or unmatched. getIdentifier also returns 0 when no resource
     * has that name, so callers get 0 as the not-found value.
     */
    public static int getResourceId(Context context, String name, ValueType valueType) {

        if (valueType == ValueType.id) {
            return findId(context, name);
        } else if (valueType == ValueType.string) {
            return findString(context, name);
        } else if (valueType == ValueType.layout) {
            return findLayout(context, name);
        }
        return 0;
    }

    private static int findId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static int findString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    private static int findLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
