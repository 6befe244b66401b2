/*
 * Runs a quick-registration dialog that asks the server ("get_reg_user") for a generated username
 * and password, fills them into the form, and lets the player register them with "reg". initView
 * stores the root view, wires every widget through initViews, and only then starts the first
 * fetch, because the fetch callbacks write into the edit fields. Registering checks both fields
 * and the agreement box before any request is sent. On success it saves the credentials, posts
 * "close_login_dialog" on the event bus and dismisses itself. The close icon instead may reopen a
 * LoginDialog.
 */
package game.sdk.ui.login;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinxin.gamesdk.AccountManager;
import com.xinxin.gamesdk.activity.XxCommonWebActivity;
import com.xinxin.gamesdk.callback.ClickCallback;
import com.xinxin.gamesdk.dialog.BaseDialogFragment;
import com.xinxin.gamesdk.dialog.DialogManager;
import com.xinxin.gamesdk.net.http.CallBackAdapter;
import com.xinxin.gamesdk.net.http.XxHttpUtils;
import com.xinxin.gamesdk.net.model.FastRegResult;
import com.xinxin.gamesdk.net.model.LoginReturn;
import com.xinxin.gamesdk.net.service.BaseService;
import com.xinxin.gamesdk.net.status.XxBaseInfo;
import com.xinxin.gamesdk.statistics.util.ToastUtils;
import com.xinxin.gamesdk.utils.DialogRegistry;
import com.xinxin.gamesdk.utils.XxUtils;
import com.xinxin.gamesdk.widget.XxLoadingDialog;
import com.xinxin.logreport.LogReportUtils;
import com.xinxin.mobile.eventbus.EventString;
import com.xinxin.mobile.eventbus.event.EventBus;

