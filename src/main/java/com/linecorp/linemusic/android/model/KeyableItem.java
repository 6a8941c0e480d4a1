/*
 * Exposes getters and setters for three integer keys: foreign, primary and user-cache primary.
 */
package com.linecorp.linemusic.android.model;

/**
 * Interface : KeyableItem
 */
public interface KeyableItem {
	int getForeignKey();
	int getPrimaryKey();
	int getUserCachePrimaryKey();
	void setForeignKey(int foreignKey);
	void setPrimaryKey(int primaryKey);
	void setUserCachePrimaryKey(int primaryKey);
}
