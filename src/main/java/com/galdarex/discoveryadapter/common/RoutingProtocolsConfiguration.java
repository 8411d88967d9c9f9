package com.galdarex.discoveryadapter.common;

/**
 * The RoutingProtocolsConfiguration is a container for hosting BGP and IPStaticRoute.
 */

public class RoutingProtocolsConfiguration extends CommonObject {

    /**
     * getType returns this exact string, so any lookup by type must use it rather than the class
     * name.
     */
    public static final String TYPE_NAME = "RoutingProtocolsConfiguraion";

    /**
	 * RoutingProtocolsConfiguraion constructor. 
	 * 
	 * @param name name of the instance
	 */
    public RoutingProtocolsConfiguration(String name) {
        super(name);
    }


    public String getType() {
        return TYPE_NAME;
    }
    
    public String getDefaultChildTypeForDescendent(String descendentType ) {
    	return null;
     }


    public boolean canAddChild(CommonObject child) {
        String childType = child.getType();
        // Only IPStaticRoute and BGP children are accepted. The child must be non-null because its
        // type is read directly.
        if(("IPStaticRoute".equals(childType)) || ("BGP".equals(childType)))
        	return true;
        return false;
    }

 

    public boolean validDescendent( CommonObject child ) {
    	return canAddChild( child );
    }


    public CommonObject createDefaultChildForDescendent( String name, String descendentType ) {
    	return null;
    }

    /**
     * BGP is capped at one, which setBGP keeps by replacing. IPStaticRoute gets -1, and every
     * other type gets 0.
     */
    public int getMaxChildCount(String type) {

        if("IPStaticRoute".equals(type))
        	return -1;
        else if("BGP".equals(type))
        	return 1;
        else
            return 0;

    }
    
    public void populateDefaultValue( CommonObject parent ) {
    }


    public void makeResponseXML (Request req, XMLString xml)
    {

        // BGP children are always written before IPStaticRoute children, whatever order they were
        // added in.
        xml.addElement('O', "RoutingProtocols");
        super.makeResponseXML (req,xml, "BGP");
        super.makeResponseXML (req,xml, "IPStaticRoute");
        xml.addElement('C', "RoutingProtocols");
    }

    
    public void addIPStaticRoute(IPStaticRoute ipStaticRoute){
    	try {
			// If addChild throws any of these four exceptions, the route is not added and the
			// caller is not told.
			addChild( ipStaticRoute,true );
		} catch (DuplicateChildException e) {
				//TODO check if this exception should be swallowed.
		} catch (EquipmentNotSupportedException e) {
			//TODO check if this exception should be swallowed.
		} catch (ParentChildRuleException e) {
			//TODO check if this exception should be swallowed.
		} catch (ExceedMaximumLimitException e) {
			//TODO check if this exception should be swallowed.
		}
    }
    
    /**
     * A single BGP object can be kept. If one is already there, it is replaced.
     *
     * @param bgp the BGP object
     */
    public void setBGP(com.galdarex.discoveryadapter.common.BGP bgp){
        addUniqueTypedChild(bgp);
    }
    /**
	 * Adds an object to the routingprotocol container. If one of its type is already there, discard it.
	 *
	 * @param routingProtocolsConfiguration the object to add
	 */
    private void addUniqueTypedChild(CommonObject routingProtocolsConfiguration) {
        // Only one child of this type is allowed. Discard if there is one.
        if (getChildrenOfType(routingProtocolsConfiguration.getType()).size() != 0) {
            // Removing the existing BGP first keeps the count within the limit of one, so the new
            // one replaces the old instead of being rejected.
            removeChildrenOfType(routingProtocolsConfiguration.getType());
        }
        try {
            // With any same-type child removed, the child type is permitted and the limit is
            // respected, so these exceptions are treated as unreachable.
            addChild(routingProtocolsConfiguration);
        } catch (DuplicateChildException e) {
            Assert.shouldNeverReachHere();
        } catch (EquipmentNotSupportedException e) {
            Assert.shouldNeverReachHere();
        } catch (ParentChildRuleException e) {
            Assert.shouldNeverReachHere();
        } catch (ExceedMaximumLimitException e) {
            Assert.shouldNeverReachHere();
        }
    }

}
