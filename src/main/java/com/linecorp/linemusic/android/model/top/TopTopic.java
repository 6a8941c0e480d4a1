package com.linecorp.linemusic.android.model.top;

import com.linecorp.linemusic.android.model.topic.Topic;

/**
 * A topic as listed in the home trend's topic section.
 */
public class TopTopic extends Topic {

    /**
     * Changing this value makes objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = -3191209744263470719L;

}
