/*
 * Builds the equipment inventory for a PTP request. processRequest takes a connection, either from
 * the default pool or from the pool named by the COMM-PARM "Connection", and branches on the
 * handle type. TL1 and socket handles get one RTRV-EQPT command whose reply lines go to
 * Model.build, and any other handle gets an SNMP walk whose rows go to Model.buildInterfaces. The
 * connection goes back to its pool in a finally block, so a failing command or build still frees
 * the pooled handle. Model hangs every object under the response's Site through
 * EquipmentModelBase.addChild, so the equipment-info and placement rules apply to each child.
 */
package example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galdarex.discoveryadapter.common.Card;
import com.galdarex.discoveryadapter.common.CommonObject;
import com.galdarex.discoveryadapter.common.ConnectionHandle;
import com.galdarex.discoveryadapter.common.DiscoveryException;
import com.galdarex.discoveryadapter.common.EquipmentModelBase;
import com.galdarex.discoveryadapter.common.Port;
import com.galdarex.discoveryadapter.common.Request;
import com.galdarex.discoveryadapter.common.RequestHandler;
import com.galdarex.discoveryadapter.common.Response;
import com.galdarex.discoveryadapter.common.SNMPCommand;
import com.galdarex.discoveryadapter.common.SNMPTableIndex;
import com.galdarex.discoveryadapter.common.Shelf;
import com.galdarex.discoveryadapter.common.Site;
import com.galdarex.discoveryadapter.common.Slot;
import com.galdarex.discoveryadapter.common.SocketConnectionHandle;
import com.galdarex.discoveryadapter.common.TL1ConnectionHandle;

/**
 * The example's request handler, the adapter developer's part. Over TL1 it retrieves the equipment
 * with RTRV-EQPT and builds Site, Shelf, Slot, Card and Port from the reply lines
 * "SLOT-shelf-slot::CARD=type,PORTS=n"; over SNMP it walks the interface table and makes a Port
 * of each row.
 */
public class InventoryHandler extends RequestHandler {

	/**
	 * Groups: 1 shelf, 2 slot, 3 card type (up to the comma), 4 port count;
	 * "SLOT-1-3::CARD=OC48,PORTS=4" gives shelf 1, slot 3, type OC48 and four ports. build uses
	 * find(), so a line wrapped in quotes or other text still matches.
	 */
	private static final Pattern SLOT = Pattern.compile("SLOT-(\\d+)-(\\d+)::CARD=([^,]+),PORTS=(\\d+)");
	/**
	 * The MIB-II ifEntry table; buildInterfaces files its walk rows under the key "ifEntry".
	 */
	private static final String IF_ENTRY = "1.3.6.1.2.1.2.2.1";

	public String getType() {
		return Request.PTP;
	}

	protected void processRequest(Request req, Response response) throws DiscoveryException {
		Model model = new Model(req, response);
		ConnectionHandle conn = connect(req);
		try {
			// Socket handles take the same TL1 command text as TL1 handles; every other handle
			// type is treated as SNMP.
			if (conn instanceof TL1ConnectionHandle || conn instanceof SocketConnectionHandle) {
				// The command template names TID, and this map supplies the request's ME name for
				// it.
				Hashtable params = new Hashtable();
				params.put("TID", req.getMeName());
				model.build(conn.execute(getTL1Command("RTRV-EQPT:TID:ALL:100;", params)));
			} else {
				SNMPCommand walk = new SNMPCommand();
				walk.setAction(SNMPCommand.WALK_ACTION);
				walk.setOID(IF_ENTRY);
				model.buildInterfaces(conn.execute(walk));
			}
		} finally {
			// Runs even when execute or a build throws, so the pool never loses the handle.
			returnConnection(conn);
		}
	}

	/** The default pool, or the pool that the COMM-PARM "Connection" names, opened the same way. */
	private ConnectionHandle connect(Request req) throws DiscoveryException {
		// Without this COMM-PARM the default pool is used; an unknown pool name makes
		// getConnection throw a DiscoveryException.
		String pool = (String) req.getCommParms().get("Connection");
		if (pool == null) {
			return getConnection(req);
		}
		ConnectionHandle conn = req.getRequestContext().getConnectionPoolManager().getConnection(pool);
		// openConnection takes Properties, so the COMM-PARMS map is copied into one, every
		// parameter included.
		Properties args = new Properties();
		args.putAll(req.getCommParms());
		conn.openConnection(args);
		return conn;
	}

	static class Model extends EquipmentModelBase {

		Model(Request request, Response response) throws DiscoveryException {
			super(request, response);
		}

		/**
		 * Lines that do not match SLOT are skipped. Each matching line adds a new slot, card and
		 * ports, but a shelf is created only once: the second line on shelf 1 finds it through
		 * getChild.
		 */
		void build(String[] reply) {
			Site site = responseData.getSite();
			for (String line : reply) {
				Matcher m = SLOT.matcher(line);
				if (!m.find()) {
					continue;
				}
				CommonObject shelf = site.getChild(m.group(1));
				if (shelf == null) {
					shelf = new Shelf(m.group(1));
					addChild(site, shelf);
				}
				Slot slot = new Slot(m.group(2));
				addChild(shelf, slot);
				Card card = new Card(m.group(3));
				// eqNm is "1" for every card. The card type is an attribute because addChild
				// checks it against the EquipmentInfo rules, so a FILLER card can be dropped
				// there.
				card.setAttribute("eqNm", "1");
				card.setAttribute("installedEquipmentObjectType", m.group(3));
				card.setSupportedAttribute("installedEquipmentObjectType");
				addChild(slot, card);
				// Ports are named 1 to n, so PORTS=0 leaves the card without ports. A digit run
				// beyond the int range makes parseInt throw NumberFormatException.
				for (int port = 1; port <= Integer.parseInt(m.group(4)); port++) {
					addChild(card, new Port(String.valueOf(port)));
				}
			}
		}

		/**
		 * Every interface lands on one fixed shelf 1, slot 1 and card "interfaces".
		 * setupCacheTable fills cache with one entry per table index, and each index becomes one
		 * port.
		 */
		void buildInterfaces(String[] rows) throws DiscoveryException {
			Hashtable results = new Hashtable();
			results.put("ifEntry", rows);
			Hashtable cache = new Hashtable();
			setupCacheTable(results, cache, "ifEntry");

			Shelf shelf = new Shelf("1");
			addChild(responseData.getSite(), shelf);
			Slot slot = new Slot("1");
			addChild(shelf, slot);
			Card card = new Card("interfaces");
			card.setAttribute("eqNm", "1");
			addChild(slot, card);
			List<SNMPTableIndex> indexes = new ArrayList<SNMPTableIndex>(cache.keySet());
			// Sorting makes the ports follow the index order rather than Hashtable order.
			Collections.sort(indexes);
			for (SNMPTableIndex index : indexes) {
				Port port = new Port(index.toString());
				// The iReasoning handle names a column by its MIB name, the others by its number.
				String descr = getTableDataAttributeValue(cache, index, "ifDescr");
				// An empty ifDescr falls back to column 2.
				port.setAttribute("discoveredName", descr.length() > 0 ? descr : getTableDataAttributeValue(cache, index, "2"));
				addChild(card, port);
			}
		}
	}
}
