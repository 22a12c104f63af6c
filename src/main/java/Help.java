import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Help window with the text of a file from the working directory. If the file can't be read, the
 * online help is opened instead.
 */
class Help extends JFrame {

	/**
	 * True only while a help window with text is open; a failed read leaves it false.
	 */
	static boolean aktiv=false;

	Help(String file, String url){
		super("Help");
		String txt;
		try{
			// Any read failure, such as a missing file, opens the online help and builds no
			// window.
			txt=new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
		}catch (Exception e){
			new Browse(url);
			return;
		}
		aktiv=true;

		JTextArea area=new JTextArea(txt, 25, 70);
		area.setEditable(false);
		// Keeps the view at the top of the text.
		area.setCaretPosition(0);
		add(new JScrollPane(area));

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter(){
			// Runs after dispose, which DISPOSE_ON_CLOSE calls when the window is closed.
			public void windowClosed(WindowEvent e){aktiv=false;}});

		pack();
		Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((d.width-getWidth())/2, (d.height-getHeight())/2);
		setVisible(true);
	}
}
