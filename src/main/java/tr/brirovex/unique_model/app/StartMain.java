/*
 * Runs after region selection. It asks for fine location and calls MainStart whatever the answer.
 * MainStart records the device id and version, and starts network location updates into APP.lat
 * and APP.lon when permission is granted. If a stored user has a password and a valid email, it
 * runs Connection2; otherwise it goes straight to Main. Connection2 posts credentials, device and
 * location data to the region's login endpoint, parses the XML reply, and replaces or clears the
 * stored user. Main opens whatever the result, and receives call_type as an extra.
 */
package tr.brirovex.unique_model.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.USER;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.app.main.Main;

public class StartMain extends ActivityManagePermission
{
    /**
     * Request code passed with the separate coarse-location permission request.
     */
    private static final int MY_PERMISSION_ACCESS_COURSE_LOCATION = 1000;

    public String respPart1, respPart2;
    private String respPart3;
    public TransparentProgressDialog pd;
    public String part1;
    public PackageInfo pInfo;
    private Activity m_activity;
    /**
     * Defaults to "0", is replaced by an incoming "call_type" extra, and is forwarded unchanged to
     * Main.
     */
    String call_type = "0";//notification

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_activity = this;
        APP.setWindowsProperties(this, true);

        if(getIntent().hasExtra("call_type"))
        {
            call_type = getIntent().getStringExtra("call_type");
        }


        pd = new TransparentProgressDialog(m_activity, "", true);

