/*
 * Starts the player in this JVM before each test, with the ini file deleted and MidiPlayer.dev
 * cleared, then finds its frame by title and works its Swing controls through find, item and
 * click, which act on the event thread. Playback checks read the shared played buffer, where the
 * MIDI output prints each short message, such as "144 0 60 100" (note on, channel 0, key 60,
 * velocity 100). midi and style write small sequences into the temporary folder for File > Open.
 * Anything that happens later, on the event thread or in the play thread, is waited for with
 * await, which fails after 10 s. run starts a separate JVM with its own user.home, and after each
 * test every window is disposed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the player's real window under a display; the paths that end in System.exit run the
 * program as its own process. What the MIDI device stand-in prints shows what was played.
 */
public class MidiPlayerTest {

	/**
	 * window() matches this exactly against frame titles to find the main window.
	 */
	static final String TITLE="MIDI and Style Player";
	/**
	 * This buffer lives for the whole class, so start() resets it for each test, and count() and
	 * the contains checks search it.
	 */
	static final ByteArrayOutputStream played=new ByteArrayOutputStream();
	/**
	 * Deleted before each test so every start begins without a saved scale factor or device.
	 */
	static final File ini=new File(System.getProperty("user.home"), "Application Data/midiplayer/MidiAndStylePlayer.ini");

	@Rule public TemporaryFolder tmp=new TemporaryFolder();
	JFrame frame;

	@BeforeClass
	public static void capture(){
		// Autoflush makes each printed line reach the buffer at once, so polling from the test
		// thread sees it.
		System.setOut(new PrintStream(played, true));
	}

	@Before
	public void start() throws Exception {
		ini.delete();
		// The static field keeps its value between tests in this JVM, so a device chosen in one
		// test would carry into the next.
		MidiPlayer.dev="";
		played.reset();
		MidiPlayer.main(new String[0]);
		// window() polls, so the frame may appear some time after main returns.
		frame=(JFrame)window(TITLE);
	}

