/*
 * Tests the installer end to end by starting it in a child JVM with a temp folder as user.home and
 * working folder, then checking its exit code, its captured output and the files it leaves. Each
 * test sets the fields home or path first, then calls run, then reads exit. Input comes from typed
 * standard input or from key presses, and the scripts it writes are run with sh to check that they
 * call the agent jar. One test instead calls the font scaling method in this JVM.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs the real installer in a child java process on the built classes (it calls System.exit),
// with user.home and the working folder at a temp folder.
class installTest {

	/**
	 * Each row pairs a script that must be left executable in the install folder with text it must
	 * contain; assertInstalled checks every row.
	 */
	static final String[][] scripts = {
		{"confservice.sh", "/xmlsender/xmlsender.jar\" xmlsender install"},
		{"remservice.sh", "rm -f /etc/init.d/"+install.scriptfilename},
		{"startagent.sh", "/xmlsender/xmlsender.jar\" xmlsender agent"},
		{"startagent_firsttime.sh", "/xmlsender/xmlsender.jar\" xmlsender agentconnect"},
		{"agentconnect_nogui.sh", "/xmlsender/xmlsender.jar\" xmlsender agentconnect"},
		{"stopagent.sh", "/xmlsender/xmlsender.jar\" xmlsender stop"},
		{"stopservice.sh", "/xmlsender/xmlsender.jar\" xmlsender stop"}};

	/**
	 * A fresh folder for each test; a test may point it at a subfolder before run, which then uses
	 * it as user.home, working folder and output location.
	 */
	@TempDir File home;
	int exit;
	String path;

	// input null closes stdin at once; a key other than 0 is pressed every half second until the child exits
	String run(String input, int key, String... args) throws Exception
	{
		// Extra args go after the class path, so JVM options such as -D must come before the main
		// class name, as the Mac test passes them.
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home")+"/bin/java", "-Duser.home="+home, "-cp", new File("target/classes").getAbsolutePath()));
		cmd.addAll(Arrays.asList(args));
		File out = new File(home, "out.txt");
		// Output and errors go to one file, not a pipe, so the child cannot block on unread
		// output.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true).redirectOutput(out);
		if(path!=null) pb.environment().put("PATH", path);
		Process p = pb.start();
		if(input!=null) p.getOutputStream().write(input.getBytes());
		// Closing right after the typed line gives end of input; null input gives end of input at
		// once.
		p.getOutputStream().close();
		Robot robot = key==0 ? null : new Robot();
		// Waits at most 120 times 500 ms, about a minute, pressing the key into whichever window
		// has focus.
		for(int i=0; i<120&&!p.waitFor(500, TimeUnit.MILLISECONDS); i++)
			if(robot!=null) {robot.keyPress(key); robot.keyRelease(key);}
		// Kills a child still running after the wait, so a hung installer cannot stall the test.
		p.destroyForcibly();
		exit = p.waitFor();
		return read(out);
	}

	static String read(File f) throws Exception
	{
		// Decodes with the platform default charset.
		return new String(Files.readAllBytes(f.toPath()));
	}

	// a tar script first on PATH
	String fakeTar(String script) throws Exception
	{
		File tar = new File(home, "bin/tar");
		tar.getParentFile().mkdir();
		Files.write(tar.toPath(), ("#!/bin/sh\n"+script).getBytes());
		tar.setExecutable(true);
		// Returns, for example, home/bin:/usr/bin, so the child finds this tar before the system
		// one.
		return tar.getParent()+":"+System.getenv("PATH");
	}

	static String startAgent(File dir) throws Exception
	{
		File agent = new File(dir.getParentFile(), "agent.txt");
		// Runs the script with sh from the folder's parent and keeps only its output; the script's
		// exit code is not checked.
		new ProcessBuilder("sh", dir.getName()+"/startagent.sh").directory(dir.getParentFile()).redirectErrorStream(true).redirectOutput(agent).start().waitFor();
		return read(agent);
	}

	static void assertInstalled(File dir) throws Exception
	{
		assertTrue(new File(dir, "xmlsender/xmlsender.jar").isFile());
		assertFalse(new File(dir, "agent.tar").exists());
		assertFalse(new File(dir, install.appname).exists());
		for(String[] s : scripts)
		{
			File f = new File(dir, s[0]);
			assertTrue(f.canExecute(), s[0]);
			assertTrue(read(f).contains(s[1]), s[0]);
		}
	}

	@Test
	void typedFolderIsLowerCasedAndItsScriptsStartTheAgent() throws Exception
	{
		// "My Dir" must become the folder my_dir: lower case, with the space made an underscore.
		String out = run("My Dir\n", 0, "install");
		assertEquals(0, exit, out);
		assertInstalled(new File(home, "my_dir"));
		assertTrue(startAgent(new File(home, "my_dir")).contains("xmlsender stand-in: agent"));
	}

	@Test
	void enterTakesTheDefaultFolderUnderAHomeWithSpaces() throws Exception
	{
		// Moving home to a subfolder before run puts a space in user.home.
		home = new File(home, "my home");
		home.mkdir();
		String out = run("\n", 0, "install");
		assertEquals(0, exit, out);
		assertInstalled(new File(home, install.defaultdir));
		assertTrue(startAgent(new File(home, install.defaultdir)).contains("xmlsender stand-in: agent"));
	}

	@Test
	void tarThatCannotStartOrFailsFailsTheInstall() throws Exception
	{
		// The temp home holds no tar, so tar cannot be started; the second run uses a tar that
		// exits with 2.
		path = home.getPath();
		String out = run("dir\n", 0, "install");
		assertEquals(1, exit, out);
		assertFalse(out.contains("Successfully installed"), out);
		path = fakeTar("exit 2\n");
		out = run("dir\n", 0, "install");
		assertEquals(1, exit, out);
		assertFalse(out.contains("Successfully installed"), out);
	}

	@Test
	void tarListingOnStandardErrorDoesNotHang() throws Exception
	{
		// lists on standard error, as bsdtar -v does, then runs the real tar
		path = fakeTar("yes x/file | head -n 50000 >&2\nPATH=${PATH#*:}\nexec tar \"$@\"\n");
		// The 50000 lines on standard error would fill a pipe if nothing read them; the fake
		// script drops its own folder from PATH before running the real tar.
		String out = run("dir\n", 0, "install");
		assertEquals(0, exit, out);
		assertInstalled(new File(home, "dir"));
	}

	@Test
	void updateDeletesTheWindowsScripts() throws Exception
	{
		File dir = new File(home, "old");
		dir.mkdir();
		String[] bats = {"wininstserv.bat", "winremserv.bat", "startagent.bat"};
		// These files only exist beforehand, so the install must delete them while updating the
		// folder.
		for(String b : bats) assertTrue(new File(dir, b).createNewFile());
		String out = run("old\n", 0, "install");
		assertTrue(out.contains("The install directory exists, the software will be updated"), out);
		for(String b : bats) assertFalse(new File(dir, b).exists(), b);
	}

	@Test
	void noInputReportsAnErrorAndExitsOne() throws Exception
	{
		String out = run(null, 0, "install");
		assertTrue(out.contains("Error="), out);
		assertEquals(1, exit);
	}

	@Test
	void guiInstallTakesTheDefaultFolderFromTheDialog() throws Exception
	{
		// The gui argument shows a dialog; Enter accepts its default folder, which needs a display
		// for the key presses.
		String out = run(null, KeyEvent.VK_ENTER, "install", "gui");
		assertEquals(0, exit, out);
		assertInstalled(new File(home, install.defaultdir));
	}

	@Test
	void guiCancelInstallsNothing() throws Exception
	{
		// Escape cancels the dialog, so the install still exits with 0 but creates no folder.
		String out = run(null, KeyEvent.VK_ESCAPE, "install", "gui");
		assertEquals(0, exit, out);
		assertFalse(new File(home, install.defaultdir).exists());
	}

	@Test
	void macConsoleScriptsCallTheJavaOnThePath() throws Exception
	{
		String out = run("mac\n", 0, "-Dos.name=Mac OS X", "-Djava.awt.headless=true", "install");
		assertEquals(0, exit, out);
		assertInstalled(new File(home, "mac"));
		assertTrue(startAgent(new File(home, "mac")).contains("xmlsender stand-in: agent"));
	}

	@Test
	void fontsAreScaledAndTruncated()
	{
		try
		{
			// 12 times 1.5 gives 18, and 13 times 1.25 gives 16.25, which is cut to 16.
			UIManager.put("Label.font", new Font("Dialog", Font.PLAIN, 12));
			install.IncreaseGlobalFonts(1.5);
			assertEquals(18, UIManager.getFont("Label.font").getSize());
			UIManager.put("Label.font", new Font("Dialog", Font.PLAIN, 13));
			install.IncreaseGlobalFonts(1.25);
			assertEquals(16, UIManager.getFont("Label.font").getSize());
			Font font = UIManager.getFont("Label.font");
			// 16 times 1.009 is about 16.14, still 16 once cut, so the same Font object must
			// remain.
			install.IncreaseGlobalFonts(1.009);
			assertSame(font, UIManager.getFont("Label.font"));
		}
		finally
		{
			// Putting null for every key clears the overrides, so later tests see the look and
			// feel's own fonts.
			for(Object key : UIManager.getLookAndFeelDefaults().keySet()) UIManager.put(key, null);
		}
	}
}
