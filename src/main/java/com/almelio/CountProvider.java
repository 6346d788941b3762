/*
 * Declares one method that reports a count as an int.
 */
package com.almelio;

interface CountProvider {

    int getCount();

}
