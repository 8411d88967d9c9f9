package com.galdarex.discoveryadapter.common;

/**
 * <p>
 * The adapter's assertion.
 * </p>
 * <p>
 * As an alternative, you can use the standard 'assert'. Essentially, the
 * benefit of <code>Assert</code> lies in its textual information and
 * convenience.
 * </p>
 */
public class Assert {
    
    /**
     * Use this when to assert something shouldn't happen. For example: this
     * should be used in the default clause of a switch statement if all
     * possible values are contained in the other cases and execution shouldn't
     * reach the default clause.
     */
    public static void shouldNeverReachHere() {
        // Unchecked, so callers need no throws clause when they mark a branch their own logic
        // rules out.
        throw new AssertionException("should never reach here");
    }

}
