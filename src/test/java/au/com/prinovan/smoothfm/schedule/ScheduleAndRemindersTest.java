/*
 * Tests the schedule pages, the on-air show name, the reminder dialogs, the show reminders screen
 * and a due reminder, each starting from a freshly launched app. startApp waits until the schedule
 * feed has loaded. openFromDrawer clicks a drawer entry, and follow starts the recorded activity
 * intent itself, since Robolectric only records such starts. The helpers idle the main looper
 * between steps, so that pages, rows and dialogs are bound before they are read. Reminder state is
 * checked through app.alarmScheduler and the app's stored shows, besides the icons and texts on
 * screen.
 */
package au.com.prinovan.smoothfm.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.alarm.SRAlarmActivity;
import au.com.prinovan.smoothfm.controller.activity.intro.SRIntroActivity;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.controller.activity.schedule.SRScheduleActivity;
import au.com.prinovan.smoothfm.controller.activity.showreminders.SRShowRemindersActivity;
import au.com.prinovan.smoothfm.controller.adapter.schedule.SRScheduleDayAdapter;
import au.com.prinovan.smoothfm.controller.fragment.main.SRMainFragment;
import au.com.prinovan.smoothfm.controller.fragment.schedule.SRScheduleDayFragment;
import au.com.prinovan.smoothfm.model.ScheduleItem;
import au.com.prinovan.smoothfm.model.navdrawer.SRMenuItem;
import au.com.prinovan.smoothfm.receiver.ReminderReceiver;
import au.com.prinovan.smoothfm.view.swipelistview.SwipeListView;

import com.renvolia.framework.model.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule and show reminders, each from the app's start against the station server, whose
 * schedule has each show on its weekday in the coming week.
 */
public class ScheduleAndRemindersTest extends AppTestCase {

    @Test
    public void scheduleScreenShowsEachDaysShowsTodayFirst() {
        Activity schedule = openFromDrawer(startApp(), R.string.menu_schedule, SRScheduleActivity.class);

        ViewPager pager = schedule.findViewById(R.id.pagerSchedule);
        // The loop advances a Calendar by one day per page, so page 0 must carry today's weekday
        // name and page 6 the name six days on; names come from the default locale.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        SimpleDateFormat weekday = new SimpleDateFormat("EEEE");
        Calendar day = Calendar.getInstance();
        for (int page = 0; page < 7; page++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            assertEquals(weekday.format(day.getTime()), pager.getAdapter().getPageTitle(page).toString());
            RecyclerView rows = dayPage(schedule, page);
            ArrayList<ScheduleItem> shows = ((SRScheduleDayAdapter) rows.getAdapter()).shows;
            assertFalse("no shows on page " + page, shows.isEmpty());
            // Every show on a page must start on that page's weekday.
            for (ScheduleItem show : shows) {
                assertEquals(weekday.format(day.getTime()), weekday.format(show.startTime));
            }
            TextView firstTitle = row(rows, 0).findViewById(R.id.txtShowTitle);
            assertEquals(shows.get(0).title, firstTitle.getText().toString());
            // The first row's title starts with "Sydney ", the station the app starts with.
            assertTrue(firstTitle.getText().toString().startsWith("Sydney "));
        }
    }

    @Test
    public void onAirPageNamesTheShowOnAirNow() throws Exception {
        Activity main = startApp();
        // The show on air is read from the served schedule both before and after the tap, so a
        // show change during the test still passes.
        String before = showOnAirInSydney();

        ((ViewPager) main.findViewById(R.id.pagerHome)).setCurrentItem(SRMainFragment.PageType.ON_AIR.ordinal());
        idle();
        RecyclerView onAir = main.findViewById(R.id.recyclerOnAir);
        // The header row at position 0 holds both the on-the-air button and the title it fills in.
        row(onAir, 0).findViewById(R.id.btnOnTheAir).performClick();
        idle();

        String shown = ((TextView) row(onAir, 0).findViewById(R.id.txtOnAirTitle)).getText().toString();
        String after = showOnAirInSydney();
        assertTrue(shown + " is not " + before, shown.equals(before) || shown.equals(after));
    }

