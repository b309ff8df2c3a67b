package net.zalvevex.commonProgram;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Lookups in parsed XML settings and registry files.
 */
public class XML_Utils {

    /**
     * The first element named name among the descendants of parent, down to depth levels (1 = the
     * direct children only), in document order; null when there is none.
     */
    public static Node findElement(String name, int depth, Node parent) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Skips text and comment nodes, such as whitespace between tags.
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            // The search is depth-first: a deeper match inside an earlier child is returned before
            // a direct match in a later child.
            if (child.getNodeName().equals(name)) return child;
            // At depth 1 or below no descent happens; only these children are checked.
            if (depth > 1) {
                Node found = findElement(name, depth - 1, child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Same as findElement. */
    public static Node findNode(String name, int depth, Node parent) {
        return findElement(name, depth, parent);
    }

    /**
     * Throws when the document's root element is not named name. The depth is accepted for
     * symmetry with the lookups; the root itself is checked.
     */
    public static void checkRootElement(String name, int depth, Element root) throws SAXException {
        // The comparison is exact: case-sensitive, with any prefix as part of the name.
        if (!root.getNodeName().equals(name))
            throw new SAXException("Expected root element <" + name + "> but found <" + root.getNodeName() + ">");
    }
}
