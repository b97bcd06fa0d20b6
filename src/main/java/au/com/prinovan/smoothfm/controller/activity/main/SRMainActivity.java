/*
 * Runs the app's main screen: a navigation drawer of menu items, a toolbar logo and a content
 * fragment area. onCreate binds views, starts any pending alarm stream, builds the drawer from
 * config and the general feed, and loads the main fragment. It then shows the yes/no dialog whose
 * answer is kept under the "foc" setting, or sends registration, and follows any deep link. Each
 * drawer item holds a MenuFunction that either swaps the content fragment or starts another
 * activity. Feed notifications arrive in update, which runs on the UI thread and rebuilds the
 * drawer when the general feed delivers.
 */
package au.com.prinovan.smoothfm.controller.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity;
import au.com.prinovan.smoothfm.controller.activity.alarm.SRAlarmActivity;
import au.com.prinovan.smoothfm.controller.activity.changestation.SRChangeStationActivity;
import au.com.prinovan.smoothfm.controller.activity.favourites.SRFavouritesActivity;
import au.com.prinovan.smoothfm.controller.activity.schedule.SRScheduleActivity;
import au.com.prinovan.smoothfm.controller.activity.social.SRSocialActivity;
import au.com.prinovan.smoothfm.controller.activity.webview.SRWebViewActivity;
import au.com.prinovan.smoothfm.controller.adapter.navdrawer.SRNavigationDrawerAdapter;
import au.com.prinovan.smoothfm.controller.fragment.category.SRCategoryFragment;
import au.com.prinovan.smoothfm.controller.fragment.home.SRHomeFragment;
import au.com.prinovan.smoothfm.controller.fragment.main.SRMainFragment;
import au.com.prinovan.smoothfm.controller.fragment.podcast.SRPodcastFragment;
import au.com.prinovan.smoothfm.model.GeneralListItem;
import au.com.prinovan.smoothfm.model.OtherAppItem;
import au.com.prinovan.smoothfm.model.navdrawer.SRMenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.renvolia.framework.model.Station;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Implements the home and main fragment listener interfaces so those fragments can ask it to show
 * the on-air page or change the toolbar logo.
 */
public class SRMainActivity extends SRActivity implements SRHomeFragment.SRHomeFragmentListener, SRMainFragment.SRMainFragmentListener {
	
	/**
	 * Filled by ButterKnife.inject in onCreate. They are null before that call and after the
	 * injector's reset.
	 */
	@InjectView(R.id.drawer_layout)		    DrawerLayout drawer;
	@InjectView(R.id.toolbar)				Toolbar toolbar;
	@InjectView(R.id.listDrawer)            ListView listDrawer;
	@InjectView(R.id.lytMenu)				LinearLayout lytMenu;
	@InjectView(R.id.imgVwNavHeadNowPlaying) ImageView imgVwNavHeadNowPlaying;
	@InjectView(R.id.lytNavHeaderWrapper)	ViewGroup lytNavHeaderWrapper;
	@InjectView(R.id.imgVwToolbarLogo)			ImageView imgVwToolbarLogo;
	/**
	 * Both fields are replaced together each time the drawer is rebuilt, so the adapter always
	 * wraps the current list.
	 */
	private SRNavigationDrawerAdapter drawerListAdapter;
	private ArrayList<SRMenuItem> drawerMenuItems;
    /**
     * Snapshot of the current station taken in onCreate and again on each pause. onResume compares
     * station ids against it to tell whether the station changed while the screen was away.
     */
    private Station lastKnownStation;
	
	@Override
	public void onRequestNowPlaying() {
		// The tag is compared against the class's toString form, the same key used in
		// getFragmentClasses. The call only acts when the main fragment is showing.
		if (mCurrentFragment!=null && (mCurrentFragmentTag.equals(SRMainFragment.class.toString()))) {
			((SRMainFragment)mCurrentFragment).setPage(SRMainFragment.PageType.ON_AIR);
		}
	}
	
