/*
 * Holds the program's user settings as named Setting objects. Each setting is typed FLOAT, STRING
 * or BOOLEAN and is stepped as a scaler, a list or a command. The settings are keyed in one map,
 * and a separate list gives their stepping order. addDefaults fills both the map and the list.
 * load then overwrites values from an XML stream by matching element names to setting names, and
 * save writes the settings to a file named settings in GL_Enviroment.storageDir. currentSetting
 * reads the order list at currentIndex, so the list must be filled before it is called.
 */
package net.zalvevex.commonProgram;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.zalvevex.specificProgram.GL_Enviroment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Settings
{    
	// Settings by name, and the order in which they are stepped through
	public HashMap<String, Setting> settingsByName = new HashMap<String, Setting>();
	// Other names callers use for the same map
	public final HashMap<String, Setting> entries = settingsByName, options = settingsByName, values = settingsByName;
	/**
	 * Order of names for stepping; currentSetting indexes it, while the map itself has no order.
	 */
	public  ArrayList<String> settingOrder = new ArrayList<String>();
	/**
	 * Position in settingOrder read by currentSetting; it starts at 0 and is never changed here.
	 */
	int currentIndex = 0;

    /**
     * Picks how load parses an element's text and how save formats the value.
     */
    public enum TYPE { FLOAT, STRING, BOOLEAN } ;


    /**
     * Picks what cycle does: a scaler adds step up to max, a list moves to the next option, and a
     * command flips a boolean.
     */
    public enum SELECTION { SCALER, LIST, COMMAND} ;
    /*
     * A Setting is the fundamental building block of managing user-saved Settings.
     * It can contain a value of any of the defined types.
     */
    public class Setting
    {
    	public Object value = null;
    	public String name;
    	public TYPE type;
    	public SELECTION selection;
    	public Object[] options;
    	public String[] stringOptions;
    	/**
    	 * Used by cycle for scaler settings; cycle only checks max, and min is only stored.
    	 */
    	public float min,max,step;
    	public int selectedIndex; // index of currently selected option for lists.

    	public float getFloat() {
    		if(Double.class.isInstance(this.value))
    			return ((Double)value).floatValue();
    		// Unboxes a Float; any other non-Double value makes this cast throw.
    		return (Float)value;
    	}
    	public void setFloat(float value) { this.value = value; }
    	public void setRange(float min, float max) { this.min = min; this.max = max; }
    	/**
    	 * Every option is compared, so the last match wins; if nothing matches, value and
    	 * selectedIndex are left as they were. The options must be Strings.
    	 */
    	public void setFromString(String value) { for(int i = 0; i < this.options.length; i++) { if(value.equals((String)this.options[i])) { this.selectedIndex = i; this.value = options[i];}}}
    	public void setBoolean(boolean value) { this.value = value; }
    	/**
    	 * Resets the selection to the first option, so the initial value passed to the constructor
    	 * should be options[0], as addDefaults does.
    	 */
    	public void setOptions(Object[] options) { this.options = options; this.selectedIndex = 0; }
    	public boolean getBoolean() { return (Boolean)value; }
    	public boolean isEnabled() { return getBoolean(); }
    	public void setEnabled(boolean value) { setBoolean(value); }
    	public float getValue() { return getFloat(); }
    	public float getFloatValue() { return getFloat(); }
    			
		public Setting( String name, Object initial, TYPE type, SELECTION selection) {
			
			this.name = name;
			this.value = this.type == TYPE.FLOAT? (Float)initial  : initial;
			this.type =type;
			this.selection = selection;
			// For list settings, "default" is initially the first option.
			this.selectedIndex = 0;
		}
		/**
		 * Example for a list: Controls at index 2 ("Autopilot") gives i = 3, which is at least the
		 * length 3, so it wraps to 0 ("Normal"). For a scaler, ZNEAR at 1.95 with step 0.1 gives
		 * 2.05 > 2, so it is clamped to 2 and stays there on later cycles.
		 */
		public void cycle() {
			if(selection == SELECTION.SCALER) {
				// Loaded values are held as Double, so read through getFloat()
				this.value = (getFloat() + step > max ) ? max : (getFloat() + step);
			}
			else if ( selection == SELECTION.LIST ) {
				int i = this.selectedIndex +1; 
				if(i >= options.length) i = 0;
				if(i < 0) i = options.length -1;
				this.selectedIndex = i;
				this.value = options[i];
			}
			else if ( selection == SELECTION.COMMAND) {
				this.value = !(Boolean)this.value;
			}
		}
		/**
		 * Returns -1 for scaler and command settings, so callers can tell that no list index
		 * applies.
		 */
		public int getSelectedIndex() {
			if(this.selection == SELECTION.LIST) return this.selectedIndex;
			return -1;
		}
    }

    public Setting currentSetting()
    {
    	// Throws IndexOutOfBoundsException while settingOrder is empty, for example before
    	// addDefaults.
    	return settingsByName.get(settingOrder.get(currentIndex));
    }
    /*
     * This adds the fixed range of default settings.
     */
	public void addDefaults()
	{
		// Each default is put in the map and appended to settingOrder under the same name, so the
		// append order here sets the stepping order.
		String[] mchoice = {"Normal", "Rotation", "Autopilot"};  
		Setting controlsSetting = new Setting("Controls", (Object)mchoice[0], TYPE.STRING, SELECTION.LIST);
		controlsSetting.setOptions(mchoice);
		settingsByName.put(controlsSetting.name, controlsSetting);
		settingOrder.add(controlsSetting.name);
		
		// Wireframe mode setting
		mchoice = new String[] {"Solid", "Wireframe"};
		Setting shadingSetting = new Setting("Wireframe", (Object)mchoice[0], TYPE.STRING, SELECTION.LIST);
		shadingSetting.setOptions(mchoice);
		settingsByName.put(shadingSetting.name, shadingSetting);
		settingOrder.add(shadingSetting.name);
		// Fragment colouring to use
		mchoice = new String[] {"Standard", "Texture Colours", "Lightness", "Styalized", "Surface Angle", "Temp"};
		Setting colourSetting = new Setting("Colouring", (Object)mchoice[0], TYPE.STRING, SELECTION.LIST);
		colourSetting.setOptions(mchoice);
		settingsByName.put(colourSetting.name, colourSetting);
		settingOrder.add(colourSetting.name);
		
		// Camera mode to use
		mchoice = new String[] {"FirstPerson", "LookAtY", "ThirdPerson"};
		Setting camSetting = new Setting("Camera", (Object)mchoice[0], TYPE.STRING, SELECTION.LIST);
		camSetting.setOptions(mchoice);
		settingsByName.put(camSetting.name, camSetting);
		settingOrder.add(camSetting.name);
		
		
		// startRad is reused for each float setting. ZNEAR starts at 1.0 and steps by 0.1 up to 2.
		Setting startRad = new Setting("ZNEAR", 1.0f, TYPE.FLOAT, SELECTION.SCALER);
		startRad.step = 0.1f;
		startRad.setRange(0.1f, 2f);
		settingsByName.put(startRad.name, startRad);
		settingOrder.add(startRad.name);
		// ZFAR steps by 1000 from 10000, so 20 cycles reach the 30000 cap.
		startRad = new Setting("ZFAR", 10000f, TYPE.FLOAT, SELECTION.SCALER);
		startRad.setRange(3f, 30000f);
		startRad.step = 1000f;
		settingsByName.put(startRad.name, startRad);
		settingOrder.add(startRad.name);
		
		
		// Texture Scale runs 10, 18, … 250, and then 258 is clamped to 256.
		startRad = new Setting("Texture Scale", 10f, TYPE.FLOAT, SELECTION.SCALER);
		startRad.setRange(2f, 256f);
		startRad.step = 8.0f;
		settingsByName.put(startRad.name, startRad);
		settingOrder.add(startRad.name);
		
		startRad = new Setting("LookDown", 0.0f, TYPE.FLOAT, SELECTION.SCALER);
		startRad.setRange(0.0f, 30f);
		startRad.step = 5.0f;
		settingsByName.put(startRad.name, startRad);
		settingOrder.add(startRad.name);
		
		startRad = new Setting("Planet Size", 800.0f, TYPE.FLOAT, SELECTION.SCALER);
		startRad.setRange(500.0f, 10000f);
		startRad.step = 100.0f;
		settingsByName.put(startRad.name, startRad);
		settingOrder.add(startRad.name);
		
		
		// Waypoint display is a two-option list starting at "Yes".
		mchoice = new String[] {"Yes", "No"};
		Setting waySettings = new Setting("Show Waypoints", (Object)mchoice[0], TYPE.STRING, SELECTION.LIST);
		waySettings.setOptions(mchoice);
		settingsByName.put(waySettings.name, waySettings);
		settingOrder.add(waySettings.name);
	}
    public void load( InputStream xmlInput) throws IOException, ParserConfigurationException, SAXException
    {
        // Read in an XML File of settings and update the values of the matching settings
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // External entities are never resolved
        builder.setEntityResolver(new EntityResolver() {
        	@Override
        	public InputSource resolveEntity(String publicId, String systemId) {
        		// Supplies an empty reader for any external entity, so the parser reads nothing
        		// from outside the stream.
        		return new InputSource(new StringReader(""));
        	}
        });
        Document doc = builder.parse(xmlInput);
		Element top = doc.getDocumentElement();
        XML_Utils.findNode("settings", 1, top);
        
        // Walks the known settings, not the XML, so unknown elements are ignored and settings with
        // no element keep their current values.
        for(Setting s: settingsByName.values()) {
        	Node child = XML_Utils.findNode(s.name, 1, top);
        	if(child != null) {
        		// The raw text is stored first; setFromString then replaces it with the matching
        		// option and index. Text that matches no option stays as the value while
        		// selectedIndex keeps its old value.
        		if(s.type == TYPE.STRING) {
        			s.value = child.getTextContent();
        			s.setFromString(child.getTextContent());
        		}
        		else if(s.type == TYPE.FLOAT)
        			s.value = Double.parseDouble(child.getTextContent());
        		else if(s.type == TYPE.BOOLEAN)
        			s.value = Boolean.parseBoolean(child.getTextContent());        		
        	}
        }
    }
	
    /**
     * Builds a settings root with one child element per setting, named after the setting. Children
     * follow the map's iteration order, not settingOrder.
     */
    public void save() throws FileNotFoundException, ParserConfigurationException, TransformerException 
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.getDocumentElement();

        Element settingsElem = doc.createElement("settings");
        doc.appendChild(settingsElem);
        String data = "";
        for(Setting aset : settingsByName.values())
        {
        	// Locale.ROOT keeps a dot as the decimal point (for example "10000.000000"), so
        	// Double.parseDouble in load can read it back.
        	if(aset.type == TYPE.STRING) data = (String)aset.value;
        	else if(aset.type == TYPE.FLOAT) data = String.format(Locale.ROOT, "%f", (Float)aset.getFloat());
        	else if(aset.type == TYPE.BOOLEAN) data = String.format("%b", aset.getBoolean());
        	System.out.println(aset.name);
            Element elm = doc.createElement(aset.name);
            elm.appendChild(doc.createTextNode(data));
            settingsElem.appendChild(elm);
        }

        // Writes indented output with four spaces per level.
        Transformer xformer = TransformerFactory.newInstance().newTransformer();
        xformer.setOutputProperty(OutputKeys.INDENT, "yes");
        xformer.setOutputProperty(OutputKeys.METHOD, "xml");
        xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        // This looks quite complicated, but it is just a case of specifying the write location properly.
        xformer.transform(new DOMSource(doc),
        		new StreamResult(
            		new FileOutputStream(
            				new File(GL_Enviroment.storageDir, "settings")
            )	)); 
	}
    
}
