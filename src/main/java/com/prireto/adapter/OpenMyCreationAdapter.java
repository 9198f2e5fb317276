/*
 * Shows saved image paths in a RecyclerView, loading each one with Glide, and handles
 * multi-selection through the static MyCreationActivity.selected_pos_list, which the activity also
 * reads. A long press adds the position, shows the item's select badge and calls itemLongPress on
 * the activity. While that list is not empty, a plain tap also adds its position instead of
 * opening the viewer. Tapping the badge hides it, drops that position from the list and rebinds
 * all rows. When the list becomes empty, the activity's manageDeselect ends selection mode.
 */
package com.prireto.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prireto.activity.MyCreationActivity;
import com.visualsoftware.eyecolourchanger.R;

import java.util.ArrayList;

@SuppressLint({"NewApi", "InflateParams"})
public class OpenMyCreationAdapter extends RecyclerView.Adapter<OpenMyCreationAdapter.MyViewHolder> {
    int pos = 0;
    MyCreationActivity creation;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> allImageList = new ArrayList<>();

    // Public, and after the constructor it refers to the same list object as allImageList, not a
    // copy.
    public ArrayList<String> selectImageList = new ArrayList<>();

    public OpenMyCreationAdapter(Context context, ArrayList<String> allImageList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.allImageList = allImageList;
        selectImageList = allImageList;

        Log.d("tag", "adapter this.allImageList :: " + this.allImageList.size());
        // Stable ids come from getItemId, which returns the position.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return allImageList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        String path = allImageList.get(position);

        Glide.with(context).load(path).into(holder.roundedImageView);

        // Each listener keeps the position this row had when it was bound.
        holder.roundedImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Outside selection mode a click opens the viewer, otherwise it selects the item
                if (MyCreationActivity.selected_pos_list.size() == 0) {
                    ((MyCreationActivity) context)
                            .creationViewerActivity(position);
                } else {
                    holder.imgbtn_select.setVisibility(View.VISIBLE);
                    MyCreationActivity.selected_pos_list.add(position);

                }

            }
        });
        holder.imgbtn_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.imgbtn_select.setVisibility(View.GONE);
                // Removes every entry equal to position, not just the first; i-- rechecks the slot
                // the next element shifted into. For [3,5,3] with position 3, index 0 goes, then i
                // returns to 0, and [5,3] loses its second 3, leaving [5].
                for (int i = 0; i < MyCreationActivity.selected_pos_list.size(); i++) {
                    if (position == MyCreationActivity.selected_pos_list.get(i)) {
                        // With an int argument, remove works by index, not by Integer value.
                        MyCreationActivity.selected_pos_list.remove(i);
                        i--;
                    }
                }

                notifyDataSetChanged();

                if (MyCreationActivity.selected_pos_list.size() == 0) {

                    ((MyCreationActivity) context).manageDeselect();
                }

            }
        });

        holder.roundedImageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Each long press adds the position again, even if it is already in the list; the
                // badge handler above removes all copies.
                MyCreationActivity.selected_pos_list.add(position);
                holder.imgbtn_select.setVisibility(View.VISIBLE);
                ((MyCreationActivity) context).itemLongPress(position);
                // Returning true consumes the long press, so the click listener does not also run
                // for it.
                return true;
            }

        });

    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id stays tied to an item only while the list order does
        // not change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so the RecyclerView never reuses one row's holder
        // for a different position.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not needed here, because every row uses the same layout.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.open_gallery_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View v;
        public ImageView roundedImageView;
        public ImageButton imgbtn_select;

        public MyViewHolder(View view) {
            super(view);
            v = view;
            roundedImageView = (ImageView) view
                    .findViewById(R.id.gallery_image_preview_item);
            imgbtn_select = (ImageButton) view.findViewById(R.id.imgbtn_select);
        }

    }
}
