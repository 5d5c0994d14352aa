package org.priroria;

public class NDSSettings {
	/**
	 * When true, createNdsFile produces one output file: nds gives .nds, scnds .sc.nds, dsgba
	 * .ds.gba.
	 */
	public boolean  nds;
	public boolean scnds;
	public boolean dsgba;
	/** The desired width of a full resolution image */
	public int iWidth;
	/** The desired height of a full resolution image */
	public int iHeight;
	/** The maximum number of pixel in a full resolution image */
	public int iSize;
	/** The image quality in % of a full resolution image */
	public int iQuality;
	/** The desired width of a low resolution image */
	public int oWidth;
	/** The desired height of a low resolution image */
	public int oHeight;
	/** The maximum number of pixel in a low resolution image */
	public int oSize;
	/** The image quality in % of a low resolution image */
	public int oQuality;
	/** The desired width of a thumbnail */
	public int thWidth;
	/** The desired height of a thumbnail */
	public int thHeight;
	/** The maximum number of pixel in a thumbnail */
	public int thSize;
	/** The image quality in % of a thumbnail */
	public int thQuality;
	
	
	
	public NDSSettings() {
		this.iSize    = 860000;
		this.iWidth   = 700;
		this.iHeight  = 1400;
		this.iQuality = 90;
		// A size of 0 turns off the pixel cap, so low resolution images and thumbnails are limited
		// only by their width and height.
		this.oSize    = 0;
		this.oWidth   = 256;
		this.oHeight  = 192;
		this.oQuality = 90;
		this.thSize   = 0;
		this.thWidth  = 62;
		this.thHeight = 46;
		this.thQuality = 90;
		
		scnds = true;
		nds   = true;
		dsgba = true;
		
	}

}
