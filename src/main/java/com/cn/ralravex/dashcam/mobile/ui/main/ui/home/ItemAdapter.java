/*
 * Backs a grid of video files split into sections: an item flagged as a header takes a full row
 * and shows a title, and other items show a thumbnail, name, size, camera label and event tag. The
 * list lives in a static field, so every adapter instance and the static getPlayerDeviceFile read
 * the same data. getPlayerDeviceFile uses that list to find the neighbouring named file. Elements
 * are cast to FileItem throughout, so only FileItem objects may be added. In choice mode each data
 * item shows a checkbox; toggling it updates the item's flag and the selection list and reports
 * the new count to the listener.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.home;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.data.FileEventTypeDisplay;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.camvideo.CamVideoItemAdapter;
import com.cn.ralravex.dashcam.mobile.view.IItemOnClick;
import com.cn.ralravex.module.host.communication.file.VideoFileInfo;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
    private static final int HEADER = 0;
    private static final int DATA = 1;
    /**
     * Static, so addItemAll or clear on any instance replaces what all instances and
     * getPlayerDeviceFile see.
     */
    private static final List<VideoFileInfo> fileItems = new ArrayList<>();
    /**
     * Items checked while in choice mode, in the order they were checked; emptied whenever
     * setSelectMode runs.
     */
    private final List<VideoFileInfo> fileItems_selected = new ArrayList<>();
    private IItemOnClick<FileItem> itemOnClick;
    private boolean choice_mode = false;
    private CamVideoItemAdapter.OnSelectedChangedListener onSelectedChangedListener;

    /**
     * Returns the neighbouring entry of item in the shared list, moving forward when next is true
     * and back otherwise, or null when item is null or not in the list. indexOf relies on equals,
     * so the first matching entry is the starting point. At either end the clamped index lands on
     * item itself: for item at index 4 of 5 with next true, getNeedIndex gives 4, so item is
     * returned again if its name is non-empty.
     */
    public static FileItem getPlayerDeviceFile(VideoFileInfo item, boolean next) {
        if (item == null) {
            return null;
        }
        List<VideoFileInfo> mList = ItemAdapter.fileItems;
        int size = mList.size();
        int index = mList.indexOf(item);
        if (index == -1) {
            return null;
        }
        int needIndex = getNeedIndex(next, size, index);
        VideoFileInfo videoFileInfo = mList.get(needIndex);
        if (!TextUtils.isEmpty(videoFileInfo.getName())) {
            return (FileItem) videoFileInfo;
        }
        // Keep stepping in the same direction past nameless entries. Once the index reaches the
        // end of the list it steps towards, the walk gives up with null.
        do {
            if (next ? needIndex < mList.size() - 1 : needIndex > 0) {
                if (next) {
                    needIndex += 1;
                } else {
                    needIndex -= 1;
                }
            } else {
                return null;
            }
            videoFileInfo = mList.get(needIndex);
        } while (TextUtils.isEmpty(videoFileInfo.getName()));
        return (FileItem) videoFileInfo;
    }

    @SuppressLint("NotifyDataSetChanged")
    @NonNull
    @Override
    public ItemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Picks the layout by the view type from getItemViewType, so headers and data items never
        // share a recycled holder.
        View view = viewType == DATA ? LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_grid_layout, null) : LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_grid_layout_header, null);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Decides by the item's header flag; HEADER holders get the header layout in
        // onCreateViewHolder.
        FileItem item = (FileItem) fileItems.get(position);
        if (item.isHeader()) {
            return HEADER;
        }
        return DATA;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView mRecyclerView) {
        super.onAttachedToRecyclerView(mRecyclerView);
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup; with any other manager, headers lay out
        // like ordinary rows.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header fills every span of its row, for example 3 of 3 in a three-column
                    // grid, so the items after it start on a new row.
                    return isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Indexes the shared list directly, so position must be within 0 to getItemCount() - 1.
     */
    public boolean isHeader(int position) {
        return ((FileItem) fileItems.get(position)).isHeader();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear() {
        // Empties the shared static list, which every adapter instance reads.
        fileItems.clear();
        notifyDataSetChanged();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull final ItemAdapter.ItemViewHolder holder, final int position) {
        final FileItem item = (FileItem) fileItems.get(position);
        if (item.isHeader()) {
            holder.header_title.setText(item.getHeader_title());
            // The first header hides its divider line; every later header shows it.
            if (position == 0) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        } else {
            holder.file_name.setText(item.getDisplayName());
            holder.file_size.setText(item.getFormat_size());
            holder.file_time.setText(item.getUiDisplayCamId(holder.itemView.getContext()));
            Glide.with(holder.itemView).load(item.getPath()).into(holder.icon);
            // Outside choice mode a tap goes to the click callback with the item and its bound
            // position. In choice mode it toggles the checkbox, which runs the change listener set
            // below.
            holder.itemView.setOnClickListener((v) -> {
                if (!choice_mode) {
                    if (itemOnClick != null) {
                        itemOnClick.itemCLick(v, item, position);
                    }
                } else {
                    holder.checkBox.performClick();
                }
            });
            if (!choice_mode) {
                holder.mask_select.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                // Rebinding outside choice mode also clears the item's selected flag.
                item.setSelect_mode(false);
            } else {
                holder.mask_select.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);

                // The listener is removed before setChecked so that restoring this item's state on
                // a recycled checkbox does not fire the previous item's listener and alter that
                // item's selection.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(item.isSelect_mode());
                holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    item.setSelect_mode(isChecked);
                    if (isChecked) {
                        fileItems_selected.add(item);
                    } else {
                        fileItems_selected.remove(item);
                    }
                    if (onSelectedChangedListener != null) {
                        // The listener gets the size of the selection list after the change, e.g.
                        // 3 after a third item is checked.
                        onSelectedChangedListener.onSelectedCountChanged(fileItems_selected.size());
                    }
                });
            }

            // The label text comes from a map lookup by event type, and the background from a
            // matching resource.
            holder.tv_event_type.setText(FileEventTypeDisplay.eventTypeMap.get(item.getEventType()));
            holder.tv_event_type.setBackgroundResource(FileEventTypeDisplay.getEventResource(item.getEventType()));
        }
    }

    @Override
    public int getItemCount() {
        return fileItems.size();
    }

    /**
     * Replaces the whole shared list with items and redraws everything. Items must be FileItem
     * objects, because binding and view-type checks cast them. The selection list is left as it
     * was.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void addItemAll(List<VideoFileInfo> items) {
        fileItems.clear();
        notifyDataSetChanged();
        fileItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection list. Callers see later changes, including the clear in
     * setSelectMode.
     */
    public List<VideoFileInfo> getSelectedItems() {
        return fileItems_selected;
    }

    /**
     * Entering or leaving choice mode always starts with nothing selected. The selection list and
     * every item's flag are cleared before the mode changes, then every row is rebound to show or
     * hide its checkbox.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelectMode(boolean choice_mode) {
        fileItems_selected.clear();
        for (VideoFileInfo fileItem : fileItems) {
            ((FileItem) fileItem).setSelect_mode(false);
        }
        this.choice_mode = choice_mode;
        notifyDataSetChanged();
    }

    public void setItemOnClick(IItemOnClick<FileItem> itemOnClick) {
        this.itemOnClick = itemOnClick;
    }

    public void setOnSelectedChangedListener(CamVideoItemAdapter.OnSelectedChangedListener onSelectedChangedListener) {
        this.onSelectedChangedListener = onSelectedChangedListener;
    }

    /**
     * Moves index one step and clamps it into 0 to size - 1. With size 5, index 4 and next true
     * give 5, clamped to 4; index 0 and next false give -1, clamped to 0.
     */
    private static int getNeedIndex(boolean next, int size, int index) {
        if (next) {
            index += 1;
        } else {
            index -= 1;
        }
        if (index >= size) {
            index = size - 1;
        } else if (index < 0) {
            index = 0;
        }
        return index;
    }

    public interface OnSelectedChangedListener {
        void onSelectedCountChanged(int count);
    }

    /**
     * One holder type serves both layouts. Views absent from the inflated layout come back null
     * from findViewById, and binding touches only the header views for headers and only the data
     * views otherwise.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView file_name;
        public TextView file_time;
        public TextView file_size;
        public TextView header_title;
        public TextView tv_event_type;
        public View line;
        public View mask_select;
        public CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.video_icon);
            file_name = itemView.findViewById(R.id.file_name);
            file_time = itemView.findViewById(R.id.file_time);
            header_title = itemView.findViewById(R.id.header_title);
            line = itemView.findViewById(R.id.line);
            file_size = itemView.findViewById(R.id.duration);
            mask_select = itemView.findViewById(R.id.video_select);
            checkBox = itemView.findViewById(R.id.video_select_mode);
            tv_event_type = itemView.findViewById(R.id.tv_event);
        }
    }
}
