/*
 * Shows a full-screen list of PlacesItem entries, each with a radio icon that reflects its
 * selected flag. Tapping a row flips that flag in the list object the caller passed in, so any
 * number of rows can be on at once, and the adapter then redraws. The negative button closes the
 * dialog. The positive button does nothing until a listener is set through setPozitiveListener,
 * and that listener can read the choices back from results.
 */
package tr.brirovex.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import tr.brirovex.classes.PlacesItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.unique_model.R;

public class MyCategorySelectionDialog extends Dialog {
	Activity m_activity;
	public ArrayList<PlacesItem> results;
	MyTextView positive, negative;
	/**
	 * Created in the constructor and attached to the list; it reads results live, so changes to
	 * that list show after notifyDataSetChanged.
	 */
	private final lazy adapter;
	
    public MyCategorySelectionDialog(Activity activity, ArrayList<PlacesItem> results) {
        super(activity,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.a_my_category_selection_dialog);
        this.m_activity = activity;
        this.results = results;
        
        negative = findViewById(R.id.negative);
        negative.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) 
			{
        		dismiss();
			}
        });
        
        // No click listener is attached here; setPozitiveListener must be called after
        // construction to give this button an action.
        positive = findViewById(R.id.positive);
        
        final ListView list=findViewById(R.id.list);
        adapter = new lazy();
        list.setAdapter(adapter);
    }
    
    public void setPozitiveListener(View.OnClickListener listener)
    {
    	positive.setOnClickListener(listener);
    }
    
    public void show()
    {
    	super.show();
    	
    }
    
    public void dismiss()
    {
    	super.dismiss();
    }
    
    /**
     * getCount and getItem index straight into results, so rows always mirror the list's current
     * size and order.
     */
    public class lazy extends BaseAdapter {
        private LayoutInflater inflater=null;
        
        public lazy() {
        	inflater = LayoutInflater.from(m_activity);
        }

        public int getCount() {
            return results.size();
        }

        public PlacesItem getItem(int position) {
            return results.get(position);
        }

        public long getItemId(int position) {

            return position;
        }

		public class ViewHolder {
			 public MyTextView title;
			 public ImageView img;
		}

        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            final ViewHolder holder;
            View vi=convertView;
            PlacesItem item = results.get(position);
            
            // A fresh row is inflated only when there is no recycled view; the ViewHolder is kept
            // in the view's tag so recycled rows skip the findViewById lookups.
            if(convertView==null)
            {
            	holder = new ViewHolder();
                vi = inflater.inflate(R.layout.a_my_category_selection_dialog_item, null);
                holder.title = vi.findViewById(R.id.title);
                holder.img = vi.findViewById(R.id.img);
                vi.setTag(holder);
            }
            else
            	holder=(ViewHolder) vi.getTag();

            holder.title.setText(item.getName());
            // Both the icon and the title's selected state are set on every bind, because a
            // recycled view may still show the previous row's state.
            if (item.isSelected())
            {
            	holder.img.setImageResource(R.drawable.ic_radio_selector_selected_main);
            	holder.title.setSelected(true);
            }
            else
            {
            	holder.img.setImageResource(R.drawable.ic_radio_selector_unselected);
            	holder.title.setSelected(false);
            }

            // A new listener is attached on every bind and captures this row's position, which
            // replaces any listener left on a recycled view.
            vi.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v) 
				{
					// The toggle does not clear other rows: tapping row 2 twice turns it on and
					// then off again, and row 0 keeps whatever state it had.
					PlacesItem it = results.get(position);
					it.setSelected(!it.isSelected());
					results.set(position, it);
					// This makes the ListView call getView again, so the new icon and selected
					// state appear.
					notifyDataSetChanged();
				}
            });
            
            return vi;
        }
    }
}
