/*
 * Walks the voice-message screens end to end on Robolectric's host: recording, pausing, the
 * five-minute limit, preview playback, saving under a name, listing and deleting saved recordings,
 * and sending to an agent. Each test enters through openRecord, which builds MainActivity and
 * places Record for an agent id. The helpers click, view and text then act on whichever fragment
 * is current, and click waits until the next screen is resumed. startRecording fills the
 * recorder's file with AUDIO, and recording() registers a 3000 ms length for it, so previews show
 * 00:03. Sending needs onResourceServer, which swaps the shared server field for one listening on
 * the port in API_URL.
 */
package com.dortano.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortano.app.fragments.AgentHome;
import com.dortano.app.fragments.Record;
import com.dortano.app.fragments.RecordList;
import com.dortano.app.fragments.RecordPreview;
import com.dortano.app.fragments.RecordingMessage;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.DortaNoPreferences;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice messages to an agent: Record, RecordingMessage, RecordPreview and RecordList run in
 * MainActivity, whose header they drive, opened with the bundle ConnectionsDetails.voiceRecord() builds.
 * The microphone and the player are the host's (Robolectric's MediaRecorder and MediaPlayer): the test
 * puts the bytes the microphone would write into the recorder's file and tells the player its length.
 */
public class VoiceMessageTest extends AppTestBase {

    /**
     * The bytes written as the recording, a fixed pattern (i*31+7 kept to its low byte: 7, 38, 69,
     * …), so a saved copy can be compared byte for byte.
     */
    static final byte[] AUDIO = new byte[3000];

    static {
        for (int i = 0; i < AUDIO.length; i++) AUDIO[i] = (byte) (i * 31 + 7);
    }

    /**
     * Set by openRecord; every helper that reads current(main) needs it set first.
     */
    MainActivity main;

    /**
     * Each test starts with the microphone granted; the pause test denies it itself to see the
     * refusal.
     */
    @Before
    public void grantMicrophone() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The record screens' file, the recording, and what the host's player and metadata reader know of it. */
    File recording() {
        File file = new File(context.getExternalCacheDir(), "BBDashboard/audio_temp.mp3");
        // Each call registers the path again: the player gets a 3000 ms length with no preparation
        // delay, and the metadata reader gets the duration 3000 under a Uri built from the same
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.parse(file.getAbsolutePath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        return file;
    }

    /**
     * The stored name (trimmed and lower-cased in the tests below) plus .mp3 under Recorded.
     */
    File saved(String name) {
        return new File(context.getExternalCacheDir(), "BBDashboard/Recorded/" + name + ".mp3");
    }

    /** Signs in, lets MainActivity's splash lead to AgentHome and opens Record there as ConnectionsDetails.voiceRecord() does. */
    Record openRecord(String agentid) throws Exception {
        // Signs in only when no token is stored, so a sign-in already made by onResourceServer
        // against its own server is kept.
        if (DortaNoPreferences.getAPIToken(context).isEmpty()) signIn("sam.voice@example.com");
        startSignedIn();
        // setup() takes the activity through create, start and resume; the splash then needs the
        // 3500 ms idle below before AgentHome shows.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        // The window manager tells the app its window is shown (Robolectric's adds it as not shown),
        // which starts Chronometers.
        ReflectionHelpers.callInstanceMethod(main.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        idleFor(3500);
        waitFor("AgentHome", () -> current(main) instanceof AgentHome);
        Bundle bundle = new Bundle();
        bundle.putString("agentid", agentid);
        Record record = new Record();
        record.setArguments(bundle);
        MainActivity.frmRoot.setBackgroundColor(main.getResources().getColor(R.color.white));
        // The replace is added to the back stack under Record, so later screens can return here.
        main.getFragmentManager().beginTransaction().addToBackStack("Record").replace(R.id.frmRoot, record, "Record").commit();
        // Waits for this very instance, not just any Record, to be current and resumed.
        waitFor("Record", () -> current(main) == record && record.isResumed());
        assertEquals("Voice Message", MainActivity.lblHome.getText().toString());
        return record;
    }

    <T> T click(int id, Class<T> next) {
        View v = current(main).getView().findViewById(id);
        // performClick is true only when a click listener ran, so a control without one fails here
        // instead of timing out in the wait.
        assertTrue(v.performClick());
        // Returns the new fragment only once it is of the expected class and resumed, so callers
        // can act on a ready screen.
        waitFor(next.getSimpleName(), () -> next.isInstance(current(main)) && current(main).isResumed());
        return next.cast(current(main));
    }

    View view(int id) {
        return current(main).getView().findViewById(id);
    }

    String text(int id) {
        return text(current(main).getView(), id);
    }

    /** Taps record on RecordingMessage; the host's microphone fills the file. */
    void startRecording() throws Exception {
        // The first tap on imgPause starts recording; later taps pause and resume it, as the pause
        // test shows.
        view(R.id.imgPause).performClick();
        assertEquals("Recording", text(R.id.lblRecord));
        assertEquals(View.VISIBLE, view(R.id.btnFinish).getVisibility());
        // The file is written after recording has begun, at the path the screens use, and its
        // folders may not exist yet.
        File file = recording();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AUDIO);
        }
    }

