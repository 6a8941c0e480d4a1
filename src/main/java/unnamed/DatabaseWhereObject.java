/*
 * Table object contract supplying an optional SQL where clause with its bound arguments.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.database.model.DatabaseTableObject;

public interface DatabaseWhereObject extends DatabaseTableObject {

    @Nullable
    String getWhere();

    @Nullable
    String[] getWhereArguments();
}
