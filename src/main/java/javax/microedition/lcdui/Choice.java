package javax.microedition.lcdui;

/**
 * The choice types shared by List and ChoiceGroup.
 */
public interface Choice {
	/**
	 * Every type but MULTIPLE keeps at most one element selected.
	 */
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;
	public static final int IMPLICIT = 3;
	public static final int POPUP = 4;
}
