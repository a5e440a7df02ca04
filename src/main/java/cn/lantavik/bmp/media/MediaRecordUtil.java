/*
 * Singleton that records microphone audio to an AMR file, holding at most one MediaRecorder
 * between start and stop.
 */
package cn.lantavik.bmp.media;

import android.media.MediaRecorder;

/**
 * 录音（AMR格式）
 */
public class MediaRecordUtil {
	private static MediaRecordUtil mInstance;
	private MediaRecorder mRecorder;

	public static synchronized MediaRecordUtil getIntance() {
		if (mInstance == null) {
			mInstance = new MediaRecordUtil();
		}
		return mInstance;
	}

	/**
	 * 开始录音到path，麦克风不可用时抛出异常
	 */
	public void start(String path) throws Exception {
		// Stops and releases any earlier recording first, so calling start twice never leaves two
		// recorders open.
		stop();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// Releases the half-configured recorder before rethrowing, so the microphone is freed
			// and mRecorder reads as null.
			mRecorder.release();
			mRecorder = null;
			throw e;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量，约0~12
	 */
	public double getAmplitude() {
		// Scales the peak reported since the last call: a reading of 5400 gives 2.0, and with no
		// recorder the result is 0.
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude() / 2700.0;
	}
}
