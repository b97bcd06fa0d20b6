/*
 * Shows a list of schedule items in a swipeable recycler list, one row per item with its title and
 * a reminder checkbox. On each bind it reads the "show reminders enabled" preference to colour the
 * title and enable the checkbox. It also asks the application's alarm scheduler whether a reminder
 * exists for the item's title and start time, and writes the answer back into the item. Row taps
 * and delete taps find their item by adapter position and pass it to a listener that setListener
 * must supply first.
 */
package au.com.prinovan.smoothfm.controller.adapter.showreminders;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.model.ScheduleItem;
import au.com.prinovan.smoothfm.view.swipelistview.SwipeListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SRShowRemindersAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is used directly, and delete taps remove entries from it.
     */
    public ArrayList<ScheduleItem> scheduleItems;

    private final SRMainApplication appCntx;
    private final Context context;
    private ShowReminderItemListener listener;
    private final SwipeListView recyclerView;

    private final SimpleDateFormat timeFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public SRShowRemindersAdapter(Context context, ArrayList<ScheduleItem> scheduleItems, SwipeListView recyclerView) {
        // The cast requires the application object to be an SRMainApplication, or the constructor
        // throws ClassCastException.
        this.appCntx = (SRMainApplication) context.getApplicationContext();
        this.context = context;
        this.scheduleItems = scheduleItems;
        this.recyclerView = recyclerView;
    }

    public void setListener(ShowReminderItemListener listener) {
        this.listener = listener;
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.show_reminder_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ScheduleItem item = this.scheduleItems.get(position);
        if (item != null) {

            viewHolder.txtVwShowTitle.setText(item.title);

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference defaults to false, so rows stay grey with the checkbox disabled until
            // it is set.
            if (sharedPreferences.getBoolean("show reminders enabled", false)) {
                viewHolder.txtVwShowTitle.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                viewHolder.ckBxShowReminder.setEnabled(true);
            } else {
                viewHolder.txtVwShowTitle.setTextColor(ContextCompat.getColor(context, R.color.gray));
                viewHolder.ckBxShowReminder.setEnabled(false);
            }

            // The scheduler decides the checkbox state on every bind, overwriting whatever
            // reminderEnabled held before.
            if (appCntx.alarmScheduler.containsReminder(item.title, item.startTime)) {
                item.reminderEnabled = true;
            } else {
                item.reminderEnabled = false;
            }
            viewHolder.ckBxShowReminder.setChecked(item.reminderEnabled);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so every position reports the same type.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so after a removal the remaining items shift to new ids.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return (scheduleItems != null ? scheduleItems.size() : 0);
    }

    /**
     * Inner class, so its click handlers read the adapter's context, list, recycler view and
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.txtVwShowTitle)
        TextView txtVwShowTitle;
        @InjectView(R.id.ckBxShowReminder)
        CheckBox ckBxShowReminder;
        @InjectView(R.id.front)
        ViewGroup front;
        @InjectView(R.id.lytReminderRow)
        ViewGroup lytReminderRow;
        @InjectView(R.id.imgBtItemDelete)
        ImageButton imgBtItemDelete;

        public ViewHolder(final View v) {

            super(v);

            // Must run after super and before the listeners are set, since the injected fields are
            // null until then.
            ButterKnife.inject(this, v);

            View.OnClickListener onRowClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // Taps do nothing while reminders are disabled, matching the greyed-out row.
                    if (!sharedPreferences.getBoolean("show reminders enabled", false)) {
                        return;
                    }

                    ScheduleItem item = null;
                    // The position is looked up at tap time because holders are reused for other
                    // rows. Out-of-range results, for example -1, leave item null, and the
                    // listener receives null.
                    int position = recyclerView.getChildAdapterPosition(itemView);
                    if (position >= 0 && position < scheduleItems.size())
                        item = scheduleItems.get(position);
                    // setListener must have been called before any tap reaches here.
                    listener.onItemClick(item);
                }
            };

            lytReminderRow.setOnClickListener(onRowClick);

            imgBtItemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ScheduleItem item = null;
                    int position = recyclerView.getChildAdapterPosition(itemView);
                    if (position >= 0 && position < scheduleItems.size())
                        item = scheduleItems.get(position);
                    listener.onItemDelete(item);

                    // Removes the first entry equal to item; with a null item it removes only a
                    // null entry, if the list holds one.
                    scheduleItems.remove(item);
                    recyclerView.closeOpenedItems();
                    // Rebinds every row so later rows move up into the freed position.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Callbacks for a row tap and for a delete tap; either may receive a null item.
     */
    public interface ShowReminderItemListener {
        void onItemClick(ScheduleItem item);
        void onItemDelete(ScheduleItem item);
    }

}
