/*
 * Holds an ordered list of Path steps and renders them as one string. Each step's getSegment() is
 * joined with "_", so segments "a", "b" and "c" give "a_b_c".
 */
package com.drarivik.common.kinfoc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 记录一条完整路径
 */
public class MapPath implements Serializable {
    private ArrayList<Path> paths = new ArrayList<Path>();

    @Override
    public String toString() {
        // An empty list gives null, not an empty string.
        if (paths != null && paths.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Path path : paths) {
                builder.append(path.getSegment());
                builder.append("_");
            }
            if (builder.length() > 1) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }
        return null;
    }
}
