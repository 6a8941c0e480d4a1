/*
 * Specializes Response with EventCoin as its type argument, as a Serializable class.
 */
package com.linecorp.linemusic.android.model.coin;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class EventCoinResponse extends Response<EventCoin> implements Serializable {
    private static final long serialVersionUID = -8323976764230116276L;
}
