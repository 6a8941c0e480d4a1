/*
 * Wraps an album together with a separate wrapper id, both filled from @Key fields or from the
 * constructor. Equality and hashing combine the album and the id, so two wrappers of the same
 * album with different ids are not equal.
 */
package com.linecorp.linemusic.android.model.album;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class WrapAlbum extends BaseModel
        implements Serializable {
    private static final long serialVersionUID = 758861559154037804L;

    public WrapAlbum() {
    }

    public WrapAlbum(Album album) {
        this.album = album;
    }

    @Key public String id;
    @Key public Album album;

    @Override
    public int hashCode() {
        final int _31 = 31;
        // Starts from 31 plus the album hash, then multiplies by 31 and adds the id hash. With a
        // null album and a null id this gives 31 × 31 = 961.
        int hashCode = _31 + ((album == null) ? 0 : album.hashCode());
        hashCode = hashCode * _31 + ((id != null) ? id.hashCode() : 0);
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof WrapAlbum)) {
            return false;
        }

        WrapAlbum other = (WrapAlbum) obj;

        // Null-safe: a null album only equals a null album. Otherwise Album.equals compares the
        // album ids.
        if (album == null) {
            if (other.album != null) {
                return false;
            }
        } else {
            if (!album.equals(other.album)) {
                return false;
            }
        }

        // The ids are compared the same null-safe way, so both fields must match.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else {
            if (!id.equals(other.id)) {
                return false;
            }
        }

        return true;
    }
}
