/*
 * Pairs a reset notice with an index selection that returns an int.
 */
package com.almelio;

interface IndexedCallback {

    void onReset();

    int onItemSelected(int index);
}
