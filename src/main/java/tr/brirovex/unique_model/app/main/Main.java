/*
 * Runs the app's home screen: a three-column grid of tiles and an auto-scrolling banner pager,
 * both built from base64-encoded XML that background tasks fetch from the server. onCreate shows a
 * spinner and starts Connection, whose onPostExecute stores tiles in results and banners in
 * results_banner, along with social, contact and share text, then calls fillCompoments. onResume
 * starts Connection2, which replaces only the tiles and uses active_city. Tile taps route on each
 * item's getPrep code, and several targets need APP.main_user. Scan, city, profile and share
 * results return through onActivityResult, which sends a scanned code to Connection3.
 */
package tr.brirovex.unique_model.app.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;
import com.twotoasters.jazzylistview.JazzyGridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.classes.BannerItem;
import tr.brirovex.classes.MainItem;
import tr.brirovex.extras.AutoScrollViewPager;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.MyVideoDialog;
import tr.brirovex.unique_model.R;
import tr.brirovex.unique_model.app.SelectCity;
import tr.brirovex.unique_model.app.friend.Friends;
import tr.brirovex.unique_model.app.profile.Home;
import tr.brirovex.unique_model.app.profile.QrKod;
import tr.brirovex.unique_model.app.user.LoginOptions;
import tr.brirovex.unique_model.app.util.UtilObject;
import tr.brirovex.views.MyAnnouncementDialog;
import tr.brirovex.views.MyDialog;
import tr.brirovex.views.MyWebviewDialog;

public class Main extends ActivityManagePermission {
    public static String selected_chat_id = "";
    /**
     * The tiles the grid shows. lazy reads this list by position, and it is only replaced on the
     * main thread, in Connection.onPostExecute and in fillCompoments2.
     */
    ArrayList<MainItem> results = null;
    /**
     * Tile list handed over by Connection2; fillCompoments2 then copies it into results.
     */
    ArrayList<MainItem> results_temp = null;
    /**
     * Banner list. Connection.doInBackground replaces it with a new list at its start and fills
     * it. pageAdapter keeps whichever list object it was given when it was created.
     */
    ArrayList<BannerItem> results_banner = null;
    JazzyGridView list;
    /**
     * Created on the first fillMainItems call, which always comes after results is set, so
     * getCount never reads a null list.
     */
    private lazy adapter;
    Activity m_activity;
    private TransparentProgressDialog pd;
    ImageView img_left, img_right, img_center;
    LinearLayout top_left, top_right;
    RefreshLayout refreshLayout;
    public String part_intertiate_ads;
    AutoScrollViewPager mJazzy;
    private pageAdapter slider_adapter;

    Bitmap bitmap;
    CountDownTimer cdt;
    ImageView shine;
    private String[] part_banner;
    private String[] part_category_items;
    /**
     * Filled from the part20 field split on "[#]". The three social icons read indices 0, 1 and 2
     * in that order.
     */
    public String[] part_social = new String[]{""};
    private ImageView img_face, img_twit, img_inst;
    private final String wifi_ssid = "";
    private final String wifi_bssid = "";
    private final String wifi_ssiddata = "";
    private String part_contact, part_share;
    /**
     * Contents of the last scanned code, stored in onActivityResult and sent by Connection3.
     */
    private String result_code = "";
    /**
     * City used by the tile refresh and the check-in screen. It comes from the launch intent or
     * from SelectCity, and Connection2 sends it as param11.
     */
    public String active_city = "";
    private String payPart1, payPart2, payPart3, payPart4;
    private String qrPart1, qrPart2;
    /**
     * Grid size, captured on the first layout pass. Both values stay 0 until then, and getView
     * divides them by 3 to size each tile.
     */
    private int width = 0;
    private int height= 0;

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so at launch Connection2 runs alongside
        // Connection. After that, each return to this screen refreshes the tiles with no spinner.
        new Connection2().execute("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // One spinner is shared by the full load, a city change and the QR check; each of their
        // onPostExecute methods dismisses it.
        pd = new TransparentProgressDialog(m_activity, "", true);

        // Optional city passed by whatever started this screen; without the extra it stays empty.
        if (getIntent().hasExtra("active_city"))
            active_city = getIntent().getStringExtra("active_city");

        setContentView(R.layout.z_main);
        // Puts the three-image top bar layout in the stub's place.
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_img_img);
        stub.inflate();

