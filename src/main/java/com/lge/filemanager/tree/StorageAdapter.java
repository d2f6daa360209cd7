/*
 * Drives an expandable navigation list with a recent-files group, a storage group and an optional
 * cloud group. The storage group holds mounted storage roots plus any folder rows loaded beneath
 * them. LoadData builds the HeaderInfo groups in the order recent, storage, cloud, and
 * getGroupView and getChildView render them, indenting storage rows by path depth and highlighting
 * the row whose id or path matches the stored selection. Expansion state is written to shared
 * preferences on every expand or collapse and replayed by refreshExpandableListViewState. The flat
 * list mExpListViewfiles is shared by all refresh methods, which remove and reload folder rows
 * through DataCenter after expansion, collapse or file operations. setAllFilesSpace fills the size
 * strings shown beside storage roots.
 */
package com.lge.filemanager.tree;

import android.app.Activity;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.ResourcesUtilApi;
import com.lge.filemanager.StorageProvider;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.cloud.CloudCenter;
import com.lge.filemanager.cloud.CloudHubHelper;
import com.lge.filemanager.cloud.CloudService;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMCloudUtil;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.data.DataCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The Class StorageAdapter implements the functionality to show the
 * storage files in a Expandable list view
 */

public class StorageAdapter extends BaseExpandableListAdapter {
    private static final String TAG = StorageAdapter.class.getSimpleName();
    private Context mContext;
    private TreeViewResourceIcon mTreeViewResourceIcon;
    /**
     * Child rows of the cloud group. refreshCloudInfo or initializeVZWCloudView clear and rebuild
     * this list in place, and headerCloud holds the same list object, so changes appear on the
     * next notifyDataSetChanged.
     */
    protected ArrayList<FileMetadata> cloud_items = new ArrayList<>();
    private View.OnClickListener mToggleListener;
    /**
     * Full path of the selected storage row. On tablets updateViewBackGroud compares every storage
     * row's path with it, and onRefreshExpandedList falls back to it when it is given position -1.
     */
    private String selected_path;
    /**
     * Id of the selected row, compared with FileMetadata.getId(). Values 100 to 109 mark a storage
     * selection. It starts at 100, the id loadStorageData gives the internal storage root.
     */
    private int mSelectedIndex;
    /**
     * Groups served to the list view. addItems replaces the whole list, and it is indexed by the
     * GROUP_ constants, so its order must stay recent, storage, cloud.
     */
    private List<HeaderInfo> arrGroups = new ArrayList<>();
    /**
     * Pre-formatted size strings shown under storage roots. setAllFilesSpace and its helpers fill
     * them and updateChildHolderSizeInfo reads them; they stay null until setAllFilesSpace has
     * run.
     */
    private String allFilesInfo;
    private String sdFilesInfo;
    /**
     * One slot per USB storage, indexed the same way as StorageProvider.sUSB_STORAGES_PATHS; the
     * six slots line up with the ids 102 to 107 that languageChanged treats as USB.
     */
    private String[] usbFilesInfo = new String[6];
    private String cnasStorageFilesInfo;
    /**
     * Storage count seen at the previous LoadData(true), or seeded by setStorageCount. When it
     * differs from the stored storage_count preference, LoadData treats the storage set as
     * changed.
     */
    private int mPrevStorageCount = 0;
    /**
     * Set through setLangChanged and consumed once by LoadData(true), which then relabels the
     * storage roots instead of reloading them.
     */
    private boolean isLanguageChanged = false;
    /**
     * The three headers are kept as fields and reused by every LoadData call; only their names and
     * child lists are replaced.
     */
    private HeaderInfo headerStorage = new HeaderInfo();
    private HeaderInfo headerCloud = new HeaderInfo();
    private HeaderInfo headerRecent = new HeaderInfo();
    List<HeaderInfo> mExpandableListHeader;
    private ExpandableListView mExpListView;
    private boolean mStorage_State = false;
    private boolean mCloud_State = false;
    private boolean mRecent_State = false;
    private FileMetadata fm;
    /**
     * Indicator views cached per group name by setIndicatorIconForGroup on tablets, so the expand
     * and collapse callbacks can switch the arrow directly.
     */
    private ImageView mRecent_IndicatorIcon, mStorage_IndicatorIcon, mService_IndicatorIcon;
    protected ArrayList<FileMetadata> recent_items = new ArrayList<>();
    /**
     * Flat list of storage rows: the mounted roots plus any folders DataCenter.getFolders has
     * inserted under them. Positions matter, because getPositionByPath returns a 1-based index
     * into this list and callers subtract one. It is null until loadStorageData runs.
     */
    ArrayList<FileMetadata> mExpListViewfiles;
    /**
     * Passed to every DataCenter.getFolders call, so a change only shows once folders are
     * reloaded.
     */
    private int mHiddenMode = 0;
    private int height, group_height;
    private int mDivider_start_margin, mDivider_end_margin;
    /**
     * Single LayoutParams objects shared by all rows. params is for deeper storage rows,
     * group_params for top-level rows, and clear_params is the reset applied at the start of each
     * child bind. On phones handleGroupPosition changes the margins of params and group_params in
     * place.
     */
    private LinearLayout.LayoutParams params, group_params, clear_params;
    /**
     * Fixed group indexes matching the order LoadData builds: recent added at 0, storage inserted
     * at 1, cloud after it. GROUP_LIBRARY only appears in the expand and collapse preference
     * switches.
     */
    private final int GROUP_RECENT = 0;
    private final int GROUP_STORAGE = 1;
    private final int GROUP_CLOUD = 2;
    private final int GROUP_LIBRARY = 3;

    /**
     * State sets for setImageState. The expanded set turns on android state_expanded so a
     * state-list indicator drawable shows its expanded look; the empty set clears it.
     */
    private final int[] mGroup_Indicator_Expanded = { android.R.attr.state_expanded };
    private final int[] mGroup_Indicator_Collapsed = new int[] { };
    /**
     * First private volume found at construction. setInternalStorageSize needs its fsUuid to ask
     * StorageStatsManager for total bytes. It is null if the lookup failed.
     */
    private VolumeInfo mInternalVolInfo;
    /**
     * Per-level indent in pixels for storage rows. On tablets it is also the fixed start padding
     * of recent and cloud rows.
     */
    private int mMarginValue = 0;