    @Test
    public void reminderSetFromARowIsShownOnThatRowAndCancelledThere() {
        Activity schedule = openFromDrawer(startApp(), R.string.menu_schedule, SRScheduleActivity.class);
        RecyclerView tomorrow = dayPage(schedule, 1);
        ArrayList<ScheduleItem> shows = ((SRScheduleDayAdapter) tomorrow.getAdapter()).shows;
        // k serves as both the index into shows and the row's adapter position, since the adapter
        // shows that list in order.
        int k = lateShow(shows);
        ScheduleItem show = shows.get(k);

        row(tomorrow, k).performClick();
        // The neutral button adds a reminder for this one start time only; the row's icon must
        // then show the reminder as on.
        assertEquals("Add reminder for '" + show.title + "'?", answer(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(app.alarmScheduler.containsReminder(show.title, show.startTime));
        assertEquals(R.drawable.smooth_alarmon, reminderIcon(row(tomorrow, k)));

        // The same show on another day has no reminder, and its row says so and offers to add one.
        RecyclerView nextDay = dayPage(schedule, 2);
        // Found by ScheduleItem's equals, which must match the same show on another day for the
        // row to exist.
        int same = ((SRScheduleDayAdapter) nextDay.getAdapter()).shows.indexOf(show);
        assertEquals(R.drawable.smooth_alarmoff, reminderIcon(row(nextDay, same)));
        row(nextDay, same).performClick();
        // The negative button declines, so nothing is stored for that day.
        assertEquals("Add reminder for '" + show.title + "'?", answer(DialogInterface.BUTTON_NEGATIVE));

        // Looked up again after paging away, so the row is read from the list now in the page.
        tomorrow = dayPage(schedule, 1);
        row(tomorrow, k).performClick();
        assertEquals("Delete reminder for '" + show.title + "'?", answer(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(app.alarmScheduler.containsReminder(show.title, show.startTime));
        assertEquals(R.drawable.smooth_alarmoff, reminderIcon(row(tomorrow, k)));
    }

    @Test
    public void cancellingOneShowOfAnEveryShowReminderKeepsTheStoredShow() {
        Activity schedule = openFromDrawer(startApp(), R.string.menu_schedule, SRScheduleActivity.class);
        RecyclerView tomorrow = dayPage(schedule, 1);
        ArrayList<ScheduleItem> shows = ((SRScheduleDayAdapter) tomorrow.getAdapter()).shows;
        int k = lateShow(shows);
        ScheduleItem show = shows.get(k);
        row(tomorrow, k).performClick();
        // The positive button stores the show as well as the reminder; the store is updated
        // asynchronously, hence the wait.
        assertEquals("Add reminder for '" + show.title + "'?", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(runUntil(() -> app.containsShow(show.title), 5000));

        RecyclerView nextDay = dayPage(schedule, 2);
        int same = ((SRScheduleDayAdapter) nextDay.getAdapter()).shows.indexOf(show);
        ScheduleItem other = ((SRScheduleDayAdapter) nextDay.getAdapter()).shows.get(same);
        row(nextDay, same).performClick();
        assertEquals("Delete reminder for '" + show.title + "'?", answer(DialogInterface.BUTTON_NEUTRAL));
        // Deleting the next day's reminder leaves tomorrow's reminder in place.
        assertFalse(app.alarmScheduler.containsReminder(other.title, other.startTime));
        assertTrue(app.alarmScheduler.containsReminder(show.title, show.startTime));
        // The other days' reminders are left, and so is the show they are listed under.
        assertFalse(runUntil(() -> !app.containsShow(show.title), 2000));
    }

    /** The late show, on every day of the week. */
    private static int lateShow(ArrayList<ScheduleItem> shows) {
        // Has no bound: if no title has the suffix, get throws IndexOutOfBoundsException and the
        // test fails.
        int k = 0;
        while (!shows.get(k).title.endsWith("Late Night Lounge")) k++;
        return k;
    }

    @Test
    public void showRemindersScreenListsTogglesAndDeletesBySwipe() {
        Activity main = startApp();
        ScheduleItem show = nextShow();
        // The reminder and the stored show are added directly, without the dialogs, so the screen
        // opens with exactly one entry.
        app.alarmScheduler.addReminder(app.getReminderReceiverClass(), app, show.title, show.getTimeFromTo(), show.startTime);
        app.addShow(show, false);
        assertTrue(runUntil(() -> app.getShowReminders().size() == 1, 5000));

        Activity alarm = openFromDrawer(main, R.string.menu_alarm_reminder, SRAlarmActivity.class);
        alarm.findViewById(R.id.lytShowReminderRow).performClick();
        Activity screen = follow(alarm, SRShowRemindersActivity.class);
        SwipeListView list = screen.findViewById(R.id.recyclerShowReminders);
        Switch enabled = screen.findViewById(R.id.swShowReminders);
        TextView enabledText = screen.findViewById(R.id.txtReminderEnable);
        assertEquals(View.GONE, screen.findViewById(R.id.lytNoReminders).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(show.title, ((TextView) row(list, 0).findViewById(R.id.txtVwShowTitle)).getText().toString());
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.ckBxShowReminder)).isChecked());
        assertTrue(enabled.isEnabled() && enabled.isChecked());

        // Each click on the switch flips the label, first to Disabled and then back to Enabled.
        enabled.performClick();
        idle();
        assertEquals("Disabled", enabledText.getText().toString());
        enabled.performClick();
        idle();
        assertEquals("Enabled", enabledText.getText().toString());

        // A tap on the stored show's row turns its reminder off, and another on again.
        row(list, 0).findViewById(R.id.lytReminderRow).performClick();
        idle();
        assertFalse(app.alarmScheduler.containsReminder(show.title, show.startTime));
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.ckBxShowReminder)).isChecked());
        row(list, 0).findViewById(R.id.lytReminderRow).performClick();
        idle();
        assertTrue(app.alarmScheduler.containsReminder(show.title, show.startTime));

        View front = row(list, 0).findViewById(R.id.front);
        // The swipe moves the row's front view left to uncover its delete button.
        swipeLeft(list, row(list, 0));
        assertTrue(front.getTranslationX() < 0);
        row(list, 0).findViewById(R.id.imgBtItemDelete).performClick();
        // Removing the only reminder shows the empty layout and disables the switch.
        assertTrue(runUntil(() -> screen.findViewById(R.id.lytNoReminders).getVisibility() == View.VISIBLE, 5000));
        assertFalse(app.alarmScheduler.containsReminder(show.title, show.startTime));
        assertFalse(enabled.isEnabled());
    }

