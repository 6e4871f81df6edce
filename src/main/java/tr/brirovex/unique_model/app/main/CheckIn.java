/*
 * Finds a nearby branch for the user to check in at, then sends the check-in. onCreate builds the
 * screen and asks for the map. onMapReady copies the app's stored coordinates and starts
 * Connection, or offers the location settings when APP.mLocationManager is null. Connection's
 * reply fills part1 and part2, and fillList turns them into either a branch title with a check
 * button or a status dialog that closes the screen. Tapping that button runs Connection2, which
 * resends the branch fields from part1 with the same coordinates and city and shows the server's
 * message, so Connection must have set part1 before Connection2 runs.
 */
package tr.brirovex.unique_model.app.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.skyfishjy.library.RippleBackground;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;
import tr.brirovex.views.MyAlertDialog;

public class CheckIn extends FragmentActivity implements OnMapReadyCallback {
    GoogleMap mMap;
    RippleBackground content;

    Activity m_activity;
    TransparentProgressDialog pd;
    /**
     * Zero until onMapReady copies APP.lat and APP.lon; both requests send them as strings, so
     * 41.0 becomes "41.0" before base64 encoding.
     */
    double lat = 0;
    double lon = 0;
    String active_city;
    /**
     * Decoded branch fields from Connection, split on the literal "[#]"; index 0 decides whether a
     * branch was found, and indexes 0 and 1 are resent by Connection2.
     */
    String[] part1;
    /**
     * part2 is the message shown when no branch is found; sendPart1 is Connection2's status word
     * and sendPart2 the text shown with it.
     */
    private String part2,sendPart1,sendPart2;

    ImageView img_close;
    MyTextView tv_title, tv_check;
    LinearLayout lay_branch;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // The camera move and the branch lookup happen only here, so without a location manager
        // the screen stays on the dialog below and no request is sent.
        if (APP.mLocationManager != null) {
            lat = APP.lat;
            lon = APP.lon;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15.0f));
            new Connection().execute();
        } else {
            final MyAlertDialog alert = new MyAlertDialog(
                    m_activity,
                    R.drawable.ic_main_check_gray,
                    getString(R.string.s_check_in),
                    getString(R.string.s_location_desc),
                    getString(R.string.s_goto_setting),
                    getString(R.string.s_cancel), true);

            alert.setNegativeClicl(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });

            alert.setPositiveClicl(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                    // The positive button opens the system location settings page.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            alert.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Created before any view so the click handler and both onPostExecute methods can use it;
        // only the check button shows it.
        pd = new TransparentProgressDialog(m_activity, "", true);
        APP.setWindowsProperties(m_activity, true);
        // getStringExtra gives null when the launching intent lacks this extra; the value is
        // passed to base64Encode in both requests.
        active_city = getIntent().getStringExtra("active_city");
        setContentView(R.layout.z_layout_check_in);

        content = findViewById(R.id.content);
        content.startRippleAnimation();

        lay_branch = findViewById(R.id.lay_branch);
        tv_title = findViewById(R.id.tv_title);
        tv_check = findViewById(R.id.tv_check);
        tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connection2's onPostExecute dismisses this dialog whatever the result.
                pd.show();
                new Connection2().execute();
            }
        });

        SimpleDraweeView profile = findViewById(R.id.img);
        profile.setImageURI(APP.main_user.image);

        img_close = findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getMapAsync calls onMapReady later on the main thread, and that callback starts the
        // branch lookup.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void fillList(){
        // An empty first field means no branch: a decoded reply of "" splits into one empty field,
        // so part2 is shown instead and the activity closes when that dialog is dismissed.
        if (!part1[0].contentEquals("")){
            tv_title.setText(part1[1]);
            lay_branch.setVisibility(View.VISIBLE);
            tv_check.setVisibility(View.VISIBLE);

            // The sound confirms that a branch was found; APP.releaseWhenPlayed is set as the
            // completion listener so the player is handled once playback ends.
            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.right);
            mp.setOnCompletionListener(APP.releaseWhenPlayed);
            mp.start();
        }
        else{
            APP.show_status_with_dismiss(m_activity, 2, part2, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    private class Connection extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
            // With no signed-in user the id "0" is sent instead; every value, including the fixed
            // "A", goes out base64-encoded.
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode(lat+"")));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode(lon+"")));
            nameValuePairs.add(new Pair<>("param4", APP.base64Encode(active_city)));
            nameValuePairs.add(new Pair<>("param5", APP.base64Encode("A")));

            // post1 runs on this background thread; a null reply or the literal "fail" counts as a
            // connection failure.
            String XMLStr = APP.post1(nameValuePairs, APP.path + "/checkin/get_checkin_branch_data_list.php");

            if (XMLStr == null || XMLStr.contentEquals("fail")) {
                return "false";
            } else {
                try {
                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    InputSource is = new InputSource(new ByteArrayInputStream(XMLStr.getBytes()));
                    Document doc = db.parse(is);
                    // Each pass reads part1 and part2 through APP.getElement on the whole
                    // document; with zero rows the loop body never runs and the fields keep their
                    // earlier values.
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        String p1 = APP.getElement(doc, "part1");
                        String p2 = APP.getElement(doc, "part2");
                        // The -1 limit keeps trailing empty fields, so "7[#]Central[#]" gives "7",
                        // "Central" and "" rather than two fields.
                        part1 = APP.base64Decode(p1).split("\\[#\\]", -1);
                        part2 = APP.base64Decode(p2);
                    }
                    // throws into the catch block when no row was returned
                    part1[0].contentEquals("");
                    return "true";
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

            // Only "true" reaches fillList; parse errors and failed posts both end in the generic
            // error dialog.
            if (result.contentEquals("true")) {
                fillList();
            }else{
                APP.show_status(m_activity,
                        1,
                        getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    private class Connection2 extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            // Reads part1[0] and part1[1], so it relies on Connection having stored a branch with
            // at least two fields.
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode(part1[0])));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode(part1[1])));
            nameValuePairs.add(new Pair<>("param4", APP.base64Encode(lat+"")));
            nameValuePairs.add(new Pair<>("param5", APP.base64Encode(lon+"")));
            nameValuePairs.add(new Pair<>("param6", APP.base64Encode(active_city)));
            nameValuePairs.add(new Pair<>("param7", APP.base64Encode("A")));

            String XMLStr = APP.post1(nameValuePairs, APP.path + "/checkin/send_checkin_request.php");

            if (XMLStr == null || XMLStr.contentEquals("fail")) {
                return "false";
            } else {
                try {
                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    InputSource is = new InputSource(new ByteArrayInputStream(XMLStr.getBytes()));
                    Document doc = db.parse(is);
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        sendPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                        sendPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                    }
                    // If no row came back, sendPart1 keeps its earlier value; when none was ever
                    // set, this call throws and the method ends with "false".
                    if(sendPart1.contentEquals("OK")){
                        return "true";
                    }else if(sendPart1.contentEquals("FAIL")){
                        return "error";
                    }else{
                        return "hata";
                    }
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

            // "OK" shows the server text with status 0 and "FAIL" with status 2; an unrecognized
            // word returns "hata", which joins "false" in the last branch and shows the generic
            // error.
            if (result.contentEquals("true")) {
                APP.show_status(m_activity,
                        0,
                        sendPart2);
            }else if(result.contentEquals("error")){
                APP.show_status(m_activity,
                        2,
                        sendPart2);
            }else{
                APP.show_status(m_activity,
                        1,
                        getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
