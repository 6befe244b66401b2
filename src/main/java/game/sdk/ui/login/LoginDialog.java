package game.sdk.ui.login;

import android.view.View;

import com.xinxin.gamesdk.dialog.BaseDialogFragment;

public class LoginDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "xinxin_dialog_login";
    }

    @Override
    public void initView(View view) {
    }
}
