/*
 * Public database version constants; BmpDdklDatabase here uses its own value 1.
 */
package cn.lantavik.bmp.dao2;

public final class DBConstants {

	public static final int DATABASE_VERSION = 10; 

	public static final int MIDI_DATABASE_VERSION = 11;

}
