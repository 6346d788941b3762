package com.almelio;

/**
 * Map helper held by Detail_Map_Page; nothing is called on it yet.
 */
public class MapHelper {
}
