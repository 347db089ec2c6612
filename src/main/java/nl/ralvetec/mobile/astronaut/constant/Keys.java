package nl.ralvetec.mobile.astronaut.constant;

/**
 * All keys used for navigation bundles, etc.
 */
public interface Keys
{
	/**
	 * The generic menu key
	 */
	public final static String MENU = "MENU";

	/**
	 * The barn
	 */
	public final static String BARN = "BARN";

	/**
	 * The device
	 */
	public final static String DEVICE = "DEVICE";

	/**
	 * The bulktank
	 */
	public final static String BULKTANK = "BULKTANK";

	/**
	 * The bulktank list
	 */
	public final static String BULKTANK_LIST = "BULKTANK_LIST";

	/**
	 * The selected id
	 */
	public final static String SELECTED_ID = "SELECTED_ID";

	/**
	 * The selection model
	 */
	public final static String SELECTION_MODEL = "SELECTION_MODEL";

	/**
	 * The sop id
	 */
	public final static String SOP_ID = "SOP_ID";
}
