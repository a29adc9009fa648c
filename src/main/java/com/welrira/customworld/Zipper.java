/*
 * Packs a byte array into an in-memory zip archive holding one deflated entry named "any", and
 * unpacks it again. uncompress reads only the first entry, whatever its name, and throws an
 * exception if the input holds no entry.
 */
package com.welrira.customworld;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zipper {
   
   public static byte[] compress(byte[] bin) throws Exception {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ZipOutputStream zipoutputstream = new ZipOutputStream(bos);
      zipoutputstream.setMethod(ZipOutputStream.DEFLATED);
      ZipEntry zipentry = new ZipEntry("any");
      zipoutputstream.putNextEntry(zipentry);
      zipoutputstream.write(bin, 0, bin.length);
      zipoutputstream.closeEntry();
      zipoutputstream.close();
      return bos.toByteArray();
   }
   
   public static byte[] uncompress(byte[] bin) throws Exception {
      ByteArrayInputStream bis = new ByteArrayInputStream(bin);
      ZipInputStream zipinputstream = new ZipInputStream(bis);
      ZipEntry zipentry = zipinputstream.getNextEntry();
      // An empty or non-zip array yields no entry here, so it is rejected.
      if (zipentry == null) throw new Exception("zip not recognised");
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] in = new byte[1000];
      int n;
      while ((n = zipinputstream.read(in)) != -1) bos.write(in, 0, n);
      zipinputstream.closeEntry();
      zipinputstream.close();
      return bos.toByteArray();
   }
}
