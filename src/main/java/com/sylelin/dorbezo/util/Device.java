/*
 * A singleton that holds the activity, its UI, the attributes read from the manifest resource, and
 * the registered sound players. init must run first: it creates the instance, stores the activity,
 * and parses the manifest before copying the UI. getInstance returns null until then. destroy
 * closes every collected sound player and then finishes the activity.
 */
package com.sylelin.dorbezo.util;

import android.content.Intent;
import android.net.Uri;

import com.dorbezo.dorbezo.DorbeZo;
import com.sylelin.dorbezo.impl.AudioPlayerImpl;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class Device
{  private static Device instance=null;
   public  static String midlet_Name;
   public DorbeZo active;
   private Hashtable<String,String> attrHash=new Hashtable<String,String>();
   
   
   private MidletApp midletApp;
   private SoundControl soundControl = new SoundControl();	
   
   public static boolean isDebug =false  ; //设为false,除错输出不做任何动作
   
   public UI uiconfig;
   
   private Device(){
   }
   
   public static Device getInstance(){
	   return instance;
   }
   
   public DorbeZo getActivity(){
	   return active;
   }
   
   public UI getUI(){
	   return uiconfig;
   }
   
   public MidletApp getMidletApp(){
	   return midletApp;
   }
   
   public int getDeviceWidth(){
	   return Util.getDeviceWidth(active);
   }
   
   public int getDeviceHeight(){
	   return Util.getDeviceHeight(active);
   }
   
  
   public void pause(){
		
   }   
   
   public void start(){
		
   }
   
    /*初始化*/
	public static boolean init(DorbeZo active) {
	 try{
		  instance=new Device();
		  instance.active=active;
		  // parseMF catches its own exceptions, so a missing or truncated manifest leaves attrHash
		  // partly filled and init still returns true.
		  instance.parseMF();
		  instance.uiconfig=active.ui;
		 
		   return true;
	   }
	   catch( Exception e )
	   {
		   e.printStackTrace();
		   return false;
		   
	   }  
	}
	
	public void addSound(AudioPlayerImpl ap){
		soundControl.add(ap);
	}
	 
	public static void free(){
	}
   
   //退出
   public void destroy(){
	   // Sounds are closed before the activity is finished.
	   soundControl.close();
       active.finish();
   }

   
   public String getAppProperty(String key){
	   return attrHash.get(key);
   }
   
   public void parseMF(){
	   try
	   {  
		  midletApp=new MidletApp();
		  
          InputStream is =active.getResourceAsStream(Const.MANIFEST_MF);
		  DataInputStream dis = new DataInputStream(is);
		  // The format is a big-endian int count followed by that many pairs of length-prefixed
		  // UTF strings, each pair being a key and a value. A count of 0 leaves both attrHash and
		  // midletApp empty.
		  int num = dis.readInt();
		  for (int i=0;i<num;i++){
			  String att = dis.readUTF();
			  String val = dis.readUTF();
			  // Every pair is stored; a repeated key keeps the later value.
			  attrHash.put(att,val);
			  if(att.startsWith(Const.MIDlet_)){
				  int idx = Util.getInt(att.substring(Const.MIDlet_.length()));
				  // An entry whose suffix gives 0 or less stays in attrHash but is not registered
				  // with midletApp.
				  if(val!=null && idx>0) {
					   midletApp.addMidlet(att, val);
				  }
			  }  
		  }
		  
		  dis.close();
	 }catch (Exception e )
	 { 
		 e.printStackTrace();
	 }		  
	 
	 
   }
   
	public boolean platformRequest(String URL) {
		try {

			String url = URL.toLowerCase();

			Intent returnIt = null;
			if(url.startsWith("http://")){
			 returnIt =new Intent(Intent.ACTION_VIEW,Uri.parse(URL));
			}
			else if(url.startsWith("tel:")){
    		  returnIt =new Intent(Intent.ACTION_CALL,Uri.parse(URL));
			}
			else if(url.startsWith("rtsp://")){
    		  returnIt =new Intent(Intent.ACTION_VIEW,Uri.parse(URL));
			}
			// Any other scheme starts nothing yet still returns true; false comes only from an
			// exception, such as a null URL or a failed startActivity.
			if(returnIt!=null){
				active.startActivity(returnIt);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	   
	public void sendSMS(String address, String textMessage) {
	}

}
