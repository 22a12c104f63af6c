import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal About box.
 */
class About extends JDialog implements ActionListener {

	About(String copyright, String email, String www, String ver, String app_name){
		super(new JFrame(), "About", true);

		JPanel n=new JPanel();
		n.setLayout(new GridLayout(4,1,0,0));
		n.add(new JLabel(app_name+" "+ver, javax.swing.SwingConstants.CENTER));
		n.add(new JLabel(copyright, javax.swing.SwingConstants.CENTER));
		n.add(new JLabel(email, javax.swing.SwingConstants.CENTER));
		n.add(new JLabel(www, javax.swing.SwingConstants.CENTER));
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
		setVisible(true);
	}

	public void actionPerformed(ActionEvent ae){
		dispose();
	}
}
