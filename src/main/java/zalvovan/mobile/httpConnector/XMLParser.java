/*
 * Builds a tree of Element nodes from an XML string with a pull parser. The first start tag
 * becomes the root, each later start tag is added as a child of the current element, and each text
 * event becomes a leaf child whose key is the text itself. A stack of ancestors restores the
 * current element on each end tag.
 */
package zalvovan.mobile.httpConnector;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {

	public XMLParser.Element parse(String aXmlString) throws Exception{
		
		String sTag;
		Element parentElement = null;
		Element targetElement;
		Element newElement = null;
		List<Element> parents=null;
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput( new StringReader( aXmlString ) );
		
		boolean start=false;
		int eventType = xpp.getEventType();
		targetElement = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				sTag = xpp.getName();				
				if(!start){
					start = true;
					parentElement = new Element(sTag);
					targetElement = parentElement;
					parents = new ArrayList<XMLParser.Element>();
				}
				else{
					newElement = new Element(sTag);
					targetElement.addItem(newElement);
					// Pushes the element being left so its end tag can pop back to it.
					parents.add(targetElement);
					targetElement = newElement;
				}
				break;
			case XmlPullParser.END_TAG:
				sTag = xpp.getName();					
				
				int lastIndex = parents.size()-1;
				// The root's end tag finds the stack empty, so targetElement stays on the root.
				if(	lastIndex >= 0){
					targetElement = parents.get(lastIndex);
					parents.remove(lastIndex--);
				}
				break;
			case XmlPullParser.TEXT:
				sTag = xpp.getText();
				Element lastElement = new Element(sTag);
				targetElement.addItem(lastElement);
				break;
			}//end swich ...
			eventType = xpp.next();
		}
		
		return parentElement;
	}
	
	public class Element{
		private String key;
		private List<Element> items;
		
		public Element(String aKey){
			this.key = aKey;
			this.items = new ArrayList<XMLParser.Element>();
		}
		
		public void addItem(Element aItem){
			this.items.add(aItem);
		}
		
		public Element search(String sKey){
			Element res = null;
			
			// Depth-first: checks this node, then children in insertion order, returning the first
			// match or null. Text leaves match too, since their key is the text.
			if(this.key.equals(sKey))
				res = this;
			else{
				for(Element item : this.items){
					res = item.search(sKey);
					if(res != null)break;
				}
			}
			return res;
		}
		
		public String getKey(){
			return this.key;
		}
		
		public int getItemSize(){
			return this.items.size();
		}
		
		public List<Element> getItemList(){
			return this.items;
		}
		
		public String getValue(){
			// For <a>x</a> this returns "x"; an element with no children, such as <a/>, throws.
			return this.items.get(0).key;
		}
	}
}
