package com.almelio.Chat;

/**
 * Seller-side chat list (the "Selling" tab): the buyer list of ChatListFragment2 with the roster
 * of type=seller, swipe to refresh, a reload when the periodic update check reports a change, and
 * multi-select delete.
 */
public class ChatListFragment3 extends ChatListFragment2 {

    public ChatListFragment3() {
        rosterType = "seller";
        emptyMessage = "No selling chat available yet";
    }
}
