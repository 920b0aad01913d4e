/*
 * Circular avatar that shows a remote picture over a placeholder of either initials or an icon,
 * and draws an online or offline dot on top. The constructor prepares the initials drawable, the
 * paints and the two dot colors. setAvatar, setUserAvatarDrawable and showPlaceholder each pick
 * the image and set status, and onDraw reads status on every redraw to decide whether the dot
 * appears. Only setAvatar sets a status that shows the dot; the other two reset it to UNDEFINED.
 */
package com.talvolia.messaging.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import app.core.TypefaceCache;
import app.fleet.widget.CircularImageView;
import app.ui2.TextDrawable;

import app.util.AppUtils;

import com.squareup.picasso.Picasso;

import org.aaafoundation.fleet.R;

public class AvatarView extends CircularImageView {

	public Paint strokePaint;
	public Paint fillPaint;

	public AvatarStatus status = AvatarStatus.UNDEFINED;
	public int onlineColor;
	public int offlineColor;
	public TextDrawable letterDrawable;

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Typeface typeface = TypefaceCache.loadTypeface(getContext(), "fonts/Lato-Regular.ttf");
		// The initials drawable is built once with empty text and reused, so each later bind only
		// changes the text on this one instance rather than making a new drawable.
		letterDrawable = new TextDrawable("", ContextCompat.getColor(getContext(), R.color.dark_gray), typeface);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

		setCircleBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
		setImageDrawable(letterDrawable);

		onlineColor = ContextCompat.getColor(getContext(), R.color.green);
		offlineColor = ContextCompat.getColor(getContext(), R.color.gray);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// status dot with a white ring at the lower right of the circle
		if (status != AvatarStatus.UNDEFINED) {
			int w = getWidth();
			float cx = w / 2F;
			fillPaint.setColor(status == AvatarStatus.ONLINE ? onlineColor : offlineColor);

			// Places the dot center on the circle's edge at 45 degrees down and right, since cx /
			// 1.41 is about cx times cos 45°. With a width of 100, cx is 50, x is about 85.5 and
			// the dot radius is 10.
			float x = cx / 1.41F + cx;
			float radius = cx / 5;

			canvas.drawCircle(x, x, radius, fillPaint);
			strokePaint.setStrokeWidth(4);

			// The ring is drawn after the fill so it sits on top; its 4-pixel stroke is centered
			// on radius + 4, so it spans from radius + 2 to radius + 6.
			canvas.drawCircle(x, x, radius + 4, strokePaint);
		}
	}

	public void setAvatar(String letter, String avatarPath, boolean isOnline) {
		status = isOnline ? AvatarStatus.ONLINE : AvatarStatus.OFFLINE;
		Drawable placeholder = letterDrawable;
		// Text that is null, empty or longer than two characters falls back to the icon; one or
		// two characters go into the shared initials drawable.
		if (AppUtils.isNullOrEmpty(letter) || letter.length() > 2) {
			placeholder = ContextCompat.getDrawable(getContext(), R.drawable.ic_avatar_placeholder);
			setImageDrawable(placeholder);
		} else {
			letterDrawable.text = letter;
			letterDrawable.invalidateSelf();
		}
		// The initials or the placeholder icon stay visible while the picture loads.
		Picasso.with(getContext()).load(avatarPath).placeholder(placeholder).into(this);
	}

	public void setUserAvatarDrawable(int drawableResId) {
		status = AvatarStatus.UNDEFINED;
		setImageDrawable(ContextCompat.getDrawable(getContext(), drawableResId));
	}

	public void showPlaceholder() {
		status = AvatarStatus.UNDEFINED;
		setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_avatars_placeholder));
	}

	public enum AvatarStatus {
		UNDEFINED,
		ONLINE,
		OFFLINE
	}

}
