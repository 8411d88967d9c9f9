package com.galdarex.discoveryadapter.common;

/**
 * Represents request for SNMP commands.
 * 
 * Use <code>Command</code> object to store required values for action with
 * Execute() method, that is according with action type.
 * 
 * <b>Note: </b> Use <code>Command</code> for storing values only using the
 * exactly named keys defined below.
 */
public class SNMPCommand extends Command {

	/**
	 * Represents GET action.
	 */
	public static final String GET_ACTION = "GET";

	/**
	 * Represents SET action.
	 */
	public static final String SET_ACTION = "SET";

	/**
	 * Represents GETNEXT action.
	 */
	public static final String GETNEXT_ACTION = "GETNEXT";

	/**
	 * Represents WALK action.
	 */
	public static final String WALK_ACTION = "WALK";

	/**
	 * Stored value of the type of the action.
	 */
	public static final String ACTION_KEY = "ACTION";

	/**
	 * Stored value of the oid of the operation.
	 */
	public static final String OID_KEY = "OID";
	
	/** Keeps track of the indexCount during parsing of the WALK command 
	 * (used by the formatResultString function in SNMP4JConnectionHandle.java) */
	public static final String INDEX_COUNT_KEY ="INDEX_COUNT";
	/**
	 * Sets the action value.
	 * 
	 * @param action type
	 */
	public void setAction( String action ) {
		// Values must be stored under these exact keys, because getAction, getOID and
		// getIndexCount read them back by key.
		put( ACTION_KEY, action );
	}

	/**
	 * Returns the action value.
	 * 
	 * @return the action type
	 */
	public String getAction() {
		return ( String )get( ACTION_KEY );
	}

	/**
	 * Sets the OID of the operation.
	 * 
	 * @param oid of the operation value
	 */
	public void setOID( String oid ) {
		put( OID_KEY, oid );
	}

	/**
	 * Returns the value of the OID of the operation.
	 * 
	 * @return the OID value
	 */
	public String getOID() {
		return ( String )get( OID_KEY );
	}
	
	/** Keeps track of the indexCount during parsing of the WALK command 
	 * 
	 * @param indexCount non-null index count
	 */
	public void setIndexCount(Integer indexCount){
		// A null here is treated as unset by getIndexCount, which then returns the default.
		put(INDEX_COUNT_KEY, indexCount);
	}
	
	// Returns the stored index count, or 1 if none was set
	public Integer getIndexCount(){
		Integer count = (Integer) get(INDEX_COUNT_KEY);
		// The default of 1 makes formatResultString keep the last two OID components, for example
		// 2.5 from an OID ending in .2.5.
		return (count == null)? new Integer(1) : count;
	}
	
}
