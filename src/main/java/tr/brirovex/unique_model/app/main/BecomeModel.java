/*
 * Runs a model application form in which the user fills three photo slots, name, surname, email,
 * height, a birthday and a country, and then sends it all as one multipart request. On creation
 * the screen wires its views, starts a background load of the country list and asks for storage
 * permission. Tapping a photo opens a single-image picker, and onActivityResult reads imageControl
 * to decide which slot and preview the result fills. The country list is shared through
 * country_results, which Connection1 writes and the lazy adapter reads, inside a list placed in
 * popupLy. The save button checks every input and then runs Connection, which uploads the form and
 * shows the server's part1 and part2 reply.
 */
package tr.brirovex.unique_model.app.main;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.w3c.dom.Document;

import tr.brirovex.classes.CountryItem;
import tr.brirovex.extras.MultipartRequest;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;
import tr.brirovex.unique_model.app.util.Logger;
import tr.brirovex.views.MyDialog;

/**
 * Extends the permission helper activity so that onCreate can call askCompactPermission and get
 * the answer through a PermissionResult callback.
 */
public class BecomeModel extends ActivityManagePermission {
    Activity m_activity;
    private TransparentProgressDialog pd;
    String title;
    String call_type;
    ImageView imageTop;
    ImageView imageRight;
    ImageView imageLeft;
    Uri new_image_uri;
    EditText et_name;
    EditText et_surname;
    EditText et_email;
    TextView tv_birthday;
    EditText et_heigh;
    TextView spinner;
    LinearLayout popupLy;
    PopupWindow popupWindow;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    String date;
    String new_image_name = "";
    String new_image_path = "";
    /**
     * Index 0 is the top photo, 1 the right and 2 the left; entries are only replaced through set,
     * so the size stays at three and Connection sends three files.
     */
    ArrayList<Image> mSelectedImageList;
    /**
     * image1 to image3 become "1" once their slot is filled; the photo click handlers test them
     * for null.
     */
    String image1 = null;
    String image2 = null;
    String image3 = null;
    /**
     * Slot that the next picker result fills: 1 top, 2 right, 3 left; at 0 a result fills no slot.
     */
    int imageControl = 0;
    private Bitmap bitmap;
    public static MultipartBody.Part fileToUpload;
    public static RequestBody filename;
    public static RequestBody filename1;
    public static RequestBody filename2;
    String image_name;
    String image_path;
    String s_name;
    String s_surname;
    String s_email;
    String s_birthday;
    String s_heigh;
    /**
     * Set only by the birthday picker and null until a date is chosen, which blocks saving.
     */
    String selected_birthday;
    /**
     * Name of the tapped country row; while it is null, saving is refused.
     */
    String selected_country;
    /**
     * Replaced as a whole when Connection1 finishes; the adapter reads this field on every call,
     * so it sees the new list after notifyDataSetChanged.
     */
    ArrayList<CountryItem> country_results = new ArrayList<CountryItem>();
    private BecomeModel.lazy adapter;
    /**
     * Raw country records: the decoded part1 value split on [##].
     */
    String[] countryPart1;
    /**
     * Decoded part1 status and part2 message of the submit reply, written by Connection in the
     * background and read in its onPostExecute.
     */
    String sendPart1;
    String sendPart2;
    String send_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.m_activity = this;
        this.title = this.getIntent().getStringExtra("title");
        this.call_type = this.getIntent().getStringExtra("call_type");
        // Shown only when saving starts and dismissed at the end of either background task.
        this.pd = new TransparentProgressDialog(this.m_activity, "", true);
        this.setContentView(R.layout.z_become_model);
        this.imageTop = this.findViewById(R.id.img_photo1);
        this.imageRight = this.findViewById(R.id.img_photo2);
        this.imageLeft = this.findViewById(R.id.img_photo3);
        this.et_name = this.findViewById(R.id.et_name);
        this.et_surname = this.findViewById(R.id.et_surname);
        this.et_email = this.findViewById(R.id.et_email);
        this.et_heigh = this.findViewById(R.id.et_height);
        this.tv_birthday = this.findViewById(R.id.tv_birthday);
        this.spinner = this.findViewById(R.id.spinner);
        this.popupLy = this.findViewById(R.id.popupLy);
        // One entry per photo slot, null until that slot's picker returns an image.
        this.mSelectedImageList = new ArrayList(Collections.nCopies(3, null));
        this.mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                BecomeModel.this.date = dayOfMonth + "-" + month + "-" + year;
                BecomeModel.this.tv_birthday.setText(BecomeModel.this.date);
            }
        };
        // The top bar views looked up below belong to the layout inflated here, so those lookups
        // must come after inflate().
        ViewStub stub = this.findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_oval_txt_but);
        stub.inflate();
        MyTextView tv_top_name = this.findViewById(R.id.tv_baslik);
        tv_top_name.setTextColor(this.getResources().getColor(R.color.a_white11));
        tv_top_name.setText(this.getResources().getString(R.string.s_basvuru));
        ImageView  img_top_left = this.findViewById(R.id.img_left);
        img_top_left.setImageResource(R.drawable.b_ic_prew_white);
        MyTextView tv_top_right = this.findViewById(R.id.tv_right);
        tv_top_right.setText(this.getString(R.string.s_save));
        tv_top_right.setTextColor(this.getResources().getColor(R.color.a_white11));
        this.findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BecomeModel.this.finish();
            }
        });
        this.imageTop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A picker opens only while at least one of the three slots is still null, so
                // once all three slots hold a photo no picker opens again.
                if (BecomeModel.this.image1 == null || BecomeModel.this.image2 == null || BecomeModel.this.image3 == null) {
                    BecomeModel.this.showImagePicker();
                    // Setting the slot after start() still works, because the picker's result
                    // comes back later through onActivityResult on this thread, which reads
                    // imageControl to choose the slot.
                    BecomeModel.this.imageControl = 1;
                }

            }
        });
        this.imageRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (BecomeModel.this.image1 == null || BecomeModel.this.image2 == null || BecomeModel.this.image3 == null) {
                    BecomeModel.this.showImagePicker();
                    BecomeModel.this.imageControl = 2;
                }

            }
        });
        this.imageLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (BecomeModel.this.image1 == null || BecomeModel.this.image2 == null || BecomeModel.this.image3 == null) {
                    BecomeModel.this.showImagePicker();
                    BecomeModel.this.imageControl = 3;
                }

            }
        });
        tv_top_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Needs an image in each of the three slots.
                if (!BecomeModel.this.mSelectedImageList.contains(null)) {
                    BecomeModel.this.s_name = BecomeModel.this.et_name.getText().toString().trim();
                    BecomeModel.this.s_surname = BecomeModel.this.et_surname.getText().toString().trim();
                    BecomeModel.this.s_email = BecomeModel.this.et_email.getText().toString().trim();
                    BecomeModel.this.s_heigh = BecomeModel.this.et_heigh.getText().toString().trim();
                    // Text made only of spaces counts as empty because of trim(); birthday and
                    // country are checked for null because only their pickers set them.
                    if (!BecomeModel.this.s_name.isEmpty() && !BecomeModel.this.s_surname.isEmpty() && !BecomeModel.this.s_email.isEmpty() && !BecomeModel.this.s_heigh.isEmpty() && BecomeModel.this.selected_birthday != null  && BecomeModel.this.selected_country != null) {
                        BecomeModel.this.pd.show();
                        // The progress dialog is shown before the task starts and dismissed in
                        // Connection.onPostExecute.
                        new BecomeModel.Connection().execute();
                    } else {
                        APP.show_status(BecomeModel.this.m_activity, 2, BecomeModel.this.getResources().getString(R.string.s_please_add_all));
                    }
                } else {
                    APP.show_status(BecomeModel.this.m_activity, 2, BecomeModel.this.getResources().getString(R.string.s_please_add_all));
                }

            }
        });
        this.tv_birthday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BecomeModel.this.showCalender();
            }
        });
        this.mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months count from 0, so one is added; 5 March 2000 arrives as month 2
                // and is stored as "5/3/2000".
                month += 1;
                String date = dayOfMonth + "/" + month + "/" + year;
                BecomeModel.this.tv_birthday.setText(date);
                BecomeModel.this.selected_birthday = date;
            }
        };

        // Starts the country load at once; if the list is opened before the load ends, it starts
        // empty and fills when the task finishes.
        new Connection1().execute();

        // Asks for write storage access; all three callbacks are empty, so the rest of the screen
        // behaves the same whatever the answer.
        askCompactPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResult() {

            //This method is called when permission is granted
            @Override
            public void permissionGranted() {
            }

            //This method is called when the permission is denied
            @Override
            public void permissionDenied() {
            }

            //This method is called when the permission is forever denied
            @Override
            public void permissionForeverDenied() {
            }
        });

        this.spinner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the keyboard so that it does not cover the country list.
                BecomeModel.this.hideKeyboard(BecomeModel.this.spinner);
                BecomeModel.this.countryPopup();
            }
        });

    }

    /**
     * Uses the window token of the given view to close the soft keyboard; flag 0 adds no extra
     * condition.
     */
    private void hideKeyboard(TextView editText) {
        InputMethodManager imm = (InputMethodManager)BecomeModel.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Picks one image without videos; the result is delivered to onActivityResult, where
     * ImagePicker.shouldHandle recognises it.
     */
    private void showImagePicker() {
        ImagePicker.create(this).includeVideo(false).single().limit(1)
                .start(); // start image picker activity
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results that the picker does not claim skip this whole block.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            List<Image> images = ImagePicker.getImages(data);
            // In single mode this is the same image as images.get(0); its path names the file used
            // for the form part.
            Image image = ImagePicker.getFirstImageOrNull(data);
            Logger.L("PATH: " + image.getPath());
            String imagePath = image.getPath();
            File file = new File(imagePath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            fileToUpload = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            // Each image replaces the one in its slot, and the slot counts as taken only now; the
            // upload uses slot order (file0, file1, file2).
            if (images != null && !images.isEmpty()) {
                if (imageControl == 1) {
                    // Decodes the chosen file straight into the slot's preview.
                    imageTop.setImageBitmap(BitmapFactory.decodeFile(images.get(0).getPath()));
                    filename = RequestBody.create(MediaType.parse("text/plain"), file.getName());
                    mSelectedImageList.set(0, images.get(0));
                    image1 = "1";
                }else if (imageControl == 2) {
                    imageRight.setImageBitmap(BitmapFactory.decodeFile(images.get(0).getPath()));
                    filename1 = RequestBody.create(MediaType.parse("text/plain"), file.getName());
                    mSelectedImageList.set(1, images.get(0));
                    image2 = "1";
                }else if (imageControl == 3) {
                    imageLeft.setImageBitmap(BitmapFactory.decodeFile(images.get(0).getPath()));
                    filename2 = RequestBody.create(MediaType.parse("text/plain"), file.getName());
                    mSelectedImageList.set(2, images.get(0));
                    image3 = "1";
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a new adapter and list view on every call, reading country_results as they stand.
     */
    public void countryPopup() {
        this.adapter = new BecomeModel.lazy();
        View popupView = this.getLayoutInflater().inflate(R.layout.a_my_list_alert_dialog, null);
        // The popup window wraps its content; setFocusable lets it take focus.
        this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setFocusable(true);
        JazzyListView list = popupView.findViewById(R.id.listview);
        list.setDividerHeight(1);
        list.setAdapter(this.adapter);
        ImageView close = popupView.findViewById(R.id.pop_close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BecomeModel.this.popupWindow.dismiss();
                BecomeModel.this.popupLy.removeAllViews();
            }
        });
        // The list appears by being added to popupLy; the close button and a row tap both clear
        // popupLy to remove it.
        this.popupLy.addView(popupView);
    }

    private void showCalender() {
        GregorianCalendar gcal = new GregorianCalendar();
        gcal.add(Calendar.YEAR, -2);
        gcal.getTime();
        // The dialog shows only day, month and year, and the chosen date is stored as dd-MM-yyyy,
        // so 5 March 2000 becomes "05-03-2000".
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        (new SingleDateAndTimePickerDialog.Builder(this.m_activity)).backgroundColor(Color.BLACK).mainColor(Color.WHITE).titleTextColor(Color.WHITE).bottomSheet().curved().displayMinutes(false).displayHours(false).displayDays(false).displayMonth(true).displayYears(true).displayDaysOfMonth(true).title(this.getString(R.string.s_birthday)).listener(new SingleDateAndTimePickerDialog.Listener() {
            public void onDateSelected(Date date) {
                BecomeModel.this.tv_birthday.setText(dateFormat.format(date));
                // Shown text and the value checked before saving are the same formatted string.
                BecomeModel.this.selected_birthday = dateFormat.format(date);
            }
        }).display();
    }

    public void fillCountry() {
    }

    /**
     * Loads the country list from the server in the background, parses the XML reply into
     * CountryItem objects and hands them to the screen.
     */
    class Connection1 extends AsyncTask<String, Void, String> {
        // Filled in the background and handed to the adapter on the main thread in onPostExecute,
        // so an open country list never reads a list that is still changing.
        final ArrayList<CountryItem> loaded = new ArrayList<CountryItem>();

        protected String doInBackground(String... params) {
            List<Pair<String, String>> nameValuePairs = new ArrayList();
            // Sends the signed-in user's id, or "0" when there is no user, base64 encoded like the
            // other params.
            nameValuePairs.add(new Pair("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            nameValuePairs.add(new Pair("param2", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair("param3", APP.base64Encode("A")));
            // A null result or the text "fail" counts as failure and returns "false".
            String result = APP.post1(nameValuePairs, APP.path + "/" + "get_country.php");
            if (result != null && !result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new ByteArrayInputStream(result.getBytes()));

                    // Every pass reads the same part1 element, so with several rows the last write
                    // wins; with no row countryPart1 keeps its earlier value, which is null on the
                    // first load and throws into the catch, giving "false".
                    for(int rowCounter = 0; rowCounter < doc.getElementsByTagName("row").getLength(); ++rowCounter) {
                        BecomeModel.this.countryPart1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    }

                    // An empty part1 splits into a single "" entry, which yields no items but
                    // still returns "true".
                    if (!BecomeModel.this.countryPart1[0].contentEquals("")) {
                        for(int i = 0; i < BecomeModel.this.countryPart1.length; ++i) {
                            // Fields are split on [#], and any missing field becomes "", so
                            // "a[#]b" gives the arguments "a", "b", "" and "".
                            String[] array = BecomeModel.this.countryPart1[i].split("\\[#\\]");
                            CountryItem item = new CountryItem(array.length > 0 ? array[0] : "", array.length > 1 ? array[1] : "", array.length > 2 ? array[2] : "", array.length > 3 ? array[3] : "");
                            loaded.add(item);
                        }
                    }

                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        /**
         * Runs on the main thread, so the list is swapped and the adapter notified there.
         */
        protected void onPostExecute(String result) {
            if (BecomeModel.this.pd != null) {
                BecomeModel.this.pd.dismiss();
            }

            // Assigned even on failure, so a failed load leaves only the rows parsed before the
            // error, none if the request failed.
            BecomeModel.this.country_results = loaded;
            if (BecomeModel.this.adapter != null) {
                BecomeModel.this.adapter.notifyDataSetChanged();
            }

            if (!result.contentEquals("true")) {
                APP.show_status(BecomeModel.this.m_activity, 1, BecomeModel.this.getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }
    }

    /**
     * Adapter for the country list; it keeps no copy and reads country_results on every call.
     */
    public class lazy extends BaseAdapter {
        private LayoutInflater inflater = null;

        public lazy() {
            this.inflater = LayoutInflater.from(BecomeModel.this.m_activity);
        }

        public int getCount() {
            return BecomeModel.this.country_results.size();
        }

        public CountryItem getItem(int position) {
            return BecomeModel.this.country_results.get(position);
        }

        /**
         * A row's id is its position.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            BecomeModel.lazy.ViewHolder holder;
            final CountryItem item = BecomeModel.this.country_results.get(position);
            // A row layout is inflated only when no recycled view is given; its ViewHolder is kept
            // in the view's tag.
            if (convertView == null) {
                holder = new BecomeModel.lazy.ViewHolder();
                vi = this.inflater.inflate(R.layout.c_item_country, null);
                holder.name = vi.findViewById(R.id.name);
                holder.code = vi.findViewById(R.id.code);
                holder.img = vi.findViewById(R.id.imgg);
                vi.setTag(holder);
            } else {
                holder = (BecomeModel.lazy.ViewHolder)vi.getTag();
            }

            holder.name.setText(item.getName());
            holder.code.setText(item.getCode());
            // The icon text is parsed as a URI for the drawee view to load.
            holder.img.setImageURI(Uri.parse(item.getIcon()));
            vi.setBackground(BecomeModel.this.getResources().getDrawable(R.drawable.but_black));
            // The listener is set again on each bind, so a recycled row uses its current position
            // and item.
            vi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The chosen name becomes selected_country, which saving requires, and the
                    // list is closed the same way as with the close button.
                    BecomeModel.this.selected_country = String.valueOf(BecomeModel.this.country_results.get(position).getName());
                    BecomeModel.this.spinner.setText(item.getName());
                    BecomeModel.this.popupWindow.dismiss();
                    BecomeModel.this.popupLy.removeAllViews();
                }
            });
            return vi;
        }

        public class ViewHolder {
            MyTextView name;
            MyTextView code;
            SimpleDraweeView img;
        }
    }

    /**
     * Uploads the form and the three photos as one multipart request, then maps the XML reply to
     * "true", "error" or "false" for onPostExecute.
     */
    private class Connection extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            MultipartBody.Part[] fileToUpload = new MultipartBody.Part[mSelectedImageList.size()];

            RequestBody filename = null;
            MultipartBody.Part body;
            for (int index = 0; index < mSelectedImageList.size(); index++) {
                // The save button runs this task only when no slot is null, so every getPath call
                // here has an image.
                String imagePath = mSelectedImageList.get(index).getPath();
                File file = new File(imagePath);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

                body = MultipartBody.Part.createFormData("file"+index, file.getName(), requestFile);
                filename = RequestBody.create(MediaType.parse("text/plain"), file.getName());

                fileToUpload[index] = body;
            }

            // Each text value is base64 encoded before it is added as a form field.
            MultipartRequest r = new MultipartRequest(m_activity);
            r.addString("param1", APP.base64Encode(APP.language_id));
            r.addString("param2", APP.base64Encode(s_name));
            r.addString("param3", APP.base64Encode(s_surname));
            r.addString("param4", APP.base64Encode(s_email));
            r.addString("param5", APP.base64Encode(selected_birthday));
            // Photo count, which is the slot list size of three.
            r.addString("param6", APP.base64Encode(String.valueOf(mSelectedImageList.size())));
            r.addString("param7", APP.base64Encode(APP.language_id));
            r.addString("param8", APP.base64Encode("A"));
            r.addString("param9", APP.base64Encode(selected_country));
            r.addString("param10", APP.base64Encode(s_heigh));
            r.addString("param11", APP.base64Encode(APP.device_id));
            // Parts are named file0 to fileN-1 in slot order.
            if (mSelectedImageList.size() > 0) {
                for (int index = 0; index < mSelectedImageList.size(); index++) {
                    // Each slot's file is sent under its index name with the path and name of the
                    // picked image.
                    r.addFile("file"+index, mSelectedImageList.get(index).getPath(), mSelectedImageList.get(index).getName());
                }
            }


            // A null response or the text "fail" counts as failure and returns "false".
            String response = r.execute(APP.path + "/send_bocome_models.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new ByteArrayInputStream(response.getBytes()));

                    // As with the country load, the last row's part1 and part2 win; with no row,
                    // the earlier values stay, and a null part1 throws into the catch.
                    for(int rowCounter = 0; rowCounter < doc.getElementsByTagName("row").getLength(); ++rowCounter) {
                        BecomeModel.this.sendPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                        BecomeModel.this.sendPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                    }

                    // "OK" becomes "true", "FAIL" becomes "error" and any other status "false";
                    // part2 holds the message shown for the first two.
                    if (BecomeModel.this.sendPart1.contentEquals("OK")) {
                        return "true";
                    } else if (BecomeModel.this.sendPart1.contentEquals("FAIL")) {
                        return "error";
                    } else {
                        return "false";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }


        /**
         * Always closes the progress dialog, then reports one of three outcomes.
         */
        protected void onPostExecute(String result) {
            if (BecomeModel.this.pd != null) {
                BecomeModel.this.pd.dismiss();
            }

            if (result.contentEquals("true")) {
                // On success the server's message is shown, and pressing OK closes both the dialog
                // and this screen.
                MyDialog alert = new MyDialog(BecomeModel.this.m_activity, BecomeModel.this.getString(R.string.s_cong), BecomeModel.this.sendPart2, BecomeModel.this.getString(R.string.s_ok), false);
                alert.setPositiveClicl(new View.OnClickListener() {
                    public void onClick(View view) {
                        alert.dismiss();
                        BecomeModel.this.finish();
                    }
                });
                alert.show();
            }  else if (result.contentEquals("error")) {
                // A FAIL status shows the server's own message and keeps the form open for another
                // try.
                APP.show_status(BecomeModel.this.m_activity, 2, BecomeModel.this.sendPart2);
            } else {
                // Any other outcome, including parse errors, shows a general connection error
                // message.
                APP.show_status(BecomeModel.this.m_activity, 1, BecomeModel.this.getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }
    }

}
