package org.priroria;

import com.sun.imageio.plugins.jpeg.JPEGImageWriter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.util.IProgressMonitor;
import org.util.Log;
import org.util.StreamGobbler;

public class Priroria {
	
	/** the temporary working directory */
	private File tmpDir = new File("../bin/pictodstmp");
	private static final int BUFFER = 256;
	private final NDSSettings ndsSettings;
	private final PathSettings pathSettings;
	private String unrarOptions = "e -r -y -inul";
	private static final char EOF = (char)-1;
	
	public Priroria() {
		this(new PathSettings(),new NDSSettings());	
	}
	
	public Priroria(PathSettings pathSet, NDSSettings imgSet) {
		ndsSettings = imgSet;
		pathSettings = pathSet;
		try {
			Log.setOutputStream(new  FileOutputStream("pictodslog.txt"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Log.debug=true;
	}
	
	/**
	 * Should only be used for debug,<br>
	 * it converts each file passed in parameter
	 * @param args file list
	 */
	public static void main(String[] args) {
		Priroria instance = new Priroria();
		
		IProgressMonitor stubDial = new StubProgressMonitor();
		
		for(int i = 0; i < args.length; i++) {
			instance.fileToNds(args[i],stubDial);
		}
	}
	
	public boolean imagesToNds(File dir, String filename, IProgressMonitor dialog, boolean deleteOnExit) {
		dialog.setSelection((Priroria.NB_ACTIONS -2)*100/Priroria.NB_ACTIONS);
			
		boolean result =createResizedImages(dir, dialog, deleteOnExit);
		if(!result) return false;

		if(dialog.isCanceled()) {
			return false;
		}

		dialog.setSelection((Priroria.NB_ACTIONS -1)*100/Priroria.NB_ACTIONS);
		result = createNdsFile(filename, dialog);
		dialog.setSelection(100);
		return result;
	}
	
	/**
	 * Convert a directory with images into .nds, .ds.gba or .sc.nds
	 */
	public boolean imageDirToNds(String dirname, IProgressMonitor dialog) {
		File file = new File(dirname);
		return this.imagesToNds(file,file.getName(),dialog, false);
	}	
	
	
	/**
	 * Convert a .zip or .cbz file containing images into .nds, .ds.gba or .sc.nds
	 */
	public boolean zipToNds(String zipname, IProgressMonitor dialog) {
		File[] extracted = this.extractZipToTmpDirectory(zipname,dialog);
		if (extracted==null || extracted.length<=0) return false;
		
		String filename =  new File(zipname).getName();
		int end = filename.lastIndexOf('.');
		filename = filename.substring(0,end);
		
		return imagesToNds(tmpDir,filename,dialog,true);
	}
	
	
	/**
	 * Convert a .rar or .cbr file containing images into .nds, .ds.gba or .sc.nds
	 */
	public boolean rarToNds(String rarname, IProgressMonitor dialog) {
		if(!this.extractRarToTmpDirectory(rarname,dialog)) return false;

		String filename =  new File(rarname).getName();
		int end = filename.lastIndexOf('.');
		filename = filename.substring(0,end);
		
		return this.imagesToNds(tmpDir,filename,dialog,true);
	}
	
	/**
	 * Convert an input file into .nds, .ds.gba or .sc.nds<br>
	 * @param filename The name of a .zip, .cbz, .rar, .cbr file or a directory containing images
	 */
	public boolean fileToNds(String filename,IProgressMonitor dialog) {
		File srcFile = new File(filename);
		if(!srcFile.exists()) return false;
		
		dialog.setMaximum(100);
		dialog.setSelection(0);
		this.createTmpDirectory();
		
		boolean result;
		if(srcFile.isDirectory()) {
			result = this.imageDirToNds(filename,dialog);
		} else if(isZipFile(filename)) {
			result =  this.zipToNds(filename,dialog);
		} else if(isRarFile(filename)) {
			result = this.rarToNds(filename,dialog);
		} else {
			result = false;
		}
		this.clean();
		return result;
	}
	
	private File[] extractZipToTmpDirectory(String filename, IProgressMonitor dialog) {
		Vector result = new Vector(10);
		
		// on utilise un buffer pour ecrire des paquets de donnees 
		// sur le disque regulierement au lieu d'ecrire octets par octets
		byte[] data = new byte[BUFFER];
		try {
			BufferedOutputStream dest = null;
			ZipFile zis = new ZipFile(filename);
	
			Enumeration enu = zis.getEntries(); 
			float i=0;
			float nbFiles=0;
			while(enu.hasMoreElements()){ 
				enu.nextElement();
				nbFiles++;
			}
			enu = zis.getEntries(); 
	
			while(enu.hasMoreElements()){ 
				ZipEntry entry = (ZipEntry)enu.nextElement();
	
				if(entry.isDirectory()) continue;
	
			    InputStream stream=zis.getInputStream(entry);
				String filenameE = entry.getName();
	
				File newFile = createFile(filenameE);
				if(newFile==null) continue;
				result.add(newFile);
	
				
				dest = new BufferedOutputStream(new FileOutputStream(newFile),BUFFER); 
				int count; 

				if(dialog.isCanceled()){dest.close(); stream.close(); zis.close(); return null;}
				dialog.setSelection((int)(i / nbFiles * (100/Priroria.NB_ACTIONS)));
				dialog.setText("Extracting: " + filenameE);
				while ((count = stream.read(data, 0, BUFFER)) != -1) { 
					dest.write(data, 0, count); 
				} 
				dest.flush();   
				dest.close(); 
				stream.close(); 
				i++;
			} 
			zis.close();
		} catch(IOException e) {
			Log.debug(e);
			return null;
		}
		return (File[])result.toArray(new File[result.size()]);
	}
	

	private boolean extractRarToTmpDirectory(String filename, IProgressMonitor dialog) {
		try {
			dialog.setText("Extracting : " + filename) ;
			
			Vector cmd = new Vector(Arrays.asList(unrarOptions.split(" ")));
			cmd.add(0, pathSettings.unrarPath);
			cmd.add(filename);
			cmd.add(tmpDir.getName());
			Process pr = Runtime.getRuntime().exec((String[])cmd.toArray(new String[cmd.size()]),null,tmpDir.getParentFile());
			StreamGobbler errorGobbler  = new  StreamGobbler(pr.getErrorStream(), "ERROR");            
	        StreamGobbler outputGobbler = new  StreamGobbler(pr.getInputStream(), "OUTPUT");
	            
	        errorGobbler.start();
	        outputGobbler.start();                                    
	        if(pr.waitFor()!=0) return false;
			
		} catch(Exception e) {
			Log.debug(e);
			return false;
		}
		return true;
	}
	
	
	private File createFile(String filename) throws IOException { 
		int idx = filename.lastIndexOf('/');
		
		File result;
		if(idx==-1) {
			result = new File(tmpDir.getCanonicalPath()+'/'+filename);
		} else if(idx+1==filename.length()){
			result = null;
		} else { 
			result = new File(tmpDir.getCanonicalPath()+filename.substring(idx));
		}
		return result;
	}

	private BufferedImage createResizedImage(BufferedImage src, int width, int height, int maxsize, boolean keepratio) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();

		if(keepratio) {
			double ratioW = ((double) srcWidth  / (double) width);
			double ratioH = ((double) srcHeight / (double) height);
			if(ratioW>ratioH) {
				width  = (int)(srcWidth / ratioW);
				height = (int)(srcHeight / ratioW);
			} else {
				width  = (int)(srcWidth / ratioH);
				height = (int)(srcHeight / ratioH);
			}							
		}

		if(maxsize!=0 && (width*height) > maxsize) {
			double sqrt = Math.sqrt((double)maxsize/(width*height));
			width   = (int)(width * sqrt);
			height  = (int)(height * sqrt);
		}

		Image img = src.getScaledInstance(width,height,Image.SCALE_AREA_AVERAGING);
		BufferedImage dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) dest.getGraphics();
		g.drawImage(img,0,0,width,height, null);
		g.dispose(); 
		return dest;
	}
	

	private boolean createResizedImages(File srcDir, IProgressMonitor dialog, boolean deleteOnExit) {
		File[] files =  srcDir.listFiles();
		File destFIR=null;
		File destDirON;
		File destDirOR;
		File destDirTN;
		File destDirTR;
		try {
			destFIR=new File(tmpDir.getCanonicalPath()+"/IMAGE");
			destFIR.mkdir();
			
			destDirON=new File(tmpDir.getCanonicalPath()+"/SMALL_N");
			destDirON.mkdir();
	
			destDirOR=new File(tmpDir.getCanonicalPath()+"/SMALL_R");  
			destDirOR.mkdir();
	
			destDirTN=new File(tmpDir.getCanonicalPath()+"/THMB_N");  
			destDirTN.mkdir();
	
			destDirTR=new File(tmpDir.getCanonicalPath()+"/THMB_R");  
			destDirTR.mkdir();
			
		} catch (IOException e1) {
			Log.debug(e1);
			return false;
		}

		int nbFiles = files.length;

		Iterator it = ImageIO.getImageWritersByFormatName("jpeg");
		JPEGImageWriter iw = null;
		ImageWriteParam param=null;
		while(it.hasNext()) {
			Object element=it.next();
			if(element instanceof JPEGImageWriter) {
				iw = (JPEGImageWriter) element;	
				param = iw.getDefaultWriteParam();
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			}
		}
		if(iw==null) {
			Log.debug("no jpeg writer found");
			return false;
		}

		for(int i = 0; i< nbFiles; i++) {
			if(dialog.isCanceled()) 
				return false;
			File imgF = files[i];
			String filename = imgF.getName();

			if(imgF.isDirectory()) continue;

			BufferedImage original;
			try {
				original = ImageIO.read(imgF);
			} catch (IOException e) {
				if(srcDir.equals(tmpDir))
					imgF.delete();
				continue;
			}
			if(srcDir.equals(tmpDir))
				imgF.delete();

			if(original==null) continue;

			dialog.setText("Creating thumbnails for: " + filename);
			dialog.setSelection((int)((100/Priroria.NB_ACTIONS)+(float)i/nbFiles*(100/Priroria.NB_ACTIONS)));
			

			int originWidth  = original.getWidth();
			int originHeight = original.getHeight();
			
			BufferedImage src = new BufferedImage(originWidth,originHeight,BufferedImage.TYPE_INT_RGB);
			Graphics2D g = (Graphics2D) src.getGraphics();
			g.drawImage(original,0,0,originWidth,originHeight, null);
			g.dispose(); 
			
			BufferedImage originalRotated = new BufferedImage(originHeight,originWidth,BufferedImage.TYPE_INT_RGB);
			AffineTransformOp affineTransOp = new AffineTransformOp(AffineTransform.getRotateInstance(Math.toRadians(90), originHeight/2.0, originHeight/2.0),AffineTransformOp.TYPE_BILINEAR);
			affineTransOp.filter(src,originalRotated);

			param.setCompressionQuality(((float)ndsSettings.iQuality)/100);
			
			BufferedImage baseI = createResizedImage(original,ndsSettings.iWidth,ndsSettings.iHeight,ndsSettings.iSize,true);
			ImageOutputStream imageFile;
			try {
				imageFile = ImageIO.createImageOutputStream(new File(destFIR.getAbsolutePath()+"/"+filename));
				iw.setOutput(imageFile);
				iw.write(null,new IIOImage(baseI,null,null),param);
				imageFile.close();
			} catch(IOException e) {
				Log.debug(e);
				continue;
			}

			param.setCompressionQuality(((float)ndsSettings.oQuality)/100);
			BufferedImage on = createResizedImage(baseI, ndsSettings.oWidth, ndsSettings.oHeight, ndsSettings.oSize,true);
			try {
				imageFile = ImageIO.createImageOutputStream(new File(destDirON.getAbsolutePath()+"/"+filename));
				iw.setOutput(imageFile);  
				iw.write(null,new IIOImage(on,null,null),param);
				imageFile.close();
			} catch (IOException e) {
				Log.debug(e);
				continue;
			}

			BufferedImage or = createResizedImage(originalRotated,ndsSettings.oWidth, ndsSettings.oHeight, ndsSettings.oSize,true);
			try {
				imageFile = ImageIO.createImageOutputStream(new File(destDirOR.getAbsolutePath()+"/"+filename));
				iw.setOutput(imageFile); 
				iw.write(null,new IIOImage(or,null,null),param);
				imageFile.close();
			} catch (IOException e) {
				Log.debug(e);
				continue;
			}
			
			param.setCompressionQuality(((float)ndsSettings.thQuality)/100);
			BufferedImage tn = createResizedImage(on,ndsSettings.thWidth, ndsSettings.thHeight, ndsSettings.thSize,true);
			try {
				imageFile = ImageIO.createImageOutputStream(new File(destDirTN.getAbsolutePath()+"/"+filename));
				iw.setOutput(imageFile);  
				iw.write(null,new IIOImage(tn,null,null),param);
				imageFile.close();
			} catch (IOException e) {
				Log.debug(e);
				continue;
			}

			BufferedImage tr= createResizedImage(or, ndsSettings.thWidth, ndsSettings.thHeight, ndsSettings.thSize,true);
			try {
				imageFile = ImageIO.createImageOutputStream(new File(destDirTR.getAbsolutePath()+"/"+filename));
				iw.setOutput(imageFile);  
				iw.write(null,new IIOImage(tr,null,null),param);
				imageFile.close();
			} catch (IOException e) {
				Log.debug(e);
				continue;
			}
		}
		
		return true;
	}
	
	private boolean createNdsFile(String filename, String extension, IProgressMonitor dialog) {
		try {
			dialog.setText("Creating " + filename + extension) ;
			Process pr = Runtime.getRuntime().exec(new String[]{pathSettings.pafsPath,"ComicBook"+extension,tmpDir.getName()},null,tmpDir.getParentFile());
			StreamGobbler errorGobbler  = new  StreamGobbler(pr.getErrorStream(), "ERROR");            
			StreamGobbler outputGobbler = new  StreamGobbler(pr.getInputStream(), "OUTPUT");

			errorGobbler.start();
			outputGobbler.start();                                    
			pr.waitFor();

			File newFile = new File("../bin/newComicBook" + extension);
			File finalFile = new File(pathSettings.outputPath+File.separatorChar+filename+extension);
			if((!newFile.exists())) {
				Log.debug("Failed to create: " + newFile.getCanonicalPath());
				return false;
			} else {
				if(finalFile.exists()) 
					finalFile.delete();
				if(!newFile.renameTo(finalFile)) {
					Log.debug("Failed to rename: " + newFile.getCanonicalPath() +
							" in " + finalFile.getCanonicalPath());
					return false;
				}
			}
			dialog.setSelection(dialog.getSelection() +11);
		} catch(Exception e) {
			Log.debug(e);
			return false;
		}
		return true;
	}
	
	private boolean createNdsFile(String filename, IProgressMonitor dialog) {
		boolean result=false;
		if(this.ndsSettings.nds)
			result |= createNdsFile(filename,".nds",dialog);
		if(this.ndsSettings.scnds)
			result |= createNdsFile(filename,".sc.nds",dialog);
		if(this.ndsSettings.dsgba)
			result |= createNdsFile(filename,".ds.gba",dialog);
		return result;
	}
	
	 private void createTmpDirectory() {
	    if(tmpDir.exists())
	    	this.clean();
		tmpDir.mkdir();
	}	
	
	private boolean isZipFile(String filename) {
		if(filename.endsWith(".zip") ||
			filename.endsWith(".cbz"))
			return true;
		return false;
	}

	private boolean isRarFile(String filename) {
		if(filename.endsWith(".rar") ||
			filename.endsWith(".cbr"))
			return true;
		return false;
	}
	
	private void deleteDir(File srcDir) {
		File[] files =  srcDir.listFiles();
		if(files==null) return;
		for(int i = 0; i< files.length; i++) {
			File file=files[i];
			if(file.isDirectory()) {
				this.deleteDir(file);
			}
			file.delete();
		}
	}
	
	public void clean() {
		this.deleteDir(tmpDir);
		tmpDir.delete();
	}
	
	private final static class StubProgressMonitor implements IProgressMonitor {
		public void cancel() {
		}
		public int getSelection() {
			return 0;
		}
		public boolean isCanceled() {
			return false;
		}
		public void setMaximum(int max) {
		}
		public void setSelection(int sel) {
		}
		public void setText(String text) {
		}
	}
	
	public static final int NB_ACTIONS = 3;


	private String nextLine(FileInputStream fis) throws IOException {
		StringBuffer line = new StringBuffer("");
		char c = '\u0000';
		
		while(c!=EOF) {
			c= (char)fis.read();
			if(c=='\n')
				return line.toString();
			line = line.append(c);
		}
		return null;
	}
	
	public void loadSettings(String file) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			Log.debug(e);
			return;
		}
		try {
			String line = nextLine(fis);
			if(line==null) {
				return;
			}
			
			// split keeps an empty path, which a tokenizer would skip
			String[] paths = line.split(",", -1);
			
			pathSettings.inputPath = paths[0];
			pathSettings.outputPath = paths[1];
			pathSettings.unrarPath = paths[2];
			pathSettings.pafsPath = paths[3];
			pathSettings.desmumePath = paths[4];
			
			line = nextLine(fis);
			if(line==null) {
				return;
			}
			
			StringTokenizer token = new StringTokenizer(line);
			
			ndsSettings.iWidth   =Integer.parseInt(token.nextToken(","));
			ndsSettings.iHeight   =Integer.parseInt(token.nextToken(","));
			ndsSettings.iSize   =Integer.parseInt(token.nextToken(","));
			ndsSettings.iQuality   =Integer.parseInt(token.nextToken(","));
			
			line = nextLine(fis);
			if(line==null) {
				return;
			}
			
			token = new StringTokenizer(line);
			ndsSettings.oWidth   =Integer.parseInt(token.nextToken(","));
			ndsSettings.oHeight   =Integer.parseInt(token.nextToken(","));
			ndsSettings.oSize   =Integer.parseInt(token.nextToken(","));
			ndsSettings.oQuality   =Integer.parseInt(token.nextToken(","));
			
			line = nextLine(fis);
			if(line==null) {
				return;
			}
			
			token = new StringTokenizer(line);
			ndsSettings.thWidth   =Integer.parseInt(token.nextToken(","));
			ndsSettings.thHeight   =Integer.parseInt(token.nextToken(","));
			ndsSettings.thSize   =Integer.parseInt(token.nextToken(","));
			ndsSettings.thQuality   =Integer.parseInt(token.nextToken(","));
			
			line = nextLine(fis);
			if(line==null) {
				return;
			}
			
			token = new StringTokenizer(line);
			ndsSettings.nds   =Boolean.parseBoolean(token.nextToken(","));
			ndsSettings.scnds   =Boolean.parseBoolean(token.nextToken(","));
			ndsSettings.dsgba   =Boolean.parseBoolean(token.nextToken(","));
			
			

		} catch (IOException e) {
			Log.debug(e);
		} catch (NumberFormatException e) {
			Log.debug(e);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				Log.debug(e);
			}
		}
	}
	
	public void saveSettings(String file) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.debug(e);
			return;
		}
		
		try {
			fos.write((pathSettings.inputPath + ","+
							pathSettings.outputPath+ ","+
							pathSettings.unrarPath+ ","+
							pathSettings.pafsPath + ","+
							pathSettings.desmumePath +"\n").getBytes());
			fos.write((ndsSettings.iWidth + ","+
							ndsSettings.iHeight + ","+
							ndsSettings.iSize+ ","+
							ndsSettings.iQuality + "\n").getBytes());
			fos.write((ndsSettings.oWidth + ","+
							ndsSettings.oHeight + ","+
							ndsSettings.oSize+ ","+
							ndsSettings.oQuality + "\n").getBytes());
			fos.write((ndsSettings.thWidth+ ","+
							ndsSettings.thHeight + ","+
							ndsSettings.thSize+ ","+
							ndsSettings.thQuality + "\n").getBytes());
			fos.write((ndsSettings.nds+ ","+
							ndsSettings.scnds + ","+
							ndsSettings.dsgba + "\n").getBytes());
		} catch (IOException e) {
			Log.debug(e);
		}
		try {
			fos.close();
		} catch (IOException e) {
			Log.debug(e);
		}
	}
	
}
