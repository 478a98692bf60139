package com.sylelin.dorbezo.util;

public class Const {
	/** Asset holding the binary MIDlet manifest (see Device.parseMF). */
	public static final String MANIFEST_MF = "/MANIFEST.MF";
	/**
	 * Prefix of the manifest keys such as MIDlet-Name and MIDlet-1; each key is this plus its
	 * suffix.
	 */
	public static final String MIDlet_ = "MIDlet-";
	/** Assets folder of the ui files; file names are appended directly. */
	public static final String ui_Path = "ui/";
	/** Maps display sizes to ui files. */
	public static final String ui_Conf = "conf.xml";

	/** Set by DorbeZo.onCreate; SoundControl deletes this folder at every exit. */
	public static String sound_Tmp_Path;
	/** Set by DorbeZo.onCreate; the record stores, which must survive an exit. */
	public static String rms_Tmp_Path;
}
