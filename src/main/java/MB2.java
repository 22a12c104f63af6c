/*
 * Builds a fixed-size dialog with the text in a label above an OK button, centres it on the screen
 * and shows it, all inside the constructor. The OK button and the window's close box both dispose
 * it. Because setVisible is the last step, a modal box keeps its creator waiting until it is
 * closed.
 */
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Message box with a text and an OK button; modal unless a subclass asks otherwise.
 */
class MB2 extends JDialog implements ActionListener {

	MB2(String title, String text){
		this(title, text, true);
	}

	MB2(String title, String text, boolean modal){
		// Each box gets a new, never-shown JFrame as its owner, so it needs no window from the
		// caller.
		super(new JFrame(), title, modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel n=new JPanel();
		n.add(new JLabel(text));
		add("Center", n);

		JPanel s=new JPanel();
		JButton okB=new JButton("OK");
		okB.addActionListener(this);
		s.add(okB);
		add("South", s);

		pack();
		Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((d.width-getWidth())/2, (d.height-getHeight())/2);
		setResizable(false);
		// For a modal box this call returns only after the box is closed, so a subclass's code
		// after super runs at that point.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent ae){
		dispose();
	}
}
