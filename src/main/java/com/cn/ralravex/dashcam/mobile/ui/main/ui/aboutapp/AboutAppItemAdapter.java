/*
 * Renders the settings rows as a RecyclerView list, choosing one of three layouts for each row and
 * deciding from each row's right icon whether it can be tapped. The fragment replaces all rows
 * through addItemAll. It receives taps through two callbacks: OnItemClick for rows and
 * AddCameraListaner for the header's add button. A static helper builds text with a background
 * span over a substring.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.aboutapp;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.view.RadiusBackgroundSpan;

import java.util.ArrayList;
import java.util.List;

public class AboutAppItemAdapter extends RecyclerView.Adapter<AboutAppItemAdapter.ItemViewHolder> {
    public static final int  VIEW_TYPE_HEADER=0;
    public static final int  VIEW_TYPE_SUB_ITEM=1;
    public static final int VIEW_TYPE_NORMAL=2;
    /**
     * Replaced in full by addItemAll; the positions passed to click callbacks index into this
     * list.
     */
    private List<AboutAppEntity> items=new ArrayList<>();
    private OnItemClick onItemClick;
    private AddCameraListaner addCameraListaner;
    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Layouts are inflated without a parent; a view type other than the three constants falls
        // back to the normal layout.
        View view=null;
        switch (viewType){
            case VIEW_TYPE_HEADER:
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about_app_00,null);
                break;
            case VIEW_TYPE_SUB_ITEM:
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about_app_01,null);
                break;
            case VIEW_TYPE_NORMAL:
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about_app,null);
                break;
        }
        if(view==null){
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about_app,null);
        }
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        AboutAppEntity aboutAppEntity=items.get(position);
        // Holders are recycled, so each bind first resets the row to clickable. The branch below
        // turns that off again, with the touch background, for rows without a right icon.
        holder.itemView.setFocusable(true);
        holder.itemView.setClickable(true);
        // Icons are resource ids, and zero or a negative value hides the image view.
        if(aboutAppEntity.getIcon()<=0){
            holder.icon.setVisibility(View.GONE);
        }else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(aboutAppEntity.getIcon());
        }
        // items without a right icon are not clickable
        if(aboutAppEntity.getRight_icon()<=0){
            holder.itemView.setFocusable(false);
            holder.itemView.setClickable(false);
            // Clearing the background here, and restoring it in the other branch, matters because
            // a recycled holder may last have shown either kind of row.
            holder.itemView.setBackground(null);
            holder.guid_icon.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }else {
            // Restores the background captured when the holder was created, which an earlier bind
            // of this holder may have removed.
            holder.itemView.setBackground(holder.background);
            holder.guid_icon.setVisibility(View.VISIBLE);
            holder.guid_icon.setImageResource(aboutAppEntity.getRight_icon());
            // The listener captures this bind's entity and position, so every rebind replaces it.
            holder.itemView.setOnClickListener((view)->{
                if(onItemClick!=null){
                    onItemClick.onItemClick(view,aboutAppEntity,position);
                }
            });
        }
        if(aboutAppEntity.getItem_type()==AboutAppEntity.TYPE_CAMERA_HEADER){
            // Only header rows get the add button wired; the button is looked up in the row view
            // inflated for the header type.
            holder.itemView.findViewById(R.id.guid_icon_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(addCameraListaner!=null){
                        addCameraListaner.onAddClicked();
                    }
                }
            });
        }
        if(AboutAppEntity.TYPE_CAMERA_INFO==aboutAppEntity.getItem_type()) {
            // In the fragment's rows, only the empty-list placeholder has an empty camera title,
            // so its subtitle turns alarm red; real camera rows get the normal tip color.
            if(TextUtils.isEmpty(aboutAppEntity.getTitle())) {
                holder.guid_tips.setTextColor(holder.itemView.getResources().getColor(R.color.text_red_alarm));
            }else {
                holder.guid_tips.setTextColor(holder.itemView.getResources().getColor(R.color.guid_tips));
            }
        }
        holder.tips.setText(aboutAppEntity.getTitle());

        // A null or empty subtitle clears the text, so a recycled row never keeps text from its
        // previous item.
        if(TextUtils.isEmpty(aboutAppEntity.getSub_title())){
            holder.guid_tips.setText(null);
        }else {
            holder.guid_tips.setText(aboutAppEntity.getSub_title());
        }

    }

    public void addItemAll(List<AboutAppEntity> aboutAppEntities){
        // Clears and refills the list, then notifies a full change with no diffing, so every
        // visible row rebinds.
        items.clear();
        items.addAll(aboutAppEntities);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        AboutAppEntity aboutAppEntity=items.get(position);
        // Item types above TYPE_CAMERA_INFO share the normal layout. The header and camera-info
        // type values are returned unchanged, so they must equal VIEW_TYPE_HEADER and
        // VIEW_TYPE_SUB_ITEM for the intended layouts to be picked.
        return aboutAppEntity.getItem_type()>AboutAppEntity.TYPE_CAMERA_INFO?VIEW_TYPE_NORMAL:aboutAppEntity.getItem_type();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public ImageView guid_icon;
        public TextView guid_tips;
        public TextView tips;
        public Drawable background;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Read before any bind changes it, giving the layout's own background to restore
            // later.
            background=itemView.getBackground();
            icon=itemView.findViewById(R.id.icon);
            tips=itemView.findViewById(R.id.tips);
            guid_tips=itemView.findViewById(R.id.guid_tips);
            guid_icon=itemView.findViewById(R.id.guid_icon);
        }
    }
    public interface OnItemClick{
       void onItemClick(View view,AboutAppEntity aboutAppEntity,int position);
    }
    // 带色的
    public static SpannableStringBuilder getSpannableTextBackgroundColor(String str1, String str2) {
        // Spans only the first occurrence of str2, from its index for str2.length() characters.
        // Example: "cam online" with "online" spans 4 to 10. The color depends only on whether
        // str2 is exactly "online". If str2 is absent, the text comes back without a span.
        SpannableStringBuilder builder = new SpannableStringBuilder(str1);
        if (str1.contains(str2)) {
            int startFlag = str1.indexOf(str2);
            // This holds a length, not an end index, which is why the span ends at startFlag +
            // endFlag.
            int endFlag = str2.length();
            builder.setSpan(new RadiusBackgroundSpan("online".equals(str2) ? 0xAA005A9F : 0xAAECECEC, 10),
                    startFlag, startFlag + endFlag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public interface AddCameraListaner{
        public void onAddClicked();
    }

    public void setAddCameraListaner(AddCameraListaner addCameraListaner) {
        this.addCameraListaner = addCameraListaner;
    }
}
