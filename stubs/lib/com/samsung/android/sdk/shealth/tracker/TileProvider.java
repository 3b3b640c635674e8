/*
 * Stand-in for the Samsung Health SDK, a host that cannot be had here: it lets the app run its own
 * S Health paths as if S Health were installed and granted what it is asked.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * S Health's side of the tracker tiles: keeps the tiles that trackers post (one row per tile id,
 * a new post replaces it), removes them and lists them with what each shows: its title, value,
 * unit, and the intents its body and button start (as Intent URIs). A run registers it under
 * TrackerContract.AUTHORITY.
 */
public class TileProvider extends ContentProvider {

    private static final String[] COLUMNS = {"tile_id", "tile_controller_id", "package_name", "tile_data",
            "template", "title", "content_value", "content_unit", "content_intent", "button_title", "button_intent"};
    private final List<Object[]> tiles = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** uri: .../tile/post/{trackerId}/{tileId}/{package}, the parcelled tile in "tile_data". */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        String trackerId = path.get(2), tileId = path.get(3), packageName = path.get(4);
        removeTile(tileId, trackerId);
        byte[] data = values.getAsByteArray("tile_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        TrackerTileData tile = new TrackerTileData(parcel);
        parcel.recycle();
        TrackerTileData.InternalAction button = tile.mActions == null || tile.mActions.length == 0 ? null : tile.mActions[0];
        tiles.add(new Object[]{tileId, trackerId, packageName, data, tile.mTemplate, String.valueOf(tile.mTitle), tile.mContentValue,
                tile.mContentUnit, tile.mContentIntent == null ? null : tile.mContentIntent.mIntent.toUri(0),
                button == null ? null : String.valueOf(button.mTitle), button == null ? null : button.mIntent.mIntent.toUri(0)});
        return Uri.withAppendedPath(TrackerContract.TileInfo.CONTENT_URI, tileId);
    }

    /** args: tile id, tracker id, package. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        return removeTile(args[0], args[1]);
    }

    /** args: tracker id, package. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] tile : tiles) {
            if (tile[1].equals(args[0]) && tile[2].equals(args[1])) {
                cursor.addRow(tile);
            }
        }
        return cursor;
    }

    private int removeTile(String tileId, String trackerId) {
        int count = 0;
        for (Iterator<Object[]> it = tiles.iterator(); it.hasNext(); ) {
            Object[] tile = it.next();
            if (tile[0].equals(tileId) && tile[1].equals(trackerId)) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