	@After
	public void close() throws Exception {
		// Runs on the event thread and waits, so the next test's start finds none of this test's
		// windows still showing.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w: Window.getWindows()) w.dispose();
		});
	}

	@Test
	public void startOpensTheWindow(){
		// The first entry of each row is the menu's name, and the rest are its items in order.
		String[][] menus={{"File", "Open", "Exit"}, {"View", "Normal", "Large", "XL", "XXL", "XXXL", "XXXXL"},
			{"Setup", "MIDI Setup"}, {"Help", "Online Help", "Help", "Technical Help", "Check for new Version", "Registration", "About"}};
		JMenuBar bar=frame.getJMenuBar();
		assertEquals(menus.length, bar.getMenuCount());
		for (int i=0;i<menus.length;i++){
			List<String> items=new ArrayList<String>();
			for (Component c: bar.getMenu(i).getMenuComponents()){
				// Separators are menu components too but are not JMenuItems, so they are left out.
				if (c instanceof JMenuItem) items.add(((JMenuItem)c).getText());
			}
			assertEquals(menus[i][0], bar.getMenu(i).getText());
			assertEquals(Arrays.asList(menus[i]).subList(1, menus[i].length), items);
		}
		assertFalse(find(frame, JButton.class, "Play").isEnabled());
		assertFalse(find(frame, JButton.class, "Stop").isEnabled());
		assertNotNull(find(frame, JCheckBox.class, "Loop"));
		assertTrue(find(frame, JCheckBox.class, "All").isSelected());
		// With null text, find returns the first combo box in the component tree.
		assertNotNull(find(frame, JComboBox.class, null));
		assertNotNull(find(frame, JButton.class, "Exit"));
		assertEquals(16, new ImageIcon(frame.getIconImage()).getIconWidth());
	}

	@Test
	public void openMidiFileShowsItsLengthAndRefusesOtherFiles() throws Exception {
		JFileChooser fc=chooser();
		List<String> filters=new ArrayList<String>();
		for (FileFilter f: fc.getChoosableFileFilters()){
			// The accept-all filter is not a FileNameExtensionFilter and is skipped; the others
			// become text such as "MIDI Files [mid, kar]".
			if (f instanceof FileNameExtensionFilter)
				filters.add(f.getDescription()+" "+Arrays.toString(((FileNameExtensionFilter)f).getExtensions()));
		}
		assertTrue(filters.contains("MIDI Files [mid, kar]"));
		assertTrue(filters.contains("Style Files [sty, prs, bcs, sst, pst, pcs, fps]"));
		choose(fc, midi());
		JLabel lab=find(frame, JLabel.class, null);
		// midi() ends at tick 2640, which is 2.75 s at the default 120 beats a minute with 480
		// ticks a beat; the player shows this as 0:02.
		assertEquals("0:02", lab.getText());
		assertTrue(find(frame, JButton.class, "Play").isEnabled());
		assertFalse(find(frame, JCheckBox.class, "Loop").isEnabled());
		assertFalse(find(frame, JCheckBox.class, "All").isEnabled());
		assertFalse(find(frame, JComboBox.class, null).isEnabled());

		File txt=tmp.newFile("notes.mid");
		Files.write(txt.toPath(), "not a MIDI file".getBytes());
		// The .mid name passes the filter, but the content is not MIDI, so the same label now
		// reads "Invalid File".
		choose(chooser(), txt);
		assertEquals("Invalid File", lab.getText());
	}

	@Test
	public void openStyleFileListsItsParts() throws Exception {
		choose(chooser(), style());
		JComboBox<?> parts=find(frame, JComboBox.class, null);
		List<Object> names=new ArrayList<Object>();
		for (int i=0;i<parts.getItemCount();i++) names.add(parts.getItemAt(i));
		// style() also writes the markers "SFF2" and "SInt", but only the three part names are
		// offered.
		assertEquals(Arrays.asList("Intro A", "Main A", "Main B"), names);
		assertTrue(find(frame, JCheckBox.class, "Loop").isEnabled());
		assertTrue(find(frame, JCheckBox.class, "All").isEnabled());
		assertTrue(parts.isEnabled());
	}

	@Test
	public void playStopAndContinue() throws Exception {
		choose(chooser(), midi());
		JButton play=find(frame, JButton.class, "Play");
		JButton stop=find(frame, JButton.class, "Stop");
		JLabel lab=find(frame, JLabel.class, null);
		click(play);
		// The regex allows an elapsed time from 0:00 to 0:09 against the 0:02 total.
		await(() -> lab.getText().matches("0:0\\d / 0:02"));
		await(() -> played.toString().contains("144 0 60 100"));
		click(stop);
		assertEquals("Continue", stop.getText());
		assertTrue(play.isEnabled());
		// Cleared so the checks below see only what Continue plays.
		played.reset();
		// a user's Continue comes after the stopped play thread's next 200 ms poll has ended it
		Thread.sleep(400);
		click(stop);
		assertEquals("Stop", stop.getText());
		// at the end the controls come back
		await(() -> play.isEnabled() && !stop.isEnabled());
		// Continue went on where Stop left, so the first note is not played again.
		assertFalse(played.toString().contains("144 0 60 100"));
		// Key 65 is the last note, at tick 2400 (2.5 s).
		assertTrue(played.toString().contains("144 0 65 100"));
	}

	@Test
	public void styleWithAllShowsTheCurrentPart() throws Exception {
		choose(chooser(), style());
		JButton play=find(frame, JButton.class, "Play");
		JLabel lab=find(frame, JLabel.class, null);
		click(play);
		// With All selected, the label names each part as it plays; Play turns back on once the
		// last part is done.
		await(() -> "Main A".equals(lab.getText()));
		await(() -> "Main B".equals(lab.getText()));
		await(() -> play.isEnabled());
	}

	@Test
	public void loopPlaysOnePartUntilStop() throws Exception {
		choose(chooser(), style());
		JCheckBox loop=find(frame, JCheckBox.class, "Loop");
		JCheckBox all=find(frame, JCheckBox.class, "All");
		JButton play=find(frame, JButton.class, "Play");
		// invokeAndWait lets the checkbox listeners finish before the asserts: Loop and All clear
		// each other, and Loop renames Play.
		SwingUtilities.invokeAndWait(() -> loop.setSelected(true));
		assertFalse(all.isSelected());
		assertEquals("Loop", play.getText());
		SwingUtilities.invokeAndWait(() -> all.setSelected(true));
		assertFalse(loop.isSelected());
		assertEquals("Play", play.getText());
		SwingUtilities.invokeAndWait(() -> {
			loop.setSelected(true);
			// Index 1 is "Main A", whose note is key 62 (60+2*1).
			find(frame, JComboBox.class, null).setSelectedIndex(1);
		});
		click(play);
		// Three key-62 notes mean the half-second part has repeated at least three times.
		await(() -> count("144 0 62 100")>=3);
		click(find(frame, JButton.class, "Stop"));
		assertNull(MidiPlayer.seq);
		// Keys 60 and 64 belong to Intro A and Main B, so the loop never left Main A.
		assertEquals(0, count("144 0 60 100"));
		assertEquals(0, count("144 0 64 100"));
	}

	@Test
	public void viewScalesTheWindowAndTheNextStartAppliesTheSavedFactor() throws Exception {
		int w=frame.getWidth();
		JButton play=find(frame, JButton.class, "Play");
		int size=play.getFont().getSize();
		click(item(frame, "View", "Large"));
		// Large scales by 1.148. The width is allowed 2 px for rounding, and the font size is
		// rounded to the nearest point: 12 gives 13.776+0.5, so 14.
		assertEquals(w*1.148, frame.getWidth(), 2);
		assertEquals((int)(size*1.148+0.5), play.getFont().getSize());
		click(item(frame, "View", "XXXXL"));
		// XXXXL is 1.148^5, about 1.994 times the Normal width, not a product with the earlier
		// Large step.
		assertEquals(w*Math.pow(1.148, 5), frame.getWidth(), 3);
		click(item(frame, "View", "Normal"));
		assertEquals(w, frame.getWidth(), 2);

		close();
		// 1.317904 is 1.148^2, the XL factor, written as the first line of the ini.
		Files.write(ini.toPath(), "1.317904\n".getBytes());
		MidiPlayer.main(new String[0]);
		assertEquals(w*1.317904, window(TITLE).getWidth(), 2);
	}

	@Test
	public void midiSetupRefusesInputOnlyDevicesAndPlaysThroughTheChosenOne() throws Exception {
		JList<?> devs=setup();
		// With nothing saved, the list starts on the player's default sequencer entry.
		assertEquals(MidiPlayer.def_seq, String.valueOf(devs.getSelectedValue()));
		select(devs, "Stub MIDI In");
		// Choosing a device with no receivers is refused at once with an error box.
		ok(window("MIDI Device Error"));
		// invokeLater because OK opens the modal error box again, and invokeAndWait would block
		// until it closed.
		SwingUtilities.invokeLater(() -> find(SwingUtilities.getWindowAncestor(devs), JButton.class, "OK").doClick());
		ok(window("MIDI Device Error"));
		// After both refusals, the setup dialog is still open.
		assertTrue(devs.isShowing());
		select(devs, "Stub MIDI Out");
		ok(SwingUtilities.getWindowAncestor(devs));
		// The choice is stored after the dialog's OK returns, so it is polled for.
		await(() -> "Stub MIDI Out".equals(MidiPlayer.dev));

		choose(chooser(), midi());
		JButton play=find(frame, JButton.class, "Play");
		click(play);
		await(() -> played.toString().contains("144 0 60 100"));
		assertFalse(MidiPlayer.defMIDI);
		// Playback now goes through the chosen device instead of the default one.
		assertEquals("Stub MIDI Out", MidiPlayer.midiDevice.getDeviceInfo().getName());
		click(find(frame, JButton.class, "Stop"));

		JList<?> again=setup();
		assertEquals("Stub MIDI Out", String.valueOf(again.getSelectedValue()));
		// OK with no row selected closes and keeps the device.
		SwingUtilities.invokeAndWait(() -> again.clearSelection());
		ok(SwingUtilities.getWindowAncestor(again));
		assertFalse(again.isShowing());
		assertEquals("Stub MIDI Out", MidiPlayer.dev);
	}

	@Test
	public void helpShowsTheReadmeOnceAndOnlineHelpOpensItsAddress() throws Exception {
		click(item(frame, "Help", "Help"));
		Window help=window("Help");
		// The readme is read from the working directory, as Help reads its file.
		String readme=new String(Files.readAllBytes(new File("readme.txt").toPath()), "UTF-8");
		assertEquals(readme, find(help, JTextArea.class, null).getText());
		assertTrue(Help.aktiv);
		click(item(frame, "Help", "Help"));
		// Choosing Help again while aktiv is set opens no second window.
		assertEquals(1, showing("Help").size());
		SwingUtilities.invokeAndWait(() -> help.dispose());
		// aktiv is cleared by the windowClosed listener, which runs later on the event thread.
		await(() -> !Help.aktiv);

		// Where the system has a browser, the page opens in it instead of the error box.
		assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		// invokeLater because the Browser Error box is modal and would block the test thread until
		// closed.
		SwingUtilities.invokeLater(() -> item(frame, "Help", "Online Help").doClick());
		Window box=window("Browser Error");
		assertNotNull(find(box, JLabel.class, "The page http://www.midiplayer.example/software/player/help.htm could not be opened."));
		ok(box);
	}

	@Test
	public void registrationOpensOnce() throws Exception {
		click(item(frame, "Help", "Registration"));
		Window regis=window("Registration");
		assertTrue(Regis.aktiv);
		click(item(frame, "Help", "Registration"));
		// A second Registration click while aktiv is set opens no second box.
		assertEquals(1, showing("Registration").size());
		click(find(regis, JButton.class, "OK"));
		assertFalse(regis.isShowing());
		await(() -> !Regis.aktiv);
	}

	@Test
	public void aboutShowsNameVersionAndAddresses() throws Exception {
		// About is modal, so the click must not block this thread.
		SwingUtilities.invokeLater(() -> item(frame, "Help", "About").doClick());
		Window about=window("About");
		String text=find(about, JLabel.class, null).getText();
		for (String s: new String[]{"MIDI and Style Player 1.14", "© 2005-2020 Ole Brandt", "ole@midiplayer.example",
			"http://www.midiplayer.example/software/player"}){
			assertTrue(text, text.contains(s));
		}
		ok(about);
	}

	@Test
	public void hiddenPlayPlaysTheFileAndExits() throws Exception {
		// The first and last notes both appear only if the hidden run played the file to its end
		// before exiting.
		String out=run(tmp.newFolder(), "MidiPlayer", midi().getPath(), "play", "hidden");
		assertTrue(out.contains("144 0 60 100"));
		assertTrue(out.contains("144 0 65 100"));
	}

	@Test
	public void partPlaysItsCountThenExitsAndAnUnknownPartExitsAtOnce() throws Exception {
		File home=tmp.newFolder();
		// "part:MA:2" names Main A with a count of 2.
		String out=run(home, "MidiPlayer", style().getPath(), "play", "hidden", "part:MA:2");
		// Splitting with -1 keeps trailing empty pieces, so pieces minus one is the number of
		// matches, and exactly two Main A notes may appear.
		assertEquals(2, out.split("144 0 62 100", -1).length-1);
		assertFalse(out.contains("144 0 60 100"));
		assertFalse(out.contains("144 0 64 100"));
		// LoopStopListener prints "count/rounds" at each marker.
		Matcher rounds=Pattern.compile("2/(\\d)").matcher(out);
		int last=0;
		while (rounds.find()){
			// Each printed round number must be larger than the one before.
			assertTrue(Integer.parseInt(rounds.group(1))>last);
			last=Integer.parseInt(rounds.group(1));
		}
		assertTrue(last>=2);

		out=run(home, "MidiPlayer", style().getPath(), "play", "hidden", "part:MZ:1");
		// An unknown part plays no note at all; even "144 0" is absent.
		assertFalse(out.contains("144 0"));

		// The last part has no marker after it, so the run ends at the end of the track.
		out=run(home, "MidiPlayer", style().getPath(), "play", "hidden", "part:MB:1");
		assertTrue(out.contains("144 0 64 100"));
	}

	@Test
	public void closingStopsPlaybackAndSavesTheIni() throws Exception {
		File home=tmp.newFolder();
		File saved=new File(home, "Application Data/midiplayer/MidiAndStylePlayer.ini");
		saved.getParentFile().mkdirs();
		// Seeds the child's home with scale 1.0 and a device, so saving has to overwrite both
		// lines.
		Files.write(saved.toPath(), "1.0\nStub MIDI Out".getBytes());
		String out=run(home, MidiPlayerTest.class.getName(), midi().getPath(), "play");
		assertTrue(out.contains("144 0 60 100"));
		// The window is closed before the last note at 2.5 s, so playback must stop there.
		assertFalse(out.contains("144 0 65 100"));
		List<String> lines=Files.readAllLines(saved.toPath());
		// The saved factor is the XL step chosen by main below, 1.148^2.
		assertEquals(1.148*1.148, Double.parseDouble(lines.get(0)), 0.001);
		assertEquals("Stub MIDI Out", lines.get(1));
	}

	/**
	 * Run as its own process by closingStopsPlaybackAndSavesTheIni: View > XL, then the window is
	 * closed while playing (the Exit button is disabled then).
	 */
	public static void main(String[] args) throws Exception {
		MidiPlayer.main(args);
		JFrame f=(JFrame)window(TITLE);
		// The wait lets the first note, at tick 0, be played before the window is closed.
		Thread.sleep(300);
		click(item(f, "View", "XL"));
		// Sends the same event as the window's close box, on the event thread.
		SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
	}


	static String run(File home, String... args) throws Exception {
		// The child runs the same Java binary and class path, with user.home pointing at the given
		// folder so its ini stays apart from the user's.
		List<String> cmd=new ArrayList<String>(Arrays.asList(System.getProperty("java.home")+"/bin/java",
			"-Duser.home="+home, "-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		File out=new File(home, "out.txt");
		// Standard output and errors both go to out.txt in that folder.
		Process p=new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		boolean ended=p.waitFor(30, TimeUnit.SECONDS);
		String printed=new String(Files.readAllBytes(out.toPath()));
		// The output is the failure message; because of &&, exitValue, which would throw while the
		// process still runs, is only called once it has ended.
		assertTrue(printed, ended && p.exitValue()==0);
		return printed;
	}

	File midi() throws Exception {
		Sequence s=new Sequence(Sequence.PPQ, 480);
		Track t=s.createTrack();
		// Keys 60 to 65, one per beat of 480 ticks, each lasting half a beat.
		for (int i=0;i<6;i++) note(t, 60+i, i*480, 240);
		return write(s, "song.mid");
	}

	// Parts of half a second; each note comes a little after its part's marker.
	File style() throws Exception {
		Sequence s=new Sequence(Sequence.PPQ, 480);
		Track t=s.createTrack();
		marker(t, "SFF2", 0);
		marker(t, "SInt", 0);
		String[] parts={"Intro A", "Main A", "Main B"};
		for (int i=0;i<parts.length;i++){
			// Part markers fall at ticks 480, 960 and 1440; each note starts 240 ticks later and
			// lasts 120 ticks.
			marker(t, parts[i], 480+i*480);
			note(t, 60+2*i, 480+i*480+240, 120);
		}
		return write(s, "style.sty");
	}

	File write(Sequence s, String name) throws Exception {
		File f=new File(tmp.getRoot(), name);
		// Written as a type 0 (single-track) MIDI file.
		MidiSystem.write(s, 0, f);
		return f;
	}

	static void marker(Track t, String text, long tick) throws Exception {
		// Meta type 6 is the standard MIDI marker event.
		t.add(new MidiEvent(new MetaMessage(6, text.getBytes(), text.length()), tick));
	}

	static void note(Track t, int key, long tick, long length) throws Exception {
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, key, 100), tick));
		// Note-offs print as "128 0 key 0", so searches for velocity 100 match only note-ons.
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, key, 0), tick+length));
	}

	static int count(String line){
		// Splitting with -1 keeps trailing empty pieces, so the count is right even when the line
		// is at the very end.
		return played.toString().split(line, -1).length-1;
	}

	JFileChooser chooser() throws Exception {
		// invokeLater because the file dialog is modal; the test thread then waits for it by its
		// title.
		SwingUtilities.invokeLater(() -> item(frame, "File", "Open").doClick());
		return find(window("Select MIDI or Style File"), JFileChooser.class, null);
	}

	static void choose(JFileChooser fc, File f) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Approving on the event thread closes the dialog as if the user had pressed Open.
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		// File > Open goes on to open the file once the dialog has closed.
		SwingUtilities.invokeAndWait(() -> {});
	}

	JList<?> setup() throws Exception {
		SwingUtilities.invokeLater(() -> item(frame, "Setup", "MIDI Setup").doClick());
		return find(window("MIDI Setup"), JList.class, null);
	}

	static void select(JList<?> devs, String name) throws Exception {
		for (int i=0;i<devs.getModel().getSize();i++){
			if (devs.getModel().getElementAt(i).toString().equals(name)){
				final int index=i;
				// invokeLater because a refused device opens a modal error box from the selection
				// listener.
				SwingUtilities.invokeLater(() -> devs.setSelectedIndex(index));
			}
		}
		// A modal box pumps the event queue itself, so this empty task still runs and select
		// returns while such a box is showing.
		SwingUtilities.invokeAndWait(() -> {});
	}

	static void ok(Window w) throws Exception {
		click(find(w, JButton.class, "OK"));
	}

	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	static JMenuItem item(JFrame f, String menu, String text){
		for (Component c: find(f, JMenu.class, menu).getMenuComponents()){
			if (c instanceof JMenuItem && ((JMenuItem)c).getText().equals(text)) return (JMenuItem)c;
		}
		// A missing item gives null, which click turns into a NullPointerException.
		return null;
	}

	static <T extends Component> T find(Component c, Class<T> type, String text){
		// Only buttons and labels have text that can match, so a non-null text never matches any
		// other type.
		String t=c instanceof AbstractButton ? ((AbstractButton)c).getText() : c instanceof JLabel ? ((JLabel)c).getText() : null;
		if (type.isInstance(c) && (text==null || text.equals(t))) return type.cast(c);
		// A JMenu's items sit in its popup, not among its own components, so they are reached
		// through getMenuComponents.
		Component[] kids=c instanceof JMenu ? ((JMenu)c).getMenuComponents()
			: c instanceof Container ? ((Container)c).getComponents() : new Component[0];
		for (Component k: kids){
			// Depth-first, so the first match in component order wins.
			T found=find(k, type, text);
			if (found!=null) return found;
		}
		return null;
	}

	static String title(Window w){
		return w instanceof Frame ? ((Frame)w).getTitle() : w instanceof Dialog ? ((Dialog)w).getTitle() : null;
	}

	static List<Window> showing(String title){
		List<Window> found=new ArrayList<Window>();
		for (Window w: Window.getWindows()){
			// Disposed or hidden windows stay in getWindows but are not counted.
			if (w.isShowing() && title.equals(title(w))) found.add(w);
		}
		return found;
	}

	static Window window(String title) throws Exception {
		// Waits up to 10 s for a showing window with that title, then returns the first one found.
		await(() -> !showing(title).isEmpty());
		return showing(title).get(0);
	}

	static void await(Callable<Boolean> done) throws Exception {
		long end=System.currentTimeMillis()+10000;
		// Polls every 50 ms and fails with "timed out" once 10 s have passed.
		while (!done.call()){
			assertTrue("timed out", System.currentTimeMillis()<end);
			Thread.sleep(50);
		}
	}
}
