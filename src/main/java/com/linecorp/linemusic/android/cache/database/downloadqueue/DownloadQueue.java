/*
 * Row model for the DownloadQueue table. Each public field is mapped to a column by its BindModel
 * annotation, with PK as the auto-incremented primary key, and getTable names the table. The
 * expression classes in this package query this table with the literal column names ID, PK and
 * TYPE, so a renamed BindModel value must be changed there too.
 */
package com.linecorp.linemusic.android.cache.database.downloadqueue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.AutoIncrement;
import com.linecorp.linemusic.android.io.database.model.BindModel;
import com.linecorp.linemusic.android.io.database.model.DatabaseInsertObject;
import com.linecorp.linemusic.android.io.database.model.PrimaryKey;

public class DownloadQueue implements DatabaseInsertObject {

    @PrimaryKey
    @AutoIncrement
    @BindModel("PK")
    public int primaryKey;

    @BindModel("ID")
    public String id;

    @BindModel("TYPE")
    public String type;

    @NonNull
    @Override
    public String getTable() {
        return "DownloadQueue";
    }

    @Nullable
    @Override
    public String getNullColumnHack(int opCode) {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadQueue)) return false;

        DownloadQueue that = (DownloadQueue) o;

        // Equality and hashCode both include primaryKey, so an instance whose primaryKey is still
        // 0 never equals one with the same id and type but a nonzero key.
        if (primaryKey != that.primaryKey) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;

    }

    @Override
    public int hashCode() {
        int result = primaryKey;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DownloadQueue{");
        sb.append("primaryKey=").append(primaryKey);
        sb.append(", id='").append(id).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
