package javax.microedition.media;

/**
 * The event names are compile-time constants, so they are the interned literals that
 * MusicPlayer.playerUpdate compares by identity.
 */
public interface PlayerListener {

	public static final String STOPPED = "stopped";
	public static final String STOPPED_AT_TIME = "stoppedAtTime";
	public static final String END_OF_MEDIA = "endOfMedia";
	public static final String ERROR = "error";

	/**
	 * event is one of the constants above, so implementations compare it by identity; an equal
	 * string built at run time would not match.
	 */
	public void playerUpdate(Player player, String event, Object eventData);
}
