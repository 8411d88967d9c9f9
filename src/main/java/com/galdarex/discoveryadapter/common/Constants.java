/*
 * Shared string constants: model type names, request parameter keys, signal names, the
 * configuration root, and the TL1 reply keywords. CrossConnect takes its type name from
 * TYPE_CROSS_CONNECT, and Connection checks replies against TL1_COMMAND_COMPLETE_KEYWORD and
 * TL1_COMMAND_DENY_KEYWORD.
 */
package com.galdarex.discoveryadapter.common;

public interface Constants {
	public static final String TYPE_SITE = "Site";
	public static final String TYPE_RACK = "Rack";
	public static final String TYPE_SHELF = "Shelf";
	public static final String TYPE_SLOT = "slot";
	public static final String TYPE_SUBSLOT = "sub_slot";
	public static final String TYPE_CARD = "Card";
	public static final String TYPE_PORT = "Port";
	public static final String TYPE_CTP = "CTP";
	public static final String TYPE_CROSS_CONNECT = "CrossConnect";
	public static final String TYPE_SUBNETWORK_CONNECT = "SNC";

	public static final String TYPE_MLSN = "MLSN";
	public static final String TYPE_IPCONFUGURATION = "IPConfiguration";
	public static final String TYPE_VRFCONFIGURATION = "VRFConfiguration";

	public static final String TYPE_TP = "TP";
	public static final String TYPE_TL = "TL";
	public static final String TYPE_PROTECTION_GROUP = "ProtectionGroup";

	public static final String RESPONSE_TYPE_MELIST = "ME_LIST";
	public static final String RESPONSE_TYPE_MLNSLIST = "MLNS_LIST";

	public static final String C_TAG = "ctag";

	public static final String SIGNAL = "signal";
	public static final String NETWORK_SIZE = "network_size";
	public static final String SHELF_AID = "shelf_aid";
	public static final String E1_AID = "e1_aid";
	public static final String OC3_AID = "oc3_aid";
	public static final String OC12_AID = "oc12_aid";
	public static final String STS1_AID = "sts1_aid";
	public static final String STS3C_AID = "sts3c_aid";
	public static final String T1_AID = "t1_aid";
	public static final String T3_AID = "t3_aid";
	public static final String EC1_AID = "ec1_aid";

	/**
	 * Fields of an interface are implicitly public, static and final, so the entries without
	 * modifiers are constants just like the ones above.
	 */
	String DISCOVERY_COMM_PARAMS_TYPE = "DiscCommParms";

	String EQUIPMENT_INFO_SUPPORTED_TYPE = "SupportedType";
	String EQUIPMENT_INFO_AUTO_PARENT_CREATION = "AutoParentCreation";
	String EQUIPMENT_INFO_CONVERT_CHILD_TO_SIBLING = "ConvertChildToSibling";
	String EQUIPMENT_INFO_PORT_TRANSPORT_SLOT = "PortTransformSlot";

	/**
	 * The values are the key text itself, so any code that reads these attributes must use the
	 * same spelling.
	 */
	String ATTRIBUTE_UNIQUE_INDEX = "_AttributeUnqiueIndex_";
	String ATTRIBUTE_FOR_AUTO_PARENT_CREATION_CHECKING = "_AttributeForAutoParentCreationChecking_";
	String ATTRIBUTE_FOR_CONVERT_CHILD_TO_SIBLING = "_AttributeForConvertChildToSibling";

	/**
	 * First step of every configuration path used here, e.g. Galdarex/Application/Connections.
	 */
	String CONFIG_XML_ROOT_TAG = "Galdarex";

	String CARD_TYPE_IGNORE_ATTR = "ignore";
	/**
	 * Connection's login succeeds only when some reply line that starts with "M", such as "M 1111
	 * COMPLD", contains this text. Otherwise it raises DSCOM.0002 and closes the connection.
	 */
	String TL1_COMMAND_COMPLETE_KEYWORD = "COMPLD";
	/**
	 * Connection treats a reply line starting with "M" and containing this text as a denial and
	 * raises DSCOM.0003, except for the ACT-USER login, whose denial its login check reports as
	 * DSCOM.0002.
	 */
	String TL1_COMMAND_DENY_KEYWORD = "DENY";
	
	String SIGNAL_OC192 ="OC192";
	String SIGNAL_OC48 ="OC48";
	String SIGNAL_OC12 ="OC12";
	String SIGNAL_OC3 ="OC3";
	String SIGNAL_T3 ="T3";
	String SIGNAL_T1 ="T1";
	String SIGNAL_E1 ="E1";
	String SIGNAL_STS1 ="STS1";
	String SIGNAL_STS3C ="STS3C";
	String SIGNAL_VT1 ="VT1";

	String RESPONSE_TYPE_MPLSIPVPN = "MPLSIPVPN_LIST";	
}
