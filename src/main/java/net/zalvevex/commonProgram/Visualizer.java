/*
 * Reads the visualizer catalogue from the specific/visualizers.xml asset into static registries on
 * the first call to load, and tracks which visualizers are switched on. Each direct child element
 * named display becomes one Visualizer. It is added to a map by name, to parallel lists of
 * instances, names and categories in document order, and to a per-pack list. Activation lives in
 * the shared enabled set keyed by name, so load must run before setActive or isActive, and
 * visualizers with the same name share one on/off state.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.zalvevex.specificProgram.GL_Enviroment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The Class Visualizer.
 */

public class Visualizer {

	/** The by name. */
	public static HashMap<String, Visualizer> byName = null;
	
	/** The all. */
	public static ArrayList<Visualizer> all;
	
	/** The names. */
	public static ArrayList<String> names;
	
	/** The categories. */
	public static ArrayList<String> categories;
	
	/** The enabled. */
	public static HashSet<String> enabled;
	
	/** The by pack. */
	public static HashMap<String, ArrayList<Visualizer>> byPack;
	
	/** The name. */
	public String name;
	
	/** The description. */
	public String description;
	
	/** The category. */
	public String category;
	
	/** The droplet. */
	public String droplet;
	
	/** The pack. */
	public String pack;
	
	/** The uses standard pack. */
	public boolean usesStandardPack = false;
	
	/**
	 * Load.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ParserConfigurationException the parser configuration exception
	 * @throws SAXException the SAX exception
	 */
	public static void load() throws IOException, ParserConfigurationException, SAXException {
		
		// Runs only once: byName is assigned only after the asset has parsed, so a failed parse
		// leaves it null and a later call tries again.
		if (Visualizer.byName != null) return;
		
		 Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(GL_Enviroment.openAssetOrNull("specific/visualizers.xml"));
		 Element root = xml.getDocumentElement();
		 XML_Utils.checkRootElement("visualizers", 1, root);
		 NodeList nodes = root.getChildNodes();
		 Visualizer.byName = new HashMap<String, Visualizer>();
		 Visualizer.all = new ArrayList<Visualizer>();
		 Visualizer.names = new ArrayList<String>();
		 Visualizer.categories = new ArrayList<String>();
		 Visualizer.enabled = new HashSet<String>();
		 Visualizer.byPack = new HashMap<String, ArrayList<Visualizer>>();
		 
		 for (int i = 0; i < nodes.getLength(); i ++) {
			 
			 Node display = nodes.item(i);
			 // Other children, such as whitespace text nodes between elements, are skipped, and
			 // only direct children of the root are read.
			 if (display.getNodeName().equals("display")) {
				 Visualizer visualizer = new Visualizer();
				 // name and category are required: getNamedItem returns null for a missing
				 // attribute, and the getNodeValue call then throws NullPointerException.
				 String name = display.getAttributes().getNamedItem("name").getNodeValue();
				 visualizer.name = name;
				 visualizer.description = display.getTextContent();
				 visualizer.category = display.getAttributes().getNamedItem("category").getNodeValue();
				 Node pack = display.getAttributes().getNamedItem("pack");
				 
				 // Without a pack attribute the visualizer is filed under the "standard" key and
				 // flagged usesStandardPack.
				 if (pack != null) {
					 visualizer.pack = pack.getNodeValue();
					 visualizer.usesStandardPack = false;
				 } else {
					 visualizer.pack = "standard";
					 visualizer.usesStandardPack = true;
				 }
				 
				 Node droplet = display.getAttributes().getNamedItem("droplet");
				 
				 // droplet stays null when the attribute is absent.
				 if (droplet != null) 
					 visualizer.droplet = droplet.getNodeValue();
				 
				 // A repeated name replaces the earlier entry in byName, while all, names and
				 // byPack keep both; categories gets one entry per visualizer, so it can hold
				 // repeats.
				 Visualizer.byName.put(name, visualizer);
				 Visualizer.all.add(visualizer);
				 Visualizer.categories.add(visualizer.category);
				 Visualizer.names.add(name);
				 
				 ArrayList<Visualizer> byPack;
				 
				 if (!Visualizer.byPack.containsKey(visualizer.pack)) {
					 byPack = new ArrayList<Visualizer>();
					 Visualizer.byPack.put(visualizer.pack, byPack);
				 } else {
					 byPack = Visualizer.byPack.get(visualizer.pack);
				 }
				 
				 byPack.add(visualizer);
				 
			 }
		 }
	}
	
	/** The active. */
	public boolean active;
	
	/**
	 * Sets the active.
	 *
	 * @param active the new active
	 */
	public void setActive(boolean active) {
		this.active = active;
		if (active) Visualizer.enabled.add(name);
		else Visualizer.enabled.remove(name);
	}
	
	/**
	 * Checks if is active.
	 *
	 * @return true, if is active
	 */
	public boolean isActive() {
		// Reads the shared enabled set rather than the active field, so the answer follows
		// whatever setActive last did for this name.
		if (Visualizer.enabled.contains(this.name)) return true;
		return false;
	}
}
