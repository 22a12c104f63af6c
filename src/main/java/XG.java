/**
 * Yamaha style file types, used by the "Style Files" filter of File > Open.
 */
class XG {
	/**
	 * Written without dots; the Style Files filter lists them in this order.
	 */
	static String[] validExtensions={"sty", "prs", "bcs", "sst", "pst", "pcs", "fps"};
}
