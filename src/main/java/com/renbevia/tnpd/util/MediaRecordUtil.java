/*
 * Records microphone audio into one AMR-NB file at the root of external storage and animates an
 * ImageView as a level meter while recording runs. startRecord configures and starts a
 * MediaRecorder, then schedules a Handler poll every SPACE milliseconds. Each poll adds to the
 * elapsed time, reads the peak amplitude and picks a drawable for it. closeRecord stops the
 * recorder and cancels the poll, and a null recorder field is what ends the polling loop.
 * getInstance hands out one shared object, so every caller works with the same recorder and the
 * same target view.
 */
package com.renbevia.tnpd.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.renbevia.tnpd.R;

import java.io.File;
import java.io.IOException;

public class MediaRecordUtil {
	/**
	 * Created lazily by getInstance; it has no synchronization, so it is meant to be used from one
	 * thread.
	 */
	private static MediaRecordUtil mediaRecordUtil = null;
	public String AUDIO_AMR_FILENAME = "record.amr";
	private MediaRecorder mMediaRecorder;
	private final Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};
	// polling interval in milliseconds
	private int SPACE = 100;
	// elapsed recording time in milliseconds
	private float miao = 0;
	private ImageView img_luyin;

	public MediaRecordUtil(Context mContext, ImageView img_luyin) {
		this.img_luyin = img_luyin;
	}

	public static MediaRecordUtil getInstance(Context mContext,
			ImageView img_luyin) {
		if (mediaRecordUtil == null) {
			mediaRecordUtil = new MediaRecordUtil(mContext, img_luyin);
		}
		// The view is replaced on every call, so the meter always draws into whichever ImageView
		// was passed most recently.
		mediaRecordUtil.img_luyin = img_luyin;
		return mediaRecordUtil;
	}

	/**
	 * Checks whether external storage is mounted.
	 * 
	 * @return
	 */
	public boolean isSdcardExit() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Path of the AMR recording file, empty if no external storage.
	 * 
	 * @return
	 */
	public String getAMRFilePath() {
		// Stays empty when storage is not mounted; startRecord checks the same condition first, so
		// it never records to an empty path.
		String mAudioAMRPath = "";
		if (isSdcardExit()) {
			String fileBasePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mAudioAMRPath = fileBasePath + File.separator + AUDIO_AMR_FILENAME;
		}
		return mAudioAMRPath;
	}

	/**
	 * Starts recording.
	 */
	public void startRecord() {
		// start recording
		if (isSdcardExit()) {
			miao = 0;
			mMediaRecorder = new MediaRecorder();
			// MediaRecorder requires this order: source, then format, then encoder, then output
			// file, then prepare, then start.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// Removes any previous recording first, so the new take starts from a fresh file at
			// the same fixed path.
			deleteFile();
			mMediaRecorder.setOutputFile(getAMRFilePath());
			try {
				mMediaRecorder.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// Releasing and nulling the field on failure keeps closeRecord and the poll from
				// touching a recorder that never started.
				mMediaRecorder.release();
				mMediaRecorder = null;
				return;
			} catch (IOException e) {
				e.printStackTrace();
				mMediaRecorder.release();
				mMediaRecorder = null;
				return;
			}
			mMediaRecorder.start();
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}

	public void deleteFile(){
		File file = new File(getAMRFilePath());
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Polls the amplitude and updates the level indicator.
	 */
	private void updateMicStatus() {
		if (mMediaRecorder != null) {
			// Adds a fixed 100 ms per poll, the same as the current SPACE value; for example, 25
			// polls give 2500, which getMiao reports as 2.5 seconds.
			miao += (float) 100;
			double ratio = getAmplitude();
			updateDisplay(ratio);
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}
	    /**
     *    Recording duration in seconds.
     */
    public float getMiao() {
    	return miao / 1000;
    }

	/**
	 * Current amplitude scaled to the indicator level.
	 * 
	 * @return
	 */
	public double getAmplitude() {
		// getMaxAmplitude returns the peak since the previous call. For example, 16200 / 2700 =
		// 6.0, and updateDisplay maps that to luyin3.
		if (mMediaRecorder != null)
			return (mMediaRecorder.getMaxAmplitude() / 2700.0);
		else
			return 0;
	}

	private void updateDisplay(double signalEMA) {
		// The cast truncates the value, so 1.99 becomes 1, and anything 10 or above shows luyin5.
		switch ((int)signalEMA) {
		case 0://0-1
			img_luyin.setImageResource(R.drawable.luyin0);
			break;
		case 1://1-2
			img_luyin.setImageResource(R.drawable.luyin1);
			break;
		case 2://2-4
		case 3:
		case 4:
			img_luyin.setImageResource(R.drawable.luyin2);
			break;
		case 5://5-7
		case 6:
		case 7:
			img_luyin.setImageResource(R.drawable.luyin3);
			break;
		case 8://8-9
		case 9:
			img_luyin.setImageResource(R.drawable.luyin4);
			break;
		case 10://10-11
		case 11:
			img_luyin.setImageResource(R.drawable.luyin5);
			break;
		default://12+
			img_luyin.setImageResource(R.drawable.luyin5);
			break;
		}

	}

	/**
	 * Stops and releases the recorder.
	 */
	public void closeRecord() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			// Removing the pending callback stops the loop right away, rather than waiting for the
			// next poll to find the field null.
			mHandler.removeCallbacks(mUpdateMicStatusTimer);
			mMediaRecorder = null;
		}

	}
}
