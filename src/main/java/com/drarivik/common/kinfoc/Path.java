package com.drarivik.common.kinfoc;

import java.io.Serializable;

/**
 * One segment of a MapPath.
 */
public class Path implements Serializable {
    private final String segment;

    public Path(String segment) {
        this.segment = segment;
    }

    public String getSegment() {
        return segment;
    }
}
