/*
 * Records a voice message from the microphone into a fixed temporary file in the app's external
 * cache folder, with a chronometer that shows recorded time and ends the take at five minutes. The
 * round button first checks the microphone permission, then starts the recorder, and on later taps
 * pauses and resumes it. Finish or the five-minute tick stops the recorder and hands the file path
 * to RecordPreview in the fragment's argument bundle. The recorder, the file path and the label
 * text are state shared by the click handler, the tick listener and the lifecycle methods, and
 * onPause releases any recorder still open.
 */
package com.dortano.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.FragmentCompat;

import com.dortano.app.MainActivity;
import com.dortano.app.R;
import com.dortano.app.utilities.DortaNoApplication;
import com.dortano.app.utilities.DortaNoFragment;
import com.dortano.app.utilities.PermissionUtil;
import com.dortano.app.utilities.RunTimePermission;
import com.dortano.app.utilities.Utilities;

import java.io.File;

public class RecordingMessage extends DortaNoFragment {

    View recordview;
    Chronometer chronometer;
    TextView lblRecord,lblMinutes,lblSeconds,lblHour;
    ImageView imgPause;
    Button btnFinish;
    Bundle bundle;
    String file_path = "";
    /**
     * Every recording uses this one name inside the app folder, so each take targets the same
     * file.
     */
    private static final String TEMP_FILENAME = "audio_temp.mp3";
    private MediaRecorder recorder = null;
    /**
     * Absolute path of the current take. It is set when recording starts and emptied when start
     * fails or killRecorder runs, and it is the value RecordPreview receives.
     */
    String selectedFileName = "";
    int cnt=0;
    /**
     * Milliseconds recorded before the latest pause, used to move the chronometer's base on
     * resume.
     */
    long recorded = 0;
    Activity thisActivity;
    Context thisContext;

