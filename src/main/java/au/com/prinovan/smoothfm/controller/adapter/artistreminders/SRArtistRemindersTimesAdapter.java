/*
 * Lists reminder time options, each row showing a title and subtitle from string resources and a
 * check box whose state comes from the default shared preferences under that option's own key. The
 * fixed SRReminderTime array supplies the keys and fallback states, and the adapter only reads
 * preferences. A listener supplied from outside is attached to every check box and finds the row
 * through the position tag. One global preference enables or disables every box.
 */
package au.com.prinovan.smoothfm.controller.adapter.artistreminders;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import au.com.prinovan.smoothfm.R;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renvolia.framework.view.AimTextView;

public class SRArtistRemindersTimesAdapter extends RecyclerView.Adapter {

    private final SRReminderTime[] reminders;
    private final SharedPreferences prefs;

    private CompoundButton.OnCheckedChangeListener onCheckListener;

    /**
     * Must be set before holders are built, since each holder's constructor copies the current
     * value onto its check box.
     */
    public void setOnCheckListener(CompoundButton.OnCheckedChangeListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public SRArtistRemindersTimesAdapter(Context context, SRReminderTime[] reminders) {
        this.reminders = reminders;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.txtVwTitle)
        AimTextView txtVwTitle;
        @InjectView(R.id.txtVwSubtitle)
        AimTextView txtVwSubtitle;
        @InjectView(R.id.chkBx)
        CheckBox checkBx;

        private int position;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);

            checkBx.setOnCheckedChangeListener(onCheckListener);
        }

        public void setPosition(int position) {
            this.position = position;

            checkBx.setTag(position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_reminder_day_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // Tagging first matters: setChecked below notifies the listener whenever the stored
        // preference differs from the recycled box's state, and the listener needs the current
        // tag.
        viewHolder.setPosition(position);

        SRReminderTime item = reminders[position];
        if(item != null) {
            viewHolder.txtVwTitle.setText(item.titleRes);
            viewHolder.txtVwSubtitle.setText(item.subTitleRes);

            // For example, a key that was never written shows defaultState; once false is stored
            // under it, the box shows unchecked whatever the default is.
            viewHolder.checkBx.setChecked(prefs.getBoolean(item.reminderTag, item.defaultState));

            // the checkboxes are only enabled while song reminders are switched on
            // Unset, the global key defaults to true, as the switch and SRMainApplication read it.
            boolean enabled = prefs.getBoolean("song_reminders_enabled", true);
            viewHolder.checkBx.setEnabled(enabled);
        }
    }

    @Override
    public int getItemCount() {
        return reminders.length;
    }

    /**
     * One reminder option: reminderTag is the preference key and defaultState is the value shown
     * until that key is stored.
     */
    public static class SRReminderTime {
        public int titleRes;
        public int subTitleRes;
        public String reminderTag;
        public boolean defaultState;
        public boolean checked;

        public SRReminderTime(int titleRes, int subTitleRes, String reminderTag, boolean defaultState) {
            this.titleRes = titleRes;
            this.subTitleRes = subTitleRes;
            this.reminderTag = reminderTag;
            this.defaultState = defaultState;
            this.checked = defaultState;
        }
    }

}
