/*
 * Records microphone audio into an AAC file through one static MediaRecorder: start configures and
 * starts it, stop ends and releases it, and isStart reports whether a recorder is held.
 */
package com.fendatia.texaspoker;

import android.media.MediaRecorder;

import java.io.File;

public class SoundMeter
{
	private static MediaRecorder mediaRecorder = null; 
	
	/**
	 * Reuses an existing recorder or creates one, deletes any old file at the path, then
	 * configures in the order MediaRecorder requires: source, format, encoder, file, prepare,
	 * start. Any failure releases the recorder and clears it, so isStart then returns false.
	 */
	public static void start(String strFilePath)
	{
		if(mediaRecorder == null)
			mediaRecorder = new MediaRecorder();
		
		File audioFile = new File(strFilePath);
		if(audioFile.exists()) //如果录音文件存在，删除并重新录制
		{
			audioFile.delete();
		}	
		
		try
		{
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(strFilePath);
			// A recorder error stops and releases the recorder through stop().
			mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener(){
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					stop();
				}
			});
			mediaRecorder.prepare();
			mediaRecorder.start();
		}
		catch(Exception exp)
		{
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
	
	/**
	 * The recorder is released and the field cleared even when stop throws, so the next start
	 * builds a fresh recorder.
	 */
	public static void stop()
	{
		try
		{
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		catch(Exception exp)
		{
			if(mediaRecorder != null)
				mediaRecorder.release();
			mediaRecorder = null;
		}
	}
	
	/**
	 * True after a start that did not fail, until stop or a recorder error clears the field.
	 */
	public static boolean isStart()
	{
		return mediaRecorder != null;
	}		
}
