package com.galdarex.discoveryadapter.common;

import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Base for equipment models. It builds the object tree and reroutes children whose parent was
 * skipped or cannot hold them.
 */
public class EquipmentModelBase implements Constants
{

	private static Logger logger = Logger.getLogger(EquipmentModelBase.class.getName());

	protected static final String DELIMITER = ",";

	protected EquipmentInfo ei = null;
	protected ReferenceData rd = null;
	protected Request request = null;
	protected Response response = null;
	protected ResponseData responseData;

	/**
	 * Maps the unique index of a skipped object to the parent it would have gone under, so that
	 * object's children attach there instead.
	 */
	private Hashtable skippedEqpt = new Hashtable();

	public EquipmentModelBase(Request request, Response response) throws DiscoveryException
	{
		this.request = request;
		this.response = response;

		if (response != null) {
			this.responseData = response.getResponseData();
		}

		ei = request.getRequestContext().getEquipmentInfo();
		rd = request.getRequestContext().getReferenceData();
	}

	protected static String getStringAttribute(Hashtable list, String key, String	defaultValue)
	{
		String res = (String)list.get(key);
		if(res == null)
		{
			res = defaultValue;
		}
		return res;
	}


	/**
	 * Returns null when the child is added directly or not at all. A non-null result is the object
	 * actually placed by a fallback, which may be a new compatible child.
	 */
	protected CommonObject addChild(CommonObject parent, CommonObject child)
	{
		CommonObject newChild = null;

		logger.debug("addChild() ...ENTER...");

		if (parent.getRequestContext() == null)
		{
			parent.setRequestContext(request.getRequestContext());
		}

		// set the request context for this child so that it has access to the
		// required information for operating.
		if (child.getRequestContext() == null)
		{
			child.setRequestContext(request.getRequestContext());
		}


		Object parentIndex = parent.getAttributeObject("_AttributeUnqiueIndex_");
		logger.debug("parent index = "+parentIndex);
		// The recursion climbs through several skipped levels in a row.
		if (parentIndex != null && skippedEqpt.containsKey(parentIndex))
		{
			logger.debug(" parent is already skipped... try grandparent...");
			CommonObject grandParent = (CommonObject)skippedEqpt.get(parentIndex);
			if (grandParent != null)
			{
				newChild = addChild(grandParent, child);
			}
		}
		else
		{
			logger.debug(" adding the child ["+child.getType()+"]...");
			try
			{
				parent.addChild(child, true);

			}
			catch(ParentChildRuleException ex)
			{
				newChild = handleAddChildException(ex, parent, child);
			}
			catch(ExceedMaximumLimitException ex)
			{
				newChild = handleAddChildException(ex, parent, child);
			}
			catch(DiscoveryException ex)
			{
				logger.debug("\tFailed to add child. ["+ex+"]");
			}
		}

		logger.debug("addChild() ...EXIT...[newChild="+newChild+"]");

		return newChild;
	}


