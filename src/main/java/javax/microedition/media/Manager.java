package javax.microedition.media;

import android.media.MediaPlayer;

import com.sylelin.dorbezo.impl.AudioPlayerImpl;
import com.sylelin.dorbezo.util.Const;
import com.sylelin.dorbezo.util.Device;
import com.sylelin.dorbezo.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Manager {

	/**
	 * Copies the stream to a new file under Const.sound_Tmp_Path (SoundControl deletes the folder
	 * at exit) and prepares an Android MediaPlayer on it. The type is not needed: MediaPlayer
	 * recognises the format from the data.
	 */
	public static Player createPlayer(InputStream stream, String type) throws IOException {
		File folder = new File(Const.sound_Tmp_Path);
		// mkdirs returns false when the folder already exists. createTempFile throws IOException
		// if the folder could not be made.
		folder.mkdirs();
		// Each call gets a unique file name, so two players never share a file.
		File file = File.createTempFile("sound", null, folder);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The whole stream is read into memory before it is written out.
			out.write(Util.inputStreamToBytes(stream));
		} finally {
			// The file must be complete and closed before setDataSource opens it by path.
			out.close();
		}
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(file.getPath());
		// prepare is synchronous, so data that MediaPlayer cannot read fails here with an
		// IOException.
		mp.prepare();
		final AudioPlayerImpl player = new AudioPlayerImpl(mp, file.getPath());
		// At the end of the media a MIDP player leaves STARTED; stop moves it back to PREFETCHED.
		// A looping MediaPlayer never completes.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer m) {
				try {
					player.stop();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		});
		Device.getInstance().addSound(player);
		return player;
	}
}
