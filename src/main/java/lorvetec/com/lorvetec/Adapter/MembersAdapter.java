/*
 * Shows user profiles as list_members rows with a name, a scaled photo or a two-character prefix,
 * and a tint on selected positions. toggleSelection and selectView update a position-keyed
 * SparseBooleanArray and redraw. getSelectedMembersId and getSelectedMembersCount let callers act
 * on the chosen rows, and remove deletes a profile from both the adapter and the database.
 */
package lorvetec.com.lorvetec.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.R;

public class MembersAdapter extends ArrayAdapter<UserProfile> {
	private static final String TAG = SwaiveConfig.getTag();
	private static final String url = SwaiveConfig.getWebserviceUrl();
	private static final String PREF_NAME = SwaiveConfig.getPrefName();
	private Context context;
	private SparseBooleanArray selectedMembersId;
	private LayoutInflater membersInflater;
	private DBManager dbManager;
	ArrayList<UserProfile> profiles;
	String prefix;

	public MembersAdapter(Context context, ArrayList<UserProfile> members) {

		super(context, R.layout.list_members, members);
		this.context = context;
		profiles = members;
		selectedMembersId = new SparseBooleanArray();
		dbManager = new DBManager(context, null, null,
				SwaiveConfig.getDbVersion());

		membersInflater = LayoutInflater.from(context);

	}

	/**
	 * Reuses convertView when available, so every call resets the image, the prefix and the
	 * background; otherwise a recycled row would show the previous profile's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View membersView = convertView;
		if (membersView == null) {
			membersView = membersInflater.inflate(R.layout.list_members,
					parent, false);
		}

		UserProfile userProfile = profiles.get(position);
		String member = userProfile.get_profileName();
		byte[] imgData = userProfile.get_imgBytes();

		TextView txtMemberFullName = (TextView) membersView
				.findViewById(R.id.txtMemberFullName);
		// At most two characters, so a short or empty name does not throw: "Jo" stays "Jo", ""
		// stays "".
		prefix = member.substring(0, Math.min(member.length(), 2));

		txtMemberFullName.setText(member);

		if (imgData == null) {
			ImageView imgListMember = (ImageView) membersView
					.findViewById(R.id.imgListMember);
			imgListMember.setImageResource(R.drawable.noimage);

			TextView txtMemberPrefix = (TextView) membersView
					.findViewById(R.id.txtMemberPrefix);
			txtMemberPrefix.setText(prefix);
		} else {
			ImageView imgListMember = (ImageView) membersView
					.findViewById(R.id.imgListMember);

			// The helper's result is forced to exactly 50x50 and then recycled, since only the
			// scaled copy is kept by the drawable.
			Bitmap bt = SwaiveUtility.bitmapScaler(imgData, 50);
			Bitmap temp = Bitmap.createScaledBitmap(bt, 50, 50, true);
			// free object
			bt.recycle();

			BitmapDrawable drawable = new BitmapDrawable(temp);
			imgListMember.setImageDrawable(drawable);

			TextView txtMemberPrefix = (TextView) membersView
					.findViewById(R.id.txtMemberPrefix);
			txtMemberPrefix.setText("");

		}

		// Understand which item is selected and activate the selected item
		if (selectedMembersId.get(position))
			membersView.setBackgroundColor(Color.parseColor("#4B363636"));
		else
			membersView.setBackgroundColor(Color.parseColor("#00FF0000"));

		return membersView;
	}

	/**
	 * super.remove drops the entry from the list shared with profiles, then DBManager deletes the
	 * stored profile. Selections are keyed by position, so entries after the removed row move up
	 * one position while selectedMembersId keeps its old keys.
	 */
	@Override
	public void remove(UserProfile object) {
		super.remove(object);

		// Remove from array adapter and db
		dbManager.deleteUserProfile(object, context);
		notifyDataSetChanged();

	}

	public void toggleSelection(int position) {
		selectView(position, !selectedMembersId.get(position));
	}

	/**
	 * Selecting stores true at the position, while deselecting deletes the key rather than storing
	 * false, so size() counts only selected rows. For example, toggling position 2 twice leaves
	 * the array empty.
	 */
	public void selectView(int position, boolean value) {
		if (value) {
			UserProfile userProfile = profiles.get(position);
			Log.d(TAG, "SELECTED USER : " + userProfile.get_profileName());
			selectedMembersId.put(position, value);
		} else {

			selectedMembersId.delete(position);
		}

		notifyDataSetChanged();
	}

	public String getUserName(int position) {
		UserProfile userProfiles = profiles.get(position);
		return userProfiles.get_profileName();
	}

	public int getSelectedMembersCount() {
		return selectedMembersId.size();
	}

	/**
	 * Replaces the array instead of clearing it, so a reference returned earlier by
	 * getSelectedMembersId keeps the old selection. No redraw is triggered, so rows keep their
	 * tint until they are next bound.
	 */
	public void clearSelection() {
		selectedMembersId = new SparseBooleanArray();

	}

	public SparseBooleanArray getSelectedMembersId() {
		return selectedMembersId;
	}

}
