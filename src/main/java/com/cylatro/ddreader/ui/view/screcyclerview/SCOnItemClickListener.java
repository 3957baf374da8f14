package com.cylatro.ddreader.ui.view.screcyclerview;

/**
 * Item click callbacks of the list adapters: the position, a second position (or 0) and the item.
 */
public interface SCOnItemClickListener<T> {

    void OnItemClickListener(int position, int secPosition, T item);

    void OnItemLongClickListener(int position, int secPosition, T item);
}
