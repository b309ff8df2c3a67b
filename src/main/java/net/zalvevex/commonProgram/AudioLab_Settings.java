/*
 * Defines the application's concrete settings and stores them as XML. addDefaults registers every
 * setting with its type, selection style, default and allowed options or range. load overwrites
 * those values and the favourite set from a parsed XML stream, and save writes the current values
 * and favourites to a file named settings in GL_Enviroment.storageDir. load and save only touch
 * settings already present in settingsByName, so addDefaults must run before either one for any
 * value to be read or written. Favourites live in the shared static Visualizer.enabled set, which
 * load replaces and save reads.
 */
package net.zalvevex.commonProgram;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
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
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Adds the concrete setting list and its XML storage to the Settings base class; settingsByName
 * and settingOrder are not declared here and come from that base.
 */
public class AudioLab_Settings extends Settings {

    /**
     * Each block builds a Setting, attaches an option list or a numeric range where needed, stores
     * it in settingsByName under its name and appends the name to settingOrder. LIST settings
     * default to their first option unless a default is passed explicitly.
     */
    @Override
    public void addDefaults() {
        // Prints a trace line to standard output each time the defaults are added.
        System.out.println("Settings.init()");
        String[] options = new String[] { };

        // The display choices are the visualizer names appended after the empty options array.
        // With three registered names, temp has length 0+3 and holds just those names in the order
        // Visualizer.names gives them.
        String[] visualizers = Visualizer.names.toArray(new String[Visualizer.names.size()]);
        String[] temp = new String[options.length+visualizers.length];
        System.arraycopy(options, 0, temp, 0, options.length);
        System.arraycopy(visualizers, 0, temp, options.length, visualizers.length);
        options = temp;

        // Defaulting to options[0] needs at least one visualizer name; with none, the array is
        // empty and this index throws.
        Setting setting = new Setting("display", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        // stringOptions gets the visualizer categories as a separate array alongside the name
        // options.
        setting.stringOptions = Visualizer.categories.toArray(new String[Visualizer.categories.size()]);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);		

        options = new String[] { "all", "visualizers", "tools", "favourites", "none" };
        setting = new Setting("cycle", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "10s", "30s", "90s", "3m" };
        setting = new Setting("cycle_time", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "none", "hann", "hamming", "bartlett" };
        setting = new Setting("window", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "auto", "audio", "mic" };
        setting = new Setting("capture", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "no", "yes" };
        setting = new Setting("show_fps", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "yes", "no" };
        setting = new Setting("show_bpm", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "no", "yes" };
        setting = new Setting("debug", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "512", "1024", "2048" };
        setting = new Setting("texture_size", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "normal",  "mirror" };
        setting = new Setting("ac_viz_display", "none", TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "pastel",  "solid" };
        setting = new Setting("pitch_viz_colour", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "2", "3", "4" };
        setting = new Setting("spirals_spirals", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "no", "yes" };
        setting = new Setting("spirals_squeeze", "2", TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "yes", "no" };
        setting = new Setting("moshpit_lights", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "all", "volume", "vol change", "pitch" };
        setting = new Setting("moshpit_bounce", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] { "calm", "medium", "nutty" };
        setting = new Setting("moshpit_energy", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        // COMMAND settings hold a boolean that starts false and take no option list.
        setting = new Setting("beat_detection_reset", false, TYPE.BOOLEAN, SELECTION.COMMAND);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        setting = new Setting("visualizer_reset", false, TYPE.BOOLEAN, SELECTION.COMMAND);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] {"no limit", "40", "80", "120"};
        setting = new Setting("beatgoeson_bounce_limit", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] {"Circle", "Heart"};
        setting = new Setting("beatgoeson_shape", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] {"Mix", "Abstract"};
        setting = new Setting("cef_show", options[0], TYPE.STRING, SELECTION.LIST);
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        // SCALER settings hold a float with a step and a min/max range. For the rule weights
        // below, a 0.02 step across 0 to 1 gives 50 steps.
        setting = new Setting("size", 200f, TYPE.FLOAT, SELECTION.SCALER);
        setting.step = 1f;
        setting.setRange(200, 200);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);
        
