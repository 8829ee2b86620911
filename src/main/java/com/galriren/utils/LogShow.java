/*
 * Shows the app's recent log output as colour-coded HTML and lets the user share it. onCreate runs
 * logcat through a shell and keeps the lines that mention the package. It tints each line by level
 * and fills a text view. The text is kept in sbLog so onCreateOptionsMenu can put the same content
 * into a share intent. If reading the log fails early, sbLog stays null, and the exception from
 * building the share intent is only logged.
 */
package com.galriren.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogShow extends AppCompatActivity {
	
	private StringBuilder sbLog;
	private ShareActionProvider mShareActionProvider;
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

	setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	setContentView(R.layout.log);
	try {
		// A shell is needed for the pipe. logcat dumps up to the last 1000 entries with time
		// stamps and exits, and grep keeps only the lines containing the package name.
		Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", "logcat -t 1000 -v time xx:DWE -d | grep com.galriren.erp"});
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		sbLog = new StringBuilder();
		String line;
		// A header with device brand and model comes first, so shared logs identify the device.
		sbLog.append("Dispositivo Marca: "+ERPMobile.MARCA+" - Modelo: "+ERPMobile.MODELO+"<br><br>");
		while ((line = bufferedReader.readLine()) != null) {
			// The first 21 characters hold the timestamp and level, so the level letter is
			// searched only there. A line shorter than 21 characters is searched whole.
			String first = line.substring(0, Math.min(21, line.length()));
			// The checks run in the order E, W, D, I, so a prefix holding several of these letters
			// gets the first match. For example, a prefix containing both W and D is coloured as a
			// warning. Every branch HTML-escapes the line before wrapping it, so log text cannot
			// inject its own tags.
			if (first.contains("E"))
				line = "<font color='#AA0000'>" + TextUtils.htmlEncode(line) + "</font><br>";
			else if (first.contains("W"))
				line = "<font color='#6E6E12'>" + TextUtils.htmlEncode(line) + "</font><br>";
			else if (first.contains("D"))
				line = "<font color='#BE5F00'>" + TextUtils.htmlEncode(line) + "</font><br>";
			else if (first.contains("I"))
				line = "<font color='#0F6600'>" + TextUtils.htmlEncode(line) + "</font><br>";
			else
				line = TextUtils.htmlEncode(line) + "<br>";
			// Both sides are upper-cased, so lines containing either word in any letter case are
			// left out.
			if(! line.toUpperCase().contains("MOTIONRECOGNITION") && ! line.toUpperCase().contains("VIEWROOTIMPL")) {
				sbLog.append(line);
			}
		}
		TextView tv = (TextView) findViewById(R.id.log_tv);
		// Html.fromHtml turns the font tags into coloured spans and the br tags into line breaks.
		tv.setText(Html.fromHtml(sbLog.toString()));
	}catch (IOException e) {
	}catch(Exception e){
	}
	}

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
   	try {
	   	// Inflate menu to add items to action bar if it is present.
	   	getMenuInflater().inflate(R.menu.logshow_menu, menu);
	    // Get the ActionProvider for later usage
	    MenuItem item = menu.findItem(R.id.logshow_menu_compartir);
	    // The provider is null when the menu item declares none, and then no share intent is set.
	    mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
	 	// Create the share Intent
	    if (mShareActionProvider != null) {
	     	Intent shareIntent = new Intent();
	     	shareIntent.setAction(Intent.ACTION_SEND);
	     	// The extra holds the styled text parsed from the HTML, not the raw HTML string, even
	     	// though the type is text/html.
	     	shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sbLog.toString()));
	      	shareIntent.setType("text/html");
		    // Set the share Intent
		    mShareActionProvider.setShareIntent(shareIntent);
	    }
   		} catch (Exception e) {
   			Log.e("ERPMobile","Error LogShow::onCreateOptionsMenu",e);
   		}
       // Returning true keeps the menu shown even when setting up sharing failed.
       return true;
   }

   @Override
  	public boolean onOptionsItemSelected(MenuItem item) {
   		// Handle presses on the action bar items
   		boolean retval;
   		try {
	   		switch (item.getItemId()) {
		   	   	// The Up arrow acts like Back and closes this screen.
		   	   	case android.R.id.home: //-- Id del Boton Home/Up 
		   	   		onBackPressed();
		   	   		return true;   	   		
	   	        default:
	   		    	retval = super.onOptionsItemSelected(item);
	   	      	break;
	   		}
   		}catch(Exception e){
   			Log.e("ERPMobile", "Error LogShow::onOptionsItemSelected" , e);
   		  	// An exception still counts as handled, so the event is not passed on.
   		  	retval = true;
   		}    	   
  		return retval;
  	} 
   
}
