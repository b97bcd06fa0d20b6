/*
 * Shows a category's stories in a RecyclerView with one layout for every row. Each row has a label
 * in the category colour, an HTML title, a date in the application's time zone and a thumbnail
 * loaded by Picasso. A touch marks its story selected while the finger is down, and the adapter
 * rebinds that row, which tints the title and selects the overlay. Selection is stored on the
 * GeneralListItem objects, so it survives rebinding, and swap replaces the whole list.
 */
package au.com.prinovan.smoothfm.controller.adapter.category;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.model.GeneralListItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.renvolia.framework.view.AimTextView;

import java.util.ArrayList;

public class SRCategoryAdapter extends RecyclerView.Adapter<SRCategoryAdapter.BaseViewHolder> {

	@SuppressWarnings("unused")
	private static final String TAG = "CategoryAdapter";

    private final Activity actContext;
	private final int categoryColor;

	private ArrayList<GeneralListItem> categoryItems;

    private RecyclerView recylerView;

    /**
     * Each holder's constructor captures this value, so it must be set before rows are first
     * created.
     */
    private View.OnClickListener onStoryClickListener;

    public void setOnStoryClickListener(View.OnClickListener onStoryClickListener) {
        this.onStoryClickListener = onStoryClickListener;
    }

	public SRCategoryAdapter(Activity actContext, ArrayList<GeneralListItem> categoryItems, int categoryColor, RecyclerView recylerView) {
		this.actContext = actContext;
		this.categoryItems = categoryItems;
		this.categoryColor = categoryColor;
        this.recylerView = recylerView;
	}

    /**
     * Swaps the data set, refreshing the list
     * @param categoryItems new data set
     */
    public void swap(ArrayList<GeneralListItem> categoryItems) {
        this.categoryItems = categoryItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Ids are only positions, so an item keeps no id of its own after a swap.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.txtVwCategory)
        AimTextView txtVwCategory;
        @InjectView(R.id.txtVwStoryTitle)
        AimTextView txtVwTitle;
        @InjectView(R.id.txtVwDate)
        AimTextView txtVwDate;
        @InjectView(R.id.imgVw)
        ImageView imgVw;
        @InjectView(R.id.vwOverlay)
        View vwOverlay;

        public BaseViewHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);

            // add click listener
            v.setOnClickListener(onStoryClickListener);

            // Returning false below leaves the event unconsumed, so the click listener still gets
            // the tap after the selection has been shown.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 'select' the item
                    int position = recylerView.getChildAdapterPosition(v);

                    // disable item animations
                    recylerView.setItemAnimator(null);

                    // getChildAdapterPosition returns -1 when the row has no adapter position,
                    // such as while it is being removed, so such touches change nothing.
                    if(position >= 0 && position < categoryItems.size()) {
                        GeneralListItem item = categoryItems.get(position);

                        // Example: a down on row 2 selects item 2, a move keeps it selected, and
                        // up or cancel clears it; each step rebinds row 2.
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            item.setSelected(true);
                        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                            item.setSelected(false);
                        else
                            item.setSelected(true);

                        // Rebinding runs onBindViewHolder, which turns the selection into the
                        // overlay state and the title colour; with the animator cleared above, no
                        // change animation runs.
                        notifyItemChanged(position);
                    }

                    return false;
                }
            });
        }

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row, parent, false);
        return new BaseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        GeneralListItem item = categoryItems.get(position);
        if(item != null) {
            holder.txtVwCategory.setBackgroundColor(categoryColor);
            holder.txtVwCategory.setText(item.filedUnder);

            if (item.isSelected()) {
                holder.vwOverlay.setSelected(true);
                holder.txtVwTitle.setTextColor(categoryColor);
            } else {
                holder.vwOverlay.setSelected(false);
                holder.txtVwTitle.setTextColor(ContextCompat.getColor(actContext, R.color.text_color_black));
            }

            holder.txtVwTitle.setText(Html.fromHtml(item.title));

            SRMainApplication app = (SRMainApplication) actContext.getApplicationContext();
            // The date uses the time zone held by the application object, so the activity's
            // application must be an SRMainApplication.
            holder.txtVwDate.setText(item.getDateString(app.getTimeZone()));

            // Only a thumbnail string that contains http is fetched, such as one starting with
            // https; null or any other value shows the bundled no-art image, which is also the
            // placeholder and the error image.
            if (item.thumbUrl != null && item.thumbUrl.contains("http")) {
                Picasso.with(actContext).load(item.thumbUrl).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(holder.imgVw);
            } else {
                Picasso.with(actContext).load(R.drawable.smooth_noart).placeholder(R.drawable.smooth_noart).error(R.drawable.smooth_noart).into(holder.imgVw);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        return categoryItems != null && categoryItems.size() != 0 ? categoryItems.size() : 0;
    }

}
