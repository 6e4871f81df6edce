/*
 * Lets the user pick a city from a list loaded from the server, with a map header that tries to
 * preselect the city at the device position. onCreate shows a ripple animation and one second
 * later runs Connection. Connection posts to get_city_list.php, parses the XML reply into
 * SelectCityItem objects and then hands them to fillList on the main thread. fillList adds the
 * header once, which requests the map; onMapReady then geocodes the position and matches its
 * region name against the loaded cities. Tapping a row, or the done button after a match, leads to
 * nextScreen, which opens Main or returns the city id to the caller.
 */
package tr.brirovex.unique_model.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.skyfishjy.library.RippleBackground;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.SelectCityItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.WorkaroundMapFragment;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.MyVideoDialog;
import tr.brirovex.unique_model.R;
import tr.brirovex.unique_model.app.main.Main;

public class SelectCity extends FragmentActivity implements OnMapReadyCallback {
    //Define
    Activity m_activity;
    /**
     * Rebuilt on every successful load so the list shows the newest results.
     */
    lazy adapter;
    JazzyListView list;
    RefreshLayout refreshLayout;
    RippleBackground content;
    LinearLayout ll_ripple,ll_content;
    MyTextView tv_done,name;
    GoogleMap mMap;

    //Values
    TransparentProgressDialog pd;
    /**
     * Null until the first successful load. Connection.onPostExecute replaces it as a whole.
     */
    ArrayList<SelectCityItem> results;
    /**
     * Position used for geocoding and the map marker; stays 0.0 until onMapReady copies it from
     * APP.
     */
    double lat=0.0,lon=0.0;
    /**
     * Index into results of the chosen city, -1 while none is chosen; the done button will not
     * continue below 0.
     */
    int selected_position=-1;
    /**
     * True between onResume and onPause; onMapReady uses it to decide whether to schedule a later
     * look at the location.
     */
    boolean visible=false;

    //check
    boolean from_main=false;

    //header
    View head=null;
    /**
     * part1 is set on the background thread in Connection.doInBackground.
     */
    LinearLayout lay_head;String[] part1;

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Called when the map requested in setHeadRow is ready. That request is made only from
        // fillList, so results is already loaded when updateHead runs.
        mMap = googleMap;

