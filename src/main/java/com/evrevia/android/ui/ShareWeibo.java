/*
 * Shows a prepared text and image for posting to Sina Weibo and, on send, uploads them with a
 * token taken from the intent. onCreate reads the "txt", "pic", "sinatoken" and "expires_in"
 * extras and fills the editor and preview, then onClick either closes the screen or starts
 * StatusesAPI.upload. Each upload callback does its dialog and finish work through runOnUiThread.
 */
package com.evrevia.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrevia.android.R;
import com.evrevia.android.util.AndroidUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class ShareWeibo extends Activity implements android.view.View.OnClickListener{
	
	/**
	 * Set when an upload starts; each callback dismisses it only if it is still showing.
	 */
	private ProgressDialog mProgressDialog;
	private ImageView umeng_socialize_share_previewImg_remove;
	private Button close,sendButton;
	private EditText edit;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.umeng_socialize_post_share);  
        initUI();
        initListener();
        
        // All four extras are read as strings; pic is a file path used both for the preview and
        // for the upload.
        txt=getIntent().getExtras().getString("txt");
        pic=getIntent().getExtras().getString("pic");
        sinatoken=getIntent().getExtras().getString("sinatoken");
        expires_in=getIntent().getExtras().getString("expires_in");
        
        edit.setText(txt);
        
        // decodeFile returns null when the file is missing or not an image, which leaves the
        // preview empty.
        Bitmap bm = BitmapFactory.decodeFile(pic);
        umeng_socialize_share_previewImg_remove.setImageBitmap(bm);
       
    }
    
    private String txt;
    
    private String sinatoken;
    
    private String expires_in;
    
    private String pic;
    
    private void initUI(){
        close = (Button)findViewById(R.id.umeng_socialize_title_bar_leftBt);
        edit=(EditText)findViewById(R.id.umeng_socialize_share_edittext);
        sendButton=(Button)findViewById(R.id.umeng_socialize_title_bar_rightBt);
        umeng_socialize_share_previewImg_remove = (ImageView)findViewById(R.id.umeng_socialize_share_previewImg_remove);
      }
    
    private void initListener(){
        close.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }
    
    
    
     @Override 
       public void onClick(View v) {
      // The left title button closes the screen and the right one sends.
      switch(v.getId()){
      case R.id.umeng_socialize_title_bar_leftBt:
    	  finish();
    	  break;
      case R.id.umeng_socialize_title_bar_rightBt:
    	  Oauth2AccessToken accessToken = new Oauth2AccessToken(sinatoken ,expires_in);
    	  if(accessToken!=null){
    		  // This indeterminate dialog cannot be cancelled by the user, so it stays up until a
    		  // callback dismisses it.
    		  mProgressDialog = ProgressDialog.show(this,"请稍等", "网络通信中...", true);
    		  mProgressDialog.show();
    		  StatusesAPI sendApi = new StatusesAPI(accessToken);
			  sendApi.upload(txt, pic, null, null, new RequestListener() {
				@Override
				public void onComplete(String response) {
					runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {                                
	                        AndroidUtil.showToast(ShareWeibo.this, "分享成功");
	                        if(mProgressDialog !=null && mProgressDialog.isShowing()){
	                        	mProgressDialog.dismiss();
	                        }
	                        finish();
	                    }
	                });
				}
				@Override
				public void onError(WeiboException e) {
					runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        if(mProgressDialog !=null && mProgressDialog.isShowing()){
	                        	mProgressDialog.dismiss();
	                        }
	                        // An API error closes the screen without a message, whereas success
	                        // shows a toast first.
	                        finish();
	                    }
	                });
				}
				@Override
				public void onIOException(IOException e) {
					// An I/O failure only dismisses the dialog, so the screen stays open and send
					// can be pressed again.
					runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        if(mProgressDialog !=null && mProgressDialog.isShowing()){
	                        	mProgressDialog.dismiss();
	                        }
	                    }
	                });
				}
			  });
    	  }
    	  break;
      }
       }
}
