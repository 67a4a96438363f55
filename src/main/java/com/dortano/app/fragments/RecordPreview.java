/*
 * Previews a recorded audio file whose path arrives in the fragment arguments. It plays the file
 * with a seek bar and elapsed and total time labels, and offers save, re-record, cancel and
 * upload. The play button switches a text state between "play" and "pause". startPlay builds a
 * MediaPlayer and a background UpdateSeekBarThread on the first tap and resumes them on later
 * taps, stopPlay pauses both, and killPlayer or the completion listener tear them down. The flags
 * playing, updating and recordPlay are shared between the UI thread and the update thread. Saving
 * copies the file into a Recorded folder under the external cache and adds a database row, while
 * sending uploads the file as a multipart request with its MD5 hash.
 */
package com.dortano.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortano.app.MainActivity;
import com.dortano.app.R;
import com.dortano.app.utilities.DortaNoApplication;
import com.dortano.app.utilities.DortaNoFragment;
import com.dortano.app.utilities.DortaNoPreferences;
import com.dortano.app.utilities.DatabaseConnection;
import com.dortano.app.utilities.MultipartUtility;
import com.dortano.app.utilities.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RecordPreview extends DortaNoFragment
{
	View recordview;
	Activity thisActivity;
	Button btnSave, btnSend, btnReRecord, btnCancel;
	ImageView imgPlay;
	TextView lblPlayingTime, lblTotalTime;
	private MediaPlayer mediaPlayer = null;
	SeekBar sbAudioPlay;
	/**
	 * True from the first start until completion or killPlayer; startPlay uses it to choose
	 * between building a new player and resuming the paused one.
	 */
	private boolean playing = false;
	/**
	 * Position in milliseconds captured by stopPlay, which startPlay seeks back to on resume.
	 */
	private int pause_position = 0;
	Bundle args;
	/**
	 * saved holds "yes" or "no" from the arguments and decides what the save and re-record buttons
	 * do; selectedFileName is both the playback source and the file that is copied and uploaded.
	 */
	String selectedFileName = "", saved = "", agentId = "";
	/**
	 * Label of the next action for the play button: "play" starts or resumes, "pause" pauses.
	 */
	String recordPlay = "play";
	int total = 0;
	/**
	 * Loop guard for the update thread; killPlayer and the completion listener clear it, and a
	 * play tap sets it again.
	 */
	boolean updating = true;
	/**
	 * Elapsed milliseconds counted by player_counter, reset to 0 when playback is killed or
	 * completes.
	 */
	int p_count = 0;
	DatabaseConnection dbConnect;
	private static final String TEMP_FILENAME = "audio_temp.mp3";
	UpdateSeekBarThread sbThread;
	private static final String AUDIO_RECORDER_FOLDER = "BBDashboard";
	private static final String RECORDED_FOLDER = "Recorded";

	/**
	 * Ticks once a second for up to 301 seconds. Each tick shows p_count before adding 1000, so
	 * the first tick shows 00:00. For example, p_count 65000 gives 1 minute and 65 - 60 = 5
	 * seconds, shown as "01:05".
	 */
	final CountDownTimer player_counter = new CountDownTimer(301000, 1000)
	{
		public void onTick(long millisUntilFinished)
		{
			String hms = String.format(Locale.ENGLISH, "%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(p_count),
					TimeUnit.MILLISECONDS.toSeconds(p_count) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(p_count)));

			lblPlayingTime.setText(hms);
			p_count = p_count + 1000;
		}

		public void onFinish()
		{
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		thisActivity = getActivity();
		recordview = inflater.inflate(R.layout.record_preview, container, false);
		init(recordview);
		return recordview;
	}

	void init(View rootView)
	{
		btnSend = (Button) rootView.findViewById(R.id.btnSend);
		btnSave = (Button) rootView.findViewById(R.id.btnSave);
		btnReRecord = (Button) rootView.findViewById(R.id.btnReRecord);
		btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
		imgPlay = (ImageView) rootView.findViewById(R.id.imgPlay);
		lblPlayingTime = (TextView) rootView.findViewById(R.id.lblPlayingTime);
		lblTotalTime = (TextView) rootView.findViewById(R.id.lblTotalTime);
		sbAudioPlay = (SeekBar) rootView.findViewById(R.id.sbAudioPlay);

		imgPlay.setOnClickListener(new Onclick());
		btnSend.setOnClickListener(new Onclick());
		btnSave.setOnClickListener(new Onclick());
		btnReRecord.setOnClickListener(new Onclick());
		btnCancel.setOnClickListener(new Onclick());

		// The seek bar only shows progress; user touches are swallowed
		sbAudioPlay.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				return true;
			}
		});

		// Without arguments the empty-string defaults stay, so the file path is empty and the
		// saved-state styling is skipped.
		args = getArguments();
		if (args != null)
		{
			selectedFileName = args.getString("selectedFileName");
			saved = args.getString("saved");
			agentId = args.getString("agentid");

			if (saved.equalsIgnoreCase("yes"))
			{
				btnSave.setBackgroundColor(thisActivity.getResources().getColor(R.color.cancel));
				btnSave.setText("Saved");
				btnReRecord.setText("Record");
			}
		}
		// Stays 0 when the metadata cannot be read, so the label then shows 00:00.
		long duration = this.getAudioDuration(selectedFileName);

		String hms = String.format(Locale.ENGLISH, "%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(duration),TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
		lblTotalTime.setText(hms);
		// Kept for saveRecordedFile, which writes the saved-file row through it.
		dbConnect = new DatabaseConnection(thisActivity);


	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The top bar lives in the hosting activity as static views; this screen shows it titled
		// "Preview".
		MainActivity.lnrTop.setVisibility(View.VISIBLE);
		MainActivity.lblHome.setText("Preview");

		try
		{
			// The back image is clickable only while this fragment is resumed; onPause turns it
			// off again.
			MainActivity.imgBack.setClickable(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			MainActivity.imgBack.setClickable(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The seek bar is reset before the player is released, so leaving the screen shows no
		// stale progress.
		sbAudioPlay.setMax(0);
		sbAudioPlay.setProgress(0);
		killPlayer();

	}

	private void killPlayer()
	{
		// Ends the update loop at its next check, waking it if it waits while paused. The player,
		// playing or paused, is released and dropped here, so the next play tap starts afresh.
		updating = false;

		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
			{
				stopPlay();
			}
			mediaPlayer.release();
			mediaPlayer = null;

			lblPlayingTime.setText("00:00");
			p_count = 0;
			playing = false;
			recordPlay = "play";
			if (sbThread != null)
			{
				// suspend cancels the counter and notify wakes a thread blocked in wait, so the
				// loop sees updating false and exits.
				sbThread.suspend();
				synchronized (sbThread)
				{
					sbThread.notify();
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes the temporary recording file from the BBDashboard folder under the external
		// cache when the fragment is destroyed.
		String filepath = DortaNoApplication.getAppContext().getExternalCacheDir().getAbsolutePath();
		File file = new File(filepath, AUDIO_RECORDER_FOLDER + File.separator + TEMP_FILENAME);
		if (file.exists())
		{
			file.delete();
		}
	}

	public void startPlay()
	{
		// The pause icon is set before the try block, so it stays shown even if preparing the
		// player throws.
		imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause_blue));

		try
		{
			// playing is false on first play and after completion or kill, so a fresh player and
			// update thread are built. Otherwise the paused player resumes from pause_position.
			if (!playing)
			{
				sbThread = new UpdateSeekBarThread();
				playing = true;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(selectedFileName);
				// prepare runs on the calling thread, so the UI waits until the file is ready and
				// its duration known.
				mediaPlayer.prepare();
				total = mediaPlayer.getDuration();
				sbAudioPlay.setMax(mediaPlayer.getDuration());
				// The thread starts before playback, and its start also starts player_counter.
				sbThread.start();
				mediaPlayer.start();
			}
			else
			{
				mediaPlayer.seekTo(pause_position);
				total = mediaPlayer.getDuration();
				sbThread.resume();
				mediaPlayer.start();
			}

			// Registered again on every start or resume, replacing the previous listener on the
			// same player.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Clearing updating ends the update loop. Releasing the player and clearing
					// playing make the next tap build a fresh player from the start.
					updating = false;
					player_counter.cancel();
					sbAudioPlay.setMax(0);
					sbAudioPlay.setProgress(0);
					if (mediaPlayer != null)
						mediaPlayer.release();
					mediaPlayer = null;
					p_count = 0;
					playing = false;
					lblPlayingTime.setText("00:00");
					imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
					Log.e("VoiceMessage ", " Played fully");
					recordPlay = "play";
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void stopPlay()
	{
		try
		{
			if (mediaPlayer.isPlaying())
			{
				// Saved so that the resume path of startPlay can seek back to it.
				pause_position = mediaPlayer.getCurrentPosition();
				sbThread.suspend();
				mediaPlayer.pause();
				imgPlay.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	class Onclick implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.imgPlay:
					// Each tap runs the action named by recordPlay and flips it to the other
					// action.
					switch (recordPlay)
					{
						case "play":
							recordPlay = "pause";
							// Set again because completion or killPlayer may have cleared it, and
							// the update loop exits while it is false.
							updating = true;
							startPlay();
							break;
						case "pause":
							recordPlay = "play";
							stopPlay();
							break;
					}
					break;
				case R.id.btnCancel:
					Utilities.fragmentSelectClear(thisActivity, "Record");
					break;
				case R.id.btnSave:
					// Only an unsaved recording can be saved; playback is paused and the toggle
					// reset first, so the next play tap resumes.
					if (saved.equalsIgnoreCase("no"))
					{
						recordPlay = "play";
						stopPlay();
						openSavePopup();
					}
					else
						Toast.makeText(thisActivity, "File already saved!", Toast.LENGTH_SHORT).show();
					break;
				case R.id.btnReRecord:
					// An unsaved preview returns to the previous screen by popping the back stack,
					// while a saved one opens the Record screen instead.
					if (saved.equalsIgnoreCase("no"))
						getFragmentManager().popBackStack();
					else
						Utilities.fragmentSelectClear(thisActivity, "Record");
					break;
				case R.id.btnSend:
					// The empty-string argument is not read by doInBackground.
					new SendVoiceMessageTask().execute("");
					break;
			}
		}
	}

	class UpdateSeekBarThread implements Runnable
	{
		Thread thread;
		boolean suspended = false;

		public void run()
		{
			// Polls every 10 ms while the player exists and updating is true, and blocks while
			// suspended until resumed or killed. View changes are posted to the UI thread because
			// views may only be touched there.
			while (mediaPlayer != null && updating)
			{
				try
				{
					Thread.sleep(10);
					synchronized (this)
					{
						// A while loop instead of an if, so the thread waits again after waking
						// unless resume cleared suspended or kill cleared updating.
						while (suspended && updating)
						{
							wait();
						}
					}
					thisActivity.runOnUiThread(new Runnable()
					{
						public void run()
						{

							// The player may be released between posting this block and running
							// it, hence the null check.
							if (mediaPlayer != null)
							{
								int mCurrentPosition = mediaPlayer.getCurrentPosition();

								String hms = String.format(Locale.ENGLISH, "%02d:%02d",
										TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition),
										TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition)));

								lblPlayingTime.setText(hms);
								sbAudioPlay.setProgress(mCurrentPosition);
								Log.e("VoiceMessage ", "updating seekbar " + mCurrentPosition);
							}
						}
					});
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			// Cleared when the loop exits; a later first play creates a new UpdateSeekBarThread
			// anyway.
			thread = null;
		}

		public void start()
		{
			thread = new Thread(this);
			thread.start();
			player_counter.start();
		}

		public void suspend()
		{
			suspended = true;
			player_counter.cancel();
		}

		/**
		 * Synchronized because notify needs the monitor that run waits on.
		 */
		synchronized void resume()
		{
			suspended = false;
			notify();
			player_counter.start();
		}
	}

	private void openSavePopup()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity);

		LayoutInflater inflater = thisActivity.getLayoutInflater();
		View convertView = inflater.inflate(R.layout.save_voice_message_popup, null);
		alertDialog.setView(convertView);

		final EditText txtAudioName = (EditText) convertView.findViewById(R.id.txtAudioName);
		final TextView lblSaveFile = (TextView) convertView.findViewById(R.id.lblSaveFile);
		final TextView lblCancelSaveFile = (TextView) convertView.findViewById(R.id.lblCancelSaveFile);

		final AlertDialog alert = alertDialog.create();
		alert.show();

		lblSaveFile.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Blank names are rejected. The name is trimmed and lowercased, so " Memo " is
				// saved as "memo.mp3".
				if (txtAudioName.getText().toString().trim().length() > 0)
				{
					saveRecordedFile(txtAudioName.getText().toString().trim().toLowerCase());
					alert.dismiss();
				}
				else
				{
					Utilities.showAlert(thisActivity, "Please enter file name");
				}
			}
		});

		lblCancelSaveFile.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alert.dismiss();
			}
		});
	}

	private void saveRecordedFile(String filename)
	{
		String newfilepath = DortaNoApplication.getAppContext().getExternalCacheDir().getPath();
		// Creates BBDashboard/Recorded under the external cache if it does not exist yet.
		makeFolder(newfilepath + File.separator + AUDIO_RECORDER_FOLDER, RECORDED_FOLDER);
		newfilepath = DortaNoApplication.getAppContext().getExternalCacheDir().getPath();
		String folder = newfilepath + File.separator + AUDIO_RECORDER_FOLDER + File.separator + RECORDED_FOLDER;
		File file = new File(folder);
		List<String> fileNames = Arrays.asList(file.list());
		// The name check compares exact names, but names are lowercased before they get here, so
		// names differing only by case collide.
		if (fileNames.contains(filename + ".mp3"))
		{
			AlertDialog alert = new AlertDialog.Builder(thisActivity).setTitle(getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Confirming the duplicate warning reopens the name dialog so another name can
					// be entered.
					openSavePopup();
				}
			}).setMessage("Filename already exists!").create();
			alert.show();
		}
		else
		{
			InputStream in = null;
			OutputStream out = null;
			File srcFile = new File(selectedFileName);
			File destFile = new File(folder, filename + ".mp3");

			try
			{

				in = new FileInputStream(srcFile);
				out = new FileOutputStream(destFile);

				byte[] buffer = new byte[1024];
				int read;
				// Copies in 1024-byte chunks until read returns -1 at end of file.
				while ((read = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, read);
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (in != null)
						in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					if (out != null)
						out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			// The database row and the success dialog happen only when the copy exists and has the
			// same size as the source. Otherwise nothing more is shown.
			if (destFile.exists() && srcFile.length() == destFile.length())
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put("recordname", filename);
				contentValues.put("recordduration", lblTotalTime.getText().toString().trim());
				Calendar c = Calendar.getInstance();
				Utilities.printV("Current time => " + c.getTime());
				// Display format of day, abbreviated month and four-digit year, stored as
				// recorddisplay; recorddate keeps the full Date text.
				SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
				String formattedDate = df.format(c.getTime());
				Utilities.printV("Current time formatted=> " + formattedDate);
				contentValues.put("recorddate", c.getTime().toString());
				contentValues.put("recorddisplay", formattedDate);
				contentValues.put("recordurl", destFile.getAbsolutePath());
				SQLiteDatabase db = dbConnect.getWritableDatabase();
				// CONFLICT_REPLACE makes an insert that breaks a table constraint replace the
				// existing row instead of failing.
				db.insertWithOnConflict("tbl_record_list", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
				Utilities.logV("newFile " + destFile.getAbsolutePath());
				AlertDialog alert = new AlertDialog.Builder(thisActivity).setTitle(getResources().getString(R.string.app_name)).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// After a successful save, OK leaves the preview for the Record screen.
						Utilities.fragmentSelectClear(thisActivity, "Record");
						dialog.cancel();
					}
				}).setMessage("File Saved Successfully").create();
				alert.show();
			}
		}
	}

	/**
	 * mkdirs also creates any missing parent folders; an existing folder is only logged.
	 */
	private void makeFolder(String path, String filename)
	{
		File file = new File(path, filename);
		if (!file.exists())
		{
			file.mkdirs();
		}
		else
		{
			Log.e(path + "", filename + " exists");
		}
	}

	/**
	 * Returns the duration in milliseconds from the file metadata, or 0 on any failure, such as an
	 * unreadable source or a missing duration value that fails to parse.
	 */
	private long getAudioDuration(String uri)
	{
		long timeInMilli = 0;
		try
		{
			Uri uriPath = Uri.parse(uri);

			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(thisActivity, uriPath);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.release();
			timeInMilli = Integer.parseInt(duration);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return timeInMilli;
	}

	/**
	 * Streams the file through an MD5 digest in 1024-byte chunks and returns the lowercase hex
	 * text. It returns null if opening or reading fails, and the stream is closed in the finally
	 * block either way.
	 */
	public static String fileToMD5(String filePath)
	{
		InputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int numRead = 0;
			// Runs until read returns -1; a read of 0 bytes adds nothing to the digest.
			while (numRead != -1)
			{
				numRead = inputStream.read(buffer);
				if (numRead > 0)
				{
					digest.update(buffer, 0, numRead);
				}
			}
			byte[] md5Bytes = digest.digest();
			return convertHashToString(md5Bytes);

		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Turns each byte into exactly two hex digits. The byte is masked to 0..255, 0x100 is added,
	 * and the leading '1' is dropped: 0x0a gives 266, "10a", then "0a", and byte -1 gives 511,
	 * "1ff", then "ff". An MD5 digest of 16 bytes yields 32 characters.
	 */
	public static String convertHashToString(byte[] md5Bytes)
	{
		String returnVal = "";
		for (int i = 0; i < md5Bytes.length; i++)
		{
			returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		return returnVal;
	}

	/**
	 * Uploads the selected recording and shows the server's message in a dialog; the progress
	 * dialog covers the whole request.
	 */
	class SendVoiceMessageTask extends AsyncTask<String, Integer, String>
	{
		ProgressDialog loading;
		String response = "", status = "", message = "", file_name = "", file_hash = "";

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			loading = ProgressDialog.show(thisActivity, null, "Loading...");
			// Cannot be dismissed by the user, so input is blocked until onPostExecute closes it.
			loading.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params)
		{
			file_name = new File(selectedFileName).getName();
			// Computed before the request; if the file cannot be read it is null.
			file_hash = fileToMD5(selectedFileName);

			try
			{
				// The endpoint is the API_URL string resource followed by "slydial.json". The API
				// token, agent id, audio file, format and hash are sent as parts.
				MultipartUtility multipart = new MultipartUtility(new URL(thisActivity.getResources().getString(R.string.API_URL) + "slydial.json"));
				multipart.addFormField("api_token", DortaNoPreferences.getAPIToken(thisActivity));
				multipart.addFormField("agentid", agentId);
				multipart.addFilePart("audio_file", new File(selectedFileName));
				multipart.addFormField("audio_format", "mp3");
				multipart.addFormField("audio_file_hash", file_hash);

				response = new String(multipart.finish());
				Utilities.logV("Response : " + response);
				JSONObject jobject = new JSONObject(response);

				// status is stored but only message is shown to the user.
				if (jobject.has("status"))
					status = jobject.getString("status");

				if (jobject.has("message"))
					message = jobject.getString("message");

			}
			catch (Exception e)
			{
				// Any failure, whether in the network request or in JSON parsing, replaces the
				// message with the API_PROBLEM text.
				message = getResources().getString(R.string.API_PROBLEM);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (loading != null && loading.isShowing())
				loading.dismiss();

			// The "" + message concatenation shows the text "null" if the server sent a JSON null
			// message.
			AlertDialog alertDialog = new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.popup_title)).
					setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}

			}).setMessage("" + message).create();
			alertDialog.show();

		}
	}
}
