package com.galdarex.discoveryadapter.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Builds the configuration and request documents the tests feed to the toolkit. */
public class TestFiles {

	/** A configuration with screen and file logging off; the parts are placed under Application and Galdarex. */
	public static String config(String mappings, String application, String galdarex) {
		return "<Galdarex><Application>"
				+ "<RequestHandlerMapping>" + mappings + "</RequestHandlerMapping>"
				+ "<DeviceInformation><Manufacturer>Acme</Manufacturer><MdNm>MD1</MdNm></DeviceInformation>"
				+ (application.contains("<Logging>") ? "" : "<Logging><EchoToScreen>false</EchoToScreen><EchoToFile>false</EchoToFile></Logging>")
				+ application + "</Application>" + galdarex + "</Galdarex>";
	}

	public static String mapping(String element, Class<?> handler) {
		return "<Mapping path=\"/MTOSI_Envelope/MTOSI_Body/getInventory/filter/baseInstance/" + element
				+ "\" handlerclass=\"" + handler.getName() + "\"/>";
	}

	/** A pool under Connections: its handle class and the other Interface elements given. */
	public static String pool(String name, Class<?> handle, String interfaceElements) {
		return "<" + name + "><Interface><ConnectionHandleClass>" + handle.getName() + "</ConnectionHandleClass>"
				+ interfaceElements + "</Interface></" + name + ">";
	}

	/** A getInventory request with the baseInstance elements and COMM-PARMS (name, value pairs). */
	public static String request(String baseInstance, String... commParms) {
		StringBuilder props = new StringBuilder();
		for (int i = 0; i + 1 < commParms.length; i += 2) {
			props.append("<property><propName>").append(commParms[i]).append("</propName><propValue>")
					.append(commParms[i + 1]).append("</propValue></property>");
		}
		return "<MTOSI_Envelope><MTOSI_Header><correlationId>42</correlationId><msgSpecificProperties>" + props
				+ "</msgSpecificProperties></MTOSI_Header><MTOSI_Body><getInventory><filter><baseInstance>"
				+ baseInstance + "</baseInstance></filter></getInventory></MTOSI_Body></MTOSI_Envelope>";
	}

	public static File write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
