/*
 * Builds a house-request form with four inputs: a county box backed by a resource array, a town
 * box and a house-type spinner first filled from the local database, and a maximum-price field.
 * Picking a county posts to the towns endpoint and to the house-types endpoint. Each successful
 * reply replaces the matching local table and adapter with the server's rows. Submitting checks
 * the fields in order, needs a stored credentials row, then posts the form. Listeners write shared
 * string fields such as county_id, sel_type_id and to_cost, which the Volley getParams overrides
 * read only when each request is sent.
 */
package lannomex.com.lannomex.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lannomex.com.lannomex.MainActivity;
import lannomex.com.lannomex.R;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.com.lannomex.utilis.AlertDialogManager;
import lannomex.com.lannomex.utilis.ConnectionDetector;
import lannomex.com.lannomex.utilis.tasty_toast.TastyToast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields hold state between view listeners and Volley callbacks, so a value set in one callback is
 * what a later request sends.
 */
public class RequestHouse extends Fragment{

    /**
     * Local database helper, opened and closed around each group of reads or writes rather than
     * held open.
     */
    MyDb details;	
	SharedPreferences prefs;
	AlertDialogManager alert;
	SharedPreferences.Editor editor;    	
	/**
	 * Name of the private preferences file, which submit reads for the "user_id" it sends.
	 */
	public static final String PREF_NAME = "nyumba";
	EditText edt_max;
	ArrayAdapter<String> counties_adapter;
	private static final String TAG_SUCCESS = "success";
	
	AutoCompleteTextView txt_town;
	AutoCompleteTextView actCounties;
	Context context;
	ProgressBar pbr_areas;		
	ConnectionDetector cd;
	Spinner spn_housetpe;	
	/**
	 * Set once in onCreateView and never refreshed, so later taps use the connectivity seen when
	 * the view was created.
	 */
	Boolean isInternetPresent = false;
	
	Button send;
	JSONObject jo;
	MainActivity mHolder;
	private ProgressDialog pDialog;
	
	SimpleAdapter adpCost; 
	SimpleAdapter adpTown;
	SimpleAdapter adpType;
	/**
	 * Backing list for the town adapter, filled from the local table at start and refilled from
	 * the server after a county is picked.
	 */
	ArrayList<HashMap<String, String>> list_town;
	/**
	 * The first entry is always the placeholder with an empty typeId, so submit can tell when no
	 * real type is chosen.
	 */
	ArrayList<HashMap<String, String>> list_housetype;
	
	int countType;
	/**
	 * Starts as the placeholder map; getHouseTypes later reassigns it to each new type map, so it
	 * ends up pointing at the last type loaded.
	 */
	HashMap<String, String> mapHouseType;
	
	String towns;
	String sel_town;
	String sel_town_id;
	String sel_streets;
	String sel_counties;
	String sel_types;
	/**
	 * Sent as house_type_id; empty while the placeholder row is selected.
	 */
	String sel_type_id;
	String sel_cost;
	String town_id;
	String town_name;
	String min_cost;
	String max_cost;
	/**
	 * Written by a county click, by every town parsed in getTowns and again on submit; each
	 * request reads whatever value it holds when Volley builds the body.
	 */
	String county_id;
	/**
	 * Raw max-price text, sent without numeric checks as maxprice.
	 */
	String to_cost;
	String type_id;
	/**
	 * The tenant_id read from the database is later replaced by the preferences value before
	 * submit.
	 */
	String user_id;
	String title;
	String types;
	String message;
	/**
	 * Created lazily and shared by submitRequest and getTowns, so every request from this fragment
	 * goes through one queue.
	 */
	RequestQueue queue;
	
