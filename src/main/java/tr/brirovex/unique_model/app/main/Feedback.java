/*
 * Loads a rating form from the server, shows one star-rating row per question, lets the user
 * attach a camera photo, and posts the answers. onCreate wires the header buttons and photo
 * picker, then starts Connection, whose background work fills formPart1 to formPart4; when it
 * returns "true", its onPostExecute calls componenets to inflate the rows into lay_form. The send
 * button joins every row's rating into one string and runs Connection2. Connection2 uploads that
 * string with the message, user details, location and, if is_have_image is set, the file that
 * onActivityResult recorded. Both tasks share pd, which is shown before execute and dismissed in
 * onPostExecute.
 */
package tr.brirovex.unique_model.app.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.core.util.Pair;

import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.w3c.dom.Document;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

import tr.brirovex.extras.ActionEditText;
import tr.brirovex.extras.MultipartRequest;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;
import tr.brirovex.views.MyAlertDialog;
import tr.brirovex.views.MyZoomImageDialog;

public class Feedback extends ActivityManagePermission {

	Activity m_activity;
	MyTextView tv_baslik,tv_right;
	/**
	 * Face images for ratings 1 to 5, read at index rating-1 by the rating listeners in
	 * componenets.
	 */
	int[] smiles={R.drawable.rat1,R.drawable.rat2,R.drawable.rat3,R.drawable.rat4,R.drawable.rat5};
	ImageView img_left,img_photo;
	/**
	 * Chooses whether Connection2 sends SETIMG and attaches the file, or sends NOIMG; only
	 * onActivityResult sets it to true.
	 */
	public boolean is_have_image=false;
	/**
	 * Last captured photo; while it is null, tapping the photo opens the camera directly instead
	 * of the change/view dialog.
	 */
	private Bitmap bitmap;
	/**
	 * Filled by Connection: the form title, the questions split on "[#]", and two "-"-separated
	 * lists whose first entries componenets drops.
	 */
	private String formPart1;
	public String[] formPart2,formPart3,formPart4;
	private TransparentProgressDialog pd;
	private LinearLayout top_left,lay_form;
	/**
	 * rating is rebuilt at each send as comma-joined whole star values, one per form row.
	 */
	public String rating,message,ratePart1,ratePart2;
	public String respPart1,respPart2,respPart3;
  private ActionEditText et_message;
	/**
	 * sendPart1 is the server's status word and sendPart2 the text shown to the user after
	 * sending.
	 */
	private String sendPart1,sendPart2;
	/**
	 * Set in onActivityResult and read by Connection2 to name and locate the uploaded file.
	 */
	String new_image_name = "", new_image_path = "";
	EZPhotoPickStorage ezPhotoPickStorage;
	Uri new_image_uri; 
	String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_activity=this;
		is_have_image=false;
		
		pd = new TransparentProgressDialog(m_activity, "", true);
		
		setContentView(R.layout.z_feedback);
		
		ViewStub stub=findViewById(R.id.lay_stub);
		stub.setLayoutResource(R.layout.b_top_img_txt_oval_txt_but);
		stub.inflate();
		
		ezPhotoPickStorage=new EZPhotoPickStorage(m_activity);
		
