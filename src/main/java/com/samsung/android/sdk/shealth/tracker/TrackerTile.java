/*
 * Builds a tracker tile description by checking each value the caller supplies and writing it into
 * the TrackerTileData held in mData. The public constructor checks the ids and the tile type and
 * resolves the application context, resources, display metrics and a shared preferences store. It
 * then reads the icon width limit and fills mData with defaults. Each setter validates its
 * argument, throws IllegalArgumentException on bad input, stores the value and returns this so
 * calls can be chained. Icon height limits depend on the tile type fixed at construction, and
 * intents must name a component in the app's own package.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.util.Date;

public final class TrackerTile {
    /**
     * Intent types accepted by setContentIntent and setButtonIntent; any other value throws.
     */
    public final static int INTENT_TYPE_ACTIVITY = 0;
    public final static int INTENT_TYPE_SERVICE = 1;

    /**
     * Tile types; the constructor accepts only these three values, and setIcon gives
     * TRACKER_TILE_TYPE_1 a taller icon limit.
     */
    public final static int TRACKER_TILE_TYPE_1 = 0;
    public final static int TRACKER_TILE_TYPE_2 = 1;
    public final static int TRACKER_TILE_TYPE_3 = 2;

    /**
     * Limits in chars, compared with length(); text exactly at the limit is accepted, and one char
     * more throws.
     */
    private final static int MAX_TITLE_LENGTH = 15;
    private final static int MAX_BUTTON_TITLE_LENGTH = 14;
    private final static int MAX_CONTENT_VALUE_LENGTH = 7;
    private final static int MAX_CONTENT_UNIT_LENGTH = 5;

    /**
     * Pixel limits for icons: the width is set once in the constructor, and the height is
     * recomputed on each setIcon call from the tile type.
     */
    private int MAX_ICON_IMAGE_WIDTH;
    private int MAX_ICON_IMAGE_HEIGHT;
    private int MAX_ICON_IMAGE_HEIGHT_IN_DP = 30; // 이미지 최대 높이는 이 숫자 값을 기반으로 계산

    /**
     * Accumulates every validated value; the setters only write to it.
     */
    protected TrackerTileData mData;

    private SharedPreferences sp;
    private Context mContext;
    private String mPackageName;
    private DisplayMetrics matrics;

    /**
     * Builds only an empty data holder, without the context checks and field setup of the public
     * constructor.
     */
    private TrackerTile() {
        mData = new TrackerTileData();
    }

    public TrackerTile(Context context, String trackerId, String tileId, int tileType) {

        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        if (trackerId == null || !Validator.isValidTrackerId(trackerId)) {
            throw new IllegalArgumentException("invalid tracker id.");
        }

        if (tileId == null || !Validator.isValidId(tileId)) {
            throw new IllegalArgumentException("invalid tile id.");
        }

        if (tileType != TRACKER_TILE_TYPE_1 && tileType != TRACKER_TILE_TYPE_2
                && tileType != TRACKER_TILE_TYPE_3) {
            throw new IllegalArgumentException("invalid tile type.");
        }

        // A NullPointerException from these context calls, or a null result, is turned into
        // IllegalArgumentException so callers see one exception type for a bad context.
        Context appContext = null;
        try {
            appContext = context.getApplicationContext();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context is invalid.");
        }
        if (appContext == null) {
            throw new IllegalArgumentException("context is invalid.");
        }

        Resources res = null;
        try {
            res = appContext.getResources();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context is invalid.");
        }
        if (res == null) {
            throw new IllegalArgumentException("context is invalid.");
        }

        matrics = res.getDisplayMetrics();
        if (matrics == null) {
            throw new IllegalArgumentException("context is invalid.");
        }

        sp = appContext.getSharedPreferences("sdk_shealth", Context.MODE_MULTI_PROCESS);
        if (sp == null) {
            throw new IllegalArgumentException("context is invalid.");
        }

        // The default icon width is 168 dp converted to pixels, for example 504 px at density 3.0;
        // an int stored under wide_tracker_tile_width overrides it.
        int defVal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 168, matrics);
        MAX_ICON_IMAGE_WIDTH = sp.getInt("wide_tracker_tile_width", defVal);

        try {
            mPackageName = appContext.getPackageName();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context is invalid.");
        }

        if (mPackageName == null || mPackageName.isEmpty()) {
            throw new IllegalArgumentException("context is invalid.");
        }

        // Fields are assigned only after every check passes; text fields start empty, the date at
        // construction time and the content color black.
        mData = new TrackerTileData();
        mContext = context;
        mData.mTemplate = tileType;
        mData.mPackageName = mPackageName;
        mData.mTrackerId = trackerId;
        // The tile id is qualified by the tracker id, so tracker "tracker" and tile "t1" give
        // "tracker.t1".
        mData.mTileId = trackerId + "." + tileId;
        mData.mTitle = "";
        mData.mContentValue = "";
        mData.mContentUnit = "";
        mData.mIconResourceName = "";
        mData.mDate = new Date();
        mData.mContentColor = Color.BLACK;
    }

    /**
     * An id of another resource type throws, and an unknown id makes getResourceTypeName throw
     * Resources.NotFoundException. The length limit applies to the resolved text.
     */
    public TrackerTile setTitle(int titleResId) {
        if (!mContext.getResources().getResourceTypeName(titleResId).equals("string")) {
            throw new IllegalArgumentException("invalid resource id");
        }

        CharSequence title = mContext.getResources().getText(titleResId);
        if (title.length() > MAX_TITLE_LENGTH) {
            throw new IllegalArgumentException("title too long.");
        }

        mData.mTitle = TrackerTileData.safeCharSequence(title);
        return this;
    }

    /**
     * The drawable is decoded only to measure it, and only its entry name is stored. BitmapFactory
     * returns null for drawables it cannot decode as a bitmap, and those ids are rejected.
     */
    public TrackerTile setIcon(int iconResId) {
        if (!mContext.getResources().getResourceTypeName(iconResId).equals("drawable")) {
            throw new IllegalArgumentException("invalid resource id");
        }

        Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), iconResId);

        if (b == null) {
            throw new IllegalArgumentException("invalid resource id");
        }

        String resourceName = mContext.getResources().getResourceEntryName(iconResId);

        // TRACKER_TILE_TYPE_1 allows icons up to 82 dp tall; the other types allow 30 dp. At
        // density 3.0 that is 246 px versus 90 px.
        if (mData.mTemplate == TRACKER_TILE_TYPE_1) {
            MAX_ICON_IMAGE_HEIGHT_IN_DP = 82;
        } else {
            MAX_ICON_IMAGE_HEIGHT_IN_DP = 30;
        }

        // Recomputed on every call from the tile type, while the width limit still comes from the
        // constructor.
        MAX_ICON_IMAGE_HEIGHT = (int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_ICON_IMAGE_HEIGHT_IN_DP, matrics);

        Log.e("DimensionCheck", "MAX_ICON_IMAGE_WIDTH: " + MAX_ICON_IMAGE_WIDTH + " / now : " + b.getWidth());
        Log.e("DimensionCheck", "MAX_ICON_IMAGE_HEIGHT: " + MAX_ICON_IMAGE_HEIGHT + " / now : " + b.getHeight());

        // Both limits are inclusive: at density 3.0 with the default width, a 504 x 90 px icon
        // passes on a non-TYPE_1 tile, and a 91 px tall one throws.
        if (b.getWidth() > MAX_ICON_IMAGE_WIDTH || b.getHeight() > MAX_ICON_IMAGE_HEIGHT) {
            throw new IllegalArgumentException("icon image size is too big.");
        }

        mData.mIconResourceName = resourceName;
        return this;
    }

    /**
     * Only null and length are checked, so an empty string is accepted; "12345678" (8 chars)
     * throws.
     */
    public TrackerTile setContentValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("invalid content value.");
        }

        if (value.length() > MAX_CONTENT_VALUE_LENGTH) {
            throw new IllegalArgumentException("content value too long.");
        }

        mData.mContentValue = value;
        return this;
    }

    /**
     * Same rule as setContentValue with a limit of 5 chars, so "steps" passes and "meters" throws.
     */
    public TrackerTile setContentUnit(String unit) {
        if (unit == null) {
            throw new IllegalArgumentException("invalid content unit.");
        }

        if (unit.length() > MAX_CONTENT_UNIT_LENGTH) {
            throw new IllegalArgumentException("content unit too long.");
        }

        mData.mContentUnit = unit;
        return this;
    }

    /**
     * Replaces the construction-time default by storing the given Date reference.
     */
    public TrackerTile setDate(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("invalid date.");
        }

        mData.mDate = date;
        return this;
    }

    /**
     * Set the content color.
     *
     * @param color
     *            The content color.
     * @return this tile
     */
    public TrackerTile setContentColor(int color) {
        // Any int is stored as the color, without checks.
        mData.mContentColor = color;
        return this;
    }

    /**
     * The intent must name a component whose package equals this app's package name; implicit
     * intents or ones naming another package throw. A later call replaces the earlier content
     * intent.
     */
    public TrackerTile setContentIntent(int type, Intent intent) {
        if (type != INTENT_TYPE_ACTIVITY && type != INTENT_TYPE_SERVICE) {
            throw new IllegalArgumentException("invalid intent type.");
        }

        if (intent == null) {
            throw new IllegalArgumentException("invalid intent.");
        }

        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            throw new IllegalArgumentException("invalid intent.");
        }

        String name = componentName.getPackageName();
        if (name == null) {
            throw new IllegalArgumentException("invalid intent.");
        }

        if (!name.equals(mPackageName)) {
            throw new IllegalArgumentException("invalid intent.");
        }

        mData.mContentIntent = new TrackerTileData.InternalIntent(type, intent);
        return this;
    }

    /**
     * Checks the title length first, then applies the same intent rules as setContentIntent.
     */
    public TrackerTile setButtonIntent(CharSequence title, int type, Intent intent) {
        if (title == null) {
            throw new IllegalArgumentException("invalid title.");
        }

        if (title.length() > MAX_BUTTON_TITLE_LENGTH) {
            throw new IllegalArgumentException("button title too long.");
        }

        if (type != INTENT_TYPE_ACTIVITY && type != INTENT_TYPE_SERVICE) {
            throw new IllegalArgumentException("invalid intent type.");
        }

        if (intent == null) {
            throw new IllegalArgumentException("invalid intent.");
        }

        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            throw new IllegalArgumentException("invalid intent.");
        }

        String name = componentName.getPackageName();
        if (name == null) {
            throw new IllegalArgumentException("invalid intent.");
        }

        if (!name.equals(mPackageName)) {
            throw new IllegalArgumentException("invalid intent.");
        }

        // Only one button is kept: when one already exists, the entry at index 0 is removed before
        // the new one is added, so a second call replaces the first button.
        final int nLimitOfAction = 1;
        if (mData.mActionArray.size() >= nLimitOfAction) {
            mData.mActionArray.remove(0);
        }

        TrackerTileData.InternalIntent internalIntent = new TrackerTileData.InternalIntent(type, intent);
        mData.mActionArray.add(new TrackerTileData.InternalAction(title, internalIntent));
        return this;
    }

}
