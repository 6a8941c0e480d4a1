/*
 * Static helpers that build SQLite selection strings and argument arrays, and convert Image
 * objects to and from JSON for database columns. getWhere and getWhereArguments work as a pair.
 * The first appends an IN clause with one ? per index; the second appends the indexes as strings
 * after any existing arguments, keeping placeholders and values aligned. getSearchWhere builds a
 * LIKE filter on a normalized keyword, and concatWhereCondition joins fragments with AND.
 */
package com.linecorp.linemusic.android.cache.database;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linemusic.android.helper.GsonHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.util.MessageUtils;

final public class DatabaseObjectHelper {
    /**
     * One type token shared by both the parse and the serialize direction.
     */
    private static final TypeToken<Image> imageType;

    static {
        imageType = new TypeToken<Image>() {
        };
    }

    /**
     * Null or empty input returns null without calling GsonHelper.
     */
    public static Image instantiateImage(final String imageString) {
        if (TextUtils.isEmpty(imageString)) {
            return null;
        }

        return GsonHelper.valueOf(imageString, imageType, null);
    }

    /**
     * {@link Image} 에 id 정보를 설정한 뒤 JSON 문자열로 변환한다.
     */
    public static String parseImage(Image image, boolean isAlbum, String objectId) {
        if (image == null) {
            return null;
        }

        // Mutates the caller's image before serializing it: idType becomes 0 for an album and 1
        // otherwise, and id is set to objectId.
        image.idType = (isAlbum ? 0 : 1);
        image.id = objectId;

        return GsonHelper.valueOf(image, imageType);
    }

    /**
     * The keyword is passed through normalizeJp, its single quotes are doubled, and it is wrapped
     * in '%...%' for a substring match. No whereColumn and an empty keyword gives null; a
     * whereColumn with an empty keyword gives whereColumn alone. For example, whereColumn A = 1
     * and keyword O'Neil, if normalization leaves it unchanged, give A = 1 AND K LIKE '%O''Neil%'.
     */
    public static String getSearchWhere(final String whereColumn, final String keyWordColumn, final String keyword) {
        if (TextUtils.isEmpty(whereColumn)) {
            return (TextUtils.isEmpty(keyword) ? null : keyWordColumn + " LIKE '%" + escapeQuote(MessageUtils.normalizeJp(keyword, true, true)) + "%'");
        }

        return (TextUtils.isEmpty(keyword) ? whereColumn : whereColumn + " AND " + keyWordColumn + " LIKE '%" + escapeQuote(MessageUtils.normalizeJp(keyword, true, true)) + "%'");
    }

    // SQL 문자열 리터럴 안에 들어갈 작은따옴표를 이스케이프한다.
    private static String escapeQuote(final String value) {
        return (value == null ? null : value.replace("'", "''"));
    }

    /**
     * Null or empty indexes return whereColumn unchanged, which may be null. Three indexes on
     * column C give C IN ( ?, ?, ? ), joined after whereColumn with AND when one is present.
     */
    public static String getWhere(final String whereColumn, final String columnName, final int[] columnIdx) {
        if ((columnIdx == null) || (columnIdx.length == 0)) {
            return whereColumn;
        }

        final String columnIdxString = getPlaceHolders(columnName, columnIdx.length);
        return (TextUtils.isEmpty(whereColumn) ? columnIdxString : whereColumn + " AND " + columnIdxString);
    }

    /**
     * Existing arguments stay first because getWhere places whereColumn's placeholders before the
     * IN list. For example, ["x"] with {4, 7} yields ["x", "4", "7"], and null arguments yield
     * ["4", "7"].
     */
    public static String[] getWhereArguments(final String[] whereArguments, final int[] columnIdx) {
        final int originSize = (columnIdx == null ? 0 : columnIdx.length);
        if (originSize <= 0) {
            return whereArguments;
        }

        if (whereArguments == null) {
            final String[] whereArgs = new String[originSize];
            for (int i = 0; i < originSize; i++) {
                whereArgs[i] = String.valueOf(columnIdx[i]);
            }
            return whereArgs;
        }

        final String[] whereArgs = new String[originSize + whereArguments.length];
        System.arraycopy(whereArguments, 0, whereArgs, 0, whereArguments.length);
        for (int i = whereArguments.length; i < whereArgs.length; i++) {
            whereArgs[i] = String.valueOf(columnIdx[i - whereArguments.length]);
        }

        return whereArgs;
    }

    /**
     * Zero arguments give C IS NULL, which has nothing to bind. Otherwise the first ? is written
     * alone and each further one is prefixed with a comma, so argsCount 2 gives C IN ( ?, ? ).
     */
    public static String getPlaceHolders(final String columnName, int argsCount) {
        if (argsCount == 0) {
            return columnName + " IS NULL";
        }

        final StringBuilder placeHolders = new StringBuilder();
        placeHolders.append(columnName).append(" IN ( ?");
        for (int i = 1; i < argsCount; i++) {
            placeHolders.append(", ?");
        }
        return placeHolders.append(" ) ").toString();
    }

    /**
     * Null and empty fragments are skipped, so ("A", null, "B") gives A AND B. Input with no
     * usable fragment returns null rather than an empty string.
     */
    @Nullable
    public static String concatWhereCondition(final String... conditions) {
        if ((conditions == null) || (conditions.length == 0)) {
            return null;
        }

        boolean isFirst = true;
        final StringBuilder stringBuilder = new StringBuilder();

        for (final String condition : conditions) {
            if (condition == null || condition.length() <= 0) {
                continue;
            }

            if (!isFirst) {
                stringBuilder.append(" AND ");
            }

            stringBuilder.append(condition);

            if (isFirst) {
                isFirst = false;
            }
        }

        return stringBuilder.length() > 0 ? stringBuilder.toString() : null;
    }
}
