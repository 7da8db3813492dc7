/*
 * Writes a set of files into one zip archive, each stored as a top-level entry named after its
 * last path segment. Any exception is printed and stops the rest of the archive from being
 * written.
 */
package com.telranix.android.sealink.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
	  /**
	   * Used both as the length of the read array and as the BufferedInputStream buffer size, in
	   * bytes.
	   */
	  private static final int BUFFER = 80000;
	  private final String[] _files;
	  private final String _zipFile;

	  public Compress(String[] files, String zipFile) {
	    _files = files;
	    _zipFile = zipFile;
	  }

	  public void zip() {
	    try  {
	      BufferedInputStream origin = null;
	      
	      FileOutputStream dest = new FileOutputStream(_zipFile);
	      ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
	        dest));
	      byte data[] = new byte[BUFFER];

	      for(int i = 0; i < _files.length; i++) {
	        FileInputStream fi = new FileInputStream(_files[i]);
	        origin = new BufferedInputStream(fi, BUFFER);

	        // Folders are dropped, so "/sdcard/logs/a.txt" becomes "a.txt". A path with no "/" is
	        // used whole, because lastIndexOf returns -1 and -1 + 1 = 0. Two inputs with the same
	        // file name make putNextEntry throw a ZipException for a duplicate entry.
	        ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
	        out.putNextEntry(entry);
	        int count;

	        while ((count = origin.read(data, 0, BUFFER)) != -1) {
	          out.write(data, 0, count);
	        }
	        origin.close();
	      }

	      // Closing finishes the archive by writing its central directory; without this step the
	      // file is not a readable zip.
	      out.close();
	    } catch(Exception e) {
	    		e.printStackTrace();
	    	}
	  }

	}
