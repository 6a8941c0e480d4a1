/*
 * Binds the generic Response wrapper to Message as its payload type, and marks it Serializable.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class MessageResponse extends Response<Message> implements Serializable {
    private static final long serialVersionUID = -2972559138014773161L;
}
