package org.priroria;

import java.io.File;
import java.io.IOException;

import org.util.Log;

/** Contains the path of the third party tools and the default input and output directories */
public class PathSettings {
	/** The default input location */
	public String inputPath;
	/** The default location in which the .nds, .ds.gba and .sc.nds files are created */
	public String outputPath;
	/** The path of the unrar application */
	public String unrarPath;
	/** The path of the pafs application */
	public String pafsPath;
	/** The path of the desmume application */
	public String desmumePath;
	
	public PathSettings() {
		try {
			inputPath   = System.getProperty("user.home");
			// the property may be undefined
			if(inputPath==null) 
				inputPath="";
			// These paths resolve from the process working directory. If getCanonicalPath throws,
			// this path and the later ones stay null while inputPath keeps its value.
			outputPath  = new File("../nds").getCanonicalPath();
			unrarPath   = new File("../bin/unrar.exe").getCanonicalPath();
			pafsPath    = new File("../bin/pafs.exe").getCanonicalPath();
			desmumePath = new File("../bin/desmume.exe").getCanonicalPath();
		} catch (IOException e) {
			Log.debug(e);
		}
	}

}
