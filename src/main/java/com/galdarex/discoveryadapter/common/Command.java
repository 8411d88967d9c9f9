package com.galdarex.discoveryadapter.common;

import java.util.Hashtable;

/**
 * <p>
 * This class represents a generic command holding named attributes.
 * The key used to store the command itself is defined in this class.
 * </p>
 */

public class Command {
	
	/** Defines the key to obtain the command. */
	public final static String COMMAND_KEY = "_COMMAND_";
	
	/** Map of the attributes. */
	private Hashtable attr = new Hashtable();
	
	/**
	 * Instantiates a new instance of Command.
	 */
	public Command() {
	}
	
	/**
	 * Creates an instance of command with an initial command.
	 * 
	 * @param command the first command to set.
	 */
	public Command(String command)
	{
		// The initial command is stored like any other attribute under COMMAND_KEY.
		// get(COMMAND_KEY) returns it, and a later put with that key replaces it.
		attr.put(COMMAND_KEY, command);
	}
	
	/**
	 * Retrieves an attribute.
	 * 
	 * @param attrName the name of the attribute.
	 * @return the attribute, or <code>null</code> if attribute was
	 *         not set.
	 */
	public Object get(String attrName) {
		return attr.get(attrName);
	}

	/**
	 * Sets an attribute.
	 * 
	 * @param attrName  the name of the attribute.
	 * @param value     new value of the attribute
	 */
	public void put(String attrName, Object value) {
		// Hashtable rejects null keys and values with a NullPointerException, so neither attrName
		// nor value may be null.
		attr.put(attrName, value);
	}

}
