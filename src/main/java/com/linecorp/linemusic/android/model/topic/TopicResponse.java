/*
 * Binds the generic Response type to a MoreList of Topic objects, giving a concrete class for
 * parsing lists of topics.
 */
package com.linecorp.linemusic.android.model.topic;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TopicResponse extends Response<MoreList<Topic>> implements Serializable {

    private static final long serialVersionUID = 6745865952789285554L;

}
