/*
 * A checked exception that carries a DiscoveryExceptionType next to its message. Callers either
 * give a code string, which is resolved through DiscoveryExceptionType.valueOf, or give the type
 * directly, together with a cause or with a message code whose text
 * AdapterMessages.generateMessage builds from up to five parameters. Extra key/value attributes
 * added with put are appended to the text that getMessage returns.
 */
package com.galdarex.discoveryadapter.common;

import java.util.Properties;

public class DiscoveryException extends Exception {
    /**
     * Each constant holds the code of the type with the same name; DiscoveryExceptionType uses its
     * constant's name as the code, so EXCPT_INTERNAL_ERROR holds "EXCPT_INTERNAL_ERROR". These
     * strings can be passed to the code-string constructors below.
     */
    public static final String EXCPT_NOT_IMPLEMENTED = DiscoveryExceptionType.EXCPT_NOT_IMPLEMENTED.getCode();
    public static final String EXCPT_INTERNAL_ERROR = DiscoveryExceptionType.EXCPT_INTERNAL_ERROR.getCode();
    public static final String EXCPT_INVALID_INPUT = DiscoveryExceptionType.EXCPT_INVALID_INPUT.getCode();
    public static final String EXCPT_OBJECT_IN_USE = DiscoveryExceptionType.EXCPT_OBJECT_IN_USE.getCode();
    public static final String EXCPT_TP_INVALID_ENDPOINT = DiscoveryExceptionType.EXCPT_TP_INVALID_ENDPOINT.getCode();
    public static final String EXCPT_ENTITY_NOT_FOUND = DiscoveryExceptionType.EXCPT_ENTITY_NOT_FOUND.getCode();
    public static final String EXCPT_TIMESLOT_IN_USE = DiscoveryExceptionType.EXCPT_TIMESLOT_IN_USE.getCode();
    public static final String EXCPT_PROTECTION_EFFORT_NOT_MET = DiscoveryExceptionType.EXCPT_PROTECTION_EFFORT_NOT_MET.getCode();
    public static final String EXCPT_NOT_IN_VALID_STATE = DiscoveryExceptionType.EXCPT_NOT_IN_VALID_STATE.getCode();
    public static final String EXCPT_UNABLE_TO_COMPLY = DiscoveryExceptionType.EXCPT_UNABLE_TO_COMPLY.getCode();
    public static final String EXCPT_CAPACITY_EXCEEDED = DiscoveryExceptionType.EXCPT_CAPACITY_EXCEEDED.getCode();
    public static final String EXCPT_ACCESS_DENIED = DiscoveryExceptionType.EXCPT_ACCESS_DENIED.getCode();
    public static final String EXCPT_UNSUPPORTED_ROUTING_CONSTRAINTS = DiscoveryExceptionType.EXCPT_UNSUPPORTED_ROUTING_CONSTRAINTS.getCode();
    public static final String EXCPT_USERLABEL_IN_USE = DiscoveryExceptionType.EXCPT_USERLABEL_IN_USE.getCode();
    public static final String EXCPT_COMM_FAILURE = DiscoveryExceptionType.EXCPT_COMM_FAILURE.getCode();
    public static final String EXCPT_UNSUPPORTED_COMPRESSION_FORMAT = DiscoveryExceptionType.EXCPT_UNSUPPORTED_COMPRESSION_FORMAT.getCode();
    public static final String EXCPT_UNSUPPORTED_PACKING_FORMAT = DiscoveryExceptionType.EXCPT_UNSUPPORTED_PACKING_FORMAT.getCode();
    public static final String EXCPT_ADAPTER_NAMING = DiscoveryExceptionType.EXCPT_ADAPTER_NAMING.getCode();

    private DiscoveryExceptionType exceptionType;
    private Properties attributes = new Properties();
    /**
     * The type is found by an exact match on the code; valueOf returns null for a code it does not
     * know, and exceptionType then stays null.
     */
    public DiscoveryException(String code, String message) {
        super(message);
        exceptionType = DiscoveryExceptionType.valueOf(code);
    }

    public DiscoveryException(String code, Exception e) {
        super(e);
        exceptionType = DiscoveryExceptionType.valueOf(code);
    }

    /**
     * The message text is produced once, here, from the message code and its parameters.
     */
    public DiscoveryException(DiscoveryExceptionType exceptionType, String msgCode, String [] msgParams) {
        super(AdapterMessages.generateMessage(msgCode, msgParams));
        this.exceptionType = exceptionType;
    }

    public DiscoveryException(DiscoveryExceptionType exceptionType, Exception e) {
        super(e);
        this.exceptionType = exceptionType;
    }

    /**
     * Returns the code string of the stored type, for example "EXCPT_INVALID_INPUT".
     */
    public String getErrorCode() {
        return exceptionType.getCode();
    }
    /**
     * With no attributes the plain message is returned; after put("aidNm", "x"), a message "boom"
     * becomes "boom{aidNm=x}", which is the Hashtable form of the attributes.
     */
    public String getMessage() {

        if (attributes != null && attributes.size() > 0) {
            return super.getMessage()+attributes.toString();
        }
        return super.getMessage();
    }

    /**
     * Returns the value previously stored under the key, or null if there was none; like any
     * Hashtable, it throws NullPointerException for a null key or value.
     */
    public Object put(Object key, Object value) {
        return attributes.put(key, value);
    }

    /**
     * These overloads only pack their arguments into an array in order; this one passes an empty
     * array, so the message code is used with no parameters.
     */
    public DiscoveryException(DiscoveryExceptionType exceptionType, String msgCode) {
        this(exceptionType, msgCode, new String [0]);
    }

    public DiscoveryException(DiscoveryExceptionType exceptionType, String msgCode, String arg1) {
        this(exceptionType, msgCode, new String [] {arg1});
    }

    public DiscoveryException(DiscoveryExceptionType exceptionType, String msgCode, String arg1, String arg2) {
        this(exceptionType, msgCode, new String [] {arg1, arg2});
    }

    public DiscoveryException(DiscoveryExceptionType exceptionType, String msgCode, String arg1, String arg2, String arg3) {
        this(exceptionType, msgCode, new String [] {arg1, arg2, arg3});
    }

    public DiscoveryException(DiscoveryExceptionType exceptionType, String msgCode, String arg1, String arg2, String arg3, String arg4) {
        this(exceptionType, msgCode, new String [] {arg1, arg2, arg3, arg4});
    }

    public DiscoveryException(DiscoveryExceptionType exceptionType, String msgCode, String arg1, String arg2, String arg3, String arg4, String arg5) {
        this(exceptionType, msgCode, new String [] {arg1, arg2, arg3, arg4, arg5});
    }
}
