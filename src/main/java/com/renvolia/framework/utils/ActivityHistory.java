package com.renvolia.framework.utils;

/**
 * The application's record of visited activities. Nothing in this version records or reads one.
 */
public class ActivityHistory {
}
