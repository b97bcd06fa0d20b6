/*
 * Shows a small options dialog with an add-to-faves row and a share row, each also reachable
 * through its inner button. Callers set the flag, track, fav and listener before show.
 * onCreateDialog inflates the layout, wires the clicks and hides add-to-faves unless the flag is
 * on and a track is set. Adding a fave bumps a preferences counter, records the fave through the
 * application and downloads its image with Picasso into a target that writes a JPEG under a name
 * chosen first. Sharing builds text from the track, fav or station and opens a share chooser; both
 * actions notify the listener and dismiss.
 */
package au.com.prinovan.smoothfm.controller.fragment.optionsdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.model.SongItem;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvolia.framework.model.PlayoutItem;
import com.renvolia.framework.utils.Log;

import java.io.File;
import java.io.FileOutputStream;

public class OptionsDialogFragment extends DialogFragment {
	
	/**
	 * Preferences key counting favourites added through this dialog; addToFaves raises it by one
	 * each time.
	 */
	public static final String NEW_FAVES = "new_faves";
	
	/**
	 * Lets the host react to an action; each callback runs just before the dialog dismisses.
	 */
	public interface OptionsDialogListener {
		public void onAddToFavesClick();
		public void onShareClick();
	}
	
	private OptionsDialogListener listener;
	private PlayoutItem track;
	private SongItem fav;
	private SharedPreferences prefs;
	private LinearLayout lytButtons;
	private SRMainApplication smoothApp;

	private ViewGroup lytShare;
	private ViewGroup lytAddToFaves;
	/**
	 * Defaults to true. When false, the faves row is hidden and share uses the fav or station text
	 * instead of the track text.
	 */
	private boolean showAddToFavesBtn = true;
	
	public OptionsDialogFragment() {
		// Required empty public constructor
	}
	
	public void setShowAddToFavesBtn(boolean show) {
		showAddToFavesBtn = show;
	}
	
