/*
 * Parses a dotted SNMP table index such as "3.12" into integer components and orders indexes
 * numerically, component by component. Equality and hashing use the raw string, while compareTo
 * uses the parsed integers.
 */
package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SNMPTableIndex implements Comparable {

  private static Logger logger = Logger.getLogger(SNMPTableIndex.class.getName());
  private String rawIndex;

  private ArrayList indexList = new ArrayList();

  public SNMPTableIndex(String rawIndex) throws DiscoveryException {
    this.rawIndex = rawIndex;
    parseIndex(rawIndex);
  }

  /**
   * A non-numeric token throws naming both the token and the whole index; empty parts are skipped
   * by StringTokenizer, so "1..2" parses like "1.2".
   */
  private void parseIndex(String rawIndex) throws DiscoveryException {
    StringTokenizer st = new StringTokenizer(rawIndex, ".");
    while(st.hasMoreTokens()) {
      String token = st.nextToken();
      int index = 0;
      try {
        index = Integer.parseInt(token);
	indexList.add(new Integer(index));
      }
      catch(Exception e) {
        throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INVALID_INPUT, 
                                     "DSCOM.0033", token, rawIndex);
      }
    }
  }

  /**
   * Returns the internal list itself, so changes by a caller affect later comparisons.
   */
  public ArrayList getIndexList() {
    return indexList;
  }
  

  public String toString() {
    return rawIndex;
  }

  /**
   * Compares against obj.toString(), so a plain String "1.2" also equals the index "1.2".
   */
  public boolean equals(Object obj) {
    return rawIndex.equals(obj.toString());
  }

  public int hashCode() {
    return rawIndex.hashCode();
  }

    /**
     * The first differing component decides, numerically, so "2" sorts before "10". When one index
     * is a prefix of the other the result is 0, e.g. "1.2" versus "1.2.5", even though equals is
     * false.
     */
    public int compareTo(Object o) {
    int result = 0;
    SNMPTableIndex obj = (SNMPTableIndex)o;
    ArrayList objIndexList = obj.getIndexList();
    for(int i = 0; i<indexList.size(); i++) {
      Integer myIndex = (Integer)indexList.get(i);
      if(objIndexList.size() <= i)
	break;
      Integer objIndex = (Integer)objIndexList.get(i);
      
      if (!objIndex.equals(myIndex)) {
	result = (myIndex).compareTo(objIndex);
	break;
      }

      
    }
    return result;
  } 

}
