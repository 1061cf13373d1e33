package vn.soldarix.womma.gui.detail.map;

/**
 * Interface for parsing.
 */
public interface Parser {
	/**
	 * Parses and returns a Route.
	 * @return Route the parsed route
	 */
	public Route parse();
}
