import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Registration window: tells how to register. Nothing in the program is locked, so it takes no
 * key.
 */
class Regis extends JFrame implements ActionListener {

	static boolean aktiv=false;

	Regis(){
		super("Registration");
		aktiv=true;

		JPanel n=new JPanel();
		n.setLayout(new GridLayout(2,1,0,0));
		n.add(new JLabel("To register, send an e-mail to the address", javax.swing.SwingConstants.CENTER));
		n.add(new JLabel("shown under Help > About.", javax.swing.SwingConstants.CENTER));
		add("Center", n);

		JPanel s=new JPanel();
		JButton okB=new JButton("OK");
		okB.addActionListener(this);
		s.add(okB);
		add("South", s);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter(){
			public void windowClosed(WindowEvent e){aktiv=false;}});

		pack();
		Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((d.width-getWidth())/2, (d.height-getHeight())/2);
		setResizable(false);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent ae){
		dispose();
	}
}
