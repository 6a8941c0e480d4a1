/*
 * Binds the generic Response type to a MoreList of TopicEndArtist entries, giving a concrete class
 * to parse topic artist lists into.
 */
package com.linecorp.linemusic.android.model.topic;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TopicArtistResponse extends Response<MoreList<TopicEndArtist>> implements Serializable {

    private static final long serialVersionUID = -4185079483947018238L;

}
