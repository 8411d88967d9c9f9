package com.galdarex.discoveryadapter.common;

/**
 * Thrown when an assertion is not satisfied.
 */

@SuppressWarnings("serial")
public class AssertionException extends RuntimeException {

    /**
     * Instantiates a new exception with an explanation why the assertion
     * failed.
     * 
     * @param s the explanation in a string.
     */
    public AssertionException(String s) {
        // A runtime exception, so it propagates without being declared.
        super(s);
    }
}
