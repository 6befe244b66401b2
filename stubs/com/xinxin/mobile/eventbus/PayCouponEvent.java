/*
 * Stand-in for the login SDK's coupon event, taken by its pay dialog (billing SDK, not rebuilt).
 */
package com.xinxin.mobile.eventbus;

public class PayCouponEvent {
    private final float amount;
    private final String couponType;

    public PayCouponEvent(float amount, String couponType) {
        this.amount = amount;
        this.couponType = couponType;
    }

    public float getAmount() {
        return amount;
    }

    public String getCouponType() {
        return couponType;
    }
}
