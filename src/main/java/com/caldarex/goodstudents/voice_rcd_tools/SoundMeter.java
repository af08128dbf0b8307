package com.caldarex.goodstudents.voice_rcd_tools;

import android.media.MediaRecorder;
import android.util.Log;

import com.caldarex.goodstudents.sdcard.SDCardUtil;

/**
 * 录音工具：从麦克风录制AMR音频，保存到 SDCardUtil.getSDPath("gs_image") 目录下
 */
public class SoundMeter {
	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音
	 * 
	 * @param name 文件名（带后缀），放在 gs_image 目录下
	 */
	public void start(String name) {
		if (mRecorder != null) {
			return;
		}
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(SDCardUtil.getSDPath("gs_image") + name);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.d("eee", "录音出错" + e);
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				Log.d("eee", "停止录音出错" + e);
			}
			mRecorder.release();
			mRecorder = null;
		}
	}
}
