/*
 * Shows the splash layout, posts the app version and language to the start endpoint in a
 * background task, and keeps re-running check every two seconds until that task has answered. The
 * task parses a JSON reply into a status word, message text, an optional notice, a static value
 * and a list of regions. onPostExecute turns the status into the flags is_checked, can_go and
 * have_message. check reads those flags: it opens StartMain or builds a region picker, or it shows
 * the server message or a retry dialog. Task and check share the activity fields, and check acts
 * only once onPostExecute has set is_checked.
 */
package tr.brirovex.unique_model.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tr.brirovex.classes.REGION;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;
import tr.brirovex.views.MyAlertDialog;
import tr.brirovex.views.MyDialog;
import tr.brirovex.views.MyInfoDialog;

public class SplashScreen extends AppCompatActivity
{
    /**
     * Taken from the reply's "part4" field, and static so it can be read through the class without
     * an instance; it keeps "0" until a reply has been parsed.
     */
    public static String part4 = "0";
    LinearLayout llRegion;
    private Activity 		m_activity;
    private PackageInfo 	pInfo;
    public TransparentProgressDialog pd;
    /**
     * The background task fills these and the main thread reads them after onPostExecute: part1 is
     * the status word, part2 the message text, part3 the notice split on [#], and part5 the region
     * records split on [##].
     */
    String part1, part2, part3[], part5[];

    /**
     * is_checked stays false until a request has finished with no notice pending, and check keeps
     * rescheduling itself while it is false. can_go is true only for a GO reply whose notice is
     * absent or acknowledged. have_message is true only for a VERSION reply.
     */
    boolean is_checked = false;
    boolean can_go = false;
    boolean have_message = false;
    /**
     * Filled from part5, and swapped for a new list at the start of each request so that a retry
     * does not add to the old entries.
     */
    ArrayList<REGION> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Created here but not shown; only the retry path shows it, and onPostExecute dismisses
        // it.
        pd = new TransparentProgressDialog(m_activity, "", true);
        APP.setWindowsProperties(m_activity, true);
        setContentView(R.layout.z_splash);

        llRegion = findViewById(R.id.llRegion);

        // APP.version must be set before the request on the next line starts, because that request
        // sends it as param1.
        pInfo = null;
        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        APP.version =  pInfo.versionName;

