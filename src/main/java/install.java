/*
 * Installs the agent by detecting the operating system, asking for a destination folder through a
 * Swing dialog or the console, unpacking a bundled tar archive there and writing launcher scripts
 * that start, stop and register the agent as a boot service. main drives the whole sequence, and
 * the static flags it sets first (windows, macos, gui, headless) steer the helpers, so they must
 * be set before any helper runs; writeLinuxScript and runApp both read windows. On a macOS GUI
 * install it also copies a bundled java folder and an application folder into /Applications and
 * writes an uninstall script. Any exception reports its message and ends the process with status
 * 1.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * All state is static and the shown code never instantiates the class; everything runs from main.
 */
public class install {

	/**
	 * Turned on only when a display is available, either by a "gui" first argument or
	 * automatically on macOS.
	 */
	static boolean gui = false;
	/**
	 * These platform flags are set once in main from os.name; on a Unix-like system that is
	 * neither Linux nor SunOS, linux and sunos both stay false.
	 */
	static boolean unixlinux;
	static boolean windows;
	static boolean sunos;
	static boolean linux;
	static boolean macos = false;
	static boolean headless;
	static String osname;
	/**
	 * Scale factor for UI fonts and the splash size; it stays 1 unless AdjustFonts runs, which
	 * happens only in GUI mode.
	 */
	static double capsfontkoef = 1;
	/**
	 * Names a folder inside the archive, the /Applications target and the bundle names, so it must
	 * match the archive layout.
	 */
	static String appname = "CloudViewAgent";
	static String defaultdir = "cloudviewagent";
	/**
	 * Run with -pp by wininstserv.bat; the next name is the service that winremserv.bat removes
	 * with sc delete.
	 */
	static String winserviceexe = "cloudviewjservice.exe";
	static String winservicename = "CloudViewAgent_Service";
	/**
	 * Name of the init.d entry that remservice.sh deletes.
	 */
	static String scriptfilename ="cloudviewnms_service";
	
