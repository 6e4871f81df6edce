/*
 * Loads the contact details from the server and shows them with a map marker and shortcuts to
 * call, mail and get directions. onCreate binds the views, starts Connection at once and sets the
 * click handlers. Connection decodes six base64 fields into the contact strings. On success,
 * onPostExecute fills the text views and calls component, which turns the coordinate pair into lat
 * and lon before requesting the map. onMapReady then places a marker titled from name_contact and
 * zooms to it. Until Connection succeeds, the phone, mail and coordinate fields that the buttons
 * use keep their initial null or zero values.
 */
package tr.brirovex.unique_model.app.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;
import tr.brirovex.views.MyCallDialog;

public class Contact extends FragmentActivity implements OnMapReadyCallback {
    ImageView img_right, img_right2, img_left, img_path;
    TextView tv_adress;
    MyTextView tv_phone, tv_mail;
    LinearLayout top_left, top_right, top_right2;
    Activity m_activity;
    TransparentProgressDialog pd;

    String phone_for_call_contact, address_contact, phone_contact, email_contact;
    /**
     * Zero until component parses lat_lng_contact; the directions link reads them at tap time.
     */
    double lat = 0, lon = 0;
    /**
     * Expected as "lat[#]lon"; this split has no limit, so trailing empty fields are dropped.
     */
    String[] lat_lng_contact;
    String[] name_contact;

    private GoogleMap mMap;
    Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        APP.setWindowsProperties(this, true);
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_contact);

        top_left = findViewById(R.id.top_left);
        top_right = findViewById(R.id.top_right);
        top_right2 = findViewById(R.id.top_right2);
        img_left = findViewById(R.id.img_left);
        img_right = findViewById(R.id.img_right);
        img_right2 = findViewById(R.id.img_right2);
        img_path = findViewById(R.id.img_path);
        tv_adress = findViewById(R.id.tv_address);
        tv_mail = findViewById(R.id.tv_mail);
        tv_phone = findViewById(R.id.tv_phone);

        new Connection().execute();

        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the number from part4, which can differ from the displayed phone_contact
                // taken from part2.
                new MyCallDialog(m_activity, phone_for_call_contact);
            }
        });

        top_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email_contact, null));
                // Without a mail app the tap does nothing.
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });

        img_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale locale = Locale.ENGLISH;
                // The coordinates are joined with Double.toString, so 41.5 and 29.0 give
                // daddr=41.5,29.0, and the route starts at the device's current location.
                String urlAddress = String.format(locale, "https://maps.google.com/maps?daddr=" + lat + "," + lon + "&saddr=Current+Location", getString(R.string.app_name));

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlAddress));
                // Aims at the Google Maps app first; if it is missing, the catch retries with any
                // app that can view the URL, and the tap does nothing when none can.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlAddress));
                        startActivity(unrestrictedIntent);
                    } catch (ActivityNotFoundException innerEx) {
                    }
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);

        LatLng loc = new LatLng(lat, lon);
        // Needs name_contact to hold at least two fields: field 0 is the marker title and field 1
        // its snippet, and the info window opens without a tap.
        mMap.addMarker(new MarkerOptions().position(loc).title(name_contact[0]).snippet(name_contact[1])).showInfoWindow();
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 10.0f));
    }

    /**
     * Must run before getMapAsync so that onMapReady finds lat and lon set; Double.valueOf parses
     * strings such as "41.0082".
     */
    private void component() {
        lat = Double.valueOf(lat_lng_contact[0]);
        lon = Double.valueOf(lat_lng_contact[1]);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_contact);
        mapFragment.getMapAsync(this);
    }

    private class Connection extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
            // A missing user sends the id "0"; the app version and the fixed "A" are
            // base64-encoded like the id.
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            nameValuePairs.add(new Pair<>("param6", APP.base64Encode(APP.version)));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode("A")));

            // A null reply or "fail" from post1 is treated as a failed connection.
            String XMLStr = APP.post1(nameValuePairs, APP.path + "/get_address_details.php");

            if (XMLStr == null || XMLStr.contentEquals("fail")) {
                return "false";
            } else {
                try {
                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    InputSource is = new InputSource(new ByteArrayInputStream(XMLStr.getBytes()));
                    Document doc = db.parse(is);
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        String p1 = APP.getElement(doc, "part1");
                        String p2 = APP.getElement(doc, "part2");
                        String p3 = APP.getElement(doc, "part3");
                        String p4 = APP.getElement(doc, "part4");
                        String p5 = APP.getElement(doc, "part5");
                        String p6 = APP.getElement(doc, "part6");

                        // part4 holds the number that is dialed, separate from part2, which is
                        // only displayed.
                        email_contact = APP.base64Decode(p1);
                        phone_contact = APP.base64Decode(p2);
                        address_contact = APP.base64Decode(p3);
                        phone_for_call_contact = APP.base64Decode(p4);
                        // The name keeps a trailing empty field, so "Name[#]" gives the name and an
                        // empty snippet.
                        lat_lng_contact = APP.base64Decode(p5).split("\\[#\\]");
                        name_contact = APP.base64Decode(p6).split("\\[#\\]", -1);
                    }
                    // A reply without a row holds no details to show.
                    return doc.getElementsByTagName("row").getLength() > 0 ? "true" : "false";

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }

            // component runs first so the map request starts as soon as the details arrive, before
            // the text views are filled.
            if (result.contentEquals("true")) {
                component();
                tv_adress.setText(address_contact);
                tv_mail.setText(email_contact);
                tv_phone.setText(phone_contact);
            } else {
                APP.show_status(m_activity,
                        1,
                        getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
