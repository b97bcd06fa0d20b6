/*
 * Supplies a list of SRMenuItem entries to the navigation drawer's list view, building or
 * recycling one row per item. getView inflates a row only when no recycled view is given and keeps
 * a ViewHolder in its tag. The holder's fields are filled by the generated injector. Each bind
 * then sets the selection background and icon, a favourites badge from the application singleton,
 * an icon tint, an optional remote icon, the divider and the title.
 */
package au.com.prinovan.smoothfm.controller.adapter.navdrawer;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.model.SongItem;
import au.com.prinovan.smoothfm.model.navdrawer.SRMenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.renvolia.framework.view.AimTextView;

import java.util.ArrayList;

/**
 * Adapter for the Nav Drawer
 */

public class SRNavigationDrawerAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private ArrayList<SRMenuItem> navItems;
	private final Context context;

	public SRNavigationDrawerAdapter(Context context, ArrayList<SRMenuItem> navItems) {
		this.context = context;
		this.navItems = navItems;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return navItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than item identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SRMenuItem item = (SRMenuItem) getItem(position);
		ViewHolder holder;

		// The holder is stored as the row's tag so a recycled row skips the id lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drawer_list_row, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		// An icon id of zero or less leaves the ImageView unchanged, so a recycled row can still
		// show the previous item's icon.
		if (item.isItemSelected()) {
			holder.rowWrapperLyt.setBackgroundResource(android.R.color.white);
			if (item.iconResIdSelected > 0)
				holder.navIconImgVw.setImageResource(item.iconResIdSelected);
		} else {
			holder.rowWrapperLyt.setBackgroundResource(android.R.color.transparent);
			if (item.iconResId > 0)
				holder.navIconImgVw.setImageResource(item.iconResId);
		}

		final SRMainApplication app = SRMainApplication.getInstance();
		final ArrayList<SongItem> faves = app.getFaves();

		// With null faves no tag is shown.
		if (faves != null) {

			// With a count of 3 the badge reads "3"; with 0 it is hidden but still takes its
			// space.
			if (item.hasNumberTag) {
				if (app.newFavouritesAdded() > 0) {
					holder.txtVwTag.setVisibility(View.VISIBLE);
					holder.txtVwTag.setText("" + app.newFavouritesAdded());
				} else {
					holder.txtVwTag.setVisibility(View.INVISIBLE);
				}

				// Called on every bind of a tagged row, after the count has been read for display.
				app.newFavouritesConsumed();
			} else {
				holder.txtVwTag.setVisibility(View.INVISIBLE);
			}

		} else {
			holder.txtVwTag.setVisibility(View.INVISIBLE);
		}


		// An empty colour string falls back to colorAccent. A string Color.parseColor rejects
		// throws IllegalArgumentException, which is swallowed, leaving whatever filter the row
		// already had.
		if (item.iconColor != null) {

			try {
				int iconColor = ContextCompat.getColor(context, R.color.colorAccent);
				if (item.iconColor != null && item.iconColor.length() > 0)
					iconColor = Color.parseColor(item.iconColor);
				holder.navIconImgVw.setColorFilter(iconColor);
			} catch (IllegalArgumentException ignored) {
			}
		} else {
			holder.navIconImgVw.clearColorFilter();
		}

		if (item.iconUrl != null && !item.iconUrl.isEmpty()) {
			// skipMemoryCache makes Picasso skip its memory cache when fetching the icon.
			Picasso.with(context).load(item.iconUrl).skipMemoryCache().into(holder.navIconImgVw);
		} else {
			// A load still pending for the row's previous item must not overwrite this icon.
			Picasso.with(context).cancelRequest(holder.navIconImgVw);
		}

		// GONE removes the divider from layout entirely rather than just hiding it.
		if (item.hasDivider)
			holder.rowDividerView.setVisibility(View.VISIBLE);
		else
			holder.rowDividerView.setVisibility(View.GONE);

		holder.navTextView.setText(item.title);

		return convertView;
	}

	/**
	 * The fields are not private so the generated injector in the same package can assign them.
	 */
	static class ViewHolder {
		@InjectView(R.id.lytRowWrapper)
		LinearLayout rowWrapperLyt;

		@InjectView(R.id.imgVwIcon)
		ImageView navIconImgVw;

		@InjectView(R.id.txtVwTitle)
		AimTextView navTextView;

		@InjectView(R.id.viewRowDivider)
		View rowDividerView;

		@InjectView(R.id.txtVwTag)
		AimTextView txtVwTag;


		public ViewHolder(View view) {
			// Fills the annotated fields from the row view, failing if any id is missing.
			ButterKnife.inject(this, view);
		}
	}
}
