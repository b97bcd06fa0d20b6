/*
 * Shows alarm repeat options in a RecyclerView as titled check boxes, taking each row's title and
 * checked state from the shared SRAlarmRepeat list. One check-change listener, supplied from
 * outside, is attached to every check box. Each box carries its row position as its tag, so that
 * single listener can tell which row changed.
 */
package au.com.prinovan.smoothfm.controller.adapter.alarm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.model.SRAlarmRepeat;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

public class SRAlarmRepeatDaysAdapter extends RecyclerView.Adapter {

    private final ArrayList<SRAlarmRepeat> repeatTags;

    /**
     * Set this before the list first lays out, because holders copy it in their constructor and
     * rows built earlier keep the old value.
     */
    private CompoundButton.OnCheckedChangeListener onCheckListener;

    public void setOnCheckListener(CompoundButton.OnCheckedChangeListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

	public SRAlarmRepeatDaysAdapter(ArrayList<SRAlarmRepeat> repeatTags) {
        this.repeatTags = repeatTags;
	}

    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.txtVwTitle)
        TextView txtVwTitle;
        @InjectView(R.id.chexBx)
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // The tag is set before setChecked below because setChecked calls the attached listener
        // when the state changes, and that listener reads the tag to find the row.
        viewHolder.setPosition(position);

        SRAlarmRepeat item = repeatTags.get(position);
        if(item != null) {
            viewHolder.txtVwTitle.setText(item.title);
            viewHolder.checkBx.setChecked(item.selected);
        }
    }

    @Override
    public int getItemCount() {
        return repeatTags != null ? repeatTags.size() : 0;
    }

}
