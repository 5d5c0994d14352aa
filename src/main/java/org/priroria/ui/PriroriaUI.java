/*
 * Builds the main JFace window, with a menu bar, a list of input archives and folders, add and
 * delete buttons, a proceed button, a progress bar and a status label. Settings are loaded from a
 * config file when the window is constructed and saved when exit is confirmed. Pressing proceed
 * makes ProceedListener copy the list into currentFiles, switch the button to cancel mode, and run
 * proceedMouseUp on a worker thread. That method calls biz once per file and reports through
 * MyProgressMonitor, whose widget calls go through syncExec onto the UI thread. After the loop the
 * UI is restored, and a sound plays if the latest conversion returned true.
 */
package org.priroria.ui;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.priroria.NDSSettings;
import org.priroria.PathSettings;
import org.priroria.Priroria;
import org.util.IProgressMonitor;
import org.util.Log;
import org.util.Maths;

/*
* Priroria main window
*/
public class PriroriaUI extends ApplicationWindow
{
	/**
	 * Set in configureShell, which JFace calls before createContents, so the menu bar can be
	 * attached to it there.
	 */
	private Shell dialogShell;
	
	private Group listGroup;
	private Group buttonGroup;
	List list;	
	private Button addFolder;
	Button proceed;
	private Button modify;
	private Button delete;
	private Button addFile;
	
	private Label status;
	
	private FileDialog fd;
	private DirectoryDialog dd;
	
	private ProgressBar progressBar;
	
	/**
	 * Created in the constructor with the same settings objects this window hands to its dialogs;
	 * being static, it holds the last constructed window's instance.
	 */
	private static Priroria biz;
	private final NDSSettings ndsSettings = new NDSSettings();
	private final PathSettings pathSettings = new PathSettings();
	
	/**
	 * Resolved against the process working directory; read at start if it exists and written on
	 * confirmed exit.
	 */
	private final String CONFIG_FILE = "../default.pds";
	
	/**
	 * Snapshot of the list items taken on the UI thread by ProceedListener and read by the worker
	 * thread.
	 */
	String[] currentFiles;
	/**
	 * A field rather than a loop local so the syncExec runnable in proceedMouseUp can read the
	 * current index.
	 */
	private int currentIndex;
	
	/**
	 * Minimum shell width in pixels; the height is left to the layout.
	 */
	private static final int WIDTH = 400;
	
	public static void main(String[] args)
	{
		// Creating the Display here makes the main thread the UI thread, and Display.getDefault()
		// elsewhere returns this display.
		display = new Display();
		PriroriaUI inst = new PriroriaUI();
		// With blocking on, open runs the event loop and returns only after the window has closed,
		// and then the display is disposed.
		inst.setBlockOnOpen(true);
		inst.open();
		display.dispose();		
	}
	
	public int open()
	{
		return super.open();
	}
	
	public PriroriaUI()
	{
		super(null);
		
		// When the config file is absent, loading is skipped.
		biz = new Priroria(pathSettings, ndsSettings);
		File configFile = new File(CONFIG_FILE);
		if(configFile.exists())
			biz.loadSettings(CONFIG_FILE);
	}
	
	public boolean close()
	{
		ExitUI exitUI = new ExitUI(getShell());
		// Only on OK are settings cleaned and saved and the JVM stopped, so super.close is never
		// needed; returning false otherwise keeps the window open.
		if(exitUI.open() == OK)
		{
			biz.clean();
			biz.saveSettings(CONFIG_FILE);
			System.exit(0);
		}
		return false;	
	}
	
