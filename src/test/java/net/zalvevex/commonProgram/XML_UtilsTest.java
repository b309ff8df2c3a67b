package net.zalvevex.commonProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XML_UtilsTest {
    Element root;

    public XML_UtilsTest() throws Exception {
        String xml = "<document><settings><group><b>2</b></group></settings><b>3</b></document>";
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    @Test
    public void lookupsAtDepthOneFindTheDirectChildOnly() {
        assertEquals("3", XML_Utils.findNode("b", 1, root).getTextContent());
        assertEquals("2", XML_Utils.findElement("b", 1, XML_Utils.findElement("group", 1, XML_Utils.findElement("settings", 1, root))).getTextContent());
        assertNull(XML_Utils.findElement("group", 1, root));
    }

    @Test
    public void checkRootElementThrowsOnAnotherRoot() throws SAXException {
        XML_Utils.checkRootElement("document", 1, root);
        assertThrows(SAXException.class, () -> XML_Utils.checkRootElement("visualizers", 1, root));
    }
}