        mMap.getUiSettings().setZoomControlsEnabled(false);
        // When APP has a location manager, its coordinates are used at once.
        if (APP.mLocationManager !=null) {
            lat= APP.lat;
            lon=APP.lon;
            updateHead();
        }
        else {
            // Otherwise, if the screen is in front, checkLocation runs after 100 * 10 = 1000 ms.
            if(visible) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                    checkLocation();
                    }
                }, 100 * 10);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        visible=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible=false;
    }

    private void checkLocation() {
        // It geocodes only while APP still has no location manager, using the current lat and lon
        // fields.
        if (APP.mLocationManager ==null) {
            updateHead();
        }
    }

    /**
     * Matches the region (admin area) name at the current position against the loaded city names,
     * ignoring case. On a match it shows the name and puts a marker on the map, zoomed to level
     * 16.
     */
    private void updateHead() {

        String city_name = "";
        Geocoder geocoder = new Geocoder(m_activity, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Asks for at most one address. city_name stays "" when none is found, the address has no
            // admin area or the geocoder throws IOException.
            addresses = geocoder.getFromLocation(lat, lon, 1);
            if(addresses != null && addresses.size() > 0 && addresses.get(0).getAdminArea() != null){
                city_name = addresses.get(0).getAdminArea();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The first city whose lower-cased name equals the lower-cased admin area wins. With no
        // match, selected_position keeps its earlier value, and an empty city_name matches only a
        // city with an empty name.
        for(int i=0;i<results.size();i++)
        {
            if(results.get(i).getName().toLowerCase().contentEquals(city_name.toLowerCase()))
            {
                selected_position=i;
                break;
            }
        }

        if(selected_position>-1)
        {
            SelectCityItem item=results.get(selected_position);
            name.setText(item.getName());

            LatLng location = new LatLng(lat,lon);
            mMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_black)));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
        }
        else {
            name.setText(" . . . ");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity=this;
        pd=new TransparentProgressDialog(m_activity,"",true);

        // When the caller is Main, from_main makes nextScreen return the choice with setResult
        // instead of starting Main again.
        if(getIntent().hasExtra("from_main"))
            from_main=getIntent().getBooleanExtra("from_main",false);

        APP.setWindowsProperties(m_activity,true);
        setContentView(R.layout.z_select_city);

        //refesh layout
        refreshLayout=findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new WaterDropHeader(this));
        // Pull to refresh reloads the whole list with a new Connection; the header is not added
        // twice because setHeadRow checks head.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh(RefreshLayout refreshLayout) {
                SelectCity.Connection connect=new SelectCity.Connection();
                connect.execute();
            }
        });

        list=findViewById(R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setDivider(new ColorDrawable( getResources().getColor(R.color.a_black12)));
        list.setDividerHeight((int) getResources().getDimension(R.dimen.dp2));
        list.setTransitionEffect(12);

        ll_ripple=findViewById(R.id.ll_ripple);
        ll_ripple.setVisibility(View.VISIBLE);

        ll_content=findViewById(R.id.ll_content);
        ll_content.setVisibility(View.GONE);

        content=findViewById(R.id.content);
        // The ripple runs until fillList, which runs only after a successful load; on failure it
        // keeps running and ll_content stays hidden.
        content.startRippleAnimation();

        selected_position=-1;

        // The first load starts 100 * 10 = 1000 ms after onCreate, while the ripple plays.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                SelectCity.Connection connect=new SelectCity.Connection();
                connect.execute();
            }
        }, 100 * 10);


    }

    private void fillList() {

        // The header is added before setAdapter; before Android 4.4, ListView rejects
        // addHeaderView once an adapter is set.
        setHeadRow();
        ll_content.setVisibility(View.VISIBLE);
        content.stopRippleAnimation();
        ll_ripple.setVisibility(View.GONE);
        adapter= new lazy(results);
        list.setAdapter(adapter);
    }

    protected void setHeadRow() {
        // head is null only before the first successful load, so the map is requested and the
        // header added once per activity.
        if(head==null) {

            head = LayoutInflater.from(m_activity).inflate(R.layout.c_item_head_select_city, null);
            WorkaroundMapFragment mapFragment = ((WorkaroundMapFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_map));
            mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    list.requestDisallowInterceptTouchEvent(false);
                }
            });
            // The ready map is delivered to onMapReady on this activity.
            mapFragment.getMapAsync(this);

            lay_head=head.findViewById(R.id.lay_head);
            name=head.findViewById(R.id.name);

            tv_done=head.findViewById(R.id.tv_done);
            tv_done.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {

                    // Continuing needs a position set by updateHead's match; a row tap goes to
                    // nextScreen directly.
                    if(selected_position<0) {
                        APP.show_status(m_activity, 2,getString(R.string.s_please_select_city_and_continue));
                    }
                    else {
                        nextScreen();
                    }
                }});

            list.addHeaderView(head);

        }
    }

    private void nextScreen() {

        // Either way, the id of results.get(selected_position) is passed on as "active_city".
        if(!from_main)
            startActivity(new Intent(m_activity, Main.class).putExtra("active_city",results.get(selected_position).getId()));
        else {
            Intent intent = new Intent();
            intent.putExtra("active_city",results.get(selected_position).getId());
            setResult(RESULT_OK, intent);
        }
        // Both branches finish this screen, so Back does not return to the city list.
        finish();

    }

    /**
     * Adapter over the list given at construction; fillList creates a new one for each load
     * instead of updating this one.
     */
    public class lazy extends BaseAdapter {

        private ArrayList<SelectCityItem> data;
        private LayoutInflater inflater=null;
        public lazy(ArrayList<SelectCityItem> list) {
            data=list;
            inflater = LayoutInflater.from(m_activity);
        }

        public int getCount() {
            return data.size();
        }
        public SelectCityItem getItem(int i) {
            return data.get(i);
        }
        public long getItemId(int i) {
            return i;
        }

        public View getView(final int i, View convertView, ViewGroup parent) {

            final View vi;final SelectCityItem item;
            final ViewHolder holder;
            item=data.get(i);
            // Rows are inflated once and reused through the ViewHolder kept as the view tag. Both
            // click listeners are set again on every bind, so a reused row acts on its current
            // item and index.
            if(convertView==null) {

                vi=inflater.inflate(R.layout.c_item_select_city, null);

                holder=new lazy.ViewHolder();
                holder.lay_watch=vi.findViewById(R.id.lay_watch);
                holder.name=vi.findViewById(R.id.name);
                holder.number=vi.findViewById(R.id.number);
                vi.setTag(holder);
            }
            else {
                vi=convertView;
                holder=(lazy.ViewHolder)vi.getTag();
            }

            holder.name.setText(item.getName());
            holder.number.setText(item.getId());

            //event triggers
            holder.lay_watch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(m_activity, MyVideoDialog.class);
                    // The video address comes from the item and opens in MyVideoDialog.
                    intent.putExtra("url", item.getVideo());
                    startActivity(intent);
                }
            });
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // i is the adapter's own position and does not count the header row, so it
                    // indexes results directly.
                    selected_position=i;
                    nextScreen();
                }
            });

            return vi;
        }

        public class ViewHolder {
            MyTextView name,number;
            LinearLayout lay_watch;
        }
    }



