/*
 * Lists one day's schedule items in a RecyclerView and lets the user add or remove show reminders
 * from each row. Binding fills in the title, time and thumbnail, and stores the ScheduleItem in
 * the reminder button's tag. It picks an alarm-on or alarm-off icon from the application's alarm
 * scheduler, looked up by title and start time. Tapping the button reads the item back from the
 * tag and opens a dialog to add or cancel a reminder, either for that airing or for every airing
 * with the same title in the schedule feed. It then updates the application's stored shows and
 * rebinds all rows with notifyDataSetChanged.
 */
package au.com.prinovan.smoothfm.controller.adapter.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.model.ScheduleItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class SRScheduleDayAdapter extends RecyclerView.Adapter {

    private final SRMainApplication appCntx;
    /**
     * The caller's list reference is kept, not copied. Binding and the row count read it directly,
     * and it may hold null entries.
     */
    public ArrayList<ScheduleItem> shows;
    private View.OnClickListener listener;
    /**
     * Shared by every row's reminder button. A button without a tag is ignored, so the tag set
     * while binding is what tells this listener which item was tapped.
     */
    public View.OnClickListener onReminderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                final ScheduleItem currentItem = (ScheduleItem) v.getTag();

                // DETERMINE IF WE SHOULD ADD OR REMOVE REMINDERS
                if (appCntx.alarmScheduler.containsReminder(currentItem.title, currentItem.startTime)) {
                    // CANCEL REMINDERS
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setCancelable(true)
                            .setMessage("Delete reminder for '" + currentItem.title + "'?")
                            .setPositiveButton("Every show",
                                    new DialogInterface.OnClickListener() {
                                        // Cancels the reminder of every airing the schedule feed
                                        // lists under this title, then drops the stored show by
                                        // title. For example, three airings of one show mean three
                                        // cancelReminder calls and one removeShow.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // CANCEL ALL FUTURE REMINDERS FOR THE ITEM
                                            for (ScheduleItem cItem : appCntx.scheduleFeed.getProgrammeByTitle(currentItem.title)) {
                                                appCntx.alarmScheduler.cancelReminder(appCntx.getReminderReceiverClass(), context, cItem.title, cItem.startTime);
                                            }
                                            // THE STORED SHOW IS REMOVED BY TITLE.
                                            appCntx.removeShow(currentItem.title);
                                            notifyDataSetChanged();
                                        }
                                    })
                            .setNeutralButton("This show", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // CANCEL ONLY ONE REMINDER
                                    appCntx.alarmScheduler.cancelReminder(appCntx.getReminderReceiverClass(), context, currentItem.title, currentItem.startTime);
                                    // THE STORED SHOW IS REMOVED BY TITLE ONLY WHEN NO REMINDER
                                    // FOR THAT TITLE IS LEFT, AS "EVERY SHOW" SET SEVERAL.
                                    boolean remindersLeft = false;
                                    // remindersLeft ORs containsReminder over all airings of the
                                    // title, so it is true if even one airing still has a
                                    // reminder. With three airings reminded and this one
                                    // cancelled, two remain and the stored show is kept.
                                    for (ScheduleItem cItem : appCntx.scheduleFeed.getProgrammeByTitle(currentItem.title)) {
                                        remindersLeft |= appCntx.alarmScheduler.containsReminder(cItem.title, cItem.startTime);
                                    }
                                    if (!remindersLeft)
                                        appCntx.removeShow(currentItem.title);
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.show();
                } else {
                    // ADD A REMINDER
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setCancelable(true)
                            .setMessage("Add reminder for '" + currentItem.title + "'?");
                    // A single reminder is offered only for an airing that starts after now. For a
                    // past airing the dialog has only Every show and Cancel.
                    if (currentItem.startTime.after(new Date())) {
                        builder.setNeutralButton("This show",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // SCHEDULE AN ALARM FOR THIS SHOW ONLY
                                        appCntx.alarmScheduler.addReminder(appCntx.getReminderReceiverClass(), context, currentItem.title, currentItem.getTimeFromTo() + ", " + currentItem.getDate(), currentItem.startTime);
                                        notifyDataSetChanged();
                                        appCntx.addShow(currentItem, false);
                                    }
                                });
                    }
                    builder.setPositiveButton("Every show",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // SCHEDULE AN ALARM FOR EVERY TIME THIS SHOW COMES ON
                                    for (ScheduleItem cItem : appCntx.scheduleFeed.getProgrammeByTitle(currentItem.title)) {
                                        // Each airing of the title gets its own reminder, labelled
                                        // with that airing's time range and date rather than the
                                        // tapped item's.
                                        appCntx.alarmScheduler.addReminder(appCntx.getReminderReceiverClass(), context, cItem.title, cItem.getTimeFromTo() + ", " + cItem.getDate(), cItem.startTime);
                                    }
                                    appCntx.addShow(currentItem, true);
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.show();
                }
            }
        }
    };
    private final Context context;

    public void setListener(android.view.View.OnClickListener listener) {
        this.listener = listener;
    }

    public SRScheduleDayAdapter(final Context context, ArrayList<ScheduleItem> shows) {
        // The application context must be an SRMainApplication, or the cast throws. The context
        // passed in is kept for the dialogs and for Picasso.
        this.appCntx = (SRMainApplication) context.getApplicationContext();
        this.context = context;
        this.shows = shows;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.schedule_day_row, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        ViewHolder viewHolder = (ViewHolder)holder;
        // A null entry leaves the holder's views untouched.
        ScheduleItem item = shows.get(position);
        if(item != null)
        {
            viewHolder.txtShowTitle.setText(item.title);
            viewHolder.txtShowTime.setText(item.getTimeFromTo());

            // Any thumbnail URL containing "http" anywhere is fetched, with the no-show image used
            // as placeholder and on error. A missing URL loads that image directly.
            if(item.thumbnailUrl != null && item.thumbnailUrl.contains("http")){
                Picasso.with(context)
                        .load(item.thumbnailUrl)
                        .placeholder(R.drawable.smooth_noshow)
                        .error(R.drawable.smooth_noshow)
                        .into(viewHolder.imgShowThumbnail);
            }else {
                Picasso.with(context)
                        .load(R.drawable.smooth_noshow)
                        .placeholder(R.drawable.smooth_noshow)
                        .error(R.drawable.smooth_noshow)
                        .into(viewHolder.imgShowThumbnail);
            }


            // CHANGE THE REMINDER ICONS
            viewHolder.imgBtnSetReminder.setTag(item);
            // ICON STATE COMES FROM THE ALARM SCHEDULER BY TITLE AND START TIME, AS THE ADD/CANCEL
            // CHOICE DOES.
            boolean isReminder = appCntx.alarmScheduler.containsReminder(item.title, item.startTime);
            appCntx.getShowReminders();
            // For example, an item whose title and start time the scheduler holds gets the
            // alarm-on icon. The same title at another start time shows alarm-off unless that
            // airing was reminded too.
            int reminderIcon = isReminder ? R.drawable.smooth_alarmon
                    : R.drawable.smooth_alarmoff;
            viewHolder.imgBtnSetReminder.setImageResource(reminderIcon);
        }

    }

    @Override
    public int getItemViewType (int position){
        // Defers to the base class, so all rows share one view type.
        return super.getItemViewType(position);
    }

    @Override
    public long  getItemId (int position) {
        // Ids are row positions, so they change when items are inserted into or removed from the
        // list.
        return position;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        return shows != null ? shows.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        @InjectView(R.id.txtShowTitle)
        TextView txtShowTitle;
        @InjectView(R.id.txtShowTime)
        TextView txtShowTime;
        @InjectView(R.id.imgShowThumbnail)
        ImageView imgShowThumbnail;
        @InjectView(R.id.imgBtnSetReminder)
        ImageButton imgBtnSetReminder;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
            // The row click listener is attached once, when the holder is created. setListener
            // must therefore be called before rows are first created; holders created earlier keep
            // the listener that was current then.
            v.setOnClickListener(listener);

            // Every reminder button gets the same listener. The item it acts on comes from the
            // button's tag, which onBindViewHolder resets on each bind.
            imgBtnSetReminder.setOnClickListener(onReminderClickListener);
        }
    }

}
