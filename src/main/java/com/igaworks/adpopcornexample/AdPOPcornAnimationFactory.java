/*
 * Builds two one-second animations: a fade from fully transparent to opaque that speeds up as it
 * runs, and a move between caller-given offsets that bounces as it settles. Each call returns a
 * new animation that has not been started.
 */
package com.igaworks.adpopcornexample;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

public class AdPOPcornAnimationFactory {

	
	/*
	 * 애니메이션 생성 부분 
	 */
	public static Animation CreateFadeInAnimation (){
		
		Animation animFadein = new AlphaAnimation(0, 1);
		animFadein.setInterpolator(new AccelerateInterpolator());
	    animFadein.setDuration(1000);  
	    
	    return animFadein;
	}
	
	public static Animation CreateBouncingAnimation (float fromX, float toX, float fromY, float toY){
		
		Animation bouncingAni = new TranslateAnimation(fromX, toX, fromY, toY);
		bouncingAni.setInterpolator(new BounceInterpolator());
	    bouncingAni.setDuration(1000); 
		
	    return bouncingAni;
	}
}
