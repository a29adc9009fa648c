package com.welrira.extranet.dataxfer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML file into a DOM document and walks it at once: the constructor
 * calls documentNode with the document, and the subclass goes on down the
 * tree with processChildren and processAttributes, which call back the method
 * of each node type.
 */
public abstract class GenericParser {
   private Document document;
   
   /** Parses a plain XML file. */
   public GenericParser(String xmlDocument) throws IOException, SAXException {
      File file = new File(xmlDocument);
      document = newDocumentBuilder().parse(file);
      documentNode(document);
   }
   
   /** Parses an XML file whose every byte was XOR-ed with XORVAL. */
   public GenericParser(String xmlDocument, int XORVAL) throws IOException, SAXException {
      File file = new File(xmlDocument);
      byte[] data = Files.readAllBytes(file.toPath());
      for (int i = 0; i < data.length; i++) {
         data[i] = (byte)(data[i] ^ XORVAL);
      }
      InputSource source = new InputSource(new ByteArrayInputStream(data));
      source.setSystemId(file.toURI().toString());
      document = newDocumentBuilder().parse(source);
      documentNode(document);
   }
   
   private static DocumentBuilder newDocumentBuilder() throws SAXException {
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // Do not resolve external entities or DTDs from the parsed file
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         return factory.newDocumentBuilder();
      } catch (ParserConfigurationException e) {
         throw new SAXException(e);
      }
   }
   
   /** The parsed document. */
   public Document getDocument() {
      return document;
   }
   
   /** Calls back the method of each child's node type. */
   protected void processChildren(Node node) throws IOException {
      NodeList children = node.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
         Node child = children.item(i);
         switch (child.getNodeType()) {
            case Node.ELEMENT_NODE:
               elementNode(child);
               break;
            case Node.TEXT_NODE:
               textNode(child);
               break;
            case Node.CDATA_SECTION_NODE:
               cdatasectionNode(child);
               break;
            case Node.COMMENT_NODE:
               commentNode(child);
               break;
            case Node.PROCESSING_INSTRUCTION_NODE:
               processinstructionNode(child);
               break;
            case Node.ENTITY_REFERENCE_NODE:
               entityreferenceNode(child);
               break;
            case Node.DOCUMENT_TYPE_NODE:
               documenttypeNode(child);
               break;
            default:
               break;
         }
      }
   }
   
   /** Calls attributeNode for each attribute of the element. */
   protected void processAttributes(Node element) throws IOException {
      NamedNodeMap attributes = element.getAttributes();
      if (attributes == null) {
         return;
      }
      for (int i = 0; i < attributes.getLength(); i++) {
         attributeNode(element, attributes.item(i));
      }
   }
   
   public abstract void documentNode(Node node) throws IOException;
   
   public abstract void elementNode(Node node) throws IOException;
   
   public abstract void textNode(Node node) throws IOException;
   
   public abstract void cdatasectionNode(Node node) throws IOException;
   
   public abstract void commentNode(Node node) throws IOException;
   
   public abstract void processinstructionNode(Node node) throws IOException;
   
   public abstract void entityreferenceNode(Node node) throws IOException;
   
   public abstract void documenttypeNode(Node node) throws IOException;
   
   public abstract void attributeNode(Node element, Node attribute) throws IOException;
}
