/*
 * Loads and saves the main configuration file in the app's private files directory, delegating the
 * byte-level work to the FileCurrentHandle singleton. It also forwards profile import and export
 * to that same handle. Loading resets the Manager's group list when import fails, and saving first
 * prunes unreferenced cover images from the same directory.
 */
package com.syvira.gamepademulator.core;

import android.content.ContextWrapper;

import com.syvira.gamepademulator.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;

/**
 * File handler for the application configuration and profile files.
 */
public class FileHandle {
	/*******************************************************************
 	**************************    Fields     **************************
	*******************************************************************/
	private static final String FILE_NAME = "GamepadEmulator.conf";
	
    /**
     * Singleton Instance Holder
     */
	private static FileHandle ourInstance = new FileHandle();
	
	/**
	 * The single instance is created eagerly when the class loads, so this never returns null.
	 */
	public static FileHandle getInstance() {
		return ourInstance;
	}
	
	
	/*******************************************************************
 	*************************   Constructor   *************************
	*******************************************************************/
	private FileHandle() {
	}

	
	/*******************************************************************
 	**************************   Methods    ***************************
	*******************************************************************/
	public int loadConfiguration() {
		int ret = 0;
		
        Manager manager = Manager.getInstance();
        
		// MainActivity.sMainActivity must be set before this call, because the files directory
		// comes from that context.
		ContextWrapper cw = new ContextWrapper(MainActivity.sMainActivity);
		File directory = cw.getFilesDir();
		File file = new File(directory, FILE_NAME);
		
		// On failure the Manager's groups are reset and -1 is returned. On success the structure
		// version is raised to at least 5: a stored 3 becomes 5, while 6 is kept.
		if(importConfigFile(file) < 0) {
			manager.ResetGroupList();
			ret = -1;
		} else {
			if(manager.mStructureVersion < 5) {
				manager.mStructureVersion = 5;
			}
		}
		
		return ret;
	}
	
	public int saveConfiguration() {
	    ContextWrapper cw = new ContextWrapper(MainActivity.sMainActivity);
	    File directory = cw.getFilesDir();
		File file = new File(directory, FILE_NAME);

        // Remove image files no longer referenced by any cover
		Manager manager = Manager.getInstance();
		clearUnusedFiles(directory, manager.getCoverNameArray());
		
		return exportConfigFile(file);
	}
	
	public int importConfigFile(File file) {
		FileCurrentHandle handle = FileCurrentHandle.getInstance();
		int filesize = handle.ImportConfigFile(file);
		
		// The handle's size result is reduced to 0 for success or -1 for any negative size.
		return filesize < 0 ? -1 : 0;
	}

	public int exportConfigFile(File file) {
		FileCurrentHandle handle = FileCurrentHandle.getInstance();
		int filesize = handle.ExportConfigFile(file, false);
		
		return filesize < 0 ? -1 : 0;
	}

	public int ImportProfileMemory(ByteArrayInputStream input, long lenCompressed) {
		FileCurrentHandle handle = FileCurrentHandle.getInstance();
		return handle.ImportProfileMemory(input, lenCompressed);
	}

	public byte[] ExportProfileStream(Profile profile, byte[] coverPng) {
		FileCurrentHandle handle = FileCurrentHandle.getInstance();
		return handle.ExportProfileStream(profile, coverPng);
	}
	
	private void clearUnusedFiles(File directory, final String[] cornames) {
		// Any exception is caught and discarded, so saving goes on to export. This includes an
		// exception from a null listing, which File.list returns for a directory it cannot read.
		try {
			String[] filelist = directory.list(new FilenameFilter(){			
				public boolean accept(File dir, String name) {
					return name.endsWith(".png") || name.endsWith(".jpg");
				}
			});
			
			// Pruning only starts once the image files outnumber the cover names by more than 64:
			// with 10 covers, 75 images trigger it but 74 do not. A file is kept only if its name
			// is exactly a cover name plus .png or .jpg, and the result of each delete is not
			// checked.
			if(filelist.length > cornames.length + 64) {
				for(String filename : filelist) {
					boolean isFound = false;
					for(String covername : cornames) {
						if(filename.equals(covername + ".png") || filename.equals(covername + ".jpg")) {
							isFound = true;
							break;
						}
					}
					
					if(!isFound) {
						File imagefile = new File(directory, filename);
						imagefile.delete();
					}
				}
			}
		} catch(Exception e) {}
	}
}
