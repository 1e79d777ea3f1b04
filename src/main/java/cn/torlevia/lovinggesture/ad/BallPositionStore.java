/*
 * Stores a floating ball's position for each screen orientation, plus a mapping from gesture to
 * function, in the "ball" shared preferences. Portrait positions use the keys ending in 1 and
 * landscape positions use the keys ending in 2. A read falls back to the unsuffixed key, then to
 * the other orientation's value rescaled by the display's aspect ratio, and finally to the screen
 * centre.
 */
package cn.torlevia.lovinggesture.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Display;
import android.view.WindowManager;

import cn.torlevia.lovinggesture.model.GestureFunction;
import cn.torlevia.lovinggesture.model.GestureType;

public class BallPositionStore {
	
	private final Context context;
	
	public BallPositionStore(Context context) {
		if(context == null) throw new NullPointerException("context shouldn't be null!");
		this.context = context;
	}
	
	private int getOrientation(){
		return context.getResources().getConfiguration().orientation;
	}
	
	// positions from the other orientation are scaled by the screen's aspect ratio
	public int getX(){
		SharedPreferences s = context.getSharedPreferences("ball", Context.MODE_PRIVATE);
		int x;
		// In landscape the order is ball_x2, then ball_x scaled, then ball_x1 scaled, then half
		// the width. Scaling multiplies by the current width over height in long arithmetic, so
		// the product cannot overflow int, and then truncates. For example, x1 = 300 on a 1920 by
		// 1080 display gives 300 * 1920 / 1080 = 533.
		if(getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			x = s.getInt("ball_x2", -1);
			if(x == -1) {
				int x1 = s.getInt("ball_x", -1);
				WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		        Display ds = w.getDefaultDisplay();
		        
		        if(x1 == -1) {
		        	int portraitX = s.getInt("ball_x1", -1);
		        	if(portraitX == -1) {
		        		x = ds.getWidth() / 2;
		        	} else {
		        		x = (int) (((long)portraitX) * ds.getWidth() / ds.getHeight());
		        	}
		        } else {
					x = (int) (((long)x1) * ds.getWidth() / ds.getHeight());
				}
			}
		}else {
			// In portrait the order is ball_x1, then ball_x used unscaled, then ball_x2 scaled,
			// then half the width. For example, x2 = 800 on a 1080 by 1920 display gives 800 *
			// 1080 / 1920 = 450.
			x = s.getInt("ball_x1", -1);
			if(x == -1) {
				x = s.getInt("ball_x", -1);
				if(x == -1) {
					int x2 = s.getInt("ball_x2", -1);
					WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			        Display ds = w.getDefaultDisplay();
			        
			        if(x2 == -1) {
			        	x = ds.getWidth() / 2;
			        } else {
						x = (int) (((long)x2) * ds.getWidth() / ds.getHeight());
					}
				}
			}
		}
		return x;
	}

	public int getY(){
		SharedPreferences s = context.getSharedPreferences("ball", Context.MODE_PRIVATE);
		int y;
		// Mirrors getX with the ratio inverted to height over width. For example, y1 = 600 read in
		// landscape on a 1920 by 1080 display gives 600 * 1080 / 1920 = 337.
		if(getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			y = s.getInt("ball_y2", -1);
			if(y == -1) {
				int y1 = s.getInt("ball_y", -1);
				WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		        Display ds = w.getDefaultDisplay();
		        
		        if(y1 == -1) {
		        	int portraitY = s.getInt("ball_y1", -1);
		        	if(portraitY == -1) {
		        		y = ds.getHeight() / 2;
		        	} else {
		        		y = (int) (((long)portraitY) * ds.getHeight() / ds.getWidth());
		        	}
		        }else {
					y = (int) (((long)y1) * ds.getHeight() / ds.getWidth());
				}
			}
		}else {
			y = s.getInt("ball_y1", -1);
			if(y == -1) {
				y = s.getInt("ball_y", -1);
				if(y == -1) {
					int y2 = s.getInt("ball_y2", -1);
					WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			        Display ds = w.getDefaultDisplay();
			        
			        if(y2 == -1) {
			        	y = ds.getHeight() / 2;
			        }else {
						y = (int) (((long)y2) * ds.getHeight() / ds.getWidth());
					}
				}
			}
		}
		return y;
	}
	
	public GestureFunction getGestureFunction(GestureType gestureType){
		SharedPreferences s = context.getSharedPreferences("ball", Context.MODE_PRIVATE);
		// If the key is absent the result is NULL. If the stored string names no GestureFunction
		// constant, valueOf throws IllegalArgumentException.
		return GestureFunction.valueOf(s.getString(gestureType.name(), GestureFunction.NULL.name()));
	}
	
	public void savePosition(int x, int y){
		SharedPreferences s = context.getSharedPreferences("ball", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = s.edit();
		String kx,ky;
		if(getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			kx = "ball_x2";
			ky = "ball_y2";
		} else {
			kx = "ball_x1";
			ky = "ball_y1";
		}
		// Only the current orientation's pair is written. commit writes synchronously on the
		// calling thread.
		edit
		.putInt(kx, x)
		.putInt(ky, y)
		.commit();
	}
	
	public void setGestureFunction(GestureType gestureType, GestureFunction function){
		SharedPreferences s = context.getSharedPreferences("ball", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = s.edit();
		
		edit.putString(gestureType.name(), function.name())
		.commit();
	}
	
	
}
