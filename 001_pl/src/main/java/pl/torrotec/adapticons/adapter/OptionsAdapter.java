/*
 * Shows a list of AppInfo options, each with an icon, title, description and an optional checkbox,
 * and reports taps to a callback. A tap on a checkable option flips its checked flag in the model
 * and mirrors it on the checkbox before the listener runs. The AppInfo objects therefore hold the
 * state that binding reads back. applySettings copies an IconConfig's black-and-white flag into
 * the matching option and then refreshes the rows.
 */
package pl.torrotec.adapticons.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.AppInfo;
import pl.torrotec.adapticons.model.IconConfig;
import pl.torrotec.adapticons.utils.ResultCallback;

public class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<AppInfo> options;
    private ResultCallback<Object> listener;

    /**
     * Fields are set only for a non-null context; otherwise getItemCount is 0.
     */
    public OptionsAdapter(Context context, ArrayList<AppInfo> options, ResultCallback<Object> listener) {
        if (context != null) {
            this.context = context;
            this.options = options;
            this.listener = listener;
        }
    }

    /**
     * Matches the option by its localized label, so renaming the string resource breaks the link
     * to isBlackWhite.
     */
    public void applySettings(IconConfig iconConfig) {
        // Every option whose title equals the option_bw string is updated, so if several match
        // they all get the same value.
        for(AppInfo option : options) {
            if (option.getTitle().equals(context.getString(R.string.option_bw))) {
                option.setChecked(iconConfig.isBlackWhite());
            }
        }
        // Rebinding every row makes each checkbox show the flag just written into its AppInfo.
        notifyDataSetChanged();
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        if (context != null && options != null) {
            return options.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.adapter_adapt_options;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OptionHolder optionHolder = (OptionHolder) holder;

        final AppInfo option = options.get(position);
        optionHolder.title.setText(option.getTitle());
        optionHolder.description.setText(option.getDescription());
        optionHolder.icon.setImageResource(option.getIcon());
        // The checked state is set even for options that cannot be checked; their checkbox is
        // simply hidden.
        optionHolder.checkbox.setChecked(option.isChecked());
        optionHolder.checkbox.setVisibility(option.isCheckable() ? View.VISIBLE : View.GONE);
        optionHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Options that cannot be checked skip the toggle but still reach the listener, so
                // the listener sees every tap.
                if (option.isCheckable()) {
                    option.setChecked(!option.isChecked());
                    optionHolder.checkbox.setChecked(option.isChecked());
                }
                if (listener != null) {
                    // The listener receives the AppInfo after the toggle, so it can read the new
                    // isChecked value.
                    listener.accept(option);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    /**
     * Caches the row's icon, title, description, checkbox and root; the root takes the click, not
     * the checkbox.
     */
    class OptionHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;
        public TextView description;
        public CheckBox checkbox;
        public View root;

        public OptionHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.imageView);
            this.title = itemView.findViewById(R.id.textViewTitle);
            this.description = itemView.findViewById(R.id.textViewDescription);
            this.checkbox = itemView.findViewById(R.id.checkbox);
            this.root = itemView;
        }
    }

}