    RecordPreview recordThreeSeconds(String agentid) throws Exception {
        openRecord(agentid);
        click(R.id.lnrRecordNew, RecordingMessage.class);
        assertEquals("Record your Message", MainActivity.lblHome.getText().toString());
        startRecording();
        // Three seconds of recorder time, matching the 3000 ms registered by recording().
        idleFor(3000);
        return click(R.id.btnFinish, RecordPreview.class);
    }

    /** Runs body against a server at the string resource API_URL, where RecordPreview sends, signed in there. */
    void onResourceServer(Callable<Void> body) throws Exception {
        // The port is the digits after the last colon that is followed by digits and a slash, so a
        // value ending in :8080/api/ gives 8080. If nothing matches, the whole string is kept and
        // parseInt throws.
        ApiServer own = server, atResource = ApiServer.start(Integer.parseInt(
                context.getString(R.string.API_URL).replaceAll(".*:(\\d+)/.*", "$1")));
        // The shared server field points at the new server only while body runs; finally restores
        // it and stops the new server even if body throws.
        server = atResource;
        try {
            DortaNoPreferences.setAPI_URL(context, atResource.baseUrl());
            signIn("sam.voice@example.com");
            body.call();
        } finally {
            server = own;
            atResource.stop();
        }
    }

    String sentMessage() {
        // The HUD shown while sending is a ProgressDialog, so a message is read only once the HUD
        // is no longer the latest dialog.
        waitFor("the server's answer", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && lastDialogMessage() != null);
        return lastDialogMessage();
    }

    @Test
    public void recordedMessageIsSentToTheAgent() throws Exception {
        onResourceServer(() -> {
            // The agent is referred by this user on the same server; an unreferred agent is
            // refused, as the failures test shows.
            String agentid = referAgentOnServer(DortaNoPreferences.getAPIToken(context), "Nora", "Lane", "nora.lane@example.com", "5550101");
            recordThreeSeconds(agentid);
            assertEquals("Preview", MainActivity.lblHome.getText().toString());
            // 00:03 comes from the 3000 ms length registered for the recording.
            assertEquals("00:03", text(R.id.lblTotalTime));
            view(R.id.btnSend).performClick();
            assertEquals("Your voice message has been sent to Nora Lane.", sentMessage());
            // The send appears on the server as the newest entry of the agent's activity list.
            JSONArray acts = post("connectiondetail.json", "api_token", DortaNoPreferences.getAPIToken(context), "agentid", agentid)
                    .getJSONObject("data").getJSONObject("activitylist").getJSONArray("data");
            assertEquals(base64("was sent a voice message"), acts.getJSONObject(0).getString("activity"));
            return null;
        });
    }

