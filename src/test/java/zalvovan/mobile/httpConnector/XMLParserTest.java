/*
 * Checks that XMLParser builds a tree of elements whose children include text nodes, and that
 * search walks that tree depth-first, returning the first matching element or null.
 */
package zalvovan.mobile.httpConnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnomex.kittypong.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class XMLParserTest {

    @Test
    public void nestsElementsAndKeepsTextAsChildren() throws Exception {
        XMLParser.Element root = new XMLParser().parse(
                "<list><item><probability>3</probability><linkUrl>http://a/</linkUrl></item><item><probability>0</probability></item></list>");
        assertEquals("list", root.getKey());
        assertEquals(2, root.getItemSize());
        XMLParser.Element second = root.getItemList().get(1);
        // Searching from the second item finds that item's own probability, not the first item's.
        assertEquals("0", second.search("probability").getValue());
        // depth-first: the first item's value is found before the second's
        assertEquals("3", root.search("probability").getValue());
        assertEquals("http://a/", root.search("linkUrl").getValue());
        assertNull(root.search("rdCode"));
    }

    @Test
    public void whitespaceBetweenTagsBecomesAChild() throws Exception {
        XMLParser.Element root = new XMLParser().parse("<list>\n <item/>\n</list>");
        // The three children are the whitespace text before item, the item element itself and the
        // whitespace text after it.
        assertEquals(3, root.getItemSize());
        assertEquals("item", root.getItemList().get(1).getKey());
    }
}
