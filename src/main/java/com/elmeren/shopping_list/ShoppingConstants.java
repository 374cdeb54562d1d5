package com.elmeren.shopping_list;

/**
 * Shared by the app's classes, which implement it to reach its constants.
 */
public interface ShoppingConstants {
}
