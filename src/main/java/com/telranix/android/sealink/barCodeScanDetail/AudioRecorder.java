/*
 * Records microphone audio to a fixed 3GP file on external storage through a shared instance. The
 * constructor prepares the folder and file path, startRecording configures and starts a
 * MediaRecorder on a background thread, and stopRecording stops and releases it. Both lock the
 * same instance, so they never change the recorder field at the same moment.
 */
package com.telranix.android.sealink.barCodeScanDetail;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.telranix.android.sealink.utils.CommonUtilities;

import java.io.File;
import java.io.IOException;

public class AudioRecorder
{
    private static final String LOG_TAG = "AudioRecoder";
    private MediaRecorder mRecorder;
    public static AudioRecorder instance;
    String file;
    /**
     * Lazily creates the shared instance on the first call and returns that same object on later
     * calls.
     */
    public static AudioRecorder getInstance()
    {
        if (instance == null)
            instance = new AudioRecorder();
        return instance;
    }

    public AudioRecorder()
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFolder/";

        File dir = new File(path);
        if(!dir.exists())
        {
            dir.mkdirs();
        }

        // Every recording made by this instance writes to this same path.
        file = path + "filename2.3gp";
    }

    public void startRecording()
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                synchronized (AudioRecorder.this) {
                mRecorder = new MediaRecorder();
                // MediaRecorder needs the source set before the output format, and the file and
                // encoder after the format and before prepare(), so this order must stay.
                mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mRecorder.setOutputFile(file);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                try
                {
                    mRecorder.prepare();
                    Log.e(LOG_TAG, "prepare() success");
                }
                catch (IOException e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, LOG_TAG, "prepare() failed" + e);
                    // Releasing and clearing the recorder makes stopRecording see null and return
                    // without calling stop on a recorder that never started.
                    mRecorder.release();
                    mRecorder = null;
                    return;
                }
                mRecorder.start();
                Log.e(LOG_TAG, "Working");
                }
            }
        }).start();
    }

    public synchronized void stopRecording()
    {
        if (mRecorder == null)
            return;
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }

}
