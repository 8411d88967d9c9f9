/*
 * Implements a fixed set of error types as a class with a private constructor, so the twenty
 * instances created in the static block are the only ones, and == can compare them. Each instance
 * is added to a list in a fixed order, and each public constant is then fetched from the list by
 * its position, so the add order and the get indices must stay aligned: inserting a type in the
 * middle shifts every later index. valueOf walks the same list to turn a code string back into its
 * instance, which is how DiscoveryException resolves codes it receives as strings.
 */
package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryExceptionType {

    /**
     * This list is declared before the static block, so it exists before the block adds to it; the
     * position of each instance in it is its index for get.
     */
    private static List exceptionTypes = new ArrayList();

    public static final DiscoveryExceptionType EXCPT_NOT_IMPLEMENTED;
    public static final DiscoveryExceptionType EXCPT_INTERNAL_ERROR;
    public static final DiscoveryExceptionType EXCPT_INVALID_INPUT;
    public static final DiscoveryExceptionType EXCPT_OBJECT_IN_USE;
    public static final DiscoveryExceptionType EXCPT_TP_INVALID_ENDPOINT;
    public static final DiscoveryExceptionType EXCPT_ENTITY_NOT_FOUND;
    public static final DiscoveryExceptionType EXCPT_TIMESLOT_IN_USE;
    public static final DiscoveryExceptionType EXCPT_PROTECTION_EFFORT_NOT_MET;
    public static final DiscoveryExceptionType EXCPT_NOT_IN_VALID_STATE;
    public static final DiscoveryExceptionType EXCPT_UNABLE_TO_COMPLY;
    public static final DiscoveryExceptionType EXCPT_CAPACITY_EXCEEDED;
    public static final DiscoveryExceptionType EXCPT_ACCESS_DENIED;
    public static final DiscoveryExceptionType EXCPT_UNSUPPORTED_ROUTING_CONSTRAINTS;
    public static final DiscoveryExceptionType EXCPT_USERLABEL_IN_USE;
    public static final DiscoveryExceptionType EXCPT_COMM_FAILURE;
    public static final DiscoveryExceptionType EXCPT_UNSUPPORTED_COMPRESSION_FORMAT;
    public static final DiscoveryExceptionType EXCPT_UNSUPPORTED_PACKING_FORMAT;
    public static final DiscoveryExceptionType EXCPT_ADAPTER_NAMING;

    public static final DiscoveryExceptionType EXCPT_MAKE_XML;
    public static final DiscoveryExceptionType EXCPT_PARSE_XML;

    static {
        // Each code is the exact name of the constant it is assigned to below, so
        // valueOf(EXCPT_X.getCode()) returns EXCPT_X.
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_NOT_IMPLEMENTED"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_INTERNAL_ERROR"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_INVALID_INPUT"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_OBJECT_IN_USE"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_TP_INVALID_ENDPOINT"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_ENTITY_NOT_FOUND"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_TIMESLOT_IN_USE"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_PROTECTION_EFFORT_NOT_MET"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_NOT_IN_VALID_STATE"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_UNABLE_TO_COMPLY"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_CAPACITY_EXCEEDED"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_ACCESS_DENIED"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_UNSUPPORTED_ROUTING_CONSTRAINTS"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_USERLABEL_IN_USE"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_COMM_FAILURE"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_UNSUPPORTED_COMPRESSION_FORMAT"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_UNSUPPORTED_PACKING_FORMAT"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_ADAPTER_NAMING"));

        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_MAKE_XML"));
        exceptionTypes.add(new DiscoveryExceptionType("EXCPT_PARSE_XML"));

        // The index of each type is its position in the add sequence above, counting from 0; for
        // example, EXCPT_MAKE_XML is the nineteenth add, so it is index 18.
        EXCPT_NOT_IMPLEMENTED = get(0);
        EXCPT_INTERNAL_ERROR = get(1);
        EXCPT_INVALID_INPUT = get(2);
        EXCPT_OBJECT_IN_USE = get(3);
        EXCPT_TP_INVALID_ENDPOINT = get(4);
        EXCPT_ENTITY_NOT_FOUND = get(5);
        EXCPT_TIMESLOT_IN_USE = get(6);
        EXCPT_PROTECTION_EFFORT_NOT_MET = get(7);
        EXCPT_NOT_IN_VALID_STATE = get(8);
        EXCPT_UNABLE_TO_COMPLY = get(9);
        EXCPT_CAPACITY_EXCEEDED = get(10);
        EXCPT_ACCESS_DENIED = get(11);
        EXCPT_UNSUPPORTED_ROUTING_CONSTRAINTS = get(12);
        EXCPT_USERLABEL_IN_USE = get(13);
        EXCPT_COMM_FAILURE = get(14);
        EXCPT_UNSUPPORTED_COMPRESSION_FORMAT = get(15);
        EXCPT_UNSUPPORTED_PACKING_FORMAT = get(16);
        EXCPT_ADAPTER_NAMING = get(17);

        EXCPT_MAKE_XML = get(18);
        EXCPT_PARSE_XML = get(19);
    }

    /**
     * A cast is needed because the list is raw; an index of 20 or more throws
     * IndexOutOfBoundsException.
     */
    private static DiscoveryExceptionType get(int index) {
        return (DiscoveryExceptionType) exceptionTypes.get(index);
    }

    private final String code;

    /**
     * Private, so no code outside this class can add types beyond the twenty created in the static
     * block.
     */
    private DiscoveryExceptionType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Checks the codes in list order and returns the first exact, case-sensitive match; for
     * example, valueOf("EXCPT_COMM_FAILURE") returns the instance at index 14. A null code or an
     * unknown code matches nothing, so the method returns null.
     */
    public static DiscoveryExceptionType valueOf(String code) {
        // Look up the registered type by its code
        for (int idx = 0; idx < exceptionTypes.size(); idx++) {
            DiscoveryExceptionType type = get(idx);
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        return null;
    }

}