	public static void main(String[] args) 
	{
		//GUI installer started?
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// On a headless instance Swing windows cannot be shown, so a "gui" argument is ignored and
		// console mode is used.
		headless = ge.isHeadlessInstance(); if(!headless&&args.length>=1&&args[0].equalsIgnoreCase("gui")) gui=true;
		    
		//what OS are we running on? 
		osname = System.getProperty("os.name");
		// Any name without "Windows" is treated as Unix-like; for example "Mac OS X" sets
		// unixlinux and macos and forces GUI mode when a display is present.
		if(osname.indexOf("Windows")==-1)
		{
			unixlinux=true; windows=false;
			if(osname.indexOf("Mac")!=-1) {macos=true; if(!headless)
				{
					gui=true;
				}
			}
			if(osname.indexOf("Linux")!=-1) {linux=true; sunos=false;}
			if(osname.indexOf("SunOS")!=-1) {sunos=true; linux=false;}
		}
		else{unixlinux=false; windows=true; sunos=false; linux=false;}
		
		//USER HOME
		String homedir = System.getProperty("user.home");

		//OBJECTS FOR GUI SPLASH AND BUTTONS
		JWindow spl = null; 
		// Stays null in console mode; the final success and error dialogs reuse it.
		ImageIcon icon = null;
		
		// AdjustFonts must run before showSplash, because the splash size reads capsfontkoef.
		if(gui) {AdjustFonts(); spl=showSplash("Wait, analyzing computer...");}
		// Console answer buffer: a single read takes at most 1000 bytes of the typed line.
		byte[] b = new byte[1000];
		try
		{		
			String instdir = null;
			if(windows)
			{
				instdir = "c:\\"+defaultdir;
			}
			else
			{
				instdir = homedir+File.separator+defaultdir;
			}
			if(gui)
			{
				//destroy the splash	
				if(spl!=null) {spl.setVisible(false); spl.dispose(); spl=null;}
				//show logo and enter destination folder
				icon = new ImageIcon("sysv.gif");
				// Cancelling returns null and exits with status 0 before any file is touched; an
				// edited value is used exactly as typed.
				instdir = (String) JOptionPane.showInputDialog(null, "Installing "+appname+"\nEnter root directory (or 'cancel'):", "Install", JOptionPane.INFORMATION_MESSAGE, icon, null, instdir);
				if(instdir==null) System.exit(0);
				//create splash again
				spl=showSplash("Wait, installing...");
			}
			else
			{
				System.out.println("Enter destination folder ('Enter'-key for default ["+instdir+"]):");
				int read = System.in.read(b);
				// The console answer is normalised, so "My Agent" becomes "my_agent"; an empty
				// answer keeps the default.
				String answer = new String(b,0,read).trim().toLowerCase().replace(' ', '_');
				if(answer.length()!=0) instdir = answer;
				System.out.println("The destination folder will be=["+instdir+"]");
			}
			
			//create directory
			File fdir = new File(instdir);
			// An existing folder is reused, so tar overwrites the extracted files and every script
			// is rewritten.
			if(!fdir.exists()) {fdir.mkdirs();}
			else{System.out.println("The install directory exists, the software will be updated");}
			//extract
			System.out.println("Extracting data.tar...");
			// The archive is written inside the destination and deleted after untar; extractFile
			// keeps any file already at that path instead of overwriting it.
			String datatarpath = instdir+File.separator+"agent.tar";
			String tarexepath = instdir+File.separator+"tar.exe";
			extractFile("agent.tar",datatarpath);
			// tar.exe is copied out only on Windows and run by its full path; other systems run
			// the tar found on PATH.
			if(windows) extractFile("tar.exe",tarexepath);
			//untar
			if(windows) runApp(tarexepath, "-xvf", datatarpath, "-C", instdir);
			else runApp("tar", "-xvf", datatarpath, "-C", instdir);
			System.out.println("done extracting directory structure from agent.tar");
			// Only the archive is removed; tar.exe stays in the install folder.
			DeleteFile(datatarpath);
			//make boot service install script
			String scriptpath; String contents;
			// Each platform branch deletes the other platform's scripts, so a reused folder holds
			// only launchers for the current system.
			if(windows)
			{
				DeleteFile(instdir+"\\confservice.sh");
				//make admin priviledged script to install WIN SERVICE
				scriptpath = instdir+"\\wininstserv.bat";
				// The batch text is also valid JScript: if the cacls check on the system config
				// fails, the file reruns itself through cscript, and the JScript part relaunches
				// cmd with the runas verb to ask for elevation; once elevated, it runs the service
				// executable with -pp.
				contents = "@if (1==1) @if(1==0) @ELSE\n"+
						   "@echo off&SETLOCAL ENABLEEXTENSIONS\n"+
						   ">nul 2>&1 \"%SYSTEMROOT%\\system32\\cacls.exe\" \"%SYSTEMROOT%\\system32\\config\\system\"||(\n"+
						   "cscript //E:JScript //nologo \"%~f0\"\n"+
						   "@goto :EOF\n"+
						   ")\n"+
						   "echo.Performing admin tasks...\n"+
						   "\""+instdir+"\\xmlsender\\"+winserviceexe+"\" -pp\n"+
						   "@goto :EOF\n"+
						   "@end @ELSE\n"+
						   "ShA=new ActiveXObject(\"Shell.Application\")\n"+
						   "ShA.ShellExecute(\"cmd.exe\",\"/c \\\"\"+WScript.ScriptFullName+\"\\\"\",\"\",\"runas\",5);\n"+
						   "@end";
				// Also used for .bat files, since writeLinuxScript only sets the executable bit
				// when not on Windows.
				writeLinuxScript(scriptpath,contents);
				//make admin priviledged script to REMOVE WIN SERVICE
				scriptpath = instdir+"\\winremserv.bat";
				// Same self-elevating wrapper; its elevated part runs sc delete on the service
				// name.
				contents = "@if (1==1) @if(1==0) @ELSE\n"+
						   "@echo off&SETLOCAL ENABLEEXTENSIONS\n"+
						   ">nul 2>&1 \"%SYSTEMROOT%\\system32\\cacls.exe\" \"%SYSTEMROOT%\\system32\\config\\system\"||(\n"+
						   "cscript //E:JScript //nologo \"%~f0\"\n"+
						   "@goto :EOF\n"+
						   ")\n"+
						   "echo.Performing admin tasks...\n"+
						   "sc delete "+winservicename+"\n"+
						   "@goto :EOF\n"+
						   "@end @ELSE\n"+
						   "ShA=new ActiveXObject(\"Shell.Application\")\n"+
						   "ShA.ShellExecute(\"cmd.exe\",\"/c \\\"\"+WScript.ScriptFullName+\"\\\"\",\"\",\"runas\",5);\n"+
						   "@end";
				writeLinuxScript(scriptpath,contents);
			}
			else
			{
				//if not windows remove WIN boot scripts, make script to add SYSV service
				DeleteFile(instdir+"/wininstserv.bat");
				DeleteFile(instdir+"/winremserv.bat");
				scriptpath = instdir+"/confservice.sh";
				contents = "java -cp \""+instdir+"/xmlsender/xmlsender.jar\" xmlsender install";
				// On a macOS GUI install, scripts call the java copied into instdir/java instead of the
				// one on PATH.
				if(macos&&gui) contents = "\""+instdir+"/java/bin/\""+contents;
				writeLinuxScript(scriptpath,contents);
				//make script to remove boot service
				scriptpath = instdir+"/remservice.sh";
				// The && makes the message print only if rm succeeds.
				contents = "rm -f /etc/init.d/"+scriptfilename+" && echo auto-start on reboot removed";
				writeLinuxScript(scriptpath,contents);
			}
			//make start agent script
			if(windows)
			{
				DeleteFile(instdir+"\\startagent.sh");
				DeleteFile(instdir+"\\startagent_firsttime.sh");
				//make regular start script
				scriptpath = instdir+"\\startagent.bat";
				// The three Windows launchers differ only in the xmlsender argument (agent or
				// agentconnect) and in the headless options.
				contents = "java -cp \""+instdir+"\\xmlsender\\xmlsender.jar\" xmlsender agent";
				if(macos) contents = instdir+"/java/bin/"+contents;
				writeLinuxScript(scriptpath,contents);
				//make start script for the first time
				scriptpath = instdir+"\\startagent_firsttime.bat";
				contents = "java -cp \""+instdir+"\\xmlsender\\xmlsender.jar\" xmlsender agentconnect";
				if(macos) contents = instdir+"/java/bin/"+contents;
				writeLinuxScript(scriptpath,contents);
				//make start without window for using service
				scriptpath = instdir+"\\agentconnect_nogui.bat";
				// The headless property keeps the agent from opening windows when it is started by
				// the service.
				contents = "java -noverify -Djava.awt.headless=true -cp \""+instdir+"\\xmlsender\\xmlsender.jar\" xmlsender agentconnect";
				if(macos) contents = instdir+"/java/bin/"+contents;
				writeLinuxScript(scriptpath,contents);
			}
			else
			{				
				//if not windows remove the windows scripts
				DeleteFile(instdir+"/startagent.bat");
				DeleteFile(instdir+"/startagent_firsttime.bat");
				//make regular start script
				scriptpath = instdir+"/startagent.sh";
				contents = "java -cp \""+instdir+"/xmlsender/xmlsender.jar\" xmlsender agent";
				// The java prefix is quoted on its own: with instdir /Users/a/cloudviewagent this
				// gives "/Users/a/cloudviewagent/java/bin/"java -cp ..., which the shell joins
				// into one word.
				if(macos&&gui) contents = "\""+instdir+"/java/bin/\""+contents;
				writeLinuxScript(scriptpath,contents);
				//make start script for the first time
				scriptpath = instdir+"/startagent_firsttime.sh";
				contents = "java -cp \""+instdir+"/xmlsender/xmlsender.jar\" xmlsender agentconnect";
				if(macos&&gui) contents = "\""+instdir+"/java/bin/\""+contents;
				writeLinuxScript(scriptpath,contents);
				//make start without window for using service
				scriptpath = instdir+"/agentconnect_nogui.sh";
				contents = "java -noverify -Djava.awt.headless=true -cp \""+instdir+"/xmlsender/xmlsender.jar\" xmlsender agentconnect";
				if(macos&&gui) contents = "\""+instdir+"/java/bin/\""+contents;
				writeLinuxScript(scriptpath,contents);
			}
			//make STOP script
			if(windows)
			{
				DeleteFile(instdir+"\\stopagent.sh");
				//make regular stop script
				scriptpath = instdir+"\\stopagent.bat";
				// Stop launchers follow the same pattern, passing stop to xmlsender.
				contents = "java -cp \""+instdir+"\\xmlsender\\xmlsender.jar\" xmlsender stop";
				if(macos) contents = instdir+"/java/bin/"+contents;
				writeLinuxScript(scriptpath,contents);
				//make stop without window (used by service)
				scriptpath = instdir+"\\stopservice.bat";
				contents = "java -noverify -Djava.awt.headless=true -cp \""+instdir+"\\xmlsender\\xmlsender.jar\" xmlsender stop";
				if(macos) contents = instdir+"/java/bin/"+contents;
				writeLinuxScript(scriptpath,contents);
			}
			else
			{
				//if not windows remove the windows scripts
				DeleteFile(instdir+"/stopagent.bat");
				//make regular stop script
				scriptpath = instdir+"/stopagent.sh";
				contents = "java -cp \""+instdir+"/xmlsender/xmlsender.jar\" xmlsender stop";
				if(macos&&gui) contents = "\""+instdir+"/java/bin/\""+contents;
				writeLinuxScript(scriptpath,contents);
				//make stop without window (used by service)
				scriptpath = instdir+"/stopservice.sh";
				contents = "java -noverify -Djava.awt.headless=true -cp \""+instdir+"/xmlsender/xmlsender.jar\" xmlsender stop";
				if(macos&&gui) contents = "\""+instdir+"/java/bin/\""+contents;
				writeLinuxScript(scriptpath,contents);
			}
			//SUCCESS
			System.out.println("*** Successfully installed software ***");
			// The usage summary goes to standard output in both GUI and console mode.
			if(windows)
			{
				System.out.println(" 1. To start agent /first time connect/ ["+instdir+"\\startagent_firsttime.bat]");
				System.out.println(" 2. To start agent /not first time      ["+instdir+"\\startagent.bat]");
				System.out.println(" 3. To stop  agent                      ["+instdir+"\\stopagent.bat]");
				System.out.println(" 4. To configure auto-start on reboot   ["+instdir+"\\wininstserv.bat]");
			}
			else
			{
				System.out.println(" 1. To start agent /first time connect/ [sudo "+instdir+"/startagent_firsttime.sh]");
				System.out.println(" 2. To start agent /not first time    / [sudo "+instdir+"/startagent.sh]");
				System.out.println(" 3. To stop  agent                      [sudo "+instdir+"/stopagent.sh]");
				System.out.println(" 4. To configure auto-start on reboot   [sudo "+instdir+"/confservice.sh]");
			}

			// Application bundles are built only for a macOS GUI install; every other install
			// deletes the bundled app folder instead.
			if(gui&&macos)
			{
				//make apps structure
				if(spl!=null) {spl.setVisible(false); spl.dispose(); spl=null;}
				spl=showSplash("Wait, copying system files...");
				//MACOS: copy JAVA dir to install dir
				File sourceFolder = new File("java");
				File destinationFolder = new File(instdir+"/java");
				copyFolder(sourceFolder,destinationFolder);
				//extract apps files to /Applications/<appname>
				sourceFolder = new File(instdir+"/"+appname); //move folder from real job dir to /Applications/<appname>
				destinationFolder = new File("/Applications/"+appname);
				copyFolder(sourceFolder,destinationFolder);
				DeleteRecursive(sourceFolder);
				//make start script
				scriptpath = "/Applications/"+appname+"/Start "+appname+".app/Contents/MacOS/start.sh";
				contents = "#!/bin/sh\n\""+instdir+"/startagent.sh\""; 
				writeLinuxScript(scriptpath,contents);
				//make stop script
				scriptpath = "/Applications/"+appname+"/Stop "+appname+".app/Contents/MacOS/start.sh";
				contents = "#!/bin/sh\n\""+instdir+"/stopagent.sh\""; 
				writeLinuxScript(scriptpath,contents);
				//make service script
				scriptpath = "/Applications/"+appname+"/Configure as boot daemon service.app/Contents/MacOS/start.sh";
				// osascript's "with administrator privileges" prompts for a password before
				// running confservice.sh; the escaped quotes keep a path with spaces intact inside
				// the AppleScript string.
				contents = "#!/bin/sh\n/usr/bin/osascript -e 'do shell script \"\\\""+instdir+"/confservice.sh\\\"\" with administrator privileges'"; 
				writeLinuxScript(scriptpath,contents);
				//make uninstall script launcher
				scriptpath = "/Applications/"+appname+"/Uninstall "+appname+".app/Contents/MacOS/start.sh";
				contents = "#!/bin/sh\n/usr/bin/osascript -e 'do shell script \"\\\""+instdir+"/uninstall.sh\\\"\" with administrator privileges'"; 
				writeLinuxScript(scriptpath,contents);
				//make uninstall script that removes installed files
				scriptpath = instdir+"/uninstall.sh";
				// Uninstall order: stop the service, remove the boot entry, delete both folders,
				// then show a dialog through a here-document.
				contents = "#!/bin/sh\n"+ 
					   "\""+instdir+"/stopservice.sh\"\n"+ 
					   "\""+instdir+"/remservice.sh\"\n"+
					   "rm -rf \""+instdir+"\"\n"+
					   "rm -rf /Applications/"+appname+"\n"+
					   "/usr/bin/osascript <<-EOF\n"+
                       "tell application \"System Events\"\n"+
                       "activate\n"+
                       "display dialog \"Uninstall completed!\"\n"+
                       "end tell\n"+
					   "EOF\n"; 
				writeLinuxScript(scriptpath,contents);
			}
			else //DELETE unnecessary apps_dir on non-MAC machine
			{
				//delete apps folder on non MACOS machines
				File sourceFolder = new File(instdir+"/"+appname);
				DeleteRecursive(sourceFolder);
			}
		}
		catch(Exception eer) 
		{
			// Only the exception message is reported; the same text is printed and, in GUI mode,
			// shown in a dialog.
			String mess = "Error="+eer.getMessage();
			System.out.println(mess);
			if(gui)
			{
				if(spl!=null) {spl.setVisible(false); spl.dispose(); spl=null;}
				JOptionPane.showMessageDialog(null, mess, "Error!", JOptionPane.ERROR_MESSAGE, icon);
			}
			System.exit(1); 
		}
		if(gui)
		{
			if(spl!=null) {spl.setVisible(false); spl.dispose(); spl=null;}	
			String mess = "Installation completed successfully"; 
			JOptionPane.showMessageDialog(null, mess, "Success!", JOptionPane.INFORMATION_MESSAGE, icon);
		}
		// An explicit exit is needed because Swing's event thread can keep the JVM alive after
		// dialogs have been shown.
		System.exit(0);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// RECURSIVE DIRECTORY DELETE
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	static boolean DeleteRecursive(File fileOrDirectory) 
	{
    	boolean res;
		try
		{      
			// Depth-first: children are deleted before their directory, because File.delete fails
			// on a non-empty directory; the first failure returns false and leaves the remaining
			// entries in place.
			if (fileOrDirectory.isDirectory()) 
    		{
        		File[] children = fileOrDirectory.listFiles();
        		for (int i=0; i<children.length; i++) 
        		{
        			File child = children[i];
        			res = DeleteRecursive(child);
            		if(!res) return res;
        		}
    		}
			res = fileOrDirectory.delete();
    		return res;
		}
		catch(Exception ee)
		{
			// Any exception during the walk is reported only as false.
			return false;
		}
    }		
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// DELETE FILE IN FILEPATH
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	static void DeleteFile(String filepath)
	{
		File df = new File(filepath);
		// The result is ignored, so a missing or locked file is silently skipped.
		try{df.delete();}catch(Exception e){}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// COPY FILE = return false=fail true=success 
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	static boolean CopyFile(String sourceName, String copyName, boolean failifexist)
	{
		//open input file
		InputStream source = null; try {source = new FileInputStream(sourceName);} 
		catch (FileNotFoundException e){System.out.println("Error: Can't find file \""+sourceName+"\".");return false;}
		//open output file
		File file = new File(copyName);
		// With failifexist set, an existing target is left untouched and false is returned;
		// otherwise it is overwritten.
		if(file.exists() && failifexist) 
		{
			System.out.println("Error: Output file exists"); 
			return false;
		}
		OutputStream copy; try {copy = new FileOutputStream(copyName);}
		catch (IOException e){System.out.println("Error: Can't open output file \""+copyName+"\".");return false;}
		try
		{
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns 0 or -1; any read or write error returns
			// false.
			while ((len = source.read(buf)) > 0) {copy.write(buf, 0, len);}
			source.close();
			copy.close();
			return true;
		}
		catch(Exception e){return false;}
	}
	
	
	/**
	 * Truncates or creates the file, writes the contents plus a line separator, and marks it
	 * executable on non-Windows systems.
	 */
	private static void writeLinuxScript(String scriptpath, String contents)throws IOException, InterruptedException
	{
		PrintStream out = new PrintStream(new FileOutputStream(scriptpath));
		out.println(contents);
		out.close();
		if(windows==false)
		{
			File fl = new File(scriptpath);
			fl.setExecutable(true);
		}
	}

	private static void extractFile(String name, String outfilepath) throws IOException 
	{
		//is it already extracted?
		File target = new File(outfilepath);
		// An existing target counts as already extracted and is kept as is.
		if(target.exists()) return;
		//if not extract
		FileOutputStream out = new FileOutputStream(target);
		ClassLoader cl = install.class.getClassLoader();
		// The resource is looked up on the classpath, so the archive must be packaged inside the
		// installer jar.
		InputStream in = cl.getResourceAsStream(name);
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {out.write(buf, 0, len);}
		out.close(); in.close();
	}


	static void runApp(String fullpath, String... pars) throws IOException, InterruptedException
	{

		String torun = "not initialized";
		try
		{
			Runtime run = Runtime.getRuntime(); 
			// tar.exe is run directly, not through "cmd /C", so it takes the else
			// branch on Windows too.
			if(windows&&fullpath.indexOf("tar.exe")==-1)
			{
				System.out.println("win running process=["+fullpath+" "+String.join(" ", pars)+"]");
				String[] command = new String[4];
				command[0] = "cmd";
				command[1] = "/C";
				// Strips a leading slash from a drive path, so "/C:/x.bat" becomes "C:/x.bat".
				if(fullpath.charAt(0)=='/'&&fullpath.charAt(2)==':') fullpath = fullpath.substring(1);
				command[2] = fullpath;
				// cmd receives all arguments joined into a single string after the program path.
				command[3] = String.join(" ", pars);
				Process pr = run.exec(command);
				BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
				String line = ""; 
				// Output is drained before waitFor so that a full pipe cannot stall the child
				// process.
				while ((line=buf.readLine())!=null) {}
				pr.waitFor();
			}
			else
			{
				torun = fullpath+" "+String.join(" ", pars);
				System.out.println("lin running process=["+torun+"]");
				// Each argument is passed as is, so an install folder containing spaces stays one
				// argument; error output is merged into the drained output.
				String[] command = new String[pars.length+1];
				command[0] = fullpath;
				System.arraycopy(pars, 0, command, 1, pars.length);
				Process pr = new ProcessBuilder(command).redirectErrorStream(true).start();
				BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
				String line = ""; 
				while ((line=buf.readLine())!=null) {}
				// A non-zero exit status raises IOException, so a failed untar aborts the install
				// through main's catch block.
				if(pr.waitFor()!=0) throw new IOException("["+torun+"] exited with status "+pr.exitValue());
			}
		}
		catch(Exception e) 
		{
			// On the cmd branch torun is never assigned, so the message shows "not initialized".
			System.out.println("Exception running ["+torun+"]"+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Recurses through the source tree; mkdir creates one level at a time, so the destination's
	 * parent must already exist for the top-level call, and existing files are replaced.
	 */
	static void copyFolder(File sourceFolder, File destinationFolder) throws IOException 
	{
		if (sourceFolder.isDirectory()) 
		{
			if (!destinationFolder.exists()) 
			{
				destinationFolder.mkdir();
				System.out.println("Directory created :: " + destinationFolder);
			}
			String files[] = sourceFolder.list();
			for (String file : files) 
			{
				File srcFile = new File(sourceFolder, file);
				File destFile = new File(destinationFolder, file);
				copyFolder(srcFile, destFile);
			}
		} 
		else 
		{
			Files.copy(sourceFolder.toPath(), destinationFolder.toPath(),StandardCopyOption.REPLACE_EXISTING);
			System.out.println("File copied :: " + destinationFolder);
		}
	}	
	
	static void AdjustFonts()
	{
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    	// Windows scales by DPI over 96, so 144 dpi gives 1.5; other systems use screen width over
    	// 1920, floored at 1, so 3840 gives 2.0 and 1366 gives 1.
    	if(windows) capsfontkoef=(Toolkit.getDefaultToolkit().getScreenResolution())/96.0;
    	else
    	{
    		capsfontkoef=(dim.width)/1920.0;
    		if(capsfontkoef<1) capsfontkoef=1;
    	}
    	System.out.println("** Fonts koef="+capsfontkoef);
    	//scale fonts globally
    	IncreaseGlobalFonts(capsfontkoef);		
	}
	
	static  void IncreaseGlobalFonts(double kf)
	{	
		 // Factors within 0.01 of 1 leave the look-and-feel fonts unchanged.
		 if(kf>0.99&&kf<1.01) return; //nothing to scale
		 Set keySet = UIManager.getLookAndFeelDefaults().keySet();
		 Object[] keys = keySet.toArray(new Object[keySet.size()]);

		 for (int i = 0; i < keys.length; i++) 
		 {
			 Object key = keys[i];
			 // Only defaults whose key name contains "font" are rescaled.
			 if (key != null && key.toString().toLowerCase().contains("font")) 
			 {
				 Font font = UIManager.getDefaults().getFont(key);
				 if (font != null) 
				 {
					 // The size is truncated to an int, so 13 scaled by 1.5 gives 19.5, which
					 // becomes 19.
					 int newSize = (int)(kf*font.getSize());
					 font = font.deriveFont((float)newSize);
					 UIManager.put(key, font);
				 }
			 }
		 }
	}	
	
    public static JWindow showSplash(String text)
    {
    	JWindow jwn = new JWindow();
        JPanel content = (JPanel) jwn.getContentPane();
        content.setBackground(Color.white);
        // Build the splash screen
        int width = (int)(450*capsfontkoef);
        int height = (int)(115*capsfontkoef);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (screen.width-width)/2;
        int y = (screen.height-height)/2;
        jwn.setBounds(x,y,width,height);

        JLabel copyrt = new JLabel(text, SwingConstants.CENTER);
        copyrt.setFont(new Font("Sans-Serif", Font.BOLD, (int)(12*capsfontkoef)));
        content.add(copyrt, BorderLayout.CENTER);
        Color oraRed = new Color(156, 20, 20,  255);
        content.setBorder(BorderFactory.createLineBorder(oraRed, 10));
        // Display it
        jwn.setVisible(true);
        
        // The caller owns the window and must hide and dispose it, as main does before each new
        // splash or dialog.
        return jwn;
    }    	
}
