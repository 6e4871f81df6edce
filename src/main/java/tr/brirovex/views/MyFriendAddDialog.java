/*
 * Shows a person's photo, name and city with actions to send them a friend request or to close the
 * dialog. Tapping the photo opens it in a zoom dialog. Tapping send shows a progress dialog and
 * starts a Connection task. That task posts four base64-encoded parameters, parses the XML reply
 * and hands one of the strings true, error or false to onPostExecute on the main thread. The
 * server's error text reaches the main thread through the sendPart2 field.
 */
package tr.brirovex.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.FindFriendsItem;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;

public class MyFriendAddDialog extends Dialog {
	Activity m_activity;
    TransparentProgressDialog pd;
    FindFriendsItem item;
    private String sendPart1, sendPart2;

    public MyFriendAddDialog(final Activity activity, final FindFriendsItem item) {
        super(activity,android.R.style.Theme_Black_NoTitleBar);
        this.m_activity = activity;
        this.item = item;
		// Created once with the dialog and shown before each request starts, so onPostExecute can
		// hide it.
		pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.a_my_friend_add_dialog);
       
        SimpleDraweeView img = findViewById(R.id.img);
        img.setImageURI(item.getImage());
        img.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) 
			{
					MyZoomImageDialog dialog = 
						new MyZoomImageDialog(m_activity, item.getName(), item.getImage(), null, true);
					dialog.show();
			}
        });

        TextView value = findViewById(R.id.name);
        value.setText(item.getName());

        value = findViewById(R.id.desc);
        value.setText(item.getCity());
        
        LinearLayout ldoit = findViewById(R.id.lay_send);
        ldoit.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
				// Each tap shows the spinner and runs a new task; the dialog stays open until the
				// reply arrives.
				pd.show();
				new Connection().execute();
			}
		});

        LinearLayout lclose = findViewById(R.id.lay_close);
        lclose.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
				dismiss();
			}
		});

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
     * Lets the caller react when the dialog closes, including the close that follows a successful
     * request.
     */
    public void setCustomDismiss(DialogInterface.OnDismissListener onDismissListener)
    {
    	setOnDismissListener(onDismissListener);
    }
    
    class Connection extends AsyncTask<String, Void, String> {
    	@Override
    	protected String doInBackground(String... params) {
    		List<Pair<String, String>> xmlPosts = new ArrayList<Pair<String, String>>();
			// The four posted values, all base64-encoded, are the current user's id, the target
			// person's id, the language id and a fixed A.
			xmlPosts.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user.id)));
			xmlPosts.add(new Pair<String, String>("param2", APP.base64Encode(item.getId())));
			xmlPosts.add(new Pair<String, String>("param3", APP.base64Encode(APP.language_id)));
			xmlPosts.add(new Pair<String, String>("param4", APP.base64Encode("A")));
			String response = APP.post1(xmlPosts, APP.path+"/friendship_services/send_friend_request.php");
  		
    		// A null reply or the literal text fail skips parsing and yields false.
    		if (response != null && !response.contentEquals("fail"))
			{
				try
				{
					// The reply's bytes are parsed into a DOM document, and any parse failure
					// lands in the catch below.
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
		      		Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
		      		
		      		sendPart1 = null;
		      		NodeList nodelist = doc.getElementsByTagName("row");
		      		// Every pass reads the same document-wide values, so several rows just repeat
		      		// the same assignments.
		      		for(int i = 0 ; i < nodelist.getLength()  ; i++)
					{
		      			// Looked up in the whole document rather than in the current row. With no
		      			// row elements, part1 stays null.
		      			sendPart1 = APP.getElement(doc, "part1");
		      			sendPart1 = APP.base64Decode(sendPart1);
		      			
		      			sendPart2 = APP.getElement(doc, "part2");
		      			sendPart2 = APP.base64Decode(sendPart2);
					}
		      		
		      		// Only a decoded part1 of exactly OK counts as success. Any other text returns
		      		// error, so part2 is shown to the user. A null part1 throws here, and the
		      		// catch turns that into false.
		      		if (sendPart1.contentEquals("OK"))
	      				return "true";
	      			else
	      				return "error";
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					return "false";
				}
			}
			return "false";
    	}

	    @Override
	    protected void onPostExecute(String response)
	    {
			if (pd != null)
				pd.dismiss();
	    	// On success the dialog closes, which fires any listener set through setCustomDismiss.
	    	if (response.contentEquals("true"))
	    	{
	    		dismiss();
	    	}
	    	else if (response.contentEquals("error"))
	    	{
	    		// The server's decoded part2 text is shown as the status message.
	    		APP.show_status(m_activity, 2, sendPart2);
	    	}
	    	else
	    	{
				// Covers a null reply, a fail reply, parse errors and a missing part1, all with
				// one generic connection message.
				APP.show_status(m_activity, 1, m_activity.getResources().getString(R.string.s_unexpected_connection_error_has_occured));
	    	}
	    }
    }
}
