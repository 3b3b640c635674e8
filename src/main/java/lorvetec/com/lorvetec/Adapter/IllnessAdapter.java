/*
 * Lists illnesses from a caller-supplied list, one row per item showing the illness name. A check
 * mark appears for each illness that matches an entry in SubmitIllnessActivity's static selection
 * list. That list is read at bind time, so marks change only when rows are rebound, for example
 * after notifyDataSetChanged.
 */
package lorvetec.com.lorvetec.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lorvetec.com.lorvetec.Model.Illness;
import lorvetec.com.lorvetec.R;
import lorvetec.com.lorvetec.SubmitIllnessActivity;

/**
 * Adapter for listing illness
 */
public class IllnessAdapter extends BaseAdapter {

	private Context context;
	private List<Illness> illnessesList;

	public IllnessAdapter(Context context, List<Illness> illnessCollection) {
		this.context = context;
		this.illnessesList = illnessCollection;

	}

	@Override
	public int getCount() {
		return illnessesList.size();
	}

	@Override
	public Object getItem(int position) {
		return illnessesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the illness's own id as the row id. If reading it throws, for example for a
		// position outside the list, the position itself is returned.
		int id;
		try {
			id = illnessesList.get(position).getId();
			Log.d("Adapter", "ID : " + id);

		} catch (Exception e) {
			id = position;
		}

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// inflate the layout
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates a fresh row on every call and ignores convertView, so the check mark always
		// starts from the layout's own visibility and needs no reset.
		convertView = inflater.inflate(R.layout.list_illness, null);

		// get the reference of textview and imageview
		TextView txtIllnessName = (TextView) convertView
				.findViewById(R.id.txtIllnessName);
		ImageView imgChecked = (ImageView) convertView
				.findViewById(R.id.imgChecked);

		// set the value to textview and imageview

		Illness illness = illnessesList.get(position);

		// Iterate thru the selected illness list
		if (SubmitIllnessActivity.submitIllnessActivity != null) {
			// Matches by id rather than object identity, so a separate copy of a selected illness
			// still marks its row. This loop only ever makes the mark visible.
			if (SubmitIllnessActivity.selectedIllnessList != null
					&& SubmitIllnessActivity.selectedIllnessList.size() > 0) {
				for (Illness selectedIllness : SubmitIllnessActivity.selectedIllnessList) {
					if (illness.getId() == selectedIllness.getId())
						imgChecked.setVisibility(View.VISIBLE);
				}
			}
		}

		try {
			txtIllnessName.setText(illness.getIllnessName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