    @Test
    public void sendingFailuresShowWhy() throws Exception {
        // Nothing answers at API_URL: the app's own message.
        recordThreeSeconds("100001");
        // The first send goes to the port in API_URL before any server listens there.
        view(R.id.btnSend).performClick();
        assertEquals(context.getString(R.string.API_PROBLEM), sentMessage());
        // The server refuses an agent the user did not refer, and the app shows its reason.
        onResourceServer(() -> {
            // The earlier failure alert is dismissed so sentMessage waits for the new answer. The
            // same preview sends again for agent 100001, which this user never referred.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            view(R.id.btnSend).performClick();
            assertEquals("Agent not found.", sentMessage());
            return null;
        });
    }

    @Test
    public void recordingPausesResumesAndNeedsTheMicrophone() throws Exception {
        // Denied for this test only, over the grant made before each test.
        shadowOf((Application) context).denyPermissions(Manifest.permission.RECORD_AUDIO);
        openRecord("100001");
        click(R.id.lnrRecordNew, RecordingMessage.class);
        view(R.id.imgPause).performClick();
        assertEquals("Ask Permission ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.btnFinish).getVisibility());
        assertEquals("Tap to record", text(R.id.lblRecord));

        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startRecording();
        // 2100 ms reads as 00:00:02. The paused 5000 ms below adds nothing, and one more second of
        // recording brings it to 00:00:03.
        idleFor(2100);
        assertEquals("00:00:02", text(R.id.chronometer));
        view(R.id.imgPause).performClick();
        assertEquals("Paused", text(R.id.lblRecord));
        idleFor(5000);
        assertEquals("00:00:02", text(R.id.chronometer));
        view(R.id.imgPause).performClick();
        assertEquals("Recording", text(R.id.lblRecord));
        idleFor(1000);
        assertEquals("00:00:03", text(R.id.chronometer));
        RecordPreview preview = click(R.id.btnFinish, RecordPreview.class);
        // The preview receives the recorder's file path and the agent id that Record was opened
        // with.
        assertEquals(recording().getAbsolutePath(), preview.getArguments().getString("selectedFileName"));
        assertEquals("100001", preview.getArguments().getString("agentid"));
    }

    @Test
    public void recordingStopsAtFiveMinutes() throws Exception {
        openRecord("100001");
        click(R.id.lnrRecordNew, RecordingMessage.class);
        startRecording();
        // At 299 s the five-minute (300 000 ms) limit is not yet reached. The 1500 ms that follow
        // pass it, and the app moves to the preview on its own.
        idleFor(299_000);
        assertTrue(current(main) instanceof RecordingMessage);
        idleFor(1500);
        waitFor("the preview", () -> current(main) instanceof RecordPreview);
        // A preview reached this way is marked as not saved.
        assertEquals("no", current(main).getArguments().getString("saved"));
    }

    @Test
    public void previewPlaysPausesAndResumes() throws Exception {
        RecordPreview preview = recordThreeSeconds("100001");
        ImageView play = (ImageView) view(R.id.imgPlay);
        play.performClick();
        // The player is read from the fragment's mediaPlayer field so its state can be checked
        // once playback ends.
        MediaPlayer first = ReflectionHelpers.getField(preview, "mediaPlayer");
        assertEquals(R.drawable.pause_blue, shadowOf(play.getDrawable()).getCreatedFromResId());
        idleFor(1000);
        play.performClick();
        assertEquals(R.drawable.play_button, shadowOf(play.getDrawable()).getCreatedFromResId());
        idleFor(5000);
        play.performClick();
        assertEquals(R.drawable.pause_blue, shadowOf(play.getDrawable()).getCreatedFromResId());
        // 1000 ms played, 5000 paused, then 2100 more: 3100 ms of play passes the 3000 ms length.
        // Playback ends, the icon returns to play and the time reads 00:00.
        idleFor(2100);
        waitFor("the end of the recording", () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.play_button);
        assertEquals("00:00", text(R.id.lblPlayingTime));
        // END is the shadow player's state after release, so the finished player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Played again and paused, then left: the player is released and the update thread ends.
        play.performClick();
        // Replaying creates a new player; the update thread is taken from sbThread's thread field
        // so its end can be checked.
        MediaPlayer second = ReflectionHelpers.getField(preview, "mediaPlayer");
        Thread updates = ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "sbThread"), "thread");
        idleFor(500);
        play.performClick();
        click(R.id.btnCancel, Record.class);
        // Waits at most 2 s for the thread to end after the screen is left.
        updates.join(2000);
        assertFalse(updates.isAlive());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void savedRecordingIsListedAndOpensSaved() throws Exception {
        recordThreeSeconds("100001");
        view(R.id.btnSave).performClick();
        // Kept so the same name dialog can be used again after the empty-name alert is dismissed.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        nameDialog.findViewById(R.id.lblSaveFile).performClick();
        // Saving with the name field untouched asks for a name.
        assertEquals("Please enter file name", lastDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) nameDialog.findViewById(R.id.txtAudioName)).setText(" Offer Call ");
        nameDialog.findViewById(R.id.lblSaveFile).performClick();
        assertEquals("File Saved Successfully", lastDialogMessage());
        // The name is stored trimmed and lower-cased, and the saved file holds exactly the
        // recorded bytes.
        assertArrayEquals(AUDIO, Files.readAllBytes(saved("offer call").toPath()));
        pressOkOnLastAlert();
        waitFor("Record", () -> current(main) instanceof Record);

