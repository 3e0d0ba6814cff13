/*
 * Keeps a plain-text log under the external directory by appending one timestamped line per call,
 * and can also echo the text to the debug log. A separate routine packs that log into a zip
 * archive beside it as a single entry. removeAllFiles deletes the archive and the log.
 */
package jp.elbeza.sweetdays.billing;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.elbeza.sweetdays.DebugManager;
import jp.elbeza.sweetdays.util.DateUtil;
import jp.elbeza.sweetdays.util.FileUtil;

public class BillUtil {
	private static final String logFile		= FileUtil.getExternalDir() + "bimld.l";
	private static final String logZipFile	= FileUtil.getExternalDir() + "plog.zip" ;
	
	/**
	 * Same as the two-argument form with isLog set to true, so the text is also sent to the debug
	 * log.
	 */
	public static void makeFile (String inText) {
		makeFile(inText, true);
	}
	
	/**
	 * Each call opens the file, writes one line, then closes it. Any I/O error is swallowed, so
	 * callers never see an exception and the line is simply lost.
	 */
	public static void makeFile (String inText, boolean isLog) {
		if (isLog) {
			DebugManager.printLog("BillUtil", inText);
		}
		BufferedWriter bw = null ;
		
		try {
			// The second argument makes the FileWriter append, so earlier lines are kept; the file
			// is created if it does not exist.
			bw = new BufferedWriter(new FileWriter(logFile, true));
			// Produces a prefix such as "[2020-01-31 09:05:07] : " that goes before the text.
			String dateStr = "[" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss") + "] : " ;
			bw.write(dateStr + inText);
			bw.newLine();
		}
		catch (Exception e) {
			
		}
		finally {
			try {
				if ( bw != null) bw.close();
			} catch (Exception e) {				
			}			
		}
	}

	/**
	 * Replaces any existing archive with one entry that holds the whole log file, copied in
	 * 2048-byte blocks.
	 */
	private static void zipFile() {
		ZipOutputStream zos = null;
		
		try {
			zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(logZipFile)));
			
			BufferedInputStream input = null ;
			byte data[] = new byte[2048];
			String inFile = logFile ;
			// The entry name is the part after the last slash, for example "/x/y/bimld.l" gives
			// "bimld.l".
			final String fn = inFile.substring(inFile.lastIndexOf("/") + 1) ;
			try {
				input = new BufferedInputStream(new FileInputStream(inFile));
				ZipEntry entry = new ZipEntry(fn);
				zos.putNextEntry(entry);
				int count;
				// read returns -1 at end of file, and a block can be shorter than 2048 bytes, so
				// only count bytes are written.
				while ( (count = input.read(data, 0, 2048)) != -1 ) {
					zos.write(data, 0, count);
				}
				zos.closeEntry();
			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				try{input.close();}catch(Exception e){};
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				zos.close();
			} catch (Exception e2) {
			}
		}		
	}
	

	private static void removeZipfile() {
		try {
			File file = new File(logZipFile);
			if ( file.exists() ) file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void removeTxtfile() {
		try {
			File file = new File(logFile);
			if ( file.exists() ) file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each removal catches its own exceptions, so a failure on the zip does not stop the text file
	 * from being deleted.
	 */
	public static void removeAllFiles() {
		removeZipfile();
		removeTxtfile();
	}
	
}
