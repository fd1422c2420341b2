/*
 * Appends one CSV row of measurements per call to a file that Init names from a timestamp, then
 * asks the Android media scanner to index that file. Init must run first: it builds a folder path
 * under Globals.ApplicationDataDir named by day and a file name down to the second, and creates
 * the folder. Until then, or after IsInit(false), the path is empty and LogPut returns false
 * without writing. Each row takes its date and time from the timestamp passed to LogPut and its
 * position and readings from the shared Globals object.
 */
package org.renmelix.pocketgeigertype6.data;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.renmelix.pocketgeigertype6.Globals;

public class CsvFileManager {
    private Globals mGlobals = null;
    private Context mContext = null;
    private boolean initFlag = false;
    private String filePath = "";
    private String folderPath = "";
    private boolean reIndex = false;
    
    /**
     * Only logs the scanned path and does not report the result back to the caller.
     */
    MediaScannerConnection.OnScanCompletedListener mScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener(){
    	public void onScanCompleted(String path, Uri uri) {
    		Log.v("OnScanCompletedListener", "Scan completed: path = " + path);
    	}
    };

    public CsvFileManager(Context context) {	
        mContext = context;
        mGlobals = (Globals) mContext.getApplicationContext();
    }

    /**
     * Two Init calls within the same second build the same file name, so later rows are appended
     * to the existing file.
     */
    public void Init(long thisTime) {
    	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
    	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd_HHmmss'.csv'");
    	String folderName = sdf1.format(new Date(thisTime));
    	String fileName = sdf2.format(new Date(thisTime));
    	folderPath = mGlobals.ApplicationDataDir + folderName + "/";
    	filePath = mGlobals.ApplicationDataDir + folderName + "/" + fileName;
        CheckFolder(filePath);
        initFlag = true;
        reIndex = false;
    }


    public boolean IsInit() {
        return initFlag;
    }

    /**
     * Clearing the flag also empties filePath, so LogPut refuses to write until Init runs again.
     */
    public void IsInit(boolean value) {
        initFlag = value;
        if (!value) {
        	filePath = "";
        	reIndex = false;
        }
    }

    public boolean LogPut(long thisTime) {
        // Rejects the empty path left by the constructor or a reset, as well as any very short
        // path.
        if (filePath.length() < 5) return false;
        
        // A missing or empty file gets the header line first
        boolean newFile = false;
        // A file that cannot be opened (FileNotFoundException is an IOException) and a file that
        // reports zero available bytes both count as new, so the header is written.
        try {
        	FileInputStream file = new FileInputStream(filePath);
        	int size = file.available();
        	if (size < 1) {
        		newFile = true;
        		reIndex = true;
        	}
        	file.close();
        } catch (IOException e) {
        	newFile = true;
        	reIndex = true;
        }

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy'/'MM'/'dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH':'mm':'ss");
        // Readings get two decimals and coordinates get six.
        DecimalFormat df2 = new DecimalFormat("0.00");
        DecimalFormat df6 = new DecimalFormat("0.000000");

        // The stream is closed on every path, a failed write or flush included.
        try (FileOutputStream file = new FileOutputStream(filePath, true)) {
            // The file opens in append mode, and text is encoded as Shift_JIS.
            OutputStreamWriter outsw = new OutputStreamWriter(file, "SJIS");
            BufferedWriter bufw = new BufferedWriter(outsw);
            
        	// The header and each row end with "\r" followed by newLine(), so the line ending is
        	// "\r" plus the platform separator.
        	if (newFile) {
        		bufw.write("DATE,TIME,Latitude,Longitude,cpm,uSv/h,Err\r");
        		bufw.newLine();
        	}
        	
            String fpDate = sdf1.format(new Date(thisTime));
            bufw.write(fpDate);
            bufw.write(",");
            
            String fpTime = sdf2.format(new Date(thisTime));
            bufw.write(fpTime);
            bufw.write(",");
            
            if (mGlobals.LastPosition) {
            	String fpLatitude = df6.format(mGlobals.Latitude);
            	bufw.write(fpLatitude);
            	bufw.write(",");
            	String fpLongitude = df6.format(mGlobals.Longitude);
            	bufw.write(fpLongitude);
            	bufw.write(",");
            } else {
            	// Two empty fields keep the row at seven columns when no position is available.
            	bufw.write(",");
            	bufw.write(",");
            }
            String fpCPM = df2.format(mGlobals.cpm);
            bufw.write(fpCPM);
            bufw.write(",");
            String fpUSV = df2.format(mGlobals.doseRate);
            bufw.write(fpUSV);
            bufw.write(",");
            String fpERR = df2.format(mGlobals.doseRate_theta);
            bufw.write(fpERR);
            
            bufw.write("\r");
            bufw.newLine();
            bufw.flush();
            
            bufw.close();
            file.close();
            
            // The file is rescanned after every row so the indexed entry reflects the new content.
            IndexEntry(filePath, "text/plain");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }

    public void ReIndexEntry() {
    	IndexEntry(filePath, "text/plain");
    }
    
    public String FilePath() {
    	return filePath;
    }

    
    public void IndexEntry(String fileName, String mimeType) {
      // Short or empty arguments are ignored, and any scan error is swallowed.
      if ((fileName.length() < 5) || (mimeType.length() < 3)) return;
      try {
    	  String paths[]={fileName};
    	  String mimes[]={mimeType};
    	  MediaScannerConnection.scanFile(mContext, paths, mimes, mScanCompletedListener);
      } catch (Exception e) {}
    }
    
    /**
     * If the path has no parent, getParentFile returns null, and the exception that follows is
     * caught and printed.
     */
    public void CheckFolder(String fileName) {		
		try {
			File file = new File(fileName);
			File dir = file.getParentFile();
	        if (!dir.exists()) {
	            //加上mkdirs，父子目录将都创建。如果只用mkdir，仅创建最后一个目录
	        	dir.mkdirs();
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
	    }
	}

}
