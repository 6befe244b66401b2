/*
 * Reports a native crash recorded by xcrash. reportCrash reads device details saved in
 * "crashhardwaremsg.ini" into a CrashMsgBean, parses the tombstone at logPath, and builds a signed
 * parameter map in the inherited maptosign field. doAction then passes that map to doNet, so
 * reportCrash must run first. The callback deletes the tombstone on success; on error it rebuilds
 * and resends the report with a count lowered by one, until the count reaches zero.
 */
package com.renreria.crash.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renreria.crash.Logger;
import com.renreria.crash.ZDCrash;
import com.renreria.crash.model.CrashMsgBean;
import com.renreria.crash.util.FileIODriver;
import com.renreria.crash.util.FileIOUtils;
import com.renreria.crash.util.JsonUtils;

import java.net.URLEncoder;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

import xcrash.TombstoneManager;
import xcrash.TombstoneParser;

/**
 * xcrash 崩溃上报
 */
public class XReportTask extends ReportTask {

    /**
     * Path of the xcrash tombstone file that is parsed for the report and deleted once the upload
     * succeeds.
     */
    private String logPath;

    public XReportTask(int repeatTime, String logPath) {
        super(repeatTime);
        this.logPath = logPath;
    }

    public XReportTask(String logPath) {
        this.logPath = logPath;
    }

    @Override
    public void doAction() {
        // Nothing is built or sent while the shared ZDCrash context is unset.
        if (ZDCrash.getInstance().getContext() != null) {
            reportCrash(ZDCrash.getInstance().getContext(), repeatTime, reportCallback);
            doNet(maptosign, context, repeatTime, reportCallback);
        }
    }

    @Override
    protected IdentityHashMap<String, String> generateSignMap(Context context,
                                                              CrashMsgBean crashMsgBean) {
        IdentityHashMap<String, String> map = super.generateSignMap(context, crashMsgBean);
        // Added before getSign is called in reportCrash, so this marker is covered by the
        // signature.
        map.put("exceptiontype", "2");
        return map;
    }

    IReportCallback reportCallback = new IReportCallback() {
        @Override
        public void onSuccess() {
            // Removes the reported tombstone through xcrash's TombstoneManager.
            TombstoneManager.deleteTombstone(logPath);
        }

        @Override
        public void onError(int repeatTime) {
            //重试
            int retryTime = repeatTime - 1;
            // Worked example: onError(3) resends with 2, and onError(1) gives 0, which ends the
            // retries.
            if (retryTime != 0) {
                reportCrash(ZDCrash.getInstance().getContext(), retryTime, reportCallback);
                doNet(maptosign, context, retryTime, reportCallback);
            }
        }
    };

    @Override
    public void reportCrash(Context context, int repeatTime, IReportCallback callback) {
        FileIODriver fileIODriver = new FileIODriver.Builder().setFileName("crashhardwaremsg.ini").build();
        // When this bean is null, no map is built and maptosign keeps whatever value it already
        // had.
        CrashMsgBean crashMsgBean = JsonUtils.fromJson(FileIOUtils.getInstance().read(context, fileIODriver), CrashMsgBean.class);
        // 组装上传服务器的bean

        if (crashMsgBean != null) {
            try {
                // The parsed sections are wrapped in a JSONObject so optString can return "" for
                // any key the tombstone lacks.
                Map<String, String> contents = TombstoneParser.parse(logPath, null);
                JSONObject jo = new JSONObject(contents);

                // 提取日志中的关键部分
                String text = jo.toString();
                String backtrace = jo.optString("backtrace");
                String stack = jo.optString("stack");
                String exceptionname = jo.optString("Abort message");

                // Tombstones without a backtrace section produce no map.
                if (!TextUtils.isEmpty(backtrace)) {

                    // Caps the stack size, e.g. a 5000-character stack becomes its first 2000
                    // characters plus "\n......".
                    if(stack.length()>2000){
                        stack = stack.substring(0,2000)+"\n......";
                    }
                    String extra = stack + "\n\n\n\n" + backtrace;
                    String content = URLEncoder.encode(extra, "utf-8");
                    String explain = URLEncoder.encode(exceptionname, "utf-8");
                    // 生成并赋值签名
                    maptosign = generateSignMap(context, crashMsgBean);

                    // The signature covers only the fields present at this point; sign and every
                    // field put after it are not part of the signed data.
                    String sign = this.getSign(maptosign);
                    maptosign.put("sign", sign);
                    maptosign.put("exceptionname", explain);
                    maptosign.put("explain", explain);
                    // This stack comes from the saved bean, while the tombstone stack and
                    // backtrace travel in content.
                    maptosign.put("stack", crashMsgBean.getStack());
                    maptosign.put("content", content);
                    maptosign.put("thread", crashMsgBean.getThreadName());
                    maptosign.put("platform_id", ZDCrash.getInstance().getPlatform() + "");
                    maptosign.put("memoryavailable", crashMsgBean.getMemoryAvailable());
                    maptosign.put("storageavailable", crashMsgBean.getStorageAvailable());
                    maptosign.put("sdavailable", crashMsgBean.getSdAvailable());

                    Log.d(Logger.TAG, maptosign.toString());
                }

            } catch (Exception e) {
                // Parse or encoding failures are only printed; doAction still calls doNet
                // afterwards.
                e.printStackTrace();
            }
        }
    }

}
