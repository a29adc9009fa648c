/*
 * Walks a parsed XML document through GenericParser's node callbacks. The document callback stores
 * the root node, elements recurse into their attributes and children, and all other node types are
 * ignored. writeXMLFile hands the base class's getDocument() to GenericNodeWriter.createXMLFile,
 * with or without an XORVAL. main parses the file named by its first argument with XORVAL 0xFF and
 * writes it back to the same path through the overload that takes no XORVAL.
 */
package com.welrira.customworld;

import com.welrira.extranet.dataxfer.GenericNodeWriter;
import com.welrira.extranet.dataxfer.GenericParser;

import java.io.IOException;

import org.xml.sax.SAXException;

public class EncryptXMLFile extends GenericParser {

   private org.w3c.dom.Node documentNode;

   public EncryptXMLFile (String xmlFile) throws IOException, SAXException {
      super (xmlFile);
   }

   public EncryptXMLFile (String xmlFile, int XORVAL) throws IOException, SAXException {
      super (xmlFile, XORVAL);
   }

   /**
    * Store the document node and process its children
    */
   public void documentNode (org.w3c.dom.Node node) throws IOException {

      // Stored before the children are processed, so getDocumentNode returns it once parsing has
      // reached the root.
      documentNode = node;
      processChildren (node);     
   }

   /**
    * Process the element's attributes and children
    */
   public void elementNode (org.w3c.dom.Node node) throws IOException {

      processAttributes (node);
      processChildren (node);
   }

   /**
    * Not used
    */
    public void textNode (org.w3c.dom.Node node) {        
    }

   /**
    * Not used
    */
    public void cdatasectionNode (org.w3c.dom.Node node) {
    }

   /**
    * Not used
    */ 

    public void commentNode (org.w3c.dom.Node node) {
    }

   /**
    * Not used
    */
    public void processinstructionNode (org.w3c.dom.Node node) {
    }
   
   /**
    * Not used
    */
    public void entityreferenceNode (org.w3c.dom.Node node) {                
    }
   
   /**
    * Not used
    */

    public void documenttypeNode (org.w3c.dom.Node node) {
       org.w3c.dom.DocumentType docType = (org.w3c.dom.DocumentType)node;
       if (docType.getPublicId () != null) {
       }    
    }
          
   /**
    * Not used
    */

    public void attributeNode (org.w3c.dom.Node elementNode, org.w3c.dom.Node node) {
    }

   /**
    * Return the document node
    */
    public org.w3c.dom.Node getDocumentNode () {
       return documentNode;
    }

    public void writeXMLFile (String xmlfile, int XORVAL) throws IOException {
       // Writes the base class's document, not the stored documentNode.
       GenericNodeWriter.createXMLFile (this.getDocument (),
                                        xmlfile,
                                        XORVAL);
    }

    public void writeXMLFile (String xmlfile) throws IOException {
       GenericNodeWriter.createXMLFile (this.getDocument (),
                                        xmlfile);
    }

    public static void main(String args[]) {

       // With no argument, this throws before the try, so no stack trace comes from the catch
       // below.
       String xmlfile = args[0];

       try {
          EncryptXMLFile exXML = new EncryptXMLFile (xmlfile, 0xFF);
          // Overwrites the input file in place.
          exXML.writeXMLFile (xmlfile);
       } catch (Exception e) {
          e.printStackTrace();
       }
    }   
}
