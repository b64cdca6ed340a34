/*
 * Callback with the position of the clicked item.
 */
package com.solrelio.zong.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
