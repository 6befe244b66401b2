/*
 * Outcomes of each update step, stored in UpdateConfig.updateState. UpdateView maps eight failure
 * constants, such as so_Load_Failed, to the step it reruns; any other value makes its retry exit
 * the process.
 */
package my.alvinex.moyu.define;

public class CSUpdateState {
public enum UpdateState {
    // 版本文件更新
    Version_Loading, Version_Load_Success, Versoin_Download_Failed, Versoin_Parse_Failed,
    // 必要资源更新
    NecessaryRes_Load_Success, NecessaryRes_Load_Failed,
    // 主包资源更新
    androidAssest_Success, androidAssest_failed,
    // 原包解压
    sourceAPK_Unzip_Success, sourceAPK_Unzip_Failed,
    // so更新
    so_Loading, so_Load_Success, so_Load_Failed,
    //热更包
    hotRes_Load_Success, hotRes_Load_Failed,
    //dex 更新
    dex_Loading, dex_Load_Success, dex_Load_Failed,
    //md5 文件加载成功
    md5_File_Load_Suc,
    // apk 安装失败
    apkInstallFailed,
    // 资源包解压失败
    unzip_reszip_failed
}
}
