/*
 * Binds a list of user profiles to list_default_member rows, each showing the profile name, either
 * a 50x50 photo or a two-character name prefix, and a checkbox. The checkbox is ticked only on the
 * profile whose id matches the default profile id stored in shared preferences. That id is read
 * once in the constructor, so rows keep showing the value that was stored when the adapter was
 * built.
 */
package lorvetec.com.lorvetec.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.R;

public class DefaultMemberAdapter extends ArrayAdapter<UserProfile> {
	private Context context;
	private SparseBooleanArray selectedMembersId;
	private static final String PREF_NAME = SwaiveConfig.getPrefName();
	private LayoutInflater membersInflater;
	private DBManager dbManager;
	ArrayList<UserProfile> profiles;
	String prefix;

	private int def_prof_id = 0;

	/**
	 * Stores the caller's list as profiles, the same list given to the ArrayAdapter, so getView
	 * and the adapter agree on positions. The default id falls back to 0 when the preference is
	 * missing, which ticks no row unless a profile has id 0.
	 */
	public DefaultMemberAdapter(Context context, ArrayList<UserProfile> members) {

		super(context, R.layout.list_default_member, members);
		this.context = context;
		profiles = members;
		selectedMembersId = new SparseBooleanArray();
		dbManager = new DBManager(context, null, null,
				SwaiveConfig.getDbVersion());

		membersInflater = LayoutInflater.from(context);

		// get default prof id
		def_prof_id = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt("SWAIVE_DEFAULT_PROF_ID", 0);

	}

	/**
	 * Reuses convertView when one is given and rebinds every field on each call, because a
	 * recycled row still holds the check state, image, prefix and background of the profile it
	 * showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View membersView = convertView;
		if (membersView == null) {
			membersView = membersInflater.inflate(R.layout.list_default_member, parent, false);
		}

		UserProfile userProfile = profiles.get(position);
		String member = userProfile.get_profileName();
		byte[] imgData = userProfile.get_imgBytes();

		CheckBox cbIsDefault = (CheckBox) membersView.findViewById(R.id.checkbox);
		// setChecked runs for every row, so a recycled row that was ticked is unticked when it now
		// shows a non-default profile.
		cbIsDefault.setChecked(userProfile.get_id() == def_prof_id); // check the default profile on list

		TextView txtMemberFullName = (TextView) membersView
				.findViewById(R.id.txtMemberFullName);
		// Takes at most two characters, so "A" gives "A" and an empty name gives an empty prefix
		// instead of throwing.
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

			// The helper scales the image first, then createScaledBitmap forces exactly 50x50. The
			// intermediate bitmap is recycled at once because only temp is kept in the drawable.
			Bitmap bt = SwaiveUtility.bitmapScaler(imgData, 50);
			Bitmap temp = Bitmap.createScaledBitmap(bt, 50, 50, true);
			// free object
			bt.recycle();

			BitmapDrawable drawable = new BitmapDrawable(temp);
			imgListMember.setImageDrawable(drawable);
			TextView txtMemberPrefix = (TextView) membersView
					.findViewById(R.id.txtMemberPrefix);
			// The prefix is cleared because a recycled row may still hold text from a profile
			// without a photo.
			txtMemberPrefix.setText("");

		}

		// Understand which item is selected and activate the selected item
		if (selectedMembersId.get(position))
			membersView.setBackgroundColor(Color.parseColor("#4B363636"));
		else
			membersView.setBackgroundColor(Color.parseColor("#00FF0000"));

		// Positions set in selectedMembersId get a translucent tint and all others a fully
		// transparent background, which also resets the colour of recycled rows.
		return membersView;

	}

}
