/*
 * Supplies one view per location-bar segment (LocBarMetaData) and turns taps on a segment into
 * LocBarItemClickListener callbacks. The segment list is swapped wholesale by setNewPath,
 * setNewZipPath or setNewCloudPathList, each followed by notifyDataSetChanged. getCount, getItem
 * and getView all read mPathList rather than the list handed to the ArrayAdapter constructor.
 * setViewMode and setDownloadMode change how later getView calls bind the label and click
 * handling.
 */
package com.lge.filemanager.contents.list;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.locationbar.LocBarItemClickListener;
import com.lge.filemanager.locationbar.LocBarMetaData;

import java.util.ArrayList;

/**
 * Location bar adapter
 *
 */
public class LocationBarAdapter extends ArrayAdapter<LocBarMetaData> {
    private final String TAG = LocationBarAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * The live segment list. Each setter replaces this reference, so only the list passed to the
     * constructor is shared with ArrayAdapter.
     */
    private ArrayList<LocBarMetaData> mPathList;
    private int mLayoutId;
    /**
     * Mode 2 turns segment clicks off, both when binding in getView and again inside the click
     * listener.
     */
    private int mViewMode = 0;
    /**
     * When true, the segment whose label equals the internal-storage string is shown disabled.
     */
    private boolean mIsFromDownLoad = false;

    private class ViewHolder {
        public ImageView arrowImage;
        public TextView btnPath;
        public LinearLayout btn_linear_layout;
    }

    private LocBarItemClickListener mLocationBarClickListener;

    public LocationBarAdapter(LocBarItemClickListener cb,
                              Context context, int layoutId,
                              ArrayList<LocBarMetaData> pathList) {
        super(context, layoutId, pathList);
        mContext = context;
        mPathList = pathList;
        mLayoutId = layoutId;
        mLocationBarClickListener = cb;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Counts mPathList, so a list swapped in by a setter takes effect without touching
        // ArrayAdapter's own list.
        return mPathList.size();
    }

    @Override
    public LocBarMetaData getItem(int position) {
        // Returns null for a null list or a position at or past the end. getView and the click
        // listener treat null as "no segment".
        if (mPathList == null) {
            return null;
        }
        if (position >= mPathList.size()) {
            return null;
        }
        return mPathList.get(position);
    }

    public void setViewMode(int mode) {
        mViewMode = mode;
    }

    private int getViewMode() {
        return mViewMode;
    }

    public void setNewPath(String path, boolean isForCompareMode) {
        ArrayList<LocBarMetaData> pathList = new ArrayList<LocBarMetaData>();
        // Builds the segments for path into a new list starting at index 0; the adapter then
        // switches to it and notifies.
        StorageUtilApi.getLocationPathStorage(pathList, 0, path, "",
                getContext(), isForCompareMode);
        mPathList = pathList;
        notifyDataSetChanged();
    }

    public void setNewZipPath(String path) {
        ArrayList<LocBarMetaData> pathList = new ArrayList<LocBarMetaData>();
        CommonUtilApi.getLocationStoragePath(path, pathList, 0);
        mPathList = pathList;
        notifyDataSetChanged();
    }

    /**
     * Set new cloud path List
     *
     * @param pathList arraylist of a path
     *
     */
    public void setNewCloudPathList(ArrayList<LocBarMetaData> pathList) {

        mPathList = pathList;
        notifyDataSetChanged();
    }

    public void setDownloadMode(boolean mode) {
        mIsFromDownLoad = mode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout v;
        final ViewHolder holder;
        String text = "";

        // New views are inflated only when convertView is null, which is always the case when
        // LocBarScrollview fills the bar.
        if (convertView == null) {
            v = (LinearLayout) View.inflate(mContext, mLayoutId, null);
            holder = new ViewHolder();
            holder.btn_linear_layout = (LinearLayout) v
                    .findViewById(R.id.btn_layout);
            holder.arrowImage = (ImageView) v
                    .findViewById(R.id.arrowImage);
            holder.btnPath = (TextView) v
                    .findViewById(R.id.locbarstoragename);
            v.setTag(mPathList.get(position).getId());
        } else {
            v = (LinearLayout) convertView;
            holder = ((ViewHolder) v.getTag());
        }
        // The separator arrow picks its drawable from the text direction, so it points the way the
        // path reads.
        if (UtilApi.isRTLLanguage()) {
            holder.arrowImage.setImageResource(R.drawable.btn_filemanager_file_locationbar_right_tint);
        } else {
            holder.arrowImage.setImageResource(R.drawable.btn_filemanager_file_locationbar_tint);
        }
        LocBarMetaData meta = getItem(position);
        if (meta != null) {
            text = meta.getButtonName();
        }
        holder.btnPath.setText(text);
        // The localized internal-storage name is compared with the label text, so in download mode
        // the root segment cannot be tapped.
        if (mIsFromDownLoad && mContext.getString(R.string.internal_storage).equals(text))
        {
            holder.btnPath.setEnabled(false);
        } else {
            holder.btnPath.setEnabled(true);
        }
        // Clearing the transformation method shows the segment name exactly as stored, without any
        // transformation the layout's style might apply.
        holder.btnPath.setTransformationMethod(null);
        // The position is stored as the tag so the one shared click listener can find this
        // segment's metadata.
        holder.btnPath.setTag(position);
        // Every segment except the last gets an arrow. For example, with three segments positions
        // 0 and 1 show it, and position 2 keeps the space but hides it.
        if (position < mPathList.size() - 1) {
            holder.arrowImage.setVisibility(View.VISIBLE);
        } else {
            holder.arrowImage.setVisibility(View.INVISIBLE);
        }
        // In mode 2 no listener is attached. onClick still checks the mode, so a view that kept a
        // listener from an earlier mode does nothing.
        if (getViewMode() != 2) {
            holder.btnPath.setOnClickListener(mPathClickListener);
        }
        return v;
    }

    /**
     * Reads the tapped view's position tag and fetches the segment. It forwards to the listener
     * only when the segment has a full path, the mode is not 2 and the segment's click action is
     * enabled.
     */
    private View.OnClickListener mPathClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.locbarstoragename) {
                int position = (Integer) v.getTag();
                LocBarMetaData locMetaData = getItem(position);
                if (locMetaData == null) {
                    Log.w(TAG, "location metadata is null in onClickListener");
                    return;
                }
                if (locMetaData.getButtonFullPath() != null
                        && getViewMode() != 2) {
                    if (locMetaData.getClickAction()) {
                        mLocationBarClickListener.onLocBarItemClick(locMetaData);
                    }
                }
            }
        }
    };
}
