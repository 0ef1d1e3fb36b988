/*
 * Shows a row of drawable icons from resource IDs and marks one as selected, starting with the
 * first. Clicking a different icon reports its position and resource ID to the listener, makes it
 * the selected one and rebinds every row so the mark moves. onCreateViewHolder and
 * onBindViewHolder hand their work to the public createHolder and bindHolder.
 */
package west.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.photoinhole.editor.frame.camera.R;

import java.util.List;

public class IconAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Index of the selected icon. It starts at 0, so the first icon is marked before any click.
     */
    private int selectedPosition = 0;
    private List<Integer> resourceIds;
    private OnIconSelectedListener listener;

    public IconAdapter(List<Integer> resourceIds, Context context) {
        this.resourceIds = resourceIds;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public IconHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.c4, parent, false);
        return new IconHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final IconHolder iconHolder = (IconHolder)holder;
        bindHolder(iconHolder, position);
    }

    public void bindHolder(IconHolder holder, final int position) {
        holder.icon.setImageResource(resourceIds.get(position));
        // Rows are recycled, so the mark is set explicitly in both branches rather than only
        // shown.
        if (position == selectedPosition) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the icon that is already selected does nothing. The listener is called
                // without a null check, so setListener must run before the user can pick another
                // icon.
                if (position != selectedPosition) {
                    listener.onIconSelected(position, resourceIds.get(position));
                    selectedPosition = position;
                    // A full refresh redraws both the old and the new selected row. The click uses
                    // the position captured when the row was bound.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return resourceIds == null ? 0 : resourceIds.size();
    }

    public void setListener(OnIconSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnIconSelectedListener {
        void onIconSelected(int position, int icon);
    }

    public static class IconHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private ImageView selectedMark;

        public IconHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.dh);
            selectedMark = itemView.findViewById(R.id.jl);
        }

    }
}
