/*
 * Backs the video grid with one flat list of RemoteDeviceFile entries, in which header entries
 * fill a whole row and data entries fill one cell. The list is static, so every adapter instance
 * shares it, and the static getPlayerDeviceFile reads it to find a file's neighbour. In selection
 * mode checkboxes appear, and checking or unchecking keeps each item's select flag, the selected
 * list and the listener's count in step. Replacing the data in selection mode, or switching mode,
 * empties the selection. Thumbnails load from the camera through Glide only while the camera is
 * online.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.camvideo;

import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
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
import com.bumptech.glide.request.RequestOptions;
import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.service.data.FileEventTypeDisplay;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceFile;
import com.cn.ralravex.dashcam.mobile.view.IItemOnClick;

import java.util.ArrayList;
import java.util.List;

public class CamVideoItemAdapter extends RecyclerView.Adapter<CamVideoItemAdapter.ItemViewHolder> {

    private final static int HEADER = 0;
    private final static int DATA = 1;

    /**
     * 数据集
     */
    private final static List<RemoteDeviceFile> fileItems = new ArrayList<RemoteDeviceFile>();
    /**
     * Holds the checked items in the order they were checked. It is filled and emptied only by the
     * checkbox listener, setSelectMode and addItemAll.
     */
    private final List<RemoteDeviceFile> fileItems_selected = new ArrayList<RemoteDeviceFile>();

    /**
     * true means selection mode: checkboxes are shown and taps toggle them instead of opening the
     * player.
     */
    private boolean adapter_mode = false;
    private IItemOnClick<RemoteDeviceFile> itemOnClick;

    /**
     * The same default image is used while loading, for a null source and on failure.
     */
    private RequestOptions options = new RequestOptions()
            .placeholder(R.mipmap.image_default)
            .fallback(R.mipmap.image_default)
            .error(R.mipmap.image_default);

    int index = 0;

    /**
     * Item的ViewHolder ViewHolder 包含一个将在 RecyclerView 中显示的 View。
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView file_name, file_time, file_size,header_title;
        public View line, video_select;
        public CheckBox checkBox;
        public TextView tv_event_type;

        /**
         * One holder type serves both layouts. Lookups for ids missing from the inflated layout
         * give null, so header holders use only header_title and line.
         */
        public ItemViewHolder(View root) {
            super(root);
            icon = root.findViewById(R.id.video_icon);
            file_name = root.findViewById(R.id.file_name);
            file_time = root.findViewById(R.id.file_time);
            header_title = root.findViewById(R.id.header_title);
            line = root.findViewById(R.id.line);
            file_size = root.findViewById(R.id.duration);
            video_select = root.findViewById(R.id.video_select);
            checkBox = root.findViewById(R.id.video_select_mode);
            tv_event_type = root.findViewById(R.id.tv_event);
        }
    }

    /**
     * Finds the current file by equals, takes one step clamped to the list ends, and returns that
     * entry if its name is non-empty. Otherwise it keeps stepping past nameless entries. For
     * example, with size 5 and the current file at 4, stepping right clamps to 4 and returns the
     * current file itself. With the current file at 1, stepping left to a nameless entry at 0
     * returns null.
     */
    public static RemoteDeviceFile getPlayerDeviceFile(RemoteDeviceFile currDeviceFile, boolean isRight) {
        if(currDeviceFile == null) {
            return null;
        }

        int size = fileItems.size();
        int index = fileItems.indexOf(currDeviceFile);
        if(index == -1) {
            return null;
        }
        index = getNeedIndex(isRight, size, index);

        RemoteDeviceFile remoteDeviceFile = fileItems.get(index);
        if(!TextUtils.isEmpty(remoteDeviceFile.getName())) {
            return remoteDeviceFile;
        }

        // Stepping continues only while the index is strictly inside the list. A step that lands
        // on the first or last entry still checks it, then the loop stops.
        while (index < size - 1 && index > 0) {
            if (isRight) {
                index++;
            } else {
                index--;
            }
            remoteDeviceFile = fileItems.get(index);
            if(!TextUtils.isEmpty(remoteDeviceFile.getName())) {
                return remoteDeviceFile;
            }
        }
        return null;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == DATA) {
            // Inflated without a parent, so the root's layout_* attributes are not turned into
            // layout params.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_layout, null);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_layout_header, null);
        }
        return new ItemViewHolder(view);
    }



    @Override
    public int getItemViewType(int position) {
        // The viewType chosen here selects the layout in onCreateViewHolder.
        return !fileItems.get(position).isHeader() ? DATA : HEADER;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // Positions past the end get a single cell rather than reaching fileItems.get,
                    // which would throw.
                    if(position>=fileItems.size()){
                        return 1;
                    }

                    // A header takes the full span count (3 in the fragment's grid), and a data
                    // item takes one cell.
                    return isHeader(position) ? gridLayoutManager.getSpanCount() : 1;

                }
            });
        }
    }

    public  boolean isHeader(int pos) {
        RemoteDeviceFile item = fileItems.get(pos);
        return item.isHeader();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final RemoteDeviceFile itemData = fileItems.get(position);
        if(itemData.isHeader()){
            holder.header_title.setText(itemData.getHeader_title());
            // The divider above a header is hidden only when that header is the first row.
            if(position==0){
                holder.line.setVisibility(View.INVISIBLE);
            }else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }else {

            if (!adapter_mode) {
                holder.video_select.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.video_select.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            holder.file_name.setText(itemData.getUiDispalyName());

            // 根据优先级确定文件的展示大小
            if(!TextUtils.isEmpty(itemData.getFormat_size())) {
                holder.file_size.setText(itemData.getFormat_size());
            }else {
                holder.file_size.setText(Formatter.formatFileSize(holder.file_name.getContext(), itemData.getSize()));
            }

            holder.file_time.setText(itemData.getUiDisplayCamId(holder.itemView.getContext()));
            // The thumbnail URL is the camera's thumbnail endpoint plus "?videoPath=" and the file
            // path. When offline, the image is cleared so a recycled holder does not show another
            // file's thumbnail.
            if (p2PCameraBusiness.isCameraOnline()) {
                Glide.with(holder.itemView)
                        .applyDefaultRequestOptions(options)
                        .load(p2PCameraBusiness.getSelectedCamera().get_URL_DEVICE_GET_VIDEO_THUMBNAIL_INFO()
                                + "?videoPath=" + itemData.getPath())
                        .into(holder.icon);
            } else {
                Glide.with(holder.itemView).clear(holder.icon);
            }

            holder.itemView.setOnClickListener(v -> {
                if (!adapter_mode) {
                    if (itemOnClick != null) {
                        itemOnClick.itemCLick(v, itemData, position);
                    }
                } else {
                    // In selection mode a tap clicks the checkbox, which triggers the listener set
                    // below and updates the selection.
                    holder.checkBox.performClick();
                }
            });
            // prevent toggling checkbox and calling listener due to view recycled, 防止被view复用导致状态被修改
            holder.checkBox.setOnCheckedChangeListener(null);
            Log.i("Robin.Select", "itemData = " + itemData.getPath() + " ;isSelect = " + itemData.isSelect());
            // Runs while no listener is set, so restoring the saved state does not add the item to
            // the selected list again.
            holder.checkBox.setChecked(itemData.isSelect());

            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                itemData.setSelect(isChecked);
                Log.i("Robin.Select", "setSelect = " + itemData.getPath() + " ;isSelect = " + itemData.isSelect());
                // The listener fires only on an actual state change, so one checkbox cannot add
                // the same item twice in a row.
                if (isChecked) {
                    fileItems_selected.add(itemData);
                } else {
                    fileItems_selected.remove(itemData);
                }
                if(onSelectedChangedListener!=null){
                    onSelectedChangedListener.onSelectedCountChanged(fileItems_selected.size());
                }
            });

            holder.tv_event_type.setText(FileEventTypeDisplay.eventTypeMap.get(itemData.getEventType()));
            holder.tv_event_type.setBackgroundResource(FileEventTypeDisplay.getEventResource(itemData.getEventType()));
        }

    }


    @Override
    public int getItemCount() {
        return fileItems.size();
    }

    public void addItemAll(List<RemoteDeviceFile> fileItems_new){
        // Copies the new entries into the shared static list, which every adapter instance and
        // getPlayerDeviceFile then see.
        fileItems.clear();
        fileItems.addAll(fileItems_new);
        // In selection mode the old selection refers to replaced items, so it is emptied and the
        // listener is told the count is 0.
        if(adapter_mode){
            fileItems_selected.clear();
            if(onSelectedChangedListener!=null){
                onSelectedChangedListener.onSelectedCountChanged(fileItems_selected.size());
            }
        }
        notifyDataSetChanged();
    }


    public void removeItem(String fileItems_path) {
        for(RemoteDeviceFile item : fileItems) {
            // A null argument matches nothing. The selected list is not changed here.
            if(item.getPath() != null && item.getPath().equals(fileItems_path)) {
                fileItems.remove(item);
                // Breaking right after the removal stops the for-each loop before it can go on
                // over the changed list.
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        // Unlike addItemAll, this leaves the selected list untouched.
        fileItems.clear();
        notifyDataSetChanged();
    }


    /**
     * Returns the live selected list.
     */
    public List<RemoteDeviceFile> getSelectedItems() {
        // setSelectMode, or addItemAll in selection mode, later empties this same list, so a
        // caller holding it sees that change.
        return fileItems_selected;
    }


    /**
     * 设置进入选择模式
     */
    public void setSelectMode(boolean adapter_mode) {
        // The selection is cleared on both entering and leaving selection mode, so each switch
        // starts with nothing checked. The full rebind then shows or hides the checkboxes.
        fileItems_selected.clear();
        this.adapter_mode = adapter_mode;
        for (RemoteDeviceFile item : fileItems) {
            item.setSelect(false);
        }
        notifyDataSetChanged();
    }

    public void setItemOnClick(IItemOnClick<RemoteDeviceFile> itemOnClick) {
        this.itemOnClick = itemOnClick;
    }

    private OnSelectedChangedListener onSelectedChangedListener;

    public void setOnSelectedChangedListener(OnSelectedChangedListener onSelectedChangedListener){
        this.onSelectedChangedListener = onSelectedChangedListener;
    }

    public interface OnSelectedChangedListener{
        void onSelectedCountChanged(int currCount);
    }

    /**
     * Steps one place and clamps to the range 0 to size-1. For example, with size 5, index 0
     * stepping left gives -1, which is clamped to 0.
     */
    private static int getNeedIndex(boolean isRight, int size, int currIndex) {
        int index;
        if(isRight) {
            index = currIndex +1;
        } else {
            index = currIndex -1;
        }

        if(index >= size) {
            return size -1;
        }

        if(index < 0) {
            return 0;
        }
        return index;
    }

    private P2PCameraBusiness p2PCameraBusiness;

    public CamVideoItemAdapter() {
        // The singleton is fetched once here and used while binding for the online check and the
        // thumbnail URL.
        this.p2PCameraBusiness = P2PCameraBusiness.getInstance();
    }
}
