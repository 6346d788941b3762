/*
 * Receives bounds as left, top, right and bottom, plus an active flag.
 */
package com.almelio;

interface LayoutListener {

    void setBounds(int left, int top, int right, int bottom);

    void setActive(boolean active);
}
