/*
 * Feeds an array of temperature records to a grid: item count, items and ids come from the array,
 * and getView inflates a list_temperature_horz row, or reuses convertView, and returns it as laid
 * out.
 */
package lorvetec.com.lorvetec.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.R;

public class TempGridAdapter extends BaseAdapter {

    private Context context;
    private ProfileTemperature[] profileTemperatures;

    public TempGridAdapter(Context context, ProfileTemperature[] profileTemperatures){
        this.context = context;
        this.profileTemperatures = profileTemperatures;
    }

    @Override
    public int getCount() {
        // Reads length directly, so the array must be non-null.
        return profileTemperatures.length;
    }

    @Override
    public Object getItem(int position) {
        return profileTemperatures[position];
    }

    @Override
    public long getItemId(int position) {
        // Uses each record's own id as the row id, so lookups by id follow the record rather than
        // its position.
        return profileTemperatures[position].get_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null){
            // not attached to parent: the adapter view adds the returned item itself
            view = View.inflate(context, R.layout.list_temperature_horz, null);
        }


        return view;
    }
}
