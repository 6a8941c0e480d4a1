/*
 * Binds the generic Response type to a single Topic, so one whole topic parses into it.
 */
package com.linecorp.linemusic.android.model.topic;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TopicEndResponse extends Response<Topic> implements Serializable {

    private static final long serialVersionUID = -7865059749385900600L;

}
