/*
 * Plays one sound resource at a time through the MIDP media API and vibrates the display, all
 * through static methods and flags. play opens a Player for a resource chosen by a packed id. The
 * single listener instance closes players once they stop, end or fail, and clears the shared
 * player reference so the next play can start. setDisplay must be called before vibrate has any
 * effect.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener
{

    private MusicPlayer()
    {
        instance = this;
    }

    public static final void vibrate(int duration)
    {
        if (vibrateOn)
        {
            try
            {
                display.vibrate(duration);
            }
            catch (Exception e)
            {
            }
        }
    }

    public static final void setDisplay(Display display)
    {
        MusicPlayer.display = display;
    }

    public static final void setVibrateEnabled(boolean enabled)
    {
        vibrateOn = enabled;
    }

    public static final void setSoundEnabled(boolean enabled)
    {
        soundOn = enabled;
    }

    @Override
    public final void playerUpdate(Player player, String state, Object obj)
    {
        // Only stop, end-of-media and error events are handled. The shared reference is cleared
        // whichever player reported, then the reporting player is released, with errors ignored.
        if (state != STOPPED && state != STOPPED_AT_TIME && state != END_OF_MEDIA && state != ERROR)
        {
            return;
        }
        if (MusicPlayer.player != null)
        {
            MusicPlayer.player = null;
        }
        try
        {
            player.deallocate();
        }
        catch (Exception e) { }
        try
        {
            player.close();
        }
        catch (Exception e) { }
    }

    public static final boolean isPlaying()
    {
        return player != null && player.getState() == Player.STARTED;
    }

    /**
     * id packs the resource type in the high 16 bits and the index in the low 16, so 0x00020005
     * opens type 2 (audio/midi), index 5. A call made while a player is held is ignored rather
     * than replacing it, and loop 0 keeps the player's default loop count.
     */
    public static final synchronized void play(int id, int loop)
    {
        if (!soundOn || id == -1 || player != null)
        {
            return;
        }
        stop();
        int musicType = highWord(id);
        int index = lowWord(id);
        Player p = createPlayer(musicType, index);
        if (p != null)
        {
            try
            {
                if (loop != 0)
                {
                    p.setLoopCount(loop);
                }
                p.prefetch();
                p.setMediaTime(0L);
                p.start();
                // player is set only after start succeeds; a failure closes the new player and
                // leaves none held.
                player = p;
            }
            catch (Exception e)
            {
                p.close();
                player = null;
            }
        }
    }

    private static Player createPlayer(int musicType, int index)
    {
        Player p;
        InputStream stream = null;
        try
        {
            stream = ResourceManager.openResource(musicType, index);
            p = Manager.createPlayer(stream, getMimeType(musicType));
            p.addPlayerListener(instance);
        }
        catch (Exception e)
        {
            try
            {
                // This catch also absorbs the call when openResource failed and stream is still
                // null.
                stream.close();
            }
            catch (Exception closeError) { }
            p = null;
        }
        return p;
    }

    private static int highWord(int i)
    {
        return i >> 16;
    }

    private static int lowWord(int i)
    {
        return 0xffff & i;
    }

    private static String getMimeType(int musicType)
    {

        String mimeType;
        switch (musicType)
        {
        case 9:
            mimeType = "audio/mpeg";
            break;

        case 10:
            mimeType = "audio/x-wav";
            break;

        case 2:
            mimeType = "audio/midi";
            break;

        default:
            mimeType = "";
            break;
        }

        return mimeType;
    }

    public static final void stop()
    {
        if (player != null)
        {
            try
            {
                player.close();
                player = null;
            }
            catch (Exception e) { }
            player = null;
        }
    }

    public static Display display;
    public static Player player;
    /**
     * Created at class load and registered as listener on every player that createPlayer makes.
     */
    public static MusicPlayer instance = new MusicPlayer();
    public static boolean soundOn = true;
    public static boolean vibrateOn = true;

}