    /**
     * Shows the recorder's error codes in a toast; the recording is not stopped here.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        public void onError(MediaRecorder mr, int what, int extra) {
            Toast.makeText(thisActivity,
                    "Error: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shows info codes the recorder reports as a toast labelled Warning.
     */
    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        public void onInfo(MediaRecorder mr, int what, int extra) {
            Toast.makeText(thisActivity,
                    "Warning: " + what + ", " + extra, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept for toasts, dialogs and resources in callbacks that run later.
        thisActivity =  getActivity();
        recordview = inflater.inflate(R.layout.recording_message, container, false);
        init(recordview);
        return recordview;
    }

    void init(View v){
        // Kept as a field because Finish and the five-minute tick both add the file path to this
        // same arguments bundle, so the fragment needs arguments set before it is shown.
        bundle = getArguments();

        btnFinish = v.findViewById(R.id.btnFinish);
        imgPause = v.findViewById(R.id.imgPause);

        chronometer = v.findViewById(R.id.chronometer);
        lblRecord = v.findViewById(R.id.lblRecord);
        imgPause.setOnClickListener(new Onclick());
        btnFinish.setOnClickListener(new Onclick());
        // Creates the app-named folder inside the external cache directory. startRecording builds
        // its output path from the same folder, so the folder must exist before the first take.
        file_path = DortaNoApplication.getAppContext().getExternalCacheDir().getPath();
        makeFolder(file_path,getResources().getString(R.string.app_name));

        // Finish stays hidden until startRecording succeeds, so it cannot be pressed before a take
        // exists.
        btnFinish.setVisibility(View.GONE);

        chronometer.setText("00:00:00");

        // The Chronometer shows MM:SS under an hour and H:MM:SS after, and each tick rewrites the
        // text as HH:MM:SS. For example, "04:59" has 5 characters and becomes "00:04:59", and
        // "1:00:00" has 7 characters and becomes "01:00:00".
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chrono) {
                // The raw tick text reads "05:00" after five minutes of recorded time, because
                // pauses move the base. The take then ends as a Finish tap would, but without the
                // transition animation.
                if (chrono.getText().toString().trim().equalsIgnoreCase("05:00")){
                    chronometer.setText("00:"+chrono.getText());
                    chronometer.stop();
                    stopRecording();
                    bundle.putString("selectedFileName", selectedFileName);
                    bundle.putString("saved","no");
                    RecordPreview recordPreview=new RecordPreview();
                    recordPreview.setArguments(bundle);

                    // The root container is set to white before RecordPreview replaces this
                    // fragment, and the transaction goes on the back stack so Back returns here.
                    MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.addToBackStack("RecordPreview");
                    transaction.replace(R.id.frmRoot, recordPreview, "RecordPreview");
                    transaction.commit();
                }else{
                    Utilities.logE("00: "+chrono.getText());
                    if (chrono.getText().length()<6){
                        chronometer.setText("00:"+chrono.getText());
                    }else if(chrono.getText().length()<8){
                        chronometer.setText("0"+chrono.getText());
                    }else{
                        chronometer.setText(chrono.getText());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this screen is resumed, the shared header shows its title, the home logo is hidden
        // and the back image accepts clicks. onPause reverses the logo and the back image.
        MainActivity.imgHomeBgLogo.setVisibility(View.GONE);
        MainActivity.lnrTop.setVisibility(View.VISIBLE);
        MainActivity.lblHome.setText("Record your Message");
        try {
            MainActivity.imgBack.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops and releases any recorder, which also empties selectedFileName,
        // so an unfinished take is not passed on.
        killRecorder();
        MainActivity.imgHomeBgLogo.setVisibility(View.VISIBLE);
        try {
            MainActivity.imgBack.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop() throws a RuntimeException when no audio was captured yet, for example right after
     * start(). That exception is caught here, and the recorder is released either way.
     */
    private void killRecorder(){
        if(recorder != null){
            try {

                recorder.stop();

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                recorder.reset();
                recorder.release();
                recorder=null;
            }
            // Unlike stopRecording, this clears the path, because the take is dropped rather than
            // handed on.
            selectedFileName="";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates path/folder_name with any missing parents; an existing folder is only logged.
     */
    private void makeFolder(String path,String folder_name){
        File folder = new File(path, folder_name);

        if (!folder.exists()) {
            folder.mkdirs();
        }else{
            Log.e(""+path, folder_name + " exists");
        }
    }

    /**
     * On API 23 and above, the RECORD_AUDIO grant is checked first with request code 128. If it is
     * missing, the request goes to the fragment in frmRoot, and recording starts only from
     * onHasPermission. Older versions grant it at install, so recording starts at once.
     */
    private void recordOn(){
        if (RunTimePermission.isMarshmallowOrGreater()) {
            RunTimePermission.hasPermission(thisActivity, Manifest.permission.RECORD_AUDIO, 128, new RunTimePermission.PermissionListener() {
                @Override
                public void onHasPermission() {
                    startRecording();
                }

                @Override
                public void onNoPermission(String permission, int requestCode) {
                    FragmentCompat.requestPermissions(getFragmentManager().findFragmentById(R.id.frmRoot), new String[]{permission}, requestCode);
                }

                @Override
                public void onShowRationale(Activity activity, String permission) {
                    RunTimePermission.showAlertForDeniedPermission(activity, "Please grant permission to access Microphone.");
                }
            });
        }else{
            startRecording();
        }

    }

    /**
     * The MediaRecorder setters run in the order the class requires: source, then output format,
     * then file and encoder, then prepare and start. The output is MPEG-4 with AAC audio at 44100
     * Hz and 96000 bit/s.
     */
    public void startRecording() {
        String directory = DortaNoApplication.getAppContext().getExternalCacheDir().getAbsolutePath()+File.separator+getResources().getString(R.string.app_name);

        String name_file =directory+ File.separator+ TEMP_FILENAME;

        File mp3File = new File(name_file);
        selectedFileName=mp3File.getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(mp3File.getAbsolutePath());
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);
        try {
            recorder.prepare();
            recorder.start();
            // The chronometer and the UI switch to the recording state only after start() returns,
            // so a failed start leaves the screen unchanged.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            imgPause.setImageDrawable(getResources().getDrawable(R.drawable.pause_red));
            lblRecord.setText("Recording");
            btnFinish.setVisibility(View.VISIBLE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            selectedFileName = "";
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            selectedFileName = "";
        }
    }

    /**
     * Stops and releases the recorder as killRecorder does, but keeps selectedFileName, which the
     * Finish and tick paths then pass to RecordPreview. With no recorder it does nothing.
     */
    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Pauses the recorder and the chronometer, or resumes both. The chronometer's base is moved
     * on by the paused time, so the five-minute cap counts recorded time only.
     */
    private void pauseRecording() {
        // The label text works as the state flag: "Recording" means the next tap pauses.
        // recorder.pause() and resume() need API 24, which the click handler checks before calling
        // here.
        if (lblRecord.getText().toString().equals("Recording")) {
            recorder.pause();
            chronometer.stop();
            // Example: paused after 90 s of recording, recorded becomes 90000. When resumed 30 s
            // later, the base is set to now minus 90000, so the display carries on from 01:30
            // instead of jumping to 02:00.
            recorded = SystemClock.elapsedRealtime() - chronometer.getBase();
            imgPause.setImageDrawable(getResources().getDrawable(R.drawable.record_button));
            lblRecord.setText("Paused");
        } else {
            recorder.resume();
            chronometer.setBase(SystemClock.elapsedRealtime() - recorded);
            chronometer.start();
            imgPause.setImageDrawable(getResources().getDrawable(R.drawable.pause_red));
            lblRecord.setText("Recording");
        }
    }

    class Onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Checks the record-audio permission (request code 1). Once it is granted, a tap
                // starts the recording, and later taps pause and resume it.
                case R.id.imgPause:
                    // The permission helper is given the fragment currently in frmRoot, so that
                    // fragment receives the permission result.
                    final Fragment currentFragment = getFragmentManager().findFragmentById(R.id.frmRoot);
                    PermissionUtil.checkPermission(currentFragment, thisActivity, Manifest.permission.RECORD_AUDIO, new PermissionUtil.PermissionAskListener() {
                        @Override
                        public void onPermissionAsk() {
                            FragmentCompat.requestPermissions(currentFragment, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                            Toast.makeText(thisActivity,"Ask Permission ",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionPreviouslyDenied() {
                            Toast.makeText(thisActivity,"Pervious Permission Disabled.",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionDisabled() {
                            Toast.makeText(thisActivity,"Permission Disabled.",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionGranted() {
                            // With no recorder, no take is in progress, so the tap starts one.
                            // Otherwise the tap pauses or resumes, and below API 24 such taps do
                            // nothing.
                            if (recorder == null) {
                                recordOn();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                pauseRecording();
                            }
                        }
                    });
                    break;
                // Finish stops the clock and the recorder, then replaces this fragment with
                // RecordPreview. It passes the file path, and saved set to "no", in the arguments
                // bundle.
                case R.id.btnFinish:
                    chronometer.stop();
                    stopRecording();
                    bundle.putString("selectedFileName", selectedFileName);
                    bundle.putString("saved","no");
                    RecordPreview recordPreview=new RecordPreview();
                    recordPreview.setArguments(bundle);

                    MainActivity.frmRoot.setBackgroundColor(thisActivity.getResources().getColor(R.color.white));
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Utilities.setAnimation(transaction);
                    transaction.addToBackStack("RecordPreview");
                    transaction.replace(R.id.frmRoot, recordPreview, "RecordPreview");
                    transaction.commit();
                    break;
                default:
                    break;
            }
        }
    }
}
