/*
 * Binds the generic Response type to a plain List of PaymentMethod objects, giving a concrete
 * class for parsing payment method lists.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.ticket.PaymentMethod;

import java.io.Serializable;
import java.util.List;

public class PaymentMethodResponse extends Response<List<PaymentMethod>> implements Serializable {

    private static final long serialVersionUID = 8328376180196532990L;

}
