/*
 * Starts a prepared MediaPlayer looping as soon as preparation finishes; any exception from
 * setting looping or starting is printed and swallowed.
 */
package com.bramerel.artbackground.effect;

import android.media.MediaPlayer;

class LoopingStarter implements MediaPlayer.OnPreparedListener {
	final Graduate graduate;
	
	LoopingStarter(Graduate graduate) {
		this.graduate = graduate;
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		try{
			mediaplayer.setLooping(true);
			mediaplayer.start();
		}catch (Exception exception){
			exception.printStackTrace();
		}
	}
}
