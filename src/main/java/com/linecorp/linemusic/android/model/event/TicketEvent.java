/*
 * Data model filled from JSON via @Key, holding whether the ticket event is available and a URL
 * for its user guide.
 */
package com.linecorp.linemusic.android.model.event;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class TicketEvent extends BaseModel implements Serializable {
    
    private static final long serialVersionUID = 942666298671788645L;
    
    @Key
    public boolean available;
    
    @Key
    public String userGuideUrl;
}