	private CommonObject handleAddChildException(DiscoveryException ex, CommonObject parent, CommonObject child)
	{
		CommonObject newChild = null;

		logger.debug(" ..."+ex.getClass().getName()+" caught");
		logger.debug("\t\t1: check if child ["+child.getType()+"] should be skipped");

		Properties tmp = null;

		boolean handled = false;
		int supportedFlag = child.getEquipmentSupportedFlag(ei);
		// 3 means the child is to be skipped
		if (supportedFlag == 3)
		{
			logger.debug("\t\t\tyes, child should be skipped");

			// A skipped child without a unique index is dropped, and its own children are not
			// rerouted.
			if (child.isAttributeSet("_AttributeUnqiueIndex_"))
			{
				skippedEqpt.put(child.getAttributeObject("_AttributeUnqiueIndex_"), parent);
				handled = true;
			}
			else
			{
				logger.debug("\t\t\tbut, child has no 'unique index' field defined -> just return!");
				handled = true;
			}
		}
		else
		{
			logger.debug("\t\t\tno, child should NOT be skipped -> go to next checking");

		}

		if (!handled)
		{
			// Try to see if a auto parent creation should be done
			//
			logger.debug("\t\t2: check if auto parent creation is enabled. [parent type="+parent.getType()+";child type="+child.getType()+"]");

			if (parent.validDescendent(child))
			{
				String valueForAutoParentCreationChecking = child.getAttribute("_AttributeForAutoParentCreationChecking_");

				logger.debug("\t\t\t- ok, child can be a descendent of parent -> check if auto parent creation is defined for this child type ["+valueForAutoParentCreationChecking+"].");

				try
				{
					tmp = ei.findEntry(child.getType() + "AutoParentCreation", valueForAutoParentCreationChecking, false);
					// If the type has no AutoParentCreation table, auto creation counts as
					// defined. The step is skipped only when a table exists and nothing in it
					// matches.
					if (tmp == null && ei.hasEntry(child.getType() + "AutoParentCreation"))
					{
						logger.debug("\t\t\tno, auto parent creation NOT defined. -> Go to next checking");
					}
					else
					{
						logger.debug("\t\t\tyes, auto parent creation defined -> get default child for the parent");

						boolean hideObj = false;
						// Without a matching entry or an "action" attribute the auto parent is
						// hidden; only an explicit action other than "hide" exports it.
						String exportFlag = (tmp == null) ? "hide" : ei.lookupAttributeValue(tmp, "action");
						if (exportFlag == null || exportFlag.equals("hide")) {
							hideObj = true;
						}

						CommonObject autoParent = parent.getDefaultChildForDescendent(child.getType(), hideObj);
						if (autoParent != null)
						{
							newChild = addChild(autoParent, child);
							// Marked handled even if the recursive add placed nothing.
							handled = true;
						}
						else
						{
							logger.debug("\t\t\tno, auto parent can't be created. -> Go to next checking");
						}
					}
				}
				catch(DiscoveryException e)
				{
					logger.debug("\t\t\texception: "+e);
					logger.debug("\t\t\tno, auto parent creation NOT defined. -> Go to next checking");
				}
			}
			else
			{
				logger.debug("\t\t\t- child can't be a descendent of parent e.g. put a slot under card -> Go to next checking");
			}

		}

		if (!handled)
		{
			// Try to see if a 'convert child to sibling' should be done
			//
			logger.debug("\t\t3: check if 'convert child to sibling' is needed. [parent type="+parent.getType()+";child type="+child.getType()+"]");


			String valueForConvertChildToSiblingChecking = parent.getAttribute("_AttributeForConvertChildToSibling");
			CommonObject grandParent = parent.getParent();
			CommonObject newCompatibleChild = null;
			if (grandParent != null)
			{
				try
				{
					String lookupKey = parent.getType() + child.getType() + "ConvertChildToSibling";
					logger.debug("\t\t\t- looking up '"+lookupKey+"' for value '"+valueForConvertChildToSiblingChecking+"'");

					tmp = ei.findEntry(lookupKey, valueForConvertChildToSiblingChecking, false);
					// Same rule as step 2: a missing table means the conversion applies.
					if (tmp == null && ei.hasEntry(lookupKey))
					{
						logger.debug("\t\t\tno, convert child to sibling NOT defined. -> Go to next checking");
					}
					else
					{
						logger.debug("\t\t\t- ok, convert child to sibling defined -> check if convert child to sibling is defined for this child type ["+valueForConvertChildToSiblingChecking+"].");

						newCompatibleChild = grandParent.makeCompatibleChild(child);
						if (newCompatibleChild !=null)
						{
							logger.debug("\t\t\t- a new compatible child created OK ["+newCompatibleChild+"] is created to suit the grandparent "+grandParent);
							addChild(grandParent, newCompatibleChild);
							newChild = newCompatibleChild;
						}
						else
						{
							logger.debug("\t\t\t- child ["+child+"] can be a sibling of "+parent+"; adding it now...");
							newChild = addChild(grandParent, child);
						}

						handled = true;
					}
				}
				catch(DiscoveryException e)
				{
					logger.debug("\t\t\texception: "+e);
					logger.debug("\t\t\tno, convert child to sibling NOT defined. -> Go to next checking");
				}
			}
			else
			{
				logger.debug("\t\t\t- child ["+child+"] can't be a sibling of "+parent+" -> Go to next checking");
			}


			// An unhandled child is not added, and the rule exception is not rethrown.
			if (!handled)
			{
				logger.debug("\t\tNo more checking -> Parent-Child Rule Exception");
			}
		}

		return newChild;
	}

	/**
	 * Returns 0 when the reference is missing, empty or the lookup fails. A non-numeric value
	 * throws NumberFormatException.
	 */
	protected int getEquipmentNumberOffset(String equipmentClass, String referenceValue)
	{
		int offset = 0;
		String offsetStg = null;
		try
		{
			offsetStg = rd.lookupReference(equipmentClass + "NumberingOffset", referenceValue);
			if (offsetStg == null || offsetStg.length() == 0)
			{
				offsetStg = "0";
			}
			offset = Integer.parseInt(offsetStg);
		}
		catch(DiscoveryException e)
		{
			logger.debug("Exception caught while getting the Number offset for "+equipmentClass +"."+e);
		}

		return offset;
	}


