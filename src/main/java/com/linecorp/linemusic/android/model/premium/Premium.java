/*
 * Gathers a premium page's parts, namely the banner, benefit info, plan info and a FAQ message.
 * Each is bound by field name and stays null when its key is absent.
 */
package com.linecorp.linemusic.android.model.premium;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class Premium extends BaseModel implements Serializable {
    private static final long serialVersionUID = -8633477670213479526L;

    @Key
    public BannerInfo bannerInfo;

    @Key
    public BenefitInfo benefitInfo;

    @Key
    public PlanInfo planInfo;

    @Key
    public String faqMessage;
}
