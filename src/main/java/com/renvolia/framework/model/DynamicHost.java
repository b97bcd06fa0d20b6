package com.renvolia.framework.model;

/**
 * A host that can serve feeds of one host type, with its timeout in seconds.
 */
public class DynamicHost {
    public String hostName;
    public int timeout;
    /** Last response time in ms, -1 before the first response. */
    public long responseTime = -1;
    public int errors = 0;
}
