package com.elnotec.system.util;

import java.util.HashSet;

/**
 * A set whose owner flags while it iterates, so that additions meanwhile can be held back.
 */
public class IterationSafeSet<T> extends HashSet<T> {
    public boolean iterating = false;
}
