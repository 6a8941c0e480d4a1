/*
 * Fixes the generic Response wrapper to an EventMessage payload, giving the event response a
 * concrete class.
 */
package com.linecorp.linemusic.android.model.event;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class EventMessageResponse extends Response<EventMessage> implements Serializable {

    private static final long serialVersionUID = -1687031729999220440L;

}
