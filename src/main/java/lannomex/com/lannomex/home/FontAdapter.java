package lannomex.com.lannomex.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.utilis.TextAwesome;

public class FontAdapter extends BaseAdapter {

    /**
     * Used both for the inflater service and for resolving fa_ string resources by name.
     */
    private Context context;
    String[] icons;

    public FontAdapter(Context c, String[] icons){
        context = c;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        if (convertView == null) {

            // inflate the icon cell layout
            gridView = inflater.inflate(R.layout.font_awersome, null);

        } else {
            gridView = convertView;
        }

        // set icon and label ("label-icon") into textview
        TextAwesome txtAwesome = (TextAwesome) gridView.findViewById(R.id.txt_awersome);
        // Each entry must look like "label-icon". For example, "Home-home" shows the resource
        // fa_home with "Home" on the next line. Without a hyphen, labelAndIcon[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] labelAndIcon = icons[position].split("-");
        String iconName = "fa_"+labelAndIcon[1];
        // getIdentifier returns 0 when fa_<icon> does not exist in that package, and setText(0)
        // then throws Resources.NotFoundException.
        txtAwesome.setText(context.getResources().getIdentifier(iconName, "string", "lannomex.com.lannomex"));
        txtAwesome.append("\n"+labelAndIcon[0]);

        return gridView;
    }

}