/**
 * Runs the city request off the main thread: doInBackground posts and parses, and onPostExecute
 * updates the screen.
 */
private class Connection extends AsyncTask<String,Void, String> {
    ArrayList<SelectCityItem> loaded;

    @Override
    protected String doInBackground(String... params) {
        String response;

        // The cities are read into a list of their own; results takes it on the UI thread once
        // the load succeeds, so taps meanwhile read the list that the adapter shows.
        loaded=new ArrayList<>();

        List query = new ArrayList<>();
        // Each value is base64-encoded through APP; with no logged-in user the id sent is "0".
        query.add( new Pair("param1", APP.base64Encode(APP.main_user!=null?APP.main_user.id:"0")) );
        query.add( new Pair("param3", APP.base64Encode(APP.language_id)) );
        query.add( new Pair("param2", APP.base64Encode("A")) );
        response= APP.post1(query,APP.path+"/get_city_list.php");

        // A null reply, or the text "fail" from APP.post1, counts as a failed load.
        if(response!=null&&!response.contentEquals("fail"))
        {
            try{
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc;
                doc = dBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                NodeList nList = doc.getElementsByTagName("row");
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    // Each pass stores in part1 the decoded value APP.getElement returns for
                    // "part1", split on [##] into city records.
                    part1=APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");}

                // An empty field decodes to "", which splits to [""], so no city is added and the
                // list ends up empty instead of failing.
                if(!part1[0].contentEquals("")){
                    for (int i = 0; i < part1.length; i++) {
                        String[] fields = part1[i].split("\\[#\\]");

                        // Each record is split on [#]; missing trailing fields become "", so
                        // "a[#]b" yields "a", "b", "", "".
                        SelectCityItem item = new SelectCityItem(fields.length > 0 ? fields[0] : "",
                                fields.length > 1 ? fields[1] : "", fields.length > 2 ? fields[2] : "",
                                fields.length > 3 ? fields[3] : "");

                        loaded.add(item);}
                }

                // Any parse error, including a reply that is not XML, is caught below and reported
                // as "false".
                return "true";
            }catch(Exception e){
                e.printStackTrace();return "false";
            }
        }else return "false";
    }

    @Override
    protected void onPostExecute(String result) {

        if(pd!=null)pd.dismiss();
        if(refreshLayout!=null)refreshLayout.finishRefresh();

        // Only a successful load replaces results; after a failure the previous list and selection
        // stay as they were.
        if(result.contentEquals("true")){
            results=loaded;
            fillList();}
        else
            APP.show_status(m_activity,1,getString(R.string.s_unexpected_connection_error_has_occured));

    }

}

}