	@Override 
     public View onCreateView(LayoutInflater inflater, ViewGroup container,  
                              Bundle savedInstanceState) { 

		 // The activity context is reused for adapters, dialogs and the Volley queue.
		 context = getActivity(); 
		 alert = new AlertDialogManager();
		 cd = new ConnectionDetector(context);
		 isInternetPresent = cd.isConnectingToInternet();
		 
		 list_town = new ArrayList<HashMap<String, String>>();
		 list_housetype = new ArrayList<HashMap<String, String>>();
		 
		 pDialog = new ProgressDialog(context);

		FragmentActivity activity = getActivity();
		 
		 prefs = activity.getSharedPreferences(
					PREF_NAME, Context.MODE_PRIVATE);
			editor = prefs.edit();
		 
		   // The hosting activity must be a MainActivity, since this cast throws
		   // ClassCastException otherwise. onResume relies on mHolder to set the action bar title.
		   mHolder = (MainActivity) getActivity();
		   
		   details = new MyDb(getActivity());
		      
		   // The placeholder is added before any database rows so it is always item 0 of the
		   // spinner.
		   mapHouseType = new HashMap<String, String>();
    	   mapHouseType.put("typeId", "");
    	   mapHouseType.put("typeName", "Select House Type");
    	   list_housetype.add(mapHouseType);
		   
	      View v=inflater.inflate(R.layout.request_house, container, false);
	      txt_town = (AutoCompleteTextView) v.findViewById(R.id.txt_area);
	      spn_housetpe = (Spinner) v.findViewById(R.id.spinner_housetype);	      
	      edt_max = (EditText) v.findViewById(R.id.edt_max_prices);
	      
	      send = (Button) v.findViewById(R.id.btn_submit);
	      pbr_areas = (ProgressBar) v.findViewById(R.id.prbar_area);
	      
	      // When credentials rows exist, the loop keeps the tenant_id of the last row; with none,
	      // a Login dialog opens but the form is still built.
	      details.open();
	         Cursor c = details.getCredentials();
	         
	          if (c.getCount() > 0) {	   	      
	   	      while (c.moveToNext()) {	
	   	    	user_id = c.getString(c.getColumnIndex("tenant_id"));	   	    	 	              
	   	     }
	          }  
	          else {				
					new Login().show(getFragmentManager(), "Login");
				}
	  	   c.close();  	   		        	  	 
	
		 // The spinner only gets an adapter when the local type table has rows, so an empty table
		 // leaves it without items until getHouseTypes succeeds.
		 Cursor ct = details.getHouseType();
		 countType = ct.getCount();
		 
		 if (countType > 0) {		   
		   while (ct.moveToNext()) 
		   {			   
		    	String typeName = ct.getString(ct.getColumnIndex("type_name"));
		    	String id = ct.getString(ct.getColumnIndex("type_id"));		    
		    	
		    	HashMap<String, String> map = new HashMap<String, String>();
                map.put("typeId", id);
                map.put("typeName", typeName); 
                list_housetype.add(map);  
				}
  
         adpType = new SimpleAdapter(context, list_housetype, R.layout.customespinner_white, 
     	    	   new String[]{"typeId", "typeName"}, new int[]{R.id.pid, R.id.name}); 
         
         spn_housetpe.setAdapter(adpType);
         
		 }
		 ct.close();
		  // Unlike house types, the town adapter is set even when the cursor is empty, which
		  // leaves the dropdown with no suggestions.
		  Cursor cto = details.getTowns();	 
		     while (cto.moveToNext()) {
		    	 towns = cto.getString(cto.getColumnIndex("town_name"));
		    	String town_Id = cto.getString(cto.getColumnIndex("town_id"));
					
				HashMap<String, String> map = new HashMap<String, String>();
                map.put("townId", town_Id);
                map.put("townName", towns);     
			      list_town.add(map);
			 }	
		     cto.close();
                adpTown = new SimpleAdapter(
                	    context, list_town, R.layout.customespinner, 
                	    new String[]{"townId", "townName"}, new int[]{R.id.pid, R.id.name});               
                txt_town.setAdapter(adpTown); 
         // Closed only after all three cursors are read, because each query needs the open
         // database.
         details.close();   
		 
         actCounties = (AutoCompleteTextView) v.findViewById(R.id.txt_counties);		 
 	      
 	        // This array holds display names only; the name-to-code mapping lives in the separate
 	        // counties array used by GetCountyCode.
 	        String[] counties = getResources().getStringArray(R.array.counties_name);
 	        counties_adapter = new ArrayAdapter<String>(getActivity(),
 	                android.R.layout.simple_list_item_1, counties);
 	        actCounties.setAdapter(counties_adapter);
 	       
 	      // A county pick resolves its code first, because getTowns sends county_id as its only
 	      // parameter.
 	      actCounties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 	    	    @Override
 	    	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 	    	           	    	    	
 		   	    	 sel_counties = parent.getItemAtPosition(position).toString();	
 		   	    	county_id = GetCountyCode(sel_counties);  		   	    	
 		  	    
 		  	    	if (isInternetPresent) {	    
 		   	    	getTowns();		   	    	
 		  	    	}
 		  	    	else {
 		  	    	 showAlertDialog(getActivity(), "Connection Error", 
 		  	    	 "Check your Internet connection", false);	
 		  	    	}
 	    	    	  
 	    	    }
 	    	});	
 	 
 	      // Name and id are read from the row's pid and name views in the customespinner layout,
 	      // not from the adapter data.
 	      txt_town.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 	    	    @Override
 	    	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 	    	           
 	    		    sel_town = ((TextView) v.findViewById(R.id.name)).getText().toString();
 	    		    txt_town.setText(sel_town);                                                                                                                                    
 	    	        sel_town_id = ((TextView) v.findViewById(R.id.pid)).getText().toString();           
 	    	    }
 	    	});	
 	      	    		 	 
 	   // Type name and id come from the selected row's views, which match the typeId and typeName
 	   // keys bound by the adapter.
 	   spn_housetpe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {	
			// Any exception while reading the row views is only logged, leaving sel_types and
			// sel_type_id at their previous values.
			try{
				 sel_types = ((TextView) v.findViewById(R.id.name)).getText().toString();                
				 sel_type_id = ((TextView) v.findViewById(R.id.pid)).getText().toString();
				} catch (Exception e) {
				 Log.e("Exception", e.toString());
				} 
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		
			
		}
	});				  	    		
	
   send.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View arg0) {
				
				 // Checks run in order and stop at the first failing field, so each tap shows only
				 // one error.
				 county_id = GetCountyCode(actCounties.getText().toString());
				 // An empty box is reported before the code lookup result, so a blank entry gets
				 // the required-field message.
				 if (actCounties.getText().toString().equalsIgnoreCase("")) {
	    	    	 actCounties.setError("This Field is required");
	    	    	 }
	    	   else if (county_id.equalsIgnoreCase("")) {
	    	    	 actCounties.setError("Select a county from the list");
	    	    	 }
	    		
	    	   else if (txt_town.getText().toString().equalsIgnoreCase("")) {
	    	    	 txt_town.setError("This Field is required");
	    	    	 }
	    			    	  
    	    else if (sel_types == null || sel_types.equalsIgnoreCase("Select House Type")) {
    	    	TastyToast.makeText(context, "Select house type", 
        				TastyToast.LENGTH_LONG, TastyToast.WARNING);
    	    	                  }  
	    	   
	    	   else if (edt_max.getText().toString().equalsIgnoreCase("")) {
	    	    	 edt_max.setError("This Field is required");
	    	    	 }	    	   	    	   
			
		 else if (isInternetPresent) {	    
					// The credentials row is needed only as a login gate here; with no row the
					// request is never sent.
					details.open();
		   	         Cursor c = details.getCredentials();
		   	         
		   	          if (c.getCount() > 0) {	   	      
		   	   	      while (c.moveToNext()) {	
		   	   	    	user_id = c.getString(c.getColumnIndex("tenant_id"));	   	    	 	              
		   	   	     }
		   	   	      c.close();
		   	   	      details.close();
		   	          
		   	   	      // The town is taken from the box text, so any typed town is sent even if it
		   	   	      // was never chosen from the list.
		   	   	      sel_town = txt_town.getText().toString();	
		   	   	      
		   	   	   // This overwrites the tenant_id read just above; getString returns null when
		   	   	   // the preferences have no "user_id".
		   	   	   user_id = prefs.getString("user_id", null);
		   	   	     
		   	          
					    to_cost = edt_max.getText().toString();
					    submitRequest();					        
					    
		   	          } 
		   	          
		   	          else {				
		   					// Without credentials, the database is closed before the Login dialog
		   					// so the helper is not left open.
		   					c.close();
		   					details.close();
		   					new Login().show(getFragmentManager(), "Login");
		   				}	   	          
					    }
					else {
						 showAlertDialog(getActivity(), "Connection Error", 
			  	    	 "Check your Internet connection", false);
					}
				}
		   }); 
 		 	
	
	return v;
     }

	   /**
	    * Runs on every return to the fragment, relying on mHolder set in onCreateView.
	    */
	   @Override
	    public void onResume() {
	     super.onResume();   
	  	mHolder.getSupportActionBar().setTitle("House Request");
	       }
	   
	   /**
	    * Plain OK dialog; status is accepted but never used, and OK only dismisses it.
	    */
	   public void showAlertDialog(Context context, String title, String message,
	 		  Boolean status) {
	 	  AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
	 	 
	          // Setting Dialog Title
	          alertDialog.setTitle(title);
	 	 
	          // Setting Dialog Message
	          alertDialog.setMessage(message);
	 	 
	          // Setting OK Button
	          alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	              }
	          });
	 	 
	   alertDialog.create();
	 	 
	         // Showing Alert Message
	         alertDialog.show();
	     }
	   
	   /**
	    * Each entry must read "name,code". Names are trimmed and compared case-sensitively, and
	    * the code is returned as written, so "Alpha, 12" gives " 12" for input " Alpha ". No match
	    * returns "". A matching entry without a comma throws ArrayIndexOutOfBoundsException.
	    */
	   public String GetCountyCode(String CountyName) {
	        String CountyCode = "";
	        String[] counties = getResources().getStringArray(R.array.counties);
	        for (int i = 0; i < counties.length; i++) {
	            String[] nameAndCode = counties[i].split(",");

	            if (nameAndCode[0].trim().equals(CountyName.trim())) {
	                CountyCode = nameAndCode[1];
	                break;
	            }
	        }
	        return CountyCode;
	    }
	   
	   /**
	    * Shows the shared progress dialog, which the success listener hides before parsing the
	    * reply.
	    */
	   public void submitRequest() {	
		   alert.showpDialog(context);			
		   
		   StringRequest submitRequest = new StringRequest(Request.Method.POST,
	                "https://manager.example/api/requestHouse.xml",
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                      	         	                               
	                        try {
	                        	alert.hidepDialog();
	                         JSONObject jsonObject = new JSONObject(response);
	                         // Status 1 shows the clearing dialog with the server message; any
	                         // other status shows the message without clearing the form.
	                         int success = jsonObject.getInt("status");
	                                
	     		           if (success == 1) {	                      				
	                      			 message = jsonObject.getString("message");		                     			                     		      	                    			
	               	    	           showAlertDialogClear(context,
	          	            		           "Response", 
	          	            		            message, true);
	                      	                      			             		
	                      		}
	                      		 else {
	                      		  message = jsonObject.getString("message");
	                      			 alert.showAlertDialog(context, "Response", 
	                      			  message, false);
	                      		}
	                        } catch (Exception e) {
	                         alert.hidepDialog();
	       	                Log.e("ErrorCatch", e.toString()); 
	                        }
	                    }
	                }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                // Network failures pass Volley's error text to the alert helper instead of a
	                // server message.
	                alert.showError(context, error.toString());
	            }
	        }) {

	            @Override
	            protected Map<String, String> getParams() throws AuthFailureError {
	                // Volley calls this when sending, so it uses the field values at that moment,
	                // not at the time the request was created.
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("user_id", user_id);			
		            params.put("county_id", county_id);	
	                params.put("town", sel_town);	                
	                params.put("house_type_id", sel_type_id);	              
		            params.put("maxprice", to_cost);	            	 		         
	                return params;
	            }
	        };
	        //create the RequestQueue and add the request to it
	        if (queue == null) queue = Volley.newRequestQueue(context);
	        // The retry policy below is set after queuing, so it takes effect only if Volley has
	        // not yet started sending the request.
	        queue.add(submitRequest);

	        //set the socketTimeOut to 0
	        submitRequest.setRetryPolicy(new DefaultRetryPolicy(
	                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
	                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));		             
	            }
	   
	   /**
	    * Shows the area progress bar, then queues two independent posts: towns for the current
	    * county_id and the full house-type list.
	    */
	   public void getTowns() {	
		   pbr_areas.setVisibility(View.VISIBLE);
		   
		   StringRequest get_towns = new StringRequest(Request.Method.POST,
	                "https://manager.example/api/getTowns.xml",
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                      	         	                               
	                        try {	                        	
	                         JSONObject jsonObject = new JSONObject(response);
	                         int success = jsonObject.getInt("status");
	                                
	     		           if (success == 1) {	 
	     		        	 
	     		        	    // On success, the town list is cleared and details.delTown runs
	     		        	    // before the rows are inserted, so the adapter and table hold only
	     		        	    // this reply's towns.
	     		        	    details.open();	     		        	    
	     		        	    details.delTown();
	     		        	    list_town.clear();
	     		        	    
	                      			JSONArray j = jsonObject.getJSONArray("towns");
	                 	        
	                 	        for (int i = 0; i < j.length(); i++) { 	
	                 	        	jo = j.getJSONObject(i); 	        		
	                 	             // Numeric ids are turned into strings to match the string
	                 	             // maps the adapters bind.
	                 	             town_id = "" + jo.getInt("id");
	                 	             town_name = jo.getString("title");   
	                 	             // county_id is reassigned for every town, so after a
	                 	             // successful load it holds the county id of the last town in
	                 	             // the response. Submit reads it again from the county box.
	                 	             county_id = "" + jo.getInt("county_id"); 
	                 	             
	                 	            HashMap<String, String> map = new HashMap<String, String>();
	                                map.put("townId", town_id);
	                                map.put("townName", town_name);     
	          	                    list_town.add(map);      
	             	               
	                 	             details.InsertTowns(county_id, town_id, town_name);  
	                 	        }
	                 	        
	                 	       details.close(); 
	                 	       pbr_areas.setVisibility(View.GONE);
	                 	       
	                 	      // A new adapter replaces the old one so the dropdown shows the
	                 	      // rebuilt list.
	                 	      adpTown = new SimpleAdapter(
	             	    	           context, list_town, R.layout.customespinner, 
	             	    	         new String[]{"townId", "townName"}, new int[]{R.id.pid, R.id.name});
	             	                    txt_town.setAdapter(adpTown);   
	             	               
	                      		}
	                      		 else {
	                      			 // A non-1 status still hides the progress bar before showing
	                      			 // the server message.
	                      			 pbr_areas.setVisibility(View.GONE);
	                      			 message = jsonObject.getString("message");
	                      			 alert.showAlertDialog(context, "Respone", message, false);
	                      		}
	                        } catch (Exception e) {
	                        	// Parse failures and missing keys hide the bar so it does not keep
	                        	// spinning, then only log.
	                        	pbr_areas.setVisibility(View.GONE);	                         
	       	                Log.e("CatchError", e.toString()); 
	                        }
	                    }
	                }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	// Transport errors hide the bar and only log, without telling the user.
	            	pbr_areas.setVisibility(View.GONE);	               
	             Log.e("ErrorVolley", error.toString());
	            }
	        }) {

	            @Override
	            protected Map<String, String> getParams() throws AuthFailureError {
	                Map<String, String> params = new HashMap<String, String>();
                    // Reads county_id at send time, normally the code set by the county click just
                    // before getTowns.
                    params.put("county_id", county_id);	                	         	 		         
	                return params;
	            }
	        };
	        
	        //Get House Types 
	        StringRequest getHouseTypes = new StringRequest(Request.Method.POST,
	                "https://manager.example/api/getHouseTypes.xml",
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                      	         	                               
	                        try {	                        	
	                         JSONObject jsonObject = new JSONObject(response);
	                         int success = jsonObject.getInt("status");
	                                
	     		           if (success == 1) {	 
	     		        	 
	     		        	    // The house-type rebuild mirrors the town rebuild: details.delType
	     		        	    // runs and the list is cleared before inserts.
	     		        	    details.open();
	     		        	    details.delType();
	     		        	    list_housetype.clear();
 		        		        
	         		            // After an earlier load this map is the last type's map, which is
	         		            // no longer in the cleared list; writing the placeholder values
	         		            // makes it the new item 0.
	         		            mapHouseType.put("typeId", "");
         		             mapHouseType.put("typeName", "Select House Type");    
         		               list_housetype.add(mapHouseType);
	     		        	    
	                      			JSONArray j = jsonObject.getJSONArray("housetypes");
	                 	        
	                 	        for (int i = 0; i < j.length(); i++) { 	
	                 	        	JSONObject joHT = j.getJSONObject(i); 	        		
	                 	             type_id = "" + joHT.getInt("id");
	                 	             title = joHT.getString("title");
	                 	             
	                 	            // A fresh map per type is needed because the adapter keeps
	                 	            // references to every map in the list.
	                 	            mapHouseType = new HashMap<String,String>();
	             		        	mapHouseType.put("typeId", type_id);
	             		        	mapHouseType.put("typeName", title);
	             		        	
	             		        	list_housetype.add(mapHouseType);
	             		        	
          		        	       // Stored locally so the next onCreateView can fill the spinner
          		        	       // without the network.
          		        	       details.InsertHouseType(type_id, title);  
	                 	        }
	                 	        
	                 	       details.close(); 
	                 	       
	                			 // Rebuilding the adapter puts the placeholder back at the top of
	                			 // the spinner.
	                			 adpType = new SimpleAdapter(context, list_housetype, R.layout.customespinner_white, 
	                		    	    		new String[]{"typeId","typeName"}, new int[]{R.id.pid,R.id.name}); 		         
	                			                spn_housetpe.setAdapter(adpType);
                      		}
	                      		 else {
	                      			 message = jsonObject.getString("message");
	                       			 alert.showAlertDialog(context, "Response", 
	                       					message, false);
	                      		}
	                        } catch (Exception e) {	                         
	       	                Log.e("CatchEror", e.toString()); 
	                        }
	                    }
	                }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	             // Failures here are only logged; the spinner keeps its previous items.
	             Log.e("ErrorVoll", error.toString());
	            }
	        }) {
	            @Override
	            protected Map<String, String> getParams() throws AuthFailureError {
	                Map<String, String> params = new HashMap<String, String>();	                                  
	                return params;
	            }
	        };
	        
	        //create the RequestQueue and add the requests to it
	        if (queue == null) queue = Volley.newRequestQueue(context);
	        // The two replies are handled separately and may arrive in either order, since neither
	        // listener waits for the other.
	        queue.add(get_towns);
	        queue.add(getHouseTypes);         

	        //set the socketTimeOut to 0
	        get_towns.setRetryPolicy(new DefaultRetryPolicy(
	                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
	                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));		               		        		           	          
	            }
	   
	   /**
		 * Function to display simple Alert Dialog; its OK button clears the form fields
		 * @param context - application context
		 * @param title - alert dialog title
		 * @param message - alert message
		 * @param status - success/failure (used to set icon)
		 * */
		 public void showAlertDialogClear(Context context, String title, String message,
		   		  Boolean status) {
		   	  // The status selects the success or fail icon, and null leaves the dialog without an
		   	  // icon.
		   	  AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		  
		   	  // Setting Dialog Title
		   	  alertDialog.setTitle(title);
		  
		   	  // Setting Dialog Message
		   	  alertDialog.setMessage(message);
		  
		   	  // Setting alert dialog icon
		   		if(status != null)
		   			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
		   	
		  	     // Setting OK Button
		  	 alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    	           
		  	              // OK clears the county, town and max-price boxes, but the spinner and
		  	              // the cached selection fields keep their values.
		  	              public void onClick(DialogInterface dialog, int which) {	  	            	  
		              
		  	      actCounties.setText("");
		  	      txt_town.setText("");		  	   
		  	      edt_max.setText(""); 	      
		  	      
		               }
		            });
                   	 
		      alertDialog.show();
		  	}
	  
}
