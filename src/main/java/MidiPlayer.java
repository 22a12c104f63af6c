/*
 * Opens a MIDI file through javax.sound.midi and checks whether it is a single-track style file
 * with named part markers. It then plays the file in a small Swing window, either whole or by
 * looping one chosen part. Command-line arguments can open a file at start, start playback, keep
 * the window hidden, or pick a part and a repeat count after which the program exits. Playback
 * starts on its own thread in run, and the sequencer, the loaded sequence, the part tables and the
 * widgets are static fields shared by the event thread, the playback thread and the meta-event
 * listeners. A two-line ini file holds the view scale and the output device name; the constructor
 * reads it and closeWin writes it. setMIDIa has to run before setMIDIb, because setMIDIb searches
 * the device list that setMIDIa fills.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Track;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

 class MidiPlayer extends JFrame
	implements ActionListener, ItemListener, Runnable {

	private String copyright="© 2005-2020 Ole Brandt";
	private String email="ole@midiplayer.example";
	private String www="http://www.midiplayer.example/software/player";
	private String ver="1.14";
	private String app_name="MIDI and Style Player";


	/**
	 * Settings live in a midiplayer folder inside "Application Data" under the user's home, and
	 * the constructor creates both folders when they are absent.
	 */
	protected static String sep=System.getProperty("file.separator");
 	private static File appDataDir=new File(System.getProperty("user.home"),"Application Data");
	private static File iniDir=new File(System.getProperty("user.home"),"Application Data"+sep+"midiplayer");

	private JMenuBar bar;
	private static JMenu filerMenu;
	private static JMenu viewMenu; 
	private static JMenu setupMenu; 
	private static JMenu helpMenu;
	private JMenuItem open, exit, w0, w1, w2, w3, w4, w5;
	private JMenuItem MIDIsetup;
	private JMenuItem onlineHelp, help, tech_help, regis, about, checkNew;
	private static JButton playB, stopB, closeB;
	private static JCheckBox loopC, allC;
	private static JComboBox<String> s_partC;
	private static JLabel lab;
	private static String labtxt;

	private Image icon=Toolkit.getDefaultToolkit().getImage("icon.gif");
	private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	/**
	 * view is the scale currently applied relative to the packed size, and view_ini is the scale
	 * read from the ini file. step is the factor between neighbouring View sizes, and set_once
	 * keeps menu fonts from being scaled more than once per resize.
	 */
	private double view=1.0;
	private double view_ini=1.0;
	private double step;
	private boolean set_once=false;

	private static File infile;
	private static Sequence sequence;
	private static boolean s_file;
	static Sequencer seq;
	static MidiDevice.Info[] infos;
	static MidiDevice midiDevice;
	static String def_seq;
	protected static boolean defMIDI;
	static String dev="";
	private Thread playThread;
	/**
	 * When cont is true, playEntire resumes from cont_pos, the tick saved by Stop, instead of from
	 * tick 0.
	 */
	private boolean cont=true;
	private int cont_pos;

	private static boolean autoopen;
	private static boolean filelad;
	private static boolean autoplay;
	private static boolean hidden;
	private static boolean part;
	private static String stylepart;
	/**
	 * These are parallel tables indexed by part order in the style file, and part i spans ticks
	 * from startPos[i] up to but not including endPos[i].
	 */
	private static int loopnumber;
	private static String[] stypartName;
	private static long[] startPos;
	private static long[] endPos;


	/**
	 * args[0] is the file to open, and later arguments may be "play", "hidden" or
	 * "part:<name>:<count>" in any order.
	 */
	public static void main(String[] args){
		if (args.length!=0){
		infile=new File(args[0]);
		autoopen=true;

			for (int i=1;i<args.length;i++){
				if (args[i].equals("play")){
					autoplay=true;
				}
				else if (args[i].equals("hidden")){
					hidden=true;
				}

				else if (args[i].startsWith("part")){
					part=true;
					// For "part:MA:3" this yields stylepart "MA" and loopnumber 3; a part argument
					// with fewer than two colons or a non-numeric count throws here, before any
					// window is built.
					String[] splitpart=args[i].split(":");
					stylepart=splitpart[1];
					loopnumber=Integer.parseInt(splitpart[2]);
					// Counts of zero or less are raised to 1, so the sequencer loop count of
					// loopnumber-1 is never negative.
					if (loopnumber<=0) loopnumber=1;
				}
			}
		}
		new MidiPlayer();
	}


	MidiPlayer() {
		super("MIDI and Style Player");

		addWindowListener(new WindowAdapter(){
 		public void windowClosing(WindowEvent e){closeWin();}});

		// Any failure here, such as a missing ini file or an unparsable first line, is ignored and
		// the defaults stay: scale 1.0 and an empty device name, which selects the default
		// sequencer.
		try{
			if (!appDataDir.exists()) appDataDir.mkdir();
			if (!iniDir.exists()) iniDir.mkdir();
			File f = new File(iniDir,"MidiAndStylePlayer.ini");
			BufferedReader in=new BufferedReader(new FileReader(f.getAbsolutePath()));
			String line;
			int linenumber=0;
			do{
				line=in.readLine();
				// The first line of the file holds the scale and the second the device string;
				// further lines are read and discarded.
				if (linenumber==0 && line!=null) view_ini=Double.parseDouble(line);
				if (linenumber==1 && line!=null) dev=line;
				linenumber++;
			}while(line!=null);
			in.close();
		}catch (Exception x){}

		bar=new JMenuBar();
		setJMenuBar(bar);

		filerMenu=new JMenu("File");

 			open=new JMenuItem("Open");
 			open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
 			open.addActionListener(this);
 			filerMenu.add(open);

 			filerMenu.addSeparator();

 			exit=new JMenuItem("Exit");
 			exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
 			exit.addActionListener(this);
 			filerMenu.add(exit);

 			bar.add(filerMenu);


 		viewMenu=new JMenu("View");

 			w0=new JMenuItem("Normal");
 			w0.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, ActionEvent.CTRL_MASK));
 			w0.addActionListener(this);
 			viewMenu.add(w0);

 			w1=new JMenuItem("Large");
 			w1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.CTRL_MASK));
 			w1.addActionListener(this);
 			viewMenu.add(w1);
	
 			w2=new JMenuItem("XL");
 			w2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, ActionEvent.CTRL_MASK));
 			w2.addActionListener(this);
 			viewMenu.add(w2);

 			w3=new JMenuItem("XXL");
 			w3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, ActionEvent.CTRL_MASK));
 			w3.addActionListener(this);
 			viewMenu.add(w3);

 			w4=new JMenuItem("XXXL");
 			w4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, ActionEvent.CTRL_MASK));
 			w4.addActionListener(this);
 			viewMenu.add(w4);

 			w5=new JMenuItem("XXXXL");
 			w5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, ActionEvent.CTRL_MASK));
 			w5.addActionListener(this);
 			viewMenu.add(w5);


 		bar.add(viewMenu);


 		setupMenu=new JMenu("Setup");

 			MIDIsetup=new JMenuItem("MIDI Setup");
 			MIDIsetup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
 			MIDIsetup.addActionListener(this);
 			setupMenu.add(MIDIsetup);

 		bar.add(setupMenu);


 		helpMenu=new JMenu("Help");

 			onlineHelp=new JMenuItem("Online Help");
 			onlineHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
 			onlineHelp.addActionListener(this);
 			helpMenu.add(onlineHelp);
	
 			help=new JMenuItem("Help");
 			help.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
 			help.addActionListener(this);
 			helpMenu.add(help);

 			tech_help=new JMenuItem("Technical Help");
 			tech_help.addActionListener(this);
 			helpMenu.add(tech_help);

 			helpMenu.addSeparator();

 			checkNew=new JMenuItem("Check for new Version");
 			checkNew.addActionListener(this);
 			helpMenu.add(checkNew);

 			regis=new JMenuItem("Registration");
 			regis.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
 			regis.addActionListener(this);
 			helpMenu.add(regis);

 			about=new JMenuItem("About");
 			about.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
 			about.addActionListener(this);
 			helpMenu.add(about);

 		bar.add(helpMenu);


		// The window has two columns: Play, Stop and the status label on the left, and the part
		// list, the Loop/All boxes and Exit on the right.
		setLayout(new GridLayout(1,2,5,0));
		JPanel header=new JPanel();
		header.setLayout(new GridLayout(3,1,0,0));
 	
 			playB=new JButton("Play");
 			playB.setEnabled(false);
 			playB.addActionListener(this);
 			header.add(playB);
			stopB=new JButton("Stop");
			stopB.setEnabled(false);
			stopB.addActionListener(this);
			header.add(stopB);
			lab=new JLabel("", javax.swing.SwingConstants.CENTER);
			header.add(lab);
		add(header);


		JPanel ihs=new JPanel();
			ihs.setLayout(new GridLayout(3,1,0,0));

			s_partC=new JComboBox<String>();
			s_partC.setEditable(false);
			ihs.add(s_partC);

			JPanel ihs2=new JPanel();
 			ihs2.setLayout(new GridLayout(1,2));
 				loopC=new JCheckBox("Loop");
 				loopC.addItemListener(this);
				ihs2.add(loopC);
				allC=new JCheckBox("All");
				allC.addItemListener(this);
				// All starts selected, so Play plays the whole file until Loop is ticked.
				allC.setSelected(true);
				ihs2.add(allC);
			ihs.add(ihs2);

			closeB=new JButton("Exit");
			closeB.addActionListener(this);
			ihs.add(closeB);
		add(ihs);


		setIconImage(icon);
		pack();
		// step is the fifth root of the screen-to-window ratio on the tighter axis, so five steps
		// (XXXXL) reach at most the screen size. A 400-pixel-wide window on a 1600-pixel screen
		// gives 4^0.2 ≈ 1.32, which the cap below lowers to 1.148.
		double w_step=Math.pow((double)screenSize.width/getWidth(), 0.2);
		double h_step=Math.pow((double)screenSize.height/getHeight(), 0.2);
		if (w_step>h_step) step=h_step;
		else step=w_step;
		if (step>1.148) step=1.148;
		setResizable(false);

		// Devices are resolved before the saved scale is applied, and resizeUI multiplies the
		// packed layout by view_ini.
		setMIDIa();
		setMIDIb();
		resizeUI(view_ini, this);

		if (hidden==true){
			setVisible(false);
		}
		else {
			setVisible(true);
		}


		// The file must be opened before the part lookup below, because openfile fills the list
		// that the lookup searches.
		if (autoopen){
			openfile();
		}

		if (part){
			loopC.setSelected(true);
			String s="";
 			// The first letter becomes a prefix and the rest is appended, so "MA" becomes "Main A"
 			// and "IB" becomes "Intro B"; an unknown letter adds no prefix but is still dropped.
 			if (stylepart.substring(0,1).equals("M")){
				s+="Main ";
			}
 			else if (stylepart.substring(0,1).equals("I")){
				s+="Intro ";
			}
			else if (stylepart.substring(0,1).equals("E")){
				s+="Ending ";
			}
 			else if (stylepart.substring(0,1).equals("F")){
				s+="Fill In ";
			}
			s+=stylepart.substring(1);
			int check=0;
			for (int i=0;i<s_partC.getItemCount();i++){
				if (s_partC.getItemAt(i).equals(s)){
					s_partC.setSelectedIndex(i);
					check=1;
				}
			}
 			// A part name not found in the list ends the program at once, which also happens when
 			// the file failed to load and the list is empty.
 			if (check==0) closeWin();
		}

		// Autoplay fires only if openfile succeeded, and it clicks Play so the normal button path
		// runs.
		if (filelad && autoplay){
			playB.doClick();
		}

	}


 	/**
 	 * Scales the fonts and sizes of cont and all its descendants by v, recursing into each child
 	 * container. Only the first entry multiplies view by v, so view keeps the absolute scale, and
 	 * menu fonts are scaled in that same entry while set_once stops the recursive calls from
 	 * scaling them again. Fonts round to the nearest point: size 12 at v 1.148 gives
 	 * (int)(13.776+0.5) = 14. Each View action resets set_once before calling this.
 	 */
 	public void resizeUI(double v, Container cont){
 	
 	  if (set_once==false){
			view*=v;
	 	  for (int j=0;j<bar.getMenuCount();j++){
 		 		final JMenu men=bar.getMenu(j);
				for (int k=0;k<men.getMenuComponentCount();k++){
 					final JMenuItem men2=men.getItem(k);
 	 	  		// getItem returns null for separators, so getFont throws there and the catch skips
 	 	  		// those entries.
 	 	  		try{
 						Font font= men2.getFont(); 
 						int size=font.getSize();
 						int style=font.getStyle();
						men2.setFont(new Font(null, style, (int)(size*v+0.5)));
					}catch(Exception z) { } 
				}
			}
			set_once=true;
 		}


 		Component[] comp=cont.getComponents();
 		Dimension dim=cont.getSize();
 		dim.height=(int)(v*dim.height+0.5);
 		dim.width=(int)(v*dim.width+0.5);
 		cont.setSize(dim);

 		for (int i=0;i<comp.length;i++){
 			try{
 				Font font= comp[i].getFont(); 
 				int size=font.getSize();
 				int style=font.getStyle();
				comp[i].setFont(new Font(null, style, (int)(size*v+0.5)));
			}catch(Exception z) { }
 	
			// A container's own size is scaled inside its recursive call, so only leaf components
			// are resized here.
			if (comp[i] instanceof Container){
 				resizeUI(v, (Container)comp[i]);
			}
 			else{
 				dim=comp[i].getSize();
				dim.height=(int)(v*dim.height+0.5);
				dim.width=(int)(v*dim.width+0.5);
				comp[i].setSize(dim);
			}
		}
		// This runs at every recursion level, and the last call, from the top level, centres the
		// frame on screen after its size has changed.
		setLocation(screenSize.width/2-this.getWidth()/2, screenSize.height/2-this.getHeight()/2);
	}


	/**
	 * Overwrites the ini file with the current cumulative scale and the device string, the two
	 * lines the constructor reads back; write errors are ignored.
	 */
	private void save(){
		try {
			File f1=new File(iniDir,"MidiAndStylePlayer.ini");
			BufferedWriter out=new BufferedWriter(new FileWriter(f1.getAbsolutePath(), false));
			out.write(""+view);
			out.newLine();
			out.write(dev);
			out.close();
		}
		catch (IOException i){}
	}


	/**
	 * Keeps Loop and All mutually exclusive and labels Play to match. Each setSelected on the
	 * other box fires a second event: ticking Loop clears All, and All's event then selects Loop,
	 * which is already selected. No further event follows, so the chain stops.
	 */
	public void itemStateChanged(ItemEvent ie){
		lab.setText("");
		if (ie.getSource()==loopC && loopC.isSelected()==true){
			allC.setSelected(false);
			playB.setText("Loop");
		}
		else if (ie.getSource()==loopC && loopC.isSelected()==false){
			allC.setSelected(true);
			playB.setText("Play");
		}

		else if (ie.getSource()==allC && allC.isSelected()==true){
			loopC.setSelected(false);
			playB.setText("Play");
		}
		else if (ie.getSource()==allC && allC.isSelected()==false){
			loopC.setSelected(true);
			playB.setText("Loop");
		}

	}


	public void actionPerformed(ActionEvent jsEvt){

		// After Setup is constructed, the device list and the device named by dev are looked up
		// again.
		if(jsEvt.getSource()==MIDIsetup){
			new Setup();
 			setMIDIa();
 			setMIDIb();
		}


		else if(jsEvt.getSource()==onlineHelp){
			new Browse(www+"/help.htm");
		}

		else if(jsEvt.getSource()==help){
			// A new Help window is made only while Help.aktiv is false, and Regis below uses the
			// same guard.
			if (Help.aktiv==false) new Help("readme.txt", www+"/help.htm");
		}

		else if(jsEvt.getSource()==tech_help){
			new Browse("http://www.midiplayer.example/articles/software_5.htm");
		}

		else if(jsEvt.getSource()==regis){
			if (Regis.aktiv==false) new Regis();
		}

		else if(jsEvt.getSource()==about){
			new About(copyright, email, www, ver, app_name);
		}

		else if(jsEvt.getSource()==checkNew){
			new Browse(www+"/index.htm#"+ver);
		}

		else if (jsEvt.getSource()==w0) {
 			set_once=false;
 			resizeUI(1/view, this);
		}
 		else if (jsEvt.getSource()==w1) {
 			set_once=false;
 			resizeUI(step/view, this);
		}
 		else if (jsEvt.getSource()==w2) {
 			set_once=false;
 			resizeUI(step*step/view, this);
		}
 		else if (jsEvt.getSource()==w3) {
 			set_once=false;
 			resizeUI(step*step*step/view, this);
		}
 		else if (jsEvt.getSource()==w4) {
 			set_once=false;
 			resizeUI(step*step*step*step/view, this);
		}
 		else if (jsEvt.getSource()==w5) {
 			set_once=false;
 			resizeUI(step*step*step*step*step/view, this);
		}



		else if(jsEvt.getSource()==open){
 			playB.setEnabled(false);
 			stopB.setEnabled(false);
			try{
	 			// Both filters are set in turn, and the style filter, set last, is the current one
	 			// when the dialog opens.
	 			JFileChooser fc = new JFileChooser("");
	 			fc.setDialogTitle("Select MIDI or Style File");
	 			FileNameExtensionFilter filter_midi = new FileNameExtensionFilter("MIDI Files", "mid", "kar");
	 			fc.setFileFilter(filter_midi);
	 			FileNameExtensionFilter filter_sty = new FileNameExtensionFilter("Style Files", XG.validExtensions);
	 			fc.setFileFilter(filter_sty);
 
 				int returnVal=fc.showOpenDialog(new JFrame());
 				if(returnVal==JFileChooser.APPROVE_OPTION){
	 				// The path is rebuilt from the chooser's current directory and the selected
	 				// file name. openfile reports its own parse errors and re-enables Play only
	 				// when the file loads.
	 				infile=new File(fc.getCurrentDirectory()+sep+fc.getSelectedFile().getName());
					openfile();
 				}


			}catch (Exception e){
 				lab.setText("Invalid File");
 			}
		}


		else if(jsEvt.getSource() == playB){
			// cont is cleared so run plays from tick 0, and a second click while playThread is set
			// does nothing.
			cont=false;	
			if (playThread==null){
 				setMIDIa();
 				setMIDIb();
				updateButtons(false);
				stopB.setText("Stop");
				playThread= new Thread(this);
				playThread.start();
			}
		}

		else if(jsEvt.getSource() == stopB){
			// Stop saves the tick position for Continue. s_r_null then releases the sequencer and
			// clears playThread, which ends the polling loop in playEntire.
			if (stopB.getText().equals("Stop") && playThread!=null){
				updateButtons(true);
				try{
 					cont_pos=(int)seq.getTickPosition(); 
					cont=false; 
					stopB.setText("Continue");
				}catch (Exception e){}
				s_r_null();
			}

			else if (stopB.getText().equals("Continue") && playThread==null){
				cont=true;
				playThread= new Thread(this);
				playThread.start();
				stopB.setText("Stop");
				updateButtons(false);
			}
		}


 		else if(jsEvt.getSource() == closeB || jsEvt.getSource()==exit){
			closeWin();
		}

	}


	/**
	 * Loads infile into sequence and sets up the controls for the file type. Plain MIDI files get
	 * Loop and the part list disabled and show their length. Style files fill the part list in
	 * table order, so the list index matches startPos and endPos. A parse failure shows "Invalid
	 * File" and leaves filelad unchanged.
	 */
	private static void openfile(){
		try{
			sequence=MidiSystem.getSequence(infile);
			playB.setEnabled(true);
			playB.setText("Play");
			s_partC.removeAllItems();
 			s_file=checkStyle();

			if (s_file==false){
				loopC.setSelected(false);
				loopC.setEnabled(false);
				allC.setSelected(true);
				allC.setEnabled(false);
				s_partC.setEnabled(false);
				// The length in whole seconds is split into minutes and zero-padded seconds, so
				// 125 seconds gives "2:05".
				int length = (int)(sequence.getMicrosecondLength()/1000000);
				int min_i=length/60;
				int sec_i=length-min_i*60;

				String sec_s=""+sec_i;
				if (sec_i<10) sec_s="0"+sec_s;
				labtxt=min_i+":"+sec_s;
				lab.setText(labtxt);
			}
			else {
				for (int i=0;i<stypartName.length;i++){
					if (stypartName[i]!=null) s_partC.addItem(stypartName[i]);
				}
				loopC.setEnabled(true);
				allC.setEnabled(true);
				allC.setSelected(true);
				s_partC.setEnabled(true);
				lab.setText("");
			}
			filelad=true;
		}
		catch (Exception e){
			lab.setText("Invalid File");
		}
	}


	/**
	 * true restores the idle state and false locks the controls during playback. The style
	 * controls change only for style files, so a plain MIDI file keeps them disabled.
	 */
	private static void updateButtons(boolean bol){
			playB.setEnabled(bol);
			closeB.setEnabled(bol);
 			filerMenu.setEnabled(bol);
				if (s_file==true){
					loopC.setEnabled(bol);
					allC.setEnabled(bol);
					s_partC.setEnabled(bol);
				}
	}


	/**
	 * Builds a fresh sequencer for each playback: either the default one connected to the default
	 * device, or an unconnected one whose transmitter feeds the receiver of midiDevice. Any
	 * failure, such as midiDevice being null because no device matched, shows "MIDI Device not
	 * ready" and re-enables the controls.
	 */
	public void run(){
		try{
				seq=null;
	
			if (defMIDI) seq=MidiSystem.getSequencer();
				
				else{
					seq=MidiSystem.getSequencer(false);
					seq.getTransmitter().setReceiver(midiDevice.getReceiver());
				}
				
			seq.open();
			seq.setSequence(sequence);
 		
			stopB.setEnabled(true);
			// playThread is set to this thread so Stop can end playback by clearing it. In loop
			// mode playLoop returns at once and run ends, but playThread stays set, so Play stays
			// inert until Stop clears it.
			playThread=Thread.currentThread();

			if (playThread != null && seq.isRunning()==false){

				if (loopC.isSelected()==true && s_file==true) playLoop() ;
			
				else playEntire();
			}

		}catch(Exception e){
			System.out.println("Error");
			lab.setText("MIDI Device not ready");
			updateButtons(true);
		}
	}


	/**
	 * Loops the part chosen in s_partC, whose index addresses startPos and endPos directly. The
	 * loop ends one tick before the next part starts, or at the last tick when the part runs to
	 * the end of the track.
	 */
	private void playLoop(){
		seq.start();
		seq.setTickPosition(startPos[s_partC.getSelectedIndex()]);
		seq.setLoopStartPoint(startPos[s_partC.getSelectedIndex()]);

		if(endPos[s_partC.getSelectedIndex()]>=seq.getTickLength()) seq.setLoopEndPoint(seq.getTickLength()-1);
		else seq.setLoopEndPoint(endPos[s_partC.getSelectedIndex()]-1);
		if (part){
			// The section plays loopnumber times in all, once through plus loopnumber-1 repeats,
			// so a count of 3 gives two repeats. Without a part argument it repeats until Stop.
			seq.setLoopCount(loopnumber-1);
			seq.addMetaEventListener(new LoopStopListener(this));
			// close once a marker outside the selected part or the end of the track is reached
 			seq.addMetaEventListener(new MetaEventListener() {
					public void meta(MetaMessage meta) {
					String name=new String(meta.getData());
						// Meta type 6 is a marker. The app exits once a marker appears whose text
						// does not contain the selected part name, or at the end of the track
						// (type 47), which the last part reaches with no marker after it.
						if ((meta.getType()==6 && name.indexOf(s_partC.getSelectedItem().toString())==-1) || meta.getType()==47) closeWin();
					}
				});
		}
		else seq.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
	}


 	/**
 	 * Starts playback and polls every 200 ms until playThread is cleared. It shows elapsed and
 	 * total time for MIDI files, or the current part name for style files.
 	 */
 	private void playEntire(){
		// cont is reset right after use, so the next Play starts from tick 0.
		if (cont==true) seq.setTickPosition(cont_pos);
		else seq.setTickPosition(0);
		seq.start();
		cont=false;
  
		// Exceptions in the body are swallowed: after Stop, seq is null and the next poll throws,
		// and the loop then ends because playThread is cleared.
		while (playThread != null){
		 try{  
		  	Thread.sleep(200);
		  	if (s_file==false){
				int ts=(int)(seq.getMicrosecondPosition()/1000000);
				int min=ts/60;
				int sec=ts-min*60;
				String sec_s="";
				if (sec<10) sec_s="0"+sec;
				else sec_s=""+sec;
				lab.setText(min+":"+sec_s+" / "+labtxt);
			}
			else{
				int ts=(int)seq.getTickPosition();
				for (int i=0;i<stypartName.length;i++){
					// Part ranges are half-open, so a tick equal to a part's end belongs to the
					// next part.
					if (ts>=startPos[i] && ts<endPos[i]){
						lab.setText(stypartName[i]);
					}
				}
			}
 
			// Reaching the last tick releases the sequencer and re-enables the controls, and a
			// hidden instance then exits.
			if (seq!=null && seq.getTickPosition()==seq.getTickLength()){
				s_r_null();
				updateButtons(true);
				if (hidden==true) closeWin();
			}
			if (playThread==null) stopB.setEnabled(false);
		  }catch (Exception e){};	
		}
	}


	// A style file is a single track with an SFF1/SFF2 marker followed by SInt;
	// the markers after SInt name the style parts.
	private static boolean checkStyle(){
		// Reports whether sequence is a style file and fills the part tables. Up to 17 parts fit,
		// and more than that throws, which openfile reports as an invalid file.
		stypartName=new String[17];
		startPos=new long[17];
		endPos=new long[17];
		int check=0;
		int SFF=0;
		int SInt=0;
		int SFFindex=0;
		int SIntIndex=0;
		Track[] track=sequence.getTracks();
		if (track.length!=1) return false;
		else{
			for (int i=0;i<track[0].size();i++){
				MidiEvent evt=track[0].get(i);
				MidiMessage mess=evt.getMessage();
				byte[] data=mess.getMessage();
				// data[1] is the meta type, 6 for a marker, and the text is read from byte 3 on,
				// after the status, type and a one-byte length.
				if (mess instanceof MetaMessage && data[1]==6){
					String name="";
					for (int j=3;j<data.length;j++){
						name+=(char)data[j];
					}
					if (name.equals("SFF1") || name.equals("SFF2")){
						SFF=1;
						SFFindex=i;
					}
					else if (name.equals("SInt")){
						SInt=1;
						SIntIndex=i;
					}
				}
			}
			// Both SFF1 or SFF2 and SInt must be present with the SFF marker first, and when a
			// marker repeats, its last occurrence counts.
			if (SFF!=1 || SInt!=1 || SFFindex>SIntIndex) return false;
			else {
				// Each other marker after SInt starts a new part and ends the previous one at the
				// same tick, so markers at ticks 1920 and 3840 give part 0 the range 1920 to 3840.
				for (int i=SIntIndex+1;i<track[0].size();i++){
					MidiEvent evt=track[0].get(i);
					MidiMessage mess=evt.getMessage();
					byte[] data=mess.getMessage();
					long tick=evt.getTick();
					if (mess instanceof MetaMessage && data[1]==6){
						String name="";
						for (int j=3;j<data.length;j++){
							name+=(char)data[j];
						}
						if (!name.equals("SFF1") && !name.equals("SFF2") && !name.equals("SInt")){
							stypartName[check]=name;
							startPos[check]=tick;
							if (check>0){
								endPos[check-1]=tick;
							}
							check++;
						}
					}
				}
				if (check==0) return false;
				else{
					// Parts with a nonzero start and no end yet, normally the last one, run to the
					// track's tick length.
					for (int i=0;i<stypartName.length;i++){
						if (startPos[i]>0 && endPos[i]==0) endPos[i]=track[0].ticks();
					}
					return true;
				}
			}
		}
	}
 

	/**
	 * Stops and closes the sequencer and clears playThread. The cleared field ends playEntire's
	 * loop and lets Play or Continue start a new run.
	 */
	private void s_r_null(){
		if (seq != null){
			if (seq.isRunning()) seq.stop();
			if (seq.isOpen()) seq.close();
			seq=null;
		}
		playThread=null;
	}


	/**
	 * Releases the sequencer and writes the ini file before exiting the JVM. The marker listener
	 * and the playback thread also call this.
	 */
	private void closeWin(){
 		s_r_null();
		save();
  		System.exit(0);
	}


	/**
	 * infos lists all installed devices, and def_seq holds the default sequencer's description,
	 * which stays unchanged if none is available.
	 */
	protected static void setMIDIa(){
 		infos=MidiSystem.getMidiDeviceInfo();
		try{
			def_seq=MidiSystem.getSequencer().getDeviceInfo().toString();
		}catch(Exception e){ }
	}


	/**
	 * An empty dev or "-1" selects the default sequencer. Otherwise the device whose description
	 * equals dev and that accepts receivers is opened; getMaxReceivers of -1 means unlimited and
	 * also passes. If nothing matches, defMIDI stays false.
	 */
	protected static void setMIDIb(){
		defMIDI=false;
		// The device opened before is closed, so only the chosen one stays held.
		if (midiDevice!=null && midiDevice.isOpen()) midiDevice.close();
		if (dev.equals("") || dev.equals("-1")) defMIDI=true;
		else{
			try{
				for (int i=0;i<infos.length;i++){
					if (infos[i].toString().equals(dev) && MidiSystem.getMidiDevice(infos[i]).getMaxReceivers()!=0){
						midiDevice=MidiSystem.getMidiDevice(infos[i]);
						if (midiDevice.isOpen()) midiDevice.close();
						midiDevice.open();
					}
				}
			}catch(Exception e){ }
		}
	}


	/**
	 * Returns the repeat count from the part argument, which LoopStopListener reads to decide when
	 * to stop.
	 */
	static int getLoopCount(){
		return loopnumber;
	}
}
