/*
 * Plain holder for one coupon's code, description, discount terms, limits, availability and
 * display values; @Keep stops code shrinking from removing or renaming these public fields.
 */
package com.prideren.app.models;

import androidx.annotation.Keep;

@Keep
public class CouponModel {

    public String couponCode;
    public String couponDescription;
    public float discount;
    public String discountMode;
    public int applicableTheme;
    public float minOrderValue;
    public boolean disabled;
    public String disabledReason;
    public float maxDiscount;
    public String currency;
    public String applicableThemeName;
    public String couponType;
    public String visibility;

}
