/*
 * Puts an animated voice icon into a toolbar menu item as its action view and starts or stops its
 * frame animation. The eagerly created singleton holds no state; the MenuItem itself keeps the
 * view. So startAnimation and stopAnimation only act on an item that was first set up by one of
 * the show methods. The two show methods differ only in the drawable they use.
 */
package cn.com.teldadex.voice.manager;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import cn.com.teldadex.voice.R;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;

public class VoiceMenuAnimator
{
	private static volatile VoiceMenuAnimator instance = new VoiceMenuAnimator();

	private VoiceMenuAnimator()
	{
	}

	public static VoiceMenuAnimator getInstance()
	{
		return instance;
	}

	public void showVoiceAnimation(Context context, MenuItem item,  final View.OnClickListener clickListener)
	{
		ImageView view = new ImageView(context);
		// 16dp of right padding converted to pixels for the current screen density.
		view.setPadding(0, 0, DensityUtils.dpToPx(context, 16.0F), 0);
		view.setImageResource(R.drawable.anim_menu_voice);
		item.setActionView(view);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null listener is allowed; the click is then ignored.
				if (clickListener != null)
					clickListener.onClick(v);
			}
		});
	}

	public void startAnimation(MenuItem item)
	{
		View view = item.getActionView();

		// Does nothing if the item has no ImageView action view, e.g. before a show method was
		// called.
		if (view instanceof ImageView)
		{
			// The cast assumes the drawable is an AnimationDrawable; any other drawable would
			// throw ClassCastException.
			AnimationDrawable animation = (AnimationDrawable) ((ImageView) view).getDrawable();
			if (animation != null)
			{
				animation.start();
			}
		}
	}


	public void showWhiteVoiceAnimation(Context context, MenuItem item, final View.OnClickListener clickListener)
	{
		ImageView view = new ImageView(context);
		view.setPadding(0, 0, DensityUtils.dpToPx(context, 16.0F), 0);
		view.setImageResource(R.drawable.anim_menu_voice_white);
		item.setActionView(view);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (clickListener != null)
					clickListener.onClick(v);
			}
		});
	}

	public void stopAnimation(MenuItem item)
	{
		View view = item.getActionView();
		if (view instanceof ImageView)
		{
			// Stopping leaves the drawable on whatever frame it reached.
			AnimationDrawable animation = (AnimationDrawable) ((ImageView) view).getDrawable();
			if (animation != null)
			{
				animation.stop();
			}
		}
	}
}
