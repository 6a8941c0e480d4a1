/*
 * Immutable pair of list name and list id implementing ListMetadata, with value equality over both
 * fields.
 */
package com.linecorp.linemusic.android.model;

public class ListMetadataImpl implements ListMetadata {
    private static final long serialVersionUID = -6331464751079498673L;

    private final String mListName;
    private final String mListId;

    public ListMetadataImpl(String listName, String listId) {
        mListName = listName;
        mListId = listId;
    }

    @Override
    public String getListName() {
        return mListName;
    }

    @Override
    public String getListId() {
        return mListId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ListMetadataImpl))
            return false;

        final ListMetadataImpl that = (ListMetadataImpl) o;

        // Null-tolerant: two null names count as equal, and hashCode uses 0 for a null field, so
        // equal instances always hash alike. An instance with both fields null equals any other
        // such instance.
        if (mListName != null ? !mListName.equals(that.mListName) : that.mListName != null)
            return false;
        return mListId != null ? mListId.equals(that.mListId) : that.mListId == null;

    }

    @Override
    public int hashCode() {
        int result = mListName != null ? mListName.hashCode() : 0;
        result = 31 * result + (mListId != null ? mListId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ListMetadataImpl{" +
            "mListName='" + mListName + '\'' +
            ", mListId='" + mListId + '\'' +
            '}';
    }
}
