import java.awt.Desktop;
import java.net.URI;

/**
 * Opens an address in the system's browser.
 */
class Browse {

	Browse(String url){
		// A malformed address or a system without browser support ends in the error box.
		try{
			Desktop.getDesktop().browse(new URI(url));
		}catch (Exception e){
			new MB2("Browser Error", "The page "+url+" could not be opened.");
		}
	}
}
