package com.elmeren.shopping_list;

/**
 * The type of shopping_list.countDown; the 30-second sync itself runs on shopping_list's timer.
 */
public class CountDown {
}