	/**
	 * convert a name=value structure into just the 'value'.
	 *
	 * @param hTable
	 * @param scalarName
	 * @return
	 */
	protected static String getScalarResult(Hashtable hTable, String scalarName)
	{
		String scalar = "";

		if(hTable == null)
		{
			return scalar;
		}

		String [] scalarList = (String[])hTable.get(scalarName);

		if(scalarList == null || scalarList.length == 0)
		{
			return scalar;
		}

		scalar = scalarList[0];
		// "sysDescr.0 = Router" gives " Router", keeping the leading space. Everything after the
		// first "=" is kept.
		scalar = scalar.replaceAll("^[^=]*=(.*)", "$1");

		return scalar;
	}

	/**
	 * take the indexed content of result, split each into dotted field name, index and value,
	 * organize each entry into a hashtable by index, with contents of each index entry being
	 * a structure of fieldname/value as <key, Hashtable<key,value>> pair.
	 *
	 * @param tmpCache
	 * @param result
	 * @throws DiscoveryException
	 */
	protected static void arrangeResultByIndex( Hashtable tmpCache, String result[] ) throws DiscoveryException
	{
		for(int i = 0; i < result.length; i++)
		{
			String text = result[i]; // snmpWalk result is a list of strings with format- name = value
			// "entPhysicalDescr.1001 = Slot 1" gives name "entPhysicalDescr", index "1001" and
			// value " Slot 1". The value is trimmed only for entPhysicalClass.
			String attrValue = text.replaceAll("[^=]*=(.*)", "$1");

			// using index as the index to get the attrbute name as a string
			String tmp = text.replaceAll("([^=]*)=.*", "$1");
			// The name ends at the first dot, and the index keeps any further dots, so "x.1.2"
			// gives index "1.2".
			String attrName = tmp.substring(0, tmp.indexOf("."));
			String index = tmp.substring(tmp.indexOf(".") + 1);

			String indexTrimmed = index.trim();


			// avoid the problem with entPhysicalClass.130 = 3 (chassis59)
			// it should be treated as:
			// entPhysicalClass = 3
			if(attrName.equals("entPhysicalClass"))
			{
				// remove any string after a left parenthesis including the parenthesis.
				// that is, if we have a string of "3 (something)", we will strip off
				// the " (something)" leaving just 3.
				attrValue = attrValue.replaceAll("([^(]*)\\(.*", "$1").trim();
			}

			SNMPTableIndex tableIndex = new SNMPTableIndex(indexTrimmed);
			Hashtable attrList = (Hashtable) tmpCache.get(tableIndex);
			if(attrList == null)
			{
				attrList = new Hashtable();
				tmpCache.put(tableIndex, attrList);
			}

			// A repeated attribute for the same index overwrites the earlier value.
			attrList.put(attrName, attrValue);
		}
	}

	/**
	 * based on the contents within 'results', get the data associated with 'tableName'
	 * from 'results' and organize it into 'cacheTable', keyed by 'tableName'. Access to the
	 * data can be by entering the table name and index to arrive at the list of
	 * attribute/value pairs.  I.e the table has a structure of [name]=>{[field name]=>[value]},
	 * with one or more '[field name]=>[value]' being under a single tableName + index.
	 *
	 * @param results
	 * @param cacheTable
	 * @param tableName
	 */
	protected static void setupCacheTable( Hashtable results, Hashtable cacheTable, String tableName )
	{
		logger.debug("setupCacheTable() ...ENTER...");
		// Any content counts as already populated, so a cache must be emptied before it can be
		// refilled.
		if(cacheTable.size() != 0)
		{
			logger.debug("already populated... EXIT...");
			return;
		}

		if(results != null)
		{
			String tableResult[] = (String[])results.get(tableName);
			if(tableResult != null)
			{
				try
				{
					// If a line fails to parse, the rows before it stay in the cache and the error
					// is only logged.
					arrangeResultByIndex(cacheTable, tableResult);
				}
				catch(Exception e)
				{
					logger.debug("Exception caught: "+e);
				}
			}
		}
		logger.debug("setupCacheTable() ...EXIT...");
	}

	protected static Hashtable getTableData( Hashtable cacheTable, SNMPTableIndex index )
	{
		return (Hashtable) cacheTable.get(index);
	}

	protected static String getTableDataAttributeValue( Hashtable cacheTable, SNMPTableIndex index, String attribute )
	{
		// Returns "" both when the row is missing and when the attribute is missing.
		String res = "";
		Hashtable data = getTableData(cacheTable, index);
		if(data != null)
		{
			res = getStringAttribute(data, attribute, "");
		}

		return res;
	}

}