        setting = new Setting("explode_size", 70f, TYPE.FLOAT, SELECTION.SCALER);
        setting.step = 1f;
        setting.setRange(10, 200);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        setting = new Setting("group_parting", 50f, TYPE.FLOAT, SELECTION.SCALER);
        setting.step = 1f;
        setting.setRange(1, 200);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        setting = new Setting("closest_allowed_dist", 10f, TYPE.FLOAT, SELECTION.SCALER);
        setting.step = 1f;
        setting.setRange(1, 50);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        setting = new Setting("new_group_dist", 10f, TYPE.FLOAT, SELECTION.SCALER);
        setting.step = 1f;
        setting.setRange(1, 50);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        setting = new Setting("rule1_weight", 0.18f, TYPE.FLOAT, SELECTION.SCALER);
        setting.step = 0.02f;
        setting.setRange(0, 1);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        setting = new Setting("rule2_weight", 0.05f, TYPE.FLOAT, SELECTION.SCALER);
        setting.step = 0.02f;
        setting.setRange(0, 1);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        setting = new Setting("rule3_weight", 0.17f, TYPE.FLOAT, SELECTION.SCALER);
        setting.step = 0.02f;
        setting.setRange(0, 1);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        setting = new Setting("rule4_weight", 0.02f, TYPE.FLOAT, SELECTION.SCALER);
        setting.step = 0.02f;
        setting.setRange(0, 1);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);

        options = new String[] {};
        setting = new Setting("photo_directory", "", TYPE.STRING, SELECTION.LIST);		
        setting.setOptions(options);
        settingsByName.put(setting.name, setting);
        settingOrder.add(setting.name);
    }

    /**
     * The whole stream is parsed into a DOM before anything is applied. A malformed document
     * therefore raises SAXException and leaves every setting and the favourites unchanged.
     */
    @Override
    public void load(InputStream in) throws IOException, ParserConfigurationException, SAXException {
        Element settings;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.parse(in);
        settings = document.getDocumentElement();
        // Settings are looked up under a settings element of the root; if it is missing, every
        // current value stays as it is.
        Node node = XML_Utils.findElement("settings", 1, settings);
        if(node != null) {
            // Only settings registered in settingsByName are read. Unknown elements in the file
            // are ignored, and settings absent from the file keep their current values.
            for(Setting setting:settingsByName.values()) {
                Node node2 = XML_Utils.findElement(setting.name, 1, node);
                if(node2 != null) {
                    // The text is converted by the setting's declared type. STRING keeps the raw
                    // text. FLOAT uses Double.parseDouble, so a bad number throws
                    // NumberFormatException. BOOLEAN gives true only for the text true, ignoring
                    // case, and false for anything else. Settings of any other type are left
                    // alone.
                    if(setting.type == TYPE.STRING) {
                        setting.value = node2.getTextContent();					
                        // For STRING settings, the text is both stored directly and passed on to
                        // setFromString.
                        setting.setFromString(node2.getTextContent());	
                    }
                    else if(setting.type == TYPE.FLOAT)
                        setting.value = Double.parseDouble(node2.getTextContent());
                    else if(setting.type == TYPE.BOOLEAN)
                        setting.value = Boolean.parseBoolean(node2.getTextContent());
                }
            }
        }
        //load favourites
        node = XML_Utils.findElement("favourites", 1, settings);
        // The favourite set is replaced before checking for the element. A file without favourites
        // therefore leaves Visualizer.enabled empty rather than keeping earlier entries.
        Visualizer.enabled = new HashSet<String>();
        if(node != null) {
            if(node.hasChildNodes()) {
                // Only element children count, so the whitespace text nodes that save's indented
                // output puts between favourite elements are skipped. Tag names are not checked,
                // so the text of any child element becomes a favourite.
                NodeList list = node.getChildNodes();
                for(int i=0;i<list.getLength();i++)
                    if(list.item(i).getNodeType() == Node.ELEMENT_NODE)
                        Visualizer.enabled.add(list.item(i).getTextContent());
            }
        }	
    }

    /**
     * Builds a fresh DOM shaped as a document root containing a settings element with one child
     * per setting, followed by a favourites element with one favourite child per entry. It then
     * serialises that tree, replacing the settings file.
     */
    @Override
    public void save() throws FileNotFoundException, ParserConfigurationException, TransformerException {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();
        Element settings = document.getDocumentElement();
        //add new element
        Element element = document.createElement("document");
        document.appendChild(element);
        Element settingsNode = document.createElement("settings");
        element.appendChild(settingsNode);
        String valueString = "";
        for(Setting setting:settingsByName.values()) {
            // FLOAT values use Locale.ROOT, so the decimal separator is always a dot, which
            // Double.parseDouble in load accepts; %f writes six decimals, so 0.18 is saved as
            // 0.180000. BOOLEAN values become true or false, which Boolean.parseBoolean reads
            // back.
            if(setting.type == TYPE.STRING) 
                valueString = (String) setting.value;
            else if(setting.type == TYPE.FLOAT)
                valueString = String.format(Locale.ROOT, "%f", setting.getFloat());
            else if(setting.type == TYPE.BOOLEAN)
                valueString = String.format("%b", setting.getBoolean());

            // Element names are the setting names, which load looks up again with findElement, so
            // every name must be a valid XML element name. The names registered here use only
            // letters, digits and underscores.
            Element node = document.createElement(setting.name);
            node.appendChild(document.createTextNode(valueString));
            settingsNode.appendChild(node);
        }

        Element favourites = document.createElement("favourites");
        element.appendChild(favourites);
        // Each favourite is printed to standard output as it is written.
        for(String favourite:Visualizer.enabled) {
            System.out.println(favourite);
            Element node = document.createElement("favourite");
            node.appendChild(document.createTextNode(favourite));
            favourites.appendChild(node);
        }


        //set up a transformer
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        // Output is indented four spaces per level; the indent-amount key is a processor-specific
        // property that other transformers may ignore.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        //write the xml tree to the settings file
        StreamResult result = new StreamResult(new FileOutputStream(new File(GL_Enviroment.storageDir,"settings")));
        DOMSource source = new DOMSource(document);
        // Writes the tree as UTF-8 XML to the settings file under GL_Enviroment.storageDir,
        // overwriting any earlier file.
        transformer.transform(source, result);
    } 

}
