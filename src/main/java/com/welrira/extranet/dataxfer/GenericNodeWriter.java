/*
 * Turns a DOM document into UTF-8 XML bytes and writes them to a file, either unchanged or with
 * each byte XOR-ed with a given value. Both createXMLFile methods go through serialise and then
 * write, so the whole document is built in memory before the file is opened.
 */
package com.welrira.extranet.dataxfer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/** Writes a DOM document to an XML file, plain or with every byte XOR-ed (as GenericParser reads it). */
public class GenericNodeWriter {
   
   /**
    * Only static methods are offered, so no instance is ever made.
    */
   private GenericNodeWriter() {
   }
   
   public static void createXMLFile(Document document, String fileName) throws IOException {
      write(serialise(document), fileName);
   }
   
   public static void createXMLFile(Document document, String fileName, int XORVAL) throws IOException {
      byte[] data = serialise(document);
      for (int i = 0; i < data.length; i++) {
         // Only the low 8 bits of XORVAL matter: with 0x5A, the byte 0x3C becomes 0x66, and
         // XOR-ing again with 0x5A on reading restores 0x3C.
         data[i] = (byte)(data[i] ^ XORVAL);
      }
      write(data, fileName);
   }
   
   private static byte[] serialise(Document document) throws IOException {
      try {
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
         transformer.setOutputProperty(OutputKeys.METHOD, "xml");
         DocumentType docType = document.getDoctype();
         // The DOCTYPE ids are copied into output properties so the written file keeps the
         // document's doctype declaration.
         if (docType != null) {
            if (docType.getPublicId() != null) {
               transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, docType.getPublicId());
            }
            if (docType.getSystemId() != null) {
               transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());
            }
         }
         // This sets the standalone flag on the caller's document, and it stays set after the
         // call.
         document.setXmlStandalone(true);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         transformer.transform(new DOMSource(document), new StreamResult(out));
         return out.toByteArray();
      } catch (TransformerException e) {
         // Turned into an IOException so callers deal with one exception type; no file has been
         // opened at this point.
         throw new IOException("Cannot write the XML document: " + e.getMessage(), e);
      }
   }
   
   private static void write(byte[] data, String fileName) throws IOException {
      // Creates the file or truncates an existing one; the finally block closes it even when the
      // write fails.
      OutputStream out = new FileOutputStream(fileName);
      try {
         out.write(data);
      } finally {
         out.close();
      }
   }
}
