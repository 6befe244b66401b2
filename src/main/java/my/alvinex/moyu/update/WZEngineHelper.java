/*
 * Rebuilds the dex, resource and so-library updaters after clearing the component locator and
 * initializes each with the context. It then loads the patched native library from a path derived
 * from UpdateConfig.cpuAbi, and finally the asset patch.
 */
package my.alvinex.moyu.update;

import android.content.Context;

import my.alvinex.moyu.def.PatchPaths;
import my.alvinex.moyu.def.UpdateConfig;
import my.alvinex.moyu.update.manager.DexUpdater;
import my.alvinex.moyu.update.manager.locator.ComponentLocator;
import my.alvinex.moyu.update.manager.ResourceUpdater;
import my.alvinex.moyu.update.manager.SoLibUpdater;
import my.alvinex.moyu.utility.Logger;

public class WZEngineHelper {

    public void reinit(Context context) {
        // 初始化更新模块
        Logger.debug("WZUpdateHelper");
        ComponentLocator.clear();
        ComponentLocator.get(DexUpdater.class).init(context);
        ComponentLocator.get(ResourceUpdater.class).init(context);
        ComponentLocator.get(SoLibUpdater.class).init(context);

        // 加载so库和资源
        ComponentLocator.get(SoLibUpdater.class).loadSoLibrary(PatchPaths.getAssetPatchLibPath(
                context, UpdateConfig.cpuAbi));
        // The asset patch loads only after the so library, and only once all three updaters have
        // been initialized with the context.
        ComponentLocator.get(ResourceUpdater.class).loadAssetPatch();
    }

}
