/*
 * Stand-in for the login SDK's dialog base (sign-in SDK, not rebuilt): inflates the layout named by
 * getLayoutId() and hands it to initView, with no title strip; mContext is the host activity.
 */
package com.xinxin.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xinxin.gamesdk.utils.XxUtils;
import com.xinxin.logreport.LogReportUtils;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Activity mContext;

    public abstract String getLayoutId();

    public abstract void initView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(XxUtils.addRInfo("layout", getLayoutId()), container, false);
        initView(view);
        return view;
    }

    protected void addViewInflateFinishReport(View view, String step) {
        LogReportUtils.getDefault().onIntervalReport(step);
    }
}
