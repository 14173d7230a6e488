/*
 * Test screen with three buttons. The first connects RongIM with the token field and prints "1" or
 * "2" to stdout depending on the result. The second opens the conversation list, and the third
 * starts a private chat with the target id "123".
 */
package com.cy.gx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class RongTest extends Activity 
{
private Button btn1;
private Button btn2;
private Button btn3;
/**
 * Token passed to RongIM.connect by the first button.
 */
private String token="YOUR_RONG_TOKEN";
@Override
protected void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.rongtest);
	btn1=(Button)this.findViewById(R.id.ronglianjie);
    btn1.setOnClickListener(new View.OnClickListener() 
    {
		
		@Override
		public void onClick(View v) 
		{
			try {
				RongIM.connect(token,new RongIMClient.ConnectCallback() 
				{
					@Override
					public void onSuccess(String userId) 
					{
						System.out.println("1");
					}
						@Override
						public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) 
						{
							System.out.println("2");
						}	
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
    btn2=(Button)this.findViewById(R.id.ronglist);
    btn2.setOnClickListener(new View.OnClickListener() 
    {
		
		@Override
		public void onClick(View v) 
		{
			// Both the list and chat buttons act only when RongIM has an instance; otherwise the
			// click does nothing.
			if(RongIM.getInstance() != null){
             RongIM.getInstance().startConversationList(RongTest.this);
		}
	    }
	});
    btn3=(Button)this.findViewById(R.id.rongtab);
    btn3.setOnClickListener(new View.OnClickListener() 
    {
		
		@Override
		public void onClick(View v) 
		{
			if(RongIM.getInstance() != null){
			RongIM.getInstance().startPrivateChat(RongTest.this, "123", "标题");	
			}
		}
	});
    
	
}
}
