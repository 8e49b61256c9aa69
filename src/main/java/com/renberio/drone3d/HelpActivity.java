/*
 * Shows a full-screen help image and lets the user switch its language among English, German and
 * French with three buttons, plus a back button that closes the screen. All four buttons are built
 * in code and pinned along the top right edge with sizes taken from the screen height. The chosen
 * language is stored as an int under "language" in the private "test_info" preferences. initView
 * reads it at start to mark the right button and image, and each language button's click handler
 * writes it back.
 */
package com.renberio.drone3d;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class HelpActivity extends BaseActivity 
{
	Button backButton;
	RelativeLayout layout;
	/**
	 * Screen size is copied from MyApplication when the activity object is built, so every size
	 * and margin below is in those pixels.
	 */
	private int screenWidth = MyApplication.width;
	private int screenHeight = MyApplication.height;
	Button germanButton;
	Button frenchButton;
	Button englishButton;
	/**
	 * Opened in onCreate before initView runs; the click handlers reuse it for every write.
	 */
	SharedPreferences userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		layout = new RelativeLayout(this);
		setContentView(layout);
		layout.setBackgroundResource(R.drawable.help_english);
		backButton = new Button(this);
		englishButton = new Button(this);
		germanButton = new Button(this);
		frenchButton = new Button(this);		
		
		//back
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The back button is 1.626 times as wide as tall, ends 0.04*height from the right edge and
		// sits 0.02*height from the top; for 1600x1000 it is 95x58 with left margin 1600-40-95.28
		// = 1464.
		params1.setMargins((int)(screenWidth-screenHeight*0.04-screenHeight*0.0586*1.626), (int)(screenHeight*0.02), 0, 0);
		params1.width = (int) (screenHeight*0.0586*1.626);
		params1.height = (int) (screenHeight*0.0586);
		backButton.setBackgroundResource(R.drawable.back_versal);	
		backButton.setLayoutParams(params1);
		//french
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each language button is 2.21 times as wide as tall and sits one step further left, where
		// a step is its width plus half a button height; at height 1000 the step is 129.5+29.3 =
		// 158.8, so French, German and English land at left 1305, 1147 and 988.
		params2.setMargins((int)(screenWidth-screenHeight*0.04-screenHeight*0.0586*1.626-(screenHeight*0.0586/2+screenHeight*0.0586*2.21)), (int)(screenHeight*0.02), 0, 0);
		params2.width = (int) (screenHeight*0.0586*2.21);
		params2.height = (int) (screenHeight*0.0586);
		frenchButton.setBackgroundResource(R.drawable.french);	
		frenchButton.setLayoutParams(params2);
		//german
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins((int)(screenWidth-screenHeight*0.04-screenHeight*0.0586*1.626-(screenHeight*0.0586/2+screenHeight*0.0586*2.21)*2), (int)(screenHeight*0.02), 0, 0);
		params3.width = (int) (screenHeight*0.0586*2.21);
		params3.height = (int) (screenHeight*0.0586);
		germanButton.setBackgroundResource(R.drawable.german);
		germanButton.setLayoutParams(params3);
		//english
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params4.setMargins((int)(screenWidth-screenHeight*0.04-screenHeight*0.0586*1.626-(screenHeight*0.0586/2+screenHeight*0.0586*2.21)*3), (int)(screenHeight*0.02), 0, 0);
		params4.width = (int) (screenHeight*0.0586*2.21);
		params4.height = (int) (screenHeight*0.0586);
		englishButton.setBackgroundResource(R.drawable.english);
		englishButton.setLayoutParams(params4);
		
		layout.addView(backButton);
		layout.addView(englishButton);
		layout.addView(germanButton);
		layout.addView(frenchButton);
		
		
		// initView must run after the buttons get their unpressed drawables, because it only swaps
		// in the pressed image for the stored language.
		userInfo = getSharedPreferences("test_info", MODE_PRIVATE);
		initView();
		
		backButton.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});
		
		englishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// commit writes synchronously, and each handler resets the other two buttons so
				// only one shows the pressed drawable; 1, 2 and 3 mean English, German and French
				// here and in initView.
				userInfo.edit().putInt("language", 1).commit();
				
				englishButton.setBackgroundResource(R.drawable.english_p);
				germanButton.setBackgroundResource(R.drawable.german);
				frenchButton.setBackgroundResource(R.drawable.french);	
				layout.setBackgroundResource(R.drawable.help_english);
				
			}
		});
		
		germanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userInfo.edit().putInt("language", 2).commit();
				englishButton.setBackgroundResource(R.drawable.english);
				germanButton.setBackgroundResource(R.drawable.german_p);
				frenchButton.setBackgroundResource(R.drawable.french);	
				layout.setBackgroundResource(R.drawable.help_german);
			}
		});
		frenchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userInfo.edit().putInt("language", 3).commit();
				englishButton.setBackgroundResource(R.drawable.english);
				germanButton.setBackgroundResource(R.drawable.german);
				frenchButton.setBackgroundResource(R.drawable.french_p);	
				layout.setBackgroundResource(R.drawable.help_french);
			}
		});
	}
	private void initView()
	{
		// With no stored value this defaults to 1, English; any value other than 1, 2 or 3 leaves
		// the English image and all buttons unpressed.
		int selectlanguage = userInfo.getInt("language", 1);
		if(selectlanguage == 1)
		{
			englishButton.setBackgroundResource(R.drawable.english_p);
			layout.setBackgroundResource(R.drawable.help_english);
		}
		if(selectlanguage == 2)
		{
			germanButton.setBackgroundResource(R.drawable.german_p);
			layout.setBackgroundResource(R.drawable.help_german);
		}
		if(selectlanguage == 3)
		{
			frenchButton.setBackgroundResource(R.drawable.french_p);
			layout.setBackgroundResource(R.drawable.help_french);
		}
	
	}
}
