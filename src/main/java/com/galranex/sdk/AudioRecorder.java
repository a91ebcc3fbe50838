/*
 * Records one Speex audio file at a time into a per-package directory on external storage, using a
 * SpeexRecorder that runs on its own thread. startRecord writes to a temporary name. stopRecord
 * clears the recording flag, waits on a background thread for the recorder to finish, then renames
 * the file to encode its stop time, duration in seconds and byte size. The recorder, start time
 * and temporary name are shared by start, stop and cancel, so the latter two act on the most
 * recent start. stopRecord calls its listener from that background thread.
 */
package com.galranex.sdk;

import android.content.Context;
import android.os.Environment;

import com.galranex.recorder.SpeexRecorder;

import java.io.File;

public class AudioRecorder {

	private SpeexRecorder recorder = null;
	private static final String TAG = "AudioRecorder";
	/**
	 * Field initializers run in declaration order: context and uid are read from AudioSdkImp when
	 * the object is built, pkgName needs context (a.b.c becomes a_b_c), and audioPath needs
	 * pkgName.
	 */
	private Context context=AudioSdkImp.getContext();
	private String uid= AudioSdkImp.getUid();
	private String pkgName = context.getPackageName().replace(".", "_");
	private String audioPath = Environment.getExternalStorageDirectory() +"/lkgames/audio_sdk/"+pkgName;
	private long startTime;
	private long endTime;
	private String tmpFileName;
	private long audioDuration;
	//开始录音
	public synchronized void startRecord(final ResultListener listener) {
		File dirF = new File(audioPath);
		MyLog.d(TAG,"startReocde() , audioPath=" + audioPath);
		
		// 目录不存在或不是目录时返回失败
		if(!dirF.exists()){
			MyLog.d(TAG,"startReocde() , audioPath not exist");
			listener.onFail("fail");
			return;
		}
		if(!dirF.isDirectory()){
			MyLog.d(TAG,"startReocde() , audioPath is not directory");
			listener.onFail("fail");
			return;
		}
		
		startTime = System.currentTimeMillis();
		// Duration and size are written as 0, giving uid_<start>_0_0.snd, until stopRecord renames
		// the file with the real values.
		tmpFileName = uid+"_"+
				startTime+"_"+ //开始录音时间戳，流水sign
				'0'+"_"+       //录音时长
				'0'+".snd";    //录音大小
		recorder = new SpeexRecorder(audioPath + "/"+ tmpFileName, listener);
		Thread th = new Thread(recorder);
		th.start();
		recorder.setRecording(true);
		MyLog.d(TAG,"startReocde() , start record file= " + audioPath + "/" +tmpFileName);
	}

	//停止录音
	public synchronized void stopRecord(final ResultListener listener) {
		if (recorder == null) {
			MyLog.d(TAG,"stopRecord() , recorder==null return");
			listener.onFail("fail");
			return;
		}
		recorder.setRecording(false);
		MyLog.d(TAG,"stopRecord() , recorde stop");
		new Thread(new Runnable() {
			public void run() {

				// 等待录音停止
				while (recorder.isFinish()==false) {
					MyLog.d(TAG,"stopRecord() , recorde not finish");
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// 计算时长
				endTime=System.currentTimeMillis();
				// Whole seconds, truncated: 1999 ms gives 1.
				audioDuration=(endTime-startTime)/1000;
				
				// 从临时文件改名
				String oldFilePath=audioPath + "/"+tmpFileName;
				File file =new File(oldFilePath);
				//计算文件大小
			    long fileSize = file.length();
			   
			    String newFileName=uid+"_"+
		    		    endTime+"_"+//停止录音时间戳，流水sign值
		    		    audioDuration+"_"+//录音时长
		    		    fileSize+".snd";//录音大小
			    String newFilePath = audioPath + "/"+ newFileName;
			    //如果录音时长过短，不应该产生
			    if(audioDuration < 1) {
			    	file.delete();
					listener.onFail("fail");
			    	return;
			    }
				boolean isOk = AudioSdkImp.renameFile(oldFilePath, newFilePath);
				MyLog.d(TAG,"stopRecord() , oldFilePath=" + oldFilePath);
				MyLog.d(TAG,"stopRecord() , newFilePath=" + newFilePath);
				MyLog.d(TAG,"stopRecord() , newFileName=" + newFileName);
				if(isOk) {
					MyLog.d(TAG,"stopRecord() ,  success ");
					listener.onSuccess(newFileName);
				} else {
					MyLog.d(TAG,"stopRecord() ,  fail ");
					listener.onFail("fail");
				}
			}
		}).start();
	}

	// 取消录音
	public synchronized void cancelRecord(final ResultListener listener) {
		if (recorder == null) {
			MyLog.d(TAG,"cancelRecord() , recorder==null return");
			listener.onFail("fail");
			return;
		}
		recorder.setRecording(false);
		MyLog.d(TAG,"cancelRecord() , recorder stop");
	
		// 删除临时文件
		AudioSdkImp.delete(tmpFileName);
		MyLog.d(TAG,"cancelRecord() , success return tmpFileName=" + tmpFileName);
		listener.onSuccess(tmpFileName);
		
	}

}