	public void setListener(OptionsDialogListener listener) {
		this.listener = listener;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Log.d("PRE onCreateDialog()");
        // Use the Builder class for convenient dialog construction
    	smoothApp = SRMainApplication.getInstance();
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        lytButtons = (LinearLayout) this.getActivity().getLayoutInflater().inflate(R.layout.dialog_options, null);
        lytAddToFaves = (ViewGroup) lytButtons.findViewById(R.id.lytAddToFaves);
        lytShare = (ViewGroup) lytButtons.findViewById(R.id.lytShare);
        builder.setView(lytButtons);
        
        // Add Click Listeners
        lytAddToFaves.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToFaves();
			}
        });
        
        lytButtons.findViewById(R.id.btnAddToFaves).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToFaves();
			}
        });
        
        lytShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
        });
        
        lytButtons.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
        });
        
        // Set Visibility. A dialog with no track, e.g. one restored after the screen turned, has
        // nothing to add.
        if (showAddToFavesBtn && track != null)
        	lytAddToFaves.setVisibility(View.VISIBLE);
        else
        	lytAddToFaves.setVisibility(View.GONE);
        
		// Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);
		
        return dialog;
    }
    
    private void addToFaves() {
    	
    	// The counter is written with commit, which is synchronous, before anything else happens.
    	prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.edit().putInt(NEW_FAVES, prefs.getInt(NEW_FAVES, 0) + 1).commit();
		
		String imageUrl = null;

		// An absolute http(s) URL is used as is. Otherwise it is prefixed with the station's
		// baseImageUrl. With no station or no image URL, imageUrl stays null.
		if (track.imageUrl != null && !track.imageUrl.isEmpty() && track.imageUrl.startsWith("http"))
			imageUrl = track.imageUrl;
		else if (smoothApp.currentStation != null && track.imageUrl != null)
			imageUrl = smoothApp.currentStation.getValue("baseImageUrl") + track.imageUrl;
		
		// fileName is set before the load starts because the target reads this field when the
		// bitmap arrives, which can be after the dialog has gone. The name is the current time in
		// milliseconds plus .jpg.
		fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";

		Picasso.with(getActivity()).load(imageUrl).into(target);
		// addFav gets the raw track.imageUrl, not the resolved imageUrl, along with the same
		// fileName the target writes to.
		smoothApp.addFav(track.name, track.artist, track.imageUrl, true, fileName);
			
		if (listener != null) listener.onAddToFavesClick();
		this.dismiss();
	}
	
    private String fileName;
	/**
	 * Kept in a field so the Target stays referenced for the whole load; Picasso holds targets
	 * only weakly.
	 */
	private Target target = new Target() {
	    @Override public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from){
	        // The JPEG write runs on a new thread so the file I/O stays off the main thread, where
	        // Picasso delivers the bitmap.
	        new Thread(new Runnable() {
	            @Override
	            public void run() {

	            	File folder = new File(Environment.getExternalStorageDirectory().toString() + "/Nova/Images");
	            	// mkdirs creates any missing parent folders and does nothing if the folder
	            	// already exists.
	            	folder.mkdirs();
	            	
	            	String extStorageDirectory = folder.toString();
	            	File file = new File(extStorageDirectory, fileName);
	                try {
	                    file.createNewFile();
	                    FileOutputStream ostream = new FileOutputStream(file);
	                    // Quality 100 is the highest JPEG quality. Any I/O failure is printed, and
	                    // the file may be left empty or not created.
	                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
	                    ostream.close();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }).start();
	    }

	    // A failed download saves no image; addToFaves has already added the fav by then.
	    @Override public void onBitmapFailed(Drawable errorDrawable) {

	    }

	    @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
	    }
	};
	
	private void share() {
		// The flag picks the text family: true uses configured templates for a track or the
		// station, false uses fixed text for a fav or the station. With no track, fav or station
		// nothing is shared, but the listener is still told and the dialog still dismisses.
		if (showAddToFavesBtn) {
			if (track != null) {
				String text = smoothApp.config.getValue("text", "shareTrackText");
				// Example: the template "#TRACK_TITLE# by #ARTIST# #LINK#" with name Song and
				// artist Band yields "Song by Band" followed by the store link.
				text = text.replace("#TRACK_TITLE#", track.name);
				text = text.replace("#ARTIST#", track.artist).replace("#LINK#", "https://play.google.com/store/apps/details?id=au.com.prinovan.smoothfm&hl=en");
				nativeShare(text, "Tagged: \"" + track.name + "\" by " + track.artist);
			} else if (smoothApp.currentStation != null) {
				String text = smoothApp.config.getValue("text", "shareText");
				text = text.replace("#STATION#", smoothApp.currentStation.getValue("name"));
				text = text.replace("#LINK#", "https://play.google.com/store/apps/details?id=au.com.prinovan.smoothfm&hl=en");
				nativeShare(text, "Tagged: \"" + smoothApp.currentStation.getValue("name"));
			}
		} else {
			if (fav != null) {
				nativeShare("I'm Listening to " + fav.title + " by " + fav.artist + " on the Nova Android app - "
						+ "https://play.google.com/store/apps/details?id=au.com.prinovan.smoothfm&hl=en",
						"Tagged: \"" + fav.title + "\" by " + fav.artist);
			} else if (smoothApp.currentStation != null) {
				nativeShare("I'm Listening to " + smoothApp.currentStation.getValue("name") + " on the Smooth Android app - "
						+ "https://play.google.com/store/apps/details?id=au.com.prinovan.smoothfm&hl=en",
						"Tagged: \"" + smoothApp.currentStation.getValue("name"));
			}
		}
		
		if (listener != null) listener.onShareClick();
		this.dismiss();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void setTrack(PlayoutItem track) {
		this.track = track;
	}
	
	public void setFav(SongItem fav) {
		this.fav = fav;
	}
	
	protected void nativeShare(String text, String subject) {
		// ACTION_SEND with text/plain lets any app that accepts text receive both extras.
		Intent sharingIntent = new Intent();
		sharingIntent.setType("text/plain");
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sharingIntent.setType("text/plain");

		Log.e("thisActivity  " + getActivity().getClass().getSimpleName());

		// createChooser makes the system show the app picker, titled Share, on every share.
		getActivity().startActivity(Intent.createChooser(sharingIntent,"Share"));
	}
}
