/*
 * Part of the stand-ins for the AdventNet and iReasoning SNMP APIs, which no package registry
 * serves: a small MIB reader, not a full SMI compiler. It reads OBJECT IDENTIFIER and OBJECT-TYPE
 * (and MODULE-IDENTITY, OBJECT-IDENTITY) assignments "::= { parent n }" and INTEGER
 * "{ label(n) }" enumerations, so that names resolve to OIDs, OIDs back to "name.index" and
 * INTEGER values to their labels. Comments, quoted text, the IMPORTS list and SEQUENCE { ... }
 * bodies are left out of what it matches; imported names must be defined by a file loaded before.
 */
package snmpstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MibReader {

	private static final Pattern ASSIGNMENT = Pattern.compile(
			"([a-zA-Z][\\w-]*)\\s+(OBJECT\\s+IDENTIFIER|OBJECT-TYPE|MODULE-IDENTITY|OBJECT-IDENTITY)\\b(.*?)::=\\s*\\{([^}]*)\\}",
			Pattern.DOTALL);
	private static final Pattern SKIPPED = Pattern.compile(
			"\"[^\"]*\"|--[^\n]*|\\bIMPORTS\\b[^;]*;|\\bSEQUENCE\\s*\\{[^}]*\\}");
	private static final Pattern ENUMERATION = Pattern.compile("SYNTAX\\s+INTEGER\\s*\\{([^}]*)\\}");
	private static final Pattern LABEL = Pattern.compile("([a-zA-Z][\\w-]*)\\s*\\(\\s*(-?\\d+)\\s*\\)");
	private static final Pattern NUMBER = Pattern.compile("(?:[a-zA-Z][\\w-]*\\s*\\(\\s*)?(\\d+)\\s*\\)?");

	private final Map<String, String> oidByName = new HashMap<String, String>();
	private final Map<String, String> nameByOid = new HashMap<String, String>();
	private final Map<String, Map<Integer, String>> labelsByOid = new HashMap<String, Map<Integer, String>>();

	public MibReader() {
		define("iso", "1");
	}

	/** Reads one MIB file; a file that defines no object is refused. */
	public void load(File file) throws IOException, ParseException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		text = SKIPPED.matcher(text).replaceAll(" ");
		Matcher m = ASSIGNMENT.matcher(text);
		int defined = 0;
		while (m.find()) {
			String[] parts = m.group(4).trim().split("\\s+(?![^(]*\\))");
			String oid = oidByName.get(parts[0]);
			if (oid == null) {
				throw new ParseException(file + ": unknown parent " + parts[0] + " of " + m.group(1), m.start(4));
			}
			for (int i = 1; i < parts.length; i++) {
				Matcher n = NUMBER.matcher(parts[i]);
				if (!n.matches()) {
					throw new ParseException(file + ": bad component " + parts[i] + " of " + m.group(1), m.start(4));
				}
				oid = oid + "." + n.group(1);
			}
			define(m.group(1), oid);
			Matcher e = ENUMERATION.matcher(m.group(3));
			if (e.find()) {
				Map<Integer, String> labels = new HashMap<Integer, String>();
				Matcher l = LABEL.matcher(e.group(1));
				while (l.find()) {
					labels.put(Integer.valueOf(l.group(2)), l.group(1));
				}
				labelsByOid.put(oid, labels);
			}
			defined++;
		}
		if (defined == 0) {
			throw new ParseException(file + ": no OBJECT IDENTIFIER or OBJECT-TYPE assignment", 0);
		}
	}

	private void define(String name, String oid) {
		oidByName.put(name, oid);
		nameByOid.put(oid, name);
	}

	/**
	 * Gives the dotted OID of a numeric OID (a leading dot is dropped) or of a name with an
	 * optional index ("ifDescr.2"); null when the name is not defined.
	 */
	public String resolve(String nameOrOid) {
		String s = nameOrOid.trim();
		if (s.startsWith(".")) {
			s = s.substring(1);
		}
		if (s.matches("\\d+(\\.\\d+)*")) {
			return s;
		}
		int dot = s.indexOf('.');
		String oid = oidByName.get(dot < 0 ? s : s.substring(0, dot));
		if (oid == null || (dot >= 0 && !s.substring(dot + 1).matches("\\d+(\\.\\d+)*"))) {
			return null;
		}
		return dot < 0 ? oid : oid + s.substring(dot);
	}

	/** Gives "name.index" for the longest defined prefix of the OID, or null when none is defined. */
	public String translate(String oid) {
		for (String prefix = oid; prefix.length() > 0; prefix = parent(prefix)) {
			String name = nameByOid.get(prefix);
			if (name != null) {
				return name + oid.substring(prefix.length());
			}
		}
		return null;
	}

	/** Gives the enumeration label of an INTEGER value of the object the OID lies under, or null. */
	public String label(String oid, int value) {
		for (String prefix = oid; prefix.length() > 0; prefix = parent(prefix)) {
			Map<Integer, String> labels = labelsByOid.get(prefix);
			if (labels != null) {
				return labels.get(Integer.valueOf(value));
			}
		}
		return null;
	}

	private static String parent(String oid) {
		int dot = oid.lastIndexOf('.');
		return dot < 0 ? "" : oid.substring(0, dot);
	}
}