    /**
     * Reads every dimension once so row binding only reuses cached values. The context must be an
     * Activity, because the size-formatting methods cast it to one. The internal volume is looked
     * up here, before any size is computed.
     */
    public StorageAdapter(View.OnClickListener clickHandler, Context c, ExpandableListView exp_ListView) {
        super();
        mContext = c;
        mToggleListener = clickHandler;
        height = (int) mContext.getResources().getDimension(R.dimen.expand_list_height);
        group_height = (int) mContext.getResources().getDimension(R.dimen.expand_list_height_group);
        mDivider_start_margin = (int) mContext.getResources().getDimension(R.dimen.tree_view_list_divider_startmargin);
        mDivider_end_margin = (int) mContext.getResources().getDimension(R.dimen.tree_view_list_divider_endmargin);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 0);
        group_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, group_height, 0);
        clear_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 0);
        mSelectedIndex = 100;
        mExpListView = exp_ListView;
        mTreeViewResourceIcon = new TreeViewResourceIcon(mContext);
        mInternalVolInfo = getInternalStorageVolumeInfo();
        mMarginValue = mContext.getResources().getInteger(R.integer.splitviewMargin);
    }

    /**
     * Releases the click listener and list view. refreshExpandableListViewState uses mExpListView
     * without a null check, so it must not run after this.
     */
    public void destroy() {
        this.mToggleListener = null;
        this.mExpListView = null;
    }

    /**
     * Copies the headers into arrGroups. The caller still has to call notifyDataSetChanged, as
     * LoadData does.
     */
    public void addItems(List<HeaderInfo> arr_List) {
        arrGroups.clear();
        arrGroups.addAll(arr_List);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return arrGroups.get(groupPosition).getChildList()
                .get(childPosition).getName();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Applies per-group layout, indentation, size text and accessibility text to one child row.
     * The content description is cleared first because a recycled row may still carry the one set
     * for a cloud row.
     */
    private void handleGroupPosition(FileMetadata fm, int groupPosition, ChildHolder holder) {

        holder.mListChild.setContentDescription("");

        // The recent row has no toggle. Phones give it the top-level height; tablets pad it by
        // mMarginValue on the start side, which is the right side in RTL languages.
        if (groupPosition == GROUP_RECENT) {
            holder.toggle_icon.setVisibility(View.GONE);

            if (!ConfigUtil.IS_TABLET) {
                holder.rowView.setLayoutParams(group_params);
            } else {
                if (UtilApi.isRTLLanguage()) {
                    holder.rowView.setPadding(0, 0, mMarginValue, 0);
                } else {
                    holder.rowView.setPadding(mMarginValue, 0, 0, 0);
                }
            }
        } else if (groupPosition == GROUP_STORAGE) {
            // Indent the row by its depth below the storage root
            int level = fm.getFullPath().split("/").length;
            // Example: /storage/emulated/0 splits into "", storage, emulated and 0, four parts, so
            // the level is 0 and there is no indent; /storage/emulated/0/DCIM gives five parts,
            // level 1, margin one mMarginValue. SD, USB and CNAS paths get one extra part, so a
            // root with one segment fewer than /storage/emulated/0 also lands on level 0.
            if (StorageUtilApi.isSDCardPath(fm.getFullPath())
                    || StorageUtilApi.isUSBStoragePath(fm.getFullPath())
                    || StorageUtilApi.isCNASPath(fm.getFullPath())) {
                level = level + 1;
            }
            level = level - 4;
            int margin = mMarginValue;
            margin = level * margin;

            // Only phones indent through margins on the shared params. Tablets indent through row
            // padding, set later in updateChildHolderSizeInfo or updateChildHolder.
            if (!ConfigUtil.IS_TABLET) {
                params.setMargins(margin, 0, 0, 0);
                params.gravity = Gravity.CENTER_VERTICAL;

                group_params.setMargins(margin, 0, 0, 0);
                group_params.gravity = Gravity.CENTER_VERTICAL;
            }

            updateChildHolderSizeInfo(holder, fm, margin);

        } else if (groupPosition == GROUP_CLOUD) {
            holder.toggle_icon.setVisibility(View.GONE);

            // Id 90 is the single entry built by initializeVZWCloudView. It gets a "navigate to"
            // description and no size line.
            if (fm.getId() == 90) {
                String talkback = mContext.getString(R.string.navigate_to, fm.getName());
                holder.mListChild.setContentDescription(talkback);
                holder.mListChild_size.setVisibility(View.GONE);
            } else {

                // Cloud account rows carry a provider id other than -1. Their size line shows
                // getSizeinfo, which refreshCloudInfo fills with the account's user id.
                if (fm.getProviderId() != -1L) {
                    String talkback = mContext.getString(R.string.navigate_to, fm.getName());
                    holder.mListChild.setContentDescription(talkback);
                    holder.mListChild_size.setText(fm.getSizeinfo());
                    holder.mListChild_size.setVisibility(View.VISIBLE);
                }

                // Id 29 is the generic cloud entry refreshCloudInfo appends when some accounts are
                // hidden. This check runs after the provider branch, so it overrides that
                // description and hides the size line.
                if (29 == fm.getId()) {
                    String talkback = mContext.getString(R.string.fm_talkback_navigate_cloud);
                    holder.mListChild.setContentDescription(talkback);
                    holder.mListChild_size.setVisibility(View.GONE);
                }
            }

            if (!ConfigUtil.IS_TABLET) {
                holder.rowView.setLayoutParams(group_params);
            } else {
                if (UtilApi.isRTLLanguage()) {
                    holder.rowView.setPadding(0, 0, mMarginValue, 0);
                } else {
                    holder.rowView.setPadding(mMarginValue, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Decides whether a storage row is a storage root by comparing its display name with the
     * localized root labels. Roots get the size text and the large expander; any other row gets a
     * compact caret and no size. Because matching is by name, languageChanged must relabel the
     * roots after a locale change or their sizes disappear.
     */
    private void updateChildHolderSizeInfo(ChildHolder holder, FileMetadata fm, int margin) {

        LinearLayout.LayoutParams toggleParams =
                (LinearLayout.LayoutParams) holder.toggle_icon.getLayoutParams();

        if (fm.getName().equals(mContext.getString(R.string.internal_storage))) {
            updateChildHolder(holder, allFilesInfo, toggleParams, margin);
        } else if (fm.getName().equals(mContext.getString(R.string.sd_memory_PrDdefault))) {
            updateChildHolder(holder, sdFilesInfo, toggleParams, margin);
        } else if (fm.getName().equals(mContext.getString(R.string.sd_memory_PrDnosdcard))) {
            // All USB roots share one label, so the size slot is found by comparing the row's full
            // path with sUSB_STORAGES_PATHS.
            for (int i = 0; i < StorageProvider.sUSB_STORAGES_PATHS.size(); i++) {
                if (fm.getFullPath().equals(StorageProvider.sUSB_STORAGES_PATHS.get(i))) {
                    updateChildHolder(holder, usbFilesInfo[i], toggleParams, margin);
                }
            }
        } else if (fm.getName().equals(mContext.getString(R.string.sp_uplus_cloud_storage_NORMAL))) {
            updateChildHolder(holder, cnasStorageFilesInfo, toggleParams, margin);
        } else {

            // Folder rows below a root. Phones use the shared params with the margin just set;
            // tablets pad by the computed margin, mirrored in RTL languages.
            if (!ConfigUtil.IS_TABLET) {
                holder.rowView.setLayoutParams(params);
            } else {
                if (UtilApi.isRTLLanguage()) {
                    holder.rowView.setPadding(0, 0, margin, 0);
                } else {
                    holder.rowView.setPadding(margin, 0, 0, 0);
                }
            }

            holder.mListChild_size.setVisibility(View.GONE);
            if (null != toggleParams) {
                toggleParams.width = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.caret_expander_icon_size);
                toggleParams.height = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.caret_expander_icon_size);
                holder.toggle_icon.setLayoutParams(toggleParams);
            }
            holder.toggle_icon.setBackgroundResource(R.drawable.ic_tree_toggle);
        }

        // On tablets every parent directory shows its toggle. Its selected state is the inverse of
        // isChecked, the flag onRefreshExpandedList and the refresh methods set to true once a
        // folder's children are loaded.
        if (fm.getIsDir() && fm.getIsParentDir() && ConfigUtil.IS_TABLET) {
            holder.toggle_icon.setVisibility(View.VISIBLE);
            if (fm.isChecked() != true) {
                holder.toggle_icon.setSelected(true);
            } else {
                holder.toggle_icon.setSelected(false);
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if groupPosition is outside arrGroups, so the list view must only ask after
        // addItems installed the groups.
        return arrGroups.get(groupPosition).getChildList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return arrGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return arrGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds a child row, inflating and caching a ChildHolder only for new views. Rows are
     * recycled, so background, toggle visibility and layout are reset before the group-specific
     * code runs. Order matters: fm is stored in the shared field first because
     * updateChildHolderIconImage reads that field, and the divider is decided last.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,

    boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(

            R.layout.tree_view_list_item, null);

            holder = new ChildHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.tree_storage_icon);
            holder.expDefaulticon = (ImageView) convertView.findViewById(R.id.exp_list_default_icon);
            holder.mListChild = (TextView) convertView.findViewById(R.id.row_ListItem);
            holder.toggle_icon = (ImageButton) convertView.findViewById(R.id.toggleButton);
            holder.mListChild_size = (TextView) convertView.findViewById(R.id.row_ListItem_size);
            holder.rowView = (LinearLayout) convertView.findViewById(R.id.tree_row_view);
            holder.toggle_icon.setOnClickListener(mToggleListener);
            holder.mDividerLine = (ImageView) convertView.findViewById(R.id.tree_view_list_divider_line);
            convertView.setTag(holder);

        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Clears any background left by an earlier row. Without the resets on this line and the
        // next two, a recycled row would keep the toggle and layout of whatever it showed before.
        convertView.setBackgroundResource(0);
        holder.toggle_icon.setVisibility(View.INVISIBLE);
        holder.rowView.setLayoutParams(clear_params);
        // The last child of the storage and recent groups gets no divider line
        boolean addHeaderLine = ((groupPosition == GROUP_STORAGE || groupPosition == GROUP_RECENT)
                && ((arrGroups.get(groupPosition).getChildList().size() - 1) == childPosition));
        fm = arrGroups.get(groupPosition).getChildList()
                .get(childPosition);

        updateChildHolderIconImage(holder, childPosition);

        handleGroupPosition(fm, groupPosition, holder);

        convertView = updateViewBackGroud(convertView, fm, holder, groupPosition, !addHeaderLine);

        return convertView;
    }

    /**
     * Picks the row icon. Rows with a provider id get a cloud icon, ids 92, 91 and 90 get fixed
     * drawables, and other rows get icons chosen by TreeViewResourceIcon from their metadata. For
     * ids 91 and 90 and cloud rows, and for id 92 when that view exists, the secondary
     * expDefaulticon is emptied so a recycled view does not keep a stale image. Id 92 is the
     * recent-files row created by recentFileList.
     */
    private void updateChildHolderIconImage(ChildHolder holder, int childPosition) {

        holder.mListChild.setText(fm.getName());
        if (fm.getProviderId() != -1L) {
            holder.icon.setImageDrawable(ResourcesUtilApi.getCloudDrawable(
                    CloudHubHelper.getCloudIcon(mContext, fm.getProviderId()), mContext));
            if (holder.expDefaulticon != null) {
                holder.expDefaulticon.setImageDrawable(null);
            }
        } else if (fm.getId() == 92) {
            holder.icon.setImageDrawable(mContext.getDrawable(R.drawable.ic_file_recent));
            if (holder.expDefaulticon != null) {
                holder.expDefaulticon.setImageDrawable(null);
                holder.mListChild_size.setVisibility(View.GONE);
            }
        } else if (fm.getId() == 91) {
            holder.icon.setImageDrawable(mTreeViewResourceIcon.getAirDriveDrawable());
            if (holder.expDefaulticon != null) {
                holder.expDefaulticon.setImageDrawable(null);
            }
        } else if (fm.getId() == 90) {
            holder.icon.setImageDrawable(ResourcesUtilApi.getVZWMediaManagerIcon(mContext));
            if (holder.expDefaulticon != null) {
                holder.expDefaulticon.setImageDrawable(null);
            }
        } else {
            holder.icon.setImageResource(TreeViewResourceIcon
                    .getExpandableListIconResid(fm));

            if (holder.expDefaulticon != null) {
                holder.expDefaulticon.setImageResource(TreeViewResourceIcon
                        .getPreDefinedExpandableListIconResid(fm));
            }
        }

        // The child position travels in the toggle's tag so mToggleListener can tell which row was
        // tapped.
        holder.toggle_icon.setTag(childPosition);
    }

    /**
     * Applies selection styling. On tablets the storage group is highlighted by path: the selected
     * id must be a storage id from 100 to 109 and the row's path must equal selected_path, which
     * lets a deep folder row be highlighted. Every other group, and every group on phones, is
     * highlighted by matching the selected index with the row id in setContentFilterForGroupItems.
     */
    private View updateViewBackGroud(View convertView, FileMetadata fm, ChildHolder holder,
            int groupPosition, boolean addDivider) {

        int itemPosition = getSelectedIndex();
        if (ConfigUtil.IS_TABLET) {
            if (groupPosition == GROUP_STORAGE) {
                if (itemPosition >= 100 && itemPosition <= 109
                        && fm.getFullPath().equals(this.getSelectedPath())) {
                    holder.icon.clearColorFilter();
                    // Only storage roots tint their icon and size text. Folder rows get only the
                    // bold accent name, and their icon filter stays cleared.
                    if (StorageUtilApi.isRoot(fm.getFullPath())) {
                        holder.mListChild_size.setTypeface(null, Typeface.BOLD);
                        holder.mListChild_size.setTextColor(
                                mContext.getColor(R.color.app_accent_color));
                        holder.icon.setColorFilter(mContext.getColor(R.color.app_accent_color));
                    }
                    holder.mListChild.setTypeface(null, Typeface.BOLD);
                    holder.mListChild.setTextColor(mContext.getColor(R.color.app_accent_color));
                } else {
                    // Non-selected storage rows return to theme colors; roots again restyle their
                    // size text and icon as well.
                    holder.icon.clearColorFilter();
                    if (StorageUtilApi.isRoot(fm.getFullPath())) {
                        holder.mListChild_size.setTypeface(null, Typeface.NORMAL);
                        holder.mListChild_size.setTextColor(FMUtils.getThemeColor(
                                mContext, android.R.attr.textColorSecondary));
                        holder.icon.setColorFilter(FMUtils.getThemeColor(
                                mContext, android.R.attr.textColorPrimary));
                    }
                    holder.mListChild.setTypeface(null, Typeface.NORMAL);
                    holder.mListChild.setTextColor(FMUtils.getThemeColor(
                           mContext, android.R.attr.textColorPrimary));
                }
            } else {
                setContentFilterForGroupItems(convertView, holder, fm, itemPosition, groupPosition);
            }
        } else {
            setContentFilterForGroupItems(convertView, holder, fm, itemPosition, groupPosition);
        }
        setDividerLineLayoutMargins(holder, addDivider);
        return convertView;
    }

    /**
     * Shows the row whose id equals the selected index in bold accent text and returns other rows
     * to theme colors. The icon tint follows the same test in both branches: && binds tighter than
     * ||, so it applies to phone storage rows, or to rows with provider id -1 other than id 90.
     * Example: the id 90 row on a phone has provider -1 but fails the id test, so its icon filter
     * is cleared.
     */
    private void setContentFilterForGroupItems(View convertView, ChildHolder holder,
            FileMetadata fm, int itemPosition, int groupPosition) {

        if (itemPosition == fm.getId()) {
            holder.mListChild.setTypeface(null, Typeface.BOLD);
            holder.mListChild.setTextColor(
                    mContext.getColor(R.color.app_accent_color));
            holder.mListChild_size.setTypeface(null, Typeface.BOLD);
            holder.mListChild_size.setTextColor(
                    mContext.getColor(R.color.app_accent_color));
            if ((!ConfigUtil.IS_TABLET && groupPosition == GROUP_STORAGE)
                    || fm.getProviderId() == -1L
                    && fm.getId() != 90) {
                holder.icon.setColorFilter(mContext.getColor(R.color.app_accent_color));
            } else {
                holder.icon.clearColorFilter();
            }

        } else {

            // Only the non-selected branch clears the background, removing any leftover from a
            // recycled row.
            convertView.setBackground(null);
            holder.mListChild.setTypeface(null, Typeface.NORMAL);
            holder.mListChild.setTextColor(FMUtils.getThemeColor(mContext,
                                    android.R.attr.textColorPrimary));
            holder.mListChild_size.setTypeface(null, Typeface.NORMAL);
            holder.mListChild_size.setTextColor(FMUtils.getThemeColor(mContext,
                                    android.R.attr.textColorSecondary));
            if ((!ConfigUtil.IS_TABLET && groupPosition == GROUP_STORAGE)
                    || fm.getProviderId() == -1L
                    && fm.getId() != 90) {
                holder.icon.setColorFilter(FMUtils.getThemeColor(mContext,
                        android.R.attr.textColorPrimary));
            } else {
                holder.icon.clearColorFilter();
            }
        }
    }

    /**
     * Hides the divider when addDivider is false, which getChildView passes for the last row of
     * the storage and recent groups. Otherwise it shows the divider with start and end margins
     * swapped in RTL, so the inset follows reading direction. New params are built from the
     * current ones so only the margins change.
     */
    private void setDividerLineLayoutMargins(ChildHolder holder, boolean addDivider) {
        if (!addDivider) {
            holder.mDividerLine.setVisibility(View.GONE);
        } else {
            holder.mDividerLine.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    holder.mDividerLine.getLayoutParams());

            if (UtilApi.isRTLLanguage()) {
                lp.setMargins(mDivider_end_margin, 0, mDivider_start_margin, 0);
            } else {
                lp.setMargins(mDivider_start_margin, 0, mDivider_end_margin, 0);
            }
            holder.mDividerLine.setLayoutParams(lp);
        }
    }

    /**
     * Styles a storage root row. Tablets show a larger expander and indent by padding; phones hide
     * the toggle and use the top-level row height. measuredSizeInfo may be null if
     * setAllFilesSpace has not run yet.
     */
    private void updateChildHolder(ChildHolder holder, String measuredSizeInfo,
            LinearLayout.LayoutParams toggleParams, int margin) {

        if (ConfigUtil.IS_TABLET) {
            holder.toggle_icon.setVisibility(View.VISIBLE);
            holder.toggle_icon.setBackgroundResource(
                    R.drawable.ic_storage_expand_icon);
            if (null != toggleParams) {
                toggleParams.width = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.expandable_icon_size);
                toggleParams.height = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.expandable_icon_size);
                holder.toggle_icon.setLayoutParams(toggleParams);
            }
        } else {
            holder.toggle_icon.setVisibility(View.GONE);
        }

        holder.mListChild_size.setText(measuredSizeInfo);
        holder.mListChild_size.setSelected(true);
        holder.mListChild_size.setVisibility(View.VISIBLE);

        if (!ConfigUtil.IS_TABLET) {
            holder.rowView.setLayoutParams(group_params);
        } else {
            if (UtilApi.isRTLLanguage()) {
                holder.rowView.setPadding(0, 0, margin, 0);
            } else {
                holder.rowView.setPadding(margin, 0, 0, 0);
            }
        }
    }

    /**
     * Inflates a new header view on every call, so the indicator cached by
     * setIndicatorIconForGroup is always the one currently shown. The recent group's header text
     * and indicator are hidden, so its single child row stands for the group. Indicators are used
     * only on tablets, where the image state reflects isExpanded.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row_view;
        GroupHolder holder;

        row_view = LayoutInflater.from(mContext).inflate(

        R.layout.tree_list_group, null);
        holder = new GroupHolder();
        holder.mListHeader = (TextView) row_view.findViewById(R.id.group_listheader);
        holder.mGroupIndicator = (ImageView) row_view.findViewById(R.id.group_indicator);

        if (ConfigUtil.IS_TABLET) {
            setIndicatorIconForGroup(groupPosition, holder.mGroupIndicator);
        }

        // Groups are identified by their localized name here, so this check depends on
        // headerRecent having been named from the same resource in recentFileList.
        if (arrGroups.get(groupPosition).getName()
                .equalsIgnoreCase(mContext.getResources().getString(R.string.sp_Recent_NORMAL))) {
            holder.mListHeader.setVisibility(View.GONE);
            holder.mGroupIndicator.setVisibility(View.GONE);
        } else {
            if (!ConfigUtil.IS_TABLET) {
                holder.mGroupIndicator.setVisibility(View.GONE);
            } else {
                holder.mGroupIndicator.setImageState(isExpanded ?
                        mGroup_Indicator_Expanded : mGroup_Indicator_Collapsed, false);
            }
            holder.mListHeader.setText(arrGroups.get(groupPosition).getName());
        }
        return row_view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stores the collapsed state under the group's preference key, which
     * refreshExpandableListViewState reads back later. On tablets the cached indicator view is
     * switched directly as well.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
        Log.i(TAG, "onGroupCollapsed");
        super.onGroupCollapsed(groupPosition);

        notifyDataSetChanged();
        switch (groupPosition) {
        case GROUP_RECENT:
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "recent_expanded", false);
            break;

        case GROUP_STORAGE:
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "storage_expanded", false);
            break;

        case GROUP_CLOUD:
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "cloud_expanded", false);
            break;

        case GROUP_LIBRARY:
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "library_expanded", false);
            break;
        }
        if (ConfigUtil.IS_TABLET) {
            setIndicatorIconState(groupPosition, false);
        }
    }

    /**
     * Mirror of onGroupCollapsed: stores the expanded state and, on tablets, sets the cached
     * indicator to its expanded image.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        Log.i(TAG, "onGroupCollapsed");
        super.onGroupExpanded(groupPosition);

        notifyDataSetChanged();
        switch (groupPosition) {
        case GROUP_RECENT:
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "recent_expanded", true);
            break;

        case GROUP_STORAGE:
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "storage_expanded", true);
            break;

        case GROUP_CLOUD:
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "cloud_expanded", true);
            break;

        case GROUP_LIBRARY:
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "library_expanded", true);
            break;
        }

        if (ConfigUtil.IS_TABLET) {
            setIndicatorIconState(groupPosition, true);
        }
    }

    /**
     * Views of a group header row; getGroupView fills a new one for each header it inflates.
     */
    class GroupHolder {
        TextView mListHeader;
        ImageView mGroupIndicator;
    }

    /**
     * Cached views of a child row, stored in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    class ChildHolder {
        ImageView icon;
        ImageView expDefaulticon;
        TextView mListChild;
        ImageButton toggle_icon;
        TextView mListChild_size;
        LinearLayout rowView;
        ImageView mDividerLine;
    }

    /**
     * Caches the indicator by comparing the group name with the localized header names. A group
     * whose name matches none of the three is not cached, and its indicator is then only updated
     * when its header is bound again.
     */
    private void setIndicatorIconForGroup(int groupPosition, ImageView indicatorIcon) {

        if (arrGroups.get(groupPosition).getName()
                .equalsIgnoreCase(mContext.getResources().getString(R.string.sp_Recent_NORMAL))) {
            mRecent_IndicatorIcon = indicatorIcon;
        } else if (arrGroups.get(groupPosition).getName()
                .equalsIgnoreCase(mContext.getResources().getString(R.string.sp_Storage_NORMAL))) {
            mStorage_IndicatorIcon = indicatorIcon;
        } else if (arrGroups.get(groupPosition).getName()
                .equalsIgnoreCase(mContext.getResources().getString(R.string.fm_Service))) {
            mService_IndicatorIcon = indicatorIcon;
        }
    }

    /**
     * Maps the position to its group by name and switches that group's cached indicator. The null
     * checks cover groups whose header has not been bound on a tablet yet.
     */
    private void setIndicatorIconState(int groupPosition, boolean isExpand) {

        if (arrGroups.get(groupPosition).getName()
                .equalsIgnoreCase(mContext.getResources().getString(R.string.sp_Recent_NORMAL))) {
            if (mRecent_IndicatorIcon != null) {
                if (isExpand) {
                    mRecent_IndicatorIcon.setImageState(mGroup_Indicator_Expanded, false);
                } else {
                    mRecent_IndicatorIcon.setImageState(mGroup_Indicator_Collapsed, false);
                }
            }
        } else if (arrGroups.get(groupPosition).getName()
                .equalsIgnoreCase(mContext.getResources().getString(R.string.sp_Storage_NORMAL))) {
            if (mStorage_IndicatorIcon != null) {
                if (isExpand) {
                    mStorage_IndicatorIcon.setImageState(mGroup_Indicator_Expanded, false);
                } else {
                    mStorage_IndicatorIcon.setImageState(mGroup_Indicator_Collapsed, false);
                }
            }
        } else if (arrGroups.get(groupPosition).getName()
                .equalsIgnoreCase(mContext.getResources().getString(R.string.fm_Service))) {
            if (mService_IndicatorIcon != null) {
                if (isExpand) {
                    mService_IndicatorIcon.setImageState(mGroup_Indicator_Expanded, false);
                } else {
                    mService_IndicatorIcon.setImageState(mGroup_Indicator_Collapsed, false);
                }
            }
        }
    }

    /**
     * Only stores the path; rows show the new selection when they are next bound.
     */
    public void setSelectedPath(String path) {
        this.selected_path = path;
    }

    public String getSelectedPath() {
        return this.selected_path;
    }

    public int getSelectedIndex() {
        return this.mSelectedIndex;
    }

    /**
     * Only stores the id; the highlight changes once rows are rebound, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
    }

    /**
     * Replays stored expansion state. Groups are addressed by fixed index, so this must run after
     * LoadData has installed them. The cloud group is only touched when services or the
     * isVZWCloudEnabled entry are on, the same condition LoadData uses to add it, because
     * otherwise index 2 does not exist.
     */
    void refreshExpandableListViewState() {
        Log.i(TAG, "refreshExpandableListViewState");
        mStorage_State = PreferenceUtil.getBooleanOnSharedPreferences(mContext,
                "storage_expanded");
        mCloud_State = PreferenceUtil.getBooleanOnSharedPreferences(mContext,
                "cloud_expanded");
        mRecent_State = PreferenceUtil.getBooleanOnSharedPreferences(mContext,
                "recent_expanded");
        if (mStorage_State) {
            mExpListView.expandGroup(GROUP_STORAGE);
        } else {
            mExpListView.collapseGroup(GROUP_STORAGE);
        }

        if (CommonUtilApi.isServicesEnabled(mContext) || isVZWCloudEnabled()) {
            if (mCloud_State) {
                mExpListView.expandGroup(GROUP_CLOUD);
            } else {
                mExpListView.collapseGroup(GROUP_CLOUD);
            }
        }

        if (mRecent_State) {
            mExpListView.expandGroup(GROUP_RECENT);
        } else {
            mExpListView.collapseGroup(GROUP_RECENT);
        }
    }

    protected void setLangChanged(boolean langChngd) {
        isLanguageChanged = langChngd;
    }

    /**
     * Rebuilds the group list. With flag false the storage roots are always reloaded. With flag
     * true the existing mExpListViewfiles, including expanded folders, is kept unless the storage
     * set changed; the cloud rows are refreshed and roots are relabeled after a language change.
     * Recent is added at 0, cloud is appended, then storage is inserted at 1, giving recent,
     * storage, cloud, or just recent and storage.
     */
    void LoadData(boolean flag) {
        Log.i(TAG, "LoadData");
        mExpandableListHeader = new ArrayList<HeaderInfo>();

        boolean isStorageChanged = false;
        int storageCount = 0;
        Resources res = mContext.getResources();
        ArrayList<FileMetadata> existListViewFiles = new ArrayList<FileMetadata>();

        if (flag) {
            int prevStorageCount;
            storageCount = PreferenceUtil.getIntOnSharedPreferences(mContext,
                    "storage_count");
            // Mounted roots are fetched here only to compare their count; this list is cleared
            // below and never shown.
            StorageProvider.getStorageProvider().getMountedStorage(mContext, existListViewFiles, "/storage/emulated");
            if (mPrevStorageCount != storageCount) {
                isStorageChanged = true;
            }

            // Phones force prevStorageCount to 0 so the check below passes; tablets use the
            // previous count.
            prevStorageCount = ConfigUtil.IS_TABLET ? mPrevStorageCount : 0;
            mPrevStorageCount = storageCount;

            // Example: the stored count is 1 and a card makes two roots mounted. The first call
            // sees 1 differ from 2, stores 2 and reloads. The next call finds mPrevStorageCount 1
            // against the stored 2, counts that as a change, reloads again and moves the selection
            // to DataCenter's root path.
            if (storageCount != existListViewFiles.size()) {
                PreferenceUtil.putIntOnSharedPreferences(mContext,
                        "storage_count", existListViewFiles.size());
                loadStorageData();
            } else if (isStorageChanged) {
                if (prevStorageCount >= 0) {
                    loadStorageData();
                    setSelectedPath(DataCenter.getDataCenter().getRootPath());
                }
            } else if (isLanguageChanged) {
                isLanguageChanged = false;
                languageChanged();
            }
            // headerStorage gets mExpListViewfiles back whether or not it was reloaded, so
            // expanded folders stay visible after a plain refresh.
            existListViewFiles.clear();
            headerStorage.setChildList(mExpListViewfiles);

            // The two cloud sources run in this order, and initializeVZWCloudView clears
            // cloud_items first, so when both are enabled only the id 90 entry remains.
            if (CommonUtilApi.isServicesEnabled(mContext)) {
                refreshCloudInfo();
            }

            if (isVZWCloudEnabled()) {
                initializeVZWCloudView();
            }

        } else {
            loadStorageData();
        }

        // Must run before the other groups are added, because it inserts at index 0 into the list
        // that was just created.
        recentFileList(res);

        if (CommonUtilApi.isServicesEnabled(mContext) || isVZWCloudEnabled()) {
            headerCloud.setName(res.getString(R.string.fm_Service));
            headerCloud.setChildList(cloud_items);
            mExpandableListHeader.add(headerCloud);
        }

        // Inserted at GROUP_STORAGE after the cloud group was appended, which pushes cloud to
        // index 2.
        mExpandableListHeader.add(GROUP_STORAGE, headerStorage);
        addItems(mExpandableListHeader);
        notifyDataSetChanged();

    }

    /**
     * The recent group always holds exactly one row, named from sp_recent_files with id 92;
     * recent_items is cleared first so repeated loads do not duplicate it.
     */
    private void recentFileList(Resources res) {
        Log.i(TAG, "recentFileList");
        recent_items.clear();
        headerRecent.setName(res.getString(R.string.sp_Recent_NORMAL));
        final FileMetadata fm = new FileMetadata();
        fm.setName(res.getString(R.string.sp_recent_files));
        fm.setId(92);
        recent_items.add(fm);
        headerRecent.setChildList(recent_items);
        mExpandableListHeader.add(GROUP_RECENT, headerRecent);
    }

    /**
     * Replaces all cloud rows with one entry, id 90, titled by
     * FMCloudUtil.getVZWMediaManagerTitle.
     */
    private void initializeVZWCloudView() {
        cloud_items.clear();
        final FileMetadata fm = new FileMetadata();
        fm.setName(FMCloudUtil.getVZWMediaManagerTitle(mContext));
        fm.setId(90);
        cloud_items.add(0, fm);
    }

    /**
     * Rebuilds cloud rows from CloudCenter, but only when the cloud hub is installed. Accounts for
     * which showCloudInFileManager returns false are skipped. Each row stores the service type as
     * its id and the user id as its size text. Example: three accounts with one hidden give two
     * rows, and since 2 is below 3 the generic id 29 entry is appended as well.
     */
    private void refreshCloudInfo() {
        FileMetadata fm = new FileMetadata();
        Resources res = mContext.getResources();
        int cloudAccountNos;
        cloud_items.clear();
        if (FMCloudUtil.isCloudHubInstalled(mContext)) {
            if (CloudCenter.getInstance(mContext).getCloudList().size() != 0) {

                CloudCenter.getInstance(mContext).getCloudList(
                        new ArrayList<FileMetadata>(),
                        -1);

                // getInstance and getCloudList are called again for each use, so this loop walks
                // whatever list CloudCenter returns at that moment.
                for (CloudService cloudService: CloudCenter.getInstance(mContext).getCloudList()) {
                    Log.i(TAG, "refreshCloudInfo: " + cloudService.getName());
                    if (!CommonUtilApi.showCloudInFileManager(mContext,
                            cloudService.getAccountId())) {
                        continue;
                    }

                    FileMetadata info = new FileMetadata();
                    info.setName(cloudService.getName());
                    info.setProviderId(cloudService.getProviderId());
                    info.setDefaultIcon(getDrawable(cloudService.getType()));
                    info.setSizeinfo(cloudService.getUserId());
                    info.setId(cloudService.getType());
                    cloud_items.add(info);
                }
            }

            cloudAccountNos = CloudHubHelper.getAccountSize(mContext);

            // Some accounts are hidden, so add the entry that leads to the cloud list
            if (cloud_items.size() < cloudAccountNos) {
                fm.setName(res.getString(R.string.sp_Cloud_NORMAL));
                fm.setDefaultIcon(R.drawable.ic_filemanager_fragment_cloud);
                fm.setId(29);
                cloud_items.add(fm);
            }

        }

    }

    /**
     * Relabels storage roots from the current locale by their ids, which keep their meaning across
     * a locale change while their names do not. Every USB root from 102 to 107 gets the same
     * label. Sizes are not recomputed here.
     */
    private void languageChanged() {
        Log.i(TAG, "languageChanged");
        Resources res = mContext.getResources();

        for (int i = 0; i < mExpListViewfiles.size(); i++) {
            int tag_ID = mExpListViewfiles.get(i).getId();
            if (tag_ID == 100) {
                mExpListViewfiles.get(i).setName(res.getString(R.string.internal_storage));
            } else if (tag_ID == 101) {
                mExpListViewfiles.get(i).setName(res.getString(R.string.sd_memory_PrDdefault));
            } else if (tag_ID >= 102 && tag_ID <= 107) {
                mExpListViewfiles.get(i).setName(res.getString(R.string.sd_memory_PrDnosdcard));
            } else if (tag_ID == 108) {
                mExpListViewfiles.get(i).setName(res.getString(R.string.sp_uplus_cloud_storage_NORMAL));
            }
        }

        headerStorage.setName(mContext.getResources().getString(R.string.sp_Storage_NORMAL));

    }

    /**
     * Replaces mExpListViewfiles with a fresh list of mounted roots, which drops every expanded
     * folder. Each root gets an id and icon: 100 for the start path, 101 for an SD root, 102
     * upward for USB roots in list order, and 108 for CNAS. Every root is marked as a parent
     * directory so it gets a toggle.
     */
    private void loadStorageData() {
        Log.i(TAG, "loadStorageData");
        mExpListViewfiles = new ArrayList<FileMetadata>();
        Resources res = mContext.getResources();
        // USB storages get consecutive ids starting at 102
        int index = 102;

        StorageProvider.getStorageProvider().getMountedStorage(mContext, mExpListViewfiles, "/storage/emulated");

        // Order matters: each branch below takes its icon by fixed index, 0 internal, 1 SD, 2 USB,
        // 3 CNAS.
        int[] default_icons = {
                R.drawable.ic_storage_phone,
                R.drawable.ic_sd,
                R.drawable.filemanager_ic_menu_storage_usb,
                R.drawable.ic_uplus_cloud};

        headerStorage.setName(res.getString(R.string.sp_Storage_NORMAL));
        for (int i = 0; i < mExpListViewfiles.size(); i++) {
            String path = mExpListViewfiles.get(i).getFullPath();
            mExpListViewfiles.get(i).setIsParentDir(true);
            if (path.equals(FMSystem.getStartPath())) {
                mExpListViewfiles.get(i).setId(100);
                mExpListViewfiles.get(i).setDefaultIcon(default_icons[0]);
            } else if (StorageUtilApi.isSDCardRootPath(path)) {
                mExpListViewfiles.get(i).setId(101);
                mExpListViewfiles.get(i).setDefaultIcon(default_icons[1]);
            } else if (StorageUtilApi.isUSBStorageRootPath(path)) {
                mExpListViewfiles.get(i).setId(index);
                mExpListViewfiles.get(i).setDefaultIcon(default_icons[2]);
                index++;
            } else if (StorageUtilApi.isCNASPath(path)) {
                try {
                    mExpListViewfiles.get(i).setId(108);
                    mExpListViewfiles.get(i).setDefaultIcon(default_icons[3]);
                } catch (Exception e) {
                    Log.e(TAG, "Exception in LoadData" + e.toString());
                }
            }
        }
        headerStorage.setChildList(mExpListViewfiles);
    }

    /**
     * Seeds mPrevStorageCount with the current mounted count, so the next LoadData(true) only
     * counts a change when the stored preference differs from it.
     */
    void setStorageCount() {
        Log.i(TAG, "setStorageCount");
        ArrayList<FileMetadata> existListViewFiles = new ArrayList<FileMetadata>();
        StorageProvider.getStorageProvider().getMountedStorage(mContext, existListViewFiles, "/storage/emulated");
        mPrevStorageCount = existListViewFiles.size();
    }

    /**
     * Expands or collapses a storage node and then rebuilds the groups. The position is an index
     * into mExpListViewfiles, or -1 for the node at the selected path. Collapse clears the checked
     * flag and removes every row under path plus "/". Expand marks the row checked and loads its
     * folders at that position with the current sort and hidden modes. Nothing happens before the
     * storage list exists.
     */
    public void onRefreshExpandedList(boolean mIsDeselect, int expandedgroupPosition) {
        Log.i(TAG, "onRefreshExpandedList");
        if (mExpListViewfiles == null)
            return;
        // A storage root is marked as a parent again before each refresh, so it keeps its toggle
        // even after a refresh cleared the flag.
        if (expandedgroupPosition != -1 && expandedgroupPosition < mExpListViewfiles.size() &&
                StorageUtilApi.isRoot(mExpListViewfiles.get(expandedgroupPosition).getFullPath())) {
            mExpListViewfiles.get(expandedgroupPosition).setIsParentDir(true);
        }

        if (mIsDeselect) {

            if (expandedgroupPosition == -1) {
                FileMetadata fileMetadata =  TreeUtil.getMetadataForStorage(getSelectedPath(),
                        mExpListViewfiles);
                if (fileMetadata != null) {
                    fileMetadata.setChecked(false);
                }
                DataCenter.getDataCenter().removeFolders(mExpListViewfiles, getSelectedPath() + "/");
            } else {
                mExpListViewfiles.get(expandedgroupPosition).setChecked(false);
                DataCenter.getDataCenter().removeFolders(mExpListViewfiles,
                        mExpListViewfiles.get(expandedgroupPosition).getFullPath() + "/");
            }
        } else {
            if (expandedgroupPosition != -1) {
                mExpListViewfiles.get(expandedgroupPosition).setChecked(true);
                DataCenter.getDataCenter().getFolders(mExpListViewfiles, expandedgroupPosition,
                        mExpListViewfiles.get(expandedgroupPosition).getFullPath(),
                        TreeUtil.getSortMode(mContext), false, getHiddenMode());
            }
        }

        headerStorage.setChildList(mExpListViewfiles);

        // LoadData(true) only replaces the edited list when its storage count checks call for a
        // reload; otherwise the expanded rows survive.
        LoadData(true);
        notifyDataSetChanged();
    }

    /**
     * Computes the size text for every mounted root, choosing the helper by display name. Each
     * root has its own try block, so one failing storage does not stop the rest. Any name that
     * matches none of the labels, including CNAS when IS_EnabledCnas is false, falls through to
     * the internal storage calculation.
     */
    void setAllFilesSpace() {
        Log.i(TAG, "setAllFilesSpace");
        String mPath;
        ArrayList<FileMetadata> existListViewFiles = new ArrayList<FileMetadata>();
        StorageProvider.getStorageProvider().getMountedStorage(mContext, existListViewFiles, "/storage/emulated");

        if (existListViewFiles.size() > 0) {
            for (FileMetadata fm : existListViewFiles) {
                try {
                    mPath = fm.getFullPath();
                    if (fm.getName().equals(mContext.getString(R.string.sd_memory_PrDnosdcard))) {
                        setUSBStorageSize(mPath);
                    } else if (fm.getName().equals(mContext.getString(R.string.sd_memory_PrDdefault))) {
                        setSDStorageSize(mPath);
                    } else if (ConfigUtil.IS_EnabledCnas
                            && fm.getName().equals(mContext.getString(R.string.sp_uplus_cloud_storage_NORMAL))) {
                        setUPlusCloudStorage(mPath);
                    } else {
                        setInternalStorageSize();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception in setAllFilesSpace" + e.toString());
                }
            }
        }
    }

    /**
     * Builds the CNAS size string. With the manager service present, its reported pair is used and
     * availableSpace becomes element 1 minus element 0; for example [30, 100] gives 70 and 100. A
     * null array gives 0 and 0. Without the service, StatFs block counts times block size supply
     * both values. StatFs is created outside the try, so a failure there reaches
     * setAllFilesSpace's catch.
     */
    private void setUPlusCloudStorage(String path) {

        cnasStorageFilesInfo = "";
        StatFs stat = new StatFs(path);
        long availableSpace;
        long totalSpace;
        try {
            if (FMSystem.getCNasManagerService() != null) {
                long[] cnasStorageSize = FMSystem.getCNasManagerService().getCNasStorageSize();
                if (cnasStorageSize != null) {
                    availableSpace = cnasStorageSize[0];
                    totalSpace = cnasStorageSize[1];
                    availableSpace = totalSpace - availableSpace;
                } else {
                    availableSpace = 0;
                    totalSpace = 0;
                }
            } else {
                long blockSize = stat.getBlockSizeLong();
                totalSpace = stat.getBlockCountLong() * blockSize;
                availableSpace = stat.getAvailableBlocksLong() * blockSize;
            }
            // Korean locale passes total first and available second; every other language passes
            // available first. The same ordering rule is used in each size method.
            if ("ko".equalsIgnoreCase(Locale.getDefault().getLanguage())) {

                cnasStorageFilesInfo = mContext
                        .getString(R.string.sp_size_info_NORMAL,
                                ResourcesUtilApi.getNOSformatFileSize(totalSpace, (Activity) mContext),
                                ResourcesUtilApi.getNOSformatFileSize(availableSpace, (Activity) mContext));
            } else {

                cnasStorageFilesInfo = mContext
                        .getString(R.string.sp_size_info_NORMAL,
                                ResourcesUtilApi.getNOSformatFileSize(availableSpace, (Activity) mContext),
                                ResourcesUtilApi.getNOSformatFileSize(totalSpace, (Activity) mContext));
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception in setUPlusCloudStorage" + e.toString());
        }

    }

    /**
     * Takes the total from StorageStatsManager by the internal volume's fsUuid and the free space
     * from StatFs on the start path. If mInternalVolInfo is null the exception is caught and both
     * values stay 0; if only StatFs fails, the total is kept and available stays 0. The Activity
     * cast sits outside the try.
     */
    private void setInternalStorageSize() {

        long totalSpace = 0, availableSpace = 0;
        allFilesInfo = "";
        try {
            totalSpace = mContext.getSystemService(StorageStatsManager.class).getTotalBytes(
                    mInternalVolInfo.getFsUuid());
            StatFs stat = new StatFs(FMSystem.getStartPath());
            long blockSize = stat.getBlockSizeLong();
            availableSpace = stat.getAvailableBlocksLong() * blockSize;
        } catch (Exception e) {
            Log.e(TAG, "setInternalStorageSize exception : " + e.toString());
        }

        if ("ko".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            allFilesInfo = mContext.getString(R.string.sp_size_info_NORMAL,
                    UtilApi.getFileSizeFormat(totalSpace, (Activity) mContext),
                    UtilApi.getFileSizeFormat(availableSpace, (Activity) mContext));
        } else {

            allFilesInfo = mContext.getString(R.string.sp_size_info_NORMAL,
                    UtilApi.getFileSizeFormat(availableSpace, (Activity) mContext),
                    UtilApi.getFileSizeFormat(totalSpace, (Activity) mContext));
        }

    }

    /**
     * Returns the first volume of TYPE_PRIVATE, or null when there is none or the lookup throws.
     */
    private VolumeInfo getInternalStorageVolumeInfo() {
        VolumeInfo volumeInfo = null;
        try {
            StorageManager storageManager = mContext.getSystemService(StorageManager.class);
            List<VolumeInfo> volumes = storageManager.getVolumes();
            for (VolumeInfo volInfo : volumes) {
                int type = volInfo.getType();
                if (type == VolumeInfo.TYPE_PRIVATE) {
                    volumeInfo = volInfo ;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getInternalStorageVolumeInfo exception : " + e.toString());
        }
        return volumeInfo;
    }

    /**
     * java.io.File.getTotalSpace and getFreeSpace return 0 for a path that names no partition, so
     * a missing card yields a 0 of 0 string rather than an exception.
     */
    private void setSDStorageSize(String path) {
        long totalSpace = 0;
        long availableSpace = 0;
        File file2 = null;
        sdFilesInfo = "";
        try {
            file2 = new File(path);
            totalSpace = file2.getTotalSpace();
            availableSpace = file2.getFreeSpace();
        } catch (Exception e) {
            Log.e(TAG, "setSDStorageSize exception : " + e.toString());
        }

        if ("ko".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            sdFilesInfo = mContext.getString(R.string.sp_size_info_NORMAL,
                    UtilApi.getFileSizeFormat(totalSpace, (Activity) mContext),
                    UtilApi.getFileSizeFormat(availableSpace, (Activity) mContext));
        } else {
            sdFilesInfo = mContext.getString(R.string.sp_size_info_NORMAL,
                    UtilApi.getFileSizeFormat(availableSpace, (Activity) mContext),
                    UtilApi.getFileSizeFormat(totalSpace, (Activity) mContext));
        }

    }

    /**
     * Same calculation as setSDStorageSize, but the result goes only into the slot whose
     * sUSB_STORAGES_PATHS entry equals the path; a path with no matching entry stores nothing.
     */
    private void setUSBStorageSize(String path) {
        long totalSpace = 0;
        long availableSpace = 0;
        File file2 = null;
        String info;
        try {
            file2 = new File(path);
            totalSpace = file2.getTotalSpace();
            availableSpace = file2.getFreeSpace();
        } catch (Exception e) {
            Log.e(TAG, "setUSBStorageSize exception : " + e.toString());
        }

        if ("ko".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            info = mContext.getString(R.string.sp_size_info_NORMAL,
                    UtilApi.getFileSizeFormat(totalSpace, (Activity) mContext),
                    UtilApi.getFileSizeFormat(availableSpace, (Activity) mContext));
        } else {
            info = mContext.getString(R.string.sp_size_info_NORMAL,
                    UtilApi.getFileSizeFormat(availableSpace, (Activity) mContext),
                    UtilApi.getFileSizeFormat(totalSpace, (Activity) mContext));
        }
        for (int i = 0; i < StorageProvider.sUSB_STORAGES_PATHS.size(); i++) {
            if (path.equals(StorageProvider.sUSB_STORAGES_PATHS.get(i))) {
                usbFilesInfo[i] = info;
            }
        }

    }

    /**
     * Returns the 1-based position of the row whose path equals path; for example a match at index
     * 3 returns 4 and callers use 3. Without a match it estimates a root's position: a USB root is
     * pos + 2 when an external SD path exists, otherwise pos + 1; an SD path gives 2 and the start
     * path gives 1. Any other path returns 0, which callers turn into -1.
     */
    int getPositionByPath(String path) {
        int position = 0;
        int count = 0;
        boolean flag = false;
        for (FileMetadata list : mExpListViewfiles) {
            count++;
            if (list.getFullPath().equals(path)) {
                flag = true;
                break;
            }
        }

        if (!flag) {
            if (StorageUtilApi.isUSBStoragePath(path)) {
                int pos = StorageProvider.getUSBStoragePos(path);
                position = (StorageProvider.sEXTERNAL_SDCARD_PATH != null) &&
                        UtilApi.isPathExist(new File(StorageProvider.sEXTERNAL_SDCARD_PATH)) ?
                                pos + 2 : pos + 1;
            } else if (StorageUtilApi.isSDCardPath(path)) {
                position = 2;
            } else if (FMSystem.getStartPath().equals(path)) {
                position = 1;
            }
        } else {
            position = count;
        }

        return position;
    }

    /**
     * True when no row's path contains path plus "/", meaning no folders under that path are
     * loaded. contains matches anywhere in the row path, not just at its start.
     */
    private boolean ifNotExpanded(String path) {
        boolean flag = true;
        for (FileMetadata list : mExpListViewfiles) {
            if (list.getFullPath().contains(path + "/")) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in the storage group.
     */
    protected ArrayList<FileMetadata> getExpListViewfiles() {
        return mExpListViewfiles;
    }

    /**
     * Refreshes the tree after a file operation. A null destination does nothing. When the
     * destination row is not loaded, every ancestor up to the storage root is collected, reversed
     * so the root comes first, and refreshed in that order so each parent's folders exist before
     * its child is searched. Example: with /storage/emulated/0 as root, /storage/emulated/0/A/B
     * yields /storage/emulated/0 then /storage/emulated/0/A.
     */
    public void updateStorageList(String Srcpath, String Destpath) {
        if (Destpath == null) {
            return;
        }
        ArrayList<String> childfile = new ArrayList<String>();
        boolean flag = false;
        for (FileMetadata list : mExpListViewfiles) {
            if (list.getFullPath().equals(Destpath)) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            Log.d(TAG, "updateStorageList: path not found in list");
            try {
                // Refresh every ancestor from the storage root down to the destination
                while (!StorageUtilApi.isRoot(Destpath)) {
                    Destpath = Destpath.substring(0, Destpath.lastIndexOf("/"));
                    childfile.add(Destpath);
                }

                Collections.reverse(childfile);

                for (int i = 0; i < childfile.size(); i++) {
                    refreshStorageList(Srcpath, childfile.get(i));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            refreshStorageList(Srcpath, Destpath);
        }
    }

    /**
     * destFilePath must be non-null and contain a slash, because substring runs on it at once. If
     * the destination's parent is a storage root with no loaded folders, that root is marked
     * checked and its folders are loaded first so the destination row can be found. Then the
     * destination and source folders are reloaded, and both headers receive the updated lists.
     */
    public void refreshStorageList(String srcFilePath, String destFilePath) {
        Log.i(TAG, "refreshStorageList ");
        String storagePath = destFilePath.substring(0, destFilePath.lastIndexOf("/"));

        if (StorageUtilApi.isRoot(storagePath) && ifNotExpanded(storagePath)) {
            int position = getPositionByPath(storagePath) - 1;
            mExpListViewfiles.get(position).setChecked(true);
            DataCenter.getDataCenter().removeFolders(mExpListViewfiles,
                    storagePath + "/");
            DataCenter.getDataCenter().getFolders(mExpListViewfiles,
                    position,
                    mExpListViewfiles.get(position).getFullPath(),
                    TreeUtil.getSortMode(mContext), false, getHiddenMode());
        }

        // The DataCenter root path is skipped; the destPos check then skips any destination that
        // getPositionByPath could not place.
        if (destFilePath != null) {
            if (!destFilePath.isEmpty()
                    && !destFilePath.equals(DataCenter.getDataCenter().getRootPath())) {
                int destPos = getPositionByPath(destFilePath) - 1;

                if (destPos != -1) {
                    refreshDestFolderChildList(destFilePath, destPos);
                }
            }
        }

        if (srcFilePath != null && !srcFilePath.isEmpty() ) {
            refreshSrcFolderChildList(srcFilePath);
        }

        headerStorage.setChildList(mExpListViewfiles);

        // Reattaches cloud_items to the cloud header when isVZWCloudEnabled is true.
        if (  isVZWCloudEnabled() && (headerCloud != null)) {
            headerCloud.setChildList(cloud_items);
        }
    }

    /**
     * Reloads the destination's subfolders: rows under destFilePath plus "/" are removed, then
     * getFolders loads them again at destPos. Flags are fixed afterwards. A row not yet marked as
     * parent that now has child rows becomes a checked parent, and an unchecked parent with
     * children becomes checked. If no folder rows exist under the destination, its parent flag is
     * cleared; its position is looked up again because the list has just changed.
     */
    private void refreshDestFolderChildList(String destFilePath, int destPos) {
        boolean hasFolders = false;
        FMLog.showFileInfo(TAG, "refreshDestFolderChildList: destPath: " + destFilePath);
        DataCenter.getDataCenter().removeFolders(mExpListViewfiles,
                destFilePath + "/");
        DataCenter.getDataCenter().getFolders(mExpListViewfiles,
                destPos,
                mExpListViewfiles.get(destPos).getFullPath(),
                TreeUtil.getSortMode(mContext), false, getHiddenMode());
        if (!mExpListViewfiles.get(destPos).getIsParentDir()) {
            hasFolders = hasChildFolders(destFilePath);
            if (hasFolders) {
                mExpListViewfiles.get(destPos).setIsParentDir(true);
                mExpListViewfiles.get(destPos).setChecked(true);
            }
        } else {
            if (!mExpListViewfiles.get(destPos).isChecked()) {
                hasFolders = hasChildFolders(mExpListViewfiles.get(destPos).getFullPath());
                if (hasFolders) {
                    mExpListViewfiles.get(destPos).setChecked(true);
                }
            }
        }

        hasFolders = hasChildFolders(destFilePath);
        if (!hasFolders) {
            int parentPos = getPositionByPath(destFilePath) - 1;
            mExpListViewfiles.get(parentPos).setIsParentDir(false);
        }
    }

    /**
     * Reloads the source folder the same way, but only when its path resolves to a row. A parent
     * row is marked checked after the reload, and it loses its parent flag once no child rows
     * remain, for example after its last subfolder was moved out.
     */
    private void refreshSrcFolderChildList(String srcFilePath) {
        boolean hasFolders = false;
        FMLog.showFileInfo(TAG, "refreshSrcFolderChildList: srcPath: " + srcFilePath);
        int srcPos = getPositionByPath(srcFilePath) - 1;

        if (srcPos >= 0) {
            DataCenter.getDataCenter().removeFolders(mExpListViewfiles,
                    mExpListViewfiles.get(srcPos).getFullPath() + "/");
                DataCenter.getDataCenter().getFolders(mExpListViewfiles,
                        srcPos,
                        mExpListViewfiles.get(srcPos).getFullPath(),
                        TreeUtil.getSortMode(mContext), false, getHiddenMode());
            if (mExpListViewfiles.get(srcPos).getIsParentDir()) {
                mExpListViewfiles.get(srcPos).setChecked(true);
            }
            hasFolders = hasChildFolders(srcFilePath);
            if (!hasFolders) {
                int parentPos = getPositionByPath(srcFilePath) - 1;
                mExpListViewfiles.get(parentPos).setIsParentDir(false);
            }
        }
    }

    /**
     * Same path test as ifNotExpanded with the result inverted: true as soon as any row's path
     * contains path plus "/".
     */
    private boolean hasChildFolders(String path) {
        boolean hasFolders = false;
        for (FileMetadata list : mExpListViewfiles) {
            if (list.getFullPath().contains(path + "/")) {
                hasFolders = true;
                break;
            }
        }
        return hasFolders;
    }

    public void setHiddenMode(int hiddenMode) {
        this.mHiddenMode = hiddenMode;
    }

    private int getHiddenMode() {
        return mHiddenMode;
    }

    /**
     * Both FMCloudUtil checks must pass; the result decides whether the cloud group and its id 90
     * entry are built.
     */
    private boolean isVZWCloudEnabled() {
        return FMCloudUtil.isVZWHUXModel(mContext) && FMCloudUtil.checkVZWMediaManager(mContext);
    }

    /**
     * Maps a cloud service type to its drawer icon: 10, 11, 13, 17 and 18 have their own icons,
     * and any other type gets the empty cloud icon.
     */
    private int getDrawable(int type) {

        int drawable;

        // Maps the cloud service type to its drawer icon
        switch (type) {
            case 11:
                drawable = R.drawable.ic_drawer_box;
                break;

            case 13:
                drawable = R.drawable.ic_drawer_lgcloud;
                break;

            case 10:
                drawable = R.drawable.ic_drawer_drpbox;
                break;

            case 17:
                drawable = R.drawable.ic_drawer_onedrive;
                break;

            case 18:
                drawable = R.drawable.ic_drawer_googledrive;
                break;

            default:
                drawable = R.drawable.ic_filemanager_fragment_cloud_cloud_empty;
        }

        return drawable;
    }

}