		tv_baslik=findViewById(R.id.tv_baslik);
		tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));
		tv_baslik.setText(getString(R.string.s_feedback));
		
		rating="";message="";
		
		top_left=findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The back control ends the screen with RESULT_CANCELED and sends nothing.
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED,returnIntent);
				finish();
			}
		});
		
		
		tv_right=findViewById(R.id.tv_right);
		tv_right.setText(getString(R.string.s_send));
		tv_right.setBackgroundResource(R.drawable.but_oval_str_white_main);
		tv_right.setTextColor(getResources().getColor(R.color.a_black11));
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The message is read only at send time, so edits up to the tap are included.
				message=et_message.getText().toString();
				
				rating="";
				
				// One rating per row that componenets added, in the order of formPart2; with no
				// form loaded there is none. Ratings 3, 5 and 1 give "3,5,1".
				for(int i=0;i<lay_form.getChildCount();i++)
				{
					MaterialRatingBar rate_star=(MaterialRatingBar)lay_form.getChildAt(i).findViewById(R.id.rating_bar);
					float rate=rate_star.getRating();
					
					if(i==0)
					{
						rating=String.valueOf((int)rate);
					}
					else
					{
						rating=rating+","+String.valueOf((int)rate);
					}
				}
				
				// Connection2.onPostExecute dismisses this dialog whatever the result.
				pd.show();
				new Connection2().execute();
			}
		});
		
		
		img_left=findViewById(R.id.img_left);
		img_left.setImageResource(R.drawable.b_ic_prew_white);
		
		img_photo = findViewById(R.id.img_photo);

		img_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// No photo yet goes straight to the camera; with a photo, the dialog offers
				// viewing or retaking.
				if(bitmap == null) {
					EZPhotoPickConfig config = new EZPhotoPickConfig();
					config.photoSource = PhotoSource.CAMERA;
					config.storageDir = APP.file_prefix;
					config.needToAddToGallery = true;
					config.exportingSize = 1000;
					EZPhotoPick.startPhotoPickActivity(m_activity, config);
				}
				else{
					MyAlertDialog alert = new MyAlertDialog(
							m_activity,
							R.drawable.b_ic_add_photo_main,
							getString(R.string.s_photo),
							getString(R.string.s_photo_desc),
							getString(R.string.s_photo_change),
							getString(R.string.s_photo_view),true);
					// The negative button shows the current bitmap in a zoom dialog; the positive
					// one retakes with the same camera settings.
					alert.setNegativeClicl(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alert.dismiss();
							MyZoomImageDialog dialog = new MyZoomImageDialog(m_activity,title,"",bitmap,false);
							dialog.show();
						}
					});
					alert.setPositiveClicl(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alert.dismiss();
							EZPhotoPickConfig config = new EZPhotoPickConfig();
							config.photoSource = PhotoSource.CAMERA;
							config.storageDir = APP.file_prefix;
							config.needToAddToGallery = true;
							config.exportingSize = 1000;
							EZPhotoPick.startPhotoPickActivity(m_activity, config);
						}
					});
					alert.show();
				}

			}
		});

		
		lay_form=findViewById(R.id.lay_form);
		// Clearing matters because the send loop casts each child's rating_bar, so only rows from
		// componenets may be present.
		lay_form.removeAllViews();
		
		et_message=findViewById(R.id.et_message);
		
		// The permission callbacks are empty, so the answer does not change the screen's flow.
		askCompactPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResult() {
			@Override
			public void permissionGranted() {}
			@Override
			public void permissionDenied() {}
			@Override
			public void permissionForeverDenied() {}
		});


		// Connection.onPostExecute dismisses this dialog, then builds the form or reports the
		// outcome.
		pd.show();
		new Connection().execute("");
	}
	
	/**
	 * Builds one row per question; it needs all four form fields set, so it runs only after
	 * Connection returns "true".
	 */
	private void componenets()
	{
	
		tv_baslik.setText(formPart1);
		
		// Both lists lose their first entry; a formPart3 of six entries gives five star labels and
		// five stars. The loop indexes formPart4 by formPart3's length, so formPart4 must be at
		// least as long.
		String[] part3=new String[formPart3.length-1];
		String[] part4=new String[formPart4.length-1];
		for(int i=1;i<formPart3.length;i++)
		{
			part3[i-1]=formPart3[i];
			part4[i-1]=formPart4[i];
		}
		

		for(int i=0;i<formPart2.length;i++)
		{
			LayoutInflater mInflater1=LayoutInflater.from(Feedback.this);
			View view=mInflater1.inflate(R.layout.c_item_feedback,null,false);
			ImageView img_smile=view.findViewById(R.id.img_smile);
			MyTextView tv1=view.findViewById(R.id.tv1);
			tv1.setText(Html.fromHtml(formPart2[i]));
			final MyTextView tv2=view.findViewById(R.id.tv2);
			// The first description belongs to rating 1, the value each row starts at.
			tv2.setText(part4[0]);
			final MaterialRatingBar rate=view.findViewById(R.id.rating_bar);
			rate.setNumStars(part3.length);
			
			final String[] smile_desc=part4;
			// Values below 1 are pushed back to 1; otherwise the rating is truncated and used at
			// index rating-1, so 3.0 shows smile_desc[2] and smiles[2].
			rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
			{
				public void onRatingChanged(RatingBar ratingBar, float rating1, boolean fromUser) 
				{
					if(rating1<1)
					{
						ratingBar.setRating(1);
					}
					else
					{
						int rating=(int)rating1;
						tv2.setText(smile_desc[rating-1]);
						img_smile.setImageResource(smiles[rating-1]);
					}
				}
			});
			// Setting this after the listener is attached starts every row at one star, so no row
			// is sent as 0.
			rate.setRating(1);
			
			// Refreshes the face and label from the rating held before this event, then passes the
			// event to the bar so dragging still works.
			rate.setOnTouchListener(new View.OnTouchListener() 
			{
		        public boolean onTouch(View v, MotionEvent event)
		        {
		        	float rating1=rate.getRating();
					if(rating1<1)
					{
						rate.setRating(1);
					}
					else
					{
						int rating=(int)rating1;
						tv2.setText(smile_desc[rating-1]);
						img_smile.setImageResource(smiles[rating-1]);
					}
					return rate.onTouchEvent(event);
		        }
		    });
			
			lay_form.addView(view);
		}

		
	}
	
	/**
	 * Fetches the form, posting the user id ("0" with no signed-in user), the language id and "A",
	 * all base64-encoded. It returns "false", "empty" or "true" to onPostExecute.
	 */
	private class Connection extends AsyncTask<String, Void, String>
	{
		
		@Override
		protected String doInBackground(String... params)
		{
			List<Pair<String, String>> postParams = new ArrayList<Pair<String,String>>();
			postParams.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
			postParams.add(new Pair<String, String>("param2", APP.base64Encode(APP.language_id)));
			postParams.add(new Pair<String, String>("param3", APP.base64Encode("A")));
			String result1 = APP.post1(postParams, APP.path+"/feedback/get_feedback.php");
			// A null or "fail" reply becomes "false", shown as a connection error.
			if(result1==null || result1.contentEquals("fail"))
			{
				return "false";
			}
			else
			{

				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(result1.getBytes()));

					// Each pass reads the document's part elements again. With no row element the
					// fields keep their old values, and if they are still null the check below
					// throws and the catch returns "false".
					for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {

						formPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
						formPart2 = APP.base64Decode(APP.getElement(doc, "part2")).split("\\[#\\]");
						formPart3 = APP.base64Decode(APP.getElement(doc, "part3")).split("-");
						formPart4 = APP.base64Decode(APP.getElement(doc, "part4")).split("-");
					}
					
					// An empty first question means no active form; an empty decoded part2 splits
					// into one empty string.
					if(formPart2[0].contentEquals(""))
					{
						return "empty";
					}
					else
					{
				       	return "true";
					}
					
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					return "false";
				}
			}
		}
        protected void onPostExecute(String result) 
		{
        	
			if(pd!=null)
			{
				pd.dismiss();
			}
			
        	if(result.contentEquals("true"))
        	{
        		
        		componenets();
        		
        	}
        	else if(result.contentEquals("empty"))
        	{	
        		// The activity finishes only after the user dismisses the no-form notice.
        		APP.show_status_with_dismiss(m_activity,2, getString(R.string.s_no_active_form),new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						finish();
					}
				});
        	}
        	else
        	{
        		 // On any other failure the screen stays open with an error and no form rows.
        		 APP.show_status(m_activity,1,getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        	}
        	
        }
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result, such as a cancelled retake, leaves bitmap and the shown image
		// unchanged, so the photo already taken, if any, is still sent.
		if(resultCode!=RESULT_OK)
		{
			is_have_image=bitmap!=null;
			return;
		}

		if (requestCode == EZPhotoPick.PHOTO_PICK_CAMERA_REQUEST_CODE || requestCode == 9067) {
			try
			{
				// The bitmap comes from the latest stored photo, while name and path come from the
				// intent and APP.file_prefix, so Connection2 uploads that stored file.
				bitmap = new EZPhotoPickStorage(this).loadLatestStoredPhotoBitmap();
				is_have_image = true;
				new_image_name = data.getStringExtra(EZPhotoPick.PICKED_PHOTO_NAME_KEY);
				new_image_path = ezPhotoPickStorage.getAbsolutePathOfStoredPhoto(APP.file_prefix, new_image_name);
				new_image_uri = Uri.fromFile(new File(new_image_path));
				img_photo.setImageURI(new_image_uri);
			}
			catch(IOException io){
				io.printStackTrace();
				// A failed load clears the flag, so no file is attached.
				is_have_image=false;
			}

		}

	}

	/**
	 * Sends the feedback as a multipart request and maps the reply to "true", "error" or "false"
	 * for onPostExecute.
	 */
	private class Connection2 extends AsyncTask<String, Void, String>
	{
		
		@Override
		protected String doInBackground(String... params)
		{
			// Coordinates stay 0 when APP.mLocationManager is null.
			double lat = 0, lon = 0;
			if(APP.mLocationManager != null)
			{
				lat = APP.lat;
				lon = APP.lon;
			}


			MultipartRequest m = new MultipartRequest(m_activity);
			m.addString("param1", APP.base64Encode(APP.language_id));
			m.addString("param2", APP.base64Encode(rating));
			m.addString("param3", APP.base64Encode(message));
			// As in Connection, with no signed-in user the id is "0"; the details are then empty.
			m.addString("param4", APP.base64Encode(APP.main_user != null ? APP.main_user.name+" "+APP.main_user.surname : ""));
			m.addString("param5", APP.base64Encode(APP.main_user != null ? APP.main_user.email : ""));
			m.addString("param6", APP.base64Encode(APP.main_user != null ? APP.main_user.mobile : ""));
			// This flag must match the addFile condition below, so the server expects a file part
			// only when one is sent.
			m.addString("param10", APP.base64Encode(is_have_image ? "SETIMG" : "NOIMG"));
			m.addString("param11", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0"));
			m.addString("param12", APP.base64Encode(lat + ""));
			m.addString("param13", APP.base64Encode(lon + ""));
			m.addString("param14", APP.base64Encode("A"));
			if(is_have_image)
			{
				m.addFile("file", new_image_path,new_image_name);
			}
			String result = m.execute(APP.path+"/feedback/send_feedback.php");

			if(result==null || result.contentEquals("fail"))
			{
				return "false";
			}
			else
			{

				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(result.getBytes()));

					for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {

						sendPart1=APP.base64Decode(APP.getElement(doc, "part1"));
						sendPart2=APP.base64Decode(APP.getElement(doc, "part2"));
					}

					// "OK" shows sendPart2 as a success, "FAIL" shows it as type 2, and any other
					// word gives the generic connection error.
					if(sendPart1.contentEquals("OK"))
					{
						return "true";
					}
					else if(sendPart1.contentEquals("FAIL"))
					{
						return "error";
					}
					else
					{
				       	return "false";
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return "false";
				}
			}
		}
        protected void onPostExecute(String result)
		{

			if(pd!=null)
			{
				pd.dismiss();
			}
			
        	if(result.contentEquals("true"))
        	{
        		
        		APP.show_status(m_activity, 0, sendPart2);
        		
        	}
        	else if(result.contentEquals("error"))
        	{	
        		APP.show_status(m_activity, 2, sendPart2);
        	}
        	else
        	{
        		 APP.show_status(m_activity,1,getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        	}
        	
        }
	}

}
