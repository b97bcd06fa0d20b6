package com.renvolia.framework.player;

/**
 * What is kept of an on-demand item between plays: the position reached, in ms.
 */
public class OnDemandInfo {
    public int position;
}
