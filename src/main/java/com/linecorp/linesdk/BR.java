package com.linecorp.linesdk;

/**
 * Binding field ids, as a data-binding build generates them from the layouts' variables.
 */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
