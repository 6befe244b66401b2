/*
 * Holds the JavaScript call strings the page defines for each entry point, plus a check that
 * combines two global SDK flags.
 */
package game.sdk.ui.login.js;

import com.xinxin.gamesdk.net.status.XxBaseInfo;

//h5定义的接口方法名字可以在这里定义
public class JsFunctionNames {
    //绑定手机号
    public static String bindPhoneCall = "goBindPhone()";
    //实名认证
    public static String realNameCall = "goRealNameAuthentication()";
    //公告
    public static String noticeCall = "goNotice()";
    //消费券
    public static String cashCouponCall = "goCashCoupon()";
    //客服中心
    public static String customerCenterCall = "goCustomerCenter()";
    //福利红包
    public static String redEnvelopesCall = "goRedEnvelopes()";
    //礼包
    public static String giftBagCall = "goGiftBag()";


    public static boolean isEnterByUrlMori() {
        // True only when SDK_ENTER_BY_URL is set and the logo string equals the literal. Calling
        // equals on the literal also handles a null logo.
        if (XxBaseInfo.SDK_ENTER_BY_URL && "mori".equals(XxBaseInfo.gXinxinLogo)) {
            return true;
        } else {
            return false;
        }
    }
}
