package com.linecorp.linemusic.android.model.genre;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;

/**
 * A genre or theme as delivered in JSON; its type code tells the two apart.
 */
public class Genre extends BaseModel implements Serializable {

    private static final long serialVersionUID = -6018343254468923451L;

    @Key
    public String id;

    @Key
    public String name;

    @Key
    public String description;

    @Key
    public String type;

    @Key
    public Image image;

    @Key
    public Image backgroundImage;

    public GenreType getGenreType() {
        // Derived from type on every call, so a change of type changes the result.
        return GenreType.typeOf(type);
    }

}
