import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Registration window: tells how to register. Nothing in the program is locked, so it takes no
 * key.
 */
class Regis extends MB2 {

	static boolean aktiv=false;

	Regis(){
		// False makes the box non-modal, so setVisible returns and the lines below run while it
		// shows.
		super("Registration", "<html><center>To register, send an e-mail to the address<br>"
			+"shown under Help > About.</center></html>", false);
		aktiv=true;
		addWindowListener(new WindowAdapter(){
			public void windowClosed(WindowEvent e){aktiv=false;}});
	}
}