	protected Control createContents(final Composite parent)
	{
		final Composite composite = (Composite)super.createContents(parent);
		composite.setLayout(new GridLayout(1, false));
		
		// dialogShell is already set here because configureShell runs first.
		Menu menuBar = new Menu(dialogShell, SWT.BAR);
		dialogShell.setMenuBar(menuBar);
		
		MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
		fileItem.setText("File");
		Menu fileMenu = new Menu(fileItem);
		fileItem.setMenu(fileMenu);
		
		MenuItem testItem = new MenuItem(fileMenu, SWT.PUSH);
		testItem.setText("Test NDS file");
		testItem.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
			
			public void widgetSelected(SelectionEvent event)
			{
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setFilterExtensions(new String[]{"*.nds", "*.*"});
				fd.setFilterPath(pathSettings.outputPath);
				String file = fd.open();
				if(file != null)
					try
					{

						// The emulator path and the chosen file are passed as separate arguments.
						// A failed launch is only logged.
						Runtime.getRuntime().exec(new String[]{pathSettings.desmumePath, file});
					}
					catch (IOException e)
					{
						Log.debug(e);
					}
			}
		});
		
		MenuItem loadItem = new MenuItem(fileMenu, SWT.PUSH);
		loadItem.setText("Load Settings");
		loadItem.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
		
			public void widgetSelected(SelectionEvent event)
			{
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setFilterExtensions(new String[]{"*.pds", "*.*"});
				String file = fd.open();
				if(file != null)
					biz.loadSettings(file);
			}
		});
		
		MenuItem saveItem = new MenuItem(fileMenu, SWT.PUSH);
		saveItem.setText("Save Settings");
		saveItem.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
		
			public void widgetSelected(SelectionEvent event)
			{
				FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
				fd.setFileName("newconfig.pds");
				fd.setFilterExtensions(new String[]{"*.pds", "*.*"});
				String file = fd.open();
				if(file != null)
					biz.saveSettings(file);
			}
		});
		
		MenuItem exitItem = new MenuItem(fileMenu, SWT.PUSH);
		exitItem.setText("Exit");
		exitItem.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
		
			public void widgetSelected(SelectionEvent event)
			{
				close();
			}
		});					
			
		MenuItem optionsItem = new MenuItem(menuBar, SWT.CASCADE);
		optionsItem.setText("Options");
		Menu optionsMenu = new Menu(optionsItem);
		optionsItem.setMenu(optionsMenu);	
		
		MenuItem pathItem = new MenuItem(optionsMenu, SWT.PUSH);
		pathItem.setText("Configure Path");
		pathItem.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
			
			public void widgetSelected(SelectionEvent event)
			{
				PathSettingsUI inst = new PathSettingsUI(getShell());
				// Hands over the same PathSettings instance that biz holds, not a copy.
				inst.settings = pathSettings;
				inst.open();
			}	
		});  
		
		MenuItem imageItem = new MenuItem(optionsMenu, SWT.PUSH);
		imageItem.setText("NDS Settings");
		imageItem.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
			
			public void widgetSelected(SelectionEvent event)
			{
				NDSSettingsUI inst = new NDSSettingsUI(getShell());
				// Same pattern: the dialog gets the NDSSettings instance shared with biz.
				inst.settings = ndsSettings;
				inst.open();
			}	
		});	
		
		MenuItem helpItem = new MenuItem(menuBar, SWT.CASCADE);
		helpItem.setText("Help");
		Menu helpMenu = new Menu(helpItem);
		helpItem.setMenu(helpMenu);		
		
		MenuItem helpcontentItem = new MenuItem(helpMenu, SWT.PUSH);
		helpcontentItem.setText("Help Content");	
		// Help Content is disabled and has no listener.
		helpcontentItem.setEnabled(false);
		
		MenuItem aboutItem = new MenuItem(helpMenu, SWT.PUSH);
		aboutItem.setText("About");	
		aboutItem.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event)
			{
			}
			
			public void widgetSelected(SelectionEvent event)
			{
				new AboutUI(getShell()).open();
			}
		});	
		
		// Two columns: the list fills the first, and the button group sits at the end of the
		// second.
		listGroup = new Group(composite, SWT.NONE);
		GridLayout listGroupLayout = new GridLayout();
		listGroupLayout.makeColumnsEqualWidth = false;
		listGroupLayout.numColumns = 2;
		GridData listGroupLData = new GridData();
		listGroupLData.grabExcessHorizontalSpace = true;
		listGroupLData.grabExcessVerticalSpace = true;
		listGroupLData.horizontalAlignment = SWT.FILL;
		listGroupLData.verticalAlignment = GridData.FILL;
		listGroup.setLayoutData(listGroupLData);		
		listGroup.setLayout(listGroupLayout);		
		
		GridData listLData = new GridData();
		listLData.grabExcessHorizontalSpace = true;
		listLData.grabExcessVerticalSpace = true;
		listLData.horizontalAlignment = SWT.FILL;
		listLData.verticalAlignment = GridData.FILL;
		
		list = new List(listGroup, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		list.setLayoutData(listLData);
		
		buttonGroup = new Group(listGroup, SWT.NONE);
		// The default layout has one column, so the buttons stack vertically.
		GridLayout buttonGroupLayout = new GridLayout();
		buttonGroupLayout.makeColumnsEqualWidth = true;
		GridData buttonGroupLData = new GridData();
		buttonGroupLData.horizontalAlignment = GridData.END;
		buttonGroupLData.verticalAlignment = GridData.FILL;
		buttonGroup.setLayoutData(buttonGroupLData);		
		buttonGroup.setLayout(buttonGroupLayout);		
				
		addFile = new Button(buttonGroup, SWT.PUSH | SWT.CENTER);
		GridData addLData = new GridData();
		addLData.horizontalAlignment = GridData.FILL;
		addLData.grabExcessHorizontalSpace = true;
		addLData.verticalAlignment = GridData.FILL;		
		addFile.setLayoutData(addLData);
		addFile.setText("Add File");
		// Buttons react on mouse release through small listener classes that call back into this
		// window.
		addFile.addMouseListener(new AddFileListener(this));
		
		addFolder = new Button(buttonGroup, SWT.PUSH | SWT.CENTER);
		GridData addFolderLData = new GridData();
		addFolderLData.horizontalAlignment = GridData.FILL;
		addFolderLData.grabExcessHorizontalSpace = true;
		addFolderLData.verticalAlignment = GridData.FILL;		
		addFolder.setLayoutData(addFolderLData);
		addFolder.setText("Add Folder");	
		addFolder.addMouseListener(new AddFolderListener(this));
		
		delete = new Button(buttonGroup, SWT.PUSH | SWT.CENTER);
		GridData deleteLData = new GridData();
		deleteLData.horizontalAlignment = GridData.FILL;
		deleteLData.grabExcessHorizontalSpace = true;
		deleteLData.verticalAlignment = GridData.FILL;		
		delete.setLayoutData(deleteLData);
		delete.setText("Delete");
		delete.addMouseListener(new DeleteListener(this));
		
		modify = new Button(buttonGroup, SWT.PUSH | SWT.CENTER);
		GridData modifyLData = new GridData();
		modifyLData.horizontalAlignment = GridData.FILL;
		modifyLData.verticalAlignment = GridData.FILL;		
		modify.setLayoutData(modifyLData);
		modify.setText("Modify");	
		// Modify is created disabled and gets no listener.
		modify.setEnabled(false);
		
		// Proceed sits on the outer one-column composite, below the list group.
		proceed = new Button(composite, SWT.PUSH | SWT.CENTER);
		GridData proceedLData = new GridData();
		proceedLData.verticalAlignment = GridData.BEGINNING;
		proceedLData.grabExcessHorizontalSpace = true;
		proceedLData.horizontalAlignment = GridData.FILL;
		proceed.setLayoutData(proceedLData);
		proceed.setText("Create NDS Files !");	
		// ProceedListener picks between starting and cancelling by reading this button's label.
		proceed.addMouseListener(new ProceedListener(this));
		
		GridData progressBarLData = new GridData();
		progressBarLData.horizontalAlignment = GridData.FILL;
		progressBar = new ProgressBar(composite, SWT.NONE);
		progressBar.setLayoutData(progressBarLData);
		
		GridData statusLData = new GridData();
		statusLData.horizontalAlignment = GridData.FILL;
		status = new Label(composite, SWT.NONE);
		status.setLayoutData(statusLData); 
	
		return composite;	
	}
	
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		dialogShell = newShell;
		newShell.setText("PriroRia");
		// The icon is loaded from a path relative to the working directory.
		newShell.setImage(new Image(Display.getCurrent(), "../resources/priroria.ico"));
		dialogShell.setMinimumSize(WIDTH, SWT.DEFAULT);
		// One multi-select file dialog and one directory dialog live as long as the window, so the
		// folder last browsed is remembered between clicks.
		fd = new FileDialog(newShell, SWT.MULTI | SWT.OPEN);
		// The first filter joins four archive patterns with semicolons; the second shows all
		// files.
		fd.setFilterExtensions(new String[]{"*.zip; *.rar; *.cbz; *.cbr", "*.*"});
		dd = new DirectoryDialog(newShell,  SWT.OPEN);
	}
	
	/**
	 * Proceed stays enabled so it can be clicked to cancel, while the list and the add and delete
	 * buttons are disabled during the run.
	 */
	final void proceedToCancel()
	{
		proceed.setEnabled(true);
		// isCancel compares against this exact label, so the two strings must stay in step.
		proceed.setText("Cancel");
		addFile.setEnabled(false);
		addFolder.setEnabled(false);
		delete.setEnabled(false);
		list.setEnabled(false);
	}
	
	/**
	 * Called through syncExec at the end of proceedMouseUp; it re-enables proceed, which
	 * ProceedListener disables when Cancel is clicked, and clears status and progress.
	 */
	private void cancelToProceed()
	{
		proceed.setEnabled(true);
		proceed.setText("Create NDS Files !");
		status.setText("");
		progressBar.setSelection(0);
		addFile.setEnabled(true);
		addFolder.setEnabled(true);
		delete.setEnabled(true);
		list.setEnabled(true);
	}
	
	final boolean isCancel()
	{
		return proceed.getText().equals("Cancel");
	}
	
	final void addFileMouseUp()
	{
		// A configured input path overrides the remembered folder on every click.
		if(!pathSettings.inputPath.equals(""))
			fd.setFilterPath(pathSettings.inputPath);
		
		// With several files chosen, open returns the full path of the first one only, and the
		// other names come from getFileNames.
		String filename = fd.open();
		if(filename == null)
			return;
		File file = new File(filename);
		String parent = file.getParent();
		// Backslashes become forward slashes so every entry uses one separator; both dialogs then
		// start in this folder next time.
		parent = parent.replace('\\', '/');
		fd.setFilterPath(parent);
		dd.setFilterPath(parent);
		
		String[] filenames = fd.getFileNames();
		if(filenames != null)
		{
			// Entries are not checked for duplicates; for example, picking a.zip and b.rar in
			// C:\in adds C:/in/a.zip and C:/in/b.rar.
			for(int i = 0; i < filenames.length; i++)	
				list.add(parent + '/' + filenames[i]);
		}
	}
	
	final void addFolderMouseUp()
	{
		if(!pathSettings.inputPath.equals(""))
			dd.setFilterPath(pathSettings.inputPath);
		
		String dirname = dd.open();
		// null means the dialog was cancelled and nothing is added.
		if(dirname == null)
			return;
		dirname = dirname.replace('\\','/');
		dd.setFilterPath(dirname);
		fd.setFilterPath(dirname);
		// The folder is added as a single entry, for example C:\in\comics becomes C:/in/comics.
		list.add(dirname);
	}
	
	final void deleteMouseUp()
	{
		final int[] indices = list.getSelectionIndices();
		// Without a selection there is nothing to remove or reselect.
		if(indices.length == 0)
			return;
		list.remove(indices);
		// Selects the entry one above the index Maths.min returns: for 3 it selects item 2, and
		// for 0 it gives -1, which becomes 0 while entries remain; with the list now empty, -1
		// stays and nothing is selected.
		int minidx = Maths.min(indices) - 1;
		if(minidx < 0 && list.getItemCount() > 0)
			minidx = 0;
		list.setSelection(minidx);
	}
	
	/**
	 * Monitor for the file being converted; the worker thread replaces it for each file, while
	 * ProceedListener calls cancel on it from the UI thread.
	 */
	MyProgressMonitor pm;
	
	/**
	 * Opens an error over the main window, on the UI thread, and waits until it is closed.
	 */
	private void showError(final String message)
	{
		// syncExec runs the dialog on the UI thread, which is needed because the callers run on
		// the worker, and it blocks the caller until the dialog is closed.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				MessageDialog.openError(getShell(), "Priroria error", message);
			}
		});
	}
	
	/**
	 * Runs on the thread started by ProceedRunnable, so widgets are touched only through syncExec;
	 * with an empty list the loop is skipped, the UI is restored and no sound plays.
	 */
	final void proceedMouseUp()
	{
		boolean result = false;
		for(currentIndex = 0; currentIndex < currentFiles.length; currentIndex++)
		{
			// The paths are checked again before each file; a missing one shows an error and ends
			// the batch, leaving the remaining files unprocessed.
			if(!new File(pathSettings.unrarPath).exists())
			{			
				showError(pathSettings.unrarPath + " not found.Please, check path in options.");
				break;
			}
			else if(!new File(pathSettings.outputPath).exists())
			{
				showError(pathSettings.outputPath + " not found.Please, check path in options.");
				break;
			}
			else if(!new File(pathSettings.pafsPath).exists())
			{
				showError(pathSettings.pafsPath + " not found.Please, check path in options.");
				break;	
			}

			// A fresh monitor for each file, so each conversion starts uncanceled.
			pm = new MyProgressMonitor();

			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					// Highlights the entry being converted.
					list.setSelection(currentIndex);
				}
			});

			// result keeps only the latest file's outcome, and that outcome decides whether the
			// sound plays.
			result = biz.fileToNds(currentFiles[currentIndex], pm);
			// A cancel takes effect once the current conversion returns.
			if(pm.isCanceled())
				break;
		}
		// The restore runs after the loop whether it ended normally, by cancel or by a path error.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				cancelToProceed();
				list.setSelection(-1);
			}
		});
		if(result)
		{
			try
			{
				// Plays on the worker thread after the UI has been restored, and failures are only
				// logged.
				playAudioFile("../resources/smb3_1-up.wav");
			}
			catch(Exception e)
			{
				Log.debug(e);
			}
		}
	}
	
	
	/**
	 * Set in main; static so that main can dispose it after the window closes.
	 */
	static Display display;
	
	public void playAudioFile(String fileName)
	{
		File soundFile = new File(fileName);
		try
		{
			// Unreadable or unsupported files throw here, and the catch below logs them.
			AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(soundFile);
			playAudioStream(audioInputStream);
			audioInputStream.close();
		}
		catch(Exception e)
		{
			Log.debug("Problem with file " + fileName);
			Log.debug(e);
		}
	}
	
	public static void playAudioStream(AudioInputStream audioInputStream)
	{
		AudioFormat audioFormat = audioInputStream.getFormat();
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
		// When no output line supports the format, playback is skipped after logging.
		if(!AudioSystem.isLineSupported(info))
		{
			Log.debug("Play.playAudioStream does not handle this type of audio on this system.");
			return;
		}
		SourceDataLine dataLine;
		try
		{
			dataLine = (SourceDataLine)AudioSystem.getLine(info);
			dataLine.open(audioFormat);
			if(dataLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) 
			{
				FloatControl volume = (FloatControl)dataLine.getControl(FloatControl.Type.MASTER_GAIN);
				try
				{
					// FloatControl.setValue throws IllegalArgumentException for values outside the
					// control's range; the exception is ignored and the gain keeps its current
					// value.
					volume.setValue(70f);
				}
				catch(Exception e)
				{
				}
			}
			dataLine.start();
			// The buffer holds one second of audio, for example 44100 Hz with 4-byte frames gives
			// 176400 bytes.
			int bufferSize = (int)audioFormat.getSampleRate()* audioFormat.getFrameSize();
			byte[] buffer = new byte[bufferSize];
			
			int bytesRead = 0;
			try {
				while (bytesRead >= 0){
					// read returns -1 at the end of the stream, which ends the loop.
					bytesRead = audioInputStream.read(buffer, 0, buffer.length);
					if (bytesRead >= 0) {
						dataLine.write(buffer, 0, bytesRead);
					}
				}
			}
			catch (IOException e) {
				Log.debug(e);
			}
			// drain blocks until the queued audio has played, so close does not cut off the tail.
			dataLine.drain();
			dataLine.close();
		}
		catch(LineUnavailableException e)
		{
			Log.debug(e);
		}		
	}
	
	/**
	 * Links biz to the widgets: each widget access runs through syncExec because the callers run
	 * on the worker thread, while the canceled flag is set from the UI thread and polled by
	 * proceedMouseUp.
	 */
	public class MyProgressMonitor implements IProgressMonitor
	{
		private boolean canceled;
		private int selection;
		
		public MyProgressMonitor()
		{
			canceled = false;
		}
		
		public void setMaximum(final int max)
		{
			Display.getDefault().syncExec(new Runnable()
			{
			    public void run()
			    {
			    	progressBar.setMaximum(max);
				}
			});
		}
		
		public void setSelection(int sel)
		{
			// The value is kept in a field so the runnable can read it, since the parameter is not
			// final.
			selection = sel;
			Display.getDefault().syncExec(new Runnable()
			{
			    public void run()
			    {
			    	progressBar.setSelection(selection);
				}
			});
		}
		
		public int getSelection()
		{
			Display.getDefault().syncExec(new Runnable()
			{
			    public void run()
			    {
			    	// Reads the bar's value on the UI thread into the field, which is then
			    	// returned.
			    	selection = progressBar.getSelection();
				}
			});
			return selection;
		}
		
		public void setText(final String text)
		{
			Display.getDefault().syncExec(new Runnable()
			{
			    public void run()
			    {
			    	status.setText(text);
				}
			});
		}
		
		public void cancel()
		{
			// Only sets the flag; the running work stops when its caller checks isCanceled.
			canceled = true;
		}
		
		public boolean isCanceled()
		{
			return canceled;
		}
	}

}