        // All three outcomes lead to MainStart, so a denial only means that no location updates
        // are requested.
        askCompactPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionResult()
        {
            @Override
            public void permissionGranted()
            {
                MainStart();
            }

            @Override
            public void permissionDenied()
            {
                MainStart();
            }

            @Override
            public void permissionForeverDenied()
            {
                MainStart();
            }
        });
    }

    //[START]
    private void MainStart()
    {
        APP.android_id = APP.getDeviceId(m_activity);
        pInfo = null;
        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        APP.version =  pInfo.versionName;

        // This one check decides both whether the location manager is fetched here and whether
        // updates are requested; Connection2 skips geocoding only when APP.mLocationManager is
        // null.
        boolean permission  = isPermissionGranted(m_activity, Manifest.permission.ACCESS_FINE_LOCATION);

        if(permission)
        {
            APP.mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }

        // Each fix overwrites APP.lat and APP.lon. Connection2 reads whatever values they hold
        // when it runs, which may be before any fix has arrived.
        LocationListener mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                APP.lat =  location.getLatitude();
                APP.lon =  location.getLongitude();
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        // The coarse-location result is requested through the platform API and does not change the
        // flow below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSION_ACCESS_COURSE_LOCATION  );
        }

        if(permission)
        {
            // A minimum time and distance of 0 deliver every update the network provider produces.
            APP.mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
        }

        // Auto-login runs only when the stored user has a non-empty email and password and the
        // email passes APP.isValidEmail; any failed test goes straight to start.
        if(APP.main_user != null && APP.main_user.email.length() > 0)
        {
            if(APP.main_user != null && APP.main_user.pass.length() > 0)
            {
                if(APP.isValidEmail(APP.main_user.email))
                {
                    pd.show();
                    new Connection2().execute("IMAGE_IDS");
                }
                else
                {
                    start();
                }

            }
            else
            {
                start();
            }
        }
        else
        {
            start();
        }
    }

    public void start()
    {
        StartMenu();
    }

    public void StartMenu()
    {
        Intent myIntent;
        // Both branches open Main; call_type only travels as an extra.
        if(call_type.contentEquals("notification"))
        {
            myIntent = new Intent(m_activity, Main.class);
        }
        else
        {
            myIntent = new Intent(m_activity, Main.class);
        }
        myIntent.putExtra("call_type", call_type);
        // These flags clear any activities above an existing Main, and finish removes this screen
        // from the stack.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(myIntent);
        finish();
    }

    //[ASYNC CLASS (INTERNET VR ISE)]
    private class Connection2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Reads the token that SplashScreen stored under "regId".
            APP.device_id =APP.myPrefs.getString("regId", "");

            List<Pair<String, String>> nameValuePairs = new ArrayList<>();
            String device_name = "", android_version = "";

            try {
                // Gives, for example, "Maker Model"; if it fails, both strings stay empty.
                device_name = Build.MANUFACTURER + " " + Build.MODEL;
                android_version = Build.VERSION.RELEASE;
            } catch (Exception e) {
                e.printStackTrace();
            }

            double lat = 0, lon = 0; String country_name = "", city_name = "", town_name = "";

            if (APP.mLocationManager != null)
            {
                lat =  APP.lat;
                lon =  APP.lon;

                // Takes one reverse-geocoded address, sending its admin area as the city and its
                // sub-admin area as the town; an IOException or no result leaves them empty.
                Geocoder geocoder = new Geocoder(m_activity, Locale.getDefault());
                try
                {
                    List<Address> addresses = geocoder.getFromLocation(lat , lon, 1);
                    if (addresses != null && addresses.size() > 0)
                    {
                        country_name = addresses.get(0).getCountryName();
                        city_name = addresses.get(0).getAdminArea();
                        town_name = addresses.get(0).getSubAdminArea();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // Every value is base64-encoded before posting; the password sent is the one stored on
            // APP.main_user.
            nameValuePairs.add(new Pair("param1", APP.base64Encode(APP.main_user.email)));
            nameValuePairs.add(new Pair("param2", APP.base64Encode(APP.main_user.pass)));
            nameValuePairs.add(new Pair("param3", APP.base64Encode(lat + "")));
            nameValuePairs.add(new Pair("param4", APP.base64Encode(lon + "")));
            nameValuePairs.add(new Pair("param5", APP.base64Encode(city_name)));
            nameValuePairs.add(new Pair("param6", APP.base64Encode(town_name)));
            nameValuePairs.add(new Pair("param7", APP.base64Encode(APP.device_id)));
            nameValuePairs.add(new Pair("param8", APP.base64Encode("A")));
            nameValuePairs.add(new Pair("param9", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair("param10", APP.base64Encode(device_name)));
            nameValuePairs.add(new Pair("param12", APP.base64Encode(android_version)));
            nameValuePairs.add(new Pair("param13", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair("param14", APP.base64Encode(APP.version != null ? APP.version : "")));
            String result = APP.post1(nameValuePairs, APP.path + "/account_panel/login.php");

            // A null reply or the literal "fail" gives "false" without parsing.
            if(result != null && !result.contentEquals("fail"))
            {
                try
                {
                    DocumentBuilderFactory factory       = DocumentBuilderFactory.newInstance();
                    DocumentBuilder        builder       = factory.newDocumentBuilder();
                    Document               doc           = builder.parse(new ByteArrayInputStream(result.getBytes()));

                    // Each pass reads part1 to part3 from the whole document, so several rows give
                    // the same values. With no row elements respPart1 is not set here, and if it
                    // is null the next test throws, which the catch turns into "false".
                    NodeList 			   rows 		 = doc.getElementsByTagName("row");


                    for (int i = 0; i < rows.getLength(); i++)
                    {
                        respPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                        respPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                        respPart3 = APP.base64Decode(APP.getElement(doc, "part3"));
                    }

                    if(respPart1.contentEquals("OK"))
                    {
                        // Up to seven [#]-separated fields of part2 fill the new USER, with
                        // missing ones as empty strings; the eighth argument keeps the stored
                        // password.
                        String[] fields = respPart2.split("\\[#\\]");
                        USER user = new USER(
                                fields.length > 0 ? fields[0] : "",
                                fields.length > 1 ? fields[1] : "",
                                fields.length > 2 ? fields[2] : "",
                                fields.length > 3 ? fields[3] : "",
                                fields.length > 4 ? fields[4] : "",
                                fields.length > 5 ? fields[5] : "",
                                fields.length > 6 ? fields[6] : "",
                                APP.main_user.pass
                        );

                        APP.main_user = user;

                        Gson gson = new Gson();
                        String str = gson.toJson(APP.main_user);
                        APP.e.putString("USER", str);
                        APP.e.commit();

                        return "true";
                    }
                    else
                    {
                        // A rejected login clears the user in memory and in preferences, so the
                        // next launch skips auto-login.
                        APP.main_user = null;
                        APP.e.putString("USER", null);
                        APP.e.commit();

                        return "error";
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return "false";
                }
            }
            else
            {
                return "false";
            }
        }
        /**
         * "true" calls StartMenu and every other result calls start, which also calls StartMenu,
         * so Main opens either way; only the state of APP.main_user differs.
         */
        @Override
        protected void onPostExecute(String result)
        {
            if (pd != null)
            {
                pd.dismiss();
            }

            if(result.contentEquals("true"))
            {
                StartMenu();
            }
            else
            {
                start();
            }
        }
    }

}
