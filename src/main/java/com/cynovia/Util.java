/*
 * Static helpers for device identity, file and asset I/O, root detection, storage and memory
 * queries, and installed-package checks. Most reach Android services through the shared
 * bubblebird.getInstance() context, so that instance must exist before they are called; the rest
 * take a Context argument. The file helpers report failure by returning false and logging through
 * Debug.error rather than throwing.
 */
package com.cynovia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cynovia.bubble.bubblebird;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.StringTokenizer;

public class Util {
	/**
	 * Looks up the install path of one fixed package name; returns null, after logging, when that
	 * package is not installed.
	 */
	public static String GetApkPath() {
		PackageManager pm = bubblebird.getInstance().getPackageManager();
		String sourceDir = null;
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo("com.cynovia.facepang", 0);
			sourceDir = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			Debug.error("apk error : " + e.getMessage());
		}
		return sourceDir;
    }
	public static String GetDeviceId() {
		String deviceId;
        TelephonyManager telephonyMgr = (TelephonyManager)  bubblebird.getInstance().getSystemService(Context.TELEPHONY_SERVICE); 
        deviceId = telephonyMgr.getDeviceId();
        return deviceId;
    }
    
	public static boolean CreateDir(String szDir) {
        boolean bRet = true;
        try {
            File f = new File(szDir);
            // An existing directory is left untouched, and mkdirs also creates any missing parent
            // directories.
            if (!f.isDirectory()) {
            	f.mkdirs();
            }
        }

        catch (Exception e) {
            Debug.error("directory create fail:" + e.getMessage());
            bRet = false;
        }
        return bRet;
    }
	public static void Vibrate() {
		Vibrator vibrator = (Vibrator)  bubblebird.getInstance().getSystemService(Context.VIBRATOR_SERVICE);  
        vibrator.vibrate(100);
    }
	/**
	 * Copies an asset to dest only when dest's current length differs from the asset's available()
	 * count. A missing dest has length 0, so a 2048-byte asset is copied, while a 2048-byte dest
	 * is kept as is. Any IOException makes the result false.
	 */
	public static boolean MoveFileFromAsset(String sour, String dest) {
		AssetManager am = bubblebird.getInstance().getResources().getAssets();
		File outfile = new File(dest);
		boolean bRet = true;
		try {
			InputStream is = am.open(sour, AssetManager.ACCESS_BUFFER);
			long filesize = is.available();
			
			if (outfile.length() != filesize) {
				// The whole asset is buffered in memory and written with one read and one write,
				// so filesize is narrowed to an int here.
				byte[] tempdata = new byte[(int) filesize];
				is.read(tempdata);
				is.close();
				outfile.createNewFile();
				FileOutputStream fo = new FileOutputStream(outfile);
				fo.write(tempdata);
				fo.close();
			} else {
				is.close();
			}
		} catch (IOException e) {
			bRet = false;
		}
		return bRet;
	}
	/**
	 * Reports rooted when any of four fixed paths exists as a regular file, and logs the result
	 * before returning it.
	 */
	public static boolean IsRooting() {
        String[] RootFilesPath = new String[] {
          "/system/bin/su",
          "/system/xbin/su",
          "/system/app/SuperUser.apk",
          "/data/data/com.noshufou.android.su"
};

File[] rootingFiles = createFiles(RootFilesPath);

          boolean isRootingFlag = false;
          if (!isRootingFlag) {
              isRootingFlag = checkRootingFiles(rootingFiles);
          }
          Debug.print("isRooting:" + isRootingFlag);
          return isRootingFlag;
    }
	private static File[] createFiles(String[] sfiles) {
		File[] rootingFiles = new File[sfiles.length];
		for (int i = 0; i < sfiles.length; i++) {
			rootingFiles[i] = new File(sfiles[i]);
		}
		return rootingFiles;
	}
	/**
	 * Checks the paths in order and stops at the first one that exists as a regular file; null
	 * entries are skipped, and an empty array gives false.
	 */
	private static boolean checkRootingFiles(File ... file) {
		boolean result = false;
		for (File f : file) {
			if (f != null && f.exists() && f.isFile()) {
				result = true;
				break;
			} else {
				result = false;
			}
		}
		return result;
	}
	public static long GetAvaliveSpace()
	{
		StatFs stateFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The block count is widened to long before multiplying. For example, 1,000,000 blocks of
		// 4096 bytes gives 4,096,000,000, which would overflow an int.
		long avaliveSpade = (long)stateFs.getAvailableBlocks() * stateFs.getBlockSize();
        Debug.print("avaliveSpade:" + avaliveSpade);
        return avaliveSpade;
	}
	/**
	 * Returns the DATA column of the first row for a content Uri, or null when the query returns
	 * no cursor or no rows.
	 */
	public static String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = bubblebird.getInstance().managedQuery(contentUri, proj, null, null, null);
	    if (cursor == null || cursor.getCount() == 0) return null;
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	/**
	 * Replaces the file's contents with the text encoded in the platform default charset; any
	 * exception is logged and yields false.
	 */
	public static boolean saveFile(String file, String szText){
		File logFile = new File(file); 
		boolean bRet = true;	
		try{ 
			FileOutputStream fos = new FileOutputStream(logFile); 
			fos.write(szText.getBytes());
			fos.close();
		}
		catch(Exception e) 
		{ 
			Debug.error("savefile : " + e.getMessage());
			bRet = false;
		}
		return bRet;	
	}
	public static boolean loadFile(String file, StringBuilder szText) {
		boolean bRet = true;
		try {
			FileInputStream fis = new FileInputStream(file); 
			// The buffer is sized from available(); for an empty file the length is 0, so the loop
			// is skipped and an empty string is appended.
			byte[] data = new byte[fis.available()];
			while(data.length > 0 && fis.read(data)!=-1){
			}
			fis.close();
			szText.append(new String(data));
		} catch (Exception e) {
			Debug.error("loadfile : " + e.getMessage());
			bRet = false;
		}
		return bRet;
	}
	/**
	 * True when the package manager knows the package name; a NameNotFoundException is logged and
	 * gives false.
	 */
	public static boolean isInstalledApplication(Context context, String applicationPackage){
		PackageManager pm = context.getPackageManager();
		boolean bRet = true;
		try {
			pm.getApplicationInfo(applicationPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Debug.error(e.getMessage());
			bRet = false;
		}
		return bRet;
	}
	/**
	 * Takes a comma-separated list and returns true when any installed package name contains any
	 * token as a substring, so "foo" matches "com.foo.bar". Exceptions are logged and the current
	 * result is returned.
	 */
	public static boolean isInstalledApplications(Context context, String applicationPackageList){
		boolean bRet = false;
	    try {
	        PackageManager pm = context.getPackageManager();

	        List<ApplicationInfo> appList = pm.getInstalledApplications(0);
	        StringTokenizer strPackageName = new StringTokenizer(applicationPackageList, ",");
	        int appCount = appList.size();
	        while (strPackageName.hasMoreTokens()) {
	            String p = strPackageName.nextToken();
	            Debug.print(p);
	            for (int i = 0; i < appCount; i++) {
	                if (appList.get(i).packageName.indexOf(p) != -1) {
	                    bRet = true;
	                    break;
	                }
	            }
	            // Leaves the token loop as soon as one match is found, because the inner break
	            // only ends the scan of the app list.
	            if (bRet)
                    break;
	        }
	    } catch (Exception e) {
	    	Debug.error(e.getMessage());
	    }
	    return bRet;
	}
	public static String getApplicationName(Context context) {
	    int stringId = context.getApplicationInfo().labelRes;
	    return context.getString(stringId);
	}
	/**
	 * True only when the os.version system property is present and contains "x86".
	 */
	public static boolean isx86Port() {
		String kernelVersion = System.getProperty("os.version");
		Log.d("everypong","isx86"+kernelVersion);
		if (kernelVersion != null && kernelVersion.contains("x86")) return true;
		return false;
	}
	public static long getAvailMemory(Context context) {
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);
	    // Converts bytes to whole MiB by truncating division, so 1,610,612,736 bytes gives 1536.
	    long availableMegs = mi.availMem / 1048576L;
	  
	    Log.d("everypong","getAvailMemory : "+availableMegs);
	    return availableMegs;
	}
}
