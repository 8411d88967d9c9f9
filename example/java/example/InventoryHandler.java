package example;

import java.util.Hashtable;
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
import com.galdarex.discoveryadapter.common.Shelf;
import com.galdarex.discoveryadapter.common.Site;
import com.galdarex.discoveryadapter.common.Slot;

/**
 * The example's request handler, the adapter developer's part: it retrieves the equipment with
 * the TL1 command RTRV-EQPT and builds Site, Shelf, Slot, Card and Port from the reply lines
 * "SLOT-shelf-slot::CARD=type,PORTS=n".
 */
public class InventoryHandler extends RequestHandler {

	private static final Pattern SLOT = Pattern.compile("SLOT-(\\d+)-(\\d+)::CARD=([^,]+),PORTS=(\\d+)");

	public String getType() {
		return Request.EQ;
	}

	protected void processRequest(Request req, Response response) throws DiscoveryException {
		ConnectionHandle conn = connect(req);
		try {
			Hashtable params = new Hashtable();
			params.put("TID", req.getMeName());
			String[] reply = conn.execute(getTL1Command("RTRV-EQPT:TID:ALL:100;", params));
			new Model(req, response).build(reply);
		} finally {
			returnConnection(conn);
		}
	}

	/** The default pool, or the pool that the COMM-PARM "Connection" names, opened the same way. */
	private ConnectionHandle connect(Request req) throws DiscoveryException {
		String pool = (String) req.getCommParms().get("Connection");
		if (pool == null) {
			return getConnection(req);
		}
		ConnectionHandle conn = req.getRequestContext().getConnectionPoolManager().getConnection(pool);
		Properties args = new Properties();
		args.putAll(req.getCommParms());
		conn.openConnection(args);
		return conn;
	}

	static class Model extends EquipmentModelBase {

		Model(Request request, Response response) throws DiscoveryException {
			super(request, response);
		}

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
				card.setAttribute("eqNm", "1");
				card.setAttribute("installedEquipmentObjectType", m.group(3));
				card.setSupportedAttribute("installedEquipmentObjectType");
				addChild(slot, card);
				for (int port = 1; port <= Integer.parseInt(m.group(4)); port++) {
					addChild(card, new Port(String.valueOf(port)));
				}
			}
		}
	}
}
