/*
 * Turns an XML schema description into a tree of GenericObject values: a database element becomes
 * the root object, each table element becomes an object added under "tables", and the field and
 * primarykey elements attach to the table built most recently. Boolean flags record which element
 * is being built, so that attributeNode, reached through processAttributes, stores each attribute
 * on the right object.
 */
package com.welrira.customworld;

import com.welrira.extranet.dataxfer.GenericParser;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DatabaseParser extends GenericParser {
	
	private static PrintWriter out = new PrintWriter(System.out);
	private GenericObject database;
	private GenericObject table;
	private GenericObject primarykey;
	private GenericObject field;
	private Node documentNode;
	private boolean processingtable = false;
	private boolean processingprimarykey = false;
	private boolean processingfield = false;
	
	public DatabaseParser(String xmlDocument) throws IOException,SAXException {
		super(xmlDocument);
	}

	public DatabaseParser(String xmlDocument,int XORVAL) throws IOException,SAXException {
		super(xmlDocument,XORVAL);
	}
	
	public void documentNode(Node node) throws IOException {
		processChildren(node);
	}

	public void elementNode(Node node) throws IOException {
		String nodeName = node.getNodeName();
		String nodeValue = "";
		// The database object's value is the value of the element's first child, or empty when
		// there is no child; by the DOM standard, that value is null if the first child is an
		// element.
		if (node.getFirstChild() != null)
		nodeValue = node.getFirstChild().getNodeValue();
		if (nodeName.equalsIgnoreCase("database")) {
				database = new GenericObject(nodeValue);
				processChildren(node);
		}
		if (nodeName.equalsIgnoreCase("table")) {
			processingtable = true;
			table = new GenericObject();
			processAttributes(node);
			processChildren(node);
			// The table's name is read only after its attributes and children are processed, since
			// the name arrives as an attribute.
			String name = table.getString("name");
			table.setObjectName(name);
			database.addDuplicateObject("tables", table);
			processingtable = false;
		}
		if (nodeName.equalsIgnoreCase("field")) {
			processingfield = true;
			field = new GenericObject();
			processAttributes(node);
			String name = field.getString("name");
			field.setObjectName(name);
			table.addDuplicateObject("fields", field);
			processingfield = false;
		}
		if (nodeName.equalsIgnoreCase("primarykey")) {
			processingprimarykey = true;
			primarykey = new GenericObject();
			processAttributes(node);
			table.setParameter("primarykey", primarykey);
			processingprimarykey = false;
		}
	}
	
	public void textNode(Node node) {
	}


	public void cdatasectionNode(Node node) {
	}

	public void commentNode(Node node) {
	}

	public void processinstructionNode(Node node) {
	}
	
	public void entityreferenceNode(Node node) {
	}

	public void documenttypeNode(Node node) {
	}
	
	public void attributeNode(Node entityNode, Node node) {
		String nodeName = node.getNodeName();
		String nodeValue = node.getNodeValue();
		// The field flag is checked first because it is set while the enclosing table's flag is
		// still true, so field attributes must not go to the table.
		if (processingfield) {
			field.setParameter(nodeName, nodeValue);
		} else if (processingtable) {
			table.setParameter(nodeName, nodeValue);
		} else if (processingprimarykey) {
			primarykey.setParameter(nodeName, nodeValue);
		}
	}
	
	public Node getDocumentNode() {
		return documentNode;
	}
	
	public GenericObject getDatabase() {
		return database;
	}
}
