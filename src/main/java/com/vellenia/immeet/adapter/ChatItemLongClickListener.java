/*
 * Callback that receives the adapter row position of a long-pressed message text.
 */
package com.vellenia.immeet.adapter;

public interface ChatItemLongClickListener {
    void onChatItemLongClick(int pos);
}
