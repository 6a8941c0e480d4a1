/*
 * Lets an item store and report an integer sequence number.
 */
package com.linecorp.linemusic.android.model;

/**
 * Interface : ItemSequence
 */
public interface ItemSequence {
	void setSequence(int sequence);
	int getSequence();
}
