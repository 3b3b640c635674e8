/*
 * Stand-in for the Samsung Health SDK, a host that cannot be had here: it lets the app run its own
 * S Health paths as if S Health were installed and granted what it is asked.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.Intent;
import android.os.Parcel;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

/** What a tracker tile shows and starts, as it travels to S Health in a Parcel. */
class TrackerTileData {

    int mTemplate;
    String mPackageName, mTrackerId, mTileId, mContentValue, mContentUnit, mIconResourceName;
    CharSequence mTitle;
    Date mDate;
    int mContentColor;
    InternalIntent mContentIntent;
    ArrayList<InternalAction> mActionArray = new ArrayList<>();
    InternalAction[] mActions;

    TrackerTileData() {
    }

    TrackerTileData(Parcel in) {
        in.setDataPosition(0);
        mTemplate = in.readInt();
        mPackageName = in.readString();
        mTrackerId = in.readString();
        mTileId = in.readString();
        mTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mContentValue = in.readString();
        mContentUnit = in.readString();
        mIconResourceName = in.readString();
        mDate = new Date(in.readLong());
        mContentColor = in.readInt();
        mContentIntent = in.readInt() == 1 ? new InternalIntent(in) : null;
        int actions = in.readInt();
        mActions = actions < 0 ? null : new InternalAction[actions];
        for (int i = 0; i < actions; i++) {
            mActions[i] = new InternalAction(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in), new InternalIntent(in));
            mActionArray.add(mActions[i]);
        }
    }

    void writeToParcel(Parcel out, int flags) {
        out.writeInt(mTemplate);
        out.writeString(mPackageName);
        out.writeString(mTrackerId);
        out.writeString(mTileId);
        TextUtils.writeToParcel(mTitle, out, flags);
        out.writeString(mContentValue);
        out.writeString(mContentUnit);
        out.writeString(mIconResourceName);
        out.writeLong(mDate.getTime());
        out.writeInt(mContentColor);
        out.writeInt(mContentIntent == null ? 0 : 1);
        if (mContentIntent != null) {
            mContentIntent.writeToParcel(out, flags);
        }
        out.writeInt(mActions == null ? -1 : mActions.length);
        for (int i = 0; mActions != null && i < mActions.length; i++) {
            TextUtils.writeToParcel(mActions[i].mTitle, out, flags);
            mActions[i].mIntent.writeToParcel(out, flags);
        }
    }

    /** Plain text of the sequence, so it parcels whatever spans it had. */
    static CharSequence safeCharSequence(CharSequence cs) {
        return cs == null ? null : cs.toString();
    }

    static class InternalIntent {
        final int mType;
        final Intent mIntent;

        InternalIntent(int type, Intent intent) {
            mType = type;
            mIntent = intent;
        }

        InternalIntent(Parcel in) {
            mType = in.readInt();
            mIntent = Intent.CREATOR.createFromParcel(in);
        }

        void writeToParcel(Parcel out, int flags) {
            out.writeInt(mType);
            mIntent.writeToParcel(out, flags);
        }
    }

    static class InternalAction {
        final CharSequence mTitle;
        final InternalIntent mIntent;

        InternalAction(CharSequence title, InternalIntent intent) {
            mTitle = title;
            mIntent = intent;
        }
    }
}