	@Override
	public void changeToolbarLogo(int res) {
		// Zero or negative ids are ignored. Picasso's memory cache is skipped, so the image is
		// read again on each call.
		if(res > 0) {
			Picasso.with(this)
			.load(res)
			.skipMemoryCache()
			.into(imgVwToolbarLogo);
		}
	}
	private AdapterView.OnItemClickListener drawerMenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position check also filters clicks on the footer added by addFooterView. For
			// example, with ten menu items the footer sits at position 10, which fails the check.
			if (drawerMenuItems != null && position < drawerMenuItems.size()) {
				SRMenuItem selItem = drawerMenuItems.get(position);
				SRMainActivity.this.performMenuOperation(selItem);
			}
		}
	};
	/**
	 * Closes the drawer, updates the highlight and schedules the item's function. The adapter is
	 * refreshed straight away, so the new highlight shows while the action is still pending.
	 */
	private void performMenuOperation(SRMenuItem selItem) {
		if (selItem != null) {
			closeMenu();
			// Only items with saveSelectedState clear every highlight and mark themselves.
			// Activity-launching items leave the current highlight as it was.
			if (selItem.saveSelectedState) {
				for (SRMenuItem item : drawerMenuItems) {
					item.setItemSelected(false);		
				}
				selItem.setItemSelected(true);
			}
			Handler handler = new Handler();
			// run the item's action once the drawer has had time to close
			Runnable r = new Runnable() {
				public void run() {
					if(selItem.function != null) {
						selItem.function.execute(selItem);
					}
				}
			};
			// The Handler was created on the UI thread, so the function runs on the main looper
			// 300 ms later.
			handler.postDelayed(r, 300);
			drawerListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The clicked footer icon's tag holds its OtherAppItem. If a package with that id is installed
	 * it is launched; otherwise a market details link built from the same id is opened.
	 */
	private View.OnClickListener OnOtherAppClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				OtherAppItem item = (OtherAppItem)v.getTag();
				Intent intent = getPackageManager().getLaunchIntentForPackage(item.id);
				if (intent != null) {
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					startActivity(intent);
				} else {
					Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.id));
					startActivity(playStoreIntent);
				}
			} catch (ClassCastException cce) {
				// A view whose tag is not an OtherAppItem is logged and the click is otherwise
				// ignored.
				Log.e("Error obtaining other app item.");
			}
		}
	};

	@OnClick(R.id.lytNavHeaderWrapper) 
	public void menuNowPlaying(View v) {
		loadMainFragment();
	}
	
	/**
	 * Calls the superclass first, then slides the drawer shut toward the left edge.
	 */
	@Override
	public void closeMenu() {
		super.closeMenu();
		drawer.closeDrawer(Gravity.LEFT);
	}
	
	@Override
	public void openMenu() {
		super.openMenu();
		drawer.openDrawer(Gravity.LEFT);
	}
	
	@Override
	public Map<String, Class> getFragmentClasses() {
		HashMap<String,Class> fragments = new HashMap<String,Class>();
		fragments.put(SRMainFragment.class.toString(), SRMainFragment.class);
        fragments.put(SRPodcastFragment.class.toString(), SRPodcastFragment.class);
        fragments.put(SRCategoryFragment.class.toString(), SRCategoryFragment.class);
		
		return fragments;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_srmain);
		mAdTag = "homeAdTag";
		// Must run before initToolbar, initDrawerMenu and loadMainFragment, since each of them
		// dereferences bound views.
		ButterKnife.inject(this);

        checkAlarm();
		initToolbar();
		// Must precede loadMainFragment, which walks drawerMenuItems and refreshes
		// drawerListAdapter.
		initDrawerMenu();
		loadMainFragment();

        lastKnownStation = app.currentStation;

        // The dialog keeps appearing on each create until either of its buttons has stored the
        // "foc" key. Once the key exists, registration is sent on every launch instead.
        if(!smoothApp.settings.contains("foc")) {
            showFOCDialog();
        } else {
            smoothApp.sendRegistrationOrRemoveRegistration();
        }
        checkDeepLink();
	}

    private void checkDeepLink() {
        Bundle extras = this.getIntent().getExtras();
        // Only a non-null "launchUrl" extra triggers the web view.
        if(extras!= null && extras.containsKey("launchUrl")) {
            if(extras.getString("launchUrl") != null) {
                handleDeepLink(extras.getString("launchUrl"));
            }
        }

    }

    protected void handleDeepLink(String launchUrl) {

        if(launchUrl != null) {
            Intent webVwIntent = new Intent(SRMainActivity.this, SRWebViewActivity.class);
            webVwIntent.putExtra("url", launchUrl);
            // The flag is true only when "foc" is stored as true. A missing key and a stored false
            // both give false.
            if(smoothApp.settings.contains("foc")) {
                if(smoothApp.settings.getBoolean("foc")) {
                    webVwIntent.putExtra("show_push_notifications",true);
                } else {
                    webVwIntent.putExtra("show_push_notifications",false);
                }
            } else {
                webVwIntent.putExtra("show_push_notifications",false);
            }
            startActivity(webVwIntent);

        }

    }

    protected void showFOCDialog() {
        if(app.config.hasValue("foc","focAlertEnabled")) {
            // The config value must equal "true", ignoring case. Otherwise nothing is stored, so
            // the check repeats on the next create.
            if(app.config.getValue("foc","focAlertEnabled").equalsIgnoreCase("true")) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.DialogBaseTheme);

                AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);

                builder.setTitle(app.config.getValue("foc", "focTitleText"));
                builder.setMessage(app.config.getValue("foc", "focMessageText"));
                builder.setCancelable(true);
                builder.setPositiveButton(app.config.getValue("foc", "focYesButtonText"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Stores and saves true, then updates registration. It also opens
                                // the configured chocolateFestivalUrl in the web view, but only
                                // when that value is present and non-empty.
                                app.settings.set("foc", true);
                                app.settings.save();
                                smoothApp.sendRegistrationOrRemoveRegistration();
                                dialog.dismiss();
                                if (app.config.hasValue("urls", "chocolateFestivalUrl") && !app.config.getValue("urls", "chocolateFestivalUrl").isEmpty()) {
                                    Intent webVwIntent = new Intent(SRMainActivity.this, SRWebViewActivity.class);
                                    webVwIntent.putExtra("url", app.config.getValue("urls", "chocolateFestivalUrl"));
                                    webVwIntent.putExtra("show_push_notifications", true);
                                    startActivity(webVwIntent);
                                }


                            }
                        });

                builder.setNegativeButton(app.config.getValue("foc", "focNoButtonText"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Storing false still creates the "foc" key, so the dialog is not
                                // shown again.
                                app.settings.set("foc", false);
                                app.settings.save();
                                smoothApp.sendRegistrationOrRemoveRegistration();
                                dialog.dismiss();
                            }
                        }
                );

                Dialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    private void checkAlarm() {
        // One-shot flag: it is cleared and saved after the stream starts, so later launches do not
        // restart playback. A snooze_time of 0 starts at once; any other value is passed as the
        // delay.
        if (app.settings.getBoolean("alarm_start_enabled")) {
            int snoozeMins = app.settings.getInt("snooze_time");
            if(snoozeMins == 0) {
                smoothApp.startStream();
            } else {
                smoothApp.startStreamingWithDelay(snoozeMins);
            }

            app.settings.set("alarm_start_enabled", false);
            app.settings.save();
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The general feed observer is added on every resume but removed only in onDestroy.
		// java.util.Observable ignores an observer it already holds, so it is never registered
		// twice.
		smoothApp.generalFeed.addObserver(this);

        // If the station id differs from the one saved at pause, the main fragment, when showing,
        // is reset to its home page.
        if (!lastKnownStation.getValue("id").equals(app.currentStation.getValue("id"))) {
            // the station has changed so update
            if (mCurrentFragment!=null && mCurrentFragment.getClass().toString().equals(SRMainFragment.class.toString())) {
                ((SRMainFragment) mCurrentFragment).setPage(SRMainFragment.PageType.HOME_PAGE);
            }
        }
		// Brings the header animation in line with the player's state on return.
		updateNowPlayingAnim(app.getPlayerState());
		if (app.playoutFeed!=null) app.playoutFeed.addObserver(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
        // Saves the station for the comparison in onResume and stops playout notifications while
        // paused.
        lastKnownStation = app.currentStation;
		if (app.playoutFeed!=null) app.playoutFeed.deleteObserver(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();	
		smoothApp.generalFeed.deleteObserver(this);
	}
	
	private void loadMainFragment() {
		for (SRMenuItem item : drawerMenuItems) {
			item.setItemSelected(false);		
		}
		// A white header marks the main fragment as selected. Fragment menu functions set it back
		// to transparent.
		lytNavHeaderWrapper.setBackgroundResource(android.R.color.white);
		drawerListAdapter.notifyDataSetChanged();
		loadFragment(SRMainFragment.class,null,false,true);	
		closeMenu();
    }
	
	private void initDrawerMenu() {
		
		initNavDrawerMenuItems();
		initNavDrawerList(drawerMenuItems,toolbar);
		
		// The footer holds one full-width, padded icon per item from the other-app feed. It stays
		// empty when the feed or its item array is null.
		View footerView = getLayoutInflater().inflate(R.layout.drawer_list_footer, null);
		if(smoothApp.otherAppFeed != null && smoothApp.otherAppFeed.getAllItem() != null) {
			ViewGroup lytFooterWrapper = (ViewGroup)ButterKnife.findById(footerView,R.id.lytFooterWrapper);
			final OtherAppItem[] otherApps = smoothApp.otherAppFeed.getAllItem();
			int padding = (int) getResources().getDimension(R.dimen.default_spacing);
			for(final OtherAppItem item: otherApps) {
				final ImageView otherAppImgVw = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				otherAppImgVw.setLayoutParams(lp);
				otherAppImgVw.setPadding(padding, padding, padding, padding);
				otherAppImgVw.setOnClickListener(OnOtherAppClick);
				otherAppImgVw.setTag(item);
				// The image load is posted to the view's queue so it starts after the view has
				// been added. Only URLs containing "http" are loaded.
				otherAppImgVw.post(new Runnable() {
					@Override
					public void run() {
						if(item.imageUrl != null && item.imageUrl.contains("http")) {
							Picasso.with(SRMainActivity.this)
							.load(item.imageUrl)
							.into(otherAppImgVw);
						}
					}
				});
				lytFooterWrapper.addView(otherAppImgVw);
			}
		}
		listDrawer.addFooterView(footerView);
		
	}
	
	/**
	 * Initialise nav drawer descriptors
	 */
	private void initNavDrawerMenuItems() {
		// Builds the items in this order: podcasts, one per feed vertical, the optional chocolate
		// festival entry, then select station, favourites, social, schedule, alarm and contact.
		// One builder instance is reused for all of them.
		drawerMenuItems = new ArrayList<SRMenuItem>();

		boolean hideLine = false;
		if (app.config.hasValue("misc","showChocolateFestival") && Boolean.valueOf(app.config.getValue("misc","showChocolateFestival"))) {
			// When the festival entry is enabled, the last vertical gets no divider, because the
			// festival item carries its own.
			hideLine = true;
		}

		SRMenuItem.MenuItemBuilder builder = new SRMenuItem.MenuItemBuilder(this);
		Bundle podcastExtras = new Bundle();
		SRMenuItem podcastMenuItem = builder.setTitle(R.string.podcasts_title)
				.setIconResId(R.drawable.smooth_menu_podcasts)
				.setItemSelectedResId(R.drawable.smooth_menu_podcasts)
				.saveSelectedState(true)
				.setFunction(new MenuFunctionLoadFragment(podcastExtras, SRPodcastFragment.class))
				.setHasDivider(false)
				.build();
		drawerMenuItems.add(podcastMenuItem);
		if(smoothApp.generalFeed.verticals != null) {
			for(int i = 0; i < smoothApp.generalFeed.verticals.size(); i++) {
				GeneralListItem.Vertical menu = null;
				menu = smoothApp.generalFeed.verticals.get(i);
				boolean hasDivider = false;
				if (i==smoothApp.generalFeed.verticals.size()-1 && !hideLine) {
					hasDivider = true;
				}
				// A null vertical falls back to an empty title and black as its colour.
				String category = "";
				String catColor = "#000000";
				if(menu != null) {
					category = menu.title;
					catColor = menu.colour;
				}
				builder.setTitle(category);
                builder.setIconColor(catColor);
				Bundle extras = new Bundle();
				// The category fragment receives the vertical's title and colour through these
				// extras.
				extras.putString("category", category);
				extras.putString("color", catColor);
				SRMenuItem lifeMenuItem = builder.setIconResId(R.drawable.smooth_menu_life)
						.setItemSelectedResId(R.drawable.smooth_menu_life)
						.saveSelectedState(true)
						.setFunction(new MenuFunctionLoadFragment(extras, SRCategoryFragment.class))
						.setHasDivider(hasDivider)
						.build();
				drawerMenuItems.add(lifeMenuItem);
			}
		}

		// The festival item needs the show flag plus a non-empty image URL and a non-empty target
		// URL. Its function opens that URL in the web view.
		if (hideLine && app.config.hasValue("urls","chocolateFestivalImageUrl") && !app.config.getValue("urls","chocolateFestivalImageUrl").isEmpty()
			 	&& app.config.hasValue("urls","chocolateFestivalUrl") && !app.config.getValue("urls","chocolateFestivalUrl").isEmpty()) {
			Intent webVwIntent = new Intent(SRMainActivity.this, SRWebViewActivity.class);
			webVwIntent.putExtra("url", app.config.getValue("urls", "chocolateFestivalUrl"));
			webVwIntent.putExtra("show_push_notifications", true);

			SRMenuItem chocolateFestivalMenuItem = builder.setTitle(R.string.menu_chocolate_festival)
					.setIconUrl(app.config.getValue("urls", "chocolateFestivalImageUrl"))
					.saveSelectedState(false)
					.setHasDivider(true)
					.setFunction(new MenuFunctionLoadActivity(webVwIntent))
					.build();
			drawerMenuItems.add(chocolateFestivalMenuItem);
		}

        SRMenuItem selStationMenuItem = builder.setTitle(R.string.menu_select_station)
                .setIconResId(R.drawable.smooth_menu_switch)
                .setItemSelectedResId(R.drawable.smooth_menu_switch)
                .saveSelectedState(false)
                .setFunction(new MenuFunctionLoadActivity(new Intent(this,SRChangeStationActivity.class)))
                .build();
        drawerMenuItems.add(selStationMenuItem);
        SRMenuItem favsMenuItem = builder.setTitle(R.string.menu_favs)
                .setIconResId(R.drawable.smooth_menu_faves)
                .setItemSelectedResId(R.drawable.smooth_menu_faves)
                .setHasNumberTag(true)
                .saveSelectedState(false)
                .setFunction(new MenuFunctionLoadActivity(new Intent(this,SRFavouritesActivity.class)))
                .build();
        drawerMenuItems.add(favsMenuItem);
        SRMenuItem socialMenuItem = builder.setTitle(R.string.menu_social)
                .setIconResId(R.drawable.smooth_menu_social)
                .setItemSelectedResId(R.drawable.smooth_menu_social)
                .saveSelectedState(false)
                .setFunction(new MenuFunctionLoadActivity(new Intent(this,SRSocialActivity.class)))
                .build();
        drawerMenuItems.add(socialMenuItem);
        SRMenuItem showScheduleItem = builder.setTitle(R.string.menu_schedule)
                .setIconResId(R.drawable.smooth_menu_schedule)
                .setItemSelectedResId(R.drawable.smooth_menu_schedule)
                .saveSelectedState(false)
                .setFunction(new MenuFunctionLoadActivity(new Intent(this,SRScheduleActivity.class)))
                .build();
        drawerMenuItems.add(showScheduleItem);
        SRMenuItem alarmMenuItem = builder.setTitle(R.string.menu_alarm_reminder)
                .setIconResId(R.drawable.smooth_menu_alarm)
                .setItemSelectedResId(R.drawable.smooth_menu_alarm)
                .saveSelectedState(false)
                .setFunction(new MenuFunctionLoadActivity(new Intent(this,SRAlarmActivity.class)))
                .build();
        drawerMenuItems.add(alarmMenuItem);
		Intent contactIntent = new Intent(this,SRWebViewActivity.class);
		contactIntent.putExtra("url",smoothApp.getContactUsUrl());
		SRMenuItem contactMenuItem = builder.setTitle(R.string.menu_contact)
				.setIconResId(R.drawable.smooth_menu_contact)
				.setItemSelectedResId(R.drawable.smooth_menu_contact)
				.saveSelectedState(false)
				.setHasDivider(true)
				.setFunction(new MenuFunctionLoadActivity(contactIntent))
				.build();
		drawerMenuItems.add(contactMenuItem);
	}
	
	/**
	 * Initialise menu list
	 * @param toolbar toolbar the drawer toggle is attached to
	 */
	private void initNavDrawerList(ArrayList<SRMenuItem> drawerMenuItems, Toolbar toolbar) {
		// Runs again on each general feed update, replacing the adapter, the click listener and
		// the drawer listener.
		drawerListAdapter = new SRNavigationDrawerAdapter(this, drawerMenuItems);
		listDrawer.setOnItemClickListener(drawerMenuItemClickListener);
		listDrawer.setAdapter(drawerListAdapter);
	
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			
			// wasClosed records whether the drawer has reached offset 0. The list is refreshed
			// once at the first positive offset after closing, not on every slide frame.
			boolean wasClosed = true;
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				syncState();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				syncState();
			}
			public void onDrawerSlide(View drawerView, float slideOffset) {
				if (slideOffset == 0) {
					wasClosed = true;
				}
				else if (slideOffset > 0 && wasClosed) {
					wasClosed = false;
					drawerListAdapter.notifyDataSetChanged();
				}
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};

		drawer.setDrawerListener(mDrawerToggle);
		// Aligns the toolbar's drawer icon with the drawer's current open or closed state.
		mDrawerToggle.syncState();
	}

	private void initToolbar() {
		// An empty title keeps text off the toolbar, leaving the logo image view.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
	}
	
	@Override
	public void onBackPressed() {
	    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
	    // An open drawer is closed first; otherwise back handling falls through to the superclass.
	    if (drawer.isDrawerOpen(GravityCompat.START)) {
	        drawer.closeDrawer(GravityCompat.START);
	    } else {
	        super.onBackPressed();
	    }
	}
	
	@Override
	public void update(final Observable observable, final Object data) {
		super.update(observable, data);
		
		Log.e("update observable " + observable.getClass().getSimpleName());
		
		// Notifications may arrive off the main thread, so all view work is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (observable != null) {
					// Player-state changes from the monitor drive the header animation and the
					// notification. This check sits outside the else-if chain below.
					if (observable == smoothApp.monitor && data instanceof StreamingApplication.PlayerState) {
						StreamingApplication.PlayerState playerState = (StreamingApplication.PlayerState)data;
						updateNowPlayingAnim(playerState);
						smoothApp.updateNotification();
					}
					if (observable == smoothApp.playoutFeed) {
						Log.d("observable == novaApp.playoutFeed");
					}
					else if (observable == smoothApp.scheduleFeed) {
						Log.d("observable == smoothApp.scheduleFeed");
						// The schedule and podcast feeds are observed only once: this activity
						// deregisters after their first notification.
						smoothApp.scheduleFeed.deleteObserver(SRMainActivity.this);
						smoothApp.checkReminder();
					}
					else if (observable == smoothApp.podcastFeed) {
						Log.d("observable == smoothApp.podcastFeed");
						smoothApp.podcastFeed.deleteObserver(SRMainActivity.this);
					}
					else if (observable == smoothApp.generalFeed) {
						Log.d("observable == smoothApp.generalFeed");
						String name;
						// add the items to the master hash so they can be used later and when they are loaded
						if(smoothApp.currentStation != null) {
							name = smoothApp.currentStation.getValue("name");
						} else {
							// Without a current station, the name comes from the station list at
							// currentStationIdx.
							name = app.stations.getStation(smoothApp.currentStationIdx).getValue("name");
						}
						// Items are cached under the station name only the first time, so a later
						// delivery for the same name does not replace them.
						if(name != null && !smoothApp.generalItems.containsKey(name)) {
							smoothApp.generalItems.put(name, smoothApp.generalFeed.getItems());
						}
						smoothApp.generalFeed.stopFeed();

						// The drawer is rebuilt so the new verticals appear as menu items. A
						// showing main fragment also rebuilds its pager.
						initNavDrawerMenuItems();
						initNavDrawerList(drawerMenuItems, toolbar);
					if (mCurrentFragmentTag.equals(SRMainFragment.class.toString())) {
						((SRMainFragment) mCurrentFragment).initPager();
					}
					}
				}
			}
		});
	}
	
	private void updateNowPlayingAnim(StreamingApplication.PlayerState playerState) {
		// The header image's drawable is cast to AnimationDrawable. The animation runs only while
		// the player is PLAYING and is stopped in every other state.
		AnimationDrawable frameAnimation = (AnimationDrawable) imgVwNavHeadNowPlaying.getDrawable();
		if (playerState == StreamingApplication.PlayerState.PLAYING) frameAnimation.start();
		else frameAnimation .stop();
	}

	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
            // Back closes the menu drawer if it is open, or else shows the exit dialog. Either way
            // the key is consumed.
            if(keyCode == KeyEvent.KEYCODE_BACK) { 
                    ListView view = (ListView)ButterKnife.findById(this, R.id.listDrawer);
                    if(drawer != null && drawer.isDrawerOpen(lytMenu)){ 
                    drawer.closeDrawer(lytMenu); 
            } 
            else { 
            	showExitDialog();
            } 
            return true; 
    } else if(keyCode == KeyEvent.KEYCODE_MENU) { 
                    // the menu key is consumed without action
                    return true; 
    } 
            else { 
                    return super.onKeyDown(keyCode, event); 
            } 
    } 
	
	/**
	 * Menu action that shows a fragment. It clears the header highlight and restores the default
	 * toolbar logo first. When loadFragment returns false, the current fragment is re-initialised
	 * with this item's extras instead.
	 */
	private class MenuFunctionLoadFragment implements SRMenuItem.MenuFunction {
		
		private Bundle extras;
		private Class fragmentClass;
		
		public MenuFunctionLoadFragment(Bundle extras, Class fragmentClass) {
			this.extras = extras;
			this.fragmentClass = fragmentClass;
		}

		@Override
		public void execute(SRMenuItem item) {
			if(fragmentClass != null) {
				lytNavHeaderWrapper.setBackgroundResource(android.R.color.transparent);
				changeToolbarLogo(R.drawable.smooth_header_logo);
				if (fragmentClass.equals(SRCategoryFragment.class)) {
					if (!loadFragment(fragmentClass, extras, false, true)){
						((SRCategoryFragment)mCurrentFragment).init(extras);
					}
				} else {
					if (!loadFragment(fragmentClass, extras, false, true)) {
						((SRPodcastFragment)mCurrentFragment).init(extras);
					}
				}

			}
		}
	}
	
	/**
	 * Menu action that starts the stored Intent. The same Intent instance is reused on every click
	 * of its item.
	 */
	private class MenuFunctionLoadActivity implements SRMenuItem.MenuFunction {
		
		private Intent intent;
		
		public MenuFunctionLoadActivity(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void execute(SRMenuItem item) {
			if(intent != null) {
				startActivity(intent);
			}
		}
	}
}
