/**
 * Modal About box.
 */
class About extends MB2 {

	About(String copyright, String email, String www, String ver, String app_name){
		// The parts are joined into HTML, so MB2's label shows them centred, one per line.
		super("About", "<html><center>"+app_name+" "+ver+"<br>"+copyright+"<br>"+email+"<br>"+www+"</center></html>");
	}
}
