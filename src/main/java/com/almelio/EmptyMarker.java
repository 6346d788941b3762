/*
 * Declares an empty public class with no fields or methods.
 */
package com.almelio;

public class EmptyMarker {

}
