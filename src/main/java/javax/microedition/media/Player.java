/*
 * The player contract that Manager.createPlayer fulfils; there, a completion listener calls stop
 * at the end of the media.
 */
package javax.microedition.media;

/**
 * The methods AudioPlayerImpl implements; the states have the MMAPI values (SoundControl compares
 * with 400).
 */
public interface Player {

	/**
	 * The five states are 100 apart, from CLOSED at 0 to STARTED at 400, so a numeric comparison
	 * also orders them.
	 */
	public static final int CLOSED = 0;
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;

	public void realize() throws MediaException;

	public void prefetch() throws MediaException;

	public void start() throws MediaException;

	public void stop() throws MediaException;

	public void deallocate();

	public void close();

	public long setMediaTime(long now) throws MediaException;

	public long getMediaTime();

	public int getState();

	public long getDuration();

	public String getContentType();

	public void setLoopCount(int count);

	public void addPlayerListener(PlayerListener playerListener);

	public void removePlayerListener(PlayerListener playerListener);

	public Control getControl(String controlType);

	public Control[] getControls();
}
