/*
 * Records microphone audio as AAC in an MPEG-4 container through one shared MediaRecorder, and
 * reports start and stop through a RecordCallback. setCallback must be called first, because both
 * startRecording and stopRecording call the callback directly. startRecording creates the folder
 * and a file named after the current time, then configures, prepares and starts the recorder. Any
 * failure releases the recorder, deletes that file through discardRecording and reports the error.
 */
package com.bilibili.studio.videoeditor.ms.record;

import android.media.MediaRecorder;
import android.support.annotation.Nullable;

import app.player.ErrorReporter2;

import java.io.File;
import java.io.IOException;

import tv.danmaku.android.log.BLog;

public class RecordManager {
    @Nullable
    private MediaRecorder recorder;
    private static volatile RecordManager instance;
    RecordCallback callback;
    File outputFile;
    String filePath;

    /**
     * Double-checked locking: the volatile field and the second check inside the lock ensure that
     * only one instance is created, even when threads race on first use.
     */
    public static RecordManager getInstance(){
        if (instance==null){
            synchronized (RecordManager.class){
                if (instance==null){
                    instance=new RecordManager();
                }
            }
        }
        return instance;
    }


    public void setCallback(RecordCallback backCall){
        callback=backCall;
    }

    public void stopRecording() {
        try {
            if (recorder != null) {
                // If stop throws, the catch block releases the recorder and reports the error, and
                // onRecordStopped is not called.
                recorder.stop();
                callback.onRecordStopped();
                recorder.release();
                recorder = null;
            } else {
                callback.onRecordStopped();
            }
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            ErrorReporter2.report(e);
        }
    }

    public void startRecording(String path){
        try {
            File saveFile=new File(path);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
            // The same millisecond value names the file and is passed to onRecordStarted; for
            // example, timestamp T gives the file T.mp3 and the ID T.
            Long timeStamp=System.currentTimeMillis();
            String fileName = timeStamp + ".mp3";
            outputFile = new File(saveFile, fileName);
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            filePath=outputFile.getAbsolutePath();

            recorder = new MediaRecorder();
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            /* 准备录音 */
            recorder.prepare();
            recorder.start();

            callback.onRecordStarted(timeStamp,filePath);

        }catch (IllegalStateException e){
            discardRecording();
            ErrorReporter2.report(e);
        } catch (IOException e) {
            discardRecording();
            ErrorReporter2.report(e);
        } catch (RuntimeException e){
            BLog.e("RecordManager","prepareAudio failed "+"RuntimeException "+e.getMessage());
            discardRecording();
            ErrorReporter2.report(e);
        }
    }

    /**
     * After a failed start: releases the recorder and deletes the output file, if either exists.
     */
    private void discardRecording() {
        if (recorder!=null){
            recorder.release();
            recorder=null;
        }
        if (outputFile!=null && outputFile.exists()){
            outputFile.delete();
        }
    }

}