        top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Signed-in users open their profile for a result, and a result code of 1 from it
                // closes this screen in onActivityResult.
                if (APP.main_user != null)
                    startActivityForResult(new Intent(m_activity, Home.class), REQUEST_CODE_FOR_PROFILE);
                else {
                    // Signed-out users get a warning whose OK button opens LoginOptions and
                    // finishes this screen. The same prompt guards the friends, feedback, agenda
                    // and check-in tiles.
                    final MyDialog alert = new MyDialog(m_activity, getString(R.string.s_warning),
                            getString(R.string.s_entry_screen), getString(R.string.s_ok), false);
                    alert.setPositiveClicl(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            startActivity(new Intent(m_activity, LoginOptions.class));
                            finish();
                        }
                    });
                    alert.show();
                }
            }
        });
        img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_list_white);

        img_center = findViewById(R.id.img_center);
        img_center.setImageResource(R.drawable.logo_horizontal_white);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new WaterDropHeader(this));
        // Pull-to-refresh reruns the full Connection load without the spinner; its onPostExecute
        // ends the refresh animation whether or not the load succeeds.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                new Connection().execute();
            }
        });
        img_face = findViewById(R.id.img_face);
        img_face.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the first social link from the server in a web view dialog; the other two
                // icons use the next two indices.
                new MyWebviewDialog(m_activity, part_social[0]).show();
            }
        });

        img_twit = findViewById(R.id.img_twit);
        img_twit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new MyWebviewDialog(m_activity, part_social[1]).show();
            }
        });

        img_inst = findViewById(R.id.img_inst);
        img_inst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new MyWebviewDialog(m_activity, part_social[2]).show();
            }
        });
        ImageView img_share;
        img_share = findViewById(R.id.img_share);
        img_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Builds and offers a share of the app icon and the server's share text; see
                // doSocialShare.
                doSocialShare();
            }
        });
        img_share.startAnimation(AnimationUtils.loadAnimation(m_activity, R.anim.rotation));

        mJazzy = findViewById(R.id.jazzy_pager);
        list = findViewById(R.id.list);
        // Three columns. getView sizes each tile to a third of the grid's width and height, so
        // nine tiles fill the view as a 3 by 3 block.
        list.setNumColumns(3);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Routes on the tile's prep code, and a code that matches no branch does nothing.
                // Where a title is passed, it is the tapped item's own title.
                MainItem item = results.get(position);
                if (item.getPrep().contentEquals("SEQUEFORBECOMEAMODELS")) {
                    // Same code as the tile that getView recasts: signed-in users go to
                    // Notifications and everyone else goes to BecomeModel.
                    if (APP.main_user != null)
                        startActivity(new Intent(m_activity, Notifications.class).putExtra("title", item.getTitle()));
                    else
                        startActivity(new Intent(m_activity, BecomeModel.class).putExtra("title", item.getTitle()));
                } else if (item.getPrep().contentEquals("SEQUEFORANNOUNCEMENTS")) {
                    startActivity(new Intent(m_activity, AboutUs.class).putExtra("title", item.getTitle()));
                } else if (item.getPrep().contentEquals("SHOWFRIENDSFROMMAIN")) {
                    if (APP.main_user != null)
                        startActivity(new Intent(m_activity, Friends.class).putExtra("title", item.getTitle()));
                    else {
                        final MyDialog alert = new MyDialog(m_activity, getString(R.string.s_warning),
                                getString(R.string.s_entry_screen), getString(R.string.s_ok), false);
                        alert.setPositiveClicl(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                startActivity(new Intent(m_activity, LoginOptions.class));
                                finish();
                            }
                        });
                        alert.show();
                    }
                } else if (item.getPrep().contentEquals("SEQUEFORMODALFEDBACK")) {
                    if (APP.main_user != null)
                        startActivity(new Intent(m_activity, Feedback.class).putExtra("title", item.getTitle()));
                    else {
                        final MyDialog alert = new MyDialog(m_activity, getString(R.string.s_warning),
                                getString(R.string.s_entry_screen), getString(R.string.s_ok), false);
                        alert.setPositiveClicl(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                startActivity(new Intent(m_activity, LoginOptions.class));
                                finish();
                            }
                        });
                        alert.show();
                    }
                } else if (item.getPrep().contentEquals("SEQUESHOWAGENDA")) {
                    if (APP.main_user != null)
                        startActivity(new Intent(m_activity, Agenda.class).putExtra("title", item.getTitle()));
                    else {
                        final MyDialog alert = new MyDialog(m_activity, getString(R.string.s_warning),
                                getString(R.string.s_entry_screen), getString(R.string.s_ok), false);
                        alert.setPositiveClicl(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                startActivity(new Intent(m_activity, LoginOptions.class));
                                finish();
                            }
                        });
                        alert.show();
                    }
                } else if (item.getPrep().contentEquals("SEQUESHOWCONTACT")) {
                    startActivity(new Intent(m_activity, Contact.class));
                } else if (item.getPrep().contentEquals("SEQUEFORMODELS")) {
                    // The three Models entries differ only in the type extra, 1, 2 or 3, and in
                    // the title string taken from resources.
                    startActivity(new Intent(m_activity, Models.class).putExtra("type", "1").putExtra("title", getString(R.string.s_models)));
                } else if (item.getPrep().contentEquals("SEQUEFORINTOWN")) {
                    startActivity(new Intent(m_activity, Models.class).putExtra("type", "2").putExtra("title", getString(R.string.s_intown)));
                } else if (item.getPrep().contentEquals("SEQUEFORDIRECT")) {
                    startActivity(new Intent(m_activity, Models.class).putExtra("type", "3").putExtra("title", getString(R.string.s_direct)));
                } else if (item.getPrep().contentEquals("SEQUEFORQRCODE")) {
                    // Opens the scan-or-show dialog instead of starting a screen directly.
                    qrOptionDialog();
                } else if (item.getPrep().contentEquals("SEQUEFORSELECTCITY")) {
                    // Opened for a result; a city returned with RESULT_OK reloads everything in
                    // onActivityResult.
                    startActivityForResult(new Intent(m_activity, SelectCity.class).putExtra("from_main", true), REQUEST_CODE_FOR_SELECT_CITY);
                } else if (item.getPrep().contentEquals("SEQUEFORCHECKIN")) {
                    // Check-in receives the current active_city.
                    if (APP.main_user != null)
                        startActivity(new Intent(m_activity, CheckIn.class).putExtra("active_city", active_city));
                    else {
                        final MyDialog alert = new MyDialog(m_activity, getString(R.string.s_warning),
                                getString(R.string.s_entry_screen), getString(R.string.s_ok), false);
                        alert.setPositiveClicl(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                startActivity(new Intent(m_activity, LoginOptions.class));
                                finish();
                            }
                        });
                        alert.show();
                    }
                }
            }
        });
        list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so width and height are captured
                // once and a later resize of the grid does not update them.
                list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = list.getMeasuredWidth();
                height = list.getMeasuredHeight();
            }
        });

        // A launch from a notification opens Notifications on top, while this screen still loads
        // underneath.
        if (getIntent().hasExtra("call_type") && getIntent().getStringExtra("call_type").contentEquals("notification"))
            startActivity(new Intent(m_activity, Notifications.class));

        // The spinner stays up until Connection's onPostExecute dismisses it, on success or on
        // failure.
        pd.show();
        new Connection().execute("");
    }

    private void qrOptionDialog() {
        // Full-screen dialog with a transparent window that offers two options: scan a code or
        // open QrKod.
        final Dialog optionDialog = new Dialog(m_activity, android.R.style.Theme_Black_NoTitleBar);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        optionDialog.getWindow().setBackgroundDrawable(colorDrawable);
        optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionDialog.setContentView(R.layout.z_dialog_qr_option);
        optionDialog.setCancelable(true);
        optionDialog.setCanceledOnTouchOutside(true);

        // The root layout acts as a backdrop: a tap on it that neither option handles closes the
        // dialog.
        LinearLayout main = optionDialog.findViewById(R.id.main);
        main.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        LinearLayout lay_scan = optionDialog.findViewById(R.id.lay_scan);
        lay_scan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionDialog.dismiss();
                // Starts the zxing scanner with ScannerActivity as its screen and the current
                // camera_type. The result comes back to onActivityResult under
                // IntentIntegrator.REQUEST_CODE.
                new IntentIntegrator(m_activity)
                        .setCaptureActivity(ScannerActivity.class)
                        .setCameraId(camera_type)
                        .initiateScan();
            }
        });

        LinearLayout lay_qr = optionDialog.findViewById(R.id.lay_qr);
        lay_qr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionDialog.dismiss();
                startActivity(new Intent(m_activity, QrKod.class));
            }
        });
        optionDialog.show();
    }

    private void fillCompoments() {
        // Binds or refreshes the tile grid first, then sets up the banner pager.
        fillMainItems();

        if (mJazzy != null) {
            // Pages advance every 3000 ms, and each page transition is slowed by a factor of 2.
            mJazzy.startAutoScroll(3000);
            mJazzy.setScrollDurationFactor(2.0);
            mJazzy.setInterval(3000);

            // The banner adapter is built only once and keeps the list object it received; later
            // loads put their banners in a new results_banner list.
            if (slider_adapter == null) {
                slider_adapter = new pageAdapter(results_banner);
                mJazzy.setAdapter(slider_adapter);
                slider_adapter.notifyDataSetChanged();
            }
        }

        // Asks for external storage write access, which doSocialShare needs to save its image.
        // None of the three outcomes is acted on.
        askCompactPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResult() {
            @Override
            public void permissionGranted() {
            }

            @Override
            public void permissionDenied() {
            }

            @Override
            public void permissionForeverDenied() {
            }
        });
    }

    private void fillCompoments2() {
        // Makes Connection2's list current, then refreshes the grid. If Connection has not
        // succeeded yet, this also creates the adapter.
        results = results_temp;
        fillMainItems();
    }

    private void fillMainItems() {
        if (adapter == null) {
            adapter = new lazy();
            list.setAdapter(adapter);
        }

        // The grid is refreshed 500 ms later rather than at once. The adapter reads results at
        // that time, so a list swapped in during the delay is the one drawn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * Request codes that onActivityResult tells apart. REQUEST_CODE is the scanner's own code, and
     * camera_type holds the camera id passed to it, 0 or 1.
     */
    int REQUEST_CODE = IntentIntegrator.REQUEST_CODE;
    int camera_type = 0;
    int REQUEST_CODE_FOR_PROFILE = 2;
    int REQUEST_CODE_FOR_SELECT_CITY = 3;
    int REQUEST_CODE_MY_PICK = 4;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            // A scan that returns result code 1 flips camera_type from 0 to 1 or from 1 to 0, then
            // scans again with the other camera id.
            camera_type = camera_type != 0 ? 0 : 1;
            new IntentIntegrator(m_activity)
                    .setCaptureActivity(ScannerActivity.class)
                    .setCameraId(camera_type)
                    .initiateScan();
        } else {
            // A profile result of 1 closes this screen; any other profile result falls through to
            // the scan parser below.
            if (requestCode == REQUEST_CODE_FOR_PROFILE && resultCode == 1) {
                finish();
            }else if (requestCode == REQUEST_CODE_MY_PICK) {
                // The pick chooser started by doSocialShare returns the chosen intent instead of
                // launching it. The intent is started here only when it names a component with a
                // non-empty short name.
                if (data != null) {
                    ComponentName componentName = data.getComponent();
                    if (componentName != null) {
                        String packageName = data.getComponent().flattenToShortString();
                        if (!TextUtils.isEmpty(packageName)) {
                            startActivity(data);
                        }
                    }
                }
            }  else if (requestCode == REQUEST_CODE_FOR_SELECT_CITY && resultCode == RESULT_OK) {
                // A missing extra leaves the city and the tiles as they were. Otherwise the
                // spinner shows and the full Connection load reruns with the new city.
                String temp = data.getStringExtra("active_city");

                if (temp != null) {
                    active_city = temp;

                    pd.show();
                    new Connection().execute("");
                }
            } else {
                // Every other code goes to the zxing parser, which returns null for request codes
                // it did not issue, so those reach super. For example, a SelectCity screen closed
                // without RESULT_OK ends up there. A cancelled scan gives null contents and
                // nothing happens. Otherwise the code is stored and checked by Connection3.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (result.getContents() != null) {
                        result_code = result.getContents();

                        pd.show();
                        new Connection3().execute("");
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Grid adapter over results. Each row view is reused through a ViewHolder kept in its tag.
     */
    public class lazy extends BaseAdapter {

        private LayoutInflater inflater = null;

        public lazy() {
            inflater = LayoutInflater.from(m_activity);
        }

        public int getCount() {
            // Counts whatever list results points to now, so replacing results followed by a
            // notify is enough to change the grid.
            return results.size();
        }

        public MainItem getItem(int position) {
            return results.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            SimpleDraweeView img;
            MyTextView title, badge;
            LinearLayout img_ll;
            ImageView item_parent;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            // The item is read before the view is bound, from the current results list.
            MainItem item = results.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent; the layout params set below then give the tile its
                // size.
                vi = inflater.inflate(R.layout.c_item_main, null);

                holder.title = vi.findViewById(R.id.title);
                holder.badge = vi.findViewById(R.id.badge);
                holder.img = vi.findViewById(R.id.img);
                holder.item_parent = vi.findViewById(R.id.item_parent);
                holder.img_ll=vi.findViewById(R.id.img_ll);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Each tile gets a third of the measured grid, so a 1080 by 1500 grid gives tiles of
            // 360 by 500. Before the first layout pass both values are 0.
            vi.setLayoutParams(new JazzyGridView.LayoutParams(width / 3, height / 3));
            holder.title.setText(item.getTitle());
            holder.title.setLetterSpacing(0.1f);
            holder.img.setImageURI(item.getImage());
            // Positions 0 to 8 cycle through three backgrounds: 0, 3 and 6 use back_main1, 1, 4
            // and 7 use back_main2, and 2, 5 and 8 use back_main3. Higher positions set no
            // background.
            if(position==0){
                holder.item_parent.setBackground(getResources().getDrawable(R.drawable.back_main1));
            }
            if(position==1){
                holder.item_parent.setBackground(getResources().getDrawable(R.drawable.back_main2));
            }
            if(position==2){
                holder.item_parent.setBackground(getResources().getDrawable(R.drawable.back_main3));
            }
            if(position==3){
                holder.item_parent.setBackground(getResources().getDrawable(R.drawable.back_main1));
            }
            if(position==4){
                holder.item_parent.setBackground(getResources().getDrawable(R.drawable.back_main2));
            }
            if(position==5){
                holder.item_parent.setBackground(getResources().getDrawable(R.drawable.back_main3));
            }
            if(position==6){
                holder.item_parent.setBackground(getResources().getDrawable(R.drawable.back_main1));
            }
            if(position==7){
                holder.item_parent.setBackground(getResources().getDrawable(R.drawable.back_main2));
            }
            if(position==8){
                holder.item_parent.setBackground(getResources().getDrawable(R.drawable.back_main3));
            }
            // For signed-in users the become-a-model tile is recast as Notifications, with its
            // icon and title replaced. Signed-out users see its title run the pulse animation.
            if (item.getPrep().contentEquals("SEQUEFORBECOMEAMODELS")) {
                if (APP.main_user != null) {
                    holder.img.setImageResource(R.drawable.duyuru);
                    holder.title.setText(getString(R.string.s_notifications));
                } else {

                    Animation animation = AnimationUtils.loadAnimation(m_activity, R.anim.pulse);
                    holder.title.startAnimation(animation);
                }
            }
            if (item.getPrep().contentEquals("SEQUEFORANNOUNCEMENTS")) {
                // The announcement tile's image area gets 25 pixels of padding on every side.
                holder.img_ll.setPadding(25,25,25,25);


            }

            int badgeCount = 0;
            try {
                // A badge that is empty or not a number parses to 0 and is hidden. For example,
                // "3" shows 3, while "", "0" or "x" hide the badge.
                badgeCount = Integer.parseInt(item.getBadge());
            } catch (Exception e) {
            }

            if (badgeCount > 0) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(item.getBadge());
            } else {
                holder.badge.setVisibility(View.GONE);
            }
            return vi;
        }
    }

    public void doSocialShare() {
        // Saves the launcher icon as a PNG under temp/ on external storage so it can be attached
        // as the share's stream. An existing file with the same name is overwritten.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String text = getString(R.string.app_name) + "\n" + part_share;

        File externalStorage = Environment.getExternalStorageDirectory();

        File myDir = new File(externalStorage.getAbsolutePath() + "/temp/");
        myDir.mkdirs();

        File file = new File(myDir, "sample_wallpaper" + ".png");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Uri uri = Uri.fromFile(file);

            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_EMAIL, "");
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, text);

            // If no app matches, no chooser opens at all.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    // One intent per matching app, limited to that app's package and typed
                    // text/plain, is offered as an initial choice next to the base intent.
                    Intent targetedShare = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    targetedShare.setType("text/plain");

                    targetedShare.setPackage(info.activityInfo.packageName.toLowerCase());
                    targetedShareIntents.add(targetedShare);
                }
                Intent chooserIntent = new Intent();
                // ACTION_PICK_ACTIVITY returns the picked intent to onActivityResult under
                // REQUEST_CODE_MY_PICK instead of launching it, and onActivityResult then starts
                // it.
                chooserIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, share);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Intent[0]));
                startActivityForResult(chooserIntent, REQUEST_CODE_MY_PICK);
            }
        } catch (Exception e) {
            // Any failure, such as the image not being written, is only printed, and no chooser
            // opens.
            e.printStackTrace();
        }
    }


    private class Connection extends AsyncTask<String, Void, String> {
        /**
         * Built off the main thread and only handed to results in onPostExecute.
         */
        ArrayList<MainItem> loaded = new ArrayList<MainItem>();

        @Override
        protected String doInBackground(String... params) {
            results_banner = new ArrayList<BannerItem>();
            List<Pair<String, String>> strings = new ArrayList<Pair<String, String>>();
            // Every value is base64-encoded. param1 is the user id, or "0" when nobody is signed
            // in, and param3 is always "A".
            strings.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            strings.add(new Pair<String, String>("param6", APP.base64Encode(APP.version)));
            strings.add(new Pair<String, String>("param3", APP.base64Encode("A")));
            strings.add(new Pair<String, String>("param9", APP.base64Encode(APP.language_id)));

            // A null reply or the literal "fail" counts as a failure and returns "false".
            String str = APP.post1(strings, APP.path + "/init_src.php");
            if (str != null && !str.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Entity references are not expanded while the reply is parsed.
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(str.getBytes()));

                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        // APP.getElement is passed the whole document, not the row, and each field
                        // is decoded from base64. Tile and banner records are split on "[##]", and
                        // social links are split on "[#]".
                        part_banner = APP.base64Decode(APP.getElement(doc, "part4")).split("\\[##\\]");
                        part_category_items = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                        part_social = APP.base64Decode(APP.getElement(doc, "part20")).split("\\[#\\]");
                        part_contact = APP.base64Decode(APP.getElement(doc, "part23"));
                        part_share = APP.base64Decode(APP.getElement(doc, "part25"));
                    }

                    // An empty first tile record makes the load fail. If no row arrived and
                    // part_category_items is still null, the index throws and the catch returns
                    // "false".
                    if (!part_category_items[0].contentEquals("")) {
                        if (!part_category_items[0].contentEquals("")) {
                            for (int i = 0; i < part_category_items.length; i++) {
                                // Fields are split on "[#]" and missing ones become empty strings.
                                // For example, "a[#]b[##]c" gives two items: the first has fields
                                // a and b plus six empty ones, and the second has c plus seven
                                // empty ones.
                                String[] results = part_category_items[i].split("\\[#\\]");
                                MainItem item = new MainItem(
                                        results.length > 0 ? results[0] : "",
                                        results.length > 1 ? results[1] : "",
                                        results.length > 2 ? results[2] : "",
                                        results.length > 3 ? results[3] : "",
                                        results.length > 4 ? results[4] : "",
                                        results.length > 5 ? results[5] : "",
                                        results.length > 6 ? results[6] : "",
                                        results.length > 7 ? results[7] : "");
                                loaded.add(item);
                            }
                        }

                        // Banners are optional: an empty first banner record leaves results_banner
                        // empty, and the load still succeeds. Each banner takes up to five fields.
                        if (!part_banner[0].contentEquals("")) {
                            for (int i = 0; i < part_banner.length; i++) {
                                String[] results = part_banner[i].split("\\[#\\]");
                                BannerItem item = new BannerItem(
                                        results.length > 0 ? results[0] : "",
                                        results.length > 1 ? results[1] : "",
                                        results.length > 2 ? results[2] : "",
                                        results.length > 3 ? results[3] : "",
                                        results.length > 4 ? results[4] : "");
                                results_banner.add(item);
                            }
                        }
                        return "true";
                    } else return "false";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            } else return "false";
        }

        protected void onPostExecute(String result) {
            // The spinner and the pull-to-refresh animation end whatever the outcome.
            if (pd != null)
                pd.dismiss();

            if (refreshLayout != null)
                refreshLayout.finishRefresh();

            if (result.contentEquals("true")) {
                // The contact email goes to UtilObject's shared params before the tiles and
                // banners are shown.
                UtilObject.utilparams.setContact_email(part_contact);
                results = loaded;
                fillCompoments();
            } else APP.show_status(m_activity, 1,
                        getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    /**
     * Refreshes only the tiles, sending the device id and active_city. Items are built into this
     * task's own list, handed over as results_temp on the main thread, so neither the shown list
     * nor another refresh's is touched off it. Failures are silent: no spinner and no message.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {
        ArrayList<MainItem> loaded = new ArrayList<MainItem>();

        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> strings = new ArrayList<Pair<String, String>>();
            // The device id fills three parameters, param6 to param8 are sent as encoded empty
            // strings, and param11 carries active_city.
            strings.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            strings.add(new Pair<String, String>("param2", APP.base64Encode(APP.android_id)));
            strings.add(new Pair<String, String>("param3", APP.base64Encode(APP.android_id)));
            strings.add(new Pair<String, String>("param4", APP.base64Encode(APP.android_id)));
            strings.add(new Pair<String, String>("param6", APP.base64Encode("".replaceAll("\"", ""))));
            strings.add(new Pair<String, String>("param7", APP.base64Encode("")));
            strings.add(new Pair<String, String>("param8", APP.base64Encode("")));
            strings.add(new Pair<String, String>("param9", APP.base64Encode(APP.language_id)));
            strings.add(new Pair<String, String>("param10", APP.base64Encode("A")));
            strings.add(new Pair<String, String>("param11", APP.base64Encode(active_city)));

            // A different endpoint from Connection's. Only part1, the tile records, is read from
            // its reply.
            String str = APP.post1(strings, APP.path + "/init_scr.php");
            if (str != null && !str.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(str.getBytes()));

                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        part_category_items = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    }

                    // Same record and field splitting as Connection. An empty first record returns
                    // "false", and onPostExecute then leaves the current tiles in place.
                    if (!part_category_items[0].contentEquals("")) {
                        if (!part_category_items[0].contentEquals("")) {
                            for (int i = 0; i < part_category_items.length; i++) {
                                String[] results = part_category_items[i].split("\\[#\\]");
                                MainItem item = new MainItem(
                                        results.length > 0 ? results[0] : "",
                                        results.length > 1 ? results[1] : "",
                                        results.length > 2 ? results[2] : "",
                                        results.length > 3 ? results[3] : "",
                                        results.length > 4 ? results[4] : "",
                                        results.length > 5 ? results[5] : "",
                                        results.length > 6 ? results[6] : "",
                                        results.length > 7 ? results[7] : "");
                                loaded.add(item);
                            }
                        }
                        return "true";
                    } else return "false";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            } else return "false";
        }

        protected void onPostExecute(String result) {
            if (result.contentEquals("true")) {
                // Success is the only outcome with an effect: the new tiles are swapped in through
                // fillCompoments2.
                results_temp = loaded;
                fillCompoments2();
            }
        }
    }

    /**
     * Banner pager adapter over one list. Each page is inflated when the pager asks for it and
     * removed when the pager drops it.
     */
    private class pageAdapter extends PagerAdapter {
        ArrayList<BannerItem> data;


        public pageAdapter(ArrayList<BannerItem> results) {
            this.data = results;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent and added to the container by hand below.
            View view = inflater.inflate(R.layout.c_item_banner, null);

            TextView title = view.findViewById(R.id.title);
            TextView desc = view.findViewById(R.id.desc);
            SimpleDraweeView img = view.findViewById(R.id.img);

            img.setImageURI(data.get(position).getImage());
            title.setText(data.get(position).getTitle());
            desc.setText(data.get(position).getDesc());
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A tap builds a MyAnnouncementDialog for this page's banner item.
                    MyAnnouncementDialog dialog = new MyAnnouncementDialog(m_activity, data.get(position));
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of c_item_banner to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a page matches by
            // identity.
            return view == object;
        }
    }

    /**
     * Checks the last scanned code with the server and turns the reply's status into a message, a
     * video or an error.
     */
    private class Connection3 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> strings = new ArrayList<Pair<String, String>>();
            // Sends the signed-in user's id or "0", the scanned contents, the device id three
            // times, "A" and the language, each base64-encoded.
            strings.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            strings.add(new Pair<String, String>("param2", APP.base64Encode(result_code)));
            strings.add(new Pair<String, String>("param3", APP.base64Encode(APP.android_id)));
            strings.add(new Pair<String, String>("param4", APP.base64Encode(APP.android_id)));
            strings.add(new Pair<String, String>("param5", APP.base64Encode(APP.android_id)));
            strings.add(new Pair<String, String>("param6", APP.base64Encode("A")));
            strings.add(new Pair<String, String>("param7", APP.base64Encode(APP.language_id)));

            String str = APP.post1(strings, APP.path + "/promotions/check_scanned_qrcode.php");
            if (str != null && !str.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(str.getBytes()));

                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        // qrPart1 holds the status and qrPart2 the message or video url. If
                        // qrPart1 is still null, the check below throws and the catch returns
                        // "false".
                        qrPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                        qrPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                    }

                    // Status mapping: OK becomes "true", VIDEO becomes "video" and FAIL becomes
                    // "error"; any other text becomes "false".
                    if (qrPart1.contentEquals("OK")) return "true";
                    else if (qrPart1.contentEquals("VIDEO")) return "video";
                    else if(qrPart1.contentEquals("FAIL")) return "error";
                    else return "false";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            } else return "false";
        }

        protected void onPostExecute(String result) {
            if (pd != null)
                pd.dismiss();

            // OK shows qrPart2 with status type 3, VIDEO opens MyVideoDialog with qrPart2 as its
            // url, FAIL shows qrPart2 with status type 1, and anything else shows the generic
            // connection error.
            if (result.contentEquals("true")) {
                APP.show_status(m_activity, 3, qrPart2);
            } else if(result.contentEquals("video")) {
                startActivity(new Intent(m_activity, MyVideoDialog.class).putExtra("url", qrPart2));
            } else if(result.contentEquals("error")) {
                APP.show_status(m_activity, 1, qrPart2);
            } else APP.show_status(m_activity, 1,
                        getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }
}