public class QuickRegisterDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText accountEdit;
    private EditText passwordEdit;
    private CheckBox agreementCheck;
    private TextView agreementText;

    private ImageView closeIcon;
    /**
     * Created on the first close click and kept, so a later close click reuses the same instance
     * instead of building another.
     */
    private LoginDialog loginDialog;

    /**
     * Set only in initView; initViews finds every widget through it, so it is null until initView
     * has run.
     */
    private View rootView;

    /**
     * Shows a cancelable loading dialog and posts "get_reg_user". Both the error and success paths
     * cancel that dialog. It runs once from initView and again on each refresh click, and each
     * success overwrites whatever is in the two fields.
     */
    private void fetchQuickAccount() {
        XxLoadingDialog.showDialogForLoading(mContext, "账号获取中", true);
        XxHttpUtils.getInstance().postBASE_URL()
                .addDo("get_reg_user")
                .build()
                .execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
                    @Override
                    protected void onError(int code, String message) {
                        XxLoadingDialog.cancelDialogForLoading();
                        ToastUtils.toastShow(mContext, message);
                    }

                    @Override
                    protected void onNext(FastRegResult fastRegResult) {
                        XxLoadingDialog.cancelDialogForLoading();
                        Log.i("GameSdk", fastRegResult.toString());
                        accountEdit.setText(fastRegResult.getUname());
                        passwordEdit.setText(fastRegResult.getPwd());
                        // Shows the generated password as plain characters, so the player can read
                        // it before registering.
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                });
    }

    private void initViews() {

        closeIcon = (ImageView) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeIcon.setOnClickListener(this);

        accountEdit = (EditText) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_account"));
        passwordEdit = (EditText) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_password"));
        Button registerButton = (Button) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_reg"));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        ImageView regenerateIcon = (ImageView) rootView.findViewById(XxUtils.addRInfo("id", "iv_login_refurbish"));
        regenerateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an interval report before asking the server for a new account, so one is
                // sent on every refresh click.
                LogReportUtils.getDefault().onIntervalReport("50");
                fetchQuickAccount();
            }
        });


        agreementText = (TextView) rootView.findViewById(XxUtils.addRInfo("id", "tvAgreement"));
        // Paint.setFlags replaces the whole flag set rather than adding to it, so underline ends
        // up as the only flag.
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("GameSdk", "url:" + BaseService.USER_AGREEMENTURL);
                // Opens the agreement page in the web activity, passing
                // BaseService.USER_AGREEMENTURL under the "url" extra.
                mContext.startActivity(new Intent(mContext, XxCommonWebActivity.class)
                        .putExtra("url", BaseService.USER_AGREEMENTURL));
            }
        });

        agreementCheck = (CheckBox) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_cb_register_agreement"));

        // The box is forced unchecked only when the global flag is 0. Any other value leaves
        // whatever state the layout gave it.
        if (XxBaseInfo.gAgreementChecked == 0) {
            agreementCheck.setChecked(false);
        }
        // Reports that the inflated view is ready, once per initViews call.
        addViewInflateFinishReport(rootView, "20");
    }

    @Override
    public String getLayoutId() {
        // Returned as a resource name string rather than an id.
        return "redpacket_xinxin_register_quick_account";
    }

    @Override
    public void initView(View view) {
        // Must be assigned before initViews, which reads rootView. The fetch comes last so its
        // callback finds accountEdit and passwordEdit already bound.
        rootView = view;
        initViews();
        fetchQuickAccount();
    }

    @Override
    public void onClick(View view) {
        // Only closeIcon is registered with this listener, so other views never reach this branch.
        if (view == closeIcon) {
            // The login dialog is reopened only when the registry returns a non-null, empty list.
            // If any dialog is still open, or the registry returns null, the click just dismisses
            // this dialog.
            if (DialogRegistry.getOpenDialogs() != null && DialogRegistry.getOpenDialogs().size() == 0) {
                if (loginDialog == null) {
                    loginDialog = new LoginDialog();
                }
                FragmentManager manager = mContext.getFragmentManager();
                // Prevents adding the same LoginDialog instance twice. After it has been added
                // under the tag "logindialog", getTag is no longer null and the add is skipped.
                if (!loginDialog.isAdded() && !loginDialog.isVisible() && !loginDialog.isRemoving() && loginDialog.getTag() == null) {
                    manager.beginTransaction().add(loginDialog, "logindialog").commitAllowingStateLoss();
                }


            }
            // Dismissing with state loss allowed avoids an IllegalStateException if the activity
            // has already saved its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (null != getDialog() && null != getDialog().getWindow()) {
                // Both dimensions come from the shorter screen side. For example, landscape
                // 1920x1080 gives 918 wide by 972 high (1080*0.85 and 1080*0.9). Portrait
                // 1080x2340 gives the same 918x972.
                if (metrics.widthPixels > metrics.heightPixels) {
                    getDialog().getWindow().setLayout((int) (metrics.heightPixels * 0.85), (int) (metrics.heightPixels * 0.9));
                } else {
                    getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.85), (int) (metrics.widthPixels * 0.9));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Checks run in order: account, then password, then the agreement box. The first failure shows
     * a toast and returns without any network request.
     */
    protected void register() {
        if (TextUtils.isEmpty(accountEdit.getText())) {
            ToastUtils.toastShow(mContext, "未获取账号");
            return;
        }

        if (TextUtils.isEmpty(passwordEdit.getText())) {
            ToastUtils.toastShow(mContext, "未获取密码");
            return;
        }
        if (!agreementCheck.isChecked()) {
            ToastUtils.toastShow(mContext, "请先同意协议");
            return;
        }
        // The report is sent only after all three checks pass, just before the "reg" request.
        LogReportUtils.getDefault().onIntervalReport("60");
        XxHttpUtils
                .getInstance()
                .postBASE_URL()
                .addDo("reg")
                .addParams("uname", accountEdit.getText().toString())
                .addParams("pwd", passwordEdit.getText().toString())
                .isShowprogressDia(true, mContext)
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onError(int code, String message) {
                        ToastUtils.toastShow(mContext, message);
                    }

                    @Override
                    public void onFailWithTip(int errorCode, String errorMsg) {
                        super.onFailWithTip(errorCode, errorMsg);
                        if (null != mContext && !mContext.isFinishing()) {
                            String desc = "亲爱的玩家，您好！注册异常，如有需要请联系客服\n" + "错误码：" + errorCode + "\n" + errorMsg;
                            DialogManager.getDefault().showCommonDialog(mContext,
                                    "登录提示",
                                    desc,
                                    true, true, true, new ClickCallback() {
                                        @Override
                                        public void onLeftClick() {

                                        }

                                        @Override
                                        public void onRightClick() {

                                        }
                                    });
                        }
                    }

                    @Override
                    protected void onNext(LoginReturn loginReturn) {
                        // Saves the username and password read back from the fields at success
                        // time, together with the session id from the response.
                        AccountManager.getInstance().saveLoginInfo(mContext, accountEdit.getText().toString(), passwordEdit.getText().toString(), loginReturn.getSessionid(), true);
                        LogReportUtils.getDefault().onRegisterSuccReport(loginReturn);
                        // Tells other listeners to close the login dialog, then dismisses this
                        // one.
                        EventBus.getDefault().post(new EventString("close_login_dialog"));
                        dismissAllowingStateLoss();
                    }
                });
    }

}
