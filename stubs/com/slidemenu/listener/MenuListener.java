package com.slidemenu.listener;

/**
 * Stands for the side-menu library's listener (com.slidemenu, not served here): told when the
 * menu has finished opening and closing.
 */
public interface MenuListener {
    void onOpened();

    void onClosed();
}
