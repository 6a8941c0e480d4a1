/*
 * Describes a premium plan for display: title, subtitle, description, the ticket Product offered,
 * labels for the purchase and student-verify buttons, a studentConfirm flag and an Image. Each is
 * bound by field name, and studentConfirm stays false when its key is absent.
 */
package com.linecorp.linemusic.android.model.premium;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ticket.Product;

import java.io.Serializable;

public class PlanInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 7188359913062019290L;

    @Key
    public String title;

    @Key
    public String subTitle;

    @Key
    public String description;

    @Key
    public Product ticket;

    @Key
    public String purchaseButton;

    @Key
    public String studentVerifyButton;

    @Key
    public boolean studentConfirm;

    @Key
    public Image image;
}