    @Test
    public void dueReminderNotifiesOnceOpensTheAppAndIsGone() throws Exception {
        startApp();
        ScheduleItem show = nextShow();
        app.alarmScheduler.addReminder(app.getReminderReceiverClass(), app, show.title, "Starts soon", show.startTime);
        // A push notification's link, shown before the reminder comes (made as GcmBroadcastReceiver
        // makes it).
        String link = "http://127.0.0.1:" + PORT + "/pages/social.html";
        // Request code 0 with FLAG_UPDATE_CURRENT; the check after the alarm fires shows the
        // reminder did not replace this intent's launchUrl.
        PendingIntent push = PendingIntent.getActivity(app, 0, new Intent(app, SRIntroActivity.class).putExtra("launchUrl", link),
                PendingIntent.FLAG_UPDATE_CURRENT);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm due = null;
        // Keeps the last scheduled alarm whose PendingIntent targets ReminderReceiver; null if
        // there is none.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (ReminderReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) due = a;
        }
        assertNotNull(due);
        // The alarm is set for exactly the show's start time.
        assertEquals(show.startTime.getTime(), due.triggerAtTime);
        // Firing delivers the broadcast; idling runs the receiver, which posts the notification.
        alarms.fireAlarm(due);
        idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(show.title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts soon", n.extras.getString(Notification.EXTRA_TEXT));
        // The sound is the raw resource addressed by package name and resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.notification_sound, n.sound.toString());
        assertEquals(link, shadowOf(push).getSavedIntent().getStringExtra("launchUrl"));

        while (shadowOf(app).getNextStartedActivity() != null) ;
        n.contentIntent.send();
        assertEquals(SRIntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The "Reminders" store must be empty once the reminder has fired, and the scheduler must
        // no longer hold it.
        Settings stored = new Settings();
        stored.load(app, "Reminders");
        assertTrue(stored.getAll().isEmpty());
        assertFalse(app.alarmScheduler.containsReminder(show.title, show.startTime));
    }

    // ---- helpers ----

    private Activity startApp() {
        Activity main = launch(null, SRMainActivity.class, 60000);
        assertTrue("reached " + main, main instanceof SRMainActivity);
        assertTrue("schedule loaded", runUntil(() -> app.scheduleFeed != null && app.scheduleFeed.size() > 0, 20000));
        return main;
    }

    private ScheduleItem nextShow() {
        for (ScheduleItem show : app.scheduleFeed.getProgrammes()) {
            // The first programme in feed order that starts after now; if there is none, an
            // AssertionError ends the test.
            if (show.startTime.after(new Date())) return show;
        }
        throw new AssertionError("no show ahead");
    }

    /** Taps the main screen's drawer entry with this title and returns the screen it opens. */
    private Activity openFromDrawer(Activity main, int title, Class<? extends Activity> screen) {
        ListView drawer = main.findViewById(R.id.listDrawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // No break: every entry with the title is clicked.
            if (item instanceof SRMenuItem && main.getString(title).equals(((SRMenuItem) item).title)) {
                drawer.performItemClick(null, i, i);
            }
        }
        return follow(main, screen);
    }

    /** Starts the next activity of this class that the app asks for. */
    private Activity follow(Activity from, Class<? extends Activity> screen) {
        Intent[] next = { null };
        assertTrue("opened " + screen.getSimpleName(), runUntil(() -> {
            Intent started = shadowOf(from).getNextStartedActivity();
            // Starts of other activities are consumed and skipped until one of the wanted class is
            // recorded.
            if (started != null && started.getComponent().getClassName().equals(screen.getName())) next[0] = started;
            return next[0] != null;
        }, 5000));
        return startActivity(next[0]);
    }

    /** Turns the schedule to this page and returns its list. */
    private RecyclerView dayPage(Activity schedule, int page) {
        ViewPager pager = schedule.findViewById(R.id.pagerSchedule);
        // No smooth scroll, then an idle, so the page's fragment has its view before it is looked
        // up by its day argument.
        pager.setCurrentItem(page, false);
        idle();
        String day = pager.getAdapter().getPageTitle(page).toString();
        for (Fragment f : ((FragmentActivity) schedule).getSupportFragmentManager().getFragments()) {
            if (f instanceof SRScheduleDayFragment && day.equals(f.getArguments().getString(SRScheduleDayFragment.EXTRA_DAY_OF_WEEK))) {
                // The fragment's root view is the day's RecyclerView.
                return (RecyclerView) f.getView();
            }
        }
        throw new AssertionError("no page " + day);
    }

    private static View row(RecyclerView list, int position) {
        // Off-screen rows have no view holder, so scrolling and idling come before the lookup.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int reminderIcon(View row) {
        // The resource id the icon was created from, compared with the alarm-on and alarm-off
        // drawables.
        return shadowOf(((ImageButton) row.findViewById(R.id.imgBtnSetReminder)).getDrawable()).getCreatedFromResId();
    }

    /** Answers the dialog on screen with this button and returns its question. */
    private static String answer(int button) {
        // Idles first so the dialog opened by the tap is shown, and again after the click so its
        // handlers run before the caller checks the results.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String question = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        idle();
        return question;
    }

    private static void swipeLeft(RecyclerView list, View row) {
        // The gesture is vertically centred on the row. It starts at 90% of the list's width,
        // takes 8 moves 10 ms apart, each 10% further left, and ends at 10%. For a width of 1000,
        // down is at 900, the moves run 800 to 100, and up is at 100.
        float y = row.getTop() + row.getHeight() / 2f;
        float from = list.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 8; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, from - step * list.getWidth() * 0.1f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, from - list.getWidth() * 0.8f, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The show that the served Sydney schedule has on air now, by its weekday and time of day. */
    private static String showOnAirInSydney() throws Exception {
        String xml;
        try (InputStream in = new URL("http://127.0.0.1:" + PORT + "/feeds/syd/schedule.xml").openStream()) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Australia/Sydney"));
        // Without DOTALL, each Title, Start and End must be on one line for the regex to match.
        // Times are read as "yyyy-MM-dd HH:mm" and compared in Sydney time.
        Matcher node = Pattern.compile("<Title>(.*?)</Title>.*?<Start>(.*?)</Start><End>(.*?)</End>").matcher(xml);
        while (node.find()) {
            LocalDateTime start = LocalDateTime.parse(node.group(2), format);
            LocalDateTime end = LocalDateTime.parse(node.group(3), format);
            // The feed lists the coming week, so the show on air just after midnight is last week's.
            for (LocalDateTime t : new LocalDateTime[] { now, now.plusWeeks(1) }) {
                // The interval is open, so at exactly a show's start or end no show matches; the
                // method returns null if nothing matches at all.
                if (t.isAfter(start) && t.isBefore(end)) return node.group(1);
            }
        }
        return null;
    }
}