        // The request starts at once, and the first check runs two seconds later.
        new Connection().execute("IMAGE_IDS");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                check();
            }
        }, 2000);
    }

    public void check()
    {
        // If no token is cached, the Firebase instance token is fetched asynchronously and stored
        // under "regId". check does not wait for it, and StartMain's login request later reads
        // that key.
        APP.device_id = APP.myPrefs.getString("regId", "");
        if (APP.device_id.contentEquals(""))
        {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (task.isSuccessful())
                    {
                        APP.e.putString("regId", task.getResult().getToken());
                        APP.e.commit();
                    }
                }
            });
        }

        if(is_checked)
        {
            if(can_go)
            {
                // A null APP.region means no region has been saved yet, so a picker is built from
                // results; otherwise StartMain opens directly.
                if(APP.region == null)
                {
                    // Each region gets an equal share of the row through zero width and weight 1,
                    // and a 20-pixel spacer is placed between neighbours; for example, three
                    // regions give three items and two spacers.
                    for (int i = 0; i < results.size(); i++)
                    {
                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                        LinearLayout.LayoutParams line_parms = new LinearLayout.LayoutParams(20, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
                        LayoutInflater li = LayoutInflater.from(m_activity);
                        @SuppressLint("InflateParams") View v = li.inflate(R.layout.c_item_region, null, false);
                        v.setLayoutParams(parms);

                        MyTextView tv1 = v.findViewById(R.id.tv1);
                        tv1.setText(results.get(i).name);
                        final int finalI = i;
                        v.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {

                                // The click stores the chosen region and its url as APP.path,
                                // which StartMain's login request posts to, and saves the region
                                // as JSON under "REGION" before moving on.
                                APP.region = results.get(finalI);
                                APP.path =results.get(finalI).url;

                                Gson gson = new Gson();
                                String str = gson.toJson(APP.region);
                                APP.e.putString("REGION", str);
                                APP.e.commit();

                                startActivity(new Intent(SplashScreen.this, StartMain.class));
                                finish();
                            }
                        });

                        llRegion.addView(v);

                        // This test puts a spacer after every item except the last.
                        if(results.size() - 1 != i)
                        {
                            View line = new View(m_activity);
                            line.setLayoutParams(line_parms);
                            llRegion.addView(line);
                        }

                    }
                    llRegion.setVisibility(View.VISIBLE);
                    Animation myAnim = AnimationUtils.loadAnimation(m_activity, R.anim.pulse);
                    llRegion.startAnimation(myAnim);
                }
                else
                {
                    startActivity(new Intent(SplashScreen.this, StartMain.class));
                    finish();
                }
            }
            else
            {
                if(have_message)
                {
                    // part2 split on [-] gives the action code at index 3. CLS closes the app, ACT
                    // opens the link in index 2, and any other code dismisses the dialog. With
                    // fewer than four fields, the button does nothing.
                    final String[] infos = part2.split("\\[-\\]");
                    final MyInfoDialog alert = new MyInfoDialog(m_activity, part2);
                    alert.setButtonClick(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if(infos.length > 3)
                            {
                                if(infos[3].contentEquals("CLS"))
                                {
                                    m_activity.finish();
                                    return;
                                }
                                else if(infos[3].contentEquals("ACT"))
                                {
                                    Uri uri = Uri.parse(infos.length > 2 ? infos[2] : "market://details?id=" + APP.package_name);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                    try
                                    {
                                        // The splash finishes only if an activity accepted the
                                        // link; if none did, a toast is shown and the dialog
                                        // stays.
                                        startActivity(intent);
                                        m_activity.finish();
                                    }
                                    catch (ActivityNotFoundException anfe)
                                    {
                                        Toast.makeText(m_activity, "Google Play Uygulaması yüklü değil...", Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                {
                                    alert.dismiss();
                                }
                            }
                        }
                    });
                    alert.show();
                }
                else
                {
                    // This is reached for "false" and "catch" results. Cancel closes the splash;
                    // Refresh shows the progress dialog, runs the request again and starts a fresh
                    // polling cycle.
                    final MyAlertDialog alert = new MyAlertDialog(m_activity, R.drawable.alert_error, getString(R.string.s_connection_error), getString(R.string.s_unexpected_connection_error_has_occured), getString(R.string.s_refresh), getString(R.string.s_cancel), false);
                    alert.setNegativeClicl(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            alert.dismiss();
                            finish();
                        }
                    });
                    alert.setPositiveClicl(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            alert.dismiss();
                            pd.show();
                            // This flag is reset before the new request, so polling waits for the
                            // new result instead of acting on the old one.
                            is_checked = false;
                            new Connection().execute("IMAGE_IDS");
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    check();
                                }
                            }, 2000);
                        }
                    });
                    alert.show();
                }
            }
        }
        else
        {
            // Polling continues with no limit until onPostExecute sets is_checked.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    check();
                }
            }, 2000);
        }

    }

    //[ASYNC CLASS (INTERNET VR ISE)]
    private class Connection extends AsyncTask<String,Void,String>
    {
        /**
         * Sends the version and language base64-encoded, then base64-decodes the reply before
         * parsing it as JSON. A null or empty reply gives "false"; any exception, from the
         * network, the JSON or a missing key, gives "catch".
         */
        @Override
        protected String doInBackground(String... params)
        {
            results = new ArrayList<>();

            List<Pair<String, String>> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new Pair("param1", APP.base64Encode(APP.version)));
            nameValuePairs.add(new Pair("param2", APP.base64Encode(APP.language_id)));

            try
            {
                String strNew = APP.post1(nameValuePairs, APP.path_main + "/start.php");

                strNew = APP.base64Decode(strNew);

                if(strNew != null && !strNew.contentEquals(""))
                {
                    JSONObject jsonObject =new JSONObject(strNew);
                    part1 = jsonObject.getString("part1");
                    part2 = jsonObject.getString("part2");
                    // For example, "A[#]B" becomes ["A","B"]; an empty field becomes [""], which
                    // onPostExecute treats as no notice.
                    part3 = jsonObject.getString("part3").split("\\[#\\]");
                    part4 = jsonObject.getString("part4");
                    part5 = jsonObject.getString("part5").split("\\[##\\]");

                    // An empty part5 splits to [""] and yields no regions. For example,
                    // "a[#]b[#]c[##]d[#]e" gives two regions built from (a,b,c) and (d,e,""), with
                    // missing fields filled by empty strings.
                    if(!part5[0].contentEquals(""))
                    {
                        REGION region;
                        for (int i = 0; i < part5.length; i++)
                        {
                            String[] fields = part5[i].split("\\[#\\]");
                            region = new REGION(
                                    fields.length > 0 ? fields[0] : "",
                                    fields.length > 1 ? fields[1] : "",
                                    fields.length > 2 ? fields[2] : ""
                            );

                            results.add(region);
                        }
                    }

                    // GO maps to "true", VERSION maps to "message", and any other status maps to
                    // "false".
                    if(part1.contentEquals("GO"))
                    {
                        return "true";
                    }
                    else if(part1.contentEquals("VERSION"))
                    {
                        return "message";
                    }

                    return "false";
                }

                return "false";
            }
            catch (Exception e)
            {
                return "catch";
            }
        }
        /**
         * Runs on the main thread, so the flags it sets are read by the next scheduled check.
         */
        @Override
        protected void onPostExecute(String result)
        {
            if (pd != null)
            {
                pd.dismiss();
            }
            is_checked = true;

            if(result.contentEquals("true"))
            {
                // While a notice dialog is open, is_checked is held false so polling waits. Its OK
                // button sets is_checked and can_go together, and the next poll then proceeds.
                // part3[1] is shown as the body.
                if(part3[0].contentEquals(""))
                {
                    can_go = true;
                }
                else
                {
                    is_checked = false;
                    final MyDialog alert = new MyDialog(m_activity, part3[0], part3[1], getString(R.string.s_ok), false);
                    alert.setPositiveClicl(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            alert.dismiss();
                            is_checked = true;
                            can_go =true;
                        }
                    });
                    alert.show();
                }
            }
            else if(result.contentEquals("message"))
            {
                // A version message leaves can_go false, so check shows the MyInfoDialog built
                // from part2.
                can_go = false;
                have_message = true;
            }
            else
            {
                // Any failure clears both flags, which sends check to the retry dialog.
                can_go = false;
                have_message = false;
            }
        }
    }
}
