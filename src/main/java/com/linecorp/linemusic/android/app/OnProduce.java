package com.linecorp.linemusic.android.app;

/**
 * Combines OnExecute's start and end hooks with OnWorks outcome callbacks.
 */
public interface OnProduce<T> extends OnExecute, OnWorks<T> {
}
