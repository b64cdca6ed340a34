/*
 * Callback with the position of the long-pressed item.
 */
package com.solrelio.zong.listener;

public interface OnItemLongClickListener {

    void onItemLongClick(int position);
}