        // The same name again (case aside) is refused and the name dialog comes back.
        click(R.id.lnrRecordNew, RecordingMessage.class);
        startRecording();
        click(R.id.btnFinish, RecordPreview.class);
        view(R.id.btnSave).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtAudioName)).setText("OFFER CALL");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lblSaveFile).performClick();
        // OFFER CALL equals offer call once lower-cased, so it is refused.
        assertEquals("Filename already exists!", lastDialogMessage());
        pressOkOnLastAlert();
        // After OK the latest dialog is the name dialog again, with its name field.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtAudioName) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lblCancelSaveFile).performClick();
        // Only the first save reached tbl_record_list, with the 3000 ms length as 00:03.
        try (Cursor c = new DatabaseConnection(context).getWritableDatabase().rawQuery("select recordname, recordduration from tbl_record_list", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("offer call", c.getString(0));
            assertEquals("00:03", c.getString(1));
        }

        // Cancel goes back to Record, where the saved list shows it; a tap opens it as saved.
        click(R.id.btnCancel, Record.class);
        click(R.id.lnrSavedMessages, RecordList.class);
        assertEquals("Record List", MainActivity.lblHome.getText().toString());
        RecyclerView list = (RecyclerView) view(R.id.recyclerView);
        waitFor("the list", () -> list.getChildCount() == 1);
        // The row's first two texts are its name and its duration.
        assertEquals(Arrays.asList("offer call", "00:03"), texts(list.getChildAt(0)).subList(0, 2));
        list.getChildAt(0).findViewById(R.id.lnrRecord).performClick();
        waitFor("RecordPreview", () -> current(main) instanceof RecordPreview && current(main).isResumed());
        assertEquals(saved("offer call").getAbsolutePath(), current(main).getArguments().getString("selectedFileName"));
        // Opened from the list, the preview labels its save button Saved and refuses to save
        // again.
        assertEquals("Saved", ((Button) view(R.id.btnSave)).getText().toString());
        view(R.id.btnSave).performClick();
        assertEquals("File already saved!", ShadowToast.getTextOfLatestToast());
        // Re-record of a saved message starts again at Record.
        click(R.id.btnReRecord, Record.class);
    }

    @Test
    public void aRecordingThatCannotBeReadIsNotSaved() throws Exception {
        recordThreeSeconds("100001");
        // With the file deleted after the preview opens, there is nothing to copy when saving.
        assertTrue(recording().delete());
        view(R.id.btnSave).performClick();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.txtAudioName)).setText("gone");
        nameDialog.findViewById(R.id.lblSaveFile).performClick();
        // Whatever the app shows, it is not the success message, and no row is written.
        assertFalse("File Saved Successfully".equals(lastDialogMessage()));
        assertEquals(0, countRows("select recordname from tbl_record_list"));
    }

    @Test
    public void reRecordGoesBackToTheRecorder() throws Exception {
        recordThreeSeconds("100001");
        // Re-record on a fresh preview returns to RecordingMessage with its idle label, whereas a
        // saved one returns to Record.
        click(R.id.btnReRecord, RecordingMessage.class);
        assertEquals("Tap to record", text(R.id.lblRecord));
        startRecording();
    }

    @Test
    public void tickedRecordingsAreDeletedAfterConfirmation() throws Exception {
        // Three rows go straight into tbl_record_list, but only intro and follow up get files.
        for (String name : new String[]{"intro", "follow up", "lost"}) {
            if (!name.equals("lost")) {
                saved(name).getParentFile().mkdirs();
                Files.write(saved(name).toPath(), AUDIO);
            }
            insertRow("tbl_record_list", "recordname", name, "recordduration", "00:03", "recorddisplay", "01 Mar 2025",
                    "recordurl", saved(name).getAbsolutePath());
        }
        openRecord("100001");
        click(R.id.lnrSavedMessages, RecordList.class);
        RecyclerView list = (RecyclerView) view(R.id.recyclerView);
        // "lost", whose file is gone, is not listed.
        waitFor("the list", () -> list.getChildCount() == 2);
        // When rows are listed, the header's delete icon shows.
        assertEquals(View.VISIBLE, MainActivity.imgDelete.getVisibility());

        // Delete mode shows the ticks; leaving it with none ticked hides them again.
        MainActivity.imgDelete.performClick();
        idleFor(100);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgCheck).getVisibility());
        MainActivity.imgDelete.performClick();
        idleFor(100);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgCheck).getVisibility());

        // A row tap in delete mode ticks the row; Cancel keeps it, OK deletes it.
        MainActivity.imgDelete.performClick();
        idleFor(100);
        // In delete mode the second row, follow up as the end of the test shows, is ticked instead
        // of opened, so RecordList stays current.
        list.getChildAt(1).findViewById(R.id.lnrRecord).performClick();
        idleFor(100);
        assertTrue(current(main) instanceof RecordList);
        ImageView tick = list.getChildAt(1).findViewById(R.id.imgCheck);
        assertEquals(R.drawable.tick_select, shadowOf(tick.getDrawable()).getCreatedFromResId());
        MainActivity.imgDelete.performClick();
        // With a row ticked, the delete icon asks for confirmation instead of leaving delete mode.
        assertEquals("Are you sure, you want to delete the selected records?", lastDialogMessage());
        // Cancel leaves the file in place.
        pressOnLastAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(saved("follow up").exists());
        // Two more presses bring the confirmation back, and OK answers it.
        MainActivity.imgDelete.performClick();
        MainActivity.imgDelete.performClick();
        pressOkOnLastAlert();
        assertEquals("File deleted successfully!", lastDialogMessage());
        // The deletion takes away the list row, the file and the database row, and leaves intro
        // alone.
        waitFor("the list without it", () -> list.getChildCount() == 1);
        assertEquals("intro", texts(list.getChildAt(0)).get(0));
        assertFalse(saved("follow up").exists());
        assertTrue(saved("intro").exists());
        assertEquals(0, countRows("select recordname from tbl_record_list where recordname=?", "follow up"));
    }

    @Test
    public void emptyListHidesTheDeleteIcon() throws Exception {
        openRecord("100001");
        click(R.id.lnrSavedMessages, RecordList.class);
        // With nothing saved, the not-found label shows and the delete icon hides.
        waitFor("the empty list", () -> view(R.id.lblNotFound).getVisibility() == View.VISIBLE);
        assertEquals("No saved recordings.", text(R.id.lblNotFound));
        assertEquals(View.GONE, MainActivity.imgDelete.getVisibility());
    }
}
